package billing;

/**
 * Stand-in for the payment provider (the billing service that pays an order) used by the
 * membership payment screen. It charges nothing: every payment answers UNPAID, so the order
 * stays unpaid. It keeps the last order it was asked to pay.
 */
public class PayStandIn {

	public static final String PAID = "paid";
	public static final String UNPAID = "unpaid";

	public static String lastOrderId;

	/** Pays orderId for fee (yuan); the answer is PAID or UNPAID, here always UNPAID. */
	public static String pay(String orderId, String subject, double fee) {
		lastOrderId = orderId;
		return UNPAID;
	}
}
