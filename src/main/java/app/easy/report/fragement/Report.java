/*
 * Shows a report screen that lists either the user's subordinates or projects in a horizontal
 * strip, with the records ("things") logged for one chosen day below it. Two static offsets drive
 * the dates: day is the offset from today of the newest of five tabs, which cover day-4 through
 * day, and timeDay is the offset of the highlighted tab. initView labels the tabs and starts
 * getMySubordinateList. That call selects the first subordinate and calls getMemberThings; if
 * there are none, it switches to project mode, where getMyProjectList selects the first project
 * and calls getThings. Taps on tabs or list items and calendar picks update the offsets or the
 * selected item and refetch. Each response clears projectView and rebuilds its cards, so the last
 * response to arrive decides what is shown.
 */
package app.easy.report.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.adapter.MemberAdapterNew;
import app.easy.report.adapter.PorjectAdapterNew;
import app.easy.report.data.GetEmployeelist;
import app.easy.report.data.GetProjectList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Employees;
import app.easy.report.info.Project;
import app.easy.report.info.Thing;
import app.easy.report.utils.CalendarFragment;
import app.easy.report.utils.DataUtils;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Lint suppression is needed because the class keeps a constructor with arguments besides the
 * empty one the framework uses to re-create it.
 */
@SuppressLint("ValidFragment")
public class Report extends Fragment implements OnClickListener {
    /**
     * Root view inflated in onCreateView; initView and every findViewById call read from it, so it
     * must be set before initView runs.
     */
    private View view = null;
    /**
     * Rebuilt in onAttach, so it exists on both construction paths; the request URLs read the
     * enterprise key through the static SharePreferenceUtil.getParam rather than through this
     * instance.
     */
    protected SharePreferenceUtil shareUtils = null;
    LinearLayout memberll, projectll, projectView;
    /**
     * Shows either subordinates (memberAdapter) or projects (porjectAdapter), as isMember tells;
     * item click positions index employeesThings or projectThings, so those lists must be the ones
     * the current adapter was built from.
     */
    HorizontalListView horizontalListView;
    /**
     * Five date tabs for offsets day-4, day-3, day-2, day-1 and day, oldest first.
     */
    TextView date1, date2, date3, date4, date5;
    /**
     * Offset in days from today of the date shown on date5; 0 means today and negative values
     * reach into the past. Static, so it keeps its value across instances in the same process, and
     * initView labels the tabs from it.
     */
    static int day = 0;
    /**
     * Offset of the highlighted tab: the one last tapped, or date5 after a date is picked. List-item
     * clicks load records for this day, not for day.
     */
    static int timeDay = 0;
    /**
     * Set by the argument constructor and again in onAttach, so once attached it holds the
     * activity; every request, inflater and toast uses it.
     */
    Context mContext;
    /**
     * Shared parser for all responses; it reads timestamps written with milliseconds and no zone,
     * while serializeNulls only affects JSON produced from objects, not parsing.
     */
    public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .serializeNulls().create();
    MemberAdapterNew memberAdapter;
    PorjectAdapterNew porjectAdapter;
    TextView nodataTxv, porjectMemberTxv;
    ImageView calendarImg;
    /**
     * True when the strip shows subordinates and day loads go to getMemberThings; false for
     * projects and getThings. Starts true and is flipped by the two mode tabs or by an empty
     * subordinate list.
     */
    boolean isMember = true;
    /**
     * Backing list of the project strip, replaced by each project list response.
     */
    List<Project> projectThings = new ArrayList<>();
    Account account;
    /**
     * Project whose records getThings requests; set to the first project on load and to the tapped
     * project on item click.
     */
    String projectId;
    /**
     * Subordinate whose records getMemberThings requests and whose header addMemberInfoView draws;
     * set to the first subordinate on load and to the tapped one on item click.
     */
    Employees employees;
    List<Employees> employeesThings = new ArrayList<>();

    /**
     * Builds the preference helper at once so it exists before attachment; onAttach repeats both
     * assignments with the activity.
     */
    public Report(Context context) {
        this.mContext = context;
        shareUtils = new SharePreferenceUtil(mContext);
    }

