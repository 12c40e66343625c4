/*
 * Holder pairing one Account in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Account;

public class GetPersonal {
    public Account data;
    public int errCode;
    public String msg;
}
