package app.easy.report.info;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * things and themeColor start non-null, so a new Project can take things and a colour at once.
 */
public class Project {
	public String projectId;
	public String projectName;
	public String enterpriseId;
	public ThemeColor themeColor = new ThemeColor();
	public List<Thing> things = new ArrayList<Thing>();
	public List<Employees> members;
	//今天已提交的成员
	public List<Employees> submitedMembers;
	public Date latelySubmitedTime;

	public String getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}
}
