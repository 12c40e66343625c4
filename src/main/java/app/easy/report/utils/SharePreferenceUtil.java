package app.easy.report.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keys: USER, ENTERPRISE, PASSWORD, PERSONAL_TOKEN, ENTERPRISE_TOKEN. Constructing one keeps the
 * application context, which the static methods use.
 */
public class SharePreferenceUtil {

	private static final String FILE_NAME = "easyreport";
	private static Context context;

	public SharePreferenceUtil(Context context) {
		SharePreferenceUtil.context = context.getApplicationContext();
	}

	private static SharedPreferences sp() {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored value, read as the type of defaultValue.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getParam(String key, T defaultValue) {
		SharedPreferences sp = sp();
		Object value;
		if (defaultValue instanceof Integer) {
			value = sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Long) {
			value = sp.getLong(key, (Long) defaultValue);
		} else if (defaultValue instanceof Float) {
			value = sp.getFloat(key, (Float) defaultValue);
		} else {
			value = sp.getString(key, (String) defaultValue);
		}
		return (T) value;
	}

	public static void setParam(String key, Object value) {
		SharedPreferences.Editor editor = sp().edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}
}
