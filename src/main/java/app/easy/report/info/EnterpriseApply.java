/*
 * Records one application concerning an enterprise: who applied, its type, and a status code with
 * the time it was set.
 */
package app.easy.report.info;

import java.util.Date;

public class EnterpriseApply {

    public String applyId;
    public String applyerId;
    public String applyerName;
    public String applyType;
    public String enterpriseId;
    public String enterpriseName;
    public String enterpriseAvatar;
    public Date applyTime;
    public String statusCode;
    public Date statusTime;
    public String note;
}
