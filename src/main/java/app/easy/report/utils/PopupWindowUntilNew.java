package app.easy.report.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.easy.report.R;

import cn.sharesdk.onekeyshare.ShareUtil;

/**
 * 分享弹窗：QQ、微信、朋友圈
 */
public class PopupWindowUntilNew {

	/** Shows the share choices at the bottom of the screen; a row shares through ShareUtil and closes the popup. */
	public static void share(final Context context, final View v, final String title, final String text,
			final String url, final String imagePath, final String type) {
		View view = LayoutInflater.from(context).inflate(R.layout.popupwindow, null);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				if (view.getId() == R.id.QQ_ll) {
					ShareUtil.shareQQ(context, v, title, text, url, imagePath, type);
				} else {
					// ShareUtil has only a WeChat (friends) share, so moments use it too.
					ShareUtil.shareWX(context, v, title, text, url, imagePath, type);
				}
				popupWindow.dismiss();
			}
		};
		view.findViewById(R.id.QQ_ll).setOnClickListener(listener);
		view.findViewById(R.id.wechat_ll).setOnClickListener(listener);
		view.findViewById(R.id.wechatmoments_ll).setOnClickListener(listener);
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
}
