/*
 * Maps an enterprise member to the EnterpriseMembers table through ORMLite. Only fields annotated
 * with DatabaseField are stored, and accountId is the key.
 */
package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "EnterpriseMembers")
public class EnterpriseMember {
    /**
     * accountId is the primary key, so saving a second member with the same id writes to the same
     * row.
     */
    @DatabaseField(id = true)
    public String accountId;
    @DatabaseField
    public String fullName;
    @DatabaseField
    public String enterpriseId;
    @DatabaseField
    public String avatar;
    @DatabaseField
    public String working;
    @DatabaseField
    public String departmentId;
    @DatabaseField
    public String departmentName;
    @DatabaseField
    public String positionId;
    @DatabaseField
    public String positionName;
    @DatabaseField
    public String jobNumber;
    @DatabaseField
    public Date createTime;
    //可以创建项目；
    @DatabaseField
    public String canCreateProject;
    /**
     * flag, projects, ReceiverId, checked and isJoined have no annotation. When a member is read
     * back from the table, they come back empty or at their defaults.
     */
    public String flag;
    public List<Project> projects;
    public String ReceiverId;
    //弹出筛选框时，作为默认的“选中”标记；用于前端页面；
    public boolean checked = false;

    public Integer isJoined;

    public String getReceiverId() {
        return ReceiverId;
    }

    public void setReceiverId(String receiverId) {
        ReceiverId = receiverId;
    }
}
