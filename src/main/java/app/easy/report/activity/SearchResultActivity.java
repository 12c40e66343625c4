/*
 * Shows the results of a summary search over work items as a list of day cards. Each card holds
 * project groups, and each group holds its item summaries. getThings asks the server for one page
 * of results; getReports reconciles the server days into the local Thing table. When the server
 * returns an empty list, three days of matching local items are grouped instead. Both paths
 * produce DateAndProjects entries, which addDateView, addProjectView and addThingView inflate into
 * nested views inside projectView. A new search or a header pull resets page to zero and clears
 * the views; a footer pull increments page and appends.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetHomeReportList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.DateAndProjects;
import app.easy.report.info.Project;
import app.easy.report.info.Thing;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.PullToRefreshView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	ImageView homeImg;
	EditText searchText;
	LinearLayout projectView;
	/**
	 * Search term, first taken from the "key" intent extra and later replaced by the edit box text
	 * on each search action; it is matched as a substring of Thing.summary locally and sent
	 * URL-encoded to the server.
	 */
	String key="";
	/**
	 * Zero-based page index; in the local grouping page 0 covers day offsets 0 to 2 back from
	 * today and page n starts at offset 3n, e.g. page 2 starts six days back.
	 */
	int page=0;
	/**
	 * Entries built by the latest getThings response; a response with a data list replaces this
	 * list before rendering.
	 */
	List<DateAndProjects> dates=new ArrayList<DateAndProjects>();
	Account account;
	private PullToRefreshView mPullToRefreshView;
	
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_searchresult);
		// The account is read once here; its id limits the local queries to items created by this
		// account.
		account=DataHelper.get(mContext).getAccount();
		key=getIntent().getStringExtra("key");
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		searchText = (EditText) findViewById(R.id.searchText);
		// Prefills the box with the term that opened the screen so a refined search starts from
		// it.
		searchText.setText(key);
		projectView=(LinearLayout) findViewById(R.id.thing_addview_ll);
		
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	protected void initData() {
		// First load uses page 0 since nothing has changed page yet.
		getThings(page,key);
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean flag = false;
				// Only the keyboard search action triggers a query; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) searchText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchResultActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					flag = true;
					// Reset paging and views before querying the new term, otherwise its results
					// would be appended below the old ones.
					page=0;
					projectView.removeAllViews();
					key=searchText.getText().toString();
					getThings(page,key);
				}
				return flag;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		 // After a one-second delay load the next page; its cards are appended below the current
		 // ones because the views are not cleared here, and the footer is closed right after
		 // getThings is called.
		 mPullToRefreshView.postDelayed(new Runnable() {

	            @Override
	            public void run() {
	            	page++;
	            	getThings(page,key);
	                // 结束刷新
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
            	// A pull from the top restarts at page 0 and drops both the cached entries and the
            	// rendered cards before querying again.
            	page=0;
            	dates.clear();
            	projectView.removeAllViews();
            	getThings(page,key);
            	String str=null;
            	// Time of this refresh, passed to the header as its last-updated text.
            	SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");     
	               Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
	               str   =   formatter.format(curDate);  
                mPullToRefreshView.onHeaderRefreshComplete(str);
            }
        }, 1000);
	}
	
	/**
	 * Requests one page of results; the response is parsed as GetHomeReportList, an errCode of "0"
	 * counts as success and any other code shows the server's msg as a toast, while exceptions
	 * during handling are printed and the current views stay.
	 */
	private void getThings(int page,String key) {
		RequestParams params = new RequestParams();
		// Enterprise id from shared preferences, page number and encoded term form the path;
		// Uri.encode escapes characters such as '/' so the term stays a single segment.
		HttpUtil.get(mContext, "https://web.worklog.example/api/thing/searchlist/"+SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+page+"/"+Uri.encode(key), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject json) {
						try {
							Log.i("log", json.toString());
							if (json!=null&&json.getString("errCode").equals("0")) {
								GetHomeReportList projectList=gson.fromJson(json.toString(), GetHomeReportList.class);
								if (projectList.data!=null) {
									// A non-empty server list is reconciled with local storage by
									// getReports; an empty one falls back to grouping local items
									// only.
									if (projectList.data.size()>0) {
										dates=getReports(projectList.data,page);
									}else {
										// no server data: build the last three days from local things
										dates=new ArrayList<DateAndProjects>();
										for (int i = 0; i < 3; i++) {
											boolean issbt=false;
											SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
								        	 Date date=new Date();
								        	 Calendar c1=Calendar.getInstance();
								        	 c1.setTime(date);
								        	 // c1 and c2 are both truncated to local midnight so
								        	 // they bound whole days.
								        	 c1.set(Calendar.HOUR_OF_DAY, 0);
											  c1.set(Calendar.MINUTE, 0);
											  c1.set(Calendar.SECOND, 0);
											  c1.set(Calendar.MILLISECOND, 0);
								        	 Calendar c2=Calendar.getInstance();
								        	 c2.setTime(date);
								        	 c2.set(Calendar.HOUR_OF_DAY, 0);
											  c2.set(Calendar.MINUTE, 0);
											  c2.set(Calendar.SECOND, 0);
											  c2.set(Calendar.MILLISECOND, 0);
								        	 // Day window for i: page 0 with i=1 gives c1 =
								        	 // yesterday 00:00 and c2 = today 00:00; page 1 with
								        	 // i=0 gives c1 three days back and c2 two days back.
								        	 if (page>0) {
								        		 c1.add(Calendar.DATE, -(page*3+i));
									        	 c2.add(Calendar.DATE, -(page*3+i)+1);
											}else {
												c1.add(Calendar.DATE, -i);
									        	 c2.add(Calendar.DATE, -i+1);
											}
								             Log.i("calendar", c1.getTimeInMillis()+"      "+c2.getTimeInMillis()+"");
								             List<Thing> ds=new ArrayList<Thing>();
								             // Local items of this account and enterprise created
								             // after c1 and up to c2 inclusive whose summary
								             // contains the term; SelectArg binds the pattern as a
								             // query argument, though % or _ in the term still act
								             // as wildcards.
								             ds= DataHelper.get(mContext).getThingDao().queryBuilder().where().eq("creatorId", account.getAccountId()).and()
	  				                                   .eq("enterpriseId", SharePreferenceUtil.getParam("ENTERPRISE", "")+"").and().gt("createTime", c1.getTime()).and()
	  				                                   .le("createTime", c2.getTime()).and().like("summary", new SelectArg("%"+key+"%")).query();
								             List<Project> projects=new ArrayList<Project>();
								             // Bucket with a null projectId that collects items
								             // not assigned to any project.
								             Project project2=new Project();
								             project2.projectId=null;
								             project2.projectName="其它";
								             projects.add(project2);
								             boolean isadd=false;
								             // Groups items by projectId: a null id goes to every
								             // project whose id is null, any other id to the
								             // project with an equal id, and a new group is
								             // created the first time an id is seen.
								             for (int k = 0; k < ds.size(); k++) {
												if (ds.get(k).projectId==null) {
													for (int j = 0; j < projects.size(); j++) {
														if (projects.get(j).projectId==null) {
															projects.get(j).things.add(ds.get(k));
															isadd=true;
														}
													}
												}else {
													boolean b=false;
													for (int j = 0; j < projects.size(); j++) {
														if (ds.get(k).projectId.equals(projects.get(j).projectId)) {
															b=true;
															projects.get(j).things.add(ds.get(k));
															isadd=true;
														}
													}
													if (!b) {
														Project project=new Project();
														project.projectId=ds.get(k).projectId;
														project.projectName=ds.get(k).projectName;
														project.things.add(ds.get(k));
														projects.add(project);
														isadd=true;
													}
												}
												// A day is marked with isSubmit when any of its
												// items has a null or empty thingId.
												if (ds.get(k).thingId==null) {
													issbt=true;
												}else if (ds.get(k).thingId.equals("")) {
													issbt=true;
												}
											}
								             // Days with no matching items produce no entry, so
								             // fewer than three cards can appear.
								             if (isadd) {
								            	 DateAndProjects date2=new DateAndProjects();
									             date2.date=sdf.format(c1.getTime());
									             date2.projects=projects;
									             date2.isSubmit=issbt;
									             dates.add(date2);
											}
										}
									}
								}
								// Render every entry in order; cards from earlier pages stay in
								// place.
								for (int i = 0; i < dates.size(); i++) {
									addDateView(dates.get(i));
								}
							} else {
								ToastUtil.ToastMsgShort(mContext, json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, json);
					}
					@Override
					public void onFailure(Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}
					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	@SuppressLint("SimpleDateFormat")
	private List<DateAndProjects> getReports(List<DateAndProjects> s,int page) {
		 List<DateAndProjects> dates=new ArrayList<DateAndProjects>();
		 List<Project> projects=new ArrayList<Project>();
		 // walks back day by day until the last date of the server data is reached or passed
		 for (int i = 0; i <=i; i++) {
			 boolean issbt=false;
			 SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        	 Date date=new Date();
        	 Calendar c1=Calendar.getInstance();
        	 c1.setTime(date);
        	 c1.set(Calendar.HOUR_OF_DAY, 0);
			  c1.set(Calendar.MINUTE, 0);
			  c1.set(Calendar.SECOND, 0);
			  c1.set(Calendar.MILLISECOND, 0);
        	 Calendar c2=Calendar.getInstance();
        	 c2.setTime(date);
        	 c2.set(Calendar.HOUR_OF_DAY, 0);
			  c2.set(Calendar.MINUTE, 0);
			  c2.set(Calendar.SECOND, 0);
			  c2.set(Calendar.MILLISECOND, 0);
        	 if (page>0) {
        		 c1.add(Calendar.DATE, -(page*3+i));
	        	 c2.add(Calendar.DATE, -(page*3+i)+1);
			}else {
				c1.add(Calendar.DATE, -i);
	        	 c2.add(Calendar.DATE, -i+1);
			}
             List<Thing> ds=new ArrayList<Thing>();
             // projects is rebuilt for each day so groups do not carry over between days.
             projects=new ArrayList<Project>();
             Project project2=new Project();
             project2.projectId=null;
             project2.projectName="其它";
             projects.add(project2);
             boolean isadd=false;
             for (int j = 0; j < s.size(); j++) {
 				// Server entries are matched to the day by their yyyy-MM-dd date string.
 				if (s.get(j).date.equals(sdf.format(c1.getTime()))) {
 					for (int j2 = 0; j2 < s.get(j).projects.size(); j2++) {
 						Project project1=new Project();
 						project1.projectId=s.get(j).projects.get(j2).projectId;
 						project1.projectName=s.get(j).projects.get(j2).projectName;
 						project1.themeColor=s.get(j).projects.get(j2).themeColor;
 						// project1 receives no items here; items reach a group later through the
 						// local query, once they are stored.
 						for (int k = 0; k < s.get(j).projects.get(j2).things.size(); k++) {
 							Project serverProject=s.get(j).projects.get(j2);
 							Thing st=null;
 							try {
 								// Look up a local row by server thingId to choose between update
 								// and insert.
 								st= DataHelper.get(mContext).getThingDao().queryBuilder().where()
        		 				        .eq("thingId", serverProject.things.get(k).thingId).queryForFirst();
 								if (st!=null) {
 									// Existing row: reuse its local id so the update writes over
 									// that row, stamping the project's id, name and color on the
 									// item.
 									s.get(j).projects.get(j2).things.get(k).id=st.id;
 									Thing tt=serverProject.things.get(k);
			  								tt.creatorId=serverProject.things.get(k).creatorId;
			  								tt.projectId=serverProject.projectId;
			  								tt.projectName=serverProject.projectName;
			  								tt.R=serverProject.themeColor.R;
			  								tt.G=serverProject.themeColor.G;
			  								tt.B=serverProject.themeColor.B;
			  								DataHelper.get(mContext).getThingDao().update(tt);
								}else {
									// New row: generate a random local id and copy the project's
									// id, name and color before inserting.
									s.get(j).projects.get(j2).things.get(k).id=UUID.randomUUID().toString();
									s.get(j).projects.get(j2).things.get(k).projectId=serverProject.projectId;
		  							s.get(j).projects.get(j2).things.get(k).projectName=serverProject.projectName;
									s.get(j).projects.get(j2).things.get(k).R=serverProject.themeColor.R;
                                    s.get(j).projects.get(j2).things.get(k).G=serverProject.themeColor.G;
                                    s.get(j).projects.get(j2).things.get(k).B=serverProject.themeColor.B;
			                    DataHelper.get(mContext).getThingDao().create(s.get(j).projects.get(j2).things.get(k));
									
								}
							} catch (SQLException e) {
								e.printStackTrace();
							}
 						}
 						// A server project with a null id takes the place of the default bucket,
 						// giving local items without a project a group to join.
 						if (project1.projectId==null) projects.remove(project2);
 						projects.add(project1);
 					}
 				}
             }
             try {
				// Same day window and filters as the fallback in getThings; the freshly stored
				// server items appear here if their createTime falls in the window.
				ds= DataHelper.get(mContext).getThingDao().queryBuilder().where().eq("creatorId", account.getAccountId()).and()
				                   .eq("enterpriseId", SharePreferenceUtil.getParam("ENTERPRISE", "")+"").and().gt("createTime", c1.getTime()).and()
				                   .le("createTime", c2.getTime()).and().like("summary", new SelectArg("%"+key+"%")).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
             for (int k = 0; k < ds.size(); k++) {
				if (ds.get(k).projectId==null) {
					for (int j = 0; j < projects.size(); j++) {
						if (projects.get(j).projectId==null) {
							projects.get(j).things.add(ds.get(k));
							isadd=true;
						}
					}
				}else {
					boolean b=false;
					for (int j = 0; j < projects.size(); j++) {
						if (ds.get(k).projectId.equals(projects.get(j).projectId)) {
							b=true;
							projects.get(j).things.add(ds.get(k));
							isadd=true;
						}
					}
					// A new group also takes its color from the item's stored R, G and B.
					if (!b) {
						Project project=new Project();
						project.projectId=ds.get(k).projectId;
						project.projectName=ds.get(k).projectName;
						project.themeColor.R=ds.get(k).R;
						project.themeColor.G=ds.get(k).G;
						project.themeColor.B=ds.get(k).B;
						project.things.add(ds.get(k));
						projects.add(project);
						isadd=true;
					}
				}
				if (ds.get(k).thingId==null) {
					issbt=true;
				}else if (ds.get(k).thingId.equals("")) {
					issbt=true;
				}
			}
             if (isadd) {
            	 	DateAndProjects date2=new DateAndProjects();
  	                date2.date=sdf.format(c1.getTime());
  	                date2.projects=projects;
  	                date2.isSubmit=issbt;
  	                dates.add(date2);
			}
             // yyyy-MM-dd strings sort lexicographically in date order, so this stops once the day
             // is on or before the last server date; e.g. page 0 with that date two days back
             // returns after i=2.
             if (sdf.format(c1.getTime()).compareTo(s.get(s.size()-1).date) <= 0) {
            	 return dates;
			}
		} 
		return dates;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void addDateView(DateAndProjects dateAndProjects) {
		// Inflates one day card; the submit label is hidden on every card.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_date_list, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		TextView submitTxv = (TextView) view.findViewById(R.id.submit_txv);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		submitTxv.setVisibility(View.INVISIBLE);
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日   E");
		try {
			// Reformats the stored yyyy-MM-dd date as month, day and weekday name; if parsing
			// fails the title keeps its layout text.
			Date date= sdf1.parse(dateAndProjects.date);
			nameTxv.setText(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A card is attached only when its entry has a projects list.
		if (dateAndProjects.projects!=null) {
			for (int i = 0; i < dateAndProjects.projects.size(); i++) {
				addProjectView(layout,dateAndProjects.projects.get(i));
			}
			projectView.addView(view);
		}
	}
	
	private void addProjectView(LinearLayout layout,Project project) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_porject, null);
		CircleImageView bgImg = (CircleImageView) view.findViewById(R.id.bg_img);
		TextView oneNameTxv = (TextView) view.findViewById(R.id.project_txv);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
		// A 120x120 bitmap filled with the project color becomes the round badge; without a color
		// the badge is left as inflated.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Canvas m_canvas = new Canvas(bitmap);
		if (project.themeColor!=null) {
			m_canvas.drawColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
			nameTxv.setTextColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
			bgImg.setImageBitmap(bitmap);
		}
		// The badge shows the first character of the name, so projectName must be non-null and
		// non-empty.
		oneNameTxv.setText(project.projectName.substring(0,1));
		nameTxv.setText(project.projectName);
		// Groups without items, such as an empty default bucket, are not attached.
		if (project.things!=null&&project.things.size()>0) {
			for (int i = 0; i < project.things.size(); i++) {
				addThingView(addLayout, project.things.get(i));
			}
			layout.addView(view);
		}
	}
	
	private void addThingView(LinearLayout layout,Thing thing) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_thing, null);
		TextView nameTxv = (TextView) view.findViewById(R.id.thing_name_txv);
		// Each item shows only its summary.
		nameTxv.setText(thing.summary);
		layout.addView(view);
	}
}
