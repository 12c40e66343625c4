/*
 * Holder pairing a list of Account with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Account;

import java.util.List;

public class GetAccountList {
    public List<Account> data;
    public int errCode;
    public String msg;
}
