/*
 * Shows the installed version and opens website, phone and email actions, and runs an in-app
 * update. checkForUpdate fetches a JSON description of the latest release and compares its
 * VersioinCode with the installed versionCode. If the release is newer, handler message 1 asks the
 * user to confirm. downFile then streams the package to external storage on a background thread,
 * posting message 2 (total size) and message 4 (progress) back to handler. When the download ends,
 * down moves to the main thread, closes the dialog and calls update, which opens the installer
 * only if hasSameSignature finds that the file's signing certificates match the installed app's.
 */
package app.easy.report.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.application.MyApplication;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.AboutTaskPlus;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AboutEasyReportActivity extends BaseActivity {
	ImageView homeImg;
	LinearLayout updatell;
	LinearLayout httpll;
	LinearLayout phonell;
	LinearLayout emailll;
	TextView codeTxv;
	/**
	 * Installed versionCode; it stays 0 if the lookup in initView throws, and then any positive
	 * server code counts as newer.
	 */
	int code;
	AboutTaskPlus aboutTaskPlusModel;
	
	/**
	 * Running count of bytes written by the download thread; handler reads it to draw progress.
	 */
	private int downedFileLength = 0;
	/**
	 * Content length reported by the download response, in bytes; message 2 turns it into the
	 * dialog maximum.
	 */
	long totalLength;
	/**
	 * Static, so it is shared by every instance of this activity; initView replaces it each time
	 * the screen is built.
	 */
	static ProgressDialog progressDialog;
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_about_easyreport);

	}

	@Override
	protected void initView() {
		
		try {
            code = getVersionCode();
      // Created in the same try as the version lookup, so if getVersionCode throws, this line does
      // not run.
      progressDialog = new ProgressDialog(mContext);
	progressDialog.setCancelable(false);
	progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
         
         
		
		homeImg = (ImageView) findViewById(R.id.homeImg);
		updatell = (LinearLayout) findViewById(R.id.update_ll);
		httpll = (LinearLayout) findViewById(R.id.http_ll);
		phonell = (LinearLayout) findViewById(R.id.phone_ll);
		emailll = (LinearLayout) findViewById(R.id.email_ll);
		codeTxv = (TextView) findViewById(R.id.code_txv);
		try {
			// Shows the version name after a "V" prefix, e.g. versionName 1.2 is shown as V1.2.
			codeTxv.setText("版本号："+"V"+getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		homeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	
	}

	@Override
	protected void initData() {

		
	}

	@Override
	protected void setListener() {
		updatell.setOnClickListener(this);
		httpll.setOnClickListener(this);
		phonell.setOnClickListener(this);
		emailll.setOnClickListener(this);
	
	}

	/**
	 * Built on the activity's thread, so messages sent from the download thread and the HTTP
	 * callback are handled on the UI thread, where the dialogs may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(
				android.os.Message msg) {
			switch (msg.what) {
			case 1:
				aboutTaskPlusModel =  (AboutTaskPlus) msg.obj;
				// Checks the version again; checkForUpdate posts what = 1 only after the code
				// parsed and was greater, e.g. server "12" against installed 11.
				if(aboutTaskPlusModel !=null && 
						Integer.parseInt(aboutTaskPlusModel.VersioinCode) >code){

					AlertDialog.Builder builder = new AlertDialog.Builder(
							mContext).setTitle("提示")
							.setMessage("发现新版本"+aboutTaskPlusModel.VersionName+"确定要下载吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@SuppressWarnings("deprecation")
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式
									progressDialog.setTitle("更新");//设置标题
									progressDialog.setMessage("下载中，请稍后...");//设置内容
									progressDialog.setIndeterminate(false);//设置为确定进度模式
									progressDialog.setProgress(100);//设置当前进度
									progressDialog.setCancelable(true);//设置是否可以通过应用程序的按钮来取消对话框
									

									// VersionName also names the saved file: downFile and update
									// both keep only its last path element, so they build the same
									// path.
									downFile(mContext, aboutTaskPlusModel.URL,aboutTaskPlusModel.VersionName );

								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.create().show();
					
				}
				break;

			
			case 2:
				// The cast binds before the division, so the maximum is whole kilobytes: 5242880
				// bytes gives 5120. If the server sends no length, getContentLength returns -1 and
				// the maximum becomes 0.
				progressDialog.setMax((int) totalLength/1024);
				
				break;
			case 4:
				// Progress in whole kilobytes with the remainder dropped: 3000 bytes written shows
				// as 2.
				progressDialog.setProgress(downedFileLength/1024 );
				
				break;

			default:
				break;
			}

		};
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		case R.id.update_ll:
			checkForUpdate();
			break;
		case R.id.http_ll:
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = android.net.Uri.parse("http://www.vendor.example");
			intent.setData(content_url);
			startActivity(intent);
			break;
		case R.id.phone_ll:
			// ACTION_CALL places the call directly instead of opening the dialer, which Android
			// allows only with the CALL_PHONE permission.
			Intent phone = new Intent(
					"android.intent.action.CALL",
					Uri.parse("tel:555-0100"));
			startActivity(phone);
			break;
		case R.id.email_ll:
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			String[] emailReciver = { "support@vendor.example" };
			emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "获取支持");
			emailIntent.setType("text/html");
			// The chooser lists only apps that accept ACTION_SEND with the text/html type.
			startActivity(Intent.createChooser(emailIntent,
					"请选择Email客户端软件"));
			break;
		}
	}

	
	  /**
	   * Reads the installed package's versionName; the caller catches any exception.
	   */
	  private String getVersionName() throws Exception {
	        // 获取packagemanager的实例
	        PackageManager packageManager = getPackageManager();
	        // getPackageName()是你当前类的包名，代表是哪个包
	        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	        return packInfo.versionName;
	    }
	  
	  
	  /**
	   * Reads the installed package's integer versionCode, the value compared against the server's
	   * VersioinCode.
	   */
	  private int getVersionCode() throws Exception {
	        // 获取packagemanager的实例
	        PackageManager packageManager = getPackageManager();
	        // getPackageName()是你当前类的包名，代表是哪个包
	        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
	        return packInfo.versionCode;
	    }

	  
	  /**
	   * The request is asynchronous: the toast or the what = 1 message appears only when the
	   * response arrives, and failures are passed to the default handler with no message to the
	   * user.
	   */
	  private void checkForUpdate(){
		  RequestParams params = new RequestParams();
			HttpUtil.get(mContext, "https://web.vendor.example/downloads/app_android.json",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("log", jsonObj.toString());
								// Parsed with the gson instance this class inherits; a missing or
								// non-numeric VersioinCode throws, the error is printed, and
								// nothing is shown.
								AboutTaskPlus aboutTaskPlus =  gson.fromJson(jsonObj.toString(),
										AboutTaskPlus.class);
								// Equal or lower server codes count as up to date, e.g. server 11
								// against installed 11 shows the toast.
								if(Integer.parseInt(aboutTaskPlus.VersioinCode)<=code){
									ToastUtil.ToastMsgShort(mContext,
											"当前已是最新版本");
								}else{
									Message message = new Message();
									message.obj = aboutTaskPlus;
									message.what = 1;
									handler.sendMessage(message);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						}

						@Override
						public void onFailure(Throwable throwable, JSONObject jsonObj) {
							super.onFailure(throwable, jsonObj);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					});
	  }
	  
	  
	  /**
	   * Shows the progress dialog, then does the blocking HTTP GET and file write on a new thread
	   * so the UI thread is not blocked.
	   */
	  public void downFile(final Context context,final String url,final String name){
		  progressDialog.show();
		  new Thread(){
				@Override
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					
					try {
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						totalLength=entity.getContentLength();
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if(is != null){
							// The file goes in the external storage root under the last path
							// element of name, e.g. "x/y.apk" becomes "y.apk".
							File file = new File(Environment.getExternalStorageDirectory(), new File(name).getName());
							
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int count = -1;
							// Copies in chunks of up to 1024 bytes and posts a what = 4 message
							// after each chunk, so the bar moves as data arrives.
							while ((count = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, count);
								downedFileLength += count;
								Message message1 = new Message();
								message1.what = 4;
								handler.sendMessage(message1);
							}
						}
							fileOutputStream.flush();
						if(fileOutputStream != null){
							fileOutputStream.close();
							
						}
							// The install step runs only after the stream is closed; a
							// ClientProtocolException or IOException skips it, and the dialog
							// stays open.
							down(context,name);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					}
			}.start();
	  }
	  
	  
	  /**
	   * Posts to the shared application handler so the dialog is closed and the installer started
	   * on the main thread rather than the download thread.
	   */
	  void down(final Context context,final String name){
			MyApplication.handler.post(new Runnable() {
				public void run() {
					progressDialog.cancel();
					update(context,name);
				}
			});
		}

	  /**
	   * Builds the same external-storage path as downFile and shows a failure toast instead of
	   * installing when the signatures do not match.
	   */
	  void update(Context context,String  name){
			File apk = new File(Environment.getExternalStorageDirectory(), new File(name).getName());
			if (!hasSameSignature(apk)) {
				ToastUtil.ToastMsgShort(context, "安装包校验失败");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}

	  /**
	   * Returns false when the archive cannot be parsed, carries no signatures, names another
	   * package, or any exception occurs. Comparing as sets ignores order: archive {A, B} against
	   * installed {B, A} matches, but {A, B} against {A} does not.
	   */
	  private boolean hasSameSignature(File apk) {
			try {
				PackageManager pm = getPackageManager();
				PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
						PackageManager.GET_SIGNATURES);
				if (archive == null || archive.signatures == null
						|| archive.signatures.length == 0
						|| !getPackageName().equals(archive.packageName)) {
					return false;
				}
				PackageInfo installed = pm.getPackageInfo(getPackageName(),
						PackageManager.GET_SIGNATURES);
				if (installed.signatures == null) {
					return false;
				}
				return new HashSet<Signature>(Arrays.asList(archive.signatures))
						.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

}
