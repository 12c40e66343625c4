/*
 * Holder pairing a DateAndEmployees list with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.DateAndEmployees;

import java.util.List;

public class GetDateAndEmployeeslist {
    public List<DateAndEmployees> data;
    public int errCode;
    public String msg;
}
