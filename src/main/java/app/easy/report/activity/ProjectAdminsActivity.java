/*
 * Lets the user pick a project leader from the enterprise's member list and passes the choice back
 * to the project screen that opened it. The views are bound and an adapter is attached over an
 * empty list; every onStart then fetches the leader candidates from the server and swaps in a new
 * list and adapter. Tapping a row writes that member's id, name and avatar into static fields of
 * ChangeProjectActivity or CreateProjectActivity, posts message 3 to that screen's static handler,
 * and closes. Touching a letter on the side bar jumps the list to the first row under that letter.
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
public class ProjectAdminsActivity extends BaseActivity {
	ImageView homeImg;

	
	ListView teamMembersLV;/*用于团队成员列表*/

	/**
	 * Shared by the adapter and the row click handler; it is replaced wholesale after a successful
	 * fetch, so clicks index into the most recently loaded list.
	 */
	List<EnterpriseMember> TeamMembers = new ArrayList<EnterpriseMember>();/*用于存储团队成员*/
	
	/*展示空成员状态*/
	LinearLayout noMemberLL;/*用于展示没有团队成员*/
	
	private SideBar sideBar;/*字母索引，用于快速定位*/
	private TextView dialog;


	public CharacterParser characterParser;//用于联系汉字转拼音
	public PinyinComparatorEnterpriseMember pinyinComparator;

	public static final int REQUEST_DETAIL=1;
	
	Enterprise enterprise;
	
	TeamMemberAdapter memberAdapter;
	
	int pageNum=1;
	int pageSize=20;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_framework_members);

	}

	@Override
	protected void initView() {

		 homeImg=(ImageView) findViewById(R.id.homeImg);
		
		 sideBar = (SideBar) findViewById(R.id.sidrbar);
		 dialog = (TextView) findViewById(R.id.dialog);
		 
		noMemberLL=(LinearLayout) findViewById(R.id.team_detail_member_ll);
		teamMembersLV=(ListView)findViewById(R.id.team_detail_listview);

	}
	
	
	@Override
	protected void initData() {
		sideBar.setTextView(dialog);
		
		// Attaching an adapter over the still-empty list gives the list view something to draw
		// before the network reply arrives; it is always given ChangeProjectActivity's leader id,
		// even when the create screen opened this one.
		memberAdapter=new TeamMemberAdapter(getApplicationContext(), TeamMembers,ChangeProjectActivity.leaderId);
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
	                //该字母首次出现的位置
	                int position = memberAdapter.getPositionForSection(s.charAt(0));
	                // A result of -1 means no row starts with the touched letter, so the list only
	                // scrolls for letters that have members.
	                if(position != -1){
	                	teamMembersLV.setSelection(position);
	                }
	            }
	        });
		 
		 teamMembersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				// An empty "CreateProjectActivity" extra routes the choice to the change-project
				// screen; any other value routes it to the create screen.
				if(getExtraByBundle("CreateProjectActivity").equals("")){
				ChangeProjectActivity.leaderId=TeamMembers.get(position).accountId+"";
				ChangeProjectActivity.leaderName=TeamMembers.get(position).fullName;
				ChangeProjectActivity.avatar=TeamMembers.get(position).avatar;
				Message msg = new Message();
				// The receiving handler reads the static fields set just above, so they must be
				// assigned before the message is sent.
				msg.what = 3;
				ChangeProjectActivity.handler.sendMessage(msg);
				}else{
				CreateProjectActivity.leaderId=TeamMembers.get(position).accountId+"";
				CreateProjectActivity.leaderName=TeamMembers.get(position).fullName;
				CreateProjectActivity.avatar=TeamMembers.get(position).avatar;
				Message msg = new Message();
				msg.what = 3;
				CreateProjectActivity.handler.sendMessage(msg);	
				}
				finish();
			}
		});
	}
	

	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	protected void onStart() {
		// Because the fetch runs on every start, the list reloads whenever the screen becomes
		// visible again; the request is asynchronous, so rows appear only after the reply.
		getEnterpriseMembers();		
		super.onStart();
	};

	
	private void getEnterpriseMembers() {
		RequestParams params=new RequestParams();
		try {
			
			String URL="https://web.app-backend.example/api/project/leaderselectorlist/"+SharePreferenceUtil.getParam("ENTERPRISE", "");

			HttpUtil.get(mContext,URL, params, new JsonHttpResponseHandler() {
						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								// An errCode of "0" counts as success; any other code shows the
								// server's msg text as a short toast.
								if (jsonObj != null
										&& jsonObj.getString("errCode").equals(
												"0")) {
									GetEnterpriseMembers members = gson
											.fromJson(jsonObj.toString(),
													GetEnterpriseMembers.class);
									
									// A new adapter is built because the old one still holds the
									// previous list object.
									TeamMembers=members.data;
									
									memberAdapter = new TeamMemberAdapter(getApplicationContext(),TeamMembers,ChangeProjectActivity.leaderId);
									teamMembersLV.setAdapter(memberAdapter);
									memberAdapter.refresh();
									
									
								} else {
									ToastUtil.ToastMsgShort(mContext, jsonObj
											.getString("msg"));
								}
							} catch (Exception e) {
								// Parse or field errors are only logged; no message is shown to
								// the user.
								e.printStackTrace();
							}

							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable e, JSONObject jsonObj) {
							super.onFailure(e, jsonObj);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
