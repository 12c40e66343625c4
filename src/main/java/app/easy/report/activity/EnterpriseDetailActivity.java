/*
 * Shows one enterprise's profile and lets admins edit it. Each time the screen starts it fetches
 * the record for the id stored under the "ENTERPRISE" preference, fills the views and copies the
 * editable values into static fields. Edit rows open other screens. The static handler, created in
 * initData, maps message codes 1 to 5 to an avatar refresh or to POSTs for the profile,
 * industries, region or unlink, each reading those static fields. A new avatar goes from camera or
 * gallery through a crop into a fixed file, then a background upload.
 */
package app.easy.report.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetEnterprise;
import app.easy.report.data.GetHttp;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Enterprise;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.PopupWindowUntilNew;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业资料
 * 
 */
public class EnterpriseDetailActivity extends BaseActivity {
	/** 拍照 **/
	public static final int REQUEST_CAMERA = 100;
	/** 从相册中选择 **/
	public static final int REQUEST_GALLERY = 101;
	/** 图片裁毕的处理 **/
	public static final int REQUEST_PHOTO = 102;
	/**
	 * Public and static so code outside this instance can post to it; it stays null until initData
	 * runs, and each new instance replaces it.
	 */
	public static Handler handler;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	Enterprise enterprise;
	LinearLayout adminll,fullnamell,aliasll,industrysll,regionll,onlycodell,addressll,deletell,createtimell,levelll,enterpriseMiaoshull;
	ImageView enterpriseImg,image1,image2,image3,image4,image5,image6,image7,image8,image9,image10,homeImg;
	TextView fullnameTxv,aliasTxv,industrysTxv,regionTxv,onlycodeTxv,addressTxv,adminTxv,levelTxv,createtimeTxv,enterpriseMiaoshuTxv;
	LinearLayout Imagell;
	/**
	 * Shared between the fetch and the update requests: getEnterprise fills the text fields, and
	 * the update methods read them back. Being static and package-visible, they outlive this
	 * instance and other classes in the package can write them before posting to the handler.
	 */
	static String industryid,industryname,addressname,cityId,provinceId,enterpriseName,enterpriseAlias,joinPassword,address,enterpriseMiaoshu;
	@Override
	protected void loadContentView() {
		// Set before anything else, because dialogs, HTTP calls and the upload task all use
		// mContext.
		mContext = this;
		setContentView(R.layout.activity_enterise_detail);
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		image5 = (ImageView) findViewById(R.id.image5);
		image6 = (ImageView) findViewById(R.id.image6);
		image7 = (ImageView) findViewById(R.id.image7);
		image8 = (ImageView) findViewById(R.id.image8);
		image9 = (ImageView) findViewById(R.id.image9);
		image10 = (ImageView) findViewById(R.id.image10);
		// INVISIBLE rather than GONE keeps each image's space, so rows keep the same layout for
		// admins and non-admins.
		if(!ApiUtils.ISADDMIN){
			image5.setVisibility(View.INVISIBLE);
			image1.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.INVISIBLE);
			image3.setVisibility(View.INVISIBLE);
			image4.setVisibility(View.INVISIBLE);
			image6.setVisibility(View.INVISIBLE);
			image7.setVisibility(View.INVISIBLE);
			image8.setVisibility(View.INVISIBLE);
			image9.setVisibility(View.INVISIBLE);
			image10.setVisibility(View.INVISIBLE);
		}
		Imagell = (LinearLayout) findViewById(R.id.enterprise_image_ll);
		enterpriseImg = (ImageView) findViewById(R.id.enterprise_Img);
		fullnamell = (LinearLayout) findViewById(R.id.enterprise_fullname_ll);
		fullnameTxv = (TextView) findViewById(R.id.enterprise_fullname_Txv);
		aliasll = (LinearLayout) findViewById(R.id.enterprise_alias_ll);
		aliasTxv = (TextView) findViewById(R.id.enterprise_alias_Txv);
		adminll = (LinearLayout) findViewById(R.id.enterprise_admin_ll);
		adminTxv = (TextView) findViewById(R.id.enterprise_admin_Txv);
		industrysll = (LinearLayout) findViewById(R.id.enterprise_modifyindustrys_ll);
		industrysTxv = (TextView) findViewById(R.id.enterprise_modifyindustrys_Txv);
		regionll = (LinearLayout) findViewById(R.id.enterprise_modifyregion_ll);
		regionTxv = (TextView) findViewById(R.id.enterprise_modifyregion_Txv);
		onlycodell = (LinearLayout) findViewById(R.id.enterprise_onlycode_ll);
		onlycodeTxv = (TextView) findViewById(R.id.enterprise_onlycode_Txv);
		addressll = (LinearLayout) findViewById(R.id.enterprise_address_ll);
		addressTxv = (TextView) findViewById(R.id.enterprise_address_Txv);
		deletell =(LinearLayout) findViewById(R.id.enterprise_delete_ll);
		// Admins never see the delete row; only non-admins can reach DeleteEnterpriseActivity from
		// here.
		if(ApiUtils.ISADDMIN){
		deletell.setVisibility(View.GONE);
		}
		levelll= (LinearLayout) findViewById(R.id.enterprise_level_ll);
		levelTxv=(TextView) findViewById(R.id.enterprise_level_Txv);
		createtimell=(LinearLayout) findViewById(R.id.enterprise_createtime_ll);
		createtimeTxv=(TextView) findViewById(R.id.enterprise_createtime_Txv);
		enterpriseMiaoshull=(LinearLayout) findViewById(R.id.enterprise_miaoshu_ll);
		enterpriseMiaoshuTxv=(TextView) findViewById(R.id.enterprise_miaoshu_Txv);
    }

	@Override
	protected void initData() {
		// Message codes: 1 reloads the avatar after upload, 2 sends the whole profile, 3 the
		// industries, 4 the region, and 5 unlinks using the password in msg.obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					// Reads the avatar under the name "teamcreate", the same base name cropPhoto
					// writes and Uploadavatar uploads.
					enterpriseImg.setImageBitmap(AvatarUtil.getTeamAvatar(
							getApplicationContext(), "teamcreate"));
					break;
				case 2:
					setEnterprise();
					break;
				case 3:
					setEnterpriseIndustry();
					break;
				case 4:
					setEnterpriseRegion();
					break;
				case 5:
					// msg.obj must be a String here; any other type throws ClassCastException on
					// the UI thread.
					String password=(String)msg.obj;
					deleteEnterprise(password);
					break;
				}
			}
		};
	}

	@Override
	protected void onStart() {
		// Fetching on every start means returning from an edit screen redraws the views from the
		// server.
		getEnterprise();
		// Restrictions are applied again on each start, using whatever the admin flag holds at
		// that moment.
		if(!ApiUtils.ISADDMIN){
			image5.setVisibility(View.INVISIBLE);
			image1.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.INVISIBLE);
			image3.setVisibility(View.INVISIBLE);
			image4.setVisibility(View.INVISIBLE);
			image6.setVisibility(View.INVISIBLE);
			image7.setVisibility(View.INVISIBLE);
			image8.setVisibility(View.INVISIBLE);
			image9.setVisibility(View.INVISIBLE);
			image10.setVisibility(View.INVISIBLE);
			Imagell.setEnabled(false);
			Imagell.setFocusable(false);
			adminll.setEnabled(false);
			adminll.setFocusable(false);
			fullnamell.setEnabled(false);
			fullnamell.setFocusable(false);	
			aliasll.setEnabled(false);
			aliasll.setFocusable(false);
			addressll.setEnabled(false);
			addressll.setFocusable(false);
			industrysll.setEnabled(false);
			industrysll.setFocusable(false);
			regionll.setEnabled(false);
			regionll.setFocusable(false);
			levelTxv.setEnabled(false);
			levelTxv.setFocusable(false);
			enterpriseMiaoshull.setEnabled(false);
			enterpriseMiaoshull.setFocusable(false);
		}
		super.onStart();
	}
	

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		// Edit rows only get click listeners for admins, so for non-admins disabling them and
		// omitting the listener both block edits. Delete and invite-code rows are wired for
		// everyone.
		if(ApiUtils.ISADDMIN){
			Imagell .setOnClickListener(this);
			adminll.setOnClickListener(this);
			fullnamell.setOnClickListener(this);
			aliasll.setOnClickListener(this);
			addressll.setOnClickListener(this);
			industrysll.setOnClickListener(this);
			regionll.setOnClickListener(this);
			levelTxv.setOnClickListener(this);
			enterpriseMiaoshull.setOnClickListener(this);
		}
		deletell.setOnClickListener(this);
		onlycodell.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.enterprise_image_ll:
			// 编辑企业头像
			new AlertDialog.Builder(mContext)
					.setTitle("头像")
					.setItems(new String[] { "拍照", "相册" },
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Runs before either branch so the avatar directory exists for
									// the camera output and for the crop file.
									AvatarUtil.createPath();
									switch (which) {
									case 0:
										Intent openCameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes the full image to temp.png, which
										// onActivityResult reads back by the same path.
										openCameraIntent
												.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																AvatarUtil.AVATAR_PATH
																		+ "/temp.png")));
										startActivityForResult(openCameraIntent,
												REQUEST_CAMERA);
										break;
									case 1:
										Intent openGalleryIntent = new Intent(
												Intent.ACTION_PICK);
										openGalleryIntent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										
										startActivityForResult(
												openGalleryIntent,
												REQUEST_GALLERY);
										break;
									}
								}
							}).setNegativeButton("取消", null).create().show();
			break;

		case R.id.enterprise_fullname_ll:
			//修改企业全称
			Bundle fullnameBundle=new Bundle();
			// ChangeEnterpriseTextActivity receives only a title and the current text; the title
			// string is the only thing that tells it which field is being edited.
			fullnameBundle.putString("title", "修改名称");
			fullnameBundle.putString("body", fullnameTxv.getText().toString());
			startActivity(ChangeEnterpriseTextActivity.class,fullnameBundle);		
			break;
		case R.id.enterprise_alias_ll:
			//修改企业别名
			Bundle aliasBundle=new Bundle();
			aliasBundle.putString("title", "修改别名");
			aliasBundle.putString("body", aliasTxv.getText().toString());
			startActivity(ChangeEnterpriseTextActivity.class,aliasBundle);
			break;
		case R.id.enterprise_admin_ll:
			//修改管理员
			startActivity(EnterpriseAdminsActivity.class);
			break;
		case R.id.enterprise_miaoshu_ll:
			//修改描述
			Bundle miaoshuBundle=new Bundle();
			miaoshuBundle.putString("title", "修改描述");
			miaoshuBundle.putString("body", enterpriseMiaoshuTxv.getText().toString());
			startActivity(ChangeEnterpriseTextActivity.class,miaoshuBundle);
			break;
		case R.id.enterprise_modifyindustrys_ll:
			//修改行业
			Intent intent = new Intent(mContext, ChangeIndustrylistActivity.class);
			startActivity(intent);
			break;
		case R.id.enterprise_modifyregion_ll:
			// 选择地区
		    Intent areaIntent = new Intent(mContext, ChangeProvinceActivity.class);
			startActivity(areaIntent);
			break;
		case R.id.enterprise_address_ll:
			//修改地址
			Bundle addressBundle=new Bundle();
			addressBundle.putString("title", "修改地址");
			addressBundle.putString("body", addressTxv.getText().toString());
			startActivity(ChangeEnterpriseTextActivity.class,addressBundle);
			break;
		case R.id.enterprise_onlycode_ll:
			//邀请码
			if (enterprise == null) break;
			Account account= DataHelper.get(mContext).getAccount();
		    // The invite link combines the current account id with the enterprise's join password
		    // as query parameters.
		    String url="https://web.sample-host.example/app/share?inviterId="+account.getAccountId()+ "&joinpassword="+enterprise.getJoinPassword();
			PopupWindowUntilNew.share(mContext,v,account.getFullName()+"邀请你使用易报", "欢迎使用易报管理"+enterprise.getEnterpriseName()+"的工作报告，从此享受工作报告的乐趣。",url,AvatarUtil.AVATAR_PATH+"/logo.jpg","2");
			break;
		case R.id.enterprise_level_Txv:
			//收费介绍
			startActivity(PaymentIntroductionActivity.class);
			break;
		case R.id.enterprise_delete_ll:
			startActivity(DeleteEnterpriseActivity.class);	
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Avatar flow: a camera result crops temp.png, a gallery result crops the picked URI, and a
	// successful crop starts the upload. Cancelled results do nothing.
	switch (requestCode) {
	case REQUEST_CAMERA:
		if (resultCode == RESULT_OK) {
			File picture = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			cropPhoto(Uri.fromFile(picture));
		}
		break;
	case REQUEST_GALLERY:
		if (resultCode == RESULT_OK) {
			// The picker can return without a data URI; in that case no crop starts.
			if (data.getData() != null)
				cropPhoto(data.getData());
		}
		break;
	case REQUEST_PHOTO:
		if (resultCode == RESULT_OK) {
			// The multipart upload is blocking, so it runs in an AsyncTask instead of on the UI
			// thread.
			Uploadavatar uploadavatar=new Uploadavatar();
			uploadavatar.execute();
		}
		break;

	}
}

	/**
	 * 裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 300 by 300 pixels. It
		// writes JPEG to teamcreate.jpg under the avatar path, the file Uploadavatar sends.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file:///" + AvatarUtil.AVATAR_PATH + "/"
						+ "teamcreate" + ".jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	private void getEnterprise() {

		RequestParams params = new RequestParams();
		// The enterprise id is appended to the path; if the preference is unset it defaults to "",
		// leaving the path ending in a slash.
		HttpUtil.get(mContext, "https://web.sample-host.example/api/enterprise/info/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					Log.i("LOG", jsonObj.toString());
					// errCode "0" is success; any other code shows the server's msg as a toast.
					if (jsonObj != null
							&& jsonObj.getString("errCode").equals("0")) {
						GetEnterprise enterpriseinfo = EnterpriseDetailActivity.gson
			            .fromJson(jsonObj.toString(),
			            		GetEnterprise.class);
						// Any exception in this block, such as a missing field, is caught and
						// printed, leaving the views only partly filled.
						enterprise = enterpriseinfo.data;
						if(enterprise!=null){
							ImageUntil.loadHeadImage(mContext, enterprise.getAvatar(), enterpriseImg);
							// Cached so a later single-field edit can resend the other four fields
							// unchanged through setEnterprise.
							enterpriseName=enterprise.getEnterpriseName();
							enterpriseAlias=enterprise.getEnterpriseAlias();
							enterpriseMiaoshu=enterprise.getEnterpriseDescription();
							address=enterprise.getAddress();
							joinPassword=enterprise.getJoinPassword();
							fullnameTxv.setText(enterprise.getEnterpriseName());
							aliasTxv.setText(enterprise.getEnterpriseAlias());
							enterpriseMiaoshuTxv.setText(enterprise.getEnterpriseDescription());
							adminTxv.setText(enterprise.getAdminName());
			                if(enterprise.getIndustrys()!=null){
			                	 StringBuffer  names = new StringBuffer();
			                	 StringBuffer  ids = new StringBuffer();
			                	// Names are space-joined and ids comma-terminated. For industries
			                	// 3 "A" and 7 "B", the view shows "A B ", industryname becomes "A
			                	// B" and industryid "3,7,".
			                	for (int i=0;i<enterprise.getIndustrys().size();i++){
			                		names.append(enterprise.getIndustrys().get(i).industryName+" ");
			                		ids.append(enterprise.getIndustrys().get(i).industryId+",");
			                	}	
			                	industrysTxv.setText(names.toString());	
			                	industryid = ids.toString();
			                	industryname = names.toString().trim();
			                }else{
			                	industrysTxv.setText("");
			                	industryid = "";
			                	industryname = "";
			                }
			                // Shows the province alone, or "province city" when a city is present.
			                // With no province the view keeps its previous text.
			                if(!StringUtils.isEmpty(enterprise.getProvinceName())){
			                	regionTxv.setText(enterprise.getProvinceName());
			                	  if(!StringUtils.isEmpty(enterprise.getCityName())){
			                		  regionTxv.setText(enterprise.getProvinceName()+" "+ enterprise.getCityName());
			                	  }
			                }
			               onlycodeTxv.setText(enterprise.getJoinPassword());
			               addressTxv.setText(enterprise.getAddress());
			               // Level "0" is shown as non-member; any other value as member.
			               if(enterprise.getLevel().equals("0")){
			            	   levelTxv.setText("非会员");
			               }else{
			            	   levelTxv.setText("会员");
			               }
						  createtimeTxv.setText(format.format(enterprise.getCreateTime()));	
						}
				        
					}else {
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
	}
	/**
	 * Sends all five text fields in one request, so callers must update only the changed static
	 * field before posting code 2. On success the views are set from the statics, not from the
	 * response.
	 */
	private void setEnterprise(){

		JSONObject params = new JSONObject();
		try {
			params.put("enterpriseName", enterpriseName);
			params.put("enterpriseAlias", enterpriseAlias);
			params.put("enterpriseDescription", enterpriseMiaoshu);
			params.put("address", address);
			params.put("joinPassword", joinPassword);
			HttpUtil.post(mContext,"https://web.sample-host.example/api/enterprise/modifyprofile/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						JSONObject jsonObj) {
					try {
						Log.i("LOG", jsonObj.toString());
						if (jsonObj != null
								&& jsonObj.getString("errCode").equals(
										"0")) {
							// The views change only after the server accepts, so a rejected edit
							// leaves the old text visible.
							fullnameTxv.setText(enterpriseName);
							aliasTxv.setText(enterpriseAlias);
							enterpriseMiaoshuTxv.setText(enterpriseMiaoshu);
							onlycodeTxv.setText(joinPassword);
							addressTxv.setText(address);	
						}else {
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}
				@Override
				public void onFailure(
						Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void setEnterpriseIndustry(){
		JSONObject params = new JSONObject();
		try {
			// split drops trailing empty strings, so "3,7," yields ["3","7"] and the JSON array
			// becomes ["3","7"].
			String[] industryIds=industryid.split(",");
			JSONArray array = new JSONArray();
			for (int i=0;i<industryIds.length;i++){
			   array.put(industryIds[i]);
			}
			params.put("industryIds", array);
			HttpUtil.post(mContext,"https://web.sample-host.example/api/enterprise/modifyindustrys/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						JSONObject jsonObj) {
					try {
						Log.i("LOG", jsonObj.toString());
						if (jsonObj != null
								&& jsonObj.getString("errCode").equals(
										"0")) {
						   // industryname, not the split ids, supplies the displayed text, so the
						   // two statics must be set together.
						   industrysTxv.setText(industryname);
						}
						else {
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}
				@Override
				public void onFailure(
						Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	private void setEnterpriseRegion(){
		JSONObject params = new JSONObject();
		try {
			// The country id is fixed at "1"; only province and city come from the static fields.
			params.put("countryId", "1");
			params.put("provinceId", provinceId);
			params.put("cityId", cityId);
			HttpUtil.post(mContext,"https://web.sample-host.example/api/enterprise/modifyregion/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						JSONObject jsonObj) {
					try {
						Log.i("LOG", jsonObj.toString());
						if (jsonObj != null
								&& jsonObj.getString("errCode").equals(
										"0")) {
							// The label comes from addressname, which this class only reads; the
							// caller must set it alongside provinceId and cityId.
							regionTxv.setText(addressname);
						}
						else {
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}
				@Override
				public void onFailure(
						Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}
	/**
	 * Uploads the cropped avatar file as the multipart field "avatar", authorised with the stored
	 * personal token as a Bearer header. It returns -1 if any step throws and null otherwise.
	 */
	class Uploadavatar extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String result = null;

			try {
				Map<String, String> files = new HashMap<String, String>();

				files.put("avatar", AvatarUtil.AVATAR_PATH
						+ "/teamcreate.jpg");
				String url="https://web.sample-host.example/api/enterprise/uploadavatar/"+SharePreferenceUtil.getParam("ENTERPRISE", "");
				new SharePreferenceUtil(mContext);
				result = ImageUntil.formUpload(url, files,
						"Bearer " + SharePreferenceUtil.getParam("PERSONAL_TOKEN", ""));
				// The reply is parsed as GetHttp, where errCode is numeric, unlike the string
				// comparison used for the JSON handlers.
				GetHttp reply = new Gson().fromJson(result,
						GetHttp.class);
				// This runs on a background thread, so the image refresh is handed to the handler
				// as code 1 to run on the UI thread.
				if(reply.errCode==0){
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);			
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer code) {
	

		}
	}
	/**
	 * Unlinks the current enterprise after checking the given password on the server. On success
	 * it stores the enterprise id from the reply, or "" when the reply has none, then closes the
	 * screen.
	 */
	private void deleteEnterprise(String password){

		JSONObject params = new JSONObject();
		try {
			params.put("password", password);
			HttpUtil.post(mContext,"https://web.sample-host.example/api/enterprise/unlink/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params,
					new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode,
						JSONObject jsonObj) {
					try {
						Log.i("LOG", jsonObj.toString());
						if (jsonObj != null
								&& jsonObj.getString("errCode").equals(
										"0")) {
							GetEnterprise reply = EnterpriseDetailActivity.gson
				            .fromJson(jsonObj.toString(),
				            		GetEnterprise.class);
							// Both a missing data object and a missing id clear the stored
							// enterprise, so the next screen sees no enterprise rather than the
							// unlinked one.
							if(reply.data!=null){
								if(reply.data.getEnterpriseId()!=null){
									SharePreferenceUtil.setParam("ENTERPRISE",reply.data.getEnterpriseId());
								}
								else{
									SharePreferenceUtil.setParam("ENTERPRISE","");
								}
								
							}else{
								SharePreferenceUtil.setParam("ENTERPRISE","");
							}
							// Closes only on success; on failure the toast shows the server's
							// message and the screen stays open.
							finish();
							
						}
						else {
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}
				@Override
				public void onFailure(
						Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
