/*
 * Shows the signed-in user's profile page. It first fills the views from the account cached in
 * DataHelper, then refreshes that account from the server, stores the account and its enterprise
 * locally, and saves the enterprise id under the ENTERPRISE preference. That preference decides
 * whether four rows (organization, members, projects, timed reports) open their screens and
 * whether onStart asks for the new-member count. The admin flag set by the profile call decides
 * whether that count is shown. Changing the avatar chains camera or gallery, a 1:1 crop and a
 * background upload, linked through request codes in onActivityResult.
 */
package app.easy.report.fragement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.activity.AboutEasyReportActivity;
import app.easy.report.activity.EnterpriseMembersActivity;
import app.easy.report.activity.EnterpriselistActivity;
import app.easy.report.activity.FrameworkActivity;
import app.easy.report.activity.GetSupportActivity;
import app.easy.report.activity.HomePageActivity;
import app.easy.report.activity.JoiningEnterpriseActivity;
import app.easy.report.activity.LoginActivity;
import app.easy.report.activity.NewEnterpriseActivity;
import app.easy.report.activity.ProfileDetailActivity;
import app.easy.report.activity.ProjectManagementActivity;
import app.easy.report.activity.TimingreportActivity;
import app.easy.report.data.GetCount;
import app.easy.report.data.GetHttp;
import app.easy.report.data.GetNewMemberSize;
import app.easy.report.data.GetPersonal;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MineFragement extends Fragment implements OnClickListener {
	private View view = null;
	/**
	 * Shared parser for every server reply here; the date pattern includes milliseconds, and
	 * serializeNulls only affects JSON written out, not parsing.
	 */
	public static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").serializeNulls().create();
	CircleImageView mineImg;
	Context mContext;
	ImageView noticePendingImg;
	TextView pendingcountTxv;
	TextView nameTxv;
	TextView memberSizeTxv;
	TextView departmentTxv;
	TextView positionTxv;
	TextView bindingTxv;
    LinearLayout profilell,over_ll ,organizationll,porject_ll,member_management_ll,timingreportll,support_ll,about_ll,enterprisell;

	Account account;
	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and may touch
	 * views; only a message with what == 1 and a Bitmap in obj changes the avatar, and any other
	 * message is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			        switch (msg.what) {
					case 1:
						mineImg.setImageBitmap((Bitmap) msg.obj);
						break;
					default:
						break;
					}
				};
	};


	/**
	 * Sets the same three fields as onAttach, so a fragment built this way has its context,
	 * preferences and cached account before it is attached.
	 */
	public MineFragement(Context context) {
		mContext = context;
		shareUtils = new SharePreferenceUtil(mContext);
		account = DataHelper.get(mContext).getAccount();
	}

	/** The system re-creates the fragment (rotation, process restore) through this one; onAttach does what the other does. */
	public MineFragement() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity becomes the context for every Intent, dialog, toast, HTTP call and
		// database lookup in this class.
		mContext = activity;
		shareUtils = new SharePreferenceUtil(mContext);
		account = DataHelper.get(mContext).getAccount();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps the soft keyboard hidden while this page is shown.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 隐藏输入法
		view = inflater.inflate(R.layout.fragement_mine, null);
		// Reads the account again so the views show the database copy as it is when the view is
		// built, not as it was at attach time.
		account = DataHelper.get(mContext).getAccount();
		// initView must run before initData, because the profile response writes into the text
		// views that initView looks up.
		initView();
		initData();
		return view;
	}

	private void initView() {
		mineImg = (CircleImageView) view.findViewById(R.id.mineImg);
		ImageUntil.loadHeadImage(mContext, account.getAvatar(), mineImg);
		mineImg.setOnClickListener(this);
		noticePendingImg=(ImageView)view.findViewById(R.id.notice_pending_img);
		nameTxv = (TextView) view.findViewById(R.id.nameTxv);
		pendingcountTxv = (TextView) view.findViewById(R.id.notice_pendingcount_txv);
		memberSizeTxv= (TextView) view.findViewById(R.id.membersize);
		departmentTxv = (TextView) view.findViewById(R.id.departmentTxv);
		positionTxv = (TextView) view.findViewById(R.id.positionTxv);
		bindingTxv = (TextView) view.findViewById(R.id.bindingTxv);
		// A missing department or position is shown as the label followed by "none", never as an
		// empty value.
		if(account.getDepartmentName() != null){
			departmentTxv.setText("部门："+ account.getDepartmentName());
		}else{
			departmentTxv.setText("部门：无");
		}

        if(account.getPositionName() != null){
            positionTxv.setText( "职位："+account.getPositionName());
        }else{
            positionTxv.setText("职位：无");
        }
		profilell=(LinearLayout)view.findViewById(R.id.profile_image_Layout);
		enterprisell=(LinearLayout)view.findViewById(R.id.enterprisell);
		organizationll=(LinearLayout)view.findViewById(R.id.organizationll);
		porject_ll=(LinearLayout)view.findViewById(R.id.porject_ll);
		over_ll=(LinearLayout)view.findViewById(R.id.over_ll);
		member_management_ll=(LinearLayout)view.findViewById(R.id.member_management_ll);
		timingreportll=(LinearLayout)view.findViewById(R.id.timingreportll);
		about_ll=(LinearLayout)view.findViewById(R.id.about_ll);
		support_ll=(LinearLayout)view.findViewById(R.id.support_ll);
		enterprisell.setOnClickListener(this);
		bindingTxv.setOnClickListener(this);
		profilell.setOnClickListener(this);
		organizationll.setOnClickListener(this);
		porject_ll.setOnClickListener(this);
		over_ll.setOnClickListener(this);
		member_management_ll.setOnClickListener(this);
		timingreportll.setOnClickListener(this);
		support_ll.setOnClickListener(this);
		about_ll.setOnClickListener(this);
		noticePendingImg.setOnClickListener(this);
		nameTxv.setText(account.getFullName());
	}

	private void initData() {
		getPersonal();
	}

	/**
	 * One listener serves every clickable view, and the view id picks the action; ids with no case
	 * do nothing.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.profile_image_Layout:
			Intent profileIntent = new Intent(mContext, ProfileDetailActivity.class);
			startActivity(profileIntent);
			break;
		case R.id.notice_pending_img:
			Intent intentNotice = new Intent(mContext, NewEnterpriseActivity.class);
			startActivity(intentNotice);
			break;
		case R.id.mineImg:
			// Avatar chooser: item 0 takes a photo and item 1 picks from the album, and both
			// results come back through onActivityResult.
			new AlertDialog.Builder(mContext).setTitle("头像").setItems(new String[] { "拍照", "相册" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Runs before either choice so that the avatar folder exists before
							// the camera writes temp.png or the crop writes personalcreate.jpg
							// into it.
							AvatarUtil.createPath();
							switch (which) {
							case 0:

								Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera saves the full-size picture to temp.png, and the
								// REQUEST_CAMERA branch of onActivityResult reads that same path.
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(AvatarUtil.AVATAR_PATH + "/temp.png")));
								MineFragement.this.startActivityForResult(openCameraIntent, REQUEST_CAMERA);
								break;
							case 1:

								Intent openGalleryIntent = new Intent(Intent.ACTION_PICK);
								openGalleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								MineFragement.this.startActivityForResult(openGalleryIntent, REQUEST_GALLERY);

								break;
							default:
								break;
							}
						}
					}).setNegativeButton("取消", null).create().show();
			break;
		case R.id.bindingTxv:
			Intent intenttBinding =new Intent(mContext,JoiningEnterpriseActivity.class);
			startActivity(intenttBinding);
			break;
		case R.id.enterprisell:
			Intent intententerprise =new Intent(mContext,EnterpriselistActivity.class);
			startActivity(intententerprise);
			break;
		case R.id.organizationll:
			// An empty ENTERPRISE preference means no enterprise is bound; getPersonal is the
			// method here that writes it, so these rows only show a "bind an enterprise first"
			// toast until a profile reply has stored an id.
			if(SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")){
				ToastUtil.ToastMsgShort(mContext, "请先绑定企业");
			}else{
				intent = new Intent(mContext, FrameworkActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.member_management_ll:
			if(SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")){
				ToastUtil.ToastMsgShort(mContext, "请先绑定企业");
			}else{
				Intent memberIntent = new Intent(mContext, EnterpriseMembersActivity.class);
				startActivity(memberIntent);
			}
			break;
		case R.id.porject_ll:
			if(SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")){
				ToastUtil.ToastMsgShort(mContext, "请先绑定企业");
			}else{
				Intent porjectIntent = new Intent(mContext, ProjectManagementActivity.class);
				startActivity(porjectIntent);
			}
			break;
		case R.id.timingreportll:
			if(SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")){
				ToastUtil.ToastMsgShort(mContext, "请先绑定企业");
			}else{
				Intent intenttimingreport =new Intent(mContext,TimingreportActivity.class);
				startActivity(intenttimingreport);
			}
			break;
		case R.id.support_ll:
			Intent intentSupport =new Intent(mContext,GetSupportActivity.class);
			startActivity(intentSupport);
			break;
		case R.id.about_ll:
			Intent intentAbout =new Intent(mContext,AboutEasyReportActivity.class);
			startActivity(intentAbout);
			break;
		case R.id.over_ll:
			// Asks for confirmation before logging out; the logout steps live in ConfirmClean.
			ConfirmClean(mContext,"确定要退出吗?");
			break;
		}
	}
	@Override
	public void onStart() {
		// onStart runs each time the page becomes visible again, so both badges refresh after
		// returning from another screen. The new-member request is sent only when an enterprise is
		// bound, because its id forms the last path segment of that URL.
		getPendingcount();
		if(!SharePreferenceUtil.getParam("ENTERPRISE", "").equals("")){
			getNewMembersSize();
		}
		super.onStart();
	}
	protected SharePreferenceUtil shareUtils = null;
	/**
	 * Distinct request codes let onActivityResult tell the camera, gallery and crop results apart.
	 */
	public final static int REQUEST_CAMERA = 100;
	public final static int REQUEST_GALLERY = 101;
	public final static int REQUEST_PHOTO = 102;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled camera, gallery or crop, is ignored
		// at every step, and the chain stops there.
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			// 读取保存的照片
			File file = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			// 生成剪切后的头像并展示
			cropPhoto(Uri.fromFile(file));

		} else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
			// A gallery result without a content Uri is skipped, so no crop is started.
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		} else if (requestCode == REQUEST_PHOTO && resultCode == Activity.RESULT_OK) {
			// Shows the cropped file at once, looked up by the same name the crop used for its
			// output, before the upload has finished.
			mineImg.setImageBitmap(AvatarUtil.getTeamAvatar(mContext, "personalcreate"));
			// 调用接口更新头像保存路径

			Uploadavatar uploadavatar = new Uploadavatar();
			uploadavatar.execute();

		}
	}
	/**
	 * Asks a crop activity for a square cut of the image: aspect 1:1, output 200×200 pixels as
	 * JPEG, written to personalcreate.jpg in the avatar folder. Its result returns as
	 * REQUEST_PHOTO, which triggers the upload.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///" + AvatarUtil.AVATAR_PATH + "/personalcreate.jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	/**
	 * Fetches the current account. The callback writes straight into the views, so the response
	 * handler must deliver on the main thread, which loopj's handler does when created there.
	 */
	private void getPersonal() {
		
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext,"https://web.worklog.example/api/account/info", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("LOG", jsonObj.toString());
					// The server signals success with errCode "0" as a string; any other code
					// shows the server's msg as a toast and leaves the views and database
					// unchanged.
					if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
						GetPersonal personal = gson.fromJson(jsonObj.toString(), GetPersonal.class);
						// Replaces the cached account field with the fresh one, so later reads in
						// this class use the server copy.
						account=personal.data;
						if(personal.data.getEnterprise()!= null){
							// An enterprise object with a null id counts as unbound: the binding
							// link is shown, department and position are hidden, and ENTERPRISE is
							// left as it was.
							if(personal.data.getEnterprise().getEnterpriseId() !=null ){
								personal.data.setEnterpriseName(personal.data.getEnterprise().getEnterpriseName());
								
								if(personal.data.getDepartmentName() != null){
									departmentTxv.setText("部门："+ personal.data.getDepartmentName());
								}else{
									departmentTxv.setText("部门：无");
								}

						        if(personal.data.getPositionName() != null){
						            positionTxv.setText( "职位："+personal.data.getPositionName());
						        }else{
						            positionTxv.setText("职位：无");
						        }

								// Upsert by enterpriseId: update the stored row if one matches,
								// otherwise insert it.
								if(DataHelper.get(mContext).getEnterpriseDao().queryForEq("enterpriseId",personal.data.getEnterprise().getEnterpriseId()).size()>0){
									DataHelper.get(mContext).getEnterpriseDao().update(personal.data.getEnterprise());
								}else{
									DataHelper.get(mContext).getEnterpriseDao().create(personal.data.getEnterprise());
								}
								// The user is admin when the enterprise's adminId equals the
								// account id just received; getNewMembersSize reads this shared
								// flag to decide whether to show the badge.
								if(personal.data.getEnterprise().getAdminId().equals(account.getAccountId())){
									ApiUtils.ISADDMIN=true;
								}else{
									ApiUtils.ISADDMIN=false;
								}
								bindingTxv.setVisibility(View.GONE);
								positionTxv.setVisibility(View.VISIBLE);
								departmentTxv.setVisibility(View.VISIBLE);
								// Storing the id here is what unlocks the enterprise-only rows in
								// onClick and the new-member request in onStart.
								SharePreferenceUtil.setParam("ENTERPRISE",personal.data.getEnterprise().getEnterpriseId());
							}else{
								bindingTxv.setVisibility(View.VISIBLE);
								positionTxv.setVisibility(View.GONE);
								departmentTxv.setVisibility(View.GONE);
							}
						}
						// The account is upserted by accountId whether or not an enterprise is
						// bound.
						if(DataHelper.get(mContext).getAccountDao().queryForEq("accountId",personal.data.getAccountId()).size()>0){
							DataHelper.get(mContext).getAccountDao().update(personal.data);
						}else{
							DataHelper.get(mContext).getAccountDao().create(personal.data);
						}
					}else{
						ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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
	}
	/**
	 * Shows a yes/no dialog titled txt. Yes opens the login screen with the extra over, clears the
	 * USER preference, then finishes the home activity through its static reference. No only
	 * closes the dialog, and a touch outside it does the same.
	 */
	public void ConfirmClean(Context con, String txt) {
		final Dialog dialog = new Dialog(con, R.style.add_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(R.layout.dialog_yes_no);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView yestxv = (TextView) dialog.findViewById(R.id.yes);
		TextView notxv = (TextView) dialog.findViewById(R.id.no);

		title.setText(txt);

		yestxv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The login screen is started before the home activity finishes, so the task is
				// never left without an activity.
				Intent intentLogin =new Intent(mContext,LoginActivity.class);
				intentLogin.putExtra("over","over");
				startActivity(intentLogin);
				SharePreferenceUtil.setParam("USER","");
				HomePageActivity.activity.finish();
			}
		});

		notxv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * Gets the number of pending notices; only whether it is above zero matters, since the badge
	 * view gets no text here.
	 */
	private void getPendingcount() {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext,"https://web.worklog.example/api/notice/pendingcount", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("LOG", jsonObj.toString());
					if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
						GetCount count = gson.fromJson(jsonObj.toString(), GetCount.class);
						// The badge shows while an invitation is pending and hides once none is.
						if(count.data>0){
							pendingcountTxv.setVisibility(View.VISIBLE);
						}else{
							pendingcountTxv.setVisibility(View.GONE);
						}
					}else{
						ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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
	}
	/**
	 * Gets the count of new members for the bound enterprise. For example, data 3 with the admin
	 * flag set shows "3"; for a non-admin the text is set but the badge stays hidden, and 0 always
	 * hides it.
	 */
	private void getNewMembersSize(){
		RequestParams params = new RequestParams();
		try {
			// The request is built from the current ENTERPRISE value, so it targets whichever
			// enterprise the last profile reply stored.
			HttpUtil.get(mContext,"https://web.worklog.example/api/employee/newlistcount/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						Log.i("jsonObj", jsonObj.toString());
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
							GetNewMemberSize members = gson.fromJson(jsonObj.toString(), GetNewMemberSize.class);
							if(members.data > 0){
								if(ApiUtils.ISADDMIN){
									memberSizeTxv.setVisibility(View.VISIBLE);
								}else{
									memberSizeTxv.setVisibility(View.GONE);
								}
								memberSizeTxv.setText(""+members.data);
							}else{
								memberSizeTxv.setVisibility(View.GONE);
							}
						}else{
							ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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
	 * Uploads the cropped avatar file off the main thread. It returns -1 when any step throws, and
	 * null otherwise.
	 */
	class Uploadavatar extends AsyncTask<String, Void, Integer> {
		protected Integer doInBackground(String... params) {
			try {
				String urlPathString = "https://web.worklog.example/api/account/uploadavatar";

				Map<String, String> map = new HashMap<String, String>();
				// The map holds the local file path under the form field name "avatar";
				// ImageUntil.formUpload builds the multipart request from it.
				map.put("avatar", AvatarUtil.AVATAR_PATH + "/personalcreate.jpg");
				new SharePreferenceUtil(mContext);
				// The saved personal token is sent as a Bearer authorization value; an empty
				// preference yields just the "Bearer " prefix.
				String token = "Bearer " + SharePreferenceUtil.getParam("PERSONAL_TOKEN", "");
				String fromUpload = ImageUntil.formUpload(urlPathString, map, token);
				GetHttp reply = new Gson().fromJson(fromUpload, GetHttp.class);
				
				// Only errCode 0 posts a message to the handler; any other code, or a reply that
				// cannot be parsed, posts nothing.
				if(reply.errCode==0){
					Message message = new Message();
					handler.sendMessage(message);
				}
					
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		protected void onPostExecute(Integer code) {
		}

	}
}
