/*
 * Holder pairing one Timingreport in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Timingreport;

public class GetTimingReport {
    public Timingreport data;
    public int errCode;
    public String msg;
}
