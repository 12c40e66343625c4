/*
 * Shows a two-tab report screen with a list of projects and a list of subordinates, each loaded by
 * a GET request whose path ends with the enterprise id read from shared preferences. initView
 * wires the row and tab listeners, then starts both requests; each success callback parses the
 * JSON with the shared Gson, moves every submit time eight hours forward, and gives the list to a
 * new adapter. Tapping a row writes that row's latest submit time into a local table keyed by
 * account and member or project, hides the row's red marker and opens a detail activity. The
 * subordinate response also decides whether the tab bar is shown at all. The add*View helpers
 * build nested date, member, project and thing views from inflated item layouts.
 */
package app.easy.report.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.activity.MemberReportActivity;
import app.easy.report.activity.ProjectReportActivity;
import app.easy.report.adapter.MemberAdapterNew;
import app.easy.report.adapter.PorjectAdapterNew;
import app.easy.report.data.GetEmployeelist;
import app.easy.report.data.GetProjectList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Employees;
import app.easy.report.info.MemberTime;
import app.easy.report.info.Project;
import app.easy.report.info.ProjectTime;
import app.easy.report.info.Thing;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint wants fragments to have only a public no-argument constructor; the Context constructor
 * below would otherwise be flagged.
 */
@SuppressLint("ValidFragment")
public class ReportFragementNew extends Fragment implements View.OnClickListener {

	/**
	 * Static, so these are shared by every instance of the fragment; each tab click in onClick
	 * resets both to 0.
	 */
	static int memberPage = 0;
	static int porjectPage = 0;
	private View view = null;
	/**
	 * True while the project tab is selected; the subordinate callback reads it to restyle the
	 * project tab when its response arrives.
	 */
	boolean isporject = true;
	protected SharePreferenceUtil shareUtils = null;
	Context mContext;
	/**
	 * Sets the context and preference helper at construction; onAttach sets both again from the
	 * hosting activity.
	 */
	public ReportFragementNew(Context context) {
		super();
		mContext = context;
		shareUtils = new SharePreferenceUtil(context);
	}

	// The system re-creates the fragment (rotation, process restore) through this one; onAttach does what the other does.
	public ReportFragementNew() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From here on, mContext is the hosting activity; the DataHelper lookups, HTTP calls,
		// inflaters and adapters all use it.
		mContext = activity;
		shareUtils = new SharePreferenceUtil(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden when the screen opens.
		getActivity()
				.getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Inflated with a null root, so the view is not attached here; it is returned for the
		// fragment manager to attach.
		view = inflater.inflate(R.layout.fragement_report2, null);
		// Must be loaded before initView, because both row click handlers read
		// account.getAccountId().
		account = DataHelper.get(mContext).getAccount();
		initView();
		return view;
	}

	Account account;
	ListView porjectListview;
	ListView memberListView;
	TextView nodata1Txv;
	TextView nodata2Txv;
	TextView title;
	MemberAdapterNew memberAdapter;
	PorjectAdapterNew porjectAdapter;
	TextView memberTxv;
	TextView projectTxv;
	
