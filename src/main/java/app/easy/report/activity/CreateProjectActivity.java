/*
 * Gathers a new project's name, description, leader, priority and member list, and posts them to
 * the server to create it. Name, description, leader and priority live in public static fields
 * that loadContentView resets and that any class can write. onStart copies them into the views
 * each time the screen returns to the front, and it defaults the leader to the signed-in account.
 * The member list arrives through the static handler, which swaps in a new list and adapter.
 * CreateProject sends everything, leaves the leader out of memberIds, and closes the screen when
 * the reply's errCode is "0".
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.adapter.GridViewMemberAdapter;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.EnterpriseMember;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.GridViewForScrollView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProjectActivity extends BaseActivity {

    TextView createProjectTxv;
    /*
    项目名
     */
    public static String name = "";
    /*
    项目id
     */
    public static String id = "";
    /*
    项目描述
     */
    public static String description = "";
    /*
    项目负责人Id
     */

    public static String leaderId = "";
    /*
    项目管理员
     */
    public static String leaderName = "";
    /**
     * Image URL or key for the leader row. onStart fills it from the account, together with
     * leaderId and leaderName, when no leader is set.
     */
    public static String avatar = "";
    /**
     * Members shown in the grid. The handler replaces this reference. The item click listener and
     * CreateProject read the field at call time, so they always see the newest list.
     */
    ArrayList<EnterpriseMember> employees = new ArrayList<EnterpriseMember>();

    /**
     * Static and replaced on every initData, so a sender reaches only the newest instance. Message
     * what 1 carries a new ArrayList<EnterpriseMember> that replaces the member grid.
     */
    public static Handler handler ;
    ImageView homeImg;
    TextView projectNameTxv;
    LinearLayout projectNamell;
    LinearLayout projectLeaderll;
    CircleImageView projectLeaderImg;
    TextView projectLeaderTxv;
    LinearLayout projectDescriptionsll;
    TextView projectDescriptionsTxv;
    GridViewForScrollView gridViewForScrollView;

    GridViewMemberAdapter adapter;
    LinearLayout projectPriorityll;
    TextView projectPriorityTxv;
    /*
    项目优先级
     */
    public static Integer priority = 0;

    Account account;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_create_project);
        // The signed-in account is read once here. onStart falls back to it when no leader is
        // chosen.
        account = DataHelper.get(mContext).getAccount();
        // Project fields are reset on every creation so that values from an earlier project do not
        // carry over.
        name = "";
        id = "";
        description = "";

        leaderId = "";
        leaderName = "";
        avatar = "";
        priority = 0;
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void initView() {
        createProjectTxv = (TextView) findViewById(R.id.create_project_Txv);
        homeImg = (ImageView) findViewById(R.id.homeImg);
        projectNamell = (LinearLayout) findViewById(R.id.projectNamell);
        projectNameTxv = (TextView) findViewById(R.id.projectNameTxv);
        projectLeaderll = (LinearLayout) findViewById(R.id.project_leader_ll);
        projectLeaderImg = (CircleImageView) findViewById(R.id.project_leader_Img);
        projectLeaderTxv = (TextView) findViewById(R.id.project_leader_Txv);
        projectDescriptionsll = (LinearLayout) findViewById(R.id.project_descriptions_ll);
        projectDescriptionsTxv = (TextView) findViewById(R.id.project_descriptions_Txv);
        projectPriorityll = (LinearLayout) findViewById(R.id.project_priority_ll);
        projectPriorityTxv = (TextView) findViewById(R.id.project_priority_Txv);
        gridViewForScrollView = (GridViewForScrollView) findViewById(R.id.member_detail_gridview);
        // The grid starts with the empty list. Later handler messages install a new adapter rather
        // than changing this one.
        adapter = new GridViewMemberAdapter(mContext, employees);
        gridViewForScrollView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // This cast is unchecked: a what 1 message must carry an
                        // ArrayList<EnterpriseMember>, or it throws ClassCastException. Other what
                        // values only reach super.
                        employees = (ArrayList<EnterpriseMember>) msg.obj;
                        adapter = new GridViewMemberAdapter(mContext, employees);
                        gridViewForScrollView.setAdapter(adapter);
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    @Override
    protected void setListener() {
        // The activity itself handles clicks on these six views, and onClick dispatches them by
        // view id.
        homeImg.setOnClickListener(this);
        createProjectTxv.setOnClickListener(this);
        projectNamell.setOnClickListener(this);
        projectLeaderll.setOnClickListener(this);
        projectDescriptionsll.setOnClickListener(this);
        projectPriorityll.setOnClickListener(this);
        gridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 *判断是否为添加成员功能
                 */
                if (employees.size() == position) {
                    /**
                     * 判断成员列表是否为空，若为空则无选中参数
                     */
                    if (employees.size() > 0) {
                        Bundle bundle = new Bundle();
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < employees.size(); i++) {
                            list.add(employees.get(i).accountId);
                        }

                        bundle.putStringArrayList("list", list);
                        bundle.putString("leaderId",leaderId);
                        startActivity(ProjectAddMemberActivity.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("leaderId",leaderId);
                        startActivity(ProjectAddMemberActivity.class, bundle);
                    }
                } else if (employees.size() + 1 == position) {
                    // Removal mode needs at least one member, so with none a tap on this cell does
                    // nothing. This branch sends "delete" instead of leaderId.
                    if (employees.size() > 0) {
                        Bundle bundle = new Bundle();
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < employees.size(); i++) {
                            list.add(employees.get(i).accountId);
                        }

                        bundle.putStringArrayList("list", list);
                        bundle.putString("delete", "delete");
                        startActivity(ProjectAddMemberActivity.class, bundle);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("AccountId", employees.get(position).accountId);
                    startActivity(EnterpriseMembersDetailActivity.class, bundle);

                }
            }
        });
    }

    /**
     * 返回界面时刷新项目信息
     */
    @Override
    protected void onStart() {
        // These views are refreshed each time the screen comes to the front, so new values in the
        // static fields show up on return.
        projectNameTxv.setText(name);
        projectDescriptionsTxv.setText(description);
        // With no leader chosen, the signed-in account becomes the leader, so the project is sent
        // with the current user as leader unless another is picked.
        if (leaderId.equals("")) {
            leaderId = account.getAccountId();
            leaderName = account.getFullName();
            avatar = account.getAvatar();
        }
        ImageUntil.loadHeadImage(mContext, avatar, projectLeaderImg);
        projectLeaderTxv.setText(leaderName);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                finish();
                break;
            case R.id.projectNamell:
                // Only a title is passed. onStart later shows whatever text is in name.
                Bundle bundle = new Bundle();
                bundle.putString("title", "项目名");
                startActivity(SetTextViewActivity.class, bundle);
                break;
            case R.id.project_leader_ll:
                Bundle bundleleader = new Bundle();
                bundleleader.putString("CreateProjectActivity", "CreateProjectActivity");
                startActivity(ProjectAdminsActivity.class, bundleleader);
                break;
            case R.id.project_descriptions_ll:
                Bundle bundleDescriptions = new Bundle();
                bundleDescriptions.putString("title", "项目描述");
                startActivity(SetTextViewActivity.class, bundleDescriptions);
                break;
            case R.id.project_priority_ll:
                ShowPriorityDialog();
                break;
            case R.id.create_project_Txv:
                CreateProject();
                break;
        }
    }

    private void CreateProject() {
        JSONObject object = new JSONObject();
        try {
            // Name and description are sent as they stand, even when empty, because no check runs
            // before the request.
            object.put("projectName", name);
            object.put("leaderId", leaderId);
            object.put("description", description);
            object.put("priority", priority);
            JSONArray array = new JSONArray();//申明一个JSON数组
            // Any member whose id equals leaderId is left out of memberIds, since the leader has
            // its own field. Example: members a, b and c with leader b send memberIds [a, c].
            for (int i = 0; i < employees.size(); i++) {
                if (!employees.get(i).accountId.equals(leaderId)) {
                    array.put(employees.get(i).accountId);
                }
            }
            object.put("memberIds", array);
            // The request path ends with the enterprise id kept in shared preferences under
            // ENTERPRISE.
            HttpUtil.post(mContext, "https://web.teamdesk.example/api/project/create/" +
                    SharePreferenceUtil.getParam("ENTERPRISE", ""), object, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {

                    try {

                        Log.i("LOG", jsonObj.toString());
                        // A reply with errCode "0" closes the screen, and any other shows the
                        // server's msg. Exceptions while reading the reply are only printed.
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {

                            finish();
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

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 优先级弹出框
     */
    private void ShowPriorityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_priority, null);
        TextView gaoTxv = (TextView) v.findViewById(R.id.gao_Txv);
        TextView zhongTxv = (TextView) v.findViewById(R.id.zhong_Txv);
        TextView diTxv = (TextView) v.findViewById(R.id.di_Txv);
        builder.setView(v);
        // builder.show() creates and shows the dialog. The final reference lets each option's
        // listener dismiss it.
        final Dialog dialog = builder.show();
        gaoTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option stores the number CreateProject sends, sets the matching label and
                // closes the dialog: 高 is 2, 中 is 1, 低 is 0.
                priority = 2;
                projectPriorityTxv.setText("高");
                dialog.dismiss();
            }
        });
        zhongTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priority = 1;
                projectPriorityTxv.setText("中");
                dialog.dismiss();
            }
        });
        diTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priority = 0;
                projectPriorityTxv.setText("低");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
