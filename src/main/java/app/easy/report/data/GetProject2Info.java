/*
 * Holder pairing one Project2 in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Project2;

public class GetProject2Info {
    public Project2 data;
    public int errCode;
    public String msg;
}
