/*
 * Holder pairing a list of City with errCode and msg.
 */
package app.easy.report.data;

import app.easy.report.info.City;

import java.util.List;

public class GetAddresss {
    public List<City> data;
    public int errCode;
    public String msg;
}
