/*
 * Holder pairing one Department in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Department;

public class GetDepartment {
    public Department data;
    public int errCode;
    public String msg;
}
