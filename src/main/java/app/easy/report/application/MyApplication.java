package app.easy.report.application;

import android.app.Application;
import android.os.Handler;

import app.easy.report.utils.SharePreferenceUtil;

public class MyApplication extends Application {

	/**
	 * Runs posted work on the main thread.
	 */
	public static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(getMainLooper());
		// SharePreferenceUtil's static getParam/setParam work from here on.
		new SharePreferenceUtil(this);
	}
}
