/*
 * Shows daily work reports in a vertically paged view, switching between a project mode and a
 * subordinate mode with the `isporject` flag. `initView` fires a project list request and a
 * subordinate list request for today. Their success handlers fill the horizontal lists and start
 * day-by-day paging; each paged response inflates one date page and appends it to `listViews`,
 * which backs a `VerticalPagerAdapter`. `MyOnPageChangeListener` asks for the next page as the
 * user scrolls forward, using `currIndex` to remember the furthest page reached. Tab clicks and
 * the calendar replace `listViews` and reset the counters before requesting data again. `mContext`
 * must be set, by the constructor or `onAttach`, before `onCreateView` runs.
 */
package app.easy.report.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.activity.MemberReportActivity;
import app.easy.report.activity.ProjectReportActivity;
import app.easy.report.adapter.MemberAdapterNew;
import app.easy.report.adapter.PorjectAdapterNew;
import app.easy.report.data.GetDateAndEmployees;
import app.easy.report.data.GetDateAndProject;
import app.easy.report.data.GetEmployeelist;
import app.easy.report.data.GetProjectList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Employees;
import app.easy.report.info.Project;
import app.easy.report.info.Thing;
import app.easy.report.utils.CalendarFragment;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.verticalviewpager.view.VerticalPagerAdapter;
import com.verticalviewpager.view.VerticalViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The annotation silences the lint check on fragment constructors, which flags the context-taking
 * constructor below.
 */
@SuppressLint("ValidFragment")
public class ReportFragement extends Fragment implements View.OnClickListener{
	LayoutInflater mInflater;
	private VerticalViewPager verticalViewPager;
	private View view = null;
	/**
	 * Pages of the vertical pager, one inflated date view per day. Tab switches and the calendar
	 * replace the whole list, and every new adapter wraps whichever list is current at that
	 * moment.
	 */
	private List<View> listViews;
	TextView memberTxv,projectTxv;
	ImageView calendarImg;
	/**
	 * Mode switch. True sends paging, the calendar and page loading to the project endpoints;
	 * false sends them to the subordinate endpoints.
	 */
	boolean isporject = true;
	Context mContext;
	Account account;
	protected SharePreferenceUtil shareUtils = null;
	HorizontalListView porjectListview,memberListView;
	PorjectAdapterNew porjectAdapter;
	MemberAdapterNew memberAdapter;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Backs the project horizontal list; click positions index into it, so it is replaced together
	 * with the adapter built from it.
	 */
	List<Project> projectThings = new ArrayList<Project>();
	List<Employees> employeesThings = new ArrayList<Employees>();
	TextView title;
	/**
	 * Static, so every instance shares these values. Each tab click resets both to 0, and they are
	 * only used as the first page index of a paging chain.
	 */
	static int memberPage = 0,porjectPage = 0;
	TextView nodata1Txv,nodata2Txv;
	/**
	 * Parses server timestamps in this pattern, which is how member submit times become `Date`
	 * values that can be formatted later.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();

	/**
	 * Keeps the passed context and builds the preference helper from it; both are needed before
	 * the view is created.
	 */
	public ReportFragement(Context mContext){
		this.mContext = mContext;
		shareUtils = new SharePreferenceUtil(mContext);
	}

	// The system re-creates the fragment (rotation, process restore) through this one; onAttach does what the other does.
	public ReportFragement(){
	}

