/*
 * Handles sign-in. On launch, a saved USER and no "over" extra jump straight to the home screen.
 * Sign-in checks the fields, shows a progress dialog and runs RegisterPersonal off the main
 * thread. That task posts the credentials, saves the Access-Token header, inserts or updates the
 * local Account row, and stores the account id and a password hash. It then messages the handler:
 * 1 opens home and 2 shows the server's msg. Any exception returns -1, which onPostExecute turns
 * into a network toast.
 */
package app.easy.report.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetPersonal;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	EditText userName, userPassword;
	TextView forgetPassword, signIn, register;

	String nameStr;
	String passwordStr;
	protected SharePreferenceUtil shareUtils = null;

	@Override
	protected void loadContentView() {
		mContext = this;
		shareUtils = new SharePreferenceUtil(mContext);
		// The "over" extra keeps the user on this screen even when an account is saved.
		if (!SharePreferenceUtil.getParam("USER", "").equals("") && getIntent().getStringExtra("over") == null) {
			startActivity(HomePageActivity.class);
			finish();
		}
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initView() {
		userName = (EditText) findViewById(R.id.userName);
		userPassword = (EditText) findViewById(R.id.userPassword);
		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		signIn = (TextView) findViewById(R.id.signIn);
		register = (TextView) findViewById(R.id.register);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		forgetPassword.setOnClickListener(this);
		signIn.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetPassword:
			Bundle bundle = new Bundle();
			bundle.putString("userName", userName.getText().toString());
			startActivity(ForgetPasswordActivity.class, bundle);
			break;
		case R.id.signIn:
			boolean valid = true;
			if (TextUtils.isEmpty(userName.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请填写账号", Toast.LENGTH_SHORT).show();
				valid = false;
			} else if (!userName.getText().toString().contains("@") && !userName.getText().toString().matches("^(1)\\d{10}$")) {
				Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
				valid = false;
			} else if (TextUtils.isEmpty(userPassword.getText().toString())) {
				Toast.makeText(getApplicationContext(), "请填写密码", Toast.LENGTH_SHORT).show();
				valid = false;
			}
			if (valid) {
				startProgressDialog("");
				RegisterPersonal personal = new RegisterPersonal();
				// doInBackground ignores this argument and reads the fields itself.
				personal.execute("");
			}
			break;
		case R.id.register:
			startActivity(RegisterActivity.class);
			break;
		}
	}

	/**
	 * 账号登录
	 */
	@SuppressWarnings("unused")
	private void login() {
		// Same login through HttpUtil's async callback. This path stores no token and reports
		// server errors by toast instead of message 2.
		Gson gson = new Gson();
		try {
			JSONObject params = new JSONObject();
			nameStr = userName.getText().toString();
			passwordStr = userPassword.getText().toString();
			params.put("account", nameStr);
			params.put("password", passwordStr);
			params.put("terminalType", "andriod");
			HttpUtil.post(mContext, "https://web.sample-host.example/api/account/login", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
							Account remoteUser = gson.fromJson(jsonObj.getString("data"), Account.class);
							// Keyed on accountId: an existing row is updated and otherwise one is
							// created.
							List<Account> localUsers = DataHelper.get(mContext).getAccountDao().queryForEq("accountId", remoteUser.getAccountId());
							if (localUsers != null && !localUsers.isEmpty()) {
								DataHelper.get(mContext).getAccountDao().update(remoteUser);
							} else {
								DataHelper.get(mContext).getAccountDao().create(remoteUser);
							}
							SharePreferenceUtil.setParam("USER", remoteUser.getAccountId());
							// Stores a hash built from the account id and the typed password, not
							// the raw password.
							SharePreferenceUtil.setParam("PASSWORD", SharePreferenceUtil.passwordHash(remoteUser.getAccountId(), passwordStr));
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							ToastUtil.ToastMsgShort(getApplicationContext(), jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}

				@Override
				public void onFailure(Throwable throwable, JSONObject jsonObj) {
					super.onFailure(throwable, jsonObj);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} catch (Exception e2) {
		}
	}

	/**
	 * Returns -1 on any exception and null otherwise. Server outcomes reach the UI through the
	 * handler, not the return value.
	 */
	class RegisterPersonal extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonParams = new JSONObject();
			try {
				nameStr = userName.getText().toString();
				passwordStr = userPassword.getText().toString();
				jsonParams.put("account", nameStr);
				jsonParams.put("password", passwordStr);
				jsonParams.put("terminalType", "andriod");
				HttpClient httpClient = HttpUtil.getNewHttpClient();
				HttpPost request = new HttpPost("https://web.sample-host.example/api/account/login");
				StringEntity entity = new StringEntity(jsonParams.toString(), "UTF-8");
				request.setEntity(entity);
				request.addHeader("Content-Type", "application/json; charset=UTF-8");
				request.addHeader("Api-Version", HttpUtil.apiVersion);
				HttpResponse response = httpClient.execute(request);
				String json = EntityUtils.toString(response.getEntity());
				Log.i("login", json);
				GetPersonal personal = gson.fromJson(json, GetPersonal.class);
				if (personal.errCode == 0) {
					// A header's toString gives "Access-Token: value", and replace plus trim leave
					// "value". An absent header makes getFirstHeader return null, so this throws
					// and the task returns -1.
					String personalToken = response.getFirstHeader("Access-Token").toString().replace("Access-Token:", "").trim();
					SharePreferenceUtil.setParam("PERSONAL_TOKEN", personalToken);
					Account remoteUser = personal.data;
					// queryForFirst gives null when no row matches, which selects create below.
					Account localUser = DataHelper.get(mContext).getAccountDao().queryBuilder().where().eq("accountId", remoteUser.getAccountId()).queryForFirst();
					if (localUser != null) {
						DataHelper.get(mContext).getAccountDao().update(remoteUser);
					} else {
						DataHelper.get(mContext).getAccountDao().create(remoteUser);
					}
					SharePreferenceUtil.setParam("USER", remoteUser.getAccountId());
					SharePreferenceUtil.setParam("PASSWORD", SharePreferenceUtil.passwordHash(remoteUser.getAccountId(), passwordStr));
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 2;
					message.obj = personal.msg;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer code) {
			// Null means the handler already closed the dialog and reported the result.
			if (code != null) {
				if (code == -1) {
					stopProgressDialog();
					ToastUtil.ToastMsgShort(mContext, "请检查您的网络");
				}
			}
		}
	}

	/**
	 * Both codes close the progress dialog that the sign-in click opened.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				startActivity(HomePageActivity.class);
				finish();
				break;
			case 2:
				stopProgressDialog();
				ToastUtil.ToastMsgShort(mContext, (String) msg.obj);
				break;
			}
		}
	};
}
