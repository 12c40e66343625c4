/*
 * Holder pairing one Enterprise in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Enterprise;

public class GetEnterprise {
    public Enterprise data;
    public int errCode;
    public String msg;
}
