/*
 * Holder pairing a list of Enterprise with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Enterprise;

import java.util.List;

public class GetEnterpriseList {
    public List<Enterprise> data;
    public int errCode;
    public String msg;
}
