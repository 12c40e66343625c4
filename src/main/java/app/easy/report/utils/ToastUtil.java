/*
 * Shows msg as a short-duration toast.
 */
package app.easy.report.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * 短提示
	 */
	public static void ToastMsgShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
