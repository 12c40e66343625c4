/*
 * Shows one project's details and lets the user edit them through a remote API. getProject fetches
 * the project by the id from the launch bundle, copies its fields into public static values and
 * the text views, and makes the screen read-only for users who are neither the leader nor flagged
 * as admin. Edits come back through the static handler or through the status and priority dialogs.
 * These call changeProject, changeProjectleader, addProjectMember or removeProjectMember, and each
 * one posts JSON built from the static values. When errCode is "0", the reply updates the views or
 * the member grid. Because the submitted values are static, whatever writes them before message 2
 * or 3 is sent decides what gets posted.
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
import app.easy.report.data.GetProject2Info;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.EnterpriseMember;
import app.easy.report.info.Project2;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;
import app.easy.report.view.GridViewForScrollView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeProjectActivity extends BaseActivity {

	TextView createProjectTxv;
	ImageView homeImg;
	ImageView image1;
	ImageView image3;
	ImageView image4;
	ImageView image5;
	ImageView image6;
	ImageView image7;
	//项目名
	LinearLayout projectNamell;
	TextView projectNameTxv;
	//项目负责人
	LinearLayout projectLeaderll;
	CircleImageView projectLeaderImg;
	TextView projectLeaderTxv;
	//项目描述
	LinearLayout projectDescriptionsll;
	TextView projectDescriptionsTxv;
	//项目状态
	LinearLayout projectStatusCodell;
	TextView projectStatusCodeTxv;
	//状态描述
	LinearLayout projectStatusNotell;
	TextView projectStatusNoteTxv;
	//项目优先级
	LinearLayout projectPriorityll;
	TextView projectPriorityTxv;
	//项目成员
	GridViewForScrollView gridViewForScrollView;
	
	String projectId;
	/**
	 * Member list behind the grid. getProject, handler message 1 and removeProjectMember replace
	 * the list object rather than edit it, so each of them also builds a new adapter around the
	 * new list.
	 */
	ArrayList<EnterpriseMember> employees = new ArrayList<EnterpriseMember>();
	GridViewMemberAdapter adapter;
	/**
	 * Last project loaded by getProject. It stays null until the first successful reply, and the
	 * remove-member grid cell reads its leader id.
	 */
	Project2  projectInfo;
	/**
	 * Created in initData. Message 1 replaces the member list, 2 posts the profile, 3 posts the
	 * leader change, and 4 and 5 add or remove the members in msg.obj. Because the field is
	 * static, it holds the handler of the most recently initialised instance.
	 */
	public static Handler handler;
	

	//需要提交的东西
	public static String name = "";
	/**
	 * changeProject and changeProjectleader send these values. statusCodeint and prioritycode
	 * carry the numeric codes, while statusCode and priority hold the matching display labels.
	 */
	public static String code = "";
	public static String statusCode;
	public static Integer statusCodeint ;
	public static String statusNote = "";
	public static String priority ;
	public static Integer prioritycode ;
	public static String description = "";
	public static String leaderId = "";
	public static String leaderName = "";
	/**
	 * Only used to redraw the leader image after a successful leader change; getProject never sets
	 * it.
	 */
	public static String avatar =  "";
	
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView( R.layout.activity_change_project );
		// Every request URL this screen builds ends with this id.
		projectId = this.getExtraByBundle( "projectId" );
		// Only the text and leader fields are reset here. statusCode, statusCodeint, statusNote,
		// priority and prioritycode keep whatever an earlier instance left until getProject
		// overwrites them.
		name = "";
		 code = "";
		 description = "";
		leaderId = "";
		 leaderName = "";
		 avatar =  "";
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		createProjectTxv = (TextView) findViewById( R.id.create_project_Txv );
		homeImg = (ImageView) findViewById( R.id.homeImg );
		image1 = (ImageView) findViewById( R.id.image1 );
		image3 = (ImageView) findViewById( R.id.image3 );
		image4 = (ImageView) findViewById( R.id.image4 );
		image5 = (ImageView) findViewById( R.id.image5 );
		image6 = (ImageView) findViewById( R.id.image6 );
		image7 = (ImageView) findViewById( R.id.image7 );
		
		projectNamell = (LinearLayout) findViewById( R.id.projectNamell );
		projectNameTxv = (TextView) findViewById( R.id.projectNameTxv );
		projectLeaderll = (LinearLayout) findViewById( R.id.project_leader_ll );
		projectLeaderImg =(CircleImageView) findViewById( R.id.project_leader_Img );
		projectLeaderTxv =(TextView) findViewById( R.id.project_leader_Txv );
		
		
		projectDescriptionsll = (LinearLayout) findViewById( R.id.project_descriptions_ll );
		projectDescriptionsTxv = (TextView) findViewById( R.id.project_descriptions_Txv);
		
		projectStatusCodell = (LinearLayout) findViewById( R.id.project_statusCode_ll);
		projectStatusCodeTxv = (TextView) findViewById( R.id.project_statusCode_Txv );
		projectStatusNotell = (LinearLayout) findViewById( R.id.project_statusNote_ll);
		projectStatusNoteTxv = (TextView) findViewById( R.id.project_statusNote_Txv );
		projectPriorityll = (LinearLayout) findViewById( R.id.project_priority_ll );
		projectPriorityTxv = (TextView) findViewById( R.id.project_priority_Txv );
		
		
		gridViewForScrollView = (GridViewForScrollView) findViewById( R.id.member_detail_gridview );

		
		
		// The adapter wraps the still-empty list so the grid exists before the network reply
		// arrives.
		adapter = new GridViewMemberAdapter(mContext,employees);
		gridViewForScrollView.setAdapter( adapter );
		
	}

	@Override
	protected void initData() {
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The sender's list becomes the member list itself, so later add or remove
					// replies change that same object.
					employees = (ArrayList<EnterpriseMember>) msg.obj;
					adapter = new GridViewMemberAdapter(mContext,employees);
					gridViewForScrollView.setAdapter( adapter );
					break;
				case 2:
					changeProject();
					break;
				case 3:
					changeProjectleader();
					break;
				case 4:
					addProjectMember((ArrayList<EnterpriseMember>) msg.obj);
					break;
				case 5:
					removeProjectMember((ArrayList<EnterpriseMember>) msg.obj);
					break;
					
					
				}
				super.handleMessage(msg);
			}
			
		};
		

		// Loading starts only after the handler exists, so the handler is ready by the time any
		// reply or message arrives.
		getProject();
		
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener( this );
		createProjectTxv.setOnClickListener( this );
		projectNamell.setOnClickListener( this );
		projectLeaderll.setOnClickListener( this );
		projectDescriptionsll.setOnClickListener( this );
		projectStatusCodell.setOnClickListener( this );
		projectStatusNotell.setOnClickListener( this );
		projectPriorityll.setOnClickListener( this );
		gridViewForScrollView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions past the members are action cells. With 3 members, positions 0 to 2
				// open a member's detail, 3 opens the add screen and 4 opens the remove screen.
				if (employees.size() == position) {
					Bundle bundle = new Bundle();
					bundle.putString("projectId", projectId);
					bundle.putString("title", "添加成员");
					startActivity(ChangeProjectAddMemberActivity.class,bundle);
				}else if (employees.size() + 1 == position) {
					// The remove screen opens only when there is someone to remove. It receives
					// every member's account id, plus the leader id from projectInfo under the key
					// "projectInfo".
					if (employees.size() > 0) {
						Bundle bundle = new Bundle();
						ArrayList<String> list = new ArrayList<String>();
						for (int i = 0; i < employees.size(); i++) {
							list.add(employees.get(i).accountId);
						}
						bundle.putStringArrayList("list", list);
						bundle.putString("delete", "delete");
						bundle.putString("title", "移除成员");
						bundle.putString("projectInfo", projectInfo.leaderId);
						startActivity(ChangeProjectAddMemberActivity.class,bundle);
					}
				}else {
					Bundle bundle = new Bundle();
					bundle.putString("AccountId", employees.get(position).accountId);
					startActivity(EnterpriseMembersDetailActivity.class,bundle);	
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		// The name, description and status note rows all open the same text editing screen, told
		// apart only by the title and the prefilled body in the bundle.
		switch (v.getId()) {
		case R.id.homeImg:
			this.finish();
			break;
		case R.id.projectNamell:
			Bundle bundle = new Bundle();
			bundle.putString("title", "项目名");
			bundle.putString("body", projectNameTxv.getText().toString());
			startActivity(ChangeProjectTextActivity.class,bundle);
			break;
		case R.id.project_leader_ll:
			// The leader row opens the admin list without passing the project id.
			startActivity(ProjectAdminsActivity.class);
			break;
		case R.id.project_descriptions_ll:
			Bundle bundleDescriptions = new Bundle();
			bundleDescriptions.putString("title", "项目描述");
			bundleDescriptions.putString("body", projectDescriptionsTxv.getText().toString());
			startActivity(ChangeProjectTextActivity.class,bundleDescriptions);
			break;
		case R.id.project_statusCode_ll:
			ShowStatusDialog();
			break;
		case R.id.project_statusNote_ll:
			
			Bundle bundleStatusNote = new Bundle();
			bundleStatusNote.putString("title", "状态描述");
			bundleStatusNote.putString("body", projectStatusNoteTxv.getText().toString());
			startActivity(ChangeProjectTextActivity.class,bundleStatusNote);
			break;	
		case R.id.project_priority_ll:
			ShowPriorityDialog();
			break;
		}
	}

	//获取项目信息
		private void getProject()
		{
			RequestParams  params = new RequestParams();
			try {
				// The project id is appended to the path. A failed request runs only the base
				// failure handling, so the screen keeps its empty views.
				HttpUtil.get(mContext , "https://server.example/api/project/info/"+projectId , params, new JsonHttpResponseHandler(){

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObj)
					{
						super.onFailure( throwable, jsonObj );
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}

					@Override
					public void onSuccess(int responseCode, JSONObject jsonObj)
					{
						try {
							Log.i("LOG",jsonObj.toString());
							// errCode "0" marks success, and any other value shows the server's
							// msg as a toast. An exception while parsing, such as a missing key or
							// a null field, is printed and skips the rest of this block.
							if (jsonObj != null && jsonObj.getString("errCode").equals("0"))
							{
								GetProject2Info reply = gson.fromJson(jsonObj.toString(), GetProject2Info.class);
								projectInfo = reply.data;
								
								name = projectInfo.projectName;
								code = projectInfo.projectCode;
								// Only status codes 10 and 99 and priorities 0, 1 and 2 are
								// mapped. For example, statusCode "99" sets statusCodeint to 99
								// and the label to 已结束, while any other code leaves both status
								// fields as they were.
								if(projectInfo.statusCode.equals("10")){
									statusCodeint = 10;
									statusCode = "进行中";
								}else if (projectInfo.statusCode.equals("99")) {
									statusCodeint = 99;
									statusCode = "已结束";
								}
								if (projectInfo.priority.equals("0")) {
									prioritycode = 0;
									priority = "低";
								}else if (projectInfo.priority.equals("1")) {
									prioritycode = 1;
									priority = "中";
								}else if (projectInfo.priority.equals("2")) {
									prioritycode = 2;
									priority = "高";
								}
								statusNote = projectInfo.statusNote;
								description = projectInfo.description;
								
								projectNameTxv.setText( projectInfo.projectName );
								projectStatusCodeTxv.setText( statusCode );
								projectPriorityTxv.setText( priority );
								projectStatusNoteTxv.setText( statusNote );
								projectDescriptionsTxv.setText( projectInfo.description );
								
								
								// Users who are neither the project leader nor flagged by
								// ApiUtils.ISADDMIN get a read-only view: the six image views are
								// hidden, and every editable row and the member grid are disabled.
								if (!projectInfo.leaderId.equals(DataHelper.get(mContext).getAccount().getAccountId())&& !ApiUtils.ISADDMIN) {
									image1.setVisibility( View .INVISIBLE);
									image4.setVisibility( View .INVISIBLE);
									image5.setVisibility( View .INVISIBLE);
									image6.setVisibility( View .INVISIBLE);
									image7.setVisibility( View .INVISIBLE);
									createProjectTxv.setEnabled( false );
									createProjectTxv.setFocusable( false );
									projectNamell.setEnabled( false );
									projectNamell.setFocusable( false );
									projectDescriptionsll.setEnabled( false );
									projectDescriptionsll.setFocusable( false );
									projectStatusCodell.setEnabled( false );
									projectStatusCodell.setFocusable( false );
									projectStatusNotell.setEnabled( false );
									projectStatusNotell.setFocusable( false );
									projectPriorityll.setEnabled( false );
									projectPriorityll.setFocusable( false );
									gridViewForScrollView.setEnabled( false );
									gridViewForScrollView.setFocusable( false );
									gridViewForScrollView.setFocusableInTouchMode( false );
									image3.setVisibility( View.INVISIBLE);
									
									projectLeaderll.setEnabled( false );
									projectLeaderll.setFocusable( false );
								}
								ImageUntil.loadHeadImage( mContext, projectInfo.leaderAvatar, projectLeaderImg );
								
								// Copied out so a later leader change starts from the current
								// leader.
								leaderId = projectInfo.leaderId;
								
								leaderName = projectInfo.leaderName;
								projectLeaderTxv.setText( projectInfo.leaderName );
								// The grid now shows projectInfo's own member list object.
								employees = projectInfo.members;
								adapter = new GridViewMemberAdapter(mContext,employees);
								gridViewForScrollView.setAdapter( adapter );
							}
							else 
							{
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess( responseCode, jsonObj );
					}
				});
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//更新项目信息
		private void changeProject()
		{
			// All six fields are sent every time, so changing one field resubmits the others from
			// the static values as last loaded or set.
			JSONObject  params = new JSONObject();
			try {
				params.put("projectName",name );
				params.put("projectCode",code );
				params.put("statusCode",statusCodeint );
				params.put("statusNote",statusNote );
				params.put("priority",prioritycode );
				params.put("description",description );
				HttpUtil.post(mContext ,"https://server.example/api/project/modifyprofile/"+projectId , params, new JsonHttpResponseHandler(){

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObj)
					{
						super.onFailure( throwable, jsonObj );
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj)
					{
						try {
							Log.i("LOG",jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("errCode").equals("0"))
							{
								
								// On success the views are redrawn from the same static values
								// that were sent. The status label is not touched here, because
								// the dialog already set it.
								projectNameTxv.setText( name );
								projectStatusNoteTxv.setText( statusNote );
								projectPriorityTxv.setText( priority + "" );
								projectDescriptionsTxv.setText( description );
								
								
							}
							else 
							{
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess( statusCode, jsonObj );
					}
				});
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//修改负责人
		private void changeProjectleader()
		{
			JSONObject  params = new JSONObject();
			try {
				params.put("leaderId",leaderId );
				// The path carries the enterprise id saved in shared preferences under ENTERPRISE,
				// then the project id; only leaderId goes in the body.
				HttpUtil.post(mContext ,"https://server.example/api/project/changeleader/"+SharePreferenceUtil.getParam("ENTERPRISE", "")+"/"+projectId , params, new JsonHttpResponseHandler(){

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObj)
					{
						super.onFailure( throwable, jsonObj );
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj)
					{
						try {
							Log.i("LOG",jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("errCode").equals("0"))
							{
								
								// The new leader's avatar and name show at once. getProject then
								// reloads everything, which also reapplies the read-only check
								// against the new leader.
								ImageUntil.loadHeadImage( mContext, avatar, projectLeaderImg );
								projectLeaderTxv.setText( leaderName );
								getProject();
								
								
							}
							else 
							{
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess( statusCode, jsonObj );
					}
				});
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//添加成员
		private void addProjectMember(final ArrayList<EnterpriseMember> member)
		{
			JSONObject  params = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				// Only account ids are sent, as the memberIds array; an empty list posts an empty
				// array.
				for (int i = 0; i < member.size(); i++) {
					array.put(member.get(i).accountId);
				}
				params.put("memberIds",array );
				HttpUtil.post(mContext ,"https://server.example/api/project/addmembers/"+projectId, params, new JsonHttpResponseHandler(){

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObj)
					{
						super.onFailure( throwable, jsonObj );
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj)
					{
						try {
							Log.i("LOG",jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("errCode").equals("0"))
							{
								
								// Added members are appended locally instead of being refetched,
								// and the adapter is rebuilt around the longer list.
								employees.addAll(member);
								adapter = new GridViewMemberAdapter(mContext,employees);
								gridViewForScrollView.setAdapter( adapter );
								
							}
							else 
							{
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess( statusCode, jsonObj );
					}
				});
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		//移除成员
		private void removeProjectMember(final ArrayList<EnterpriseMember> member)
		{
			JSONObject  params = new JSONObject();
			try {
				JSONArray array = new JSONArray();
				for (int i = 0; i < member.size(); i++) {
					array.put(member.get(i).accountId);
				}
				params.put("memberIds",array );
				// Same body shape as addProjectMember, sent to the remove endpoint.
				HttpUtil.post(mContext ,"https://server.example/api/project/removemembers/"+projectId , params, new JsonHttpResponseHandler(){

					@Override
					public void onFailure(Throwable throwable, JSONObject jsonObj)
					{
						super.onFailure( throwable, jsonObj );
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}

					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj)
					{
						try {
							Log.i("LOG",jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("errCode").equals("0"))
							{
								
								// Keeps each current member whose account id matches none of the
								// removed ones. For members A, B, C with [B] removed, the result
								// is A, C.
								ArrayList<EnterpriseMember> list = new ArrayList<EnterpriseMember>();
								for (int j = 0; j < employees.size(); j++) {
									boolean isEquals = true;
									for (int k = 0; k < member.size(); k++) {
										if (member.get(k).accountId.equals(employees.get(j).accountId)) {
											isEquals = false;
										}
									}
									if (isEquals) {
										list.add(employees.get(j));
									}
								}
								// clear empties the old list object before the field points at the
								// new one. After getProject, that old object is also
								// projectInfo.members.
								employees.clear();
								employees = list;
								adapter = new GridViewMemberAdapter(mContext,employees);
								gridViewForScrollView.setAdapter( adapter) ;
															
							}
							else 
							{
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess( statusCode, jsonObj );
					}
				});
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
		
		/**
		 * Each status choice sets the numeric code and the visible label, then posts the whole
		 * profile at once. The codes 10 and 99 match the ones getProject maps.
		 */
		private void ShowStatusDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_statusnote, null);

			TextView jingxingTxv = (TextView) view.findViewById(R.id.jingxing_Txv);
			TextView jieshuTxv = (TextView) view.findViewById(R.id.jieshu_Txv);
			builder.setView(view);

			final Dialog dialog = builder.show();

			jingxingTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					projectStatusCodeTxv.setText( "进行中" );
					statusCodeint = 10;
					changeProject();
					dialog.cancel();
				}
			});
			jieshuTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					projectStatusCodeTxv.setText( "已结束" );
					statusCodeint = 99;
					changeProject();
					dialog.cancel();
				}
			});
			dialog.show();
		}
		/**
		 * Each priority choice sets both the numeric code and the label before calling
		 * changeProject, because its success handler redraws the label from priority.
		 */
		private void ShowPriorityDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_priority, null);

			TextView gaoTxv = (TextView) view.findViewById(R.id.gao_Txv);
			TextView zhongTxv = (TextView) view.findViewById(R.id.zhong_Txv);
			TextView diTxv = (TextView) view.findViewById(R.id.di_Txv);
			builder.setView(view);

			final Dialog dialog = builder.show();

			gaoTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prioritycode =2;
					priority = "高";
					projectPriorityTxv.setText( "高" );
					changeProject();
					dialog.dismiss();
					
				}
			});
			zhongTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					prioritycode =1;
					priority = "中";
					projectPriorityTxv.setText( "中" );
					changeProject();
					dialog.dismiss();
					
				}
			});

			diTxv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					prioritycode =0;
					priority = "低";
					projectPriorityTxv.setText( "低" );
					changeProject();
					dialog.dismiss();			
				}
			});
			dialog.show();
		}
}
