/*
 * Lists the phone contacts passed in by the caller alongside the accounts the server matches to
 * their numbers. initView reads the contact list and the phone numbers from the starting intent.
 * initData sends the numbers to the matching endpoint. A successful reply builds the adapter from
 * both lists, and the side bar then jumps the list to the first entry for a touched letter.
 */
package app.easy.report.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.ContactPhoneAdapter;
import app.easy.report.data.GetAccountList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.PhoneContact;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.SideBar;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactPhoneActivity extends BaseActivity {

	LinearLayout phoneTextView;
	FrameLayout phonesFL;
	ListView phoneListView;
	ArrayList<String> phone;
	ContactPhoneAdapter phoneAdapter;
	/**
	 * The initial empty list is replaced in initView by the caller's "user" extra, which is what
	 * the adapter receives.
	 */
	List<PhoneContact> phoneContacts=new ArrayList<PhoneContact>();
	/**右侧滚筒 */
	private SideBar sideBar;
	/**拼音显示弹框 */
	private TextView dialog;
	ImageView homeImg;
	/**
	 * Filled from the data field of the server reply and handed to the adapter together with
	 * phoneContacts.
	 */
	List<Account> matchedAccounts;
	String name;
	@Override
	protected void loadContentView() {
		mContext=this;
		setContentView(R.layout.activity_contact_phones);
	}

	@Override
	protected void initView() {
		phoneListView = (ListView) findViewById(R.id.contact_phones_list);
		phoneTextView = (LinearLayout) findViewById(R.id.contact_phones_textview);
		phonesFL = (FrameLayout) findViewById(R.id.contact_phones_fl);
		//滚筒
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		homeImg = (ImageView) findViewById(R.id.homeImg);
		
		Intent intent=getIntent();
		// Both extras come from the starting intent; initData passes phone straight to
		// syncPhoneContacts, which iterates it, so the caller must supply the "Phone" list.
		phoneContacts=(List<PhoneContact>) intent.getSerializableExtra("user");
		phone=intent.getStringArrayListExtra("Phone");
		//滚筒赋值
		sideBar.setTextView(dialog);
	}

	@Override
	protected void initData() {
		syncPhoneContacts(mContext, phone);
		
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = phoneAdapter.getPositionForSection(s.charAt(0));
				// Only the first character of the touched label is looked up; -1 means the adapter
				// has no entry for that letter, so the list stays where it is.
				if (position != -1) {
					
					phoneListView.setSelection(position);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 同步手机联系人
	 */
	public void syncPhoneContacts(Context context, ArrayList<String> phone) {
		// Builds a body of the form {"phones": [...]} with the numbers in their given order, e.g.
		// two numbers give {"phones":["a","b"]}, then posts it; the reply arrives asynchronously
		// in the handler below.
		JSONObject object = new JSONObject();
		JSONArray phoneArray = new JSONArray();
		for (int i = 0; i < phone.size(); i++) {
			Log.i("EnterpriseMembers", phone.get(i) + "");
			phoneArray.put(phone.get(i));
		}
		try {
			object.put("phones", phoneArray);
			// The enterprise id stored under the ENTERPRISE preference is appended to the URL, so
			// it must have been saved before this screen opens.
			HttpUtil.post(mContext,
					"https://service-host.example/api/enterprise/matchinguserswithphones/"
							+ SharePreferenceUtil.getParam("ENTERPRISE", ""),
					object, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject obj) {
							try {
								Log.i("EnterpriseMembers", obj.toString());
								// errCode is compared as the string "0"; any other value shows the
								// server's msg as a toast and leaves the list untouched.
								if (null != obj&&obj.getString("errCode").equals("0")) {
									GetAccountList reply = gson
											.fromJson(obj.toString(), GetAccountList.class);
									matchedAccounts=reply.data;
							
									// The list frame is shown and the text layout hidden only on
									// this path, once the adapter can be built.
									phonesFL.setVisibility(View.VISIBLE);
									phoneTextView.setVisibility(View.GONE);
									phoneAdapter=new ContactPhoneAdapter(getApplicationContext(),phoneContacts,matchedAccounts);
									phoneListView.setAdapter(phoneAdapter);
								}else {
									ToastUtil.ToastMsgShort(mContext, obj.getString("msg"));
								}
							} catch (Exception e) {
								// A parse failure or a missing errCode or msg key lands here and
								// is only printed; super.onSuccess still runs afterwards.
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
			e.printStackTrace();
		}
	}

	

}
