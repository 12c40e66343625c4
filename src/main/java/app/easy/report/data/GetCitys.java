/*
 * Holder pairing a list of Province with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.Province;

import java.util.List;

public class GetCitys {
    public List<Province> data;
    public int errCode;
    public String msg;
}
