/*
 * Holder pairing one Project in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Project;

public class GetProjectInfo {
    public Project data;
    public int errCode;
    public String msg;
}
