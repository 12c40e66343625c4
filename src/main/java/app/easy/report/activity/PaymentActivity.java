/*
 * Lets a user buy a membership for an enterprise by choosing a member count and a number of years.
 * getStandards fills standards and then calls select. Every option click also calls select, which
 * marks the chosen pair and asks the server for its price using the body from orderParams. A pay
 * click is refused until standards is set. After that, createOrder, pay and the server's process
 * call run in sequence, each starting from the previous reply. numberIndex and yearsIndex hold the
 * shared selection and both start at 0.
 */
package app.easy.report.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetCreateOrder;
import app.easy.report.data.GetPaymentStandards;
import app.easy.report.data.GetPrice;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Order;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import billing.PayStandIn;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 会员购买：选人数和年限，显示价格，下单并支付。
 */
public class PaymentActivity extends BaseActivity {

	private static final String URL = "https://web.worklog.example/api";
	/**
	 * Slot i pairs NUMBER_IDS[i] with standards.rules.get(i) and YEARS_IDS[i] with
	 * standards.discounts.get(i); every loop here walks a fixed five slots.
	 */
	private static final int[] NUMBER_IDS = { R.id.numberCount_Txv1, R.id.numberCount_Txv2, R.id.numberCount_Txv3,
			R.id.numberCount_Txv4, R.id.numberCount_Txv5 };
	private static final int[] YEARS_IDS = { R.id.years_Txv1, R.id.years_Txv2, R.id.years_Txv3, R.id.years_Txv4,
			R.id.years_Txv5 };

