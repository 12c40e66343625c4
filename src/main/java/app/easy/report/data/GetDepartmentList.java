/*
 * Holder pairing a list of Department with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Department;

import java.util.List;

public class GetDepartmentList {
    public List<Department> data;
    public int errCode;
    public String msg;
}
