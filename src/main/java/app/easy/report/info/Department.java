/*
 * Describes a department as a tree node: children nest further departments, employees lists its
 * staff, and the parent and leader ids link it to other records.
 */
package app.easy.report.info;

import java.util.List;

public class Department {
    public Integer value;
    public String departmentId;
    public String departmentName;
    public String parentName;
    public String parentId;
    public String enterpriseId;
    public String leaderId;
    public String leaderAvatar;
    public String leaderName;
    public String description;
    /**
     * A new node starts expanded and not last until code sets these otherwise.
     */
    public boolean isExpanded = true;
    public boolean isLast = false;
    //  是否是倒数第三级；
    public boolean isLastThree = false;
    //  是否是倒数第二级；
    public boolean isLastTwo = false;

    public List<Department> children;
    public List<Employees> employees;
}
