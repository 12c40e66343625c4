package app.easy.report.info;

import java.util.ArrayList;

/**
 * Project detail with its leader. statusCode "10" 进行中, "99" 已结束; priority "0" 低, "1" 中, "2" 高.
 */
public class Project2 {
	public String projectId;
	public String projectName;
	public String projectCode;
	public String description;
	public String leaderId;
	public String leaderName;
	public String leaderAvatar;
	public String priority;
	public String statusCode;
	public String statusNote;
	public ArrayList<EnterpriseMember> members;
}
