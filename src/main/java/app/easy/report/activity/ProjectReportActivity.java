/*
 * Shows one project's report feed. Each day is a block listing members and the summaries of their
 * things, fetched page by page from a web API using the stored "ENTERPRISE" value, projectId and a
 * page number. getOneProjectlist parses each response and hands every date to addDateView, which
 * builds member rows with addProjectMemberView and thing lines with addThingView, all appended
 * into thingLL. Pulling the header resets page to 0 and clears thingLL before reloading, while
 * pulling the footer increments page and appends below. Picking a past or current day on the
 * calendar clears the feed and shows that single day through getondaylist and addOndayDateView.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetDateAndEmployeeslist;
import app.easy.report.data.GetEmployeelist;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.DateAndEmployees;
import app.easy.report.info.Employees;
import app.easy.report.info.Thing;
import app.easy.report.utils.CalendarFragment;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.PullToRefreshView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ProjectReportActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Shown only when a page request returns an empty data list, hidden when it has entries, and
	 * left unchanged when data is null.
	 */
	TextView noDataTxv;
	TextView titleTxv;
	/**
	 * Outer container that gets one inflated date block per day; cleared by header refresh and by
	 * a calendar pick, appended to by paging.
	 */
	LinearLayout thingLL;
	ImageView homeImg,calendarImg;
	String projectId,projectName;
	/**
	 * Zero-based page index sent as the last URL segment; the footer increments it and the header
	 * resets it to 0.
	 */
	int page = 0;
	private PullToRefreshView mPullToRefreshView;
	@Override
	protected void loadContentView() {
		mContext=this;
		setContentView(R.layout.activity_member_report);
		// projectId becomes a path segment in both request URLs; projectName is used only as the
		// title.
		projectId=getIntent().getStringExtra("projectId");
		projectName=getIntent().getStringExtra("projectName");
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.titleTxv);
		noDataTxv=(TextView) findViewById(R.id.nodateTxv);
		noDataTxv.setVisibility(View.GONE);	
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		thingLL = (LinearLayout) findViewById(R.id.thing_addview_ll);
		titleTxv.setText(projectName);
		calendarImg=(ImageView) findViewById(R.id.calendarImg);
	}

	@Override
	protected void initData() {
		// The first load requests page 0.
		getOneProjectlist(page);
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		calendarImg.setOnClickListener(this);
	}

	/**
	 * The parameter shadows the field. Results are always appended to thingLL, never replaced, so
	 * a caller that wants fresh data must clear thingLL first, as onHeaderRefresh does.
	 */
	private void getOneProjectlist(int page) {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext,"https://web.service.example/api/thing/projectlist/"+ SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+ projectId+"/" + page, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("log", jsonObj.toString());
					if (jsonObj != null) {
						String errCode = "";
						errCode = jsonObj.getString("errCode");
						if (errCode.equals("0")) {
							// Only errCode "0" is parsed into date blocks; any other code shows
							// the server's msg text in a toast.
							GetDateAndEmployeeslist reportList = gson
									.fromJson(jsonObj.toString(),
											GetDateAndEmployeeslist.class);

							if (reportList.data != null) {
								if (reportList.data.size() == 0) {
									noDataTxv.setVisibility(View.VISIBLE);
								}else
								{
									noDataTxv.setVisibility(View.GONE);
								}

								// Blocks are appended in the order the server returns the dates.
								for (int i = 0; i < reportList.data.size(); i++) {
									addDateView(reportList.data.get(i));
								}

							}
						} else {
							ToastUtil.ToastMsgShort(mContext,
									jsonObj.getString("msg"));
						}

					}

				} catch (Exception e) {
					// Any exception in parsing, such as a missing errCode key, is only printed,
					// and super.onSuccess still runs afterwards.
					e.printStackTrace();
				}

				super.onSuccess(statusCode, jsonObj);
			}

			@Override
			public void onFailure(Throwable error, JSONObject jsonObj) {

				super.onFailure(error, jsonObj);
			}

			@Override
			public void onFinish() {

				super.onFinish();
			}
		});
	}
	
	/**
	 * day must be in yyyy-MM-dd form; it is final because the callback reuses it to label the
	 * block.
	 */
	private void getondaylist(final String day) {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext,"https://web.service.example/api/thing/projectdaylist/"+ SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+ projectId+"/" + day, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("log", jsonObj.toString());
					if (jsonObj != null) {
						String errCode = "";
						errCode = jsonObj.getString("errCode");
						if (errCode.equals("0")) {
							GetEmployeelist memberList = gson.fromJson(jsonObj.toString(),GetEmployeelist.class);
							// If data is null, addOndayDateView appends no block.
							addOndayDateView(memberList.data,day);
						} else {
							ToastUtil.ToastMsgShort(mContext,
									jsonObj.getString("msg"));
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onSuccess(statusCode, jsonObj);
			}

			@Override
			public void onFailure(Throwable error, JSONObject jsonObj) {

				super.onFailure(error, jsonObj);
			}

			@Override
			public void onFinish() {

				super.onFinish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.calendarImg:
			DialogFragment calendarFragment = new CalendarFragment(new Date()) {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					super.onDateSet(view, year, monthOfYear, dayOfMonth);
					// Starting from now and then setting year, month and day keeps the current
					// time of day. Picking today therefore yields a time just before the new
					// Date() on the next check and passes, while any later day fails.
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					// monthOfYear is zero-based in both DatePicker and Calendar, so it is passed
					// through unchanged.
					c.set(year, monthOfYear, dayOfMonth);
					Date date = c.getTime();
					// For example, picking tomorrow gives a time about 24 hours ahead, so the
					// toast is shown and the current list is kept.
					if (date.getTime() > new Date().getTime()) {
						ToastUtil.ToastMsgShort(mContext, "该日期超出当前时间");
						return;
					}else
					{
						// The single-day view replaces the paged list; page is not reset here, so
						// a later footer pull continues from the old page value.
						thingLL.removeAllViews();
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
						// With monthOfYear 2, the MM pattern prints "03".
						String time = format.format(date);
						getondaylist(time);
					}
				}

			};
			calendarFragment.show(getFragmentManager(), "calendarPcker");
			break;
		default:
			break;
		}
	}
	@SuppressLint("SimpleDateFormat")
	private void addDateView(DateAndEmployees dateAndEmployees) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.item_report_date, null);

		TextView nameTxv = (TextView) view
				.findViewById(R.id.project_name_txv);
		view.findViewById(R.id.member_report_view).setVisibility(View.VISIBLE);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.thing_addview_ll);

		if (dateAndEmployees != null) {

			for (int i = 0; i < dateAndEmployees.members
					.size(); i++) {
				addProjectMemberView(layout,
						dateAndEmployees.members.get(i));

			}
			thingLL.addView(view);
			// The header text comes from StringUtils.friendly_time applied to the raw date value.
			nameTxv.setText(StringUtils.friendly_time(dateAndEmployees.date));
		}

	}
	
	@SuppressLint("SimpleDateFormat")
	private void addOndayDateView(List<Employees> employeess,String day) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.item_report_date, null);

		TextView nameTxv = (TextView) view
				.findViewById(R.id.project_name_txv);
		view.findViewById(R.id.member_report_view).setVisibility(View.VISIBLE);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.thing_addview_ll);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd"); 
		// sdf1 parses the request's day string; sdf renders month, day and the short weekday name
		// in the default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E"); 
		try {
			if (employeess != null) {

				for (int i = 0; i < employeess.size(); i++) {
					addProjectMemberView(layout,employeess.get(i));
				}
				// The block is attached only for a non-null list; the header is still formatted on
				// the detached view.
				thingLL.addView(view);
			}
			Date date = sdf1.parse(day); 
			nameTxv.setText(sdf.format(date));
		} catch (ParseException e) {
			// Strings built by the calendar handler use the same yyyy-MM-dd pattern, so parsing
			// them succeeds.
			e.printStackTrace();
		}
	}
	

	/**
	 * A row is added only when the member has at least one thing; members with null or empty
	 * things are silently dropped.
	 */
	private void addProjectMemberView(LinearLayout layout, Employees member) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.item_report_member, null);
		CircleImageView avatarImg = (CircleImageView) view
				.findViewById(R.id.avatar);
		TextView nameTxv = (TextView) view.findViewById(R.id.member_name_txv);
		TextView timeTxv = (TextView) view.findViewById(R.id.time_txv);
		LinearLayout addLayout = (LinearLayout) view
				.findViewById(R.id.porject_addview_ll);

		ImageUntil.loadHeadImage(mContext, member.getAvatar(), avatarImg);
		nameTxv.setText(member.getFullName());
		// The time view is always left empty.
		timeTxv.setText("");

		if (member.things != null && member.things.size() > 0) {
			for (int i = 0; i < member.things.size(); i++) {
				addThingView(addLayout, member.things.get(i));
			}
			// The row is attached only after all of its thing lines have been built.
			layout.addView(view);
		} else {
			return;
		}
	}

	private void addThingView(LinearLayout layout, Thing thing) {
		View view;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = inflater.inflate(R.layout.item_report_thing, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.thing_name_txv);
		nameTxv.setText(thing.summary);
		layout.addView(view);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay, the footer is marked complete right after the request is issued,
		// without waiting for its response.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page is incremented before the request, so the next page's blocks are
				// appended below the existing ones.
				page++;
				getOneProjectlist(page);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				page = 0;
				// Clearing before reloading page 0 prevents the refreshed days from duplicating
				// the ones already shown.
				thingLL.removeAllViews();
				getOneProjectlist(page);
				// The formatted current time is passed to the header as the last-refresh label.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				mPullToRefreshView.onHeaderRefreshComplete(str);

			}
		}, 1000);
	}

	
	
}
