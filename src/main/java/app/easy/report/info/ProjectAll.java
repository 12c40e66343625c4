package app.easy.report.info;

import java.util.List;

/**
 * Holds two project lists: led projects and participant projects.
 */
public class ProjectAll {

    public List<Project> leadProjects;
    public List<Project> participantProjects;
}
