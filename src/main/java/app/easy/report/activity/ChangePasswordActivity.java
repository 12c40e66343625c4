/*
 * Changes the account password. The user enters the current password and the new one twice;
 * onClick checks them locally before chagePassword posts the old and new values. A reply with
 * errCode "0" closes the screen with a success toast, and any other reply shows the server's msg.
 */
package app.easy.report.activity;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	EditText oldPassword, newPassword, verifynewPassword;
	ImageView homeImg;
	TextView changeTxv;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_change_password);
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		oldPassword = (EditText) findViewById(R.id.old_password);
		newPassword = (EditText) findViewById(R.id.new_password);
		verifynewPassword = (EditText) findViewById(R.id.verify_new_password);
		changeTxv = (TextView) findViewById(R.id.changeTxv);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		changeTxv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.changeTxv:
			// The new password must be at least 6 characters long: "12345" gets the too-short
			// toast, while "123456" moves on to the match check.
			if(newPassword.getText().toString().length() >= 6){
				// Only when the confirmation equals the new password and is not empty is the
				// request sent; otherwise the mismatch toast is shown.
				if (newPassword.getText().toString().equals(verifynewPassword.getText().toString()) && !verifynewPassword.getText().toString().equals("")) {
					chagePassword();
				} else {
					Toast.makeText(this, "两次输入的密码不相同", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "密码太短，要大于6位", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void chagePassword() {
		try {
            JSONObject params = new JSONObject();
			// The current password goes under "password" and the new one under "newPassword"; the
			// confirmation field is never sent.
			params.put("password", oldPassword.getText().toString());
			params.put("newPassword", newPassword.getText().toString());

			HttpUtil.post(mContext,"https://web.backend.example/api/account/changepassword",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("LOG", jsonObj.toString());
								if (jsonObj != null) {
									if (jsonObj.getString("errCode").equals("0")) {
										// The toast uses mContext, set in loadContentView, and is
										// shown right after finish is called.
										finish();
										ToastUtil.ToastMsgShort(mContext, "修改成功");
									} else {
										ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
									}
								}
							} catch (Exception e) {
								// A reply without errCode or msg throws here; the trace is printed
								// and no toast appears.
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable throwable,JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
		} catch (Exception e) {

		}
	}
}
