/*
 * Describes a payment order for an enterprise, with a fee, a status, and a member count and year
 * count held in OrderData.
 */
package app.easy.report.info;

import java.util.Date;

public class Order    {

    public String orderId;
    public String enterpriseId;
    public String subject;
    public OrderData orderData;
    public Integer orderType;
    public String creatorId;
    public double fee;
    public Integer statusCode;
    public Date statusTime;
    public Date createTime;

    /**
     * A non-static inner class, so each instance is tied to an enclosing Order.
     */
    public class OrderData {
        public Integer members;
        public Integer years;
    }
}
