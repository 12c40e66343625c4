/*
 * Shows the current enterprise's members grouped by department and, for admins, a count of pending
 * new members. Each time the screen starts, onStart sends two independent GET requests keyed by
 * the enterprise id stored in shared preferences. The first response rebuilds the member list: one
 * inflated section per department, with a nested row for each employee. The second shows or hides
 * the new-member row and its count badge. Admin visibility comes from the static ApiUtils.ISADDMIN
 * flag, which is read both in initView and in the count callback. Tapping an employee row opens
 * the detail screen with that employee's account id in the bundle.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetDepartmentList;
import app.easy.report.data.GetNewMemberSize;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Department;
import app.easy.report.info.Employees;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("CutPasteId") public class EnterpriseMembersActivity extends BaseActivity {

    ImageView homeImg,addmember;
    LinearLayout addViewLL;
    TextView memberSize;
    
    /**
     * newMemberRl is the row leading to the pending-member list; its visibility is set first in
     * initView and again by the count response. projectRl opens the organisation structure screen.
     */
    RelativeLayout newMemberRl,projectRl;

    /**
     * Starts empty and is replaced wholesale by each successful list response; nothing else writes
     * to it.
     */
    List<Department> departments=new ArrayList<Department>();

    @Override
    protected void loadContentView() {
        this.mContext = this;
        setContentView(R.layout.activity_enterprise_members);
    }

    @Override
    protected void initView() {
        addViewLL = (LinearLayout) this.findViewById(R.id.framework_addview);
        homeImg=(ImageView) this.findViewById(R.id.homeImg);
        addmember=(ImageView) this.findViewById(R.id.addmember);
        newMemberRl=(RelativeLayout) this.findViewById(R.id.new_member_ll);
        projectRl=(RelativeLayout) this.findViewById(R.id.project_ll);
        // For non-admins the invite icon is INVISIBLE, so it keeps its layout space, while the
        // new-member row is GONE and collapses. getNewMembersSize may change the row's visibility
        // again once its response arrives.
        if(ApiUtils.ISADDMIN)
        {
            addmember.setVisibility(View.VISIBLE);
            newMemberRl.setVisibility(View.VISIBLE);
        }else{
            newMemberRl.setVisibility(View.GONE);
            addmember.setVisibility(View.INVISIBLE);
        }
        memberSize=(TextView) this.findViewById(R.id.membersize);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(this);
        newMemberRl.setOnClickListener(this);
        projectRl.setOnClickListener(this);
        addmember.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                //返回事件
                this.finish();
                break;
            case R.id.addmember:
                //邀请
                startActivity(ContactCreateActivity.class);
                break;
            case R.id.new_member_ll:
                //新成员列表
                startActivity(NewMemberListActivtiy.class);
                break;
            case R.id.project_ll:
                // An empty stored enterprise id counts as not bound to an enterprise. In that case
                // the user gets a toast asking them to bind one first, and the structure screen is
                // not opened.
                if(SharePreferenceUtil.getParam("ENTERPRISE","").equals(""))
                {
                    ToastUtil.ToastMsgShort(mContext,"请先绑定企业");
                }else {
                    Intent intent = new Intent(mContext, FrameworkActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        // Both requests are sent before super.onStart and on every start, not just the first.
        // Returning from the detail screen, for example after a member was removed there,
        // therefore reloads the list and the count.
        getEnterpriseMembers();
        getNewMembersSize();
        super.onStart();
    }

    private void getEnterpriseMembers() {

        RequestParams params = new RequestParams();
        try {
            HttpUtil.get(this.mContext,
                    "https://web.memberhub.example/api/employee/list/" + SharePreferenceUtil.getParam("ENTERPRISE", "")
                            , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("EnterpriseMembers", jsonObj.toString());
                                // An errCode of "0" is the success signal. Any other code shows
                                // the server's "msg" text as a toast and leaves the current list
                                // untouched.
                                if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                                    GetDepartmentList reply = gson.fromJson(jsonObj.toString(), GetDepartmentList.class);
                                    departments = reply.data;
                                    // Old sections are cleared before new ones are added; without
                                    // this, each onStart would append a duplicate copy of every
                                    // department.
                                    addViewLL.removeAllViews();
                                    for(int i=0;i<departments.size();i++)
                                    {
                                        // Departments whose employee list is null or empty get no
                                        // section at all. For example, departments with 2, 0 and 5
                                        // employees produce two headers and seven rows.
                                        if(departments.get(i).employees!=null&&departments.get(i).employees.size()>0){
                                            AddView(departments.get(i));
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getNewMembersSize() {

        RequestParams params = new RequestParams();
        try {
            HttpUtil.get(this.mContext,
                    "https://web.memberhub.example/api/employee/newlistcount/" + SharePreferenceUtil.getParam("ENTERPRISE", "")
                    , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                                    GetNewMemberSize reply = gson.fromJson(jsonObj.toString(), GetNewMemberSize.class);
                                    // With a count of 3, an admin sees the row and the badge "3";
                                    // a non-admin keeps the row hidden although the badge is made
                                    // visible inside it. With a count of 0, both are hidden, even
                                    // for an admin.
                                    if(reply.data>0)
                                    {
                                        newMemberRl.setVisibility(ApiUtils.ISADDMIN ? View.VISIBLE : View.GONE);
                                        memberSize.setVisibility(View.VISIBLE);
                                        // Concatenating with an empty string hands setText a
                                        // String, so it displays the number as text rather than
                                        // treating it as a value for another overload.
                                        memberSize.setText(""+reply.data);
                                    }else{
                                        memberSize.setVisibility(View.GONE);
                                        newMemberRl.setVisibility(View.GONE);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one department section: it inflates the header layout, sets the department name, adds
     * one row per employee into the section's inner container, and only then appends the finished
     * section to addViewLL. The caller guarantees employees is non-null and non-empty.
     */
    private void AddView(Department department) {
        View master = LayoutInflater.from(mContext).inflate(R.layout.item_enterprise_member, null);
        TextView title= (TextView) master.findViewById(R.id.list_contact_side);
        LinearLayout addView = (LinearLayout) master.findViewById(R.id.addviewll);
        title.setText(department.departmentName);

        for (int i=0;i<department.employees.size();i++)
        {
            AddView(addView,department.employees.get(i));
        }
        addViewLL.addView(master);
    }

    /**
     * Adds a single employee row to the given section container. The employee is final so that
     * each row's click listener captures its own record and opens the detail screen for that row's
     * account id.
     */
    private void AddView(LinearLayout addView, final Employees employee) {
        View master = LayoutInflater.from(mContext).inflate(R.layout.item_enterprise_members, null);
        TextView title= (TextView) master.findViewById(R.id.list_contact_fullname);
        CircleImageView avatar= (CircleImageView) master.findViewById(R.id.list_contact_avatar);


        title.setText(employee.getFullName());
        // The avatar is loaded by ImageUntil using the employee's avatar value, directly into the
        // row's circular image view.
        ImageUntil.loadHeadImage(mContext,employee.getAvatar(),avatar);

        master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("AccountId",employee.getAccountId());
                startActivity(EnterpriseMembersDetailActivity.class,bundle);
            }
        });
        addView.addView(master);
    }

}
