/*
 * Collects the data for a new enterprise, posts it to the create endpoint, and can upload a square
 * avatar picked for it. The avatar goes from camera or gallery to the system crop screen, which
 * writes teamcreate.jpg, and the crop result sets isphoto. Static fields for industry and area are
 * cleared when the layout loads, shown by onStart and sent by create. After a successful create
 * the enterprise id is saved to preferences, a handler message finishes the activity, and when an
 * avatar was cropped an upload task sends it to a URL built from that id.
 */
package app.easy.report.activity;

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
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetEnterprise;
import app.easy.report.data.GetPersonal;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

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

public class CreateEnterpriseActivity extends BaseActivity {
	EditText enterpriseNameEdt,aliasNameEdt,addressEdt,descriptionEdt;
	TextView CompleteRegistrationTxv,industryTxv,areaTxv;
	/**
	 * Request codes matched in onActivityResult: camera and gallery results both lead to a crop
	 * request, whose result comes back as REQUEST_PHOTO.
	 */
	public static final int REQUEST_CAMERA = 100; // 拍照
	public static final int REQUEST_GALLERY = 101; // 从相册中选择
	public static final int REQUEST_PHOTO = 102; // 结果

	ImageView headPortraitImg,homeImg;
	LinearLayout headPortraitLL;
	private String mCameraImagePath;
	protected SharePreferenceUtil shareUtils = null;
	String account,passwordStr,ticketCode,enterpriseNameStr,aliasNameStr,addressStr;
	String terminalTypeStr,countryIdStr,provinceIdStr;
	String cityIdStr,industryIdsStr,tagsStr;
	/**
	 * Static, so they outlive this instance and can be written by other classes while this screen
	 * is covered; loadContentView resets them each time a new instance loads its layout.
	 */
	static String industryid,industryname,provinceId,cityId,addressname;
	/**
	 * Set only when a crop result arrives; decides whether an avatar upload follows a successful
	 * create.
	 */
	boolean isphoto = false;
	@Override
	protected void loadContentView() {
		mContext = this;
		shareUtils = new SharePreferenceUtil(mContext);
		setContentView(R.layout.activity_create_enterprise);
		// Clearing here keeps selections from an earlier instance of this screen out of the new
		// form.
		industryid="";
		industryname="";
		provinceId="";
		cityId="";
		addressname="";

	}

