/*
 * Screen for reaching new members of the current enterprise by keyword search, by QQ or WeChat
 * invite links, or from the device's phone contacts. Loading the content starts an asynchronous
 * enterprise-info request, and the enterprise field stays null until that request succeeds, so the
 * share buttons do nothing before then. A search only checks that the server reports a match, then
 * opens the detail screen with the same keyword, which runs the search again itself. The
 * phone-contacts button reads the device contacts on its first tap, keeps the 11-digit numbers and
 * passes both lists to the phone contact screen.
 */
package app.easy.report.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.data.GetEnterprise;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.Enterprise;
import app.easy.report.info.PhoneContact;
import app.easy.report.info.UserInfo;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.PhoneUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import cn.sharesdk.onekeyshare.ShareUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactCreateActivity extends BaseActivity {

	Button findPeopleBtn;
	EditText editText;
	ListView listView;
	LinearLayout linearLayout;
	LinearLayout phoneContacts;
	LinearLayout emailsLayout;
	/**
	 * Holds the normalized 11-digit numbers and is filled only on the first successful contacts
	 * read, so later taps resend the same list.
	 */
	ArrayList<String> phoneNumbers = new ArrayList<String>();
	PhoneUtil phoneUtil = new PhoneUtil();
	List<PhoneContact> phones = new ArrayList<PhoneContact>();
	Context context = this;
	String enterpriseId;
	Enterprise enterprise;
	SharedPreferences enterpriseSp;
	List<Account> contacts = new ArrayList<Account>();
	List<PhoneContact> phoneContactList = new ArrayList<PhoneContact>();
	boolean contact = true;
	/**
	 * Stays true until a contacts read returns a non-null list; after that the cached lists are
	 * reused so repeated taps don't append duplicates.
	 */
	boolean isPhones = true;
	LinearLayout qqLayout;
	LinearLayout weixinLayout;
	public List<UserInfo> contactsl;
	String phone;
	ImageView homeImg;
	/**
	 * Static, so the instance created in initView is what doShareToQQ uses.
	 */
	public static Tencent mTencent;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private IWXAPI api;
	public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private int shareType = 1;
	public static String mAppid="QQ_APP_ID_PLACEHOLDER";////填写申请的appid
	public static final int REQUEST_CAMERA = 100;
	public static final int REQUEST_GALLERY = 101;
	public static final int REQUEST_PHOTO = 102;
	
    @Override
    protected void loadContentView() {
            mContext = this;
            setContentView(R.layout.activity_contact_create);
            // Asynchronous; enterprise is assigned later, in the response callback.
            getEnterprise();
    }

    @Override
    protected void initView() { 
    	homeImg=(ImageView) findViewById(R.id.homeImg);
		enterpriseSp = getSharedPreferences("MyEnterprise", MODE_PRIVATE);
    	 enterpriseId = enterpriseSp.getString("enterpriseId", "");
    	 // Sets up the QQ and WeChat SDK handles from the app ids declared above.
    	 mTencent = Tencent.createInstance(mAppid, this);
    	 api = WXAPIFactory.createWXAPI(this, APP_ID, false);
    		api.registerApp(APP_ID);
    	findPeopleBtn = (Button) findViewById(R.id.contact_findpeople_btn);
    	editText = ( EditText ) findViewById(R.id.contact_email_edtext);
    	listView = (ListView) findViewById(R.id.contact_seek_listview);
    	linearLayout  = (LinearLayout) findViewById(R.id.contact_add_Layout);
    	phoneContacts = (LinearLayout) findViewById(R.id.phone_contacts);
    	qqLayout= (LinearLayout) findViewById(R.id.qq_contacts);
    	emailsLayout =  (LinearLayout) findViewById(R.id.email_contacts);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
    	homeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactCreateActivity.this.finish();
			}
		});
    	emailsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(ContactCreateActivity.this, EmailContactActivity.class);
					ContactCreateActivity.this.startActivity(intent);
			}
		});
    	qqLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) 
    		{
    			// The share link needs the join password, so the tap is ignored until
    			// getEnterprise has stored the enterprise.
    			if (enterprise == null) return;
    			Account account = DataHelper
    					.get(mContext).getAccount();
    			// The invite link carries the inviter's account id and the enterprise join
    			// password as query parameters.
    			final String share_url = "https://server.example"
    					+ "/app/share?inviterid=" + account.getAccountId()
    					+ "&joinpassword=" + enterprise.getJoinPassword();
    			ShareUtil.shareQQ(mContext,v, account.getFullName()+"邀请你使用易报", "欢迎使用易报管理" + enterprise.getEnterpriseName() +"的工作报告，从此享受工作报告的乐趣。", share_url, AvatarUtil.AVATAR_PATH +"/logo.jpg", "2");
    		}
    	});
    	// Looked up here rather than in initView; it must be assigned before the listener is set
    	// on the next line.
    	weixinLayout = (LinearLayout) findViewById(R.id.weixin_contacts);
    	weixinLayout.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) 
    		{
    			if (enterprise == null) return;
    			Account account = DataHelper
    					.get(mContext).getAccount();
    			final String share_url = "https://server.example"
    					+ "/app/share?inviterid=" + account.getAccountId()
    					+ "&joinpassword=" + enterprise.getJoinPassword();
    			ShareUtil.shareWX(mContext,v, account.getFullName()+"邀请你使用易报", "欢迎使用易报管理" + enterprise.getEnterpriseName() +"的工作报告，从此享受工作报告的乐趣。", share_url, AvatarUtil.AVATAR_PATH +"/logo.jpg", "2");
    		}
    	});
    	findPeopleBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyWords = editText.getText().toString();
				// An empty keyword only shows a toast asking for one, and no request is sent.
				if(keyWords.equals("")){
					Toast.makeText(context,"请输入搜索关键字",Toast.LENGTH_SHORT).show();
				}else{
					searchuser(keyWords);
				}
			}
		});
	    	phoneContacts.		setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							if(isPhones){
								phones = phoneUtil.getPhone(context);
								// A null result leaves isPhones true, so the next tap tries the
								// read again and nothing is opened this time.
								if(phones != null){
									int s = phones.size();
									isPhones = false;
									for(int i =0;i<s;i++){
										PhoneContact contact = new PhoneContact();
										String number = phones.get(i).getNumber();
										String name = phones.get(i).getName();
										phoneContactList.add(contact);
										// Strips spaces, hyphens and parentheses, e.g. "(138)
										// 1234-5678" becomes "13812345678", which has 11
										// characters and is kept; "+86 138 1234 5678" becomes
										// "+8613812345678" (14 characters) and is dropped.
										String phoneNum = phones.get(i).getNumber().replace(" ", "").replace("-", "").replace("(","").replace(")", "");
										if(phoneNum.length() == 11){
												// For a string already 11 characters long this
												// substring is the whole string.
												phoneNumbers.add(phoneNum.substring(phoneNum.length()-11, phoneNum.length()));
										}
										contact.setName(name);
										contact.setNumber(number);
									}
								}
							}
							// Also true on later taps, which reuse the lists built on the first
							// tap.
							if(phones != null){
								// Uses the list's string form, e.g. "[13812345678, 13900000000]".
								phone = "" +phoneNumbers;
								Intent intent = new Intent(ContactCreateActivity.this,	ContactPhoneActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("user", (Serializable) phoneContactList);
								intent.putStringArrayListExtra("Phone", phoneNumbers);
								// Forwards the team id this screen was started with, or 0 if the
								// extra is absent.
								intent.putExtra("teamId", ContactCreateActivity.this.getIntent().getIntExtra("teamId", 0));
								intent.putExtras(bundle);
								ContactCreateActivity.this.startActivity(intent);
							}
					}
	    		 });
    }
    
    @Override
    public void onClick(View v) {

    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// On a successful scan the returned "result" extra is shown as a toast.
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Toast.makeText(context, bundle.getString("result"),Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
    
    /**
     * Every share outcome (cancel, complete, error) is ignored.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
        }
        @Override
        public void onError(UiError e) {
        }
    };
    private void doShareToQQ(Bundle params) {
        mTencent.shareToQQ(this, params, qqShareListener);

    }
    
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only message code 500 is handled, showing a no-network toast; other codes are
			// ignored.
			switch (msg.what) {

			case 500:
				Toast.makeText(ContactCreateActivity.this, "没有网络",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
    
    // 构造一个用于请求的唯一标识
    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, e.g. "img" gives "img" followed by
        // the millisecond count; a null type gives the millisecond count alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle set, the bitmap is freed after compressing and must not be used by the
        // caller afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        
        // The bytes are taken before close; closing a ByteArrayOutputStream does not discard them.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private void searchuser(final String keyWords) {
		RequestParams para = new RequestParams();
		try {
			// The enterprise id from preferences and the raw keyword form the last two path
			// segments.
			HttpUtil.get(mContext,
					"https://server.example/api/enterprise/searchuser/"
							+ SharePreferenceUtil.getParam("ENTERPRISE","") + "/" +keyWords,
					para, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject json) {
							try {
								Log.i("EnterpriseMembers", json.toString());
								if (json != null
										&& json.getString("errCode").equals("0")) {
									Intent intent = new Intent(mContext, ContactDetailActivity.class);
									intent.putExtra("keyWords", keyWords);
									startActivity(intent);
								}
								else {
									ToastUtil.ToastMsgShort(mContext,
		    								json.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The base handler is still called after the result has been handled.
							super.onSuccess(statusCode, json);
						}

						@Override
						public void onFailure(Throwable error, JSONObject errorResponse) {
							super.onFailure(error, errorResponse);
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
    
    private void getEnterprise() {
		RequestParams para = new RequestParams();
		// Requests info for the enterprise id stored in preferences under "ENTERPRISE".
		HttpUtil.get(mContext, "https://server.example/api/enterprise/info/"
				+ SharePreferenceUtil.getParam("ENTERPRISE",""), para,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject json) {
						try {
							Log.i("LOG", json.toString());
							if (json != null
									&& json.getString("errCode").equals("0")) {
								// Parses the whole reply into GetEnterprise with the shared gson
								// and keeps its data part, which the share links read.
								GetEnterprise enterpriseinfo = gson.fromJson(
										json.toString(), GetEnterprise.class);
								enterprise=enterpriseinfo.data;
							}
							else {
								ToastUtil.ToastMsgShort(mContext,
	    								json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, json);
					}

					@Override
					public void onFailure(Throwable error, JSONObject errorResponse) {
						super.onFailure(error, errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

	}
}
