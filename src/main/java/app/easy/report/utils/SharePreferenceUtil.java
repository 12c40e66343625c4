package app.easy.report.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Keys: USER, ENTERPRISE, PASSWORD (a hash, see passwordHash), PERSONAL_TOKEN, ENTERPRISE_TOKEN. Constructing one keeps the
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

	/** What is kept of a password: a PBKDF2 hash salted with the account id, never the password itself. */
	public static String passwordHash(String accountId, String password) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), accountId.getBytes("UTF-8"), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
