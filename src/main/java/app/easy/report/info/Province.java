package app.easy.report.info;

/**
 * Holds one province, linked to its country by countryId, plus a flag.
 */
public class Province {

    public Integer provinceId;
    public Integer countryId;
    public String provinceName;
    public String flag;
}
