/*
 * Holds one member's profile and submission state, along with the projects and things attached to
 * them. It has no storage annotations; the fields are public and getters only return them.
 */
package app.easy.report.info;

import java.util.Date;
import java.util.List;

public class Employees {
	public String accountId;
	public String fullName;
	public String avatar;
	public String email;
	public String phone;
	public String address;
	public String departmentName;
	public String positionName;
	public String jobNumber;
	public String canCreateProject;
	//"1" 已提交
	public String isSubmited;
	public String submitSummary;
	/**
	 * If read with BaseActivity.gson, it is parsed from the yyyy-MM-dd'T'HH:mm:ss.SSS pattern.
	 */
	public Date submitTime;
	/**
	 * Both lists are null unless filled, so callers must check before iterating.
	 */
	public List<Project> projects;
	public List<Thing> things;

	public String getAccountId() {
		return accountId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getPositionName() {
		return positionName;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public String getCanCreateProject() {
		return canCreateProject;
	}

	public String getIsSubmited() {
		return isSubmited;
	}

	public String getSubmitSummary() {
		return submitSummary;
	}

	public Date getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(Date submitTime) {
		this.submitTime = submitTime;
	}
}
