/*
 * Shows the enterprise's projects on three swipeable pages, each with a list of lead projects and
 * a list of participant projects. loadContentView builds the pager pages and loads the account.
 * initView finds the tab headers and the create button. initData finds each page's list containers
 * and loads page one. Selecting a page, by swiping or by tapping its header, records currIndex,
 * requests that page's projects and highlights its header; onStart repeats this for the current
 * page. Each response clears and rebuilds the row containers through AddView, and tapping a row
 * opens ChangeProjectActivity with that project's id.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetProjectAll;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Project;
import app.easy.report.utils.CommonUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.PullToRefreshView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProjectManagementActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;

	private PullToRefreshView mPullToRefreshView;

	private List<View> views;

	private int selectTab = 0;

	private String credential = "";

	private LinearLayout lin_mentor, lin_person, lin_trainer;

	private TextView create, personText, trainerText, mentorText;

	private int offset = 0;

	private int bmpW;

	private double amount;

	private int count;

	/**
	 * Index of the page being shown (0, 1 or 2); onPageSelected writes it and onStart reads it to
	 * choose which list to reload and which header to highlight.
	 */
	private int currIndex = 0;

	/**
	 * Indicator views under the three tab headers; the branches below keep exactly one of them
	 * VISIBLE, matching the current page.
	 */
	private View v0 = null;
	private View v1 = null;
	private View v2 = null;
	
	Account account;

	private int white;
	
	private PullToRefreshView mPullToRefreshView2;
	
	private int grey;
	
	ImageView home;
	
	/**
	 * Page counters for the three tabs, reset to 1 in onClick; the requests below send an empty
	 * RequestParams and do not read them.
	 */
	private int pageNo1 = 1;
	
	private int pageNo2 = 1;
	
	private int pageNo3 = 1;
	
	/**
	 * Row containers and their section labels per page: the first digit is the page (1 to 3),
	 * suffix _1 holds lead projects and _2 participant projects.
	 */
	private LinearLayout project1_1, project2_1, project3_1, project1_2, project2_2, project3_2;
	
	private TextView txv1_1, txv2_1, txv3_1, txv1_2, txv2_2, txv3_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadContentView() {
		// account and the pager pages must exist before initView and initData run, since both read
		// them.
		mContext = this;
		shareUtils = new SharePreferenceUtil(mContext);
		setContentView(R.layout.my_economic);
		account = DataHelper.get(mContext).getAccount();
		// Builds the three pages now so initData can look up their list containers.
		InitViewPager();
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		
		lin_person = (LinearLayout)this.findViewById(R.id.lin_person);
		lin_trainer = (LinearLayout)this.findViewById(R.id.lin_trainer);
		lin_mentor = (LinearLayout)this.findViewById(R.id.lin_mentor);
		create = (TextView)this.findViewById(R.id.create);
		home = (ImageView)this.findViewById(R.id.home);
		
		lin_person.setOnClickListener(new MyOnClickListener(0));
		lin_trainer.setOnClickListener(new MyOnClickListener(1));
		lin_mentor.setOnClickListener(new MyOnClickListener(2));
		
		v0 = this.findViewById(R.id.view_person);
		v1 = this.findViewById(R.id.view_trainer);
		v2 = this.findViewById(R.id.view_mentor);
		
		
		personText = (TextView)this.findViewById(R.id.view_person_text);
		trainerText = (TextView)this.findViewById(R.id.view_trainer_text);
		mentorText = (TextView)this.findViewById(R.id.view_mentor_text);
		
		
		// A null flag or "0" hides the create button; any other value shows it. INVISIBLE keeps
		// its space in the header row.
		if(account.getCanCreateProject()!=null){
			if(account.getCanCreateProject().equals("0")){
				create.setVisibility(View.INVISIBLE);
			}else{
				create.setVisibility(View.VISIBLE);
			}
		}else{
			create.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@SuppressLint("CutPasteId")
	@Override
	protected void initData() {

		// All three pages inflate the same layout, so the same ids are looked up on each page's
		// own root to get its separate containers.
		project1_1 = (LinearLayout)view1.findViewById(R.id.list);
		project1_2 = (LinearLayout)view1.findViewById(R.id.list_ll);
		
		txv1_1 = (TextView)view1.findViewById(R.id.my_txv);
		txv1_2 = (TextView)view1.findViewById(R.id.my_canyu_txv);
		
		project2_1 = (LinearLayout)view2.findViewById(R.id.list);
		project2_2 = (LinearLayout)view2.findViewById(R.id.list_ll);
		
		txv2_1 = (TextView)view2.findViewById(R.id.my_txv);
		txv2_2 = (TextView)view2.findViewById(R.id.my_canyu_txv);
		
		project3_1 = (LinearLayout)view3.findViewById(R.id.list);
		project3_2 = (LinearLayout)view3.findViewById(R.id.list_ll);
		
		txv3_1 = (TextView)view3.findViewById(R.id.my_txv);
		txv3_2 = (TextView)view3.findViewById(R.id.my_canyu_txv);
		
		
		// Fills the first page at once, since it is the page selected on start.
		getProjectAll();
		
		
	}

	@Override
	protected void setListener() {
		home.setOnClickListener(this);
		create.setOnClickListener(this);
		
	}
	
	private View view1;
	private View view2;
	private View view3;

	/**
	 * Inflates three instances of one page layout with no parent, so the adapter can attach and
	 * detach them; page 0 is selected first.
	 */
	private void InitViewPager() {
		viewPager = (ViewPager) this.findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		view1 = inflater.inflate(R.layout.list_me_viewpage, null);
		view2 = inflater.inflate(R.layout.list_me_viewpage, null);
		view3 = inflater.inflate(R.layout.list_me_viewpage, null);

		
		views.add(view1);
		views.add(view2);
		views.add(view3);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);

		// The listener, not the adapter, starts the network loads, so a page is refreshed each
		// time it becomes selected.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@Override
	protected void onStart() {
		// Reloads the current page each time the activity starts again, such as after returning
		// from the create or change screens, so the list shows current data. It uses v0 to v2 and
		// the header texts set by initView.
		if (currIndex == 0) {
			getProjectAll();
			v0.setVisibility(View.VISIBLE);
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.INVISIBLE);
			personText.setTextColor(this.getResources().getColor(R.color.blue));
			trainerText.setTextColor(this.getResources().getColor(R.color.black));
			mentorText.setTextColor(this.getResources().getColor(R.color.black));
		}if (currIndex == 1) {
			getProjectStatusCodeAll(10);
			v0.setVisibility(View.INVISIBLE);
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.INVISIBLE);
			personText.setTextColor(this.getResources().getColor(R.color.black));
			trainerText.setTextColor(this.getResources().getColor(R.color.blue));
			mentorText.setTextColor(this.getResources().getColor(R.color.black));
		}
		if (currIndex == 2) {
			getProjectStatusCodeAll(99);
			v0.setVisibility(View.INVISIBLE);
			v1.setVisibility(View.INVISIBLE);
			v2.setVisibility(View.VISIBLE);
			personText.setTextColor(this.getResources().getColor(R.color.black));
			trainerText.setTextColor(this.getResources().getColor(R.color.black));
			mentorText.setTextColor(this.getResources().getColor(R.color.blue));
		}
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Create opens the project creation screen and home closes this one; the header cases also
		// set selectTab and reset that tab's page counter to 1.
		switch (v.getId()) {
		case R.id.create:
			startActivity(CreateProjectActivity.class);
			break;
		case R.id.home:
			finish();
			break;
		case R.id.lin_person:
			view_person.setVisibility(View.VISIBLE);
			view_trainer.setVisibility(View.INVISIBLE);
			view_mentor.setVisibility(View.INVISIBLE);

			selectTab = 0;
			pageNo1 = 1;
			break;
		case R.id.lin_trainer:
			selectTab = 1;
			
			view_person.setVisibility(View.INVISIBLE);
			view_trainer.setVisibility(View.VISIBLE);
			view_mentor.setVisibility(View.INVISIBLE);
			
			selectTab = 1;
			pageNo2 = 1;
			break;
		case R.id.lin_mentor:
			
			view_person.setVisibility(View.INVISIBLE);
			view_trainer.setVisibility(View.INVISIBLE);
			view_mentor.setVisibility(View.VISIBLE);
			
			selectTab = 2;
			pageNo3 = 1;
			break;
		default:
			break;
		}
	}

	private View view_person, view_trainer, view_mentor;
	
	/**
	 * Requests the project list, with a path ending in the ENTERPRISE preference (empty string if
	 * unset). On errCode "0" the response is parsed with Gson into GetProjectAll and both lists on
	 * page one are rebuilt; otherwise the server's msg is shown as a toast.
	 */
	private void getProjectAll() {
		RequestParams params = new RequestParams();
		try {
			HttpUtil.get(mContext,"https://web.app-host.example/api/project/list/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {

					try	{
						Log.i("a", jsonObj.toString());
						// errCode is compared as a string; getString coerces a numeric 0 in the
						// JSON to "0", so that also matches.
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {


							GetProjectAll projects = gson.fromJson(jsonObj.toString(), GetProjectAll.class);

							if(projects.data != null){
								
								// A missing list leaves the old rows in place; an empty list
								// clears them and hides the section label, e.g. zero lead projects
								// gives no rows and txv1_1 GONE.
								if(projects.data.leadProjects != null){
									// Rows are removed before adding so repeated loads, from
									// onStart and from page selection, do not duplicate entries.
									project1_1.removeAllViews();
									if(projects.data.leadProjects.size()>0){
										txv1_1.setVisibility(View.VISIBLE);
									}else{
										txv1_1.setVisibility(View.GONE);
									}
									for(int i = 0; i < projects.data.leadProjects.size(); i ++){
										AddView(project1_1, projects.data.leadProjects.get(i));
									}
								}
								
								if(projects.data.participantProjects != null){
									project1_2.removeAllViews();
									if(projects.data.participantProjects.size()>0){
										txv1_2.setVisibility(View.VISIBLE);
									}else{
										txv1_2.setVisibility(View.GONE);
									}
									for(int i = 0; i < projects.data.participantProjects.size(); i ++){
										AddView(project1_2, projects.data.participantProjects.get(i));
									}
								}
							}
						}else {
							// Any exception from parsing or view updates is caught below and only
							// printed, so views updated before the failure keep their new content
							// and the rest keep their old content.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request with the status code appended to the path. The code is final so the handler can
	 * read it: 10 writes into page two's containers, 99 into page three's, and any other value
	 * parses the response but changes no view.
	 */
	private void getProjectStatusCodeAll(final int code) {
		RequestParams params = new RequestParams();
		try {
			HttpUtil.get(mContext,"https://web.app-host.example/api/project/list/"+SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+code, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {

					try	{
						Log.i("a", jsonObj.toString());
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {


							GetProjectAll projects = gson.fromJson(jsonObj.toString(), GetProjectAll.class);

							if(projects.data != null){
								
								if(projects.data.leadProjects != null){
									if(code == 10){
										project2_1.removeAllViews();
										if(projects.data.leadProjects.size()>0){
											txv2_1.setVisibility(View.VISIBLE);
										}else{
											txv2_1.setVisibility(View.GONE);
										}
										for(int i = 0; i < projects.data.leadProjects.size(); i ++){
											AddView(project2_1, projects.data.leadProjects.get(i));
										}
									}else if(code == 99){
										project3_1.removeAllViews();
										if(projects.data.leadProjects.size()>0){
											txv3_1.setVisibility(View.VISIBLE);
										}else{
											txv3_1.setVisibility(View.GONE);
										}
										for(int i = 0; i < projects.data.leadProjects.size(); i ++){
											AddView(project3_1, projects.data.leadProjects.get(i));
										}
										
									}
									
								}
								
								if(projects.data.participantProjects != null){
									if(code == 10){
										project2_2.removeAllViews();
										if(projects.data.participantProjects.size()>0){
											txv2_2.setVisibility(View.VISIBLE);
										}else{
											txv2_2.setVisibility(View.GONE);
										}
										for(int i = 0; i < projects.data.participantProjects.size(); i ++){
											AddView(project2_2, projects.data.participantProjects.get(i));
										}
									}else if(code == 99){
										project3_2.removeAllViews();
										if(projects.data.participantProjects.size()>0){
											txv3_2.setVisibility(View.VISIBLE);
										}else{
											txv3_2.setVisibility(View.GONE);
										}
										for(int i = 0; i < projects.data.participantProjects.size(); i ++){
											AddView(project3_2, projects.data.participantProjects.get(i));
										}
									}
									
								}
							}
						}else {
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Builds one row with the name text, a square badge showing the name's first character, and a
	 * click handler that passes the projectId in a bundle to ChangeProjectActivity.
	 */
	private void AddView(LinearLayout layout, final Project project ){
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_project_all, null);
		
		
		TextView nameTxv = (TextView)view.findViewById(R.id.project_name_txv);
		
		TextView projectTxv = (TextView)view.findViewById(R.id.project_txv);
		
		nameTxv.setText(project.projectName);
		
		// A 120x120 ARGB bitmap is filled with the theme colour, then rounded with radius 15 by
		// CommonUtil.toRoundCorner and used as the badge background. With no theme colour the
		// bitmap goes unused, and the badge and name keep the layout's colours.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Canvas m_canvas = new Canvas(bitmap);
		
		if(project.themeColor != null){
			// The same RGB values colour both the badge fill and the name, e.g. R=255, G=0, B=0
			// gives a red badge and red name text.
			m_canvas.drawColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
			nameTxv.setTextColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
			
			BitmapDrawable badge = new BitmapDrawable(CommonUtil.toRoundCorner(bitmap,15));
			projectTxv.setBackgroundDrawable(badge);
		}
		
		// substring(0, 1) needs a non-empty name; an empty projectName throws here, the response
		// handler's catch takes it, and later rows in that response are not added.
		projectTxv.setText(project.projectName.substring(0, 1));
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				bundle.putString("projectId", project.projectId);
				startActivity(ChangeProjectActivity.class,bundle);
			}
		});
		// Rows are appended in list order, so the server's order is the display order.
		layout.addView(view);
	}
	
	/**
	 * Tapping a header only moves the pager to its page; loading and highlighting then happen in
	 * onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int position = 0;

		public MyOnClickListener(int i) {
			this.position = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Computed once when the listener is created: with offset 0 and bmpW still 0, one is 0*2+0
		 * = 0 and two is 0.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			
			// Records the page first so onStart later refreshes the same page. Each branch loads
			// that page's data, shows only its indicator, colours its header text blue and the
			// others black.
			currIndex = position;
			if (position == 0) {
				getProjectAll();
				v0.setVisibility(View.VISIBLE);
				v1.setVisibility(View.INVISIBLE);
				v2.setVisibility(View.INVISIBLE);
				personText.setTextColor(getResources().getColor(R.color.blue));
				trainerText.setTextColor(getResources().getColor(R.color.black));
				mentorText.setTextColor(getResources().getColor(R.color.black));
			}if (position == 1) {
				getProjectStatusCodeAll(10);
				v0.setVisibility(View.INVISIBLE);
				v1.setVisibility(View.VISIBLE);
				v2.setVisibility(View.INVISIBLE);
				personText.setTextColor(getResources().getColor(R.color.black));
				trainerText.setTextColor(getResources().getColor(R.color.blue));
				mentorText.setTextColor(getResources().getColor(R.color.black));
			}
			if (position == 2) {
				getProjectStatusCodeAll(99);
				v0.setVisibility(View.INVISIBLE);
				v1.setVisibility(View.INVISIBLE);
				v2.setVisibility(View.VISIBLE);
				personText.setTextColor(getResources().getColor(R.color.black));
				trainerText.setTextColor(getResources().getColor(R.color.black));
				mentorText.setTextColor(getResources().getColor(R.color.blue));
			}
		}
	}

	/**
	 * Serves the three fixed page views, using each page view itself as the key object.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the view but keeps it in the list, so its rows survive and it can be
			// attached again.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inserted at child index 0; returning the view itself makes isViewFromObject an
			// identity check.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
