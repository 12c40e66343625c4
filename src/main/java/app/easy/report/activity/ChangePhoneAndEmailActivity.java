/*
 * Lets the user change the account's phone number or email. The mode comes from the "title" extra
 * ("修改手机" or "修改邮箱"), and the current value is prefilled from the "body" extra. Tapping the code
 * button checks the field, starts the countdown and asks the server to send a verification ticket
 * to that phone or email. Tapping the save button posts the new value with the typed ticket code.
 * On an errCode of "0", the cached Account is updated, written through the account DAO, and the
 * screen closes.
 */
package app.easy.report.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CountDownTextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangePhoneAndEmailActivity extends BaseActivity {
	EditText phoneAndEmailEdt;
	TextView saveTxv;
	ImageView homeImg;
	CountDownTextView provingTxv;
	EditText ticketCodeEdt;
	TextView titleTxv;
	TextView tixingTxv;
	/**
	 * Account read from DataHelper when the screen loads. The save callbacks change its phone or
	 * email and persist this same object, so its other fields keep the values read at load time.
	 */
	Account account;

	@Override
	protected void loadContentView() {
		mContext = this;
		account = DataHelper.get(mContext).getAccount();
		setContentView(R.layout.activity_change_phoneandemail);
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		phoneAndEmailEdt = (EditText) findViewById(R.id.phoneAndEmailEdt);
		ticketCodeEdt = (EditText) findViewById(R.id.provingEdt);
		provingTxv = (CountDownTextView) findViewById(R.id.provingTxv);
		saveTxv = (TextView) findViewById(R.id.nextStepTxv);
		titleTxv = (TextView) findViewById(R.id.personalTxv);
		tixingTxv = (TextView) findViewById(R.id.tixingTxv);
		phoneAndEmailEdt.setText(getExtraByBundle("body"));
		// Only these two exact titles set the labels. Any other title leaves the layout's default
		// title, hint and notice text, and the save button then calls neither request.
		if (getExtraByBundle("title").equals("修改手机")) {
			titleTxv.setText("修改手机");
			phoneAndEmailEdt.setHint("手机号");
			tixingTxv.setText("为了您的账号安全,需要对手机验证");
		} else if (getExtraByBundle("title").equals("修改邮箱")) {
			titleTxv.setText("修改邮箱");
			phoneAndEmailEdt.setHint("邮箱");
			tixingTxv.setText("为了您的账号安全,需要对邮箱验证");
		}

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		provingTxv.setOnClickListener(this);
		saveTxv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.provingTxv:
			// Each check below only clears the flag, so every failing check shows its own message.
			// For example, an empty field in phone mode shows both the missing-account toast and
			// the bad-number toast.
			boolean canSend = true;
			// 检查邮箱可用性
			if (TextUtils.isEmpty(phoneAndEmailEdt.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请填写账号", Toast.LENGTH_SHORT).show();
				canSend = false;
			}

			// Email mode only checks for an "@", so "a@b" is accepted.
			if (getExtraByBundle("title").equals("修改邮箱") && !phoneAndEmailEdt.getText().toString().contains("@")) {
				canSend = false;
				ToastUtil.ToastMsgShort(mContext, "请输入正确的邮箱");
			}
			// The pattern needs exactly 11 digits starting with 1. "13800000000" passes, while
			// "1380000000" (10 digits) and "23800000000" (leading 2) fail.
			if (getExtraByBundle("title").equals("修改手机") && !phoneAndEmailEdt.getText().toString()
					.matches("^(1)\\d{10}$")) {
				canSend = false;
				ToastUtil.ToastMsgShort(mContext, "请输入正确的手机号");
			}
			if (canSend) {
				// The countdown starts before the request is sent, and it runs whether or not the
				// server later reports success.
				provingTxv.countDown();
				getTicket();
			}
			break;
		case R.id.nextStepTxv:

			if (getExtraByBundle("title").equals("修改手机")) {
				setPhone();
			} else if (getExtraByBundle("title").equals("修改邮箱")) {
				setEmail();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Asks the server to send a verification ticket, with the typed phone or email placed directly
	 * in the URL path and empty form params. A reply with errCode "0" shows a sent notice; other
	 * replies and failures add nothing beyond the library's default handling.
	 */
	private void getTicket() {

		try {
			RequestParams params = new RequestParams();
			// 调用HttpUtil工具类
			HttpUtil.post("https://web.vendor.example/api/ticket/send/" + phoneAndEmailEdt.getText().toString(), params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, org.json.JSONObject jsonObj) {
							try {
								Log.i("LOG", jsonObj.toString());
								if (jsonObj != null) {
									if (jsonObj.getString("errCode").equals("0")) {
										ToastUtil.ToastMsgShort(getApplicationContext(), "验证码已发送");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						};

						public void onFailure(Throwable throwable, org.json.JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						};

						public void onFinish() {
							super.onFinish();
						};
					});
		} catch (Exception e) {
		}

	}

	/**
	 * 修改成功与否没有返回提示
	 */
	private void setPhone() {

		// The typed ticket code is sent along with the new phone so the server can match it
		// against the ticket sent by getTicket.
		try {
			JSONObject params = new JSONObject();
			// 调用HttpUtil工具类
			params.put("phone", phoneAndEmailEdt.getText().toString());
			params.put("ticketCode", ticketCodeEdt.getText().toString());
			HttpUtil.post(mContext, "https://web.vendor.example/api/account/modifyphone", params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, org.json.JSONObject jsonObj) {
							try {
								Log.i("aa", jsonObj.toString());
								if (jsonObj != null) {
									if (jsonObj.getString("errCode").equals("0")) {
										// The field is read again when the reply arrives, so the
										// stored phone is whatever the field holds at that moment.
										account.setPhone(phoneAndEmailEdt.getText().toString());
										DataHelper.get(mContext).getAccountDao().update(account);
										finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						};

						public void onFailure(Throwable throwable, org.json.JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						};

						public void onFinish() {
							super.onFinish();
						};
					});
		} catch (Exception e) {
		}

	}

	/**
	 * 修改成功与否没有返回提示
	 */
	private void setEmail() {

		// Works like setPhone but uses the "email" key and the modify-email endpoint. On errCode
		// "0" the email is stored locally and the screen closes; otherwise nothing is shown.
		try {
			JSONObject params = new JSONObject();
			// 调用HttpUtil工具类
			params.put("email", phoneAndEmailEdt.getText().toString());
			params.put("ticketCode", ticketCodeEdt.getText().toString());
			HttpUtil.post(mContext, "https://web.vendor.example/api/account/modifyemail", params,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, org.json.JSONObject jsonObj) {
							try {
								if (jsonObj != null) {
									if (jsonObj.getString("errCode").equals("0")) {
										account.setEmail(phoneAndEmailEdt.getText().toString());
										DataHelper.get(mContext).getAccountDao().update(account);
										finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						};

						public void onFailure(Throwable throwable, org.json.JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						};

						public void onFinish() {
							super.onFinish();
						};
					});
		} catch (Exception e) {
		}

	}

}
