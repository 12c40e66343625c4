/*
 * Shows one employee's work reports, grouped by date, then by project, then by single items, with
 * the employee's id and name taken from the launching Intent. getSubordinatelist loads one page of
 * date groups and hands each one to addDateView. addDateView calls addProjectView, which calls
 * addThingView, so every level is nested inside the level above it. Pull-down refresh sets page
 * back to 0, clears thingLL and reloads. Pull-up raises page and appends the next page below what
 * is already shown. Picking a day in the calendar clears thingLL and shows only that day, loaded
 * by getondaylist and drawn by addOndayDateView.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetHomeReportList;
import app.easy.report.data.GetProjectList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.DateAndProjects;
import app.easy.report.info.Project;
import app.easy.report.info.Thing;
import app.easy.report.utils.CalendarFragment;
import app.easy.report.utils.CommonUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.PullToRefreshView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人汇报记录
 *
 */
public class MemberReportActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    TextView titleTxv;
    ImageView homeImg;
    /**
     * Sent as a path segment in both request URLs, so it must be read in loadContentView before
     * any request is made.
     */
    String employeeId;
    String employeeName;
    /**
     * Outer container that every date block is appended to; pull-down refresh and a valid calendar
     * pick both empty it.
     */
    LinearLayout thingLL;
    /**
     * Index of the page sent as the last URL segment; the first request sends 0, pull-up adds one,
     * pull-down resets it to 0.
     */
    int page = 0;
    TextView noDataTxv;
    private PullToRefreshView mPullToRefreshView;
    ImageView calendarImg;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_member_report);
        // initView reads employeeName for the title, so these extras must be read before initView
        // runs; a missing extra is null and concatenates as the text "null".
        employeeId = getIntent().getStringExtra("employeeId");
        employeeName = getIntent().getStringExtra("employeeName");
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) findViewById(R.id.homeImg);
        titleTxv = (TextView) findViewById(R.id.titleTxv);
        noDataTxv = (TextView) findViewById(R.id.nodateTxv);
        // The empty hint stays hidden until a response reports an empty page.
        noDataTxv.setVisibility(View.GONE);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        thingLL = (LinearLayout) findViewById(R.id.thing_addview_ll);
        titleTxv.setText("个人汇报:" + employeeName);
        calendarImg = (ImageView) findViewById(R.id.calendarImg);
    }
    @Override
    protected void initData() {
        // The first load uses page as initialised, so it requests index 0.
        getSubordinatelist(page);
    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(this);
        calendarImg.setOnClickListener(this);
    }

    /**
     * 获取下级项目列表
     *
     * @param page
     */
    private void getSubordinatelist(int page) {
        RequestParams params = new RequestParams();
        // Enterprise, employee and page index are path segments, so for example the third pull-up
        // after the first load requests index 3 for the same enterprise and employee.
        String url = "https://service.example/api/thing/subordinatelist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + employeeId + "/"
                + page;
        HttpUtil.get(mContext, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("log", jsonObj.toString());
                    // Only errCode "0" counts as success; any other code shows the server's msg
                    // text as a toast and draws nothing.
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetHomeReportList projectList = gson.fromJson(jsonObj.toString(), GetHomeReportList.class);
                        if (projectList.data != null) {
                            // The hint's visibility follows only the page just received, while
                            // date blocks from earlier pages stay in thingLL.
                            if(projectList.data.size()==0){
                                noDataTxv.setVisibility(View.VISIBLE);
                            }else{
                                noDataTxv.setVisibility(View.GONE);
                            }
                            // Each date group is appended after the existing blocks, so pages pile
                            // up in the order their responses arrive.
                            for(int i=0;i<projectList.data.size();i++){
                                addDateView(projectList.data.get(i));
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
     * 根据时间获取汇报详情
     *
     * @param day
     */
    private void getondaylist(String day) {
        RequestParams params = new RequestParams();
        // day arrives already formatted as yyyy-MM-dd from the calendar handler; the URL carries
        // it as the last path segment instead of a page index.
        String url = "https://service.example/api/thing/subordinatedaylist/"+ SharePreferenceUtil.getParam("ENTERPRISE", "") + "/"+employeeId+"/"+day;
        HttpUtil.get(mContext, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("log", jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetProjectList projectList = gson.fromJson(jsonObj.toString(), GetProjectList.class);
                        if (projectList.data != null) {
                            // day is passed along so the block header can be rebuilt from the
                            // requested date rather than from the response.
                            addOndayDateView(projectList.data,day);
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
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                MemberReportActivity.this.finish();
                break;
            case R.id.calendarImg:
                // The picker is constructed with the current moment as its starting date.
                DialogFragment calendarFragment = new CalendarFragment(new Date()) {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        super.onDateSet(view, year, monthOfYear, dayOfMonth);
                        // The Calendar is seeded with now so it keeps the current time of day; the
                        // set call then changes only the date. If today is picked, the result is a
                        // few milliseconds earlier than the new Date() taken at the comparison, so
                        // today is accepted. DatePicker and Calendar both count months from zero,
                        // so monthOfYear passes straight through.
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.set(year, monthOfYear, dayOfMonth);
                        Date date = c.getTime();
                        if (date.getTime() > (new Date()).getTime()) {
                            ToastUtil.ToastMsgShort(mContext, "该日期超出当前时间");
                        } else {
                            // The list is cleared before the request so the single day replaces
                            // the paged view; a later pull-down clears it again and reloads page
                            // 0.
                            thingLL.removeAllViews();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            String time = format.format(date);
                            getondaylist(time);
                        }
                    }
                };
                calendarFragment.show(getFragmentManager(), "calendarPcker");
                break;

        }
    }

    /**
     * 添加每日汇报
     *
     * @param dateAndProjects
     */
    @SuppressLint("SimpleDateFormat")
    private void addDateView(DateAndProjects dateAndProjects) {
        // Builds one date block: it makes the bottom divider visible, adds the project views
        // inside the block, appends the block to thingLL, and sets a header formatted by
        // StringUtils.friendly_time. A null argument adds nothing.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_date, null);
        TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
        view.findViewById(R.id.member_report_view).setVisibility(View.VISIBLE);//添加底部view
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
        if (dateAndProjects != null) {
            for (int i = 0; i < dateAndProjects.projects.size(); i++) {
                addProjectView(layout, dateAndProjects.projects.get(i));
            }
            thingLL.addView(view);
            nameTxv.setText(StringUtils.friendly_time(dateAndProjects.date));
        }
    }
    @SuppressLint("SimpleDateFormat")
    private void addOndayDateView(List<Project>  projects,String day) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_date, null);
        TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
        view.findViewById(R.id.member_report_view).setVisibility(View.VISIBLE);//添加底部view
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf=new java.text.SimpleDateFormat("MM月dd日   E");
        try {
            if (projects != null) {
                for (int i = 0; i < projects.size(); i++) {
                    addProjectView(layout, projects.get(i));
                }
                thingLL.addView(view);
            }
            // A day that fails to parse leaves the header text unset; the block may already have
            // been attached by then.
            java.util.Date date = sdf1.parse(day);
            nameTxv.setText(sdf.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加项目详情
     *
     * @param layout  添加的父级容器
     * @param project 项目对象
     */
    private void addProjectView(LinearLayout layout, Project project) {
        // Builds one project row. A 120 by 120 bitmap is filled with the project's theme RGB
        // colour and given corners of radius 15 by CommonUtil.toRoundCorner. It then becomes the
        // badge behind the first character of the project name. Without themeColor the badge keeps
        // the layout's own background.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_porject, null);
        TextView oneNameTxv = (TextView) view.findViewById(R.id.project_txv);
        TextView nameTxv = (TextView) view.findViewById(R.id.project_name_txv);
        LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.thing_addview_ll);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        Canvas m_canvas = new Canvas(bitmap);
        if (project.themeColor != null) {
            m_canvas.drawColor(Color.rgb(project.themeColor.R, project.themeColor.G, project.themeColor.B));
            BitmapDrawable badge = new BitmapDrawable(CommonUtil.toRoundCorner(bitmap, 15));
            oneNameTxv.setBackgroundDrawable(badge);
        }
        // An empty projectName makes substring throw; inside the response handlers that exception
        // is swallowed, and the remaining items of that response are not drawn.
        oneNameTxv.setText(project.projectName.substring(0, 1));
        nameTxv.setText(project.projectName);
        // A project row is attached to its parent only when it has at least one thing, so projects
        // with no things never appear.
        if (project.things != null && project.things.size() > 0) {
            for (int i = 0; i < project.things.size(); i++) {
                addThingView(addLayout, project.things.get(i));
            }
            layout.addView(view);
        } else {
            return;
        }

    }

    /**
     * 添加事项
     *
     * @param layout
     * @param thing
     */
    private void addThingView(LinearLayout layout, Thing thing) {
        // One row per item, showing only its summary text.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_thing, null);
        TextView nameTxv = (TextView) view.findViewById(R.id.thing_name_txv);
        nameTxv.setText(thing.summary);
        layout.addView(view);

    }

    // 上拉加载更多
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 1000 ms delay it raises page and requests the next page. The footer is marked
        // complete right after the request is issued, without waiting for the response.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getSubordinatelist(page);
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    // 下拉刷新
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 1000 ms delay it resets page to 0, empties the list and reloads the first page.
        // It then labels the header with the current time formatted as year, month, day and
        // hours:minutes:seconds.
        mPullToRefreshView.postDelayed(new Runnable() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void run() {
                page=0;
                thingLL.removeAllViews();
                getSubordinatelist(page);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String time = formatter.format(curDate);
                mPullToRefreshView.onHeaderRefreshComplete(time);
            }
        }, 1000);
    }

}