    /**
     * The system re-creates the fragment (rotation, process restore) through this one; onAttach
     * does what the other does.
     */
    public Report() {
    }

    /**
     * Runs on both construction paths, which is why the no-argument constructor can stay empty.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
        shareUtils = new SharePreferenceUtil(mContext);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen shows.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Inflated with no parent, so the root's XML layout parameters are not resolved against a
        // container.
        view = inflater.inflate(R.layout.fragement, null);
        account = DataHelper.get(mContext).getAccount();
        initView();
        return view;
    }

    /**
     * Binds views, labels the five tabs from the current day offset with date5 highlighted, wires
     * the click handlers and starts the subordinate request, which chains into the first record
     * load.
     */
    private void initView() {
        horizontalListView = (HorizontalListView) view.findViewById(R.id.member_horizontallistview);
        memberll = (LinearLayout) view.findViewById(R.id.member_ll);
        projectll = (LinearLayout) view.findViewById(R.id.project_ll);
        projectView = (LinearLayout) view.findViewById(R.id.projectView);
        calendarImg = (ImageView) view.findViewById(R.id.calendarImg);
        nodataTxv = (TextView) view.findViewById(R.id.nodataTxv);
        porjectMemberTxv = (TextView) view.findViewById(R.id.porject_member_Txv);
        date1 = (TextView) view.findViewById(R.id.date1);
        date2 = (TextView) view.findViewById(R.id.date2);
        date3 = (TextView) view.findViewById(R.id.date3);
        date4 = (TextView) view.findViewById(R.id.date4);
        date5 = (TextView) view.findViewById(R.id.date5);
        // getDay gives month-and-day text; with day = 0 the tabs read four days ago through today.
        date1.setText(getDay(day - 4));
        date2.setText(getDay(day - 3));
        date3.setText(getDay(day - 2));
        date4.setText(getDay(day - 1));
        date5.setText(getDay(day));
        // Highlighted style is the plain background with blue text, and the other four tabs get
        // the blue background with white text; timeDay is not reset here, so it keeps whatever
        // value it had.
        date5.setBackgroundResource(R.drawable.homepage_date_bg);
        date2.setBackgroundResource(R.drawable.homepage_date_bg_blue);
        date3.setBackgroundResource(R.drawable.homepage_date_bg_blue);
        date4.setBackgroundResource(R.drawable.homepage_date_bg_blue);
        date1.setBackgroundResource(R.drawable.homepage_date_bg_blue);
        date5.setTextColor(getResources().getColor(R.color.blue));
        date1.setTextColor(getResources().getColor(R.color.white));
        date2.setTextColor(getResources().getColor(R.color.white));
        date3.setTextColor(getResources().getColor(R.color.white));
        date4.setTextColor(getResources().getColor(R.color.white));
        calendarImg.setOnClickListener(this);
        memberll.setOnClickListener(this);
        projectll.setOnClickListener(this);
        date1.setOnClickListener(this);
        date2.setOnClickListener(this);
        date3.setOnClickListener(this);
        date4.setOnClickListener(this);
        date5.setOnClickListener(this);
        // Item clicks reuse the highlighted tab's date through timeDay, so switching person or
        // project keeps the same day.
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (isMember) {
                    // position indexes employeesThings, the same list memberAdapter was built
                    // from.
                    employees = employeesThings.get(position);
                    getMemberThings(getThingsDay(timeDay));
                } else {
                    // position indexes projectThings, the same list porjectAdapter was built from.
                    projectId = projectThings.get(position).projectId;
                    getThings(getThingsDay(timeDay));
                }
            }
        });
        getMySubordinateList();
    }

    /**
     * Handles the two mode tabs, the calendar icon and the five date tabs; every branch that loads
     * records picks getMemberThings or getThings from isMember.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_ll:
                // Member tab: swaps the strip back to memberAdapter, refetches the subordinate
                // list and loads records for date5's date (offset day) for the current employees,
                // without moving the tab highlight or timeDay.
                horizontalListView.removeAllViews();
                memberll.setBackgroundResource(R.drawable.report_xuan);
                horizontalListView.setAdapter(memberAdapter);
                projectll.setBackgroundResource(R.drawable.report_xuan_hei);
                getMySubordinateList();
                isMember = true;
                // The subordinate response also calls getMemberThings for the first subordinate,
                // so two loads can be in flight, and the later response fills projectView.
                getMemberThings(getThingsDay(day));
                break;
            case R.id.project_ll:
                // Project tab: mirror of the member tab, showing porjectAdapter, refetching
                // projects and loading records for the current projectId on date5's date.
                horizontalListView.removeAllViews();
                memberll.setBackgroundResource(R.drawable.report_xuan_hei);
                horizontalListView.setAdapter(porjectAdapter);
                projectll.setBackgroundResource(R.drawable.report_xuan);
                getMyProjectList();
                isMember = false;
                getThings(getThingsDay(day));
                break;
            case R.id.calendarImg:
                // Date picker dialog opened at today; the chosen date becomes the new date5 and
                // all five tab labels shift with it.
                DialogFragment calendarFragment = new CalendarFragment(new Date()) {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        super.onDateSet(view, year, monthOfYear, dayOfMonth);
                        Calendar c = Calendar.getInstance();
                        // setTime first keeps the current time of day, so picking today gives a
                        // moment just before the later new Date() and passes the check below,
                        // while any later day fails it.
                        c.setTime(new Date());
                        c.set(year, monthOfYear, dayOfMonth);
                        Date date = c.getTime();
                        if (date.getTime() > new Date().getTime()) {
                            ToastUtil.ToastMsgShort(mContext, "该日期超出当前时间");
                        } else {
                            try {
                                // Negated because getDay and getThingsDay take past days as
                                // negative offsets; for example, if daysBetween yields 3 for the
                                // picked date, day becomes -3 and the tabs show seven through
                                // three days ago.
                                day = -DataUtils.daysBetween(date, new Date());
                                // The highlight returns to date5, so timeDay follows day.
                                timeDay = day;
                                date1.setText(getDay(day - 4));
                                date2.setText(getDay(day - 3));
                                date3.setText(getDay(day - 2));
                                date4.setText(getDay(day - 1));
                                date5.setText(getDay(day));
                                date5.setBackgroundResource(R.drawable.homepage_date_bg);
                                date4.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                                date3.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                                date2.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                                date1.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                                date5.setTextColor(getResources().getColor(R.color.blue));
                                date1.setTextColor(getResources().getColor(R.color.white));
                                date2.setTextColor(getResources().getColor(R.color.white));
                                date3.setTextColor(getResources().getColor(R.color.white));
                                date4.setTextColor(getResources().getColor(R.color.white));
                                if (isMember) {
                                    getMemberThings(getThingsDay(day));
                                } else {
                                    getThings(getThingsDay(day));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                };
                // Shown through the activity's platform fragment manager, since CalendarFragment
                // is used as a platform DialogFragment, not a support one.
                calendarFragment.show(getActivity().getFragmentManager(), "calendarPcker");
                break;
            // Each date tab highlights itself, dims the other four, stores its offset in timeDay
            // and loads that day's records; date1 is the oldest, at offset day-4.
            case R.id.date1:
                date1.setBackgroundResource(R.drawable.homepage_date_bg);
                date2.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date3.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date4.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date5.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date1.setTextColor(getResources().getColor(R.color.blue));
                date2.setTextColor(getResources().getColor(R.color.white));
                date3.setTextColor(getResources().getColor(R.color.white));
                date4.setTextColor(getResources().getColor(R.color.white));
                date5.setTextColor(getResources().getColor(R.color.white));
                // For example, with day = 0, date1 is four days ago, so timeDay = -4 and the
                // request date is getThingsDay(-4).
                timeDay = day - 4;
                if (isMember) {
                    getMemberThings(getThingsDay(day - 4));
                } else {
                    getThings(getThingsDay(day - 4));
                }
                break;
            // Same steps as date1, with offset day-3.
            case R.id.date2:
                date2.setBackgroundResource(R.drawable.homepage_date_bg);
                date1.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date3.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date4.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date5.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date2.setTextColor(getResources().getColor(R.color.blue));
                date1.setTextColor(getResources().getColor(R.color.white));
                date3.setTextColor(getResources().getColor(R.color.white));
                date4.setTextColor(getResources().getColor(R.color.white));
                date5.setTextColor(getResources().getColor(R.color.white));
                timeDay = day - 3;
                if (isMember) {
                    getMemberThings(getThingsDay(day - 3));
                } else {
                    getThings(getThingsDay(day - 3));
                }
                break;
            // Same steps, with offset day-2.
            case R.id.date3:
                date3.setBackgroundResource(R.drawable.homepage_date_bg);
                date2.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date1.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date4.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date5.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date3.setTextColor(getResources().getColor(R.color.blue));
                date1.setTextColor(getResources().getColor(R.color.white));
                date2.setTextColor(getResources().getColor(R.color.white));
                date4.setTextColor(getResources().getColor(R.color.white));
                date5.setTextColor(getResources().getColor(R.color.white));
                timeDay = day - 2;
                if (isMember) {
                    getMemberThings(getThingsDay(day - 2));
                } else {
                    getThings(getThingsDay(day - 2));
                }
                break;
            // Same steps, with offset day-1.
            case R.id.date4:
                date4.setBackgroundResource(R.drawable.homepage_date_bg);
                date2.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date3.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date1.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date5.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date4.setTextColor(getResources().getColor(R.color.blue));
                date1.setTextColor(getResources().getColor(R.color.white));
                date2.setTextColor(getResources().getColor(R.color.white));
                date3.setTextColor(getResources().getColor(R.color.white));
                date5.setTextColor(getResources().getColor(R.color.white));
                timeDay = day - 1;
                if (isMember) {
                    getMemberThings(getThingsDay(day - 1));
                } else {
                    getThings(getThingsDay(day - 1));
                }
                break;
            // The newest tab, at offset day itself; this is the tab highlighted after start-up and
            // after a calendar pick.
            case R.id.date5:
                date5.setBackgroundResource(R.drawable.homepage_date_bg);
                date2.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date3.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date4.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date1.setBackgroundResource(R.drawable.homepage_date_bg_blue);
                date5.setTextColor(getResources().getColor(R.color.blue));
                date1.setTextColor(getResources().getColor(R.color.white));
                date2.setTextColor(getResources().getColor(R.color.white));
                date3.setTextColor(getResources().getColor(R.color.white));
                date4.setTextColor(getResources().getColor(R.color.white));
                timeDay = day;
                if (isMember) {
                    getMemberThings(getThingsDay(day));
                } else {
                    getThings(getThingsDay(day));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 获取我的下属
     */
    private void getMySubordinateList() {
        // No query parameters; the enterprise key from preferences is the only argument and goes
        // into the path.
        final RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.dailylog.example/api/employee/mysubmitsubordinatelist/" + SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("log", jsonObj.toString());
                    // errCode "0" marks success; any other code shows the server's msg text as a
                    // toast.
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetEmployeelist list = gson.fromJson(jsonObj.toString(), GetEmployeelist.class);
                        // The parsed list replaces employeesThings so item positions match the new
                        // memberAdapter.
                        employeesThings = list.data;
                        if (employeesThings.size() > 0) {
                            // Label shows the subordinate count; for example, three entries give
                            // 我的下属(3).
                            porjectMemberTxv.setText("我的下属(" + employeesThings.size() + ")");
                            // The first subordinate is selected and its records for date5's date
                            // are requested before the strip gets its adapter.
                            employees = employeesThings.get(0);
                            getMemberThings(getThingsDay(day));
                            memberAdapter = new MemberAdapterNew(mContext, employeesThings);
                            horizontalListView.setAdapter(memberAdapter);
                        } else {
                            // No subordinates: the screen moves to project mode, hides the member
                            // tab so it cannot be tapped, highlights the project tab and loads
                            // projects.
                            isMember = false;
                            memberll.setVisibility(View.GONE);
                            projectll.setBackgroundResource(R.drawable.report_xuan);
                            getMyProjectList();
                        }
                    } else {
                        ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, jsonObj);
            }

            // Failure and finish only defer to the base handler, so a failed request leaves the
            // screen as it was.
            @Override
            public void onFailure(Throwable e, JSONObject jsonObj) {
                super.onFailure(e, jsonObj);
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * 获取项目列表
     */
    private void getMyProjectList() {
        // Same request and error handling as getMySubordinateList, for the project list.
        final RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.dailylog.example/api/project/list2/" + SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("log", jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetProjectList list = gson.fromJson(jsonObj.toString(), GetProjectList.class);
                        // Replaced even when empty, so list clicks index the same data
                        // porjectAdapter shows.
                        projectThings = list.data;
                        if (list.data.size() > 0) {
                            // The first project is selected and its records for date5's date are
                            // loaded.
                            projectId = list.data.get(0).projectId;
                            porjectAdapter = new PorjectAdapterNew(mContext, list.data);
                            horizontalListView.setAdapter(porjectAdapter);
                            getThings(getThingsDay(day));
                        } else {
                            // With no projects, the strip gets an empty adapter and the no-data
                            // text is shown; projectView is not cleared in this branch.
                            porjectAdapter = new PorjectAdapterNew(mContext, list.data);
                            horizontalListView.setAdapter(porjectAdapter);
                            nodataTxv.setVisibility(View.VISIBLE);
                        }
                        // The count label is set in both branches; for example, no projects give
                        // 我的项目(0).
                        porjectMemberTxv.setText("我的项目(" + list.data.size() + ")");

                    } else {
                        ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, jsonObj);
            }

            // Only the base handler runs on failure.
            @Override
            public void onFailure(Throwable e, JSONObject jsonObj) {
                super.onFailure(e, jsonObj);
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * Tab label: today plus i days, as month and day. Calendar.add rolls over month and year ends,
     * so i = -3 on the first of a month lands in the previous month.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getDay(int i) {
        Date date = new Date();
        //指定日历的Calendar类型实例
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, i);
        date = calendar.getTime();
        SimpleDateFormat sim = new SimpleDateFormat("M月d日");
        String time = sim.format(date);
        return time;
    }

    /**
     * Request date for the record APIs: today plus i days, as yyyy-MM-dd. It uses the same
     * arithmetic as getDay, so a tab's label and its request date name the same day.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getThingsDay(int i) {
        Date date = new Date();
        //指定日历的Calendar类型实例
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, i);
        date = calendar.getTime();
        SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
        String time = sim.format(date);
        return time;
    }


    /**
     * 获取项目当天记录的任务
     */
    private void getThings(final String day) {
        // Here the parameter day is the yyyy-MM-dd string and shadows the static offset day; it
        // follows the enterprise key and projectId in the path.
        final RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.dailylog.example/api/thing/projectdaylist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + projectId + "/" + day, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("getThings", "getThings   " + jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        // A project's day list comes back as employees, each carrying their
                        // things, so it is parsed as GetEmployeelist and drawn with AddView.
                        GetEmployeelist list = gson.fromJson(jsonObj.toString(), GetEmployeelist.class);
                        // The no-data text depends only on the list size, so a list whose entries
                        // all lack things hides it yet adds no cards.
                        if (list.data.size() <= 0) {
                            nodataTxv.setVisibility(View.VISIBLE);
                        } else {
                            nodataTxv.setVisibility(View.GONE);
                        }
                        // Cleared before rebuilding, so a response replaces the content rather
                        // than appending to it.
                        projectView.removeAllViews();
                        for (int i = 0; i < list.data.size(); i++) {
                            AddView(list.data.get(i), day);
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
            public void onFailure(Throwable e, JSONObject jsonObj) {
                super.onFailure(e, jsonObj);
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    /**
     * 获取下属记录的任务
     */
    private void getMemberThings(String day) {
        // employees must be set before this runs, since its account id goes into the path between
        // the enterprise key and the date.
        final RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.dailylog.example/api/thing/subordinatespagedaylist/" + SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + employees.getAccountId() + "/" + day, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("getMemberThings", "getMemberThings   " + jsonObj.toString());
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        // A subordinate's day list comes back grouped by project, so it is parsed
                        // as GetProjectList and drawn with AddMemberView.
                        GetProjectList list = gson.fromJson(jsonObj.toString(), GetProjectList.class);
                        if (list.data.size() <= 0) {
                            nodataTxv.setVisibility(View.VISIBLE);
                        } else {
                            nodataTxv.setVisibility(View.GONE);
                        }
                        projectView.removeAllViews();
                        // The header goes in right after clearing, so it stays above the project
                        // cards; it reads employees when the response arrives, not when the
                        // request was sent.
                        addMemberInfoView();
                        for (int i = 0; i < list.data.size(); i++) {
                            AddMemberView(list.data.get(i), day);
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
            public void onFailure(Throwable e, JSONObject jsonObj) {
                super.onFailure(e, jsonObj);
            }


            @Override
            public void onFinish() {
                super.onFinish();
            }

        });
    }

    @SuppressLint("CutPasteId")
    private void AddView(final Employees data, final String day) {
        // One card per employee in a project's day, with name, avatar, department and one row per
        // thing; a card with no things is built but not added to projectView.
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.item_report_employee_list, null);
        TextView nameTxv = (TextView) mView.findViewById(R.id.project_name_txv);
        TextView bumenTxv = (TextView) mView.findViewById(R.id.report_bumen_txv);
        CircleImageView avatar = (CircleImageView) mView.findViewById(R.id.avatar);
        LinearLayout addItemLL = (LinearLayout) mView.findViewById(R.id.item_addview);
        nameTxv.setText(data.getFullName());
        ImageUntil.loadHeadImage(mContext, data.getAvatar(), avatar);
        bumenTxv.setText(data.getDepartmentName());
        if (data.things != null && data.things.size() > 0) {
            for (int i = 0; i < data.things.size(); i++) {
                addItemView(addItemLL, data.things.get(i));
            }
            mView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            projectView.addView(mView);
        }

    }

    /**
     * Appends one row showing the thing's summary to the given card's item container; both AddView
     * and AddMemberView use it.
     */
    private void addItemView(LinearLayout ll, Thing thing) {
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.item_home_project_item, null);
        TextView nameTxv = (TextView) mView.findViewById(R.id.project_name_txv);
        nameTxv.setText(thing.summary);
        mView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        ll.addView(mView);
    }

    @SuppressLint("CutPasteId")
    private void AddMemberView(final Project data, final String day) {
        // One card per project in a subordinate's day, titled with the project name and listing
        // its things; like AddView, it adds the card only when there are things.
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.item_home_project_list, null);
        TextView nameTxv = (TextView) mView.findViewById(R.id.project_name_txv);
        LinearLayout addItemLL = (LinearLayout) mView.findViewById(R.id.item_addview);
        nameTxv.setText(data.projectName);
        if (data.things != null && data.things.size() > 0) {
            for (int i = 0; i < data.things.size(); i++) {
                addItemView(addItemLL, data.things.get(i));
            }
            mView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            projectView.addView(mView);
        }

    }

    @SuppressLint("CutPasteId")
    private void addMemberInfoView() {
        // Header card for the currently selected subordinate, showing name and avatar.
        View mView = LayoutInflater.from(mContext).inflate(
                R.layout.item_report_member_item, null);
        TextView nameTxv = (TextView) mView.findViewById(R.id.project_name_txv);
        TextView bumenTxv = (TextView) mView.findViewById(R.id.report_bumen_txv);
        CircleImageView avatar = (CircleImageView) mView.findViewById(R.id.avatar);
        nameTxv.setText(employees.getFullName());
        ImageUntil.loadHeadImage(mContext, employees.getAvatar(), avatar);
        // Added straight to projectView, which getMemberThings has just cleared.
        projectView.addView(mView);
    }


}
