/*
 * Runs the screen where a user writes daily report entries, each a Thing, and files them under
 * projects. The shared list projectThings drives all of it: the paged picker grid built by
 * initData1, the page dots built by initPoint, and the per-project entry cards drawn by AddView.
 * Before the server replies, the list holds one local "其它项目" project. getProjectList then replaces
 * the list and rebuilds the grid. Tapping a grid slot selects the target project through setview,
 * the add button creates an entry or edits the one named by changeThingStr, and the create button
 * writes every entry through the Thing DAO before closing.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.adapter.StartLoginAdapter;
import app.easy.report.adapter.TaskReceivedAdapter;
import app.easy.report.data.GetProjectList;
import app.easy.report.fragement.HomePageFragement;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Project;
import app.easy.report.info.Thing;
import app.easy.report.utils.CommonUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.XListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Only OnPageChangeListener is declared here, yet setListener passes this to setOnClickListener,
 * so BaseActivity supplies the click-listener type and the onClick override below fills it in.
 */
public class AddReportActivity extends BaseActivity implements
		OnPageChangeListener {

	// 添加日报页面，可以添加或修改日报内容，并且所属项目
	LinearLayout linearLayout;
	/**
	 * Holds the project picker grid, one page per group of up to eight projects.
	 */
	private ViewPager viewPager; // viewpager
	/**
	 * Page views for the pager. initView1 recreates this list and initData1 fills it.
	 */
	private ArrayList<View> views; // 滑动页面集合
	private StartLoginAdapter slAdapter; // viewpager适配器
	/**
	 * One indicator dot per page. The disabled dot marks the current page.
	 */
	private ImageView[] points; // 下方点的布局
	/**
	 * Index of the page whose dot is disabled. It starts at 0 and changes only through setCurDot.
	 */
	private int currentIndex; // 当前页面
	/**
	 * Static, so it always points at the handler from the most recent loadContentView. Other code
	 * posts what == 1 with a Thing id in obj to delete that entry from this screen.
	 */
	public static Handler handler;
	/**
	 * Eight slot widgets per grid page. initData1 reassigns them for every page it inflates, so
	 * after it finishes they refer to the last page built.
	 */
	TextView txvName1, txvName2, txvName3, txvName4, txvName5, txvName6, txvName7, txvName8;
	TextView txv1, txv2, txv3, txv4, txv5, txv6, txv7, txv8;
	LinearLayout reportll1, reportll2, reportll3, reportll4, reportll5,
			reportll6, reportll7, reportll8;
	/**
	 * The grid page currently being filled by initData1.
	 */
	View v;
	Account account;

	TextView xuanPorjectTxv, createTxv, addTxv;
	ImageView homeImg;
	/**
	 * Whether the picker grid and its dots are shown. It is static, so every instance shares it,
	 * and loadContentView sets it back to true.
	 */
	static boolean isOpen = true;
	LinearLayout projectView;// 展开显示其他项目的布局
	EditText reportEdt;
	/**
	 * Order matters here: a grid slot's index k is the position in this list, and each Project's
	 * things list holds the entries shown on its card.
	 */
	List<Project> projectThings = new ArrayList<Project>();// 所有A方（职员所属企业的项目）的项目
	/**
	 * Target project for new entries. onClick matches it against the list by reference (==), so it
	 * must be an element of projectThings.
	 */
	Project project;// 当前选择的项目

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_addreport);
		// Seeds the list with one local project so the first grid build has a slot to show, and
		// gives project a value before the network reply arrives.
		Project pjt = new Project();

		pjt.projectName = "其它项目";
		projectThings.add(pjt);
		project = pjt;
		// Resets the shared static flag, so each new screen opens with the picker expanded.
		isOpen = true;
		// The account supplies the creator id for new entries and the permission that decides
		// whether the add-project slot appears.
		account = DataHelper.get(mContext).getAccount();

		// 按 id 删除日报并重绘项目列表
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The sender must put a String id in obj, or this cast throws.
					String id = (String) msg.obj;
					// AddView only appends cards, so the container is cleared first to stop every
					// card from being drawn twice.
					projectView.removeAllViews();
					for (int i = 0; i < projectThings.size(); i++) {

						// Scans every project, so an id is removed from whichever project holds
						// it.
						for (int j = 0; j < projectThings.get(i).things.size(); j++) {
							if (projectThings.get(i).things.get(j).id
									.equals(id)) {
								projectThings.get(i).things.remove(j);
							}
						}

						// Every project is redrawn, but AddView skips projects left with no
						// entries.
						AddView(projectThings.get(i));
					}
					// The deleted thing can no longer be edited, so the screen returns to create mode.
					if (id.equals(changeThingStr)) changeThingStr = "";
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void initView() {

		// linearLayout must be found before initData1, because initPoint clears and fills it.
		// viewPager is assigned inside initView1 for the same reason.
		linearLayout = (LinearLayout) findViewById(R.id.ll);
		initView1();
		// At this point projectThings holds only the local placeholder, so this builds one page
		// with one slot and one dot.
		initData1();
		reportEdt = (EditText) findViewById(R.id.report_edt);
		projectView = (LinearLayout) findViewById(R.id.thing_addview_ll);
		homeImg = (ImageView) findViewById(R.id.homeImg);
		createTxv = (TextView) findViewById(R.id.create_project_Txv);
		addTxv = (TextView) findViewById(R.id.add_Txv);
		xuanPorjectTxv = (TextView) findViewById(R.id.xuan_porject_txv);
		// Applies the saved isOpen state so the picker's visibility matches the flag.
		if (isOpen) {
			linearLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		} else {
			linearLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// Starts the asynchronous fetch. The grid is rebuilt only when a successful reply arrives.
		getProjectList();
	}

	@Override
	protected void setListener() {
		createTxv.setOnClickListener(this);
		homeImg.setOnClickListener(this);
		addTxv.setOnClickListener(this);
		xuanPorjectTxv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			// Hides the soft keyboard tied to the editor before the activity closes.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(reportEdt.getWindowToken(), 0);
			finish();
			break;

		case R.id.create_project_Txv:

			try {
				// Calls DAO create for every entry on every project. The first SQLException stops
				// the loop and is printed, and the screen still notifies the home page and closes.
				for (int i = 0; i < projectThings.size(); i++) {
					for (int j = 0; j < projectThings.get(i).things.size(); j++) {
						DataHelper.get(mContext).getThingDao()
								.create(projectThings.get(i).things.get(j));
					}
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(reportEdt.getWindowToken(), 0);
			// Sends code 2 to the home page fragment's static handler. What 2 means is defined by
			// that handler.
			Message message = new Message();
			message.what = 2;
			HomePageFragement.handler.sendMessage(message);
			finish();
			break;
		case R.id.xuan_porject_txv:
			// Flips the shared flag and shows or hides the grid and dots together.
			isOpen = !isOpen;
			if (isOpen) {
				linearLayout.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
			} else {
				linearLayout.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
			}
			break;

		case R.id.add_Txv:
			// Only a completely empty editor is rejected. Whitespace-only text is accepted.
			if (reportEdt.getText().toString().equals("")) {
				ToastUtil.ToastMsgShort(mContext, "请输入日报内容");
			} else {
				// A non-empty changeThingStr means edit mode: the matching entry gets the editor
				// text, and it is recoloured with the theme colour of the project that already
				// holds it, not the currently selected project.
				if(!changeThingStr.equals("")){
					projectView.removeAllViews();
					for(int i=0;i<projectThings.size();i++){
						for(int j=0;j<projectThings.get(i).things.size();j++){
							if(projectThings.get(i).things.get(j).id.equals(changeThingStr)){
								projectThings.get(i).things.get(j).summary=reportEdt.getText().toString();
								// Requires the owning project's themeColor to be non-null.
								projectThings.get(i).things.get(j).R=projectThings.get(i).themeColor.R;
								projectThings.get(i).things.get(j).G=projectThings.get(i).themeColor.G;
								projectThings.get(i).things.get(j).B=projectThings.get(i).themeColor.B;
							}
						}
						AddView(projectThings.get(i));
					
					}
					// Back to create mode, so the next add makes a new entry.
					changeThingStr="";
				}else{
					Thing thing = new Thing();
					// A random UUID gives each entry a unique id. The delete handler and edit mode
					// both look entries up by this id.
					thing.id=UUID.randomUUID().toString();
					thing.summary = reportEdt.getText().toString();
					thing.creatorId = account.getAccountId();
					thing.projectId = project.projectId;
					thing.projectName = project.projectName;
					// Copies the selected project's theme colour onto the entry, so
					// project.themeColor must be non-null here.
					thing.R = project.themeColor.R;
					thing.G = project.themeColor.G;
					thing.B = project.themeColor.B;
					thing.createTime = new Date();
					// Appending "" turns whatever getParam returns into a String.
					thing.enterpriseId = SharePreferenceUtil.getParam("ENTERPRISE",
							"") + "";
					projectView.removeAllViews();
					for (int i = 0; i < projectThings.size(); i++) {
						// The new thing goes only into the selected project. Every project card is
						// still redrawn after it.
						if (projectThings.get(i) == project) {
							projectThings.get(i).things.add(thing);
						}
						AddView(projectThings.get(i));
					}
				}
				

				// Clears the editor after both the edit and the create paths.
				reportEdt.setText("");
			}

			break;

		default:
			break;
		}
	}

	/** 填补项目任务的数据 **/
	@SuppressLint("CutPasteId")
	private void AddView(final Project project) {
		// Builds one card per call. Callers clear projectView first because this method only
		// appends.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_home_project_list, null);
		CircleImageView bgImg = (CircleImageView) view
				.findViewById(R.id.projectbg);
		TextView pjTxv = (TextView) view.findViewById(R.id.project_txv);
		TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
		final XListView listview = (XListView) view
				.findViewById(R.id.item_addview);
		// Requires a non-empty projectName, since the badge shows its first character.
		pjTxv.setText(project.projectName.substring(0, 1));
		// A 120×120 bitmap filled with the theme colour serves as the round badge background.
		// Without a themeColor the bitmap stays blank and the name keeps its default colour.
		Bitmap bitmap = Bitmap.createBitmap(120, 120, Config.ARGB_8888);
		Canvas m_canvas = new Canvas(bitmap);
		if (project.themeColor != null) {
			m_canvas.drawColor(Color.rgb(project.themeColor.R,
					project.themeColor.G, project.themeColor.B));
			nameTxv.setTextColor(Color.rgb(project.themeColor.R,
					project.themeColor.G, project.themeColor.B));
		}

		bgImg.setImageBitmap(bitmap);
		nameTxv.setText(project.projectName);
		// Projects with null or empty things get no card at all.
		if (project.things != null && project.things.size() > 0) {

			// Pull-to-refresh and load-more are turned off because the list only shows in-memory
			// entries.
			listview.setPullLoadEnable(false);
			listview.setPullRefreshEnable(false);
			TaskReceivedAdapter adapter = new TaskReceivedAdapter(mContext,
					project.things);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions here are offset by one from the things list, so tapping position 1
					// loads things[0].
					reportEdt.setText(project.things.get(position - 1).summary);
					// Entering edit mode only records the id. The change is applied when the add
					// button is pressed.
					changeThingStr=project.things.get(position-1).id;
				}
			});
			listview.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {

					// Lets child views take focus while an item is selected and gives focus back
					// to the list when none is, switching the list's focus order with the
					// selection.
					listview.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

					listview.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
				}
			});
		
			projectView.addView(view);
		}

	}

	private void initView1() {
		// Fresh page list for each rebuild. initData1 creates the adapter that is actually
		// attached.
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.welcome_suning_viewpager);
		slAdapter = new StartLoginAdapter(views);
	}

	// 初始化数据，每页最多显示 8 个项目
	private void initData1() {
		// Up to eight projects fit on one page, with slot i bound to projectThings[i] and only the
		// used slots made visible.
		if (projectThings.size() <= 8) {

			v = LayoutInflater.from(AddReportActivity.this).inflate(
					R.layout.add_report_view, null);
			txv1 = (TextView) v.findViewById(R.id.report_txv1);
			txv2 = (TextView) v.findViewById(R.id.report_txv2);
			txv3 = (TextView) v.findViewById(R.id.report_txv3);
			txv4 = (TextView) v.findViewById(R.id.report_txv4);
			txv5 = (TextView) v.findViewById(R.id.report_txv5);
			txv6 = (TextView) v.findViewById(R.id.report_txv6);
			txv7 = (TextView) v.findViewById(R.id.report_txv7);
			txv8 = (TextView) v.findViewById(R.id.report_txv8);
			txvName1 = (TextView) v.findViewById(R.id.report_nametxv1);
			txvName2 = (TextView) v.findViewById(R.id.report_nametxv2);
			txvName3 = (TextView) v.findViewById(R.id.report_nametxv3);
			txvName4 = (TextView) v.findViewById(R.id.report_nametxv4);
			txvName5 = (TextView) v.findViewById(R.id.report_nametxv5);
			txvName6 = (TextView) v.findViewById(R.id.report_nametxv6);
			txvName7 = (TextView) v.findViewById(R.id.report_nametxv7);
			txvName8 = (TextView) v.findViewById(R.id.report_nametxv8);
			reportll1 = (LinearLayout) v.findViewById(R.id.report_ll1);
			reportll2 = (LinearLayout) v.findViewById(R.id.report_ll2);
			reportll3 = (LinearLayout) v.findViewById(R.id.report_ll3);
			reportll4 = (LinearLayout) v.findViewById(R.id.report_ll4);
			reportll5 = (LinearLayout) v.findViewById(R.id.report_ll5);
			reportll6 = (LinearLayout) v.findViewById(R.id.report_ll6);
			reportll7 = (LinearLayout) v.findViewById(R.id.report_ll7);
			reportll8 = (LinearLayout) v.findViewById(R.id.report_ll8);
			for (int i = 0; i < projectThings.size(); i++) {
				if (i == 0) {
					reportll1.setVisibility(View.VISIBLE);
					setTxvbg(txv1,projectThings.get(i));
					txvName1.setText(projectThings.get(i).projectName);

					// Each listener captures its own final copy of the list index, since the loop
					// variable cannot be captured.
					final int k = i;
					reportll1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv1);
						}

					});
				} else if (i == 1) {
					reportll2.setVisibility(View.VISIBLE);
					setTxvbg(txv2,projectThings.get(i));
					txvName2.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv2);
						}

					});
				} else if (i == 2) {
					reportll3.setVisibility(View.VISIBLE);
					setTxvbg(txv3,projectThings.get(i));
					txvName3.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll3.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv3);
						}

					});
				} else if (i == 3) {
					reportll4.setVisibility(View.VISIBLE);
					setTxvbg(txv4,projectThings.get(i));
					txvName4.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll4.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv4);
						}

					});
				} else if (i == 4) {
					reportll5.setVisibility(View.VISIBLE);
					setTxvbg(txv5,projectThings.get(i));
					txvName5.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll5.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv5);
						}

					});
				} else if (i == 5) {
					reportll6.setVisibility(View.VISIBLE);
					setTxvbg(txv6,projectThings.get(i));
					txvName6.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll6.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv6);
						}

					});
				} else if (i == 6) {
					reportll7.setVisibility(View.VISIBLE);
					setTxvbg(txv7,projectThings.get(i));
					txvName7.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll7.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv7);
						}

					});
				} else if (i == 7) {
					reportll8.setVisibility(View.VISIBLE);
					setTxvbg(txv8,projectThings.get(i));
					txvName8.setText(projectThings.get(i).projectName);
					final int k = i;
					reportll8.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							setview(k, txv8);
						}

					});
				}
			}

			views.add(v);
		} else {

			// More than eight projects: full pages first, then a partial page for the remainder.
			// With 19 projects, 19 / 8 = 2 full pages cover indices 0–15, and a third page shows
			// 19 % 8 = 3 slots for indices 16–18.
			if (projectThings.size() % 8!= 0) {
				for (int j = 0; j < projectThings.size() / 8; j++) {
					v = LayoutInflater.from(AddReportActivity.this).inflate(
							R.layout.add_report_view, null);
					txv1 = (TextView) v.findViewById(R.id.report_txv1);
					txv2 = (TextView) v.findViewById(R.id.report_txv2);
					txv3 = (TextView) v.findViewById(R.id.report_txv3);
					txv4 = (TextView) v.findViewById(R.id.report_txv4);
					txv5 = (TextView) v.findViewById(R.id.report_txv5);
					txv6 = (TextView) v.findViewById(R.id.report_txv6);
					txv7 = (TextView) v.findViewById(R.id.report_txv7);
					txv8 = (TextView) v.findViewById(R.id.report_txv8);
					txvName1 = (TextView) v.findViewById(R.id.report_nametxv1);
					txvName2 = (TextView) v.findViewById(R.id.report_nametxv2);
					txvName3 = (TextView) v.findViewById(R.id.report_nametxv3);
					txvName4 = (TextView) v.findViewById(R.id.report_nametxv4);
					txvName5 = (TextView) v.findViewById(R.id.report_nametxv5);
					txvName6 = (TextView) v.findViewById(R.id.report_nametxv6);
					txvName7 = (TextView) v.findViewById(R.id.report_nametxv7);
					txvName8 = (TextView) v.findViewById(R.id.report_nametxv8);
					reportll1 = (LinearLayout) v.findViewById(R.id.report_ll1);
					reportll2 = (LinearLayout) v.findViewById(R.id.report_ll2);
					reportll3 = (LinearLayout) v.findViewById(R.id.report_ll3);
					reportll4 = (LinearLayout) v.findViewById(R.id.report_ll4);
					reportll5 = (LinearLayout) v.findViewById(R.id.report_ll5);
					reportll6 = (LinearLayout) v.findViewById(R.id.report_ll6);
					reportll7 = (LinearLayout) v.findViewById(R.id.report_ll7);
					reportll8 = (LinearLayout) v.findViewById(R.id.report_ll8);
					for (int i = 0; i < 8; i++) {
						if (i == 0) {
							reportll1.setVisibility(View.VISIBLE);
							setTxvbg(txv1, projectThings.get(j * 8 + i));
							txvName1.setText(projectThings.get(j * 8 + i).projectName);
							// Global list index for slot i on page j. Page 1, slot 2 gives 2 + 1·8
							// = 10.
							final int k = i+j*8;
							reportll1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv1);
								}

							});
						} else if (i == 1) {
							reportll2.setVisibility(View.VISIBLE);
							setTxvbg(txv2,projectThings.get(j * 8 + i));
							txvName2.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv2);
								}

							});
						} else if (i == 2) {
							reportll3.setVisibility(View.VISIBLE);
							setTxvbg(txv3,projectThings.get(j * 8 + i));
							txvName3.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll3.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv3);
								}

							});
						} else if (i == 3) {
							reportll4.setVisibility(View.VISIBLE);
							setTxvbg(txv4,projectThings.get(j * 8 + i));
							txvName4.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll4.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv4);
								}

							});
						} else if (i == 4) {
							reportll5.setVisibility(View.VISIBLE);
							setTxvbg(txv5,projectThings.get(j * 8 + i));
							txvName5.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll5.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv5);
								}

							});
						} else if (i == 5) {
							reportll6.setVisibility(View.VISIBLE);
							setTxvbg(txv6,projectThings.get(j * 8 + i));
							txvName6.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll6.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv6);
								}

							});
						} else if (i == 6) {
							reportll7.setVisibility(View.VISIBLE);
							setTxvbg(txv7,projectThings.get(j * 8 + i));
							txvName7.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll7.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv7);
								}

							});
						} else if (i == 7) {
							reportll8.setVisibility(View.VISIBLE);
							setTxvbg(txv8,projectThings.get(j * 8 + i));
							txvName8.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll8.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv8);
								}

							});
						}
					}

					views.add(v);
				}

				// The last, partial page. Its slots start at size / 8 * 8, which for 19 projects
				// is 16.
				v = LayoutInflater.from(AddReportActivity.this).inflate(
						R.layout.add_report_view, null);
				txv1 = (TextView) v.findViewById(R.id.report_txv1);
				txv2 = (TextView) v.findViewById(R.id.report_txv2);
				txv3 = (TextView) v.findViewById(R.id.report_txv3);
				txv4 = (TextView) v.findViewById(R.id.report_txv4);
				txv5 = (TextView) v.findViewById(R.id.report_txv5);
				txv6 = (TextView) v.findViewById(R.id.report_txv6);
				txv7 = (TextView) v.findViewById(R.id.report_txv7);
				txv8 = (TextView) v.findViewById(R.id.report_txv8);
				txvName1 = (TextView) v.findViewById(R.id.report_nametxv1);
				txvName2 = (TextView) v.findViewById(R.id.report_nametxv2);
				txvName3 = (TextView) v.findViewById(R.id.report_nametxv3);
				txvName4 = (TextView) v.findViewById(R.id.report_nametxv4);
				txvName5 = (TextView) v.findViewById(R.id.report_nametxv5);
				txvName6 = (TextView) v.findViewById(R.id.report_nametxv6);
				txvName7 = (TextView) v.findViewById(R.id.report_nametxv7);
				txvName8 = (TextView) v.findViewById(R.id.report_nametxv8);
				reportll1 = (LinearLayout) v.findViewById(R.id.report_ll1);
				reportll2 = (LinearLayout) v.findViewById(R.id.report_ll2);
				reportll3 = (LinearLayout) v.findViewById(R.id.report_ll3);
				reportll4 = (LinearLayout) v.findViewById(R.id.report_ll4);
				reportll5 = (LinearLayout) v.findViewById(R.id.report_ll5);
				reportll6 = (LinearLayout) v.findViewById(R.id.report_ll6);
				reportll7 = (LinearLayout) v.findViewById(R.id.report_ll7);
				reportll8 = (LinearLayout) v.findViewById(R.id.report_ll8);
				// Only the remainder slots are filled. For 19 projects, i runs 0..2.
				for (int i = 0; i < projectThings.size() % 8; i++) {
					if (i == 0) {
						reportll1.setVisibility(View.VISIBLE);
						setTxvbg(txv1, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName1.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						// For 19 projects, slot 0 here binds to 0 + 16 = 16.
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll1.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv1);
							}

						});
					} else if (i == 1) {
						reportll2.setVisibility(View.VISIBLE);
						setTxvbg(txv2, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName2.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll2.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv2);
							}

						});
					} else if (i == 2) {
						reportll3.setVisibility(View.VISIBLE);
						setTxvbg(txv3, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName3.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv3);
							}

						});
					} else if (i == 3) {
						reportll4.setVisibility(View.VISIBLE);
						setTxvbg(txv4, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName4.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll4.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv4);
							}

						});
					} else if (i == 4) {
						reportll5.setVisibility(View.VISIBLE);
						setTxvbg(txv5, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName5.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll5.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv5);
							}

						});
					} else if (i == 5) {
						reportll6.setVisibility(View.VISIBLE);
						setTxvbg(txv6, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName6.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll6.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv6);
							}

						});
					} else if (i == 6) {
						reportll7.setVisibility(View.VISIBLE);
						setTxvbg(txv7, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName7.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll7.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv7);
							}

						});
					} else if (i == 7) {
						reportll8.setVisibility(View.VISIBLE);
						setTxvbg(txv8, projectThings.get(projectThings.size()
								/ 8 * 8 + i));
						txvName8.setText(projectThings.get(
								projectThings.size() / 8 * 8 + i).projectName);
						final int k = i+projectThings.size()
								/ 8 * 8;
						reportll8.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								setview(k, txv8);
							}

						});
					}
				}

				views.add(v);
			} else {
				// The count is an exact multiple of eight, so every page is full. With 16 projects
				// this builds two pages, for indices 0–7 and 8–15.
				for (int j = 0; j < projectThings.size() / 8; j++) {
					v = LayoutInflater.from(AddReportActivity.this).inflate(
							R.layout.add_report_view, null);
					txv1 = (TextView) v.findViewById(R.id.report_txv1);
					txv2 = (TextView) v.findViewById(R.id.report_txv2);
					txv3 = (TextView) v.findViewById(R.id.report_txv3);
					txv4 = (TextView) v.findViewById(R.id.report_txv4);
					txv5 = (TextView) v.findViewById(R.id.report_txv5);
					txv6 = (TextView) v.findViewById(R.id.report_txv6);
					txv7 = (TextView) v.findViewById(R.id.report_txv7);
					txv8 = (TextView) v.findViewById(R.id.report_txv8);
					txvName1 = (TextView) v.findViewById(R.id.report_nametxv1);
					txvName2 = (TextView) v.findViewById(R.id.report_nametxv2);
					txvName3 = (TextView) v.findViewById(R.id.report_nametxv3);
					txvName4 = (TextView) v.findViewById(R.id.report_nametxv4);
					txvName5 = (TextView) v.findViewById(R.id.report_nametxv5);
					txvName6 = (TextView) v.findViewById(R.id.report_nametxv6);
					txvName7 = (TextView) v.findViewById(R.id.report_nametxv7);
					txvName8 = (TextView) v.findViewById(R.id.report_nametxv8);
					reportll1 = (LinearLayout) v.findViewById(R.id.report_ll1);
					reportll2 = (LinearLayout) v.findViewById(R.id.report_ll2);
					reportll3 = (LinearLayout) v.findViewById(R.id.report_ll3);
					reportll4 = (LinearLayout) v.findViewById(R.id.report_ll4);
					reportll5 = (LinearLayout) v.findViewById(R.id.report_ll5);
					reportll6 = (LinearLayout) v.findViewById(R.id.report_ll6);
					reportll7 = (LinearLayout) v.findViewById(R.id.report_ll7);
					reportll8 = (LinearLayout) v.findViewById(R.id.report_ll8);
					for (int i = 0; i < 8; i++) {
						if (i == 0) {
							reportll1.setVisibility(View.VISIBLE);
							setTxvbg(txv1,projectThings.get(j * 8 + i));
							txvName1.setText(projectThings.get(j * 8 + i).projectName + "");
							final int k = i+j*8;
							reportll1.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv1);
								}

							});
						} else if (i == 1) {
							reportll2.setVisibility(View.VISIBLE);
							setTxvbg(txv2,projectThings.get(j * 8 + i));
							txvName2.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll2.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv2);
								}

							});
						} else if (i == 2) {
							reportll3.setVisibility(View.VISIBLE);
							setTxvbg(txv3,projectThings.get(j * 8 + i));
							txvName3.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll3.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv3);
								}

							});
						} else if (i == 3) {
							reportll4.setVisibility(View.VISIBLE);
							setTxvbg(txv4,projectThings.get(j * 8 + i));
							txvName4.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll4.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv4);
								}

							});
						} else if (i == 4) {
							reportll5.setVisibility(View.VISIBLE);
							setTxvbg(txv5,projectThings.get(j * 8 + i));
							txvName5.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll5.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv5);
								}

							});
						} else if (i == 5) {
							reportll6.setVisibility(View.VISIBLE);
							setTxvbg(txv6,projectThings.get(j * 8 + i));
							txvName6.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll6.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv6);
								}

							});
						} else if (i == 6) {
							reportll7.setVisibility(View.VISIBLE);
							setTxvbg(txv7,projectThings.get(j * 8 + i));
							txvName7.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll7.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv7);
								}

							});
						} else if (i == 7) {
							reportll8.setVisibility(View.VISIBLE);
							setTxvbg(txv8,projectThings.get(j * 8 + i));
							txvName8.setText(projectThings.get(j * 8 + i).projectName);
							final int k = i+j*8;
							reportll8.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									setview(k, txv8);
								}

							});
						}
					}

					views.add(v);
				}
			}

		}
		// A new adapter over the freshly built pages replaces any earlier one. This matters
		// because initData1 runs once from initView and again after each successful fetch.
		slAdapter = new StartLoginAdapter(views);
		viewPager.setAdapter(slAdapter);
		viewPager.setOnPageChangeListener(this);
		// Dots are rebuilt after the pages so their count matches the page count.
		initPoint();
	}

	/* 初始化点的位置 */
	private void initPoint() {
		// One dot per page, rounded up: 19 projects give 19 / 8 + 1 = 3 dots, and 16 give 16 / 8 =
		// 2.
		points = new ImageView[projectThings.size() % 8 > 0 ? projectThings
				.size() / 8 + 1 : projectThings.size() / 8];
		// Clears the dots from an earlier build so repeated calls do not pile them up.
		linearLayout.removeAllViews();
		for (int i = 0; i < points.length; i++) {
			// 为每一页添加一个指示点

			View v = LayoutInflater.from(AddReportActivity.this).inflate(
					R.layout.item_point, null);

			points[i] = (ImageView) v.findViewById(R.id.points);

			// 设置点的可用

			points[i].setEnabled(true);

			// The tag records the page index each dot stands for.
			points[i].setTag(i);

			linearLayout.addView(v);
		}

		// Marks the current page's dot as disabled. currentIndex must be below the new page count.
		points[currentIndex].setEnabled(false);

	}

	private void setCurDot(int positon) {

		// Ignores positions outside the dot array and repeats of the current page, so only a real
		// page change swaps the dots.
		if (positon < 0 || positon > points.length - 1
				|| currentIndex == positon) {
			return;

		}

		// Disables the new page's dot and re-enables the old one, keeping exactly one dot
		// disabled.
		points[positon].setEnabled(false);

		points[currentIndex].setEnabled(true);

		currentIndex = positon;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the dot row in step with the page the user has swiped to.
		setCurDot(position);
	}

	/**
	 * Requests the in-progress project list for the enterprise id kept in shared preferences. The
	 * request is asynchronous, and the callbacks run the UI updates.
	 */
	private void getProjectList() {
		// 获取进行中的项目列表
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext,
				"https://web.daily.example/api/project/listprogressing/"
						+ SharePreferenceUtil.getParam("ENTERPRISE", ""),
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("getProjectList", jsonObj.toString());
							// Success means errCode is the string "0". Any other value shows the
							// server's msg as a toast.
							if (jsonObj != null
									&& jsonObj.getString("errCode").equals("0")) {
								// Uses the inherited gson instance. projectList.data must be
								// non-null for addAll.
								GetProjectList projectList = gson.fromJson(
										jsonObj.toString(),
										GetProjectList.class);
								List<Project> list = new ArrayList<Project>();
								list.addAll(projectList.data);
								Project pjt = new Project();
								pjt.projectName = "其它项目";
								Project addpjt = new Project();
								addpjt.projectName = "添加项目";
								// Order of the new list: server projects, then a new "其它项目"
								// project, then "添加项目" only when getCanCreateProject() returns
								// "1". Slot indices follow this order.
								projectThings = new ArrayList<Project>();
								projectThings.addAll(list);
								projectThings.add(pjt);
								if(account.getCanCreateProject().equals("1")){
									projectThings.add(addpjt);
								}
								
								// The first project becomes the default target, and the header
								// badge shows its first character. This requires at least one
								// project in the list, which the appended "其它项目" guarantees.
								project = projectThings.get(0);
								xuanPorjectTxv
										.setText(projectThings.get(0).projectName
												.substring(0, 1));
								if (projectThings.get(0).themeColor != null) {
									Bitmap bitmap = Bitmap.createBitmap(120,
											120, Config.ARGB_8888);
									Canvas m_canvas = new Canvas(bitmap);
									m_canvas.drawColor(Color.rgb(
											projectThings.get(0).themeColor.R,
											projectThings.get(0).themeColor.G,
											projectThings.get(0).themeColor.B));
									// Same badge as the grid slots: a theme-colour bitmap rounded
									// with radius 15 by CommonUtil.toRoundCorner.
									BitmapDrawable badge = new BitmapDrawable(
											CommonUtil.toRoundCorner(bitmap, 15));
									xuanPorjectTxv.setBackgroundDrawable(badge);
								}
								
								// Rebuilds the pages, adapter and dots from the replaced list.
								initView1();
								initData1();

							} else {
								ToastUtil.ToastMsgShort(mContext,
										jsonObj.getString("msg"));
							}
						} catch (Exception e) {
							// Any parse or JSON error is printed, and the screen keeps its
							// previous list.
							e.printStackTrace();
						}
						super.onSuccess(statusCode, jsonObj);
					}

					@Override
					public void onFailure(Throwable throwable, JSONObject error) {
						super.onFailure(throwable, error);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}
	/**
	 * Id of the entry being edited, or "" for create mode. A tap on a card entry sets it, and it
	 * is cleared after a save or when the handler deletes that entry.
	 */
	String changeThingStr="";
	private void setTxvbg(TextView v,Project project){
		// A project named "添加项目" with a null enterpriseId is drawn as a "+" slot in hint colour
		// instead of as a project badge.
		if (project
				.projectName.equals("添加项目")
				&& project.enterpriseId == null) {
			v.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.shape_login_white_day));
			v.setTextSize(30);
			v.setTextColor(getResources().getColor(
					R.color.hint));
			v.setText("+");
		} else {
			// Regular projects show their first character. A rounded theme-colour background is
			// set only when themeColor is non-null.
			v.setText(project
					.projectName.substring(0, 1));
			if (project.themeColor != null) {
				Bitmap bitmap = Bitmap
						.createBitmap(120, 120,
								Config.ARGB_8888);
				Canvas m_canvas = new Canvas(
						bitmap);
				m_canvas.drawColor(Color.rgb(
						project.themeColor.R,
						project.themeColor.G,
						project.themeColor.B));
				BitmapDrawable badge = new BitmapDrawable(
						CommonUtil
								.toRoundCorner(
										bitmap,
										15));
				v.setBackgroundDrawable(badge);
			}
		}
	}
	/**
	 * k is an index into projectThings. view is the slot widget to restyle.
	 */
	private void setview(int k, TextView view) {

		if (projectThings.get(k)
				.projectName.equals("添加项目")
				&& projectThings.get(k).enterpriseId == null) {
			view.setBackgroundDrawable(getResources()
					.getDrawable(
							R.drawable.shape_login_white_day));
			view.setTextSize(30);
			view.setTextColor(getResources()
					.getColor(R.color.hint));
			view.setText("+");
			// The add-project slot opens CreateProjectActivity and leaves the selected project and
			// picker state unchanged.
			startActivity(CreateProjectActivity.class);
		} else {
			// Updates the header badge to the chosen project's first character and, if it has a
			// theme colour, to that colour, sharing one drawable between the header and the slot.
			xuanPorjectTxv
					.setText(projectThings
							.get(k).projectName
							.substring(0, 1));
			if (projectThings.get(k).themeColor != null) {
				Bitmap bitmap = Bitmap
						.createBitmap(120, 120,
								Config.ARGB_8888);
				Canvas m_canvas = new Canvas(
						bitmap);
				m_canvas.drawColor(Color.rgb(
						projectThings
								.get(k).themeColor.R,
						projectThings
								.get(k).themeColor.G,
						projectThings
								.get(k).themeColor.B));
				BitmapDrawable badge = new BitmapDrawable(
						CommonUtil
								.toRoundCorner(
										bitmap,
										15));
				xuanPorjectTxv
						.setBackgroundDrawable(badge);
				view.setBackgroundDrawable(badge);
			}
			// From here on, new entries go to this project.
			project = projectThings
					.get(k);
			// Choosing a project collapses the picker and records that in isOpen, so a later
			// toggle reopens it.
			linearLayout.setVisibility(View.GONE);
			viewPager
					.setVisibility(View.GONE);

			isOpen = false;
		}
	}

}