	ImageView homeImg;
	TextView[] numberTxvs = new TextView[5];
	TextView[] yearsTxvs = new TextView[5];
	TextView priceTxv;
	TextView payTxv;
	/**
	 * Null until a standards reply with errCode 0 arrives; onClick treats null as still loading.
	 */
	GetPaymentStandards.RulesAndDiscounts standards;
	/**
	 * Chosen slot in each row, used both to mark the views and to index standards.rules and
	 * standards.discounts.
	 */
	int numberIndex;
	int yearsIndex;

	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_payment);
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		for (int i = 0; i < 5; i++) {
			numberTxvs[i] = (TextView) findViewById(NUMBER_IDS[i]);
			yearsTxvs[i] = (TextView) findViewById(YEARS_IDS[i]);
		}
		priceTxv = (TextView) findViewById(R.id.priceTxv);
		payTxv = (TextView) findViewById(R.id.pay_Txv);
	}

	@Override
	protected void initData() {
		getStandards();
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		payTxv.setOnClickListener(this);
		for (int i = 0; i < 5; i++) {
			numberTxvs[i].setOnClickListener(this);
			yearsTxvs[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Home and pay return from the switch, so only option views reach the loop below.
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			return;
		case R.id.pay_Txv:
			if (standards == null) {
				ToastUtil.ToastMsgShort(mContext, "价格加载中");
			} else {
				createOrder();
			}
			return;
		}
		// An id matches at most one array entry; tapping years_Txv3, for example, sets yearsIndex
		// to 2 and leaves numberIndex unchanged.
		for (int i = 0; i < 5; i++) {
			if (v.getId() == NUMBER_IDS[i]) {
				numberIndex = i;
			} else if (v.getId() == YEARS_IDS[i]) {
				yearsIndex = i;
			}
		}
		select();
	}

	private void getStandards() {
		HttpUtil.get(mContext, URL + ApiUtils.PAYMENT_STANDARDS, new RequestParams(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				GetPaymentStandards s = gson.fromJson(jsonObj.toString(), GetPaymentStandards.class);
				// On a non-zero errCode, standards stays null, so pay stays refused.
				if (s.errCode != 0) {
					ToastUtil.ToastMsgShort(mContext, s.msg);
					return;
				}
				standards = s.data;
				for (int i = 0; i < 5; i++) {
					// Slots past the list length are hidden; with three rules, slots 3 and 4
					// become GONE and can't be tapped, and entries after the fifth are never
					// shown.
					boolean hasRule = i < standards.rules.size();
					numberTxvs[i].setVisibility(hasRule ? View.VISIBLE : View.GONE);
					if (hasRule) {
						numberTxvs[i].setText(standards.rules.get(i).numberCount + "人");
					}
					boolean hasDiscount = i < standards.discounts.size();
					yearsTxvs[i].setVisibility(hasDiscount ? View.VISIBLE : View.GONE);
					if (hasDiscount) {
						yearsTxvs[i].setText(standards.discounts.get(i).discountNote);
					}
				}
				// Marks slot 0 in each row, the default selection, and fetches its price.
				select();
			}
		});
	}

	/**
	 * Marks the chosen member count and years, then asks for their price, shown only while they stay chosen.
	 */
	private void select() {
		// Captures the selection at request time; if the user picks another pair before this reply
		// arrives, the reply is dropped so a stale price never shows.
		final int number = numberIndex;
		final int years = yearsIndex;
		for (int i = 0; i < 5; i++) {
			mark(numberTxvs[i], i == numberIndex);
			mark(yearsTxvs[i], i == yearsIndex);
		}
		// Cleared so the previous pair's price is not shown while the new one is pending.
		priceTxv.setText("");
		try {
			HttpUtil.post(mContext, URL + ApiUtils.PAYMENT_CALCUTLATEPRICE, orderParams(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					GetPrice p = gson.fromJson(jsonObj.toString(), GetPrice.class);
					if (number != numberIndex || years != yearsIndex) {
						return;
					}
					if (p.errCode == 0) {
						priceTxv.setText("¥" + p.data.price);
					} else {
						ToastUtil.ToastMsgShort(mContext, p.msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void mark(TextView txv, boolean chosen) {
		txv.setBackgroundColor(getResources().getColor(chosen ? R.color.blue : R.color.bgColor));
		txv.setTextColor(getResources().getColor(chosen ? R.color.white : R.color.TextColorBlack));
	}

	private JSONObject orderParams() throws Exception {
		JSONObject params = new JSONObject();
		// The enterprise comes from the ENTERPRISE preference, with "" when it is unset.
		params.put("enterpriseId", SharePreferenceUtil.getParam("ENTERPRISE", ""));
		// Sends the option values held in standards, not the slot indices.
		params.put("members", standards.rules.get(numberIndex).numberCount);
		params.put("years", standards.discounts.get(yearsIndex).years);
		return params;
	}

	private void createOrder() {
		try {
			// Uses the same body as the price request, so the order is for the pair currently
			// marked.
			HttpUtil.post(mContext, URL + ApiUtils.PAYMENT_CREATEORDER, orderParams(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					GetCreateOrder o = gson.fromJson(jsonObj.toString(), GetCreateOrder.class);
					if (o.errCode == 0) {
						pay(o.data);
					} else {
						ToastUtil.ToastMsgShort(mContext, o.msg);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pays the order with the payment provider, then has the server process it.
	 */
	private void pay(Order order) {
		// The result string is reported to the server and also checked when the server replies.
		final String result = PayStandIn.pay(order.orderId, order.subject, order.fee);
		try {
			JSONObject params = new JSONObject();
			params.put("orderId", order.orderId);
			params.put("result", result);
			HttpUtil.post(mContext, URL + ApiUtils.PAYMENT_PROCESSORDER, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					// Success needs both conditions: the payment result equals PayStandIn.PAID and
					// the server's errCode is 0. A reply without errCode counts as -1, which is
					// failure.
					if (PayStandIn.PAID.equals(result) && jsonObj.optInt("errCode", -1) == 0) {
						ToastUtil.ToastMsgShort(mContext, "支付成功");
						// Closes the screen held in PaymentIntroductionActivity's static field,
						// then this one.
						PaymentIntroductionActivity.PaymentIntroductionActivity.finish();
						finish();
					} else {
						ToastUtil.ToastMsgShort(mContext, "支付未完成");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
