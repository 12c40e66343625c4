/*
 * Fetches the industry tree from the server and draws it as one flat column of parent and child
 * rows that the user can tick. initData starts the POST. On errCode "0" the Gson-parsed data is
 * sent to the handler, which stores it in the static list and calls addView for each parent and
 * then each of its children. Children with flag 1 start ticked. Each tap flips a child's flag,
 * updates xuanlist and rewrites CreateEnterpriseActivity.industryname and industryid as
 * comma-joined strings in selection order.
 */
package app.easy.report.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetIndustrys;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.IndustryList;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndustrylistActivity extends BaseActivity {
	LinearLayout industryLL;
	ImageView homeImg;
	/**
	 * Set only by the handler. addView and every row's click listener look entries up here by
	 * index, so rows must be built after it is assigned.
	 */
	public static List<IndustryList> list;
	public static int postion;
	/**
	 * Holds the children whose flag is 1, in the order they were ticked. That order is the order
	 * of the joined name and id strings.
	 */
	List<IndustryList.Industrys> xuanlist=new ArrayList<IndustryList.Industrys>();
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INDUSTRYLIST:
				list = (List<IndustryList>) msg.obj;
				for (int i = 0; i < list.size(); i++) {
					addView(list.get(i).industryName,list.get(i).industryId,false, i, i);
					for(int j=0;j<list.get(i).children.size();j++){
						// Each parent's children follow it directly. Parents A (children x, y) and
						// B (child z) give the rows A, x, y, B, z.
						addView(list.get(i).children.get(j).industryName,list.get(i).children.get(j).industryId, true, i, j);
					}
				}
				break;
			}
		}
	};

	public static final int INDUSTRYLIST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_industrylist);
	}

	@Override
	protected void initView() {
		industryLL = (LinearLayout) findViewById(R.id.industry_list_listview);
		homeImg = (ImageView) findViewById(R.id.homeImg);
	}

	@Override
	protected void initData() {
		getIndustryList();
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 获取行业列表
	 */
	private void getIndustryList() {
		try {
			RequestParams params = new RequestParams();
			HttpUtil.post("https://web.sample-host.example/api/industry/list", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						if (jsonObj != null) {
							// errCode is compared as a string. A missing key makes getString
							// throw, which the catch below absorbs, so no rows appear.
							if (jsonObj.getString("errCode").equals("0")) {
								Gson gson = new Gson();
								String str = jsonObj.toString();
								GetIndustrys reply = gson.fromJson(str, GetIndustrys.class);
								if (reply.data != null) {
									Message message = new Message();
									message.what = INDUSTRYLIST;
									message.obj = reply.data;
									handler.sendMessage(message);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs even when parsing failed, because the catch above does not return.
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
		} catch (Exception e2) {
		}
	}

	/**
	 * For child rows, i is the parent index and j the child index into list. For parent rows both
	 * are i, and only the child branches read them.
	 */
	private void addView(String name,final String id,final boolean isChild, final int i, final int j) {
		View view=LayoutInflater.from(this).inflate(R.layout.item_industrytwo, null);
		TextView industryName=(TextView)view.findViewById(R.id.industry_name);
		LinearLayout industrysll=(LinearLayout)view.findViewById(R.id.industrysll);
		final ImageView istrueImage=(ImageView)view.findViewById(R.id.industry_isok_image);
		industryName.setText(name);
		if(isChild){
			industrysll.setBackgroundResource(R.drawable.selector_contact_normal);
			// A child that arrives ticked is appended to the static strings. The first one, when
			// xuanlist size is 1, replaces any earlier value. Ticks on x and then z give "x" and
			// then "x,z".
			if(list.get(i).children.get(j).flag==1){
				xuanlist.add(list.get(i).children.get(j));
				CreateEnterpriseActivity.industryname=xuanlist.size()>1 ? CreateEnterpriseActivity.industryname+","+name : name;
				CreateEnterpriseActivity.industryid=xuanlist.size()>1 ? CreateEnterpriseActivity.industryid+","+id : id;
				istrueImage.setVisibility(View.VISIBLE);
			}else{
				istrueImage.setVisibility(View.INVISIBLE);
			}
		}else{
			industrysll.setBackgroundResource(R.color.login_bg);
			istrueImage.setVisibility(View.INVISIBLE);
		}
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isChild){
					// Unticking rebuilds both strings from xuanlist instead of editing them. An
					// empty selection resets them to "".
					if(list.get(i).children.get(j).flag==1){
						list.get(i).children.get(j).flag=0;
						xuanlist.remove(list.get(i).children.get(j));
						istrueImage.setVisibility(View.INVISIBLE);
						StringBuffer buffer=new StringBuffer();
						StringBuffer bufferID=new StringBuffer();
						// Inside this loop its own i hides the captured parent index. The
						// list.get(i) calls above it use the parent index.
						for(int i=0;i<xuanlist.size();i++){
							buffer.append(xuanlist.get(i).industryName+",");
							bufferID.append(xuanlist.get(i).industryId+",");
						}
						if(xuanlist.size()>0){
							// Each name is followed by a comma, so the last character is cut. [x,
							// z] builds "x,z," and becomes "x,z".
							CreateEnterpriseActivity.industryname=buffer.toString().substring(0, buffer.length()-1);
							CreateEnterpriseActivity.industryid=bufferID.toString().substring(0, bufferID.length()-1);
						}else{
							CreateEnterpriseActivity.industryname="";
							CreateEnterpriseActivity.industryid="";
						}
					}else{
						list.get(i).children.get(j).flag=1;
						xuanlist.add(list.get(i).children.get(j));
						istrueImage.setVisibility(View.VISIBLE);
						StringBuffer buffer=new StringBuffer();
						StringBuffer bufferID=new StringBuffer();
						for(int i=0;i<xuanlist.size();i++){
							buffer.append(xuanlist.get(i).industryName+",");
							bufferID.append(xuanlist.get(i).industryId+",");
						}
						// The add above leaves at least one entry, so this branch always runs on a
						// tick.
						if(xuanlist.size()>0){
							CreateEnterpriseActivity.industryname=buffer.toString().substring(0, buffer.length()-1);
							CreateEnterpriseActivity.industryid=bufferID.toString().substring(0, bufferID.length()-1);
						}
					}
				}else{
					// Parent rows are headings and ignore taps.
					return;
				}
			}
		});
		industryLL.addView(view);
	}
	
}
