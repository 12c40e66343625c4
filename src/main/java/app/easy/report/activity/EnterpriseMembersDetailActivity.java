/*
 * Shows one enterprise member's profile and lets an admin change it. The account id arrives in the
 * launching bundle under "AccountId". Each onStart fetches the profile using the enterprise id and
 * that account id, fills the text fields, and keeps the record in employee and its
 * project-creation flag in canCreateProject. Admin taps can open editors for job number and
 * position, toggle the project-creation flag with a POST, remove the member, or open the
 * department picker. A department change is applied when the public static handler receives
 * message 1: it posts the static departmentId and shows the static departmentName.
 */
package app.easy.report.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetEmployeeDetail;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Employees;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class EnterpriseMembersDetailActivity extends BaseActivity {

    ImageView homeImg,canCreateProjectImg,image1,image2,image3;
    TextView nameTxv,jobnumberTxv,departmentNameTxv,positionTxv,emialTxv,phoneTxv,addressTxv;
    CircleImageView avatar;
    LinearLayout canCreateProjectLL,teamDeletell;

    /**
     * Stays null until the first successful detail response. The job number and position taps
     * check for null before using it.
     */
    Employees employee;
    String accountId;
    /**
     * Holds 0 or 1 once loaded; 0 draws the unchecked box and any other value the checked one. It
     * is null before loading, and the toggle tap ignores that case.
     */
    Integer canCreateProject;

    /**
     * Public and static so code outside this activity can post to it. initData replaces it each
     * time it runs, so it always targets the most recently initialised instance.
     */
    public static Handler handler;
    /**
     * Package-visible statics read by setDepartment. They must be assigned before message 1 is
     * sent to handler, because setDepartment posts departmentId and displays departmentName from
     * these fields.
     */
    static String  departmentId,departmentName;

    @Override
    protected void loadContentView() {
        this.mContext = this;
        setContentView(R.layout.activity_enterprise_memberdeteil);
        // Read here because initView's self-comparison and every request URL depend on this value
        // being set.
        accountId=getExtraByBundle("AccountId");
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) this.findViewById(R.id.homeImg);
        avatar = (CircleImageView) this.findViewById(R.id.team_profile_new_avatar);
        nameTxv = (TextView) this.findViewById(R.id.team_profile_new_name);
        jobnumberTxv = (TextView) this.findViewById(R.id.team_profile_jobnumber_text);
        departmentNameTxv = (TextView) this.findViewById(R.id.team_profile_DepartmentName_text);
        positionTxv = (TextView) this.findViewById(R.id.team_profile_Position_text);
        emialTxv = (TextView) this.findViewById(R.id.team_profile_emial_text);
        phoneTxv = (TextView) this.findViewById(R.id.team_profile_phone_text);
        addressTxv = (TextView) this.findViewById(R.id.team_profile_address_text);

        canCreateProjectLL = (LinearLayout) this.findViewById(R.id.canCreateProjectll);
        teamDeletell = (LinearLayout) this.findViewById(R.id.team_delete_ll);
        canCreateProjectImg = (ImageView) this.findViewById(R.id.canCreateProjectImg);
        image1 = (ImageView) this.findViewById(R.id.image1);
        image2 = (ImageView) this.findViewById(R.id.image2);
        image3 = (ImageView) this.findViewById(R.id.image3);

        // For admins, the delete row is hidden when the viewed account is the logged-in account,
        // so an admin cannot remove themselves from this screen. For non-admins, only the
        // permission and delete rows are hidden; image1 to image3 keep their layout visibility.
        if(ApiUtils.ISADDMIN)
        {
            canCreateProjectLL.setVisibility(View.VISIBLE);
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.VISIBLE);
            image3.setVisibility(View.VISIBLE);
            if(accountId.equals((DataHelper.get(mContext)).getAccount().getAccountId()))
            {
                teamDeletell.setVisibility(View.GONE);
            }else{
                teamDeletell.setVisibility(View.VISIBLE);
            }
        }else{
            canCreateProjectLL.setVisibility(View.GONE);
            teamDeletell.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
          handler=new Handler(){
              @Override
              public void handleMessage(Message msg) {
                  // Only what == 1 triggers a department update; any other message is passed to
                  // the superclass unchanged.
                  switch (msg.what)
                  {
                      case 1:
                          setDepartment();
                          break;
                  }
                  super.handleMessage(msg);
              }
          };
    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(this);
        jobnumberTxv.setOnClickListener(this);
        positionTxv.setOnClickListener(this);
        canCreateProjectImg.setOnClickListener(this);
        departmentNameTxv.setOnClickListener(this);
        teamDeletell.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                //返回事件
                this.finish();
                break;
            case R.id.team_profile_jobnumber_text:
                // Opens the shared edit screen with title "工号" (job number), the employee's
                // account id and the current text as the initial body. The position case below
                // does the same with "职位" (position).
                if(ApiUtils.ISADDMIN && employee != null) {
                    Bundle bundleJobnumber = new Bundle();
                    bundleJobnumber.putString("title", "工号");
                    bundleJobnumber.putString("employeeId", employee.getAccountId());
                    bundleJobnumber.putString("body", jobnumberTxv.getText().toString());
                    startActivity(ChangeEnterpriseMemberActivity.class, bundleJobnumber);
                }
                break;
            case R.id.team_profile_DepartmentName_text:
                // Opens the department picker with no extras; only an admin tap does anything.
                if(ApiUtils.ISADDMIN) {
                    Intent intent = new Intent(this, EmployeeFrameworkChangeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.team_profile_Position_text:
                if(ApiUtils.ISADDMIN && employee != null) {
                    Bundle bundlePosition = new Bundle();
                    bundlePosition.putString("title", "职位");
                    bundlePosition.putString("employeeId", employee.getAccountId());
                    bundlePosition.putString("body", positionTxv.getText().toString());
                    startActivity(ChangeEnterpriseMemberActivity.class, bundlePosition);
                }
                break;
            case R.id.canCreateProjectImg:
                // Flips the flag locally before sending it: 1 becomes 0, and anything else becomes
                // 1. For example, a profile loaded with "1" shows a checked box; a tap sets 0 and
                // POSTs canCreateProject 0, and when errCode "0" comes back the box redraws
                // unchecked.
                if(canCreateProject==null){
                    break;
                }
                if(canCreateProject==1){
                    canCreateProject=0;
                }else{
                    canCreateProject=1;
                }
                setCanCreateProject();
               //修改创建项目权限
                break;
            case R.id.team_delete_ll:
                //删除该成员
                deleteMember();
                break;
        }
    }

    @Override
    protected void onStart() {
        // Refetches on every start, so edits saved in ChangeEnterpriseMemberActivity appear when
        // the user returns.
        getEmployeeDetail();
        super.onStart();
    }

    private void getEmployeeDetail() {

        RequestParams params = new RequestParams();
        try {
            HttpUtil.get(this.mContext,
                    "https://web.memberhub.example/api/employee/info/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+accountId
                    , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("jsonObj", jsonObj.getString("errCode"));
                                if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                                    GetEmployeeDetail reply = gson.fromJson(jsonObj.toString(), GetEmployeeDetail.class);
                                    employee = reply.data;
                                    ImageUntil.loadHeadImage(mContext,employee.getAvatar(),avatar);
                                    nameTxv.setText(employee.getFullName());
                                    jobnumberTxv.setText(employee.getJobNumber());
                                    departmentNameTxv.setText(employee.getDepartmentName());
                                    positionTxv.setText(employee.getPositionName());
                                    emialTxv.setText(employee.getEmail());
                                    phoneTxv.setText(employee.getPhone());
                                    addressTxv.setText(employee.getAddress());
                                    // The string flag is parsed into the Integer used by the
                                    // toggle. A non-numeric value throws and is caught below; the
                                    // text fields set above remain filled, and canCreateProject
                                    // keeps its previous value.
                                    canCreateProject = Integer.parseInt(employee.getCanCreateProject());
                                    // The icon is chosen by comparing the raw string with "0", so
                                    // any other string, such as "1", draws the checked box.
                                    if (employee.getCanCreateProject().equals("0")) {
                                        canCreateProjectImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_unchecked));
                                    } else {
                                        canCreateProjectImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_checked));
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

    private void setCanCreateProject() {

        JSONObject params = new JSONObject();
        try {
            // The request body is a JSON object carrying the already-toggled value. The URL path
            // holds the enterprise id and the employee's account id.
            params.put("canCreateProject", canCreateProject);
            HttpUtil.post(this.mContext,
                    "https://web.memberhub.example/api/employee/modifycancreateproject/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+employee.getAccountId()
                    , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("jsonObj", jsonObj.toString());
                                if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                                    // The icon is redrawn from the value that was just sent, and
                                    // only after the server reports errCode "0".
                                    if (canCreateProject==0) {
                                        canCreateProjectImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_unchecked));
                                    } else {
                                        canCreateProjectImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_checked));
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

    private void deleteMember() {

        RequestParams params = new RequestParams();
        try {
            // Removal is a GET whose path carries the enterprise id and the employee's account id;
            // no parameters are added.
            HttpUtil.get(this.mContext,
                    "https://web.memberhub.example/api/enterprise/removeemployee/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+employee.getAccountId()
                    , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("jsonObj", jsonObj.toString());
                                if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                                   // On success the screen closes, returning to the member list,
                                   // whose onStart then reloads without this member. The toast
                                   // still shows because it uses the stored context.
                                   finish();
                                    ToastUtil.ToastMsgShort(mContext, "移除成功");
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
     * Posts the static departmentId for the currently loaded employee. This needs employee to be
     * non-null, since its account id forms the last path segment.
     */
    private void setDepartment() {

        JSONObject params = new JSONObject();
        try {
            params.put("departmentId", departmentId);
            HttpUtil.post(this.mContext,
                    "https://web.memberhub.example/api/employee/modifydepartment/" + SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+employee.getAccountId()
                    , params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("jsonObj", jsonObj.toString());
                                if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                                    // Only the label changes, to the static departmentName; the
                                    // employee record is not updated here, and the next onStart
                                    // fetch replaces both.
                                    departmentNameTxv.setText(departmentName);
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
}
