/*
 * Holder pairing one DateAndEmployees with errCode and msg fields.
 */
package app.easy.report.data;

import app.easy.report.info.DateAndEmployees;

public class GetDateAndEmployees {
    public DateAndEmployees data;
    public int errCode;
    public String msg;
}
