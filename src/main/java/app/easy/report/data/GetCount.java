/*
 * Holder with an int data count, plus errCode and msg.
 */
package app.easy.report.data;

public class GetCount {
    public int data;
    public int errCode;
    public String msg;
}
