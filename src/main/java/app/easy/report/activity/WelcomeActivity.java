/*
 * Shows a swipeable guide on the first launch, then hands over to the login screen. The boolean
 * "flag" in the "welcomeState" preferences decides which path runs. When it is true, which is also
 * the default when it was never written, the guide pages and their dot indicator are built and the
 * flag is set to false. Otherwise LoginActivity opens at once and this screen finishes. Selecting
 * a page moves the disabled dot to it, and paly_login leaves the guide for login.
 */
package app.easy.report.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.easy.report.R;
import app.easy.report.adapter.StartLoginAdapter;
import app.easy.report.utils.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity implements 
		ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private StartLoginAdapter slAdapter;
	private ArrayList<View> views;
	private SharedPreferences.Editor mEditor;
	private int currentIndex;
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Its length, four, sets both the number of guide pages and the number of indicator dots.
	 */
	private int[] pics = { R.drawable.startlogin_1, R.drawable.startlogin_2,
			R.drawable.startlogin_3, R.drawable.startlogin_4,
			};
	private SharedPreferences sp;
	private Context mContext;
	private boolean firstLaunch;


	protected SharePreferenceUtil shareUtils = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startlogin);
		mContext = this;
		shareUtils = new SharePreferenceUtil(this);
		// 从本地读取数据
		sp = getSharedPreferences("welcomeState", Context.MODE_PRIVATE);// 获取的对象
		// The missing-key default of true makes a fresh install count as a first launch.
		firstLaunch = sp.getBoolean("flag", true);
		if (firstLaunch) {
			loadNavigation();
		} else {
			Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * 延迟载入欢迎页面
	 */
	private void loadWelcome() {
		try {
			// Opens login after 1500 ms from the Timer's thread, then finishes this screen.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					Intent intent = new Intent(WelcomeActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}, 1500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 载入导航页面
	 */
	private void loadNavigation() {
		// Replaces the layout set in onCreate with the guide layout.
		setContentView(R.layout.activity_startlogin_welcome);
		// Order matters: initGuideView creates the views list, the pager and the adapter that
		// initGuidePages then fills and attaches.
		initGuideView();
		initGuidePages();
		initPoint();
		mEditor = sp.edit(); // 获取编辑器
		// Written right after the guide is built, so later launches skip straight to login.
		mEditor.putBoolean("flag", false);
		mEditor.commit();
	}

	private void initGuidePages() {
		// Stops one short of the end: the first three pictures become plain background pages and
		// the inflated layout becomes the last page, giving pics.length (4) pages to match the
		// dots.
		for (int i = 0; i < pics.length - 1; i++) {
			View imageView = new View(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setBackgroundResource(pics[i]);
			views.add(imageView);
		}
		View view = LayoutInflater.from(this).inflate(R.layout.activity_startlogin_view, null);
		views.add(view);
		// The adapter wraps the same views list filled above.
		viewPager.setAdapter(slAdapter);
		viewPager.setOnPageChangeListener(this);

		// initPoint also runs again after this in loadNavigation; both runs rebuild points from
		// the same children with currentIndex still 0.
		initPoint();
	}

	private void initGuideView() {
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.welcome_suning_viewpager);
		slAdapter = new StartLoginAdapter(views);
	}

	private ImageView[] points;

	// 初始化底部圆点
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
		// One dot per picture; the layout "ll" must hold at least pics.length ImageView children,
		// or the cast or index fails.
		points = new ImageView[pics.length];

		for (int i = 0; i < pics.length; i++) {
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(true);
			points[i].setTag(i);
		}
		// The disabled dot marks the current page.
		points[currentIndex].setEnabled(false);
	}

	private void setCurView(int position) {
		// Positions outside 0..pics.length-1 are ignored.
		if (position < 0 || position >= pics.length) {
			return;
		}
		viewPager.setCurrentItem(position);

	}

	/**
	 * Takes a View so it can act as a click handler; finishing here means back does not return to
	 * the guide.
	 */
	public void paly_login(View view) {
		Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurDot(position);
	}

	private void setCurDot(int positon) {
		// For example, moving from page 0 to 2 disables dot 2, enables dot 0 and sets currentIndex
		// to 2; reselecting the current page does nothing.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(false);
		points[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * These hooks are left empty; all setup happens in onCreate.
	 */
	@Override
	protected void loadContentView() {

	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {

	}

}
