package app.easy.report.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import app.easy.report.loadingbar.CustomProgressDialog;
import app.easy.report.utils.SharePreferenceUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of every screen. onCreate sets mContext and then runs loadContentView, initView, initData and
 * setListener in that order.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected Context mContext;
	protected SharePreferenceUtil shareUtils;
	/**
	 * Server dates carry no zone, e.g. 2015-06-01T09:30:00.000.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();
	/**
	 * Timing reports: reportRule.time is a time of day.
	 */
	public static Gson gsonShi = new GsonBuilder().setDateFormat("HH:mm:ss").serializeNulls().create();
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		loadContentView();
		initView();
		initData();
		setListener();
	}

	protected abstract void loadContentView();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();

	public void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * The extra as a String; "" when the screen was started without it.
	 */
	public String getExtraByBundle(String key) {
		Object value = getExtraObjectByBundle(key);
		return value == null ? "" : value.toString();
	}

	public Object getExtraObjectByBundle(String key) {
		Bundle bundle = getIntent().getExtras();
		return bundle == null ? null : bundle.get(key);
	}

	/**
	 * 开启progressDialog
	 */
	public void startProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(mContext);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
		}
		progressDialog.show();
	}

	public void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
