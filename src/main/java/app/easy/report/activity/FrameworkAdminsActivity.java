/*
 * Lets the user pick a department leader from the enterprise's member list and hands the choice
 * back through static fields on the calling screen. The optional title extra selects the target:
 * without it the pick goes to CreateFrameworkActivity; with it the pick goes to
 * FrameworkDetailActivity, which is also sent a message through its handler. Members are fetched
 * each time the screen starts and shown through a TeamMemberAdapter. A side letter bar scrolls the
 * list to the first member under the touched letter.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.TeamMemberAdapter;
import app.easy.report.data.GetEnterpriseMembers;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Enterprise;
import app.easy.report.info.EnterpriseMember;
import app.easy.report.utils.CharacterParser;
import app.easy.report.utils.PinyinComparatorEnterpriseMember;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.SideBar;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class FrameworkAdminsActivity extends BaseActivity {

    public  static final int REQUEST_DETAIL =1;

    ImageView homeImg;
    LinearLayout noMemberLL;
    ListView teamMembersLV;
    List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();
    Enterprise enterprise;
    private SideBar sideBar;
    private TextView dialog;
    TeamMemberAdapter memberAdapter;
    int pageIndex = 1;
    int pageSize = 20;

    public CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    public PinyinComparatorEnterpriseMember pinyinComparator;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_framework_members);
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) findViewById(R.id.homeImg);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);

        noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
        teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);
    }

    @Override
    protected void initData() {
        sideBar.setTextView(dialog);

        // An empty adapter is set up front so the list and side bar have an adapter before the
        // fetch returns. It is given the current leader id of whichever screen the title extra
        // points to.
        if (getExtraByBundle("title") == null || getExtraByBundle("title").equals("")) {
            memberAdapter = new TeamMemberAdapter(
                    getApplicationContext(), TeamMembers, CreateFrameworkActivity.leaderId);
        } else {
            memberAdapter = new TeamMemberAdapter(
                    getApplicationContext(), TeamMembers, FrameworkDetailActivity.leaderId);
        }
        teamMembersLV.setAdapter(memberAdapter);
    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = memberAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no member falls under the touched letter,
                // and in that case the list stays where it is.
                if (position != -1) {
                    teamMembersLV.setSelection(position);
                }
            }
        });

        teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index TeamMembers directly, so this relies on the adapter showing
                // that list in the same order. The static fields are written before finish, so the
                // caller can read them when it returns to the front.
                if (getExtraByBundle("title") == null || getExtraByBundle("title").equals("")) {
                    CreateFrameworkActivity.leaderId = TeamMembers.get(position).accountId + "";
                    CreateFrameworkActivity.leaderName = TeamMembers.get(position).fullName;
                    FrameworkAdminsActivity.this.finish();
                } else {
                    FrameworkDetailActivity.leaderId = TeamMembers.get(position).accountId + "";
                    FrameworkDetailActivity.leaderName = TeamMembers.get(position).fullName;
                    FrameworkDetailActivity.leaderAvatar = TeamMembers.get(position).avatar;
                    // Message code 3 is posted to FrameworkDetailActivity's static handler, so
                    // that screen is notified of the pick as well as having its static fields set.
                    Message message = new Message();
                    message.what = 3;
                    FrameworkDetailActivity.handler.sendMessage(message);
                    FrameworkAdminsActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        // Fetching in onStart reloads the members whenever the screen becomes visible.
        getEnterpriseMembers();
        super.onStart();
    }

    private void getEnterpriseMembers() {
        RequestParams params = new RequestParams();
        try {
            // The enterprise id from preferences is appended to the path, and the reply is parsed
            // with the inherited gson instance.
            HttpUtil.get(mContext, "https://portal.example/api/department/leaderselectorlist/" + SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        // On errCode "0", the list field is replaced by the parsed data and a
                        // fresh adapter is built around it, because the earlier adapter was built
                        // on the old list. Other codes show the server's msg, and exceptions are
                        // printed.
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                            GetEnterpriseMembers members = gson.fromJson(jsonObj.toString(), GetEnterpriseMembers.class);
                            TeamMembers = members.data;

                            if (getExtraByBundle("title") == null || getExtraByBundle("title").equals("")) {
                                memberAdapter = new TeamMemberAdapter(
                                        getApplicationContext(), TeamMembers, CreateFrameworkActivity.leaderId);
                            } else {
                                memberAdapter = new TeamMemberAdapter(
                                        getApplicationContext(), TeamMembers, FrameworkDetailActivity.leaderId);
                            }
                            teamMembersLV.setAdapter(memberAdapter);
                            memberAdapter.refresh();
                        } else {
                            ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
