/*
 * Lists the device's phone contacts grouped under the first letter of each name's spelling. Each
 * row carries one action button, chosen by comparing the contact's number with the registered
 * accounts passed in. A contact with no account gets an SMS registration invite. A registered
 * contact not yet in the enterprise gets an enterprise invite request. Members and the user's own
 * number show as already added. The constructor assigns each contact a letter index and sorts the
 * list. getView then uses the section lookups to show a letter header on the first row of each
 * group and hide the divider before the next group.
 */
package app.easy.report.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.easy.report.DataHelper;
import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Account;
import app.easy.report.info.PhoneContact;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.CharacterParser;
import app.easy.report.utils.PinyinComparatorPhone;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ContactPhoneAdapter extends BaseAdapter implements SectionIndexer,
		AvatarUtil.BitmapCallbacker {
	/**
	 * Shared across rows and overwritten on each getView call; matchIndex is not reset, so it only
	 * means something when isUser was just set true.
	 */
	boolean isUser;
	List<Account> phoneContacts = new ArrayList<Account>();
	int matchIndex =0;
	private List<PhoneContact> list = null;
	private Context context;

	public CharacterParser characterParser;
	public PinyinComparatorPhone pinyinComparator;

	public ContactPhoneAdapter(Context context, List<PhoneContact> list,List<Account>phoneContacts) {
		this.context = context;
		this.phoneContacts = phoneContacts;
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparatorPhone();
		String userName;
		// A contact with no name is spelled and sorted by its number instead.
		for (int i = 0; i < list.size(); i++) {
			userName =  list.get(i).getName();
			if(userName == null)
			{
				userName =  list.get(i).getNumber();
			}
			String pinyin = characterParser.getSpelling(userName);
			// Takes the first letter of the spelling: "zhang" gives "Z", while a spelling that
			// starts with a digit, such as "138...", is grouped under "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				list.get(i).setLetterIndex(sortString.toUpperCase());
			} else {
				list.get(i).setLetterIndex("#");
			}
		}
		// 根据a-z进行排序源数据
		Collections.sort(list, pinyinComparator);
		// The caller's list is sorted in place and kept by reference.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		final PhoneContact contact = list.get(position);
		// Reset for each row because the field is shared between rows.
		isUser = false;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_contact_phones,null);
			viewHolder = new ViewHolder();
			viewHolder.sideTextView = (TextView) convertView
					.findViewById(R.id.list_contact_side);
			viewHolder.view2 = convertView.findViewById(R.id.view2);
			viewHolder.name_tv = (TextView) convertView.findViewById(R.id.list_contact_phone_name);
			viewHolder.email_tv = (TextView) convertView.findViewById(R.id.list_contact_phone_email);
			viewHolder.add_tv = (TextView) convertView.findViewById(R.id.list_contact_phone_add);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The divider is shown by default, then hidden when the next row starts a new letter or
		// this is the last row.
		viewHolder.view2.setVisibility(View.VISIBLE);
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);

		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			viewHolder.sideTextView.setVisibility(View.VISIBLE);
			viewHolder.sideTextView.setText(contact.getLetterIndex());
		} else {
			viewHolder.sideTextView.setVisibility(View.GONE);
		}
		if (position + 1 <= list.size() - 1) {
			// For letters A, A, B at rows 0 to 2, row 1 hides its divider because row 2 is the
			// first B.
			if ((position + 1) == getPositionForSection(getSectionForPosition(position + 1))) {
				viewHolder.view2.setVisibility(View.GONE);
			}
		}
		if (position == list.size() - 1) {
			viewHolder.view2.setVisibility(View.GONE);
		}
		viewHolder.name_tv.setText(list.get(position).getName());
		viewHolder.email_tv.setText(list.get(position).getNumber());
		
		// Strips spaces, hyphens and parentheses, so "(010) 123-4567" becomes "0101234567" before
		// it is compared with account phones.
		String number = contact.getNumber().replace(" ", "").replace("-", "").replace("(","").replace(")", "");
		// There is no break, so when several accounts match, the last one sets matchIndex.
		for(int i=0;i<phoneContacts.size();i++){
			if(phoneContacts.get(i).getPhone().toString().equals(number)){
				isUser = true;
				matchIndex = i;
			}
		}
		if(isUser){
			
			// isJoined of 1 means the account is already in the enterprise.
			if(phoneContacts.get(matchIndex).isJoined == 1){
				viewHolder.add_tv.setTextColor(context.getResources().getColor(R.color.login_bg));
				viewHolder.add_tv.setText("已添加");
				viewHolder.add_tv.setBackgroundResource(R.color.white);
			}else{
				viewHolder.add_tv.setTextColor(context.getResources().getColor(R.color.white));
				viewHolder.add_tv.setBackgroundResource(R.drawable.shape_login_blue);
				viewHolder.add_tv.setText("邀请加入");
			}
		}else{
			viewHolder.add_tv.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.add_tv.setText("邀请注册");
			viewHolder.add_tv.setBackgroundResource(R.drawable.shape_login_blue);
		}
		
		// The user's own number always shows as added, overriding the state set above.
		String phone = DataHelper.get(context).getAccount().getPhone();
		if(number.equals(phone)){
			viewHolder.add_tv.setTextColor(context.getResources().getColor(R.color.login_bg));
			viewHolder.add_tv.setText("已添加");
			viewHolder.add_tv.setBackgroundResource(R.color.white);
		}
		
		final ViewHolder holder = viewHolder;
		// 该联系人在已注册账户列表中的下标
		final int accountIndex = matchIndex;
		viewHolder.add_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is chosen by the button's current text: "邀请注册" opens the SMS app with
				// a prefilled message, "邀请加入" sends the enterprise invite, and any other text does
				// nothing.
				if (holder.add_tv.getText().toString().equals("邀请注册")) {
					String msg="易报注册";
					Uri uri=Uri.parse("smsto:"+contact.getNumber().replace(" ", ""));             
		             Intent it=new Intent(Intent.ACTION_SENDTO, uri);            
		             it.putExtra("sms_body", msg);  
		             // NEW_TASK lets the intent start from a context that may not be an Activity.
		             it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		             context.startActivity(it);
				} else if (holder.add_tv.getText().toString().equals("邀请加入")) {
					enterpriseInvite(holder.add_tv,phoneContacts.get(accountIndex).getAccountId());
				}
			}
		});
		return convertView;
		}
	/**
	 * 企业成员邀请,邀请新成员加入自己的企业
	 * @param txv 邀请按钮,accountId 邀请手机账户的id号
	 */
	private void enterpriseInvite(final TextView txv, String accountId){
		JSONObject body = new JSONObject();
		try {
			// Constructed only for its side effects before the static getParam call; the instance
			// is not kept.
			new SharePreferenceUtil(context);
			// POSTs an empty JSON body to a path built from the stored enterprise id and the
			// contact's account id.
			HttpUtil.post(context, "https://api.service-host.example/api/enterprise/invite/"+SharePreferenceUtil.getParam("ENTERPRISE","")+"/"+accountId, body,
					new JsonHttpResponseHandler() {
						@SuppressLint("NewApi")
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
								Log.i("enterpriseInvite",jsonObj.toString());
								// On success the text becomes "已邀请", which matches neither click
								// branch, so later taps on this button do nothing.
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									 txv.setTextColor(context.getResources().getColor(R.color.login_bg));
									 txv.setText("已邀请");
									 txv.setBackground(null);
								} else {
			                    	ToastUtil.ToastMsgShort(context, jsonObj.getString("msg"));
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

	static class ViewHolder {
		TextView sideTextView;
		ImageView imageView;
		TextView name_tv;
		TextView email_tv;
		TextView add_tv;
		View view2;
	}

	@Override
	public Object[] getSections() {
		// No section labels are offered; only the position/section mapping below is used.
		return null;
	}

	public int getPositionForSection(char section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getLetterIndex();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getLetterIndex();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's char code as the section, so 'Z' maps to 90.
		return list.get(position).getLetterIndex().charAt(0);
	}

	/**
	 * Static helper: " bob" gives "B", and a string starting with anything outside A–Z after
	 * upper-casing gives "#".
	 */
	public static String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public void onBitmapCallback(Bitmap bitmap, String imagePath) {
	}

}