	@Override
	protected void initView() {
		isphoto = false;
		CompleteRegistrationTxv=(TextView) findViewById(R.id.CompleteRegistrationTxv);
		enterpriseNameEdt=(EditText) findViewById(R.id.enterpriseNameEdt);
		aliasNameEdt=(EditText) findViewById(R.id.aliasNameEdt);
		addressEdt=(EditText) findViewById(R.id.addressEdt);
		descriptionEdt=(EditText) findViewById(R.id.descriptionEdt);
		industryTxv=(TextView) findViewById(R.id.industryTxv);
		areaTxv=(TextView) findViewById(R.id.areaTxv);
		headPortraitImg=(ImageView) findViewById(R.id.headPortraitImg);
		headPortraitLL=(LinearLayout) findViewById(R.id.headPortraitLL);
		homeImg=(ImageView) findViewById(R.id.homeImg);
		//注册账户和密码
		account=getExtraByBundle("phoneAndEmailStr");
		// These extras are sent unchanged as account, password and ticketCode in the create
		// request.
		passwordStr=getExtraByBundle("passwordStr");
		//通过确立邀请码
		ticketCode=getExtraByBundle("ticketCode");
	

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
			finish();
			break;
		case R.id.CompleteRegistrationTxv:
			//注册企业
			boolean isgo=true;
			// The name is checked before the alias, so at most one toast appears per tap; address,
			// description, area and industry are not required here.
			if(TextUtils.isEmpty(enterpriseNameEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写企业名称", Toast.LENGTH_SHORT).show();
				isgo=false;
			}else if(TextUtils.isEmpty(aliasNameEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "请填写别名", Toast.LENGTH_SHORT).show();
				isgo=false;
			}
			if(isgo){
				create();
			}
			break;
		case R.id.headPortraitImg:
			// 选择头像来源
			new AlertDialog.Builder(mContext)
					.setTitle("头像")
					.setItems(new String[] { "拍照", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AvatarUtil.createPath();
									switch (which) {
									case 0:
										// The camera writes its photo to temp.png under
										// AVATAR_PATH, and onActivityResult reads that file back
										// rather than the result intent.
										Intent openCameraIntent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// 下面这句指定调用相机拍照后的照片存储的路径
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
										// A gallery pick returns the chosen image's URI in the
										// result intent's data.
										Intent openGalleryIntent = new Intent(
												Intent.ACTION_PICK);
										openGalleryIntent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(openGalleryIntent,
												REQUEST_GALLERY);
										break;
									default:
										break;
									}
								}
							}).setNegativeButton("取消", null)
					.create().show();

			break;
		case R.id.industryTxv:
			Intent intent=new Intent(mContext,IndustrylistActivity.class);
			startActivity(intent);
			break;
		case R.id.areaTxv:
			Intent areaIntent=new Intent(mContext,ProvinceActivity.class);
			startActivity(areaIntent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onStart() {
		// Runs on every return to this screen, so names placed in the static fields while another
		// screen was in front show up here.
		areaTxv.setText(addressname);
		industryTxv.setText(industryname);
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each branch requires RESULT_OK; a cancelled camera, gallery or crop screen leaves the
		// avatar and isphoto unchanged.
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File picture = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			cropPhoto(Uri.fromFile(picture));
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// A gallery result without a URI is ignored.
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			// Loads the cropped image under the name "teamcreate", the same name cropPhoto writes
			// to and Uploadavatar sends.
			headPortraitImg.setImageBitmap(AvatarUtil.getTeamAvatar(
					getApplicationContext(), "teamcreate"));
			// INVISIBLE hides the placeholder layout while it keeps its space in the layout.
			headPortraitLL.setVisibility(View.INVISIBLE);
			isphoto = true;
		}
	}

	public void cropPhoto(Uri data) {
		// Asks a crop activity for a 1:1 crop scaled to 300x300 JPEG, written to teamcreate.jpg
		// under AVATAR_PATH; its result returns as REQUEST_PHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///"
				+ AvatarUtil.AVATAR_PATH + "/" + "teamcreate" + ".jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);
	}
	/**
	 * 注册企业
	 */
	private void create() {
		try {
			// Builds the JSON body from the form and the static selections, then posts it
			// asynchronously; the reply is handled in onSuccess.
			JSONObject object=new JSONObject();
			 enterpriseNameStr=enterpriseNameEdt.getText().toString();
			 aliasNameStr=aliasNameEdt.getText().toString();
			 addressStr=addressEdt.getText().toString();
			
			object.put("account", account);
			object.put("ticketCode", ticketCode);
			object.put("password", passwordStr);
			object.put("enterpriseName", enterpriseNameStr);
			object.put("enterpriseAlias", aliasNameStr);
			object.put("terminalType", "andriod");
			object.put("address", addressStr);
			object.put("enterpriseDescription", descriptionEdt.getText().toString());
			object.put("countryId", "1");
			object.put("provinceId", provinceId);
			object.put("cityId", cityId);
			// industryid is a comma-separated list turned into a JSON array, e.g. "3,7" gives
			// ["3","7"]; a value without a comma gives a one-element array.
			String[] strIndustry=industryid.split(",");
			JSONArray industryarray=new JSONArray();

			for (int j = 0; j < strIndustry.length; j++) {
				industryarray.put(strIndustry[j]);
				}
			object.put("industryIds", industryarray);
			
			
			HttpUtil.post(mContext,
					"https://service-host.example/api/enterprise/create",object,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject obj) {
							try {
								Log.i("log", obj.toString());
								if (null!=obj) {
									GetEnterprise getEnterprise = gson
											.fromJson(obj.toString(),
													GetEnterprise.class);
									// errCode is read as a number from the parsed GetEnterprise;
									// any other value shows the server's msg as a toast and keeps
									// the screen open.
									if (getEnterprise.errCode == 0) {
										// Saved before the upload starts because Uploadavatar
										// builds its URL from this preference;
										// ContactPhoneActivity also reads it for its matching URL.
										SharePreferenceUtil.setParam("ENTERPRISE",
												getEnterprise.data.getEnterpriseId());
										if (isphoto) {
											// Both branches post a message so the handler finishes
											// the screen; with an avatar, the upload task is
											// started right after posting.
											Message msg = new Message();
											handler.sendMessage(msg);
											Uploadavatar uploadavatar = new Uploadavatar();
											uploadavatar.execute();
										}else{
											Message msg = new Message();
											handler.sendMessage(msg);
										}
									}else {
										ToastUtil.ToastMsgShort(mContext, obj.getString("msg"));
									}
									
								}

							} catch (Exception e) {
								// Parse failures are only printed; super.onSuccess runs either
								// way.
								e.printStackTrace();
							}

							super.onSuccess(statusCode, obj);
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							super.onFailure(e, errorResponse);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});

		} catch (Exception e) {

		}
	}

