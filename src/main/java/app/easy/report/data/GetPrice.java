/*
 * Holder for errCode, msg and a Price carrying both originalPrice and price.
 */
package app.easy.report.data;

public class GetPrice {
    public Price data;
    public int errCode;
    public String msg;

    public class    Price
    {
        public Double originalPrice;    //折前价格
        public Double price;
    }
}
