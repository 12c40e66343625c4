/*
 * Edits one text value, the department name or description, for FrameworkDetailActivity. The title
 * extra picks the heading and, on save, the message code: 1 for the name title and 2 for the
 * description title. The edited text goes as obj to FrameworkDetailActivity's static handler. The
 * detail screen performs the network save, and this screen closes right after posting.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class FrameworkSetDetailActivity extends BaseActivity {
	ImageView home;
	TextView titleTxv, saveTxv;
	EditText textEdt;

	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_settextview);
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		home = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		saveTxv = (TextView) findViewById(R.id.save_Txv);
		textEdt = (EditText) findViewById(R.id.text_edt);
		// The body extra fills the editor with the current value.
		textEdt.setText(getExtraByBundle("body"));
		// Any other title leaves the layout's default heading.
		if (getExtraByBundle("title").equals("部门名称")) {
			titleTxv.setText("部门名称");
		} else if (getExtraByBundle("title").equals("部门描述")) {
			titleTxv.setText("部门描述");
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
		// With a title other than the two known ones, save does nothing and the screen stays open.
		case R.id.save_Txv:
			if (getExtraByBundle("title").equals("部门名称")) {
				Message message = new Message();
				message.what = 1;
				message.obj = textEdt.getText().toString();
				// Needs FrameworkDetailActivity.initData to have run, because the static handler
				// is null until then.
				FrameworkDetailActivity.handler.sendMessage(message);
				finish();
			} else if (getExtraByBundle("title").equals("部门描述")) {
				Message message = new Message();
				message.what = 2;
				message.obj = textEdt.getText().toString();
				FrameworkDetailActivity.handler.sendMessage(message);
				finish();
			}
			break;
		}
	}

	/**
	 * Requests the info endpoint with the enterprise id as the path segment; it closes the screen
	 * on errCode "0" and otherwise shows the server msg as a toast.
	 */
	private void setFrameworkName() {
		Gson gson = new Gson();
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext, "https://web.deptapi.example/api/department/info/" + SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
								finish();
							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
	}
}
