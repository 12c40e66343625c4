/*
 * Holder pairing a DateAndProjects list with errCode and msg fields.
 */
package app.easy.report.data;

import app.easy.report.info.DateAndProjects;

import java.util.List;

public class GetHomeReportList {
    public List<DateAndProjects> data;
    public int errCode;
    public String msg;
}
