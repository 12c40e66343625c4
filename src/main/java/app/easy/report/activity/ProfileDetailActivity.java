/*
 * Shows the signed-in account's profile, opens an editor screen for individual fields, and
 * replaces the avatar. Field text is reloaded from DataHelper's account in onStart, so changes
 * made in an editor screen appear on return. The avatar is replaced in steps: a dialog starts the
 * camera or the gallery, onActivityResult passes the image to cropPhoto, and the crop result
 * starts Uploadavatar on a background thread. When the upload succeeds, the task posts message 1
 * to the static handler, which reloads the avatar on the UI thread. cropPhoto and the upload both
 * name the file after the account id, so account must be set in onStart before either of them
 * runs.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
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
import app.easy.report.data.GetHttp;
import app.easy.report.info.Account;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProfileDetailActivity extends BaseActivity {

	public static String password;
	/**
	 * Static so that Uploadavatar's background thread can post to it. It is replaced each time
	 * loadContentView runs.
	 */
	public static Handler handler;
	/**
	 * Snapshot taken in onStart. cropPhoto and Uploadavatar read its account id to build the
	 * shared avatar file name.
	 */
	Account account;
	ImageView homeImg;
	TextView fullnameView, emailView, phoneView, cityView, addressView,
			QQTxv, IDTxv;
	TextView eterpriseTxv, positionTxv, departmentTxv;

	LinearLayout profileImageLayout, fullnameLayout, emailLayout,
			phoneLayout, addressLayout, cityLayout, QQLayout,
			enterpriseLayout, chagePasswordLayout;
	ImageView profileImage;

	/**
	 * Request codes that onActivityResult uses to tell apart the three startActivityForResult
	 * calls: camera, gallery and crop.
	 */
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_profile_detail);
		// A no-argument Handler binds to the Looper of the thread that creates it. Creating it
		// here, on the UI thread, lets handleMessage update profileImage safely even though the
		// message comes from a worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by Uploadavatar only when the server's errCode is 0. The avatar is read
				// again from DataHelper's account rather than from the local cropped file.
				case 1:
					// avatar uploaded, reload it
					ImageUntil.loadHeadImage(mContext, DataHelper
							.get(ProfileDetailActivity.this).getAccount()
							.getAvatar(), profileImage);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);

		profileImage = (ImageView) findViewById(R.id.profile_imageview);

		profileImageLayout = (LinearLayout) findViewById(R.id.profile_image_Layout);
		fullnameLayout = (LinearLayout) findViewById(R.id.profile_fullname_Layout);
		fullnameView = (TextView) findViewById(R.id.profile_fullname_text);

		emailLayout = (LinearLayout) findViewById(R.id.profile_email_area);
		emailView = (TextView) findViewById(R.id.profile_email_text);

		phoneLayout = (LinearLayout) findViewById(R.id.profile_phone_area);
		phoneView = (TextView) findViewById(R.id.profile_phone_text);

		addressLayout = (LinearLayout) findViewById(R.id.profile_address_area);
		addressView = (TextView) findViewById(R.id.profile_address_text);

		cityLayout = (LinearLayout) findViewById(R.id.profile_City_area);
		cityView = (TextView) findViewById(R.id.profile_City_text);
		IDTxv = (TextView) findViewById(R.id.profile_ID_text);

		QQLayout = (LinearLayout) findViewById(R.id.profile_QQ_Layout);
		QQTxv = (TextView) findViewById(R.id.profile_QQ_text);

		enterpriseLayout = (LinearLayout) findViewById(R.id.profile_Enterprise_Layout);
		chagePasswordLayout = (LinearLayout) findViewById(R.id.profile_chagePassword_Layout);

		eterpriseTxv = (TextView) findViewById(R.id.profile_Enterprise_text);
		departmentTxv = (TextView) findViewById(R.id.profile_department_text);
		positionTxv = (TextView) findViewById(R.id.profile_position_text);

	}

	@Override
	protected void initData() {

		// Only the avatar is loaded here; the text fields are filled in onStart so that they
		// refresh on every return to this screen.
		ImageUntil.loadHeadImage(mContext, DataHelper.get(this).getAccount()
				.getAvatar(), profileImage);

	}

	@Override
	protected void setListener() {

		homeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ProfileDetailActivity.this.finish();
			}
		});

		// Each field row passes a "title" and its current text as "body" to an editor screen.
		// Name, city, address and QQ go to ChangeProfileDetailActivity; phone and email go to
		// ChangePhoneAndEmailActivity.
		fullnameLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "修改姓名");
				bundle.putString("body", fullnameView.getText()
						.toString());
				startActivity(ChangeProfileDetailActivity.class,
						bundle);
			}
		});

		cityLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("title", "修改城市");
				bundle.putString("body", cityView.getText().toString());
				startActivity(ChangeProfileDetailActivity.class,
						bundle);
			}
		});
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("title", "修改地址");
				bundle.putString("body", addressView.getText()
						.toString());
				startActivity(ChangeProfileDetailActivity.class,
						bundle);

			}
		});

		phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("title", "修改手机");
				bundle.putString("body", phoneView.getText()
						.toString());
				startActivity(ChangePhoneAndEmailActivity.class,
						bundle);
			}
		});

		emailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("title", "修改邮箱");
				bundle.putString("body", emailView.getText()
						.toString());
				startActivity(ChangePhoneAndEmailActivity.class,
						bundle);
			}
		});

		QQLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putString("title", "修改QQ");
				bundle.putString("body", QQTxv.getText().toString());
				startActivity(ChangeProfileDetailActivity.class,
						bundle);
			}
		});

		chagePasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ChangePasswordActivity.class);
			}
		});
		// Opens a two-item chooser. Index 0 starts the camera and index 1 starts the gallery; the
		// cancel button only dismisses the dialog.
		profileImageLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mContext)
						.setTitle("头像")
						.setItems(new String[] { "拍照", "相册" },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Runs before either branch, so it happens ahead of any
										// file being written under AvatarUtil.AVATAR_PATH.
										AvatarUtil.createPath();
										switch (which) {

										case 0:// 拍照

											Intent openCameraIntent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// With EXTRA_OUTPUT set, the camera writes the full
											// image to temp.png instead of returning it in the
											// result intent. That is why the REQUEST_CAMERA branch
											// of onActivityResult reads this file.
											openCameraIntent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															AvatarUtil.AVATAR_PATH
																	+ "/temp.png")));
											startActivityForResult(
													openCameraIntent,
													REQUEST_CAMERA);
											break;
										case 1:// 相册
											// ACTION_PICK on the external images collection
											// returns the chosen image's Uri as the result
											// intent's data.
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
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		// The account is re-read each time the screen starts. Optional fields are set only when
		// they are non-null, so a null value leaves the view's existing text in place.
		account = DataHelper.get(mContext).getAccount();
		fullnameView.setText(account.getFullName() + "");

		if (account.getEmail() != null)
			emailView.setText(account.getEmail() + "");

		if (account.getPhone() != null)
			phoneView.setText(account.getPhone() + "");

		if (account.getQQ() != null)
			QQTxv.setText(account.getQQ() + "");

		if (account.getAddress() != null)
			addressView.setText(account.getAddress() + "");

		if (account.getCity() != null)
			cityView.setText(account.getCity() + "");
		if (account.getAccountId() != null)
			IDTxv.setText(account.getAccountId() + "");

		if (account.getDepartmentName() != null)
			departmentTxv.setText(account.getDepartmentName() + "");

		if (account.getPositionName() != null)
			positionTxv.setText(account.getPositionName() + "");

		if (account.getEnterpriseName() != null)
			eterpriseTxv.setText(account.getEnterpriseName() + "");

		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results whose resultCode is not RESULT_OK, such as a cancelled camera, gallery or crop,
		// fall through every branch and do nothing.
		super.onActivityResult(requestCode, resultCode, intent);

		// 拍摄照片回调
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			File file = new File(AvatarUtil.AVATAR_PATH + "/temp.png");
			cropPhoto(Uri.fromFile(file));
		}
		// 相册选取图片回调
		else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			// A gallery result with no data Uri is ignored, so no crop is started.
			if (intent.getData() != null) {
				cropPhoto(intent.getData());
			}
		}
		// 裁剪图片回调
		else if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {

			// The crop has already written the JPEG to AVATAR_PATH/<accountId>.jpg, so the task
			// needs nothing from the result intent.
			Uploadavatar uploadavatar = new Uploadavatar();
			uploadavatar.execute();

		}
	}

	/**
	 * 裁剪图片
	 */
	public void cropPhoto(Uri uri) {
		Log.v("Profile", uri.toString());
		// The extras request a 1:1 crop scaled to 200x200 JPEG. The output path is the same
		// AVATAR_PATH/<accountId>.jpg that Uploadavatar uploads, so account must be non-null here.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("output", Uri.parse("file:///" + AvatarUtil.AVATAR_PATH
				+ "/" + account.getAccountId() + ".jpg"));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_PHOTO);

	}

	/**
	 * Its params are never read. The result code stays null on success and becomes -1 on an
	 * exception, and onPostExecute does nothing with either value.
	 */
	class Uploadavatar extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			Integer code = null;
			try {

				Map<String, String> map = new HashMap<String, String>();

				// The "avatar" form field maps to the cropped file's path. The request is sent
				// with a Bearer token read from the PERSONAL_TOKEN preference.
				map.put("avatar", AvatarUtil.AVATAR_PATH + "/"
						+ account.getAccountId() + ".jpg");

				String res = ImageUntil.formUpload(
						"https://api.sample-host.example/api/account/uploadavatar",
						map,
						"Bearer "
								+ SharePreferenceUtil.getParam(
										"PERSONAL_TOKEN", ""));

				Gson gson = new Gson();
				GetHttp gethttp = gson.fromJson(res, GetHttp.class);
				// A non-zero errCode posts no message, so the displayed avatar stays unchanged.
				if (gethttp.errCode == 0) {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				code = -1;
				e.printStackTrace();

			}
			return code;
		}

		@Override
		protected void onPostExecute(Integer code) {

		}

	}

}
