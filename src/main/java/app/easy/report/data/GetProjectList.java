/*
 * Holder pairing a list of Project with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Project;

import java.util.List;

public class GetProjectList {
    public List<Project> data;
    public int errCode;
    public String msg;
}