	/**
	 * Sets the context from the host activity, so a fragment built by the no-argument constructor
	 * still has `mContext` and `shareUtils` before `onCreateView`.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		shareUtils = new SharePreferenceUtil(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		view = inflater.inflate(R.layout.fragement_report, null);
		account = DataHelper.get(mContext).getAccount();
		initView();
		return view;
	}

	/**
	 * Looks up the views and wires the listeners. The member list starts hidden because the screen
	 * opens in project mode. The project list request then starts project paging, and the
	 * subordinate request for today decides whether the tab labels are shown at all.
	 */
	private void initView(){
		nodata1Txv = (TextView) view.findViewById(R.id.nodata1);
		nodata2Txv = (TextView) view.findViewById(R.id.nodata2);
		title = (TextView) view.findViewById(R.id.title);
		memberTxv = (TextView) view.findViewById(R.id.memberTxv);
		calendarImg = (ImageView) view.findViewById(R.id.calendarImg);
		projectTxv = (TextView) view.findViewById(R.id.projectTxv);
		porjectListview = (HorizontalListView) view.findViewById(R.id.porject_horizontallistview);
		memberListView = (HorizontalListView) view.findViewById(R.id.member_horizontallistview);
		memberListView.setVisibility(View.GONE);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),MemberReportActivity.class);
				// The position is an index into `employeesThings`, which is the same list handed
				// to `memberAdapter` in `getMySubordinateList`, so rows and data stay aligned.
				intent.putExtra("employeeId", employeesThings.get(position).getAccountId());
				intent.putExtra("employeeName", employeesThings.get(position).getFullName());
				getActivity().startActivity(intent);
			}
		});
		porjectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),ProjectReportActivity.class);
				intent.putExtra("projectId", projectThings.get(position).getProjectId());
				intent.putExtra("projectName", projectThings.get(position).getProjectName());
				getActivity().startActivity(intent);
			}
		});
		calendarImg.setOnClickListener(this);
		memberTxv.setOnClickListener(this);
		projectTxv.setOnClickListener(this);
		verticalViewPager =(VerticalViewPager) view.findViewById(R.id.verticalViewPager);
		listViews = new ArrayList<View>();
		// An empty adapter is set first so the pager has one until the first page response arrives
		// and sets a new adapter.
		verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
		verticalViewPager.setCurrentItem(0);
		verticalViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		getMyProjectList();
		// `getThingsDay(0)` is today's date as yyyy-MM-dd.
		getMySubordinateList(getThingsDay(0));
	}
	
	@Override
	public void onClick(View v) {
	switch (v.getId()) {
		case R.id.calendarImg:
			// Opens a date picker starting at now. Only a date not later than now reloads the
			// pager, using the endpoint for the current mode.
			DialogFragment newFragment = new CalendarFragment(new Date()) {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					super.onDateSet(view, year, monthOfYear, dayOfMonth);
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					// Only year, month and day are changed, so the time of day stays at now.
					// Picking today therefore gives a time roughly equal to now and passes the
					// check, while any later day fails it and shows a toast.
					c.set(year, monthOfYear, dayOfMonth);
					Date date = c.getTime();
					if(date.getTime()>new Date().getTime()){
						ToastUtil.ToastMsgShort(mContext, "该日期超出当前时间");
					}else{
						SimpleDateFormat currentTimeFormat = new SimpleDateFormat(
								"yyyy-MM-dd");
						String currentTime = currentTimeFormat.format(date);
						// A fresh list makes the single-day page replace the paged history; the
						// one-day request sets a new adapter on this list.
						listViews = new ArrayList<View>();
						if(isporject){
							getProjectOneDaylist(currentTime);
						}else{
							getonedaylist(currentTime);
						}
					}
				}
			};
			// `CalendarFragment` is a framework `DialogFragment`, so it is shown through the
			// activity's framework fragment manager rather than the support one this fragment
			// uses.
			newFragment.show(getActivity().getFragmentManager(), "calendarPcker");
			break;
		case R.id.projectTxv:
			// Clears the pager, restyles the project tab as selected, and resets the page counters
			// and `currIndex`. Forward paging then starts over from the first pages of the project
			// data.
			listViews = new ArrayList<View>();
			verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
			projectTxv.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_date_bg));
			memberTxv.setBackgroundColor(getResources().getColor(R.color.blue));
			projectTxv.setTextColor(getResources().getColor(R.color.blue));
			memberTxv.setTextColor(getResources().getColor(R.color.white));
			memberPage = 0;
			porjectPage = 0;
			currIndex = 0;
			isporject = true;
			// The success handler of this request makes the project list visible and hides the
			// member list, so visibility is not toggled here.
			getMyProjectList();
			break;
		case R.id.memberTxv:
			listViews = new ArrayList<View>();
			verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
			memberTxv.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_date_bg));
			projectTxv.setBackgroundColor(getResources().getColor(R.color.blue));
			memberTxv.setTextColor(getResources().getColor(R.color.blue));
			projectTxv.setTextColor(getResources().getColor(R.color.white));
			memberPage = 0;
			porjectPage = 0;
			currIndex = 0;
			// Member mode: the member list is shown directly, and the subordinate request restarts
			// member paging because `isporject` is now false.
			isporject = false;
			memberListView.setVisibility(View.VISIBLE);
			porjectListview.setVisibility(View.GONE);
			getMySubordinateList(getThingsDay(0));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Requests the subordinates who submitted for `day`. A non-empty result shows both tab labels
	 * and fills the member list. An empty result shows the title, hides the tabs and disables the
	 * project tab. Member paging starts here only when the screen is already in member mode.
	 */
	private void getMySubordinateList(String day){
		RequestParams params = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://web.teamlog.example/api/employee/mysubmitsubordinatelist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + day,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							// An `errCode` of "0" means success; any other code shows the server's
							// `msg` field as a toast.
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals(
											"0")){
								GetEmployeelist list = gson.fromJson(jsonObj.toString(), GetEmployeelist.class);
								// The click handler reads `employeesThings`, so it is replaced
								// before the adapter is built from the same list.
								employeesThings = list.data;
								if (list.data.size() > 0) {
									title.setVisibility(View.GONE);
									memberTxv.setVisibility(View.VISIBLE);
									projectTxv.setVisibility(View.VISIBLE);
									projectTxv.setEnabled(true);
									projectTxv.setFocusable(true);
									projectTxv.setFocusableInTouchMode(true);
									memberAdapter = new MemberAdapterNew(mContext, employeesThings);
									memberListView.setAdapter(memberAdapter);
									if(!isporject){
										// `loadNext` 1 makes the first response chain exactly one
										// more page request, so two day pages are loaded up front.
										getsubordinatesdaylist(memberPage, 1);
									}else{
										projectTxv.setBackgroundDrawable(getResources().getDrawable(R.drawable.homepage_date_bg));
										projectTxv.setTextColor(getResources().getColor(R.color.blue));
									}
								} else {
									title.setVisibility(View.VISIBLE);
									memberTxv.setVisibility(View.GONE);
									projectTxv.setVisibility(View.GONE);
									projectTxv.setBackgroundColor(getResources().getColor(R.color.blue));
									projectTxv.setTextColor(getResources().getColor(R.color.white));
									projectTxv.setEnabled(false);
									projectTxv.setFocusable(false);
									projectTxv.setFocusableInTouchMode(false);
								}

							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
	
	/***
	 * 获取和我相关的项目列表
	 */
	private void getMyProjectList(){
		RequestParams params = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://web.teamlog.example/api/project/list2/" + SharePreferenceUtil.getParam("ENTERPRISE", ""),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("获取和我相关的项目", jsonObj.toString());
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals(
											"0")){
								// Replaces `projectThings` and rebuilds the project adapter from
								// it. `nodata1` is shown only when the list is empty, and project
								// paging restarts from `porjectPage`.
								GetProjectList projectList = gson.fromJson(jsonObj.toString(), GetProjectList.class);
								 projectThings = projectList.data;
								 if(projectList.data.size() > 0){
									 nodata1Txv.setVisibility(View.GONE);
								 }else{
									 nodata1Txv.setVisibility(View.VISIBLE);
								 }
								 	memberListView.setVisibility(View.GONE);
									porjectListview.setVisibility(View.VISIBLE);
									porjectAdapter = new PorjectAdapterNew(mContext, projectThings);
									porjectListview.setAdapter(porjectAdapter);
									getprojectspagedaylist(porjectPage, 1);

							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
	
	/**
	 * Loads a single day of subordinate reports for the calendar. The day string is parsed back to
	 * a `Date` only to format the page header. The calendar has just emptied `listViews`, so the
	 * new adapter shows that one page.
	 */
	private void getonedaylist(String day){
		RequestParams params = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://web.teamlog.example/api/thing/subordinatesdaylist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + day,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals("0")){
								GetEmployeelist employeelist = gson.fromJson(jsonObj.toString(), GetEmployeelist.class);
								if(employeelist!=null){
									SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
									// Header pattern: two-digit month and day with the literal
									// characters between them, three spaces, then the short
									// weekday name in the default locale.
									SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E");
									Date date;
									try {
										date = sdf1.parse(day);
										addMemberDateView(employeelist.data,sdf.format(date));
										verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
										verticalViewPager.setCurrentItem(0);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								
							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
	
	/**
	 * Loads one day page of subordinate reports by page index. A response with a date appends one
	 * page. Only page 0 installs a new adapter and jumps to the first item; later pages are
	 * appended to the list that adapter already wraps.
	 */
	private void getsubordinatesdaylist(final int page,final int loadNext){
		RequestParams params = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://web.teamlog.example/api/thing/subordinatespagedaylist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + page,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals("0")){
								GetDateAndEmployees employeelist = gson.fromJson(jsonObj.toString(), GetDateAndEmployees.class);
								// With null `data`, nothing is added and no follow-up request is
								// made. With a null date, no page is added, but the chained
								// request still runs.
								if(employeelist.data!=null){
									    if(employeelist.data.date!=null){
									    	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
											SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E");
											Date date;
											try {
												date = sdf1.parse(employeelist.data.date);
												addMemberDateView(employeelist.data.subordinates,sdf.format(date));
												if(page == 0){
													verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
													verticalViewPager.setCurrentItem(0);
												}
											} catch (ParseException e) {
												e.printStackTrace();
											}
									    }
									  if(loadNext==1){
										// The chained request passes `loadNext` 0, so it stops
										// after one step. Example: startup loads pages 0 and 1,
										// then scrolling to position 1 asks for page 2, keeping
										// one page ahead of the user.
										getsubordinatesdaylist(page+1,0);
									  }								
								}
								
							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
	
	/**
	 * Project equivalent of `getsubordinatesdaylist`. Each response with a date adds one page
	 * built by `addProjectDateView`. Page 0 also sets the adapter and toggles `nodata2`: GONE when
	 * that day has projects, INVISIBLE when it has none.
	 */
	private void getprojectspagedaylist(final int page,final int loadNext){
		RequestParams params = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://web.teamlog.example/api/thing/projectspagedaylist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + page,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals("0")){
								GetDateAndProject projectList = gson.fromJson(jsonObj.toString(), GetDateAndProject.class);
								// If `data` is null, the field access throws. The outer catch
								// swallows it, so neither a page nor the chained request is
								// produced.
								if(projectList!=null&&projectList.data.date!=null){
									SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
									SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E");
									Date date;
									try {
										date = sdf1.parse(projectList.data.date);
										addProjectDateView(projectList.data.projects,sdf.format(date));
										if(page == 0){
											verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
											if(projectList.data.projects.size()>0){
												nodata2Txv.setVisibility(View.GONE);
											}else{
												nodata2Txv.setVisibility(View.INVISIBLE);
											}
										}
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// Unlike the member version, the chain runs whenever the error
								// code is "0", even when no page was added.
								if(loadNext==1){
									getprojectspagedaylist(page+1,0);
								}
							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
	
	/**
	 * Loads one day of project reports for the calendar. A page is added only when the day has
	 * projects, but the adapter is always reset. An empty day therefore leaves the pager empty,
	 * because the calendar already cleared `listViews`.
	 */
	private void getProjectOneDaylist(String day){
		RequestParams params = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://web.teamlog.example/api/thing/projectsdaylist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + day,
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("log", jsonObj.toString());
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals("0")){
								GetProjectList projectList = gson.fromJson(jsonObj.toString(), GetProjectList.class);
								if(projectList!=null){
									if(projectList.data.size()>0){
										SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
										SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E");
										Date date;
										try {
											date = sdf1.parse(day);
											addProjectDateView(projectList.data,sdf.format(date));
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}
									verticalViewPager.setAdapter(new VerticalPagerAdapter(listViews));
									verticalViewPager.setCurrentItem(0);
								}
							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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

	
	/**
	 * Builds one pager page: a date header plus a member block for each member who has at least
	 * one thing in any project. A non-null list always adds a page, even if no member qualifies; a
	 * null list adds none.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addMemberDateView(List<Employees> member,String day){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_date, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E");
			nameTxv.setText(day);
		
		if(member!=null){
			for(int i = 0;i<member.size();i++){
				// only members with at least one reported thing are shown
				boolean b = false;
				// Each member's `projects` list is walked here without a null check, so members in
				// this response are expected to carry one.
				for(int j = 0;j<member.get(i).projects.size();j++){
					if(member.get(i).projects.get(j).things.size() > 0){
						b = true;
					}
				}
				if(b){
				addMemberView(layout,member.get(i));
				}
			}
			listViews.add(view);
		}
	}
	
	/**
	 * Builds one member block with avatar, name, submit time and project sub-blocks. The block is
	 * attached to `layout` only when the member has projects.
	 */
	private void addMemberView(LinearLayout layout ,Employees member){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_member, null);
		CircleImageView avatarImg = (CircleImageView) view.findViewById(R.id.avatar);
		TextView nameTxv = (TextView) view.findViewById(R.id.member_name_txv);
		TextView timeTxv = (TextView) view.findViewById(R.id.time_txv);
		LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.porject_addview_ll);
		// The current-millis query gives the URL a different value on every call, so a cache keyed
		// by URL will not reuse an older avatar.
		ImageUntil.loadLargeImage(mContext, member.getAvatar()+"?t="+System.currentTimeMillis(), avatarImg);
		nameTxv.setText(member.getFullName());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Formats hours and minutes on a 24-hour clock, so 9:05 pm shows as 21:05. A null submit
		// time makes `format` throw.
		timeTxv.setText("提交时间："+sdf.format(member.getSubmitTime()));
		if(member.projects != null && member.projects.size()> 0){
			for(int i = 0 ;i<member.projects.size();i++){
				addProjectView(addLayout,member.projects.get(i));
			}
			// Projects without things are dropped inside `addProjectView`, so a member can still
			// appear with an empty project area.
			layout.addView(view);
		}
		
	}
	
	/**
	 * Builds one project block: a 120×120 badge filled with the theme colour, the first character
	 * of the name, the full name in the same colour, and one row per thing. Without a theme
	 * colour, the badge and name keep their layout defaults.
	 */
	private void addProjectView(LinearLayout layout ,Project project){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_porject, null);
		CircleImageView bgImg = (CircleImageView) view.findViewById(R.id.bg_img);
		TextView oneNameTxv = (TextView) view.findViewById(R.id.project_txv);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);  
        Canvas m_canvas = new Canvas(bitmap); 
        if(project.themeColor!=null){
        	m_canvas.drawColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
        	nameTxv.setTextColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
        	bgImg.setImageBitmap(bitmap);
        }
        // Badge text is the first character, e.g. "Alpha" shows "A". An empty project name makes
        // `substring(0, 1)` throw.
        oneNameTxv.setText(project.projectName.substring(0, 1));
        nameTxv.setText(project.projectName);
        // The block is inflated in every case but is attached only when the project has things.
        if(project.things != null && project.things.size()>0){
        	for(int i = 0;i<project.things.size();i++){
        		addThingView(addLayout, project.things.get(i));
        	}
        	layout.addView(view);
        }
	}
	
	/**
	 * Adds one row showing the thing's summary.
	 */
	private void addThingView(LinearLayout layout,Thing thing){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_thing, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.thing_name_txv);
		nameTxv.setText(thing.summary);
		layout.addView(view);
	}
	
	
	
	
	/**
	 * Builds a project-mode page: a date header, then each project, filtered by
	 * `addProjectProjectView`. A non-null list adds the page even if nothing is shown in it.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addProjectDateView(List<Project> projects,String day){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_date, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日   E");
			nameTxv.setText(day);
		if(projects!=null){
			for(int i = 0;i<projects.size();i++){
					addProjectProjectView(layout,projects.get(i));
			}
			listViews.add(view);
		}
		
	}
	
	/**
	 * A project is shown only when it has members. Members without things are skipped in
	 * `addProjectMemberView`, so a project can still appear with an empty body.
	 */
	private void addProjectProjectView(LinearLayout layout ,Project project){
		if(project.members != null && project.members.size()> 0){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_porject, null);
			CircleImageView bgImg = (CircleImageView) view.findViewById(R.id.bg_img);
			TextView oneNameTxv = (TextView) view.findViewById(R.id.project_txv);
			TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
			LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
			Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);  
	        Canvas m_canvas = new Canvas(bitmap); 
	        if(project.themeColor!=null){
	        	m_canvas.drawColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
	        	nameTxv.setTextColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
	        	bgImg.setImageBitmap(bitmap);
	        }
	        oneNameTxv.setText(project.projectName.substring(0, 1));
	        nameTxv.setText(project.projectName);
			for(int i = 0 ;i<project.members.size();i++){
					addProjectMemberView(addLayout,project.members.get(i));
			}
			layout.addView(view);
		}	
	}
	
	/**
	 * Member row inside a project page: it appears only if the member has things, and it leaves
	 * the submit time blank.
	 */
	private void addProjectMemberView(LinearLayout layout ,Employees member){
		if(member.things != null && member.things.size() > 0){
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_member, null);
			CircleImageView avatarImg = (CircleImageView) view.findViewById(R.id.avatar);
			TextView nameTxv = (TextView) view.findViewById(R.id.member_name_txv);
			TextView timeTxv = (TextView) view.findViewById(R.id.time_txv);
			LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.porject_addview_ll);
			ImageUntil.loadHeadImage(mContext, member.getAvatar()+"?t="+System.currentTimeMillis(), avatarImg);
			nameTxv.setText(member.getFullName());
			timeTxv.setText("");
			for(int i = 0 ;i<member.things.size();i++){
					addProjectThingView(addLayout,member.things.get(i));
			}
			layout.addView(view);
		}
	}
	
	private void addProjectThingView(LinearLayout layout,Thing thing){
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_thing, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.thing_name_txv);
		nameTxv.setText(thing.summary);
		layout.addView(view);
	}
	
	/**
	 * Turns forward scrolling into page requests for the current mode.
	 */
	public class MyOnPageChangeListener implements VerticalViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpH;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only a move past the furthest position reached so far loads more; scrolling back or
			// revisiting a page never repeats a request.
			switch (position) {
			default:
				// load the next page once a page not seen before is reached
				if (position > currIndex) {
					currIndex = position;
						if(isporject){
							// Requests `position + 1`, the page after the one just reached.
							// Example: at startup pages 0 and 1 exist, and selecting position 1
							// fetches page 2.
							getprojectspagedaylist(position+1,0);
						}else{
							getsubordinatesdaylist(position+1,0);
						}
				}
				break;

			}
		}
	}
	/**
	 * Furthest pager position reached; the tab clicks reset it to 0 so paging can start over.
	 */
	private int currIndex = 0;
	private int bmpH,offset = 0;
	
	/**
	 * Returns today shifted by `days`, formatted as yyyy-MM-dd in the default time zone.
	 * `Calendar.add` rolls the month and year over, so -1 on the first of a month gives the last
	 * day of the previous month.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getThingsDay(int days){
		Date date = new Date();
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date);  
		calendar1.add(Calendar.DAY_OF_MONTH, days);
		date= calendar1.getTime();
		SimpleDateFormat currentTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentTime = currentTimeFormat.format(date);
		return currentTime;
	}
	
}
