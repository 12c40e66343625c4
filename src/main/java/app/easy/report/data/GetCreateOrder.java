/*
 * Holder pairing one Order in data with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Order;

public class GetCreateOrder {
    public Order data;
    public int errCode;
    public String msg;
}
