/*
 * Lets the user pick a province from a list fetched from the region API, with a side letter bar
 * that jumps to the first province under the touched letter. The response is parsed on the
 * callback and posted to a Handler as message what=1, and the Handler then sets provinceList and
 * builds the adapter. Tapping a province writes its id and name into static fields of
 * RegisterPersonalActivity when a "Personal" extra is present, or of CreateEnterpriseActivity
 * otherwise. It then opens CityActivity with that province id and closes itself.
 */
package app.easy.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.ProvinceAdapter;
import app.easy.report.data.GetCitys;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Province;
import app.easy.report.utils.SideBar;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class ProvinceActivity extends Activity{

	ListView listview;
	ImageView homeImg;
	private SideBar sideBar;
	private TextView dialog;
	
	ProvinceAdapter adapter;
	/**
	 * Both provinceList and adapter stay null until the Handler receives the data, which is why
	 * the letter listener checks adapter first.
	 */
	List<Province> provinceList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		
		homeImg=(ImageView) findViewById(R.id.homeImg);
		listview=(ListView) findViewById(R.id.province_listview);

		sideBar = (SideBar) findViewById(R.id.province_sidrbar);
		dialog = (TextView) findViewById(R.id.province_dialog);
		// The side bar shows the letter currently being touched in this dialog view.
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				if (adapter == null) return;
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 means no province starts with that letter, so the list does not
				// scroll.
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ProvinceActivity.this,CityActivity.class);
				// The enterprise address name is cleared in both branches, including the personal
				// one.
				CreateEnterpriseActivity.addressname="";
				intent.putExtra("provinceid", provinceList.get(position).provinceId+"");
				// Any non-null "Personal" extra selects the personal-registration target, and the
				// extra is forwarded so CityActivity sees it too.
				if (getIntent().getStringExtra("Personal")!=null) {
					intent.putExtra("Personal", "Personal");
					RegisterPersonalActivity.addressname="";
					RegisterPersonalActivity.provinceId=provinceList.get(position).provinceId+"";
					RegisterPersonalActivity.addressname=provinceList.get(position).provinceName+"";
				}else
				{
					CreateEnterpriseActivity.provinceId=provinceList.get(position).provinceId+"";
					// The city is reset so that a city chosen under a previously selected province
					// is not kept.
					CreateEnterpriseActivity.cityId="";
					CreateEnterpriseActivity.addressname=provinceList.get(position).provinceName+"";	
				}
				startActivity(intent);
				// Finishing removes the province screen, so going back from CityActivity skips it.
				finish();
			}
			
		});
		homeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getProinceList();
	}
	private void getProinceList() {
		try
		{
		RequestParams params = new RequestParams();
		// An errCode other than "0", or null data, leaves the list empty with no message.
		HttpUtil.post("https://web.service.example/api/region/provinces/1", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					if (jsonObj != null) {
						String errCode="";
						errCode = jsonObj.getString("errCode");
						if (errCode.equals("0")) {
							Gson gson=new Gson();
							String str=jsonObj.toString();
							
							GetCitys reply=gson.fromJson(str, GetCitys.class);
							if (reply.data!=null) {
								// The data is passed through the Handler so the adapter is built
								// on the thread whose looper the Handler was created with.
								Message message=new Message();
								message.what=1;
								message.obj=reply.data;
								handler.sendMessage(message);
							}
						} 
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
		}catch (Exception e) {
		}
	}
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 1:
				// msg.obj is the reply.data list posted by getProinceList.
				provinceList=(List<Province>) msg.obj;
				adapter=new ProvinceAdapter(getApplicationContext(), provinceList);
				listview.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};
}
