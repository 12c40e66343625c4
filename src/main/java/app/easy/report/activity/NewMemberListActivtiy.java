/*
 * Shows the new members of the current enterprise in a ListView with a letter side bar. The
 * request runs in onStart, so the list is fetched when the screen first appears and again every
 * time it comes back to the front, for example after the detail screen closes. initData attaches
 * an adapter on the empty teamMembers list so the ListView has one before any response arrives.
 * Each successful response replaces both teamMembers and the adapter. Touching a letter jumps to
 * the first member of that section. Tapping a row opens EnterpriseMembersDetailActivity with that
 * member's accountId under the "AccountId" key.
 */
package app.easy.report.activity;

import android.os.Bundle;
import android.util.Log;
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

/**
 * 新成员列表界面
 *
 *
 */
public class NewMemberListActivtiy extends BaseActivity {
    ImageView homeImg;
    ListView teamMembersLV;
    /**
     * Starts empty and is replaced as a whole by each response; the item click reads from this
     * list, so it must stay the list the adapter was built from.
     */
    List<EnterpriseMember> teamMembers = new ArrayList<>();
    TeamMemberAdapter memberAdapter;
    public CharacterParser characterParser;
    public PinyinComparatorEnterpriseMember pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    int pageIndex = 1;
    int pageSize = 20;
    LinearLayout noMemberLL;
    TextView title;
    public static final int REQUEST_DETAIL = 1;
    TextView completeTxv;
    Enterprise enterprise;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_framework_members);
    }

    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title_Txv);
        completeTxv = (TextView) findViewById(R.id.completeTxv);
        // The complete action is hidden because this screen only browses members.
        completeTxv.setVisibility(View.GONE);
        title.setText("新成员");
        homeImg = (ImageView) findViewById(R.id.homeImg);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
        teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);
    }

    @Override
    protected void initData() {
        sideBar.setTextView(dialog);
        // Placeholder adapter on the still-empty list, so the side bar and ListView have an
        // adapter before the first response.
        memberAdapter = new TeamMemberAdapter(getApplicationContext(), teamMembers, "");
        teamMembersLV.setAdapter(memberAdapter);
    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMemberListActivtiy.this.finish();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Only the first character of the touched letter is used; getPositionForSection
                // returns -1 when no member falls in that section, and then the list stays where
                // it is.
                int position = memberAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    teamMembersLV.setSelection(position);
                }
            }
        });
        teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Bundle b = new Bundle();
                // Position i is valid for teamMembers only because the adapter is always built
                // from this same list, both in initData and after each response.
                b.putString("AccountId", teamMembers.get(i).accountId);
                startActivity(EnterpriseMembersDetailActivity.class, b);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onStart() {
        // The fetch is issued before super.onStart, and it runs on every start, not only the
        // first.
        getNewMembers();
        super.onStart();
    }
    /**
     * 获取新成员列表
     */
    private void getNewMembers() {
        RequestParams params = new RequestParams();
        String url = "";
        try {
            url = "https://service.example/api/employee/newlist/" + SharePreferenceUtil.getParam("ENTERPRISE", "");
            HttpUtil.get(mContext, url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("a", jsonObj.toString());
                        // Only errCode "0" is treated as success; any other code shows the
                        // server's msg as a toast and keeps the previous list.
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                            GetEnterpriseMembers reply = gson.fromJson(jsonObj.toString(),
                                    GetEnterpriseMembers.class);
                            // Both the list and the adapter are replaced together, which keeps the
                            // item-click index and the displayed rows in step.
                            teamMembers = reply.data;
                            memberAdapter = new TeamMemberAdapter(getApplicationContext(), teamMembers, "");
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
