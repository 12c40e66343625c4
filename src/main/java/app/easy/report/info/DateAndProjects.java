/*
 * Pairs one date with its projects and a submitted marker, false by default.
 */
package app.easy.report.info;

import java.util.List;

public class DateAndProjects {

    public String date;
    public List<Project> projects;
    public boolean isSubmit = false;
}
