/*
 * Lists the enterprise's admin candidates and makes the tapped member the new enterprise admin.
 * Each onStart fetches the candidates and installs a fresh TeamMemberAdapter over them. A side
 * letter bar jumps the list to the first member under the touched letter. Tapping a row sends a
 * change request at once. On success it records in ApiUtils.ISADDMIN whether the logged-in account
 * is still admin, then closes the screen.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.adapter.TeamMemberAdapter;
import app.easy.report.data.GetEnterprise;
import app.easy.report.data.GetEnterpriseMembers;
import app.easy.report.http.ApiUtils;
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
public class EnterpriseAdminsActivity extends BaseActivity {

	public static final int REQUEST_DETAIL = 0x01;
	ImageView homeImg;// 主页的按钮
	Enterprise enterprise;
	/**
	 * This reference is replaced on each fetch. Row clicks index into it, so it must stay the same
	 * list the current adapter was built from.
	 */
	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();
	TeamMemberAdapter memberAdapter;
	LinearLayout noMemberLL;
	ListView teamMembersLV;
	int pageIndex = 1;
	int pageSize = 20;
	TextView completeTxv;

	private SideBar sideBar;
	private TextView dialog;
	public CharacterParser characterParser;
	public PinyinComparatorEnterpriseMember pinyinComparator;

	TextView titleTxv;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_framework_members);

	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);

		sideBar = (SideBar) findViewById(R.id.sidrbar);

		completeTxv = (TextView) findViewById(R.id.completeTxv);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		titleTxv.setText("企业管理员");
		completeTxv.setVisibility(View.GONE);

		dialog = (TextView) findViewById(R.id.dialog);

		noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
		teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);

	}

	@Override
	protected void initData() {
		// 设置右侧[A-Z]快速导航栏的提示框
		sideBar.setTextView(dialog);
		// Starts with an empty list, so the ListView has an adapter before the first response
		// arrives.
		memberAdapter = new TeamMemberAdapter(getApplicationContext(),
				TeamMembers, "");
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

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = memberAdapter.getPositionForSection(s.charAt(0));
				// -1 means no member falls under that letter, and the list stays where it is.
				if (position != -1) {
					teamMembersLV.setSelection(position);
				}

			}
		});
		
		teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap starts the admin change straight away, with no confirmation step.
				changeadmin(TeamMembers.get(position).accountId);
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onStart() {
		// The candidate list is fetched again each time the screen becomes visible.
		getEnterpriseMembers();

		super.onStart();
	}

	private void getEnterpriseMembers() {
		RequestParams params = new RequestParams();
		try {
			HttpUtil.get(
					mContext,
					"https://server.example/api/enterprise/adminselectorlist/"
							+ SharePreferenceUtil.getParam("ENTERPRISE", ""),
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("企业管理员候选人", jsonObj.toString());
								if (jsonObj != null
										&& jsonObj.getString("errCode").equals(
												"0")) {
									GetEnterpriseMembers members = gson
											.fromJson(
													jsonObj.toString(),
													GetEnterpriseMembers.class);
									// The list and the adapter are replaced together, so row
									// clicks and the letter bar's lookups both use the newly
									// fetched data.
									TeamMembers = members.data;
									memberAdapter = new TeamMemberAdapter(
											getApplicationContext(),
											TeamMembers, "");
									teamMembersLV.setAdapter(memberAdapter);
									memberAdapter.refresh();
								} else {
									ToastUtil.ToastMsgShort(mContext,
											jsonObj.getString("msg"));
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

						public void onFinish() {
							super.onFinish();
						};

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Asks the server to make account id the admin of the stored enterprise, passing both ids in
	 * the request path.
	 */
	private void changeadmin(String id) {
		RequestParams params = new RequestParams();
		try {
			HttpUtil.get(
					mContext,
					"https://server.example/api/enterprise/changeadmin/"
							+ SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+id,
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("切换管理员", jsonObj.toString());
								if (jsonObj != null
										&& jsonObj.getString("errCode").equals(
												"0")) {
									GetEnterprise reply = gson
											.fromJson(
													jsonObj.toString(),
													GetEnterprise.class);
								
								// The response carries the enterprise's admin after the change.
								// Comparing it with the logged-in account decides the static
								// ISADDMIN flag.
								if (reply.data.getAdminId().equals(DataHelper.get(mContext).getAccount().getAccountId())) {
									ApiUtils.ISADDMIN=true;
								}else {
									ApiUtils.ISADDMIN=false;
								}
								ToastUtil.ToastMsgShort(mContext, "切换成功");
								// The screen closes only on success. On an error code the server's
								// msg is shown and the user can pick again.
								finish();
									
								} else {
									ToastUtil.ToastMsgShort(mContext,
											jsonObj.getString("msg"));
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

						public void onFinish() {
							super.onFinish();
						};

					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	

}
