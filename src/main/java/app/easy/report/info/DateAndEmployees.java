/*
 * Groups the members and subordinates for one date, with a submitted marker that starts false.
 */
package app.easy.report.info;

import java.util.List;

public class DateAndEmployees {

    public String date;
    public List<Employees> members;
    public List<Employees> subordinates;
    public boolean isSubmit = false;

}
