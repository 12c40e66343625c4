/*
 * Holder pairing one Employees in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Employees;

public class GetEmployeeDetail {
    public Employees data;
    public int errCode;
    public String msg;
}
