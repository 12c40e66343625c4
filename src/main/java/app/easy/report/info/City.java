/*
 * Holds one city, linked to its province through provinceId, plus a flag.
 */
package app.easy.report.info;

public class City {

    public int cityId;
    public int provinceId;
    public String cityName;
    public String flag;
}
