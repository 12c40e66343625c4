/*
 * Holder with a String data value, plus errCode and msg.
 */
package app.easy.report.data;

public class GetHttp {
    public String data;
    public int errCode;
    public String msg;
}
