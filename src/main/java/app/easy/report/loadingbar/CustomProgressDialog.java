package app.easy.report.loadingbar;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

/**
 * Loading dialog: a turning image above a message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		// The dialog's look comes from the CustomProgressDialog style.
		super(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// The content view must be set before the findViewById calls here and in setMessage.
		dialog.setContentView(R.layout.custom_progress_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		ImageView imageView = (ImageView) dialog.findViewById(R.id.loadingImageView);
		// The turning animation starts once, when the dialog is built.
		imageView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.progress_round));
		return dialog;
	}

	/**
	 * Returns this for chaining. It works only on a dialog built by createDialog; otherwise the
	 * message view is not found.
	 */
	public CustomProgressDialog setMessage(String message) {
		TextView msgTxv = (TextView) findViewById(R.id.id_tv_loadingmsg);
		msgTxv.setText(message);
		return this;
	}
}
