/*
 * Lists enterprise members so the user can pick project members, in add mode or in remove mode
 * depending on the "delete" extra. Each onStart fetches the member list and rebuilds TeamMembers
 * (the rows shown) and addMembers (the selection) from the "list" extra of account ids; the leader
 * is then dropped and the adapter is rebound. Tapping a row toggles its checked flag and keeps
 * addMembers in step with it. The complete button hands addMembers to
 * CreateProjectActivity.handler as message 1 and closes the screen. Letters touched on the SideBar
 * scroll the list through the adapter's section positions.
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
public class ProjectAddMemberActivity extends BaseActivity {

	ImageView homeImg;
	TextView titleTxv, completeTxv;

	/**
	 * Replaced wholesale on each successful fetch, so the adapter must be rebuilt afterwards to
	 * show the new list.
	 */
	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();
	/**
	 * The result handed back on completion. It is cleared at the start of every successful fetch
	 * and then seeded again.
	 */
	List<EnterpriseMember> addMembers = new ArrayList<EnterpriseMember>();

	ProjectAddMemberAdapter memberAdapter;
	LinearLayout noMemberLL;
	ListView teamMembersLV;
	Enterprise enterprise;
	int pageNum = 1, pageSize = 20;

	// 汉字转换成拼音的类
	public CharacterParser characterParser;
	public PinyinComparatorEnterpriseMember pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;

	public static final int REQUEST_DETAIL = 1;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_framework_members);
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		completeTxv = (TextView) findViewById(R.id.completeTxv);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		// The remove title appears only when the extra equals "delete"; a missing extra or any
		// other value gives the add title.
		if (getExtraByBundle("delete") != null) {
			if (getExtraByBundle("delete").equals("delete")) {
				titleTxv.setText("移除成员");
			} else {
				titleTxv.setText("添加成员");
			}
		} else {
			titleTxv.setText("添加成员");
		}
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// 获取成员的LinearLayout
		noMemberLL = (LinearLayout) findViewById(R.id.team_detail_member_ll);
		// 用来读取成员的ListView
		teamMembersLV = (ListView) findViewById(R.id.team_detail_listview);
	}

	@Override
	protected void initData() {
		sideBar.setTextView(dialog);
		memberAdapter = new ProjectAddMemberAdapter(getApplicationContext(),
				TeamMembers);
		teamMembersLV.setAdapter(memberAdapter);

	}

	@Override
	protected void setListener() {

		homeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProjectAddMemberActivity.this.finish();
			}
		});

		completeTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The list object itself is sent as obj with what 1. CreateProjectActivity.handler
				// is static and must already exist when this runs.
				Message message = new Message();
				message.obj = addMembers;
				message.what = 1;
				CreateProjectActivity.handler.sendMessage(message);
				ProjectAddMemberActivity.this.finish();
			}
		});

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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Putting the literal first makes a missing "delete" extra count as add mode. In
				// delete mode the mapping is inverted: clearing a member's checked flag adds it to
				// addMembers, and setting the flag removes it.
				if ("delete".equals(getExtraByBundle("delete"))) {
					if (TeamMembers.get(position).checked) {

						TeamMembers.get(position).checked = false;
						addMembers.add(TeamMembers.get(position));
					} else {
						addMembers.remove(TeamMembers.get(position));
						TeamMembers.get(position).checked = true;
					}
				} else {
					if (TeamMembers.get(position).checked) {
						TeamMembers.get(position).checked = false;
						addMembers.remove(TeamMembers.get(position));
					} else {
						addMembers.add(TeamMembers.get(position));
						TeamMembers.get(position).checked = true;
					}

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
		// The fetch runs on every start, so the selection is rebuilt from the extras and taps made
		// before the screen was left are dropped.
		getEnterpriseMembers();
		super.onStart();
	}

	/**
	 * 获取成员列表
	 */
	@SuppressWarnings("unchecked")
	private void getEnterpriseMembers() {
		RequestParams rParams = new RequestParams();
		try {
			// The enterprise id stored under the ENTERPRISE preference is appended to the path.
			HttpUtil.get(mContext,
					"https://api.sample-host.example/api/project/memberselectorlist/"
							+ SharePreferenceUtil
									.getParam("ENTERPRISE", ""),
					rParams, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("a",jsonObj.toString());
								// errCode is compared as the string "0". For any other value, the
								// server's "msg" is shown as a toast.
								if (null != jsonObj
										&& jsonObj.getString("errCode").equals(
												"0")) {

									GetEnterpriseMembers members = gson
											.fromJson(jsonObj.toString(),
													GetEnterpriseMembers.class);
									List<EnterpriseMember> memberlist = members.data;

									// TeamMembers now points to a new list while the adapter made
									// in initData still holds the old one; the adapter is replaced
									// at 653.
									TeamMembers = new ArrayList<EnterpriseMember>();
									addMembers.clear();

									// Account ids of members already chosen for the project.
									ArrayList<String> list = (ArrayList<String>) getExtraObjectByBundle("list");
									
									String leaderId = getIntent()
											.getStringExtra("leaderId");

									if (list != null) {
										if ("delete".equals(getExtraByBundle(
												"delete"))) {

											// Delete mode shows only members whose id appears in
											// list, and every one of them starts in addMembers.
											for (int i = 0; i < list.size(); i++) {
												for (int j = 0; j < memberlist
														.size(); j++) {
													if (memberlist.get(j).accountId
															.equals(list
																	.get(i))) {
														addMembers
																.add(memberlist
																		.get(j));
														TeamMembers
																.add(memberlist
																		.get(j));
													}
												}
											}

										} else {
											// Add mode moves already-chosen members into
											// addMembers and removes them from memberlist. They
											// are carried into the result but are not shown; the
											// rest are shown.
											for (int j = 0; j < list.size(); j++) {
												for (int i = 0; i < memberlist
														.size(); i++) {
													if (list.get(j).equals(
															memberlist.get(i).accountId)) {

														addMembers
																.add(memberlist
																		.get(i));
														memberlist.remove(i);
													}
												}
											}
											TeamMembers.addAll(memberlist);
										}
									} else {
										// With no list, every member is shown and addMembers stays
										// empty.
										TeamMembers = members.data;
									}
									
									// the project leader is not selectable
									for(int k = 0; k < TeamMembers.size(); k ++) {
										// leaderId comes from a plain intent extra. When it is
										// null, no accountId matches and no row is removed.
										if(TeamMembers.get(k).accountId.equals(leaderId)) {
											TeamMembers.remove(k);
										}
									}

									memberAdapter = new ProjectAddMemberAdapter(
											getApplicationContext(),
											TeamMembers);
									teamMembersLV.setAdapter(memberAdapter);
									memberAdapter.refresh();
								} else {
									ToastUtil.ToastMsgShort(mContext,
											jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								// A parse failure is only logged, and the previously shown list
								// stays in place.
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						// Failure and finish only delegate to the superclass; a failed request
						// leaves the list unchanged.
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
