/*
 * Shows the enterprise members available for a project as a letter-indexed list and lets the user
 * tick members to hand back to ChangeProjectActivity. The list is fetched in onStart, so every
 * return to this screen reloads it and clears the current picks. Tapping a row toggles that
 * member's checked flag and its entry in addMembers. Touching a letter on the side bar jumps to
 * the first row for that letter. The done button posts addMembers through ChangeProjectActivity's
 * static handler and closes the screen.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.ProjectAddMemberAdapter;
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
public class ChangeProjectAddMemberActivity extends BaseActivity {
	ListView teamMembersLV;
	LinearLayout noMemberLL;
	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();
	/**
	 * Members the user has ticked. It holds the same objects that are listed in TeamMembers.
	 */
	List<EnterpriseMember> addMembers = new ArrayList<EnterpriseMember>();
	ProjectAddMemberAdapter memberAdapter;
	int pageNum = 1;
	int pageSize = 20;
	private TextView dialog;
	private SideBar sideBar;
	public CharacterParser characterParser;
	public PinyinComparatorEnterpriseMember pinyinComparator;
	ImageView homeImg;
	private TextView titleTxv;
	Enterprise enterprise;
	public static final int REQUEST_DETAIL = 1;
	String projectId = "";
	String leaderId = "";
	TextView completeTxv;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_framework_members);
		projectId = getExtraByBundle("projectId");
		leaderId = getExtraByBundle("projectInfo");// leaderId
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		completeTxv = (TextView) findViewById(R.id.completeTxv);
		titleTxv = (TextView) findViewById(R.id.title_Txv);

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
		teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);
		titleTxv.setText(getExtraByBundle("title"));
	}

	@Override
	protected void initData() {
		sideBar.setTextView(dialog);
		// An adapter over the still-empty list is set here, so the side bar and row clicks have an
		// adapter before the first fetch replaces it.
		memberAdapter = new ProjectAddMemberAdapter(getApplicationContext(), TeamMembers);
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
		completeTxv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.obj = addMembers;
				// The message code depends only on whether a "list" extra was passed in: 5 if it
				// was, 4 otherwise. The receiver gets addMembers as the message object.
				ArrayList<String> list = (ArrayList<String>) getExtraObjectByBundle("list");
				if (list != null) {
					message.what = 5;
				} else {
					message.what = 4;
				}
				// The message is sent through a static field, so it reaches whatever handler
				// ChangeProjectActivity holds at that moment.
				ChangeProjectActivity.handler.sendMessage(message);
				finish();
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = memberAdapter.getPositionForSection(s.charAt(0));
				// A result of -1 means no section starts with that letter, so the list stays where
				// it is.
				if (position != -1) {
					teamMembersLV.setSelection(position);
				}

			}
		});
		teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap flips the flag and mirrors it in addMembers, so a second tap on the same
				// row removes the member again. refresh then redraws the ticks.
				if (TeamMembers.get(position).checked) {
					TeamMembers.get(position).checked = false;
					addMembers.remove(TeamMembers.get(position));
				} else {
					addMembers.add(TeamMembers.get(position));
					TeamMembers.get(position).checked = true;
				}
				memberAdapter.refresh();
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onStart() {
		// The fetch runs on every start, not only on first creation, so picks made before leaving
		// the screen are reset by the reload.
		getEnterpriseMembers();
		super.onStart();
	}

	/**
	 * Loads the selectable members for this enterprise and project. The enterprise id comes from
	 * the "ENTERPRISE" shared preference and is placed in the path before projectId.
	 */
	private void getEnterpriseMembers() {

		RequestParams params = new RequestParams();
		try {
			// 调用HttpUtil工具类
			HttpUtil.get(mContext, "https://web.vendor.example/api/project/memberselectorlist/"
					+ SharePreferenceUtil.getParam("ENTERPRISE", "") + "/" + projectId, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, org.json.JSONObject jsonObj) {
							try {
								Log.i("a", jsonObj.toString());
								if (null != jsonObj) {
									if (jsonObj.getString("errCode").equals("0")) {
										GetEnterpriseMembers members = gson.fromJson(jsonObj.toString(),
												GetEnterpriseMembers.class);
										List<EnterpriseMember> memberlist = members.data;
										// A new list is built rather than clearing the old one, so
										// the earlier adapter keeps its list until it is replaced
										// below. The picks are reset at the same time.
										TeamMembers = new ArrayList<EnterpriseMember>();
										addMembers.clear();
										ArrayList<String> list = (ArrayList<String>) getExtraObjectByBundle("list");
										// When a "list" extra of account ids is present, only
										// members whose id appears in it are kept, and the leader
										// is skipped. For example, ids [a, b, leader] against
										// members a, c and leader keep only a.
										if (list != null && list.size() > 0) {
											for (int i = 0; i < list.size(); i++) {
												for (int j = 0; j < memberlist.size(); j++) {
													if (list.get(i).equals(memberlist.get(j).accountId)) {
														if (!memberlist.get(j).accountId.equals(leaderId)) {
															TeamMembers.add(memberlist.get(j));
														}
													}
												}
											}
										}

										// The filtered list is kept only when the "delete" extra
										// equals "delete". If the extra is missing or has any
										// other value, the full fetched list replaces it.
										if (getExtraByBundle("delete") != null) {
											if (!getExtraByBundle("delete").equals("delete")) {
												TeamMembers = members.data;
											}
										} else {
											TeamMembers = members.data;
										}
										// A new adapter is installed so the side bar lookups see
										// the fetched list, matching the TeamMembers field that
										// row clicks read.
										memberAdapter = new ProjectAddMemberAdapter(getApplicationContext(),
												TeamMembers);
										teamMembersLV.setAdapter(memberAdapter);
										memberAdapter.refresh();

									} else {
										ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						;

						public void onFailure(Throwable throwable, org.json.JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						}

						;

						public void onFinish() {
							super.onFinish();
						}

						;
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
