package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The latest submit time (ms) of a project that the account has seen, one row per account and project.
 */
@DatabaseTable(tableName = "ProjectTimes")
public class ProjectTime {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String accountId;
	@DatabaseField
	private String projectId;
	@DatabaseField
	private long latelySubmitedTime;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public long getLatelySubmitedTime() {
		return latelySubmitedTime;
	}

	public void setLatelySubmitedTime(long latelySubmitedTime) {
		this.latelySubmitedTime = latelySubmitedTime;
	}
}
