/*
 * Holder with a nullable Integer data value, plus errCode and msg.
 */
package app.easy.report.data;

public class GetNewMemberSize {
    public Integer data;
    public int errCode;
    public String msg;
}
