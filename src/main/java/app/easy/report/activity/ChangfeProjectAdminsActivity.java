/*
 * Lets the user pick a project leader from the enterprise's members. initData binds an adapter
 * over an empty list, and every onStart reloads the members with a GET request keyed by the
 * "ENTERPRISE" preference. A successful reply replaces both TeamMembers and the adapter. The
 * adapter receives CreateProjectActivity.leaderId as the current leader. Tapping a member writes
 * that member's id, name and avatar into CreateProjectActivity's static fields and closes the
 * screen.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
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
public class ChangfeProjectAdminsActivity extends BaseActivity {
	LinearLayout noMemberLL;
	ImageView homeImg;
	TeamMemberAdapter memberAdapter;

	private SideBar sideBar;
	private TextView dialog;
	public static final int REQUEST_DETAIL = 1;
	public CharacterParser characterParser;
	public PinyinComparatorEnterpriseMember pinyinComparator;

	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();
	ListView teamMembersLV;
	int pageNum = 1, pageSize = 20;
	Enterprise enterprise;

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
		// Binding an adapter over the empty list here means the side-bar listener never finds
		// memberAdapter null, even before the first reply.
		memberAdapter = new TeamMemberAdapter(getApplicationContext(), TeamMembers, CreateProjectActivity.leaderId);
		teamMembersLV.setAdapter(memberAdapter);
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = memberAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					teamMembersLV.setSelection(position);
				}
			}
		});
		teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes TeamMembers, which matches the rows shown because onSuccess
				// replaces the list and the adapter together. The "" concatenation turns the id
				// into a String.
				CreateProjectActivity.leaderId = TeamMembers.get(position).accountId + "";
				CreateProjectActivity.leaderName = TeamMembers.get(position).fullName;
				CreateProjectActivity.avatar = TeamMembers.get(position).avatar;
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStart() {
		// onStart runs every time the screen becomes visible, so the list is fetched again each
		// time the user returns to it.
		getEnterpriseMembers();
		super.onStart();
	}

	private void getEnterpriseMembers() {
		RequestParams params = new RequestParams();
		try {
			// The enterprise id is read from shared preferences, with "" as the default, and
			// appended to the path.
			HttpUtil.get(mContext, "https://api.example/api/project/leaderselectorlist/" + SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									GetEnterpriseMembers members = gson.fromJson(jsonObj.toString(), GetEnterpriseMembers.class);
									// A new adapter is built each time instead of updating the old
									// one, so the leaderId it highlights is read fresh from
									// CreateProjectActivity.
									TeamMembers = members.data;
									memberAdapter = new TeamMemberAdapter(getApplicationContext(), TeamMembers, CreateProjectActivity.leaderId);
									teamMembersLV.setAdapter(memberAdapter);
									memberAdapter.refresh();
								} else {
									// A non-zero errCode shows the server's msg text as a short
									// toast.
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
			// A failure while starting the request is only printed; the list keeps its previous
			// contents.
			e.printStackTrace();

		}
	}

}
