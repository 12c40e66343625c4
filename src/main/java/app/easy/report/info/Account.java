/*
 * Maps an account both from server JSON and to the Accounts table through ORMLite annotations.
 * Only annotated fields become columns. Getters and setters only read and write the public fields.
 */
package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * accountId is the primary key, so an account parsed by gson can be updated in place.
 * enterprise and isJoined come only from the server and are not stored.
 */
@DatabaseTable(tableName = "Accounts")
public class Account {
	/**
	 * Rows are keyed by accountId, so saving an account with an existing id replaces that row's
	 * stored fields.
	 */
	@DatabaseField(id = true)
	public String accountId;
	@DatabaseField
	public String fullName;
	@DatabaseField
	public String avatar;
	@DatabaseField
	public String email;
	@DatabaseField
	public String phone;
	@DatabaseField
	public String QQ;
	@DatabaseField
	public String city;
	@DatabaseField
	public String address;
	@DatabaseField
	public String departmentName;
	@DatabaseField
	public String positionName;
	@DatabaseField
	public String enterpriseName;
	//可以创建项目："1"/"0"
	@DatabaseField
	public String canCreateProject;
	/**
	 * Has no column, so an Account read back from the table always has isJoined and enterprise
	 * null.
	 */
	public Integer isJoined;
	public Enterprise enterprise;

	public String getAccountId() {
		return accountId;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getQQ() {
		return QQ;
	}

	/**
	 * The parameter name differs in case from the field, so the bare QQ assigns the field.
	 */
	public void setQQ(String qQ) {
		QQ = qQ;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getPositionName() {
		return positionName;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getCanCreateProject() {
		return canCreateProject;
	}

	/**
	 * Returns an Integer that may be null; unboxing a null value to int throws
	 * NullPointerException.
	 */
	public Integer getIsJoined() {
		return isJoined;
	}

	public Enterprise getEnterprise() {
		return enterprise;
	}
}
