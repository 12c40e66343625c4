/*
 * Edits one profile field (name, city, address or QQ), chosen by the "title" extra, with the
 * current value prefilled from the "body" extra. Saving rebuilds the whole profile from the cached
 * Account, swaps in the edited text for the chosen field, and posts it to the modify-profile
 * endpoint. On errCode "0", the same field is set on the Account, persisted through the account
 * DAO, and the screen closes. Otherwise the server's "msg" is shown.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class ChangeProfileDetailActivity extends BaseActivity {
	EditText textEdt;
	TextView saveTxv;
	ImageView home;
	TextView titleTxv;
	Account account;

	@Override
	protected void loadContentView() {
		mContext = this;
		account = DataHelper.get(mContext).getAccount();
		// The address title gets its own layout. initView looks up the same ids either way, so
		// both layouts must provide homeImg, title_Txv, save_Txv and text_edt.
		if (getExtraByBundle("title").equals("修改地址")) {
			setContentView(R.layout.activity_settext_bodyview);
		} else {
			setContentView(R.layout.activity_settextview);
		}

	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		home = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		saveTxv = (TextView) findViewById(R.id.save_Txv);
		textEdt = (EditText) findViewById(R.id.text_edt);
		textEdt.setText(getExtraByBundle("body"));
		if (getExtraByBundle("title").equals("修改姓名")) {
			titleTxv.setText("修改姓名");
			textEdt.setMaxLines(10);
		} else if (getExtraByBundle("title").equals("修改城市")) {
			titleTxv.setText("修改城市");
			textEdt.setMaxLines(10);
		} else if (getExtraByBundle("title").equals("修改地址")) {
			titleTxv.setText("修改地址");
			textEdt.setMaxLines(50);
		} else if (getExtraByBundle("title").equals("修改QQ")) {
			titleTxv.setText("修改QQ");
			textEdt.setMaxLines(15);
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		home.setOnClickListener(this);
		saveTxv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.save_Txv:
			setModifyProfile();
			break;

		default:
			break;
		}

	}

	private void setModifyProfile() {

		// All four keys are sent every time, so the server always receives a full profile; the
		// untouched fields come from the Account read at load time. With an unrecognised title the
		// body stays empty but is still posted.
		JSONObject body = new JSONObject();
		try {
			if (getExtraByBundle("title").equals("修改姓名")) {
				body.put("fullName", textEdt.getText().toString());
				body.put("city", account.getCity());
				body.put("address", account.getAddress());
				body.put("QQ", account.getQQ());
			} else if (getExtraByBundle("title").equals("修改城市")) {
				body.put("fullName", account.getFullName());
				body.put("city", textEdt.getText().toString());
				body.put("address", account.getAddress());
				body.put("QQ", account.getQQ());
			} else if (getExtraByBundle("title").equals("修改地址")) {
				body.put("fullName", account.getFullName());
				body.put("city", account.getCity());
				body.put("address", textEdt.getText().toString());
				body.put("QQ", account.getQQ());
			} else if (getExtraByBundle("title").equals("修改QQ")) {
				body.put("fullName", account.getFullName());
				body.put("city", account.getCity());
				body.put("address", account.getAddress());
				body.put("QQ", textEdt.getText().toString());
			}

			HttpUtil.post(mContext, "https://web.vendor.example/api/account/modifyprofile", body,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, org.json.JSONObject jsonObj) {
							try {
								Log.i("jsonObj", jsonObj.toString());
								if (jsonObj != null) {
									if (jsonObj.getString("errCode").equals("0")) {
										// The same title chain as in the request picks which
										// Account field takes the new text, so the local copy
										// matches what was sent.
										if (getExtraByBundle("title").equals("修改姓名")) {
											account.setFullName(textEdt.getText().toString());
										} else if (getExtraByBundle("title").equals("修改城市")) {
											account.setCity(textEdt.getText().toString());
										} else if (getExtraByBundle("title").equals("修改地址")) {
											account.setAddress(textEdt.getText().toString());
										} else if (getExtraByBundle("title").equals("修改QQ")) {
											account.setQQ(textEdt.getText().toString());
										}
										DataHelper.get(mContext).getAccountDao().update(account);
										finish();
									}else {
										// On a non-zero errCode the screen stays open, so the user
										// can correct the text and save again.
										ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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
			e.printStackTrace();
		}
	}
}
