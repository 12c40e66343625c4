/*
 * Shows the signed-in user's work-log entries ("things"), grouped by day and then by project, by
 * merging what the server returns with rows kept in a local database. On creation the fragment
 * fetches the account. Once that gives an enterprise id, stored in shared preferences under
 * "ENTERPRISE", it loads page 0. Pull-to-refresh reloads page 0, and pull-up loads the next page,
 * with each older page starting from the static day cursor. Every server list is first written
 * into the local thing table, then each day's rows are read back from that table and grouped, so
 * local-only entries (null thingId) show beside synced ones and mark the day as submittable.
 * Edits, deletions and submissions go to the server and, on success, change the local table and
 * rebuild the list from page 0, while a static Handler accepts message codes for delete, reload
 * and edit.
 */
package app.easy.report.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.activity.AddReportActivity;
import app.easy.report.activity.JoiningEnterpriseActivity;
import app.easy.report.activity.SearchResultActivity;
import app.easy.report.adapter.HomeReportAdapter;
import app.easy.report.data.GetHomeReportList;
import app.easy.report.data.GetPersonal;
import app.easy.report.data.GetProjectList;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.DateAndProjects;
import app.easy.report.info.Project;
import app.easy.report.info.Thing;
import app.easy.report.loadingbar.CustomProgressDialog;
import app.easy.report.utils.CalendarFragment;
import app.easy.report.utils.CommonUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.PullToRefreshView;
import app.easy.report.view.PullToRefreshView.OnFooterRefreshListener;
import app.easy.report.view.PullToRefreshView.OnHeaderRefreshListener;
import app.easy.report.view.XListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class HomePageFragement extends Fragment implements OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener{

	/**
	 * getThings only appends day views to this container, so a reload of page 0 after something
	 * changed clears it first.
	 */
	LinearLayout projectView;
	EditText searchText;
	ImageView calendarImg;
	TextView nodataTxv;
	ImageView addReportImg;
	CustomProgressDialog progressDialog = null;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Shared parser for every server response: response dates must match
	 * yyyy-MM-dd'T'HH:mm:ss.SSS, and null fields are written out rather than skipped when
	 * serializing.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
			.serializeNulls().create();
	/**
	 * Static, so it always points at the handler built by the most recent onCreateView. Message
	 * what 1 deletes the Thing in obj, 2 clears the day cursor and reloads page 0, and 3 opens the
	 * edit dialog for editingThing, with obj as the tapped row view.
	 */
	public static Handler handler;
	Context mContext;
	private View view = null;
	/**
	 * Zero-based page index: 0 means the list starts from today, and larger values load further
	 * back from the day cursor.
	 */
	int page = 0;
	Account account;
	/**
	 * Set just before a what-3 message is sent, so the edit dialog and its save handler read the
	 * same object.
	 */
	static Thing editingThing;
	protected SharePreferenceUtil shareUtils = null;
	/**
	 * Reads the stored account at construction; onAttach reads it again, so after attach the value
	 * from onAttach is the one in use.
	 */
	public HomePageFragement(Context context) {
		this.mContext = context;
		account = DataHelper.get(mContext).getAccount();
		shareUtils = new SharePreferenceUtil(this.mContext);
	};

	// 系统重建（旋转、进程恢复）时用无参构造，onAttach 再做上面构造做的事
	public HomePageFragement() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
		account = DataHelper.get(mContext).getAccount();
		shareUtils = new SharePreferenceUtil(this.mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new handler is built on each view creation and replaces the static one, keeping
		// messages tied to the current projectView.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// A thing with a server thingId is deleted remotely first. One that exists
					// only locally is removed from the database and the list is rebuilt straight
					// away.
					Thing t = (Thing) msg.obj;
					if(t.thingId!=null){
						delete(t);
					}else{
						try {
							projectView.removeAllViews();
							DataHelper.get(mContext).getThingDao().delete(t);
							page = 0;
							getThings(page);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					break;
				case 2:
					// Resets the day cursor and the page, so the rebuilt list starts from today
					// again.
					day = "";
					page = 0;
					projectView.removeAllViews();
					getThings(0);
					break;
				case 3:
					final Dialog dialog = new Dialog(mContext,R.style.add_dialog);
					final View view = (View) msg.obj;
					dialog.setContentView(R.layout.dialog_yes);
					final EditText titleTxv = (EditText) dialog.findViewById(R.id.title);
					// Returns true only for an Enter key event, marking it handled; other actions
					// fall through to the default handling.
					titleTxv.setOnEditorActionListener(new OnEditorActionListener() {
						
						@Override
						public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
							boolean flag = false;
							if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
									try {
										flag = true;
									} catch (Exception e) {
										e.printStackTrace();
									}
							}
							return flag;
						}
					});
					TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
					TextView noTxv = (TextView) dialog.findViewById(R.id.no);
					titleTxv.setText(editingThing.summary);
					// Puts the cursor after the existing summary, so typing continues the text.
					titleTxv.setSelection(editingThing.summary.toString().length());
					yesTxv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
						// The keyboard is hidden before saving so it does not stay open after the
						// dialog is dismissed.
						InputMethodManager imm = (InputMethodManager) HomePageFragement.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						// 得到InputMethodManager的实例
						imm.hideSoftInputFromWindow(titleTxv.getWindowToken(), 0); 
							// Synced things are saved through the server and then reloaded.
							// Local-only ones are changed in place: the row text and the local row
							// are updated without a reload.
							if(editingThing.thingId!=null){
								update(editingThing, titleTxv.getText().toString());
							}else{
								try {
									editingThing.summary = titleTxv.getText().toString();
									TextView body = (TextView) view.findViewById(R.id.project_name_txv);
									body.setText(editingThing.summary);
									DataHelper.get(mContext).getThingDao().update(editingThing);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
							dialog.dismiss();
						}
					});
					noTxv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) HomePageFragement.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							// 得到InputMethodManager的实例
							imm.hideSoftInputFromWindow(titleTxv.getWindowToken(), 0); 
							dialog.dismiss();
						}
					});
					dialog.show();
					// Requests the keyboard 200 ms after show, giving the dialog time to appear
					// with the field. The TimerTask runs on the Timer's own thread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						@Override
						public void run() {
						    InputMethodManager inputManager =
						        (InputMethodManager) titleTxv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						    inputManager.showSoftInput(titleTxv, 0);
						  		}

					}, 200);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

			
		};
		view = inflater.inflate(R.layout.fragement_homepage, null);
		initView();
		return view;
	}

	@Override
	public void onStart() {
		// Clears the day cursor only while still on the first page, so a fragment that has paged
		// back keeps its place when it is started again.
		if(page==0) day = "";
		super.onStart();
	}

	private void initView() {
		
		projectView = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		searchText = (EditText) view.findViewById(R.id.searchText);
		calendarImg = (ImageView) view.findViewById(R.id.calendarImg);
		nodataTxv = (TextView) view.findViewById(R.id.nodataTxv);
		addReportImg = (ImageView) view.findViewById(R.id.add_report_Img);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		calendarImg.setOnClickListener(this);
		addReportImg.setOnClickListener(this);
		// The search action hides the keyboard and opens the search results screen with the typed
		// text as the "key" extra. It returns true so the action counts as handled.
		searchText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				if (actionId ==EditorInfo.IME_ACTION_SEARCH) {
						/**隐藏软键盘**/
						InputMethodManager imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						  Intent intent = new Intent();
                          intent.putExtra("key", searchText.getText().toString());
                          intent.setClass(getActivity(), SearchResultActivity.class);
                          startActivity(intent);
						flag = true;
				}
				return flag;
			}
		});
		// The list is not loaded here; getPersonal loads page 0 once it has an enterprise id.
		getPersonal();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 单击日期，弹出日期选择框
		case R.id.calendarImg:
			// c.set keeps the current time of day, so picking today passes the future check while
			// tomorrow is rejected with a toast. An allowed date is formatted as yyyy-MM-dd and
			// replaces the whole list with that day.
			DialogFragment newFragment = new CalendarFragment(new Date()) {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					super.onDateSet(view, year, monthOfYear, dayOfMonth);
					Calendar c = Calendar.getInstance();
					c.setTime(new Date());
					c.set(year, monthOfYear, dayOfMonth);
					Date date = c.getTime();
					if(date.getTime()>new Date().getTime()){
						ToastUtil.ToastMsgShort(mContext, "该日期超出当前时间");
					}else{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						getOneDayThings(sdf.format(date));
					}

				}
			};
			newFragment.show(getActivity().getFragmentManager(), "calendarPcker");
			break;
		case R.id.add_report_Img:
			// 如果是企业就不用弹出是否加入企业的请求框
			if(SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")){
				addEnterprise(mContext,"当前无企业，确定去加入企业吗？");
			}else{
				Intent intent = new Intent(getActivity(),AddReportActivity.class);
				getActivity().startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * Paging cursor shared across instances, holding either a yyyy-MM-dd string or an empty
	 * string. getReports sets it to the day before the last day it built, and later pages start
	 * from there.
	 */
	static String day = "";

	@SuppressLint("SimpleDateFormat")
	public static String getThingsDay(int day) {
		Date date = new java.util.Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, day);
		date = calendar.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(date);
		return time;
	}
	/**
	 * Day groups from the latest load. Each loader replaces this list, and a header refresh
	 * empties it.
	 */
	List<DateAndProjects> dates = new ArrayList<DateAndProjects>();

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms, then advances the page and requests it. The footer is marked complete as
		// soon as the request is sent, not when the response arrives.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				page = page + 1;
				getThings(page);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After 1000 ms, rebuilds the list from page 0 and shows the current time as the last
		// refresh time.
		mPullToRefreshView.postDelayed(new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				page = 0;
				dates.clear();
				projectView.removeAllViews();
				getThings(page);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss"); 
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间         
				String str = formatter.format(curDate); 
				mPullToRefreshView.onHeaderRefreshComplete(str);
			}
		}, 1000);
		
	}

	/**
	 * Loads one page for the stored enterprise. When the page has days, getReports caches and
	 * regroups them; when it is empty, the local table alone supplies at most one day. Day views
	 * are appended, and the no-data label is updated only for page 0.
	 */
	private void getThings(final int page) {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext, "https://web.worklog.example/api/thing/list/"+SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+page, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("log", jsonObj.toString());
					if(jsonObj!=null&&jsonObj.getString("errCode").equals("0")){
						GetHomeReportList projectList = gson.fromJson(jsonObj.toString(), GetHomeReportList.class);
						if(projectList.data!=null){
							if(projectList.data.size()>0){
									// getReports also stores every server thing in the local table
									// and moves the day cursor.
									dates = getReports(projectList.data,page);
								for (int i = 0; i < dates.size(); i++) {
									addDateView(dates.get(i));
								}
							}else{
									// Empty server page: builds a single day from local rows
									// created before the end of today (23:59:59.999), or, on later
									// pages with a cursor, before the start of the cursor day.
									dates = new ArrayList<DateAndProjects>();
									boolean issbt = false;//是否提交过
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						// 获取当前时间点
									java.util.Date date = new java.util.Date();
						 // 获取当前时间点（日期）
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(date);
									calendar.set(Calendar.HOUR_OF_DAY, 23);
									calendar.set(Calendar.MINUTE, 59);
									calendar.set(Calendar.SECOND, 59);
									calendar.set(Calendar.MILLISECOND, 999);
									
									if(page>0&&!day.equals("")){
										// Parsing a yyyy-MM-dd string gives midnight, so the lt
										// below keeps rows from days before the cursor day.
										calendar.setTime(sdf.parse(day));
									}
									List<Thing> list = new ArrayList<Thing>();
									list = DataHelper
											.get(mContext)
											.getThingDao()
											.queryBuilder()
											.where()
											.eq("creatorId", account.getAccountId())
											.and().eq("enterpriseId", ""+SharePreferenceUtil.getParam("ENTERPRISE", ""))
											.and().lt("createTime", calendar.getTime())
											.query();
									// Groups rows into a catch-all project with null projectId
									// plus one project per distinct projectId, each new project
									// taking its name and R, G, B colour from the row.
									List<Project> projects = new ArrayList<Project>();
									Project project = new Project();
									project.projectId = null;
									project.projectName = "其它";
									projects.add(project);
									boolean isadd = false;
									for (int k = 0; k < list.size(); k++) {
										// Only the first three rows the query returns are grouped;
										// later rows are skipped.
										if (k < 3) {
											if (list.get(k).projectId == null) {
												for (int j = 0; j < projects.size(); j++) {
													if (projects.get(j).projectId == null) {
														projects.get(j).things.add(list.get(k));
														isadd = true;
													}
												}
											} else {
												boolean is = false;
												for (int j = 0; j < projects.size(); j++) {
													if (list.get(k).projectId
															.equals(projects.get(j).projectId)) {
														is = true;
														projects.get(j).things.add(list.get(k));
														isadd = true;
													}
												}
												if (!is) {
													Project p = new Project();
													p.projectId = list.get(k).projectId;
													p.projectName = list.get(k).projectName;
													p.things.add(list.get(k));
													p.themeColor.R = list.get(k).R;
													p.themeColor.G = list.get(k).G;
													p.themeColor.B = list.get(k).B;
													
													
													projects.add(p);
													isadd = true;
												}
											}
											// A row with a null or empty thingId has not reached
											// the server, so the day is marked as having something
											// to submit.
											if (list.get(k).thingId == null) {
												issbt = true;
											} else if (list.get(k).thingId.equals("")) {
												issbt = true;
											}
										}

									}
									// isadd is set once any row was placed, so a query with no
									// rows adds no day entry.
									if (isadd) {
										DateAndProjects andProjects = new DateAndProjects();
										// The label date comes from calendar: today, or the cursor
										// day on later pages.
										andProjects.date = sdf.format(calendar.getTime());
										andProjects.projects = projects;
										andProjects.isSubmit = issbt;
										dates.add(andProjects);
									}
									
								// 记住本次最后一天，作为下次加载的起点
									for (int i = 0; i < dates.size(); i++) {
										// Sets day to the date of the last entry; since at most
										// one entry exists here, that is the date just built.
										day = dates.get(dates.size()-1).date;
										addDateView(dates.get(i));
									}
							}
							
							// The no-data label reflects only the first page; later empty pages
							// leave it as it was.
							if(page==0){
								if(dates.size()==0){
									nodataTxv.setVisibility(View.VISIBLE);
								}else{
									nodataTxv.setVisibility(View.GONE);
								}
							}
							
						}
					}else{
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
			};
		});
	}
	// 获取一天的日志
	private void getOneDayThings(final String day) {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext, "https://web.worklog.example/api/thing/daylist/"+SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+day, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("log", jsonObj.toString());
					if(jsonObj!=null&&jsonObj.getString("errCode").equals("0")){
						GetProjectList projectList = gson.fromJson(jsonObj.toString(), GetProjectList.class);
						if(projectList.data!=null){
							
								if(projectList.data.size()>0){
									dates = getOneDayReports(projectList.data,day);
								}else{
									dates = new ArrayList<DateAndProjects>();
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									java.util.Date date =  sdf.parse(day);
						 // 获取当前时间点（日期）
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(date);
									calendar.set(Calendar.HOUR_OF_DAY, 0);
									calendar.set(Calendar.MINUTE, 0);
									calendar.set(Calendar.SECOND, 0);
									calendar.set(Calendar.MILLISECOND, 0);
									// The two calendars bound the window (00:00 of the day, 00:00
									// of the next day], so a row stamped exactly at the opening
									// midnight falls into the previous day.
									Calendar calendar2 = Calendar.getInstance();
									calendar2.setTime(date);
									calendar2.set(Calendar.HOUR_OF_DAY, 0);
									calendar2.set(Calendar.MINUTE, 0);
									calendar2.set(Calendar.SECOND, 0);
									calendar2.set(Calendar.MILLISECOND, 0);

									calendar.add(Calendar.DATE, 0);
									calendar2.add(Calendar.DATE, 0+1);
									Log.i("calendar", calendar.getTimeInMillis()+"      "
									+calendar2.getTimeInMillis());
									
									List<Thing> list =new ArrayList<>();
									list = DataHelper
											.get(mContext)
											.getThingDao()
											.queryBuilder()
											.where()
											.eq("creatorId", account.getAccountId())
											.and().eq("enterpriseId", ""+SharePreferenceUtil.getParam("ENTERPRISE", ""))
											.and().gt("createTime", calendar.getTime())
											.and().le("createTime", calendar2.getTime())
											.query();
									List<Project> projects = new ArrayList<Project>();
									Project project = new Project();
									project.projectId = null;
									project.projectName = "其它";
									projects.add(project);
									boolean isadd = false;
									boolean issbt = false;//是否提交过
									
									// Unlike the paged empty case, every row of the day is
									// grouped, not just the first three.
									for (int k = 0; k < list.size(); k++) {
										if (list.get(k).projectId == null) {
											for (int j = 0; j < projects.size(); j++) {
												if (projects.get(j).projectId == null) {
													projects.get(j).things.add(list.get(k));
													isadd = true;
												}
											}
										} else {
											boolean is = false;
											for (int j = 0; j < projects.size(); j++) {
												if (list.get(k).projectId
														.equals(projects.get(j).projectId)) {
													is = true;
													projects.get(j).things.add(list.get(k));
													isadd = true;
												}
											}
											if (!is) {
												Project p = new Project();
												p.projectId = list.get(k).projectId;
												p.projectName = list.get(k).projectName;
												p.things.add(list.get(k));
												p.themeColor.R = list.get(k).R;
												p.themeColor.G = list.get(k).G;
												p.themeColor.B = list.get(k).B;
												
												
												projects.add(p);
												isadd = true;
											}
										}
										if (list.get(k).thingId == null) {
											issbt = true;
										} else if (list.get(k).thingId.equals("")) {
											issbt = true;
										}

									}
									if (isadd) {
										DateAndProjects andProjects = new DateAndProjects();
										andProjects.date = sdf.format(calendar.getTime());
										andProjects.projects = projects;
										andProjects.isSubmit = issbt;
										dates.add(andProjects);
									}
									
									
								}
						}
						// Cleared only after errCode 0, so a rejected request leaves the old list
						// on screen.
						projectView.removeAllViews();
						for (int i = 0; i < dates.size(); i++) {
							addDateView(dates.get(i));
						}
					}else{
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
			};
		});
	}
	/**
	 * Builds one view per day: a header from StringUtils.friendly_time on the date, a submit
	 * button, and one block per project. isSubmit true means unsent local rows exist, so the
	 * button is blue and sends them. When it is false, the button is greyed as already submitted
	 * and only shows a toast. The day view is added only when projects is non-null.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addDateView(final DateAndProjects dateAndProjects) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_date_list, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		final TextView submitTxv = (TextView) view.findViewById(R.id.submit_txv);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		if(dateAndProjects.isSubmit){
			submitTxv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shape_login_white_blueedge));
			submitTxv.setTextColor(getResources().getColor(R.color.blue));
			submitTxv.setText("提交");
		}else{
			submitTxv.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.shape_login_hint));
			submitTxv.setTextColor(getResources().getColor(R.color.white));
			submitTxv.setText("已提交");
		}
		submitTxv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dateAndProjects.isSubmit){
					submit(dateAndProjects,submitTxv);
				}else{
					ToastUtil.ToastMsgShort(getActivity(), "无可提交日报");
				}
			}
		});
		nameTxv.setText(StringUtils.friendly_time(dateAndProjects.date));
		if (dateAndProjects.projects != null) {
			for (int i = 0; i < dateAndProjects.projects.size(); i++) {
				addProjectView(layout, dateAndProjects.projects.get(i));
			}
			projectView.addView(view);
		}
	}

	/**
	 * Builds a project block from a 120×120 bitmap filled with the theme colour. The bitmap is
	 * used as the round image and, with corner radius 15, as the badge behind the first character
	 * of the name. Blocks whose project has no things are not added, so an empty catch-all project
	 * stays hidden.
	 */
	private void addProjectView(LinearLayout layout, final Project project) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_project_list, null);
		CircleImageView bgImg=(CircleImageView) view.findViewById(R.id.projectbg);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		TextView projectTxv = (TextView) view.findViewById(R.id.project_txv);
		final XListView listview = (XListView) view.findViewById(R.id.item_addview);
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Canvas m_canvas = new Canvas(bitmap);
		if(project.themeColor!=null){
			m_canvas.drawColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
			BitmapDrawable badge = new BitmapDrawable(CommonUtil.toRoundCorner(bitmap,15));
			projectTxv.setBackgroundDrawable(badge);
		}
		bgImg.setImageBitmap(bitmap);
		projectTxv.setText(project.projectName.substring(0, 1));
		nameTxv.setText(project.projectName);
		if (project.things != null&&project.things.size()>0) {
			// Pull gestures are turned off because each block lists a fixed set of things.
			listview.setPullLoadEnable(false);
			listview.setPullRefreshEnable(false);
			final HomeReportAdapter adapter = new HomeReportAdapter(mContext,
					project.things);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 3天之前的日报不能编辑
					if(new Date().getTime()-project.things.get(position-1).createTime.getTime()<(24*60*60*1000*3)){
						Message msg = new Message();
						msg.what = 3;
						editingThing = project.things.get(position-1);
						msg.obj=view;
						handler.sendMessage(msg);
					}else{
						ToastUtil.ToastMsgShort(mContext, "不能编辑3天前的日报");
					}
				
				}
			});
			// Lets row children take focus while an item is selected, and gives the list focus
			// first otherwise.
			listview.setOnItemSelectedListener(new OnItemSelectedListener() {  
			    @Override  
			    public void onItemSelected(AdapterView<?> parent, View view,  
			            int position, long id) {  
			        listview.setDescendantFocusability(ListView.FOCUS_AFTER_DESCENDANTS);  
			    }  
			      
			    @Override  
			    public void onNothingSelected(AdapterView<?> parent) {  
			        listview.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);  
			    }  
			});  
			layout.addView(view);
		}

	}

	

	/**
	 * Fetches the account, upserts it locally by accountId, and sets ApiUtils.ISADDMIN by
	 * comparing the enterprise admin id with the stored account id. It stores the enterprise id
	 * and starts the first getThings only when that id exists; otherwise ENTERPRISE is cleared and
	 * the list is not loaded.
	 */
	private void getPersonal() {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext, "https://web.worklog.example/api/account/info", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("LOG", jsonObj.toString());
							if(jsonObj!=null&&jsonObj.getString("errCode").equals("0")){
								GetPersonal personal = gson
										.fromJson(jsonObj.toString(), GetPersonal.class);
								account = personal.data;
				// 保存到本地
								if(DataHelper.get(mContext).getAccountDao().queryForEq("accountId", personal.data.getAccountId()).size()>0){
					// update
									DataHelper.get(mContext).getAccountDao().update(personal.data);
								}else{
									DataHelper.get(mContext).getAccountDao().create(personal.data);
								}
								if(personal.data.getEnterprise()!=null){
									if(personal.data.getEnterprise().getEnterpriseId()!=null){
										// Reads the account back from DataHelper after the upsert
										// above, so the comparison uses the fresh record.
										if(personal.data.getEnterprise().getAdminId().equals(DataHelper.get(mContext).getAccount().getAccountId())){
											ApiUtils.ISADDMIN = true;
										}else{
											ApiUtils.ISADDMIN = false;
										}
										// The preference must be written before getThings, because
										// its request path reads ENTERPRISE.
										SharePreferenceUtil.setParam("ENTERPRISE",personal.data.getEnterprise().getEnterpriseId());
										getThings(page);
									}else{
										SharePreferenceUtil.setParam("ENTERPRISE","");
									}
								}else{
									SharePreferenceUtil.setParam("ENTERPRISE","");
								}
								
							}else{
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
					};
				});
	}
	/**
	 * Sends the day's local-only things (null thingId) in one POST, each as summary, projectId and
	 * createTime in "yyyy-MM-dd HH:mm:ss Z" form, to the submit path for the enterprise and the
	 * day's date. On success the local copies are deleted and page 0 is reloaded from the server.
	 * If nothing qualifies, no request is made.
	 */
	@SuppressLint("SimpleDateFormat")
	private void submit(DateAndProjects dateAndProjects,final TextView v) {
		startProgressDialog("");
		JSONObject params = new JSONObject();
		// 获取提交的项目中没有提交过的日志
		List<Project> projectThings = dateAndProjects.projects;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// A local copy of the day group's date, used in the request path; it shadows the static
		// cursor.
		String day = dateAndProjects.date;
		try {
			final List<Thing> list = new ArrayList<Thing>();
			for (int i = 0; i < projectThings.size(); i++) {
				for (int j = 0; j < projectThings.get(i).things.size(); j++) {
					if (projectThings.get(i).things.get(j).thingId == null) {
						list.add(projectThings.get(i).things.get(j));
					}
				}
			}
			if(list.size()>0){
				JSONArray array = new JSONArray();
				for (int i = 0; i < list.size(); i++) {
					JSONObject jsonb = new JSONObject();
					jsonb.put("summary", list.get(i).summary);
					jsonb.put("projectId", list.get(i).projectId);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
					String time = format.format(list.get(i).createTime);
					jsonb.put("createTime", time);
					array.put(jsonb);
				}
				params.put("things", array);
				Log.i("log", params.toString());
				HttpUtil.post(mContext, "https://web.worklog.example/api/thing/submit/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+day, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, JSONObject jsonObj) {
								try {
									Log.i("log", jsonObj.toString());
									if (jsonObj != null
											&& jsonObj.getString("errCode")
													.equals("0")) {
										// Only the rows that were just sent are removed, and only
										// after the server accepted them.
										DataHelper.get(mContext).getThingDao().delete(list);
										ToastUtil.ToastMsgShort(mContext, "提交成功");
										v.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login_hint));
										v.setTextColor(getResources().getColor(R.color.white));
										v.setText("已提交");
										projectView.removeAllViews();
										page = 0;
										getThings(0);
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
							public void onFailure(Throwable error, JSONObject jsonObj) {
								super.onFailure(error, jsonObj);
							}

							@Override
							public void onFinish() {
								
								// onFinish runs after both success and failure, closing the dialog
								// opened at the start.
								stopProgressDialog();
								super.onFinish();
							};
						});
			}
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Deletes a synced thing by thingId through a GET request. Only after errCode 0 is the local
	 * row removed and page 0 reloaded, and the progress dialog is closed in onFinish whatever the
	 * outcome.
	 */
	private void delete(final Thing thing) {
		startProgressDialog("");
		RequestParams params = new RequestParams();
		try {
			Log.i("log", params.toString());
			HttpUtil.get(mContext, "https://web.worklog.example/api/thing/delete/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+thing.thingId, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("log", jsonObj.toString());
								if (jsonObj != null
										&& jsonObj.getString("errCode")
												.equals("0")) {
									projectView.removeAllViews();
									DataHelper.get(mContext).getThingDao().delete(thing);
									page = 0;
									getThings(page);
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
						public void onFailure(Throwable error, JSONObject jsonObj) {
							super.onFailure(error, jsonObj);
						}

						@Override
						public void onFinish() {
					
							stopProgressDialog();
							super.onFinish();
						};
					});

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Posts the new summary for a synced thing. The local row and the list change only after the
	 * server accepts it, so a rejected edit keeps the old text and shows the server message.
	 */
	private void update(final Thing thing,final String body) {
		JSONObject params = new JSONObject();
		try {
			params.put("summary", body);
			Log.i("log", params.toString());
			HttpUtil.post(mContext, "https://web.worklog.example/api/thing/update/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+thing.thingId, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("log", jsonObj.toString());
								if (jsonObj != null
										&& jsonObj.getString("errCode")
												.equals("0")) {
									// 保存到本地
									thing.summary = body;
									DataHelper.get(mContext).getThingDao().update(thing);
									projectView.removeAllViews();
									page = 0;
									getThings(page);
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
						public void onFailure(Throwable error, JSONObject jsonObj) {
							super.onFailure(error, jsonObj);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						};
					});

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Walks back one day at a time, starting from today on page 0 or from the day cursor on later
	 * pages. For each day it writes the server's things for that date into the local table, then
	 * reads that day's local rows in (00:00, next day 00:00] and groups them by project. It stops
	 * once the day reaches or passes the last date in data, leaving day one day earlier for the
	 * next page.
	 */
	private List<DateAndProjects> getReports(List<DateAndProjects> data,int page) {
		List<DateAndProjects> dates = new ArrayList<DateAndProjects>();
		List<Thing> list;
		List<Project> projects = new ArrayList<Project>();
		// Only the return below ends this loop. i counts days back from the start, with i = 0
		// being the start day itself.
		for (int i = 0; i <= i; i++) {
			boolean issbt=false;//是否提交过
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
// 获取当前时间点
			Date date = new Date();
 // 获取当前时间点（日期）
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(date);
			calendar2.set(Calendar.HOUR_OF_DAY, 0);
			calendar2.set(Calendar.MINUTE, 0);
			calendar2.set(Calendar.SECOND, 0);
			calendar2.set(Calendar.MILLISECOND, 0);
			
			// On later pages both calendars restart from the cursor day at midnight, then step i
			// days back, and calendar2 always stays one day after calendar. For example, i = 2 on
			// page 0 gives the window from two days ago at 00:00 to yesterday at 00:00.
			if(page>0){
				try {
					calendar.setTime(sdf.parse(day));
					calendar2.setTime(sdf.parse(day));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar2.set(Calendar.HOUR_OF_DAY, 0);
				calendar2.set(Calendar.MINUTE, 0);
				calendar2.set(Calendar.SECOND, 0);
				calendar2.set(Calendar.MILLISECOND, 0);
				
				calendar.add(Calendar.DATE, -i);
				calendar2.add(Calendar.DATE, -i+1);
			}else{
				calendar.add(Calendar.DATE, -i);
				calendar2.add(Calendar.DATE, -i+1);
			}
			
			list = new ArrayList<Thing>();
			projects = new ArrayList<Project>();
			Project project = new Project();
			project.projectId = null;
			project.projectName = "其它";
			projects.add(project);
			boolean isadd = false;
			for (int j = 0; j < data.size(); j++) {
				// Server days are matched to the current day by their yyyy-MM-dd string.
				if(data.get(j).date.equals(
						sdf.format(calendar.getTime()))){
					for (int m = 0; m < data.get(j).projects.size(); m++) {
						Project p = new Project();
						p.projectId = data.get(j).projects.get(m).projectId;
						p.projectName = data.get(j).projects.get(m).projectName;
						p.themeColor = data.get(j).projects.get(m).themeColor;
						for (int k = 0; k < data.get(j).projects.get(m).things.size(); k++) {
							Project tempProject = data.get(j).projects.get(m);
							try {
								// A server thing already stored (matched by thingId) keeps its
								// local id and is updated; otherwise it gets a random UUID id and
								// is inserted. Either way it carries the project's id, name and
								// colour, so the local query below finds and groups it.
								Thing thing = DataHelper.get(mContext).getThingDao().queryBuilder().where().eq("thingId", tempProject.things.get(k).thingId).queryForFirst();
								if(thing!=null){
									tempProject.things.get(k).id = thing.id;
									Thing t = tempProject.things.get(k);
									t.creatorId = tempProject.things.get(k).creatorId;
									t.projectId = tempProject.projectId;
									t.projectName = tempProject.projectName;
									t.R = tempProject.themeColor.R;
									t.G = tempProject.themeColor.G;
									t.B = tempProject.themeColor.B;
									DataHelper.get(mContext).getThingDao().update(t);
								}else{
									tempProject.things.get(k).id = UUID.randomUUID().toString();
									tempProject.things.get(k).projectId = tempProject.projectId;
									tempProject.things.get(k).projectName = tempProject.projectName;
									tempProject.things.get(k).R = tempProject.themeColor.R;
									tempProject.things.get(k).G = tempProject.themeColor.G;
									tempProject.things.get(k).B= tempProject.themeColor.B;
									DataHelper.get(mContext).getThingDao().create(tempProject.things.get(k));
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
						// A server project with null projectId takes the place of the catch-all;
						// remove does nothing when the catch-all is already gone.
						if (p.projectId == null) projects.remove(project);
						projects.add(p);
					}
				}
				
			}
			try {
				list = DataHelper
						.get(mContext)
						.getThingDao()
						.queryBuilder()
						.where()
						.eq("creatorId", account.getAccountId())
						.and().eq("enterpriseId", ""+SharePreferenceUtil.getParam("ENTERPRISE", ""))
						.and().gt("createTime", calendar.getTime())
						.and().le("createTime", calendar2.getTime())
						.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A row with null projectId is added to every project whose projectId is null, and any
			// other row goes to each project with an equal projectId.
			for (int k = 0; k < list.size(); k++) {
				if (list.get(k).projectId == null) {
					for (int j = 0; j < projects.size(); j++) {
						if (projects.get(j).projectId == null) {
							projects.get(j).things.add(list.get(k));
							isadd = true;
						}
					}
				} else {
					boolean is = false;
					for (int j = 0; j < projects.size(); j++) {
						if (list.get(k).projectId.equals(projects.get(j).projectId)) {
							is = true;
							projects.get(j).things.add(list.get(k));
							isadd = true;
						}
					}
					if (!is) {
						Project p = new Project();
						p.projectId = list.get(k).projectId;
						p.projectName = list.get(k).projectName;
						p.themeColor.R = list.get(k).R;
						p.themeColor.G = list.get(k).G;
						p.themeColor.B = list.get(k).B;
						p.things.add(list.get(k));
						projects.add(p);
						isadd = true;
					}
				}
				if(list.get(k).thingId==null){
					issbt = true;
				}else if(list.get(k).thingId.equals("")){
					issbt = true;
				}
			}
			
				if (isadd) {
					DateAndProjects andProjects = new DateAndProjects();
					andProjects.date = sdf.format(calendar.getTime());
					andProjects.projects = projects;
					andProjects.isSubmit = issbt;
					dates.add(andProjects);
				}
			// 走到或走过本页最后一天就停（最后一天晚于起点时，走完起点这天就停）
			if(sdf.format(calendar.getTime()).compareTo(data.get(data.size()-1).date) <= 0){
				calendar.add(Calendar.DATE, -1);
				day = sdf.format(calendar.getTime());
				return dates;
			}
		}
		return dates;
	}
	/**
	 * Single-day version of getReports for a day picked in the calendar: it stores each server
	 * project's things locally, then groups that day's local rows in (00:00, next day 00:00]. Any
	 * exception, including a date string that does not parse, returns an empty list.
	 */
	private List<DateAndProjects> getOneDayReports(List<Project> data,String day) {
		List<DateAndProjects> dates = new ArrayList<DateAndProjects>();
		List<Thing> list;
		List<Project> projects = new ArrayList<Project>();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			java.util.Date date =  sdf.parse(day);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(date);
			calendar2.set(Calendar.HOUR_OF_DAY, 0);
			calendar2.set(Calendar.MINUTE, 0);
			calendar2.set(Calendar.SECOND, 0);
			calendar2.set(Calendar.MILLISECOND, 0);

			calendar.add(Calendar.DATE, 0);
			calendar2.add(Calendar.DATE, 0+1);
			list = new ArrayList<Thing>();
			Project project = new Project();
			project.projectId = null;
			project.projectName = "其它";
			projects.add(project);
			boolean isadd = false;
			boolean issbt=false;//是否提交过

			for (int j = 0; j < data.size(); j++) {
					Project p = new Project();
					p.projectId = data.get(j).projectId;
					p.projectName = data.get(j).projectName;
					p.themeColor = data.get(j).themeColor;
					for (int k = 0; k < data.get(j).things.size(); k++) {
						Project tempProject = data.get(j);
						try {
							Thing thing = DataHelper.get(mContext).getThingDao().queryBuilder().where().eq("thingId", tempProject.things.get(k).thingId).queryForFirst();
							if(thing!=null){
								tempProject.things.get(k).id = thing.id;
								Thing t = tempProject.things.get(k);
								t.creatorId = tempProject.things.get(k).creatorId;
								t.projectId = tempProject.projectId;
								t.projectName = tempProject.projectName;
								t.R = tempProject.themeColor.R;
								t.G = tempProject.themeColor.G;
								t.B = tempProject.themeColor.B;
								DataHelper.get(mContext).getThingDao().update(t);
							}else{
								tempProject.things.get(k).id = UUID.randomUUID().toString();
								tempProject.things.get(k).projectId = tempProject.projectId;
								tempProject.things.get(k).projectName = tempProject.projectName;
								tempProject.things.get(k).R = tempProject.themeColor.R;
								tempProject.things.get(k).G = tempProject.themeColor.G;
								tempProject.things.get(k).B= tempProject.themeColor.B;
								DataHelper.get(mContext).getThingDao().create(tempProject.things.get(k));
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
					if (p.projectId == null) projects.remove(project);
					projects.add(p);
			}
				list = DataHelper
						.get(mContext)
						.getThingDao()
						.queryBuilder()
						.where()
						.eq("creatorId", account.getAccountId())
						.and().eq("enterpriseId", ""+SharePreferenceUtil.getParam("ENTERPRISE", ""))
						.and().gt("createTime", calendar.getTime())
						.and().le("createTime", calendar2.getTime())
						.query();
			
			for (int k = 0; k < list.size(); k++) {
				if (list.get(k).projectId == null) {
					for (int j = 0; j < projects.size(); j++) {
						if (projects.get(j).projectId == null) {
							projects.get(j).things.add(list.get(k));
							isadd = true;
						}
					}
				} else {
					boolean is = false;
					for (int j = 0; j < projects.size(); j++) {
						if (list.get(k).projectId.equals(projects.get(j).projectId)) {
							is = true;
							projects.get(j).things.add(list.get(k));
							isadd = true;
						}
					}
					if (!is) {
						Project p = new Project();
						p.projectId = list.get(k).projectId;
						p.projectName = list.get(k).projectName;
						p.themeColor.R = list.get(k).R;
						p.themeColor.G = list.get(k).G;
						p.themeColor.B = list.get(k).B;
						p.things.add(list.get(k));
						projects.add(p);
						isadd = true;
					}
				}
				if(list.get(k).thingId==null){
					issbt = true;
				}else if(list.get(k).thingId.equals("")){
					issbt = true;
				}
			}
			// Only a day with at least one local row produces an entry, and its isSubmit follows
			// the same null-or-empty thingId rule as the paged view.
			if (isadd) {
				DateAndProjects andProjects = new DateAndProjects();
				andProjects.date = sdf.format(calendar.getTime());
				andProjects.projects = projects;
				andProjects.isSubmit = issbt;
				dates.add(andProjects);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
			return dates;
		
	}
	/**
	 * 开启progressDialog
	 * **/
	 protected void startProgressDialog(String message){
		 // Created once and reused until stopProgressDialog drops it, so the next call builds a
		 // new dialog; the message is applied only at creation.
		 if (progressDialog == null){
			 progressDialog = CustomProgressDialog.createDialog(mContext);
			 progressDialog.setCanceledOnTouchOutside(false);
			 progressDialog.setMessage(message);
	    }
		 
		 progressDialog.show();
		 
  }
	 protected void stopProgressDialog(){
		 if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
	}
	 // 是否加入企业
		public void addEnterprise(Context context,String title) {
			final Dialog dialog = new Dialog(context,R.style.add_dialog);
			dialog.setCanceledOnTouchOutside(true);

			dialog.setContentView(R.layout.dialog_yes_no);
			TextView titleTxv = (TextView) dialog.findViewById(R.id.title);
			TextView yesTxv = (TextView) dialog.findViewById(R.id.yes);
			TextView noTxv = (TextView) dialog.findViewById(R.id.no);
			titleTxv.setText(title);
			yesTxv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intenttBinding = new Intent(mContext,JoiningEnterpriseActivity.class);
					startActivity(intenttBinding);
				}
			});
			noTxv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
}
