/*
 * Collects a new user's name, QQ, address, area and optional avatar, then submits the sign-up.
 * Extras from the launching screen supply the account, password, enterprise value and ticket code,
 * and the area label comes from the static addressname field shown in onStart. The avatar goes
 * through the camera or gallery, then a 200×200 crop into personalcreate.jpg, which sets isphoto.
 * On submit, RegisterPersonal posts the JSON, stores the returned account and token, then signals
 * handler, which either toasts the server message or moves to the home page; with a photo,
 * Uploadavatar then sends the cropped file using the saved token.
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
import app.easy.report.data.GetPersonal;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 注册个人资料页面
 */
public class RegisterPersonalActivity extends BaseActivity {

	TextView CompleteRegistrationTxv,areaTxv,phoneTxv,emailTxv;
	EditText nameEdt,QQEdt,addressEdt;
	CircleImageView headPortraitImg;
	LinearLayout phonell,emailll,headPortraitLL;
	ImageView homeImg;
	protected SharePreferenceUtil shareUtils = null;
	/**
	 * Set to true only when a crop comes back OK, and reset in initView; it decides whether a
	 * successful sign-up also starts the avatar upload.
	 */
	protected boolean isphoto = false;

	/**
	 * Each request code pairs a launched intent with its branch in onActivityResult: camera and
	 * gallery results both go to cropPhoto, and the crop result updates the avatar.
	 */
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;

	/**
	 * The "null" text defaults are replaced: enterpriseStr in initView and addressStr when the
	 * sign-up task runs.
	 */
	String enterpriseStr = "null";
	String addressStr = "null";
	String nameStr;
	String passwordStr;
	String account;
	/**
	 * These are static, so they outlive this instance; onStart reads addressname each time the
	 * screen becomes visible.
	 */
	static String provinceId;
	static String cityId;
	static String addressname;
	static String ticketCode;

	@Override
	protected void loadContentView() {
		mContext = this;
		shareUtils = new SharePreferenceUtil(mContext);
		setContentView(R.layout.activity_register_personal);
	}

