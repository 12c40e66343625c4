package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The latest submit time (ms) of a member that the account has seen, one row per account and member.
 */
@DatabaseTable(tableName = "MemberTimes")
public class MemberTime {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String accountId;
	@DatabaseField
	private String memberId;
	@DatabaseField
	private long latelySubmitedTime;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public long getLatelySubmitedTime() {
		return latelySubmitedTime;
	}

	public void setLatelySubmitedTime(long latelySubmitedTime) {
		this.latelySubmitedTime = latelySubmitedTime;
	}
}
