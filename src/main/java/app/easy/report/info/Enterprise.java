/*
 * Maps an enterprise both from server JSON and to the Enterprises table through ORMLite
 * annotations. Membership and expiry state are kept in level and expireDate, and working is set to
 * 1 for the current enterprise.
 */
package app.easy.report.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;

/**
 * enterpriseId is the primary key. industrys is not stored.
 */
@DatabaseTable(tableName = "Enterprises")
public class Enterprise {
	/**
	 * Rows are keyed by enterpriseId, so saving an enterprise with an existing id replaces that
	 * row.
	 */
	@DatabaseField(id = true)
	public String enterpriseId;
	@DatabaseField
	public String enterpriseName;
	@DatabaseField
	public String enterpriseAlias;
	@DatabaseField
	public String enterpriseDescription;
	@DatabaseField
	public String avatar;
	@DatabaseField
	public String address;
	@DatabaseField
	public String adminId;
	@DatabaseField
	public String adminName;
	@DatabaseField
	public String provinceName;
	@DatabaseField
	public String cityName;
	//企业唯一码
	@DatabaseField
	public String joinPassword;
	//"0" 非会员，大于0 会员
	@DatabaseField
	public String level;
	//1：当前工作的企业
	@DatabaseField
	public Integer working;
	@DatabaseField
	public Date createTime;
	/**
	 * Stored as a column, so expiry can be read without a server call.
	 */
	@DatabaseField
	public Date expireDate;
	/**
	 * Has no column; it is null on any Enterprise read back from the table.
	 */
	public List<Industry> industrys;

	public String getEnterpriseId() {
		return enterpriseId;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public String getEnterpriseAlias() {
		return enterpriseAlias;
	}

	public String getEnterpriseDescription() {
		return enterpriseDescription;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAddress() {
		return address;
	}

	public String getAdminId() {
		return adminId;
	}

	public String getAdminName() {
		return adminName;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getJoinPassword() {
		return joinPassword;
	}

	/**
	 * level is a String; "0" has to be compared as text, not as a number.
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * May be null; unboxing it to int throws NullPointerException.
	 */
	public Integer getWorking() {
		return working;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getExpireDate() {
		return expireDate;
	}

	public List<Industry> getIndustrys() {
		return industrys;
	}
}
