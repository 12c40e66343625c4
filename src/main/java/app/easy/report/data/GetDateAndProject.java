/*
 * Holder pairing one DateAndProjects with errCode and msg fields.
 */
package app.easy.report.data;

import app.easy.report.info.DateAndProjects;

public class GetDateAndProject {
    public DateAndProjects data;
    public int errCode;
    public String msg;
}