	@Override
	protected void initView() {
		isphoto = false;
		CompleteRegistrationTxv = (TextView) findViewById(R.id.CompleteRegistrationTxv);
		nameEdt = (EditText) findViewById(R.id.nameEdt);
		QQEdt = (EditText) findViewById(R.id.QQEdt);
		emailTxv = (TextView) findViewById(R.id.emailTxv);
		areaTxv = (TextView) findViewById(R.id.areaTxv);
		addressEdt = (EditText) findViewById(R.id.addressEdt);
		phoneTxv = (TextView) findViewById(R.id.phoneTxv);
		phonell = (LinearLayout) findViewById(R.id.phonell);
		emailll = (LinearLayout) findViewById(R.id.emailll);
		headPortraitImg = (CircleImageView) findViewById(R.id.headPortraitImg);
		headPortraitLL = (LinearLayout) findViewById(R.id.headPortraitLL);
		homeImg = (ImageView) findViewById(R.id.homeImg);

		// The "phone" extra picks which contact row is shown. Both rows show the same
		// phoneAndEmailStr, which also becomes the account sent to the server.
		if (getExtraByBundle("phone").equals("YES")){
			phonell.setVisibility(View.VISIBLE);
			emailll.setVisibility(View.GONE);
			phoneTxv.setText(getExtraByBundle("phoneAndEmailStr"));
		}else{
			emailll.setVisibility(View.VISIBLE);
			phonell.setVisibility(View.GONE);
			emailTxv.setText(getExtraByBundle("phoneAndEmailStr"));
		}

		account = getExtraByBundle("phoneAndEmailStr");
		passwordStr = getExtraByBundle("passwordStr");
		enterpriseStr = getExtraByBundle("enterpriseStr");
		ticketCode = getExtraByBundle("ticketCode");
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onStart() {
		// This runs on every return to the foreground, so a value stored in addressname while
		// ProvinceActivity was in front shows up once that screen closes.
		areaTxv.setText(addressname);
		super.onStart();
	}

	@Override
	protected void setListener() {
		areaTxv.setOnClickListener(this);
		CompleteRegistrationTxv.setOnClickListener(this);//完成注册
		headPortraitImg.setOnClickListener(this);
		homeImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.homeImg://返回上一页
				finish();
				break;
			case R.id.CompleteRegistrationTxv://注册完成
				// Only the name is checked here; QQ, address and area may be empty and are sent as
				// they are.
				boolean isgo = true;
				if (TextUtils.isEmpty(nameEdt.getText().toString())) {
					Toast.makeText(getApplicationContext(), "请输入姓名",
							Toast.LENGTH_SHORT).show();
					isgo = false;
				}
				if (isgo) {
					//发送数据到服务器
					RegisterPersonal registerPersonal = new RegisterPersonal();
					registerPersonal.execute("");
				}
				break;
			case R.id.headPortraitImg://添加头像
				new AlertDialog.Builder(mContext)
						.setTitle("头像")
						.setItems(new String[] { "拍照", "相册" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {
										AvatarUtil.createPath();
										switch (which) {
											case 0://拍照
												Intent openCameraIntent = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// The camera writes its picture to temp.png under
												// AVATAR_PATH, so the REQUEST_CAMERA branch reads
												// that file instead of the returned intent.
												openCameraIntent.putExtra(
														MediaStore.EXTRA_OUTPUT,
														Uri.fromFile(new File(
																AvatarUtil.AVATAR_PATH
																		+ "/temp.png")));
												startActivityForResult(
														openCameraIntent,
														REQUEST_CAMERA);
												break;
											case 1://相册
												Intent openGalleryIntent = new Intent(
														Intent.ACTION_PICK);
												openGalleryIntent
														.setDataAndType(
																MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
																"image/*");
												startActivityForResult(
														openGalleryIntent,
														REQUEST_GALLERY);
												break;

											default:
												break;
										}

									}
								}).setNegativeButton("取消", null).create().show();
				break;
			case R.id.areaTxv://所在的区域
				Intent areaIntent = new Intent(mContext, ProvinceActivity.class);
				areaIntent.putExtra("Personal", "Personal");
				startActivity(areaIntent);
				break;

			default:
				break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File file = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			cropPhoto(Uri.fromFile(file));// 裁剪图片
		} else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// A gallery result with no URI is ignored, which leaves the current avatar and isphoto
			// unchanged.
			if (data.getData() != null) {
				cropPhoto(data.getData());
			}
		} else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
			// When the crop succeeds, the new avatar replaces the placeholder layout, which is
			// hidden, and isphoto marks that an upload is due after sign-up.
			headPortraitImg.setImageBitmap((AvatarUtil
					.getTeamAvatar(getApplicationContext(),"personalcreate")));
			headPortraitLL.setVisibility(View.INVISIBLE);
			isphoto = true;
		}
	}

	/**
	 * Asks the system crop action for a square 1:1 region scaled to 200×200. It writes the result
	 * as JPEG to personalcreate.jpg, the same path Uploadavatar later posts.
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file:///" + AvatarUtil.AVATAR_PATH
						+ "/personalcreate.jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);
	}

	/**
	 * Returns null after any completed exchange, including a server-side error, and -1 only when
	 * an exception is thrown. Only -1 makes onPostExecute show the network toast; every other
	 * outcome reaches the UI through handler.
	 */
	class RegisterPersonal extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject jsonParams = new JSONObject();
			try {
				nameStr = nameEdt.getText().toString();
				addressStr = addressEdt.getText().toString();
				jsonParams.put("account", account);
				jsonParams.put("password", passwordStr);
				jsonParams.put("ticketCode", ticketCode);
				jsonParams.put("fullName", nameStr);
				jsonParams.put("joinPassword", enterpriseStr);
				jsonParams.put("terminalType", "andriod");
				jsonParams.put("address", addressStr);
				jsonParams.put("QQ", QQEdt.getText().toString());

				HttpClient httpClient = HttpUtil.getNewHttpClient();
				// The enterprise value is sent twice: in the URL path and as joinPassword in the
				// body.
				HttpPost request = new HttpPost("https://web.app-host.example/api/account/signup/"
						+ enterpriseStr);
				request.setEntity(new StringEntity(jsonParams.toString(),
						"UTF-8"));
				request.addHeader("Content-Type",
						"application/json; charset=UTF-8");
				request.addHeader("Api-Version", HttpUtil.apiVersion);
				HttpResponse response = httpClient.execute(request);

				String result = EntityUtils.toString(response.getEntity());
				GetPersonal personal = gson.fromJson(result, GetPersonal.class);
				Log.i("", personal.errCode + "");
				// errCode 0 means success. Any other code sends a message with what 2 that carries
				// the server's msg text.
				if (personal.errCode == 0) {
					DataHelper.get(mContext).getAccountDao()
							.create(personal.data);
					// The header's text form is the name, a colon and the value, so the name
					// prefix is stripped and the rest trimmed; "Access-Token: abc" becomes "abc".
					String personalToken = response.getFirstHeader(
							"Access-Token").toString();
					personalToken = personalToken.replace("Access-Token:", "")
							.trim();
					SharePreferenceUtil.setParam("PERSONAL_TOKEN",
							personalToken);
					SharePreferenceUtil.setParam("USER",
							personal.data.getAccountId());
					// What is stored is a hash of the account id and the typed password, not the
					// password itself.
					SharePreferenceUtil.setParam("PASSWORD", SharePreferenceUtil.passwordHash(personal.data.getAccountId(), passwordStr));


					// Both branches send a message with what 0, which takes handler's home-page
					// path. With a photo, the upload is also started.
					if (isphoto) {
						Message message = new Message();
						handler.sendMessage(message);

						Uploadavatar uploadavatar = new Uploadavatar();
						uploadavatar.execute();
					} else {
						Message message = new Message();
						handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = 2;
					message.obj = personal.msg;
					handler.sendMessage(message);
				}


				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer errNo) {
			// errNo is null after any completed exchange, so only an exception path shows the
			// network message.
			if (errNo != null && errNo == -1) {
				ToastUtil.ToastMsgShort(mContext, "请检查您的网络");
			}
		}
	}

	/**
	 * Posts personalcreate.jpg as the "avatar" field, authorised with the Bearer token that
	 * RegisterPersonal saved under PERSONAL_TOKEN, so it has to start after that save. Failures
	 * are only printed, and onPostExecute does nothing.
	 */
	class Uploadavatar extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			try {
				Map<String,String> keyValue = new HashMap<>();
				keyValue.put("avatar", AvatarUtil.AVATAR_PATH + "/personalcreate.jpg");
				SharePreferenceUtil util= new SharePreferenceUtil(mContext);
				String token = util.getParam("PERSONAL_TOKEN", "");
				ImageUntil.formUpload("https://web.app-host.example/api/account/uploadavatar",
						keyValue, "Bearer "+token);
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer errNo) {
		}
	}

	/**
	 * A message with what 2 only shows its text and keeps the user on this screen. Any other value
	 * ends registration: it opens HomePageActivity, finishes this screen, and finishes
	 * RegisterActivity.instance too if it is not null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 2) {
				ToastUtil.ToastMsgShort(mContext, (String) msg.obj);
				return;
			}
			startActivity(HomePageActivity.class);
            finish();
			if(RegisterActivity.instance!=null){
				RegisterActivity.instance.finish();
			}
		}
	};

}
