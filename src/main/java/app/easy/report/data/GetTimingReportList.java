/*
 * Holder pairing a Timingreport list with errCode and msg fields.
 */
package app.easy.report.data;

import app.easy.report.info.Timingreport;

import java.util.List;

public class GetTimingReportList {
    public List<Timingreport> data;
    public int errCode;
    public String msg;
}
