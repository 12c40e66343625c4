/*
 * Holder pairing one ProjectAll in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.ProjectAll;

public class GetProjectAll {
    public ProjectAll data;
    public int errCode;
    public String msg;
}