	/**
	 * Blocking counterpart of create run in doInBackground: it sends the same body with a plain
	 * HttpClient and reads the reply as GetPersonal. On errCode 0 it stores the account and
	 * tokens, then finishes the screen and starts any avatar upload the same way create does.
	 */
	class LoginTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... strings) {
			JSONObject object=new JSONObject();
			try {
				 enterpriseNameStr=enterpriseNameEdt.getText().toString();
				 aliasNameStr=aliasNameEdt.getText().toString();
				 addressStr=addressEdt.getText().toString();
				
				object.put("account", account);
				object.put("ticketCode", ticketCode);
				object.put("password", passwordStr);
				object.put("enterpriseName", enterpriseNameStr);
				object.put("enterpriseAlias", aliasNameStr);
				object.put("terminalType", "andriod");
				object.put("address", addressStr);
				object.put("enterpriseDescription", descriptionEdt.getText().toString());
				object.put("countryId", "1");
				object.put("provinceId", provinceId);
				object.put("cityId", cityId);
				String[] strIndustry=industryid.split(",");
				JSONArray industryarray=new JSONArray();

				for (int j = 0; j < strIndustry.length; j++) {
					industryarray.put(strIndustry[j]);
					}
				object.put("industryIds", industryarray);

				// client.execute blocks until the reply arrives, so this code has to stay on the
				// background thread.
				HttpClient client = HttpUtil.getNewHttpClient();
				HttpPost post = new HttpPost("https://service-host.example/api/enterprise/create");
				post.setEntity(new StringEntity(object.toString(), "UTF-8"));

				post.addHeader("Content-Type", "application/json; charset=UTF-8");
				post.addHeader("Content-Type", "application/json; charset=UTF-8");

				HttpResponse response = client.execute(post);
				String returnStr = EntityUtils.toString(response.getEntity());
				Log.i("create_enterprise",returnStr);
				GetPersonal getPersonal = new Gson().fromJson(returnStr,
						GetPersonal.class);

				if (getPersonal.errCode == 0) {
					// The header's toString has the form "Access-Token: value"; removing the
					// prefix and trimming leaves the value, e.g. "Access-Token: abc" becomes
					// "abc".
					String tokenJWT = response.getFirstHeader("Access-Token")
							.toString().replace("Access-Token:", "").trim();
			    	// Upserts the returned account: update when a row with this accountId already
			    	// exists, otherwise create it.
			    	if (DataHelper.get(mContext).getAccountDao().queryBuilder().where()
							.eq("accountId", getPersonal.data.getAccountId()).queryForFirst() != null) {
			    		DataHelper.get(mContext).getAccountDao().update(getPersonal.data);
					}else {
						DataHelper.get(mContext).getAccountDao().create(getPersonal.data);
					}
					// ENTERPRISE is written before the upload starts, since the upload URL reads
					// it.
					SharePreferenceUtil.setParam("ENTERPRISE_TOKEN",
							tokenJWT);
					SharePreferenceUtil.setParam("ENTERPRISE",
							getPersonal.data.getEnterprise().getEnterpriseId());
					if (isphoto) {
						Message msg = new Message();
						handler.sendMessage(msg);
						Uploadavatar uploadavatar = new Uploadavatar();
						uploadavatar.execute();
					}else{
						Message msg = new Message();
						handler.sendMessage(msg);
					}
					}

				// Returns null on completion and -1 after any exception; onPostExecute ignores
				// both.
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer state) {
		}

	}
	/**
	 * Any message finishes the activity whatever its content; the handler is bound to the looper
	 * of the thread that constructs the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//创建团队的时候关闭自己
			finish();
		};
	};
	
	/**
	 * Sends teamcreate.jpg as the multipart field "avatar" to the upload URL for the enterprise id
	 * in preferences, with the PERSONAL_TOKEN preference as a Bearer token.
	 */
	class Uploadavatar extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				Map<String, String> files = new HashMap<String, String>();
				files.put("avatar", AvatarUtil.AVATAR_PATH + "/teamcreate" + ".jpg");
				String url = "https://service-host.example/api/enterprise/uploadavatar/"
				+ SharePreferenceUtil.getParam("ENTERPRISE", "");
				new SharePreferenceUtil(mContext);
				ImageUntil.formUpload(url, files,
						"Bearer " + SharePreferenceUtil.getParam("PERSONAL_TOKEN", ""));

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			// null marks success and -1 a caught exception; onPostExecute looks at neither.
			return null;
		}

		@Override
		protected void onPostExecute(Integer state) {
		}
	}
}
