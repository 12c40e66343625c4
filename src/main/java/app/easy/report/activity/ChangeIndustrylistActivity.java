/*
 * Shows the industry tree as one flat column of parent rows, each followed by its children. The
 * user ticks child rows, and the picks go back to EnterpriseDetailActivity as comma-joined names
 * and ids in its static industryname and industryid fields. initData posts to the industry list
 * endpoint; the reply is parsed by Gson into GetIndustrys, and its data is handed to this
 * activity's handler, which builds one row per item through addView. Children whose flag is 1
 * start ticked and are collected in xuanlist. Save sends what=3 to
 * EnterpriseDetailActivity.handler and finishes.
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

public class ChangeIndustrylistActivity extends BaseActivity {
	ImageView homeImg;
	LinearLayout industryLL;
	TextView saveTxv;
	/**
	 * Static and replaced on each load; row click listeners index into it by i and j, so it must
	 * stay in step with the rows on screen.
	 */
	public static List<IndustryList> list;
	public static final int INDUSTRYLIST = 1;
	/**
	 * Holds the ticked children in the order they were ticked or loaded, and that order sets the
	 * order of the joined names and ids.
	 */
	List<IndustryList.Industrys> xuanlist = new ArrayList<IndustryList.Industrys>();
	public static int postion;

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
		saveTxv = (TextView) findViewById(R.id.save_Txv);	
		saveTxv.setVisibility(View.VISIBLE);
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
		saveTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 3;
				EnterpriseDetailActivity.handler.sendMessage(msg);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	private void getIndustryList() {
		try {
			RequestParams params = new RequestParams();

			HttpUtil.post("https://web.backend.example/api/industry/list",
					params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject jsonObj) {
							try {
							   if(jsonObj != null){
								   if(jsonObj.getString("errCode").equals("0")){	
									   Gson gson = new Gson();
									   String jsonString = jsonObj.toString();
									   // Gson maps the whole reply onto GetIndustrys, and only its
									   // data list is used afterwards.
									   GetIndustrys    reply     =     gson.fromJson(jsonString,    GetIndustrys.class);
									   if(reply.data != null){
								   	    	Message msg = new Message();
								            msg.what = ChangeIndustrylistActivity.INDUSTRYLIST;
								            msg.obj = reply.data;
								            // The list goes through the handler, so rows are added
								            // in handleMessage on the thread whose looper the
								            // handler was created on.
								            ChangeIndustrylistActivity.this.handler.sendMessage(msg);
								  		} 
								   } 
							   }
						   }catch(Exception e){
						    e.printStackTrace();
						   }
								super.onSuccess(statusCode, jsonObj);
							}
								@Override
								public void onFailure(Throwable throwable,
										JSONObject jsonObj) {
									super.onFailure(throwable, jsonObj);
								}

								@Override
								public void onFinish() {
									super.onFinish();
								}
							});
		} catch (Exception e) {
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ChangeIndustrylistActivity.INDUSTRYLIST:
				list = (List<IndustryList>) msg.obj;
				// Parent rows pass i as both indexes, and child rows pass (i, j). For example,
				// parents with two children and one child give rows P0, C0-0, C0-1, P1, C1-0.
				for(int i=0;i<list.size();i++){
					addView(list.get(i).industryName,list.get(i).industryId,false,i,i);
					for(int j=0;j<list.get(i).children.size();j++){
						addView(list.get(i).children.get(j).industryName,list.get(i).children.get(j).industryId,true,i,j);
					}
				}	
				break;
			}

		}
	};
	
   private void addView(String name,String id,final boolean isChild,final int i,final int j){
	    final View view = LayoutInflater.from(this).inflate(
	    		R.layout.item_industrytwo, null);
		final TextView industryName = (TextView)view.findViewById(R.id.industry_name);	
		final LinearLayout industrysll = (LinearLayout)view.findViewById(R.id.industrysll);	
		final ImageView istrueImage = (ImageView) view.findViewById(R.id.industry_isok_image);
		industryName.setText(name);

		if(isChild){
			industrysll.setBackgroundResource(R.drawable.selector_contact_normal);
			// A child already flagged 1 by the server starts ticked and counts as a current pick.
			if(list.get(i).children.get(j).flag ==1){
				xuanlist.add(list.get(i).children.get(j));
				// The first pick overwrites the static strings and later picks append. Loading A
				// (id 3) and then B (id 7) gives "A,B" and "3,7".
				EnterpriseDetailActivity.industryname = xuanlist.size()>1 ? EnterpriseDetailActivity.industryname+","+name : name;
				EnterpriseDetailActivity.industryid = xuanlist.size()>1 ? EnterpriseDetailActivity.industryid+","+id : id;
				istrueImage.setVisibility(view.VISIBLE);
			}else{
				istrueImage.setVisibility(view.INVISIBLE);
			}
		}else{
			// Parent rows get a plain background and never show a tick; their click listener does
			// nothing because isChild is false.
			industrysll.setBackgroundResource(R.color.login_bg);
			istrueImage.setVisibility(view.INVISIBLE);
		}
		
		
		
		// Child rows toggle their selection and rebuild the joined names and ids
		view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if(isChild){
				// Unticking clears the flag, removes this same object from xuanlist, and rebuilds
				// the strings from the remaining picks.
				if(list.get(i).children.get(j).flag ==1){
					list.get(i).children.get(j).flag = 0;
					xuanlist.remove(list.get(i).children.get(j));
					istrueImage.setVisibility(view.INVISIBLE);
					StringBuffer buffer = new StringBuffer();
					StringBuffer bufferID = new StringBuffer();
					// Each name and id is appended with a trailing comma, and the last character
					// is cut off afterwards: ["A","B"] becomes "A,B," and then "A,B".
					for(int i=0;i<xuanlist.size();i++){
						buffer.append(xuanlist.get(i).industryName+",");
						bufferID.append(xuanlist.get(i).industryId+",");
					}
					if(xuanlist.size()>0){
						EnterpriseDetailActivity.industryname = buffer.toString().substring(0,buffer.length()-1);
						EnterpriseDetailActivity.industryid = bufferID.toString().substring(0,bufferID.length()-1);
					}else{
						// When the last pick is removed, both strings become empty rather than
						// keeping the old value.
						EnterpriseDetailActivity.industryname = "";
						EnterpriseDetailActivity.industryid = "";
					}
				}else{
					// Ticking appends to the end of xuanlist, so a newly ticked industry always
					// comes last in the joined strings.
					list.get(i).children.get(j).flag = 1;
					xuanlist.add(list.get(i).children.get(j));
					istrueImage.setVisibility(view.VISIBLE);	
					StringBuffer buffer = new StringBuffer();
					StringBuffer bufferID = new StringBuffer();
					for(int i=0;i<xuanlist.size();i++){
						buffer.append(xuanlist.get(i).industryName+",");
						bufferID.append(xuanlist.get(i).industryId+",");
					}
					if(xuanlist.size()>0){
						EnterpriseDetailActivity.industryname = buffer.toString().substring(0,buffer.length()-1);
						EnterpriseDetailActivity.industryid = bufferID.toString().substring(0,bufferID.length()-1);
					}
				}
				}
			}
		});
		
		
		// Rows are appended in call order, which gives the parent-then-children sequence built in
		// handleMessage.
		industryLL.addView(view);
   }
	
}
