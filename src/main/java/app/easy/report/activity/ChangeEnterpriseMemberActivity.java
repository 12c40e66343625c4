/*
 * Edits an employee's job number or position in one text field and posts the new value to the
 * backend. The "title" extra picks the mode: initView uses it to set the heading and onClick uses
 * it to choose setJobnumber or setPosition. The "body" extra prefills the field, and the stored
 * ENTERPRISE preference plus the "employeeId" extra form the request path. A reply with errCode
 * "0" closes the screen; any other reply shows the server's msg as a toast.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class ChangeEnterpriseMemberActivity extends BaseActivity {

	ImageView home;
	TextView titleTxv;
	TextView saveTxv;
	EditText textEdt;
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_settextview);
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		home = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		saveTxv = (TextView) findViewById(R.id.save_Txv);
		textEdt = (EditText)findViewById(R.id.text_edt);	
		// The field starts with the current value passed in, so saving without edits posts that
		// same value back.
		textEdt.setText(getExtraByBundle("body"));
		// Only the titles 工号 and 职位 set a heading; any other title keeps the layout's text, and
		// save then sends nothing.
		if(getExtraByBundle("title").equals("工号")){
			titleTxv.setText("修改工号");
		}else if(getExtraByBundle("title").equals("职位")){
			titleTxv.setText("修改职位");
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
			// Save checks the same title strings as initView, so the heading shown always matches
			// the request sent.
			if(getExtraByBundle("title").equals("工号")){
				setJobnumber();
			}else if(getExtraByBundle("title").equals("职位")){
				setPosition();
			}
			break;
		default:
			break;
		}
	}
	
	private void setJobnumber(){
		JSONObject params = new JSONObject();
		try{
		params.put("jobNumber", textEdt.getText().toString());
		// The path is the enterprise id from preferences (empty string if unset) followed by the
		// employee id; the JSON body carries only jobNumber.
		HttpUtil.post(mContext, "https://web.backend.example/api/employee/modifyjobnumber/"+ SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+getExtraByBundle("employeeId"),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try{
							   Log.i("jsonObj", jsonObj.toString());
							   if(jsonObj != null){
								   // errCode is compared as the string "0": a reply of
								   // {"errCode":"0"} finishes the activity, while
								   // {"errCode":"1","msg":"..."} toasts that msg and keeps the
								   // screen open.
								   if(jsonObj.getString("errCode").equals("0")){
									   finish();
								   }else{
										ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
									} 
							   }
						   }catch(Exception e){
						    // A reply that lacks errCode or msg throws here; the stack trace is
						    // printed and the screen stays open.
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
		}catch(Exception e){
			e.printStackTrace();
		} 
	
	}
	
	
	/**
	 * Works like setJobnumber, but it sends the text under positionName to the position endpoint
	 * for the same enterprise and employee.
	 */
	private void setPosition(){
		JSONObject params = new JSONObject();
		try{
		params.put("positionName", textEdt.getText().toString());
		HttpUtil.post(mContext, "https://web.backend.example/api/employee/modifypositionname/"+ SharePreferenceUtil.getParam("ENTERPRISE", "") +"/"+getExtraByBundle("employeeId"),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try{
							   Log.i("jsonObj", jsonObj.toString());
							   if(jsonObj != null){
								   if(jsonObj.getString("errCode").equals("0")){
									   finish();
								   }else{
										ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
									} 
							   }
						   }catch(Exception e){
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
		}catch(Exception e){
			e.printStackTrace();
		} 
	
	}
	

}
