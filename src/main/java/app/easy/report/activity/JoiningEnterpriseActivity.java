/*
 * Joins an existing enterprise by the code the user types. A blank entry only shows a toast. Any
 * other entry is POSTed with the code in the URL path. errCode "0" shows a success toast and
 * closes the screen, and any other value shows the server's msg.
 */
package app.easy.report.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class JoiningEnterpriseActivity extends BaseActivity {
	ImageView homeImg;
	TextView jointxv;
	EditText enterpriseEdt;
	@Override
	protected void loadContentView() {
		// Set before the layout so the toast in onClick has a context.
		mContext = this;
		setContentView(R.layout.activity_joining_enterprise);
	}

	@Override
	protected void initView() {
		homeImg=(ImageView)findViewById(R.id.homeImg);
		jointxv=(TextView)findViewById(R.id.joining_Txv);
		enterpriseEdt=(EditText)findViewById(R.id.enterpriseEdt);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		jointxv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.homeImg:
			finish();
			break;
		case R.id.joining_Txv:
			// The blank check trims, but the request below sends the text untrimmed.
			if(enterpriseEdt.getText().toString().trim().equals("")){
				ToastUtil.ToastMsgShort(mContext, "请输入企业唯一码");
			}else{
				joiningEnterprise();
			}
			break;
		}
	}
	/**
	 * 新加入企业
	 */
	private void joiningEnterprise() {
		try {
			JSONObject params = new JSONObject();
			// The code goes into the path as typed, and the body is an empty JSON object.
			HttpUtil.post("https://web.sample-host.example/api/enterprise/joining/" + enterpriseEdt.getText().toString(), params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
							ToastUtil.ToastMsgShort(getApplicationContext(), "加入成功");
							finish();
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
		} catch (Exception e2) {
		}
	}
	
}
