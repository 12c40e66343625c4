/*
 * Completes an enterprise sign-up: it shows the account passed in the bundle, lets the user pick
 * an avatar, region and industry, then creates the enterprise on the server and stores the
 * returned account and token. Region and industry choices are read from static fields of
 * CreateEnterpriseActivity, which loadContentView clears and onStart shows each time the screen
 * returns. The avatar path runs camera or gallery, then a crop into teamcreate.jpg, which sets
 * isphoto. On submit LoginTask posts the JSON form; on success it either starts Uploadavatar or
 * posts straight to handler, which opens HomePageActivity and finishes this screen and
 * RegisterActivity.instance.
 */
package app.easy.report.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetHttp;
import app.easy.report.data.GetPersonal;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterEnterpriseActivity extends BaseActivity {
	
	String passwordStr,enterpriseNameStr,aliasNameStr,terminalTypeStr,addressStr,ticketCode,cityStr,provinceIdStr,cityIdStr,countryIdStr,industryIdsStr,tagsStr;
	TextView CompleteRegistrationTxv,emailTxv,phoneTxv;
	EditText enterpriseNameEdt,aliasNameEdt,addressEdt,descriptionEdt;
	CircleImageView headPortraitImg; /**上传头像*/
	static String provinceId,cityId,industryid,addressname ,industryname;
	String id;
	/**
	 * onActivityResult uses these codes to tell camera, gallery and crop results apart; camera and
	 * gallery results both lead on to a crop request.
	 */
	public static final int REQUEST_CAMERA  = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO   = 102;
	ImageView homeImg;
	String account;
	/** 照片路径 */
	private String mCameraImagePath;
	LinearLayout headPortraitLL,phonell,emailll;
	TextView industryTxv,areaTxv;
	protected SharePreferenceUtil shareUtils = null;
  
	@Override
	protected void loadContentView() {
		mContext = this;
		shareUtils = new SharePreferenceUtil(mContext);
		setContentView(R.layout.activity_register_enterprise);
		// Clears static selections left from any earlier visit, so onStart shows empty region and
		// industry text until they are set again.
		CreateEnterpriseActivity.industryid="";
		CreateEnterpriseActivity.industryname="";
		CreateEnterpriseActivity.provinceId="";
		CreateEnterpriseActivity.cityId="";
		CreateEnterpriseActivity.addressname="";
	}
	@Override
	protected void initView() {
		// No avatar is chosen yet; only a finished crop sets this to true.
		isphoto= false;
		CompleteRegistrationTxv = (TextView) findViewById(R.id.CompleteRegistrationTxv);
		enterpriseNameEdt = (EditText) findViewById(R.id.enterpriseNameEdt);
		aliasNameEdt = (EditText) findViewById(R.id.aliasNameEdt);
 		emailTxv = (TextView) findViewById(R.id.emailEdt);
		addressEdt = (EditText) findViewById(R.id.addressEdt);
		descriptionEdt = (EditText) findViewById(R.id.descriptionEdt);
		industryTxv = (TextView) findViewById(R.id.industryTxv);
		areaTxv = (TextView) findViewById(R.id.areaTxv);
		phoneTxv = (TextView) findViewById(R.id.phoneTxv);
		headPortraitImg = (CircleImageView) findViewById(R.id.headPortraitImg);
		phonell = (LinearLayout) findViewById(R.id.phonell);
		emailll = (LinearLayout) findViewById(R.id.emailll);
		headPortraitLL = (LinearLayout) findViewById(R.id.headPortraitLL);
		homeImg = (ImageView) findViewById(R.id.homeImg);
		
		// The bundle's phone flag decides which row shows the account: YES shows the phone row,
		// and any other value shows the email row.
		if(getExtraByBundle("phone").equals("YES"))
		{
			phonell.setVisibility(View.VISIBLE);
			emailll.setVisibility(View.GONE);
			phoneTxv.setText(getExtraByBundle("phoneAndEmailStr"));
		}
		else
		{
			emailll.setVisibility(View.VISIBLE);
			phonell.setVisibility(View.GONE);
			emailTxv.setText(getExtraByBundle("phoneAndEmailStr"));
 		}
		// account, passwordStr and ticketCode are sent unchanged in LoginTask's create request.
		account =getExtraByBundle("phoneAndEmailStr");
		passwordStr = getExtraByBundle("passwordStr");
		ticketCode = getExtraByBundle("ticketCode");
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {
		CompleteRegistrationTxv.setOnClickListener(this);
		headPortraitImg.setOnClickListener(this);
		areaTxv.setOnClickListener(this);
		industryTxv.setOnClickListener(this);
		homeImg.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			this.finish();
			break;
			
		case R.id.CompleteRegistrationTxv:
			boolean isgo= true;
			if(TextUtils.isEmpty(enterpriseNameEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写企业名称", Toast.LENGTH_SHORT).show();
				isgo = false;
			}
			else if(TextUtils.isEmpty(aliasNameEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写别名", Toast.LENGTH_SHORT).show();
				isgo = false;
			}
			// Name and alias are the only required fields; the other fields may be sent empty.
			if(isgo){
				LoginTask task=new LoginTask();
				task.execute("");
			}
			
			break;
		case R.id.headPortraitImg:
			new AlertDialog.Builder(mContext).setTitle("头像")
			.setItems(new String[] { "拍照", "相册" },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
											int which) {
							AvatarUtil.createPath();
							switch (which) {
							case 0:
								// 激活系统相机程序
								final Intent openCameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera writes its full-size photo to temp.png, which the
								// camera branch of onActivityResult then crops.
								openCameraIntent
										.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														AvatarUtil.AVATAR_PATH
																+ "/temp.png")));
								startActivityForResult(
										openCameraIntent,
										REQUEST_CAMERA);
								break;
							case 1:
								// 打开相册
									Intent openGalleryIntent = new Intent(
											Intent.ACTION_PICK);
									openGalleryIntent
											.setDataAndType(
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
													"image/*");
									startActivityForResult(openGalleryIntent,
											REQUEST_GALLERY);
								
								break;
							}
						}

					}).setNegativeButton("取消", null).create().show();
			
			break;

			// The industry and area pickers are started without a request code; this screen reads
			// their choices only from CreateEnterpriseActivity's static fields in onStart.
			case R.id.industryTxv:
				
				Intent intent =new Intent(mContext,IndustrylistActivity.class);
				startActivity(intent);
			
				break;
			case R.id.areaTxv:

				Intent areaIntent =new Intent(mContext,ProvinceActivity.class);
				startActivity(areaIntent);

				break;
 		}
	}
	
	@Override
	protected void onStart() {
		// Runs each time the screen becomes visible, including on return from a picker, so the
		// text follows the latest static values.
		areaTxv.setText(CreateEnterpriseActivity.addressname);
		industryTxv.setText(CreateEnterpriseActivity.industryname);
		super.onStart();
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
			final File file = new File(AvatarUtil.AVATAR_PATH
					+ "/temp.png");
			cropPhoto(Uri.fromFile(file));

		} else if (requestCode == REQUEST_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			// A gallery reply without a data URI is ignored, and no crop starts.
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		} else if (requestCode == REQUEST_PHOTO
				&& resultCode == Activity.RESULT_OK) {
			
			// The cropped image is read back through AvatarUtil under the teamcreate name and the
			// placeholder layout is hidden. isphoto then makes LoginTask upload the image after
			// the enterprise is created.
			headPortraitImg.setImageBitmap(AvatarUtil.getTeamAvatar(
					getApplicationContext(), "teamcreate"));
			headPortraitLL.setVisibility(View.INVISIBLE);
  			isphoto = true;
		}

	}

	/**
	 * Asks a crop activity for a square 1:1 image scaled to 300 by 300 pixels and saved as JPEG to
	 * teamcreate.jpg in AvatarUtil.AVATAR_PATH, the file Uploadavatar later sends. The reply
	 * arrives as REQUEST_PHOTO.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("output", Uri.parse("file:///" + AvatarUtil.AVATAR_PATH
				+ "/teamcreate.jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	
	boolean isphoto =false;
	/**
	 * Ignores the message content: any message opens the home screen and closes both this screen
	 * and the first registration screen held in RegisterActivity.instance.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startActivity(HomePageActivity.class);
			RegisterEnterpriseActivity.this.finish();
			RegisterActivity.instance.finish();
		}
	};
	/**
	 * The return value drives onPostExecute: null means success and no toast, while -1 shows msg.
	 * msg keeps the network hint unless the server sent its own text.
	 */
	class LoginTask extends AsyncTask<String, Void, Integer> {
		String msg = "请检查您的网络";
 		@Override
		protected Integer doInBackground(String... params) {
			 
			JSONObject params1 = new JSONObject();
			try {
 				enterpriseNameStr=enterpriseNameEdt.getText().toString();
				aliasNameStr=aliasNameEdt.getText().toString();
				addressStr =addressEdt.getText().toString();
				params1.put("account",account);
				params1.put("ticketCode", ticketCode);
				params1.put("password", passwordStr);
				params1.put("enterpriseName",enterpriseNameStr);
				params1.put("enterpriseAlias", aliasNameStr);
				params1.put("terminalType", "andriod");
				params1.put("address", addressStr);
				params1.put("enterpriseDescription", descriptionEdt.getText().toString());
				params1.put("countryId", "1");
				params1.put("provinceId",CreateEnterpriseActivity.provinceId);
 				params1.put("cityId", CreateEnterpriseActivity.cityId);
  		 
				// The comma list becomes a JSON array of strings: "3,7" gives ["3","7"], and an
				// empty selection gives [""], because splitting an empty string yields one empty
				// element.
				String ids[]=CreateEnterpriseActivity.industryid.split(",");
				JSONArray industryIds = new JSONArray();
				for(int i=0;i<ids.length;i++)
				{
					industryIds.put(ids[i]);
				}
				params1.put("industryIds", industryIds);
				
 				HttpClient httpClient =HttpUtil.getNewHttpClient();
 				HttpPost httpPost = new HttpPost("https://web.service-host.example/api/enterprise/create");
				StringEntity se = new StringEntity(params1.toString(),"UTF-8");
				httpPost.setEntity(se);
				httpPost.addHeader("Content-Type", "application/json; charset=UTF-8");
				HttpResponse response = httpClient.execute(httpPost);
				
				String body = EntityUtils.toString(response.getEntity());
				Gson gson = new Gson();
				GetPersonal getPersonal = gson.fromJson(body,GetPersonal.class);
				if(getPersonal.errCode==0)
				{
					String tokenString="";
					// Header.toString returns name and value as "Access-Token: value", so removing
					// the prefix and trimming leaves the bare token.
					tokenString=response.getFirstHeader("Access-Token").toString().replace("Access-Token:", "").trim();
					// Updates the stored account when one with the same accountId already exists,
					// otherwise creates it.
					if(DataHelper.get(mContext).getAccountDao().queryBuilder().where()
							.eq("accountId", getPersonal.data.getAccountId()).queryForFirst()!=null)
					{
	 					DataHelper.get(mContext).getAccountDao().update(getPersonal.data);
					}
					else
					{
	 					DataHelper.get(mContext).getAccountDao().create(getPersonal.data);
					}
	 					
					
					
					// Uploadavatar reads this token and enterprise id back for its URL and Bearer
					// header, so both must be saved before it starts.
					SharePreferenceUtil.setParam("ENTERPRISE_TOKEN",tokenString);
					SharePreferenceUtil.setParam("ENTERPRISE", getPersonal.data.getEnterprise().getEnterpriseId());
					if(isphoto)
					{
						Uploadavatar uploadavatar = new Uploadavatar();
						uploadavatar.execute();
					}
					else
					{
						Message message = new Message();
						handler.sendMessage(message);
					}
 				}
				else
				{
					// Only a server reply with a non-zero errCode replaces msg; exceptions keep
					// the network hint.
					msg = getPersonal.msg;
					return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer code) {
			if (code != null) {
				ToastUtil.ToastMsgShort(mContext, msg);
			}
		}
		
	}
	/**
	 * Sends teamcreate.jpg as the avatar form field to the enterprise's upload URL, using the
	 * saved token. Only errCode 0 posts to handler; any other outcome leaves the user on this
	 * screen with no message, because onPostExecute does nothing.
	 */
	class Uploadavatar extends AsyncTask<String, Void, Integer>{
		@Override
		protected Integer doInBackground(String... params) {
			try {
				Map<String, String> files = new HashMap<String, String>();
				files.put("avatar", AvatarUtil.AVATAR_PATH
						+ "/teamcreate.jpg");
				new SharePreferenceUtil(mContext);
				String jsonString = ImageUntil
						.formUpload(
								"https://web.service-host.example/api/enterprise/uploadavatar/"
										+ SharePreferenceUtil
										.getParam("ENTERPRISE", ""),
								files,
								"Bearer "
										+ SharePreferenceUtil
										.getParam("ENTERPRISE_TOKEN", ""));
				Gson gson = new Gson();
				GetHttp getHttp = gson.fromJson(
						jsonString,
						GetHttp.class);
				if (getHttp.errCode == 0) {

					Message message = new Message();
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
}
