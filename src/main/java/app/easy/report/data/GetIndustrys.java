package app.easy.report.data;

import app.easy.report.info.IndustryList;

import java.util.List;

/**
 * Response wrapper holding a list of IndustryList entries.
 */
public class GetIndustrys {
    public List<IndustryList> data;
    public int errCode;
    public String msg;
}
