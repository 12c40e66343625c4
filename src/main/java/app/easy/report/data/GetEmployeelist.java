/*
 * Holder pairing a list of Employees with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Employees;

import java.util.List;

public class GetEmployeelist {
    public List<Employees> data;
    public int errCode;
    public String msg;
}