	private void initView() {
		
		nodata1Txv = (TextView) view.findViewById(R.id.nodata1);
		nodata2Txv = (TextView) view.findViewById(R.id.nodata2);
		title = (TextView) view.findViewById(R.id.title);
		memberTxv = (TextView) view.findViewById(R.id.memberTxv);
		projectTxv = (TextView) view.findViewById(R.id.projectTxv);
		porjectListview = (ListView) view
				.findViewById(R.id.porject_horizontallistview);
		memberListView = (ListView) view
				.findViewById(R.id.member_horizontallistview);
		// The project list is the visible list at start, matching isporject = true.
		memberListView.setVisibility(View.GONE);
		// position indexes employeesThings, the same list given to memberAdapter, so rows and
		// entries line up until the next subordinate response replaces both.
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat dateFormats = new SimpleDateFormat(
						"MM月dd日   E");
				
				try {
					// Rows without a submit time skip the database step but still open the detail
					// activity.
					if (employeesThings.get(position).getSubmitTime()!=null) {
						Date time = employeesThings.get(position).getSubmitTime();
						MemberTime memberTime = DataHelper
								.get(mContext)
								.getMemberTimeDao()
								.queryBuilder()
								.where()
								.eq("accountId", account.getAccountId())
								.and()
								.eq("memberId",
										employeesThings.get(position)
												.getAccountId()).queryForFirst();
						// Upsert on (accountId, memberId): an existing row gets the new time in
						// epoch milliseconds; otherwise a row is created with that time.
						if (memberTime != null) {
							memberTime.setLatelySubmitedTime(time.getTime());
							DataHelper.get(mContext).getMemberTimeDao()
							.update(memberTime);
						} else {
							memberTime = new MemberTime();
							memberTime.setAccountId(account.getAccountId());
							memberTime.setMemberId(employeesThings.get(position).getAccountId());
							memberTime.setLatelySubmitedTime(time.getTime());
							DataHelper.get(mContext).getMemberTimeDao()
							.create(memberTime);
						}
					}
					
				} catch (java.sql.SQLException e) {
					// A database failure is only logged, so the marker is still hidden and
					// navigation still happens.
					e.printStackTrace();
				}
				// This view is the clicked row passed to onItemClick, not the fragment's root
				// view, so the lookup finds that row's marker.
				ImageView newThing = (ImageView) view
						.findViewById(R.id.redImg);
				newThing.setVisibility(View.GONE);
				Intent intent = new Intent(getActivity(),
						MemberReportActivity.class);
				// MemberReportActivity receives the member's account id and full name under these
				// keys.
				intent.putExtra("employeeId",
						employeesThings.get(position).getAccountId());
				intent.putExtra("employeeName",
						employeesThings.get(position).getFullName());
				getActivity().startActivity(intent);
			}
		});
		porjectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat dateFormats = new SimpleDateFormat(
						"MM月dd日   E");
				try {
					// Unlike the member handler, the table is queried even when time is null; the
					// checks below then skip writing.
					Date time = projectThings.get(position).latelySubmitedTime;
					
					ProjectTime projectTime = DataHelper
							.get(mContext)
							.getProjectTimeDao()
							.queryBuilder()
							.where()
							.eq("accountId", account.getAccountId())
							.and()
							.eq("projectId",
									projectThings.get(position).projectId).queryForFirst();					
					// Both branches need a non-null time, so a project with no submit time leaves
					// any stored row unchanged.
					if (projectTime != null && time != null) {
						projectTime.setLatelySubmitedTime(time.getTime());
						DataHelper.get(mContext).getProjectTimeDao()
								.update(projectTime);
					} else if (projectTime == null && time != null) {
						projectTime = new ProjectTime();
						projectTime.setAccountId(account.getAccountId());
						projectTime.setProjectId(projectThings.get(position).projectId);
						projectTime.setLatelySubmitedTime(time.getTime());
						DataHelper.get(mContext).getProjectTimeDao()
								.create(projectTime);
					}
				} catch (java.sql.SQLException e) {
					e.printStackTrace();
				}
				ImageView newThing = (ImageView) view
						.findViewById(R.id.redImg);
				newThing.setVisibility(View.GONE);
				// ProjectReportActivity receives the project id and name under these keys.
				Intent intent = new Intent(getActivity(),
						ProjectReportActivity.class);
				intent.putExtra("projectId",
						projectThings.get(position).getProjectId());
				intent.putExtra("projectName",
						projectThings.get(position).getProjectName());
				getActivity().startActivity(intent);
			}
		});
		memberTxv.setOnClickListener(this);
		projectTxv.setOnClickListener(this);
		// 从服务器获取相关项目和下属
		getMyProjectList();
		getMySubordinateList();
	}

	/**
	 * 顶部tab按钮更换样式
	 */
	@Override
	public void onClick(View v) {
		// Each branch restyles both tabs as a pair, with the selected tab on the homepage_date_bg
		// drawable and blue text, and the other on a blue background with white text, then
		// refetches.
		switch (v.getId()) {
		case R.id.projectTxv:
			projectTxv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.homepage_date_bg));
			memberTxv.setBackgroundColor(getResources().getColor(R.color.blue));
			projectTxv.setTextColor(getResources().getColor(R.color.blue));
			memberTxv.setTextColor(getResources().getColor(R.color.white));
			memberPage = 0;
			porjectPage = 0;
			isporject = true;
			// The project list becomes visible only when this response succeeds, because
			// getMyProjectList's callback swaps the list visibility.
			getMyProjectList();
			break;
		case R.id.memberTxv:
			// The project empty-state text is hidden here; the member tab has no matching
			// empty-state handling.
			nodata1Txv.setVisibility(View.GONE);
			memberTxv.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.homepage_date_bg));
			projectTxv
					.setBackgroundColor(getResources().getColor(R.color.blue));
			memberTxv.setTextColor(getResources().getColor(R.color.blue));
			projectTxv.setTextColor(getResources().getColor(R.color.white));
			memberPage = 0;
			porjectPage = 0;
			isporject = false;
			// The lists are swapped before the request, so the old member adapter stays visible
			// until the response replaces it.
			memberListView.setVisibility(View.VISIBLE);
			porjectListview.setVisibility(View.GONE);
			getMySubordinateList();
			break;
		}
	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	List<Project> projectThings = new ArrayList<Project>();// 项目list
	List<Employees> employeesThings = new ArrayList<Employees>();// 成员list
	/**
	 * Static and shared by every instance. The pattern has no zone, so server dates are parsed in
	 * the device's default time zone; serializeNulls only affects output, not parsing.
	 */
	public static Gson gson = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls()
			.create();

	/**
	 * 获取我的下属account
	 */
	private void getMySubordinateList() {
		// No query parameters are sent; the enterprise id is appended to the path, with an empty
		// string used when the preference is missing.
		RequestParams requestParams = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://api.worklog.example/api/employee/mysubmitsubordinatelist/"
						+ SharePreferenceUtil.getParam("ENTERPRISE", ""),
				requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("我的下属log", jsonObj.toString());
							// Only errCode "0" counts as success; any other code shows the
							// server's msg as a short toast.
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals(
											"0")) {

								GetEmployeelist info = gson.fromJson(
										jsonObj.toString(),
										GetEmployeelist.class);
								// The list is replaced, not merged, so row clicks from then on
								// index the new data.
								employeesThings = info.data;

								// At least one subordinate: the title is hidden, and both tabs are
								// shown and made clickable and focusable.
								if (info.data.size() > 0) {
									title.setVisibility(View.GONE);
									memberTxv.setVisibility(View.VISIBLE);
									projectTxv.setVisibility(View.VISIBLE);
									projectTxv.setEnabled(true);
									projectTxv.setFocusable(true);
									projectTxv.setFocusableInTouchMode(true);
									// Each submit time is shifted in place; for example, a parsed
									// 01:30 becomes 09:30, and 20:00 becomes 04:00 on the next
									// day. Every response is parsed into new objects, so the shift
									// happens once per fetch.
									for (int i = 0; i < employeesThings.size(); i++) {
										if (employeesThings.get(i)
												.getSubmitTime() != null) {
											Calendar calendar = Calendar
													.getInstance();
											// 服务器返回的提交时间加8小时
											calendar.setTime(employeesThings
													.get(i).getSubmitTime());

											calendar.add(Calendar.HOUR_OF_DAY, 8);

											employeesThings
													.get(i)
													.setSubmitTime(
															calendar.getTime());
										} 
									}
									// A new adapter is built on every response instead of updating
									// the previous one.
									memberAdapter = new MemberAdapterNew(
											mContext, employeesThings);
									memberListView.setAdapter(memberAdapter);
									// Puts the selected look back on the project tab, since the
									// empty branch below may have given it the unselected look on
									// an earlier response.
									if (isporject) {
										projectTxv
												.setBackgroundDrawable(getResources()
														.getDrawable(
																R.drawable.homepage_date_bg));
										projectTxv.setTextColor(getResources()
												.getColor(R.color.blue));
									}
								} else {
									// No subordinates: the tab bar is replaced by the title, and
									// the project tab is shown unselected and can no longer be
									// clicked or focused.
									memberTxv.setVisibility(View.GONE);
									projectTxv.setVisibility(View.GONE);
									title.setVisibility(View.VISIBLE);
									projectTxv.setBackgroundColor(getResources()
											.getColor(R.color.blue));
									projectTxv.setTextColor(getResources()
											.getColor(R.color.white));
									projectTxv.setEnabled(false);
									projectTxv.setFocusable(false);
									projectTxv.setFocusableInTouchMode(false);
								}
							} else {
								ToastUtil.ToastMsgShort(mContext,
										jsonObj.getString("msg"));
							}
						} catch (Exception e) {
							// Any JSON or parsing error is only logged, leaving the lists and tabs
							// as they were.
							e.printStackTrace();
						}

						// Called after the fragment's own handling, so the base handler runs last.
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

	}

	/**
	 * 获取我相关的项目
	 */
	private void getMyProjectList() {
		RequestParams requestParams = new RequestParams();
		HttpUtil.get(
				mContext,
				"https://api.worklog.example/api/project/listtodaysubmited/"
						+ SharePreferenceUtil.getParam("ENTERPRISE", ""),
				requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							// Handled like getMySubordinateList: errCode "0" means success, and
							// any other code shows msg as a toast.
							Log.i("获取和我相关的项目", jsonObj.toString());
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals(
											"0")) {
								GetProjectList projectsInfo = gson.fromJson(
										jsonObj.toString(),
										GetProjectList.class);
								projectThings = projectsInfo.data;
								// The empty-state text shows only when the server returns zero
								// projects.
								if (projectsInfo.data.size() > 0) {
									nodata1Txv.setVisibility(View.GONE);
								} else {
									nodata1Txv.setVisibility(View.VISIBLE);
								}

								// Same eight-hour shift as for subordinates; entries with no
								// submit time are left null, and the row click handler then writes
								// nothing.
								for (int i = 0; i < projectThings.size(); i++) {
									if (projectThings.get(i).latelySubmitedTime != null) {
										Calendar calendar = Calendar
												.getInstance();
										// 服务器返回的提交时间加8小时
										calendar.setTime(projectThings.get(i).latelySubmitedTime);

										calendar.add(Calendar.HOUR_OF_DAY, 8);

										projectThings.get(i).latelySubmitedTime = calendar
												.getTime();
									}
									
								}
								// Each successful project response shows the project list and
								// hides the member list, whatever the value of isporject.
								memberListView.setVisibility(View.GONE);
								porjectListview.setVisibility(View.VISIBLE);
								porjectAdapter = new PorjectAdapterNew(
										mContext, projectThings);
								porjectListview.setAdapter(porjectAdapter);
							} else {
								ToastUtil.ToastMsgShort(mContext,
										jsonObj.getString("msg"));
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

	}

	/**
	 * 添加按成员汇报日期
	 * 
	 * @param member
	 */
	@SuppressLint("SimpleDateFormat")
	private void addMemberDateView(List<Employees> member, String day) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_report_date, null);
		TextView nameTxv = (TextView) view
				.findViewById(R.id.project_name_txv);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.thing_addview_ll);
		// The header shows the day string, a yyyy-MM-dd value such as getThingsDay produces, after
		// it passes through StringUtils.friendly_time.
		nameTxv.setText(StringUtils.friendly_time(day));

		if (member != null) {
			for (int i = 0; i < member.size(); i++) {
				// b ends true if any of the member's projects has at least one thing; members
				// whose projects all have no things get no view.
				boolean b = false;
				for (int j = 0; j < member.get(i).projects.size(); j++) {
					if (member.get(i).projects.get(j).things.size() > 0) {
						b = true;
					}
				}
				if (b) {
					addMemberView(layout, member.get(i));
				}

			} 
		}
	}


	/**
	 * 添加按成员汇报成员
	 * 
	 * @param member
	 */
	private void addMemberView(LinearLayout layout, Employees member) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_report_member, null);
		CircleImageView avatarImg = (CircleImageView) view
				.findViewById(R.id.avatar);
		TextView nameTxv = (TextView) view
				.findViewById(R.id.member_name_txv);
		TextView timeTxv = (TextView) view.findViewById(R.id.time_txv);
		LinearLayout addLayout = (LinearLayout) view
				.findViewById(R.id.porject_addview_ll);
		// The timestamp query makes each load use a different URL, so an image cache keyed by URL
		// cannot return an older avatar.
		ImageUntil.loadLargeImage(mContext, member.getAvatar() + "?t="
				+ System.currentTimeMillis(), avatarImg);
		nameTxv.setText(member.getFullName());
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// Shows the submit time as HH:mm; for fetched members this is the time after the
		// eight-hour shift.
		timeTxv.setText("提交时间："+sdf.format(member.getSubmitTime()));
		// Project views are added to addLayout first; a member with no projects returns early, so
		// its view is never added to layout.
		if (member.projects != null && member.projects.size() > 0) {
			for (int j = 0; j < member.projects.size(); j++) {
				addProjectView(addLayout, member.projects.get(j));
			}
		} else {
			return;
		}
		layout.addView(view);
	}

	/**
	 * 添加按成员汇报项目
	 * 
	 * @param project
	 */
	private void addProjectView(LinearLayout layout, Project project) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_porject,
				null);
		CircleImageView bgImg = (CircleImageView) view
				.findViewById(R.id.bg_img);
		TextView oneNameTxv = (TextView) view
				.findViewById(R.id.project_txv);
		TextView nameTxv = (TextView) view
				.findViewById(R.id.project_name_txv);
		LinearLayout addLayout = (LinearLayout) view
				.findViewById(R.id.thing_addview_ll);

		// A 120×120 bitmap is filled with the project's theme colour and used as a round badge;
		// with no theme colour, bgImg keeps the image from its layout and the name keeps its
		// default colour.
		Bitmap mBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Canvas m_canvas = new Canvas(mBitmap);
		if (project.themeColor != null) {
			m_canvas.drawColor(Color.rgb(project.themeColor.R,
					project.themeColor.G, project.themeColor.B));
			nameTxv.setTextColor(Color.rgb(project.themeColor.R,
					project.themeColor.G, project.themeColor.B));

			bgImg.setImageBitmap(mBitmap);
		}
		// The badge shows the first character of the name; an empty projectName would throw
		// StringIndexOutOfBoundsException here.
		oneNameTxv.setText(project.projectName.substring(0, 1));
		nameTxv.setText(project.projectName);

		// A project with no things returns before addView, so it is left out of the member's view.
		if (project.things != null && project.things.size() > 0) {
			for (int j = 0; j < project.things.size(); j++) {
				addThingView(addLayout, project.things.get(j));
			}
		} else {
			return;
		}
		layout.addView(view);
	}

	/**
	 * 添加按成员汇报的thing
	 * 
	 * @param thing
	 */
	private void addThingView(LinearLayout layout, Thing thing) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_thing,
				null);
		TextView nameTxv = (TextView) view
				.findViewById(R.id.thing_name_txv);
		// Each thing becomes one row showing its summary.
		nameTxv.setText(thing.summary);

		layout.addView(view);
	}

	/**
	 * 添加按项目汇报日期
	 * 
	 * @param projects
	 */
	@SuppressLint("SimpleDateFormat")
	private void addProjectDateView(List<Project> projects, String day) {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_report_date, null);
		TextView nameTxv = (TextView) view
				.findViewById(R.id.project_name_txv);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.thing_addview_ll);
		// Builds the same date header as addMemberDateView, but the rows below it are grouped by
		// project.
		nameTxv.setText(StringUtils.friendly_time(day));
		if (projects != null) {
			for (int i = 0; i < projects.size(); i++) {
				addProjectProjectView(layout, projects.get(i));
			} 
		}
	}

	/**
	 * 添加按项目汇报的项目
	 * 
	 * @param project
	 */
	private void addProjectProjectView(LinearLayout layout, Project project) {
		// Only projects with members get a view. Members without things are skipped further down,
		// so a project can still appear with an empty body.
		if (project.members != null && project.members.size() > 0) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_porject,
					null);
			CircleImageView bgImg = (CircleImageView) view
					.findViewById(R.id.bg_img);
			TextView oneNameTxv = (TextView) view
					.findViewById(R.id.project_txv);
			TextView nameTxv = (TextView) view
					.findViewById(R.id.project_name_txv);
			LinearLayout addLayout = (LinearLayout) view
					.findViewById(R.id.thing_addview_ll);

			Bitmap mBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
			Canvas m_canvas = new Canvas(mBitmap);
			if (project.themeColor != null) {
				m_canvas.drawColor(Color.rgb(project.themeColor.R,
						project.themeColor.G, project.themeColor.B));
				nameTxv.setTextColor(Color.rgb(project.themeColor.R,
						project.themeColor.G, project.themeColor.B));

				bgImg.setImageBitmap(mBitmap);
			}
			// Same first-character badge as addProjectView, so an empty name would also throw
			// here.
			oneNameTxv.setText(project.projectName.substring(0, 1));
			nameTxv.setText(project.projectName);

			for (int j = 0; j < project.members.size(); j++) {
				addProjectMemberView(addLayout, project.members.get(j));
			}
			layout.addView(view);
		} else {
			return;
		}
	}

	/**
	 * 添加按项目汇报成员
	 * 
	 * @param member
	 */
	private void addProjectMemberView(LinearLayout layout, Employees member) {
		// Members without things are skipped; the time field is cleared because grouping by
		// project shows no submit time.
		if (member.things != null && member.things.size() > 0) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_report_member, null);
			CircleImageView avatarImg = (CircleImageView) view
					.findViewById(R.id.avatar);
			TextView nameTxv = (TextView) view
					.findViewById(R.id.member_name_txv);
			TextView timeTxv = (TextView) view
					.findViewById(R.id.time_txv);
			LinearLayout addLayout = (LinearLayout) view
					.findViewById(R.id.porject_addview_ll);
			// Uses loadHeadImage instead of loadLargeImage, with the same timestamp query to get a
			// new URL on every load.
			ImageUntil.loadHeadImage(mContext, member.getAvatar() + "?t="
					+ System.currentTimeMillis(), avatarImg);
			nameTxv.setText(member.getFullName());
			timeTxv.setText("");

			for (int j = 0; j < member.things.size(); j++) {
				addProjectThingView(addLayout, member.things.get(j));
			}

			layout.addView(view);
		} else {
			return;
		}
	}

	
	/**
	 * 添加按项目汇报的thing
	 * 
	 * @param thing
	 */
	private void addProjectThingView(LinearLayout layout, Thing thing) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_thing,
				null);
		TextView nameTxv = (TextView) view
				.findViewById(R.id.thing_name_txv);
		// Same row as addThingView: one item_report_thing view holding the summary.
		nameTxv.setText(thing.summary);

		layout.addView(view);
	}

	/**
	 * 根据偏移量获取相应时间
	 * 
	 * @param i 相对今天的天数偏移量
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getThingsDay(int i) {
		Date date = new Date();// 取时间
		// Calendar.add rolls across month and year ends; for example, an offset of -1 on the first
		// day of a month gives the last day of the month before.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(calendar.DATE, i);// 按偏移量移动日期,正数往后推,负数往前移动
		date = calendar.getTime();
		// The result uses the device's default time zone and is formatted as yyyy-MM-dd, the form
		// the date headers above pass to friendly_time.
		SimpleDateFormat formatter0 = new SimpleDateFormat("yyyy-MM-dd");
		String thingsDay = formatter0.format(date); // 把格式好的日期存到 thingsDay 中
		return thingsDay;
	}

}
