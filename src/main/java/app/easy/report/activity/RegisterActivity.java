/*
 * Collects an account (phone number or email), a verification code and a password, asks the server
 * to send the code, and then validates the sign-up before handing all values on to the next
 * registration screen. Clicks go through onClick: the code button checks the account and calls
 * getTicket, which stores the account in phoneAndEmailStr, and the next button checks every field
 * and calls validateSignUp. A successful validation posts message 1 to handler, which bundles the
 * shared string fields and starts RegisterPersonalActivity. The code button must be used before
 * the next button, since only getTicket fills phoneAndEmailStr.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CountDownTextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity  {

	ImageView homeImg;
	TextView personalTxv,enterpriseTxv,nextStepTxv;
	CountDownTextView provingTxv;
	EditText provingEdt,passwordEdt,enterpriseEdt;
	LinearLayout enterpriseLL;
	/**
	 * Set to the running screen in loadContentView so RegisterEnterpriseActivity can finish it
	 * once the enterprise account is created.
	 */
	public static RegisterActivity instance = null;
	
 	EditText phoneAndEmailEdt;
 	/**
 	 * Starts as the literal text null; validateSignUp also turns an empty enterprise field into
 	 * that literal, which then becomes the last path segment of the validation URL.
 	 */
 	String enterpriseStr = "null" ;
 	/**
 	 * getTicket fills the account and validateSignUp fills the rest; handler reads all four when
 	 * it builds the next screen's bundle.
 	 */
 	String phoneAndEmailStr ,ticketCodeStr ,passwordStr,provingStr;
 	/**
 	 * Chooses the validation URL in validateSignUp: true appends enterpriseStr to the path, and
 	 * false posts to the bare endpoint.
 	 */
 	boolean isPersonal = true ;
	@Override
	protected void loadContentView() {
		instance = this;
		setContentView(R.layout.activity_register);
	}
	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		personalTxv = (TextView) findViewById(R.id.personalTxv);
		enterpriseTxv = (TextView) findViewById(R.id.enterpriseTxv);
		provingTxv = (CountDownTextView) findViewById(R.id.provingTxv);
		nextStepTxv = (TextView) findViewById(R.id.nextStepTxv);
		phoneAndEmailEdt = (EditText) findViewById(R.id.phoneAndEmailEdt);
		provingEdt = (EditText) findViewById(R.id.provingEdt);
		enterpriseEdt = (EditText) findViewById(R.id.enterpriseEdt);
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		enterpriseLL = (LinearLayout) findViewById(R.id.enterpriseLL);
	}

	@Override
	protected void initData() {
		homeImg.setOnClickListener(this);
		personalTxv.setOnClickListener(this);
		enterpriseTxv.setOnClickListener(this);
		provingTxv.setOnClickListener(this);
		nextStepTxv.setOnClickListener(this);
	}

	@Override
	protected void setListener() {
		
	}
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			this.finish();
			break;
			
		case R.id.nextStepTxv:
			boolean isgo= true;
			if(TextUtils.isEmpty(phoneAndEmailEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写账号", Toast.LENGTH_SHORT).show();
				isgo = false;
			}else if(!(phoneAndEmailEdt.getText().toString().contains("@") ||phoneAndEmailEdt.getText().toString().matches("^(1)\\d{10}$"))){
				Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
				isgo = false;
			}else if(TextUtils.isEmpty(provingEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
				isgo = false;
			}else if(TextUtils.isEmpty(passwordEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写密码", Toast.LENGTH_SHORT).show();
				isgo = false;
			}
			// Only one message shows per click, because the checks form an else-if chain that
			// stops at the first empty or malformed field.
			if(isgo){
				validateSignUp();
			}
			break;
	
		case R.id.provingTxv:
			boolean canSend= true;
			if(TextUtils.isEmpty(phoneAndEmailEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写账号", Toast.LENGTH_SHORT).show();
				canSend = false;
			}else if(!(phoneAndEmailEdt.getText().toString().contains("@") ||phoneAndEmailEdt.getText().toString().matches("^(1)\\d{10}$"))){
				Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
				canSend = false;
			}
			if(canSend){
				// The countdown starts before the request is sent, so it runs whatever the server
				// later replies.
				provingTxv.countDown();
				getTicket();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Acts only on what == 1, which validateSignUp's success callbacks post.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle =new Bundle();
				bundle.putString("phoneAndEmailStr", phoneAndEmailStr);
				bundle.putString("passwordStr", passwordStr);
				bundle.putString("provingStr", provingStr);
				bundle.putString("ticketCode", ticketCodeStr);
				if(enterpriseStr.equals("")){
					bundle.putString("enterpriseStr", "null");
				}else{
					bundle.putString("enterpriseStr", enterpriseStr);
				}
				// An account containing @ is flagged phone NO and any other account YES; both
				// branches start the same screen.
				if(phoneAndEmailStr.contains("@")){
					bundle.putString("phone", "NO");
					startActivity(RegisterPersonalActivity.class,bundle);
				}else{
					bundle.putString("phone", "YES");
					startActivity(RegisterPersonalActivity.class,bundle);
				}
				break;			
			}
		}
	};
	private void validateSignUp(){
		try {
			RequestParams params = new RequestParams();
			passwordStr=passwordEdt.getText().toString();
			provingStr=provingEdt.getText().toString();
 			enterpriseStr = enterpriseEdt.getText().toString();
			// ticketCodeStr and provingStr both hold the code typed in provingEdt, so the bundle's
			// ticketCode and provingStr values are equal.
			ticketCodeStr = provingEdt.getText().toString();
 			
 			if(enterpriseStr.equals("")){
				enterpriseStr = "null";
			}
			// phoneAndEmailStr here is whatever getTicket last stored; the account field is not
			// read again.
			params.put("account" , phoneAndEmailStr);
			params.put("password" , passwordStr);
			params.put("ticketCode" , provingStr);
			if(isPersonal)
			{
			HttpUtil.post("https://web.service-host.example/api/account/validsignup/"+enterpriseStr , params, new JsonHttpResponseHandler(){
			@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						// Only errCode "0" advances; any other code shows the server's msg text. A
						// null body reaches jsonObj.getString in the else branch, and the catch
						// prints the resulting exception.
						if(jsonObj !=null &&jsonObj.getString("errCode").equals("0")){
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);  
 							
						}else{
							ToastUtil.ToastMsgShort(getApplicationContext(), jsonObj.getString("msg"));
	 					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					super.onSuccess(statusCode, jsonObj);
				}
			@Override
				public void onFailure(Throwable error, JSONObject jsonObj) {
				super.onFailure(error, jsonObj);
			}
			@Override
				public void onFinish() {
				super.onFinish();
			}
		});
			}
			else
			{
			HttpUtil.post("https://web.service-host.example/api/account/validsignup" , params, new JsonHttpResponseHandler(){
			@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						if(jsonObj !=null &&jsonObj.getString("errCode").equals("0")){
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);  
 							
						}else{
							ToastUtil.ToastMsgShort(getApplicationContext(), jsonObj.getString("msg"));
	 					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					super.onSuccess(statusCode, jsonObj);
				}
			@Override
				public void onFailure(Throwable error, JSONObject jsonObj) {
				super.onFailure(error, jsonObj);
			}
			@Override
				public void onFinish() {
				super.onFinish();
			}
		});
			}
		} catch (Exception e) {
		}
	}	
	/**
	 * Sends the account as the last URL path segment with empty form params. A toast appears only
	 * when errCode is "0"; other replies and failures show nothing.
	 */
	private void getTicket(){
		try {
			RequestParams params = new RequestParams();
			// Stores the account in the shared field that validateSignUp and handler later read.
			phoneAndEmailStr=phoneAndEmailEdt.getText().toString();
			
				
			HttpUtil.post("https://web.service-host.example/api/ticket/send/"+phoneAndEmailStr, params, new JsonHttpResponseHandler(){
			@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						if(jsonObj !=null &&jsonObj.getString("errCode").equals("0")){
 							
							ToastUtil.ToastMsgShort(getApplicationContext(), "验证码已发送");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					super.onSuccess(statusCode, jsonObj);
				}
			@Override
				public void onFailure(Throwable error, JSONObject jsonObj) {
				super.onFailure(error, jsonObj);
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
