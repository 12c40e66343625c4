/*
 * Shows the profile of the user matching a search keyword and lets the current user invite them to
 * the enterprise. The keyword arrives in the intent; initData repeats the server search, fills the
 * text views and the avatar from the returned account, and hides the add button when that account
 * has already joined. Tapping add posts an invite for the stored account's id and closes the
 * screen on success. The account field is set only by a successful search, so the invite depends
 * on that request having finished.
 */
package app.easy.report.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetAccount;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.EnterpriseMember;
import app.easy.report.utils.ImageUntil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CircleImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ContactDetailActivity extends BaseActivity {
   TextView fullnameView;
   TextView emailView;
   TextView phoneView;
   TextView orgView;
   TextView noteView;
   TextView QQView;
   
   TextView addressView;
   String contactid;
   EnterpriseMember contact;
   Button addButton;
   CircleImageView avatarImg;
   ImageView homeImg;
   /**
    * Set from the search reply; addMember reads its account id.
    */
   Account account;
   String keyWords="";
   
   @Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_member_seek_detail);
	     // Read here so that initData can search with it.
	     keyWords = getIntent().getStringExtra("keyWords");
	}
   
   @Override
	protected void initView() 
	{
	     homeImg=(ImageView) findViewById(R.id.homeImg);
	     fullnameView = (TextView) findViewById(R.id.profile_fullname_text);
	     emailView = (TextView) findViewById(R.id.profile_email_text);
	     phoneView = (TextView) findViewById(R.id.profile_phone_text);
	     QQView = (TextView) findViewById(R.id.profile_qq_text);
	     addressView = (TextView) findViewById(R.id.profile_address_text);
	     addButton =  (Button) findViewById(R.id.add_contact_seek_btn);
	     avatarImg = (CircleImageView) findViewById(R.id.profile_imageview);
	}
   
   @Override
	protected void initData() 
	{
	      searchuser(keyWords);
	}
   
   @Override
	protected void setListener() 
	{
	     addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addMember();
			}
		});
	     homeImg.setOnClickListener(new View.OnClickListener() {
	 		
	 		@Override
	 		public void onClick(View v) {
	 			ContactDetailActivity.this.finish();
	 		}
	 	});
	}
   
   @Override
	public void onClick(View v) {

	}

   private void searchuser(final String keyWords) {
		RequestParams para = new RequestParams();
		try {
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
									// The reply's data part is the matched account, kept in the
									// field for addMember.
									GetAccount reply = gson.fromJson(json.toString(), GetAccount.class);
									account = reply.data;
									fullnameView.setText(account.getFullName());
									emailView.setText(account.getEmail());
									phoneView.setText(account.getPhone());
									addressView.setText(account.getAddress());
									QQView.setText(account.getQQ());
									// A value of 1 hides the add button because the user has
									// already joined; any other value shows it.
									int result = account.getIsJoined();
									if(result == 1){
										addButton.setVisibility(View.GONE);
									}else{
										addButton.setVisibility(View.VISIBLE);
									}
									// Loads the account's avatar into the circular image view.
									ImageUntil.loadHeadImage(mContext, account.getAvatar(), avatarImg);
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   
   /**
    * If this runs before a search has filled account, the call throws inside the try, the error is
    * only printed, and no request is sent.
    */
   private void addMember() {
		// The invite is a POST with an empty JSON body; the target is named entirely by the URL
		// path.
		JSONObject para = new JSONObject();
		try {
			HttpUtil.post(mContext,
					"https://server.example/api/enterprise/invite/"
							+ SharePreferenceUtil.getParam("ENTERPRISE","") +"/"+account.getAccountId(),
					para, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, JSONObject json) {
							try {
								if (json != null
										&& json.getString("errCode").equals("0")) {
									ToastUtil.ToastMsgShort(mContext,
											 "邀请成功");
									 // Closing on success returns the user to the screen that
									 // opened this one.
									 ContactDetailActivity.this.finish();
								}
							else {
								// Any non-zero errCode shows the server's msg and keeps the screen
								// open so the invite can be retried.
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

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
