/*
 * Hosts the main screen: a bottom bar of three radio buttons swaps a fresh fragment into
 * viewFragment_seek and recolours icons and labels to mark the chosen tab. The report tab opens
 * only when an enterprise id is stored in shared preferences; otherwise a yes/no dialog offers to
 * open JoiningEnterpriseActivity. initData shows the home tab at startup, and the back key goes
 * through a double-press exit that ends the whole process.
 */
package app.easy.report.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.R;
import app.easy.report.fragement.HomePageFragement;
import app.easy.report.fragement.MineFragement;
import app.easy.report.fragement.ReportFragementNew;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.SharePreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends BaseActivity{

	RadioButton radio_button1,radio_button2,radio_button3;
	/**
	 * Static number of the selected tab, 1 to 3; tapping the report tab without an enterprise
	 * leaves it unchanged.
	 */
	static int page = 1;
	private FragmentTransaction transaction;
	private FragmentManager mFragmentManager;
	/**
	 * Static flag that is true for two seconds after the first back press; a second press in that
	 * window quits.
	 */
	private static Boolean isExit = false;
	/**
	 * Static reference to this instance, assigned in loadContentView.
	 */
	public static HomePageActivity activity;
	
	@Override
	protected void loadContentView() {
		mContext = this;
		activity = this;
		setContentView(R.layout.activity_homepage);
	}

	@Override
	protected void initView() {
		radio_button1 = (RadioButton)findViewById(R.id.radio_button1);
		radio_button2 = (RadioButton)findViewById(R.id.radio_button2);
		radio_button3 = (RadioButton)findViewById(R.id.radio_button3);
		// The starting icons and colours mark the home tab, which initData shows first.
		radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_home_blue, 0, 0);
		radio_button1.setTextColor(getResources().getColor(R.color.blue));
		radio_button2.setTextColor(getResources().getColor(R.color.textcolor));
		radio_button3.setTextColor(getResources().getColor(R.color.textcolor));
		radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_task, 0, 0);
		radio_button3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_personal, 0, 0);
	}

	@Override
	protected void initData() {
		mFragmentManager = getSupportFragmentManager();
		transaction = mFragmentManager.beginTransaction();
		Fragment homeFragment = new HomePageFragement(this);
		transaction.replace(R.id.viewFragment_seek, homeFragment);
		transaction.commit();
		// The logo resource is decoded and saved under the name logo through AvatarUtil each time
		// this activity is set up.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		AvatarUtil.saveBitmap("logo", bitmap);
	}

	@Override
	protected void setListener() {
		radio_button1.setOnClickListener(this);
		radio_button2.setOnClickListener(this);
		radio_button3.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button1:
			page=1;
			transaction = mFragmentManager.beginTransaction();
			// Each tab click builds a new fragment and replaces the current one, so a tab's
			// earlier fragment and its state are discarded, even when the same tab is tapped
			// again.
			Fragment homeFragment = new HomePageFragement(this);
			transaction.replace(R.id.viewFragment_seek, homeFragment);
			transaction.commit();
			radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_home_blue, 0, 0);
			radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_task, 0, 0);
			radio_button3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_personal, 0, 0);
			radio_button1.setTextColor(getResources().getColor(R.color.blue));
			radio_button2.setTextColor(getResources().getColor(R.color.textcolor));
			radio_button3.setTextColor(getResources().getColor(R.color.textcolor));
			break;
		case R.id.radio_button2:
			// An empty stored enterprise id means no enterprise; the tab, icons and page stay as
			// they were and only the dialog appears.
			if (SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")) {
				addEnterprise(mContext, "当前无企业，确定去加入企业吗？");
			}else {
				page=2;
				transaction = mFragmentManager.beginTransaction();
				Fragment reportFragment = new ReportFragementNew(this);
				transaction.replace(R.id.viewFragment_seek, reportFragment);
				transaction.commit();
				radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_home, 0, 0);
				radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_task_blue, 0, 0);
				radio_button3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_personal, 0, 0);
				radio_button1.setTextColor(getResources().getColor(R.color.textcolor));
				radio_button2.setTextColor(getResources().getColor(R.color.blue));
				radio_button3.setTextColor(getResources().getColor(R.color.textcolor));
			}
			break;
		case R.id.radio_button3:
			page=3;
			transaction = mFragmentManager.beginTransaction();
			MineFragement mineFragment = new MineFragement(this);
			transaction.replace(R.id.viewFragment_seek, mineFragment);
			transaction.commit();
			radio_button1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_home, 0, 0);
			radio_button2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_task, 0, 0);
			radio_button3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bottom_personal_blue, 0, 0);
			radio_button1.setTextColor(getResources().getColor(R.color.textcolor));
			radio_button2.setTextColor(getResources().getColor(R.color.textcolor));
			radio_button3.setTextColor(getResources().getColor(R.color.blue));
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to exitBy2Click instead of super.onKeyDown; the method returns false
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// The first press arms the flag and schedules a TimerTask that clears it after 2000 ms on
		// the Timer's own thread; a second press inside that window finishes and calls
		// System.exit(0). Presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show the
		// toast again.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			finish();
			System.exit(0);
		}
	}
	/** 添加企业提示 */
	public void addEnterprise(Context context, String title) {
		final Dialog dialog = new Dialog(context, R.style.add_dialog);
		// Touching outside closes the dialog, the same as tapping No.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_yes_no);
		TextView titleTxv = (TextView) dialog.findViewById(R.id.title);
		TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
		TextView noTxv = (TextView) dialog.findViewById(R.id.no);
		titleTxv.setText(title);
		yesTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes closes the dialog and opens JoiningEnterpriseActivity without finishing this
				// one, so it stays underneath.
				dialog.dismiss();
				Intent intenttBinding = new Intent(mContext, JoiningEnterpriseActivity.class);
				startActivity(intenttBinding);
			}
		});
		noTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
