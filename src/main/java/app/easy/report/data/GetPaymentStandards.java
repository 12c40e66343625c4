/*
 * Holder for errCode and msg, plus data grouping a list of Rules, each with an id, numberCount and
 * price, and a list of Discounts, each with a note, years and a discount.
 */
package app.easy.report.data;

import java.util.List;

public class GetPaymentStandards {
    public int errCode;
    public String msg;
    public RulesAndDiscounts data;

    public class RulesAndDiscounts
    {
        public List<Rules> rules;
        public List<Discounts> discounts;
    }

    public class Rules
    {
        public String id;
        public Integer numberCount;
        public Integer price;
    }

    public class Discounts
    {
        public String id;
        public String discountNote;
        public Integer years;
        public Double discount;
    }
}
