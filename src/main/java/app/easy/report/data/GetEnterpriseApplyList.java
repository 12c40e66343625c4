/*
 * Holder pairing an EnterpriseApply list with errCode and msg fields.
 */
package app.easy.report.data;

import app.easy.report.info.EnterpriseApply;

import java.util.List;

public class GetEnterpriseApplyList {
    public List<EnterpriseApply> data;
    public int errCode;
    public String msg;
}
