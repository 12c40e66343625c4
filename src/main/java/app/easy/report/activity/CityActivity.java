/*
 * Shows the cities of the province given by the "provinceid" extra, reusing the province layout
 * and its view ids. Cities are fetched by a POST request, parsed with Gson into GetAddresss, and
 * passed to the Handler as a what=1 message, which replaces cityList and the adapter together. The
 * SideBar jumps to the first city for a touched letter. Tapping a city stores its id and appends
 * its name to an address string. This happens on RegisterPersonalActivity when the "Personal"
 * extra is present, and on CreateEnterpriseActivity otherwise. The screen then closes.
 */
package app.easy.report.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.CityAdapter;
import app.easy.report.data.GetAddresss;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.City;
import app.easy.report.utils.SideBar;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class CityActivity extends Activity {
	ImageView homeImg;
	ListView listview;
	CityAdapter adapter;
	List<City> cityList;
	String provinceid;
	private SideBar sideBar;
	private TextView dialog;

	/**
	 * Only what=1 is handled; it swaps in the new list and adapter together, so taps index the
	 * same list that is shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 为列表赋值
				cityList = (List<City>) msg.obj;
				adapter = new CityAdapter(getApplicationContext(), cityList);
				listview.setAdapter(adapter);
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		// If the extra is missing, provinceid is null and the request path ends in the text
		// "null".
		provinceid = getIntent().getStringExtra("provinceid");

		homeImg = (ImageView) findViewById(R.id.homeImg);
		listview = (ListView) findViewById(R.id.province_listview);
		sideBar = (SideBar) findViewById(R.id.province_sidrbar);
		dialog = (TextView) findViewById(R.id.province_dialog);

		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Touches before the cities arrive are ignored, because no adapter exists yet.
				if (adapter == null) return;
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no city starts with that letter; the list does not move.
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});

		homeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 设置地址
				if (getIntent().getStringExtra("Personal") != null) {
					RegisterPersonalActivity.cityId = cityList.get(position).cityId + "";
					// Both branches build on the province name that ProvinceActivity stored, joined
					// with a space: "A" and city "B" give "A B".
					RegisterPersonalActivity.addressname = RegisterPersonalActivity.addressname + " " + cityList.get(position).cityName + "";
				} else {
					// The "" concatenation makes the id a String.
					CreateEnterpriseActivity.cityId = cityList.get(position).cityId + "";
					CreateEnterpriseActivity.addressname = CreateEnterpriseActivity.addressname + " " + cityList.get(position).cityName + "";
				}

				finish();
			}
		});

		getCityList();
	}

	/**
	 * 获取市列表
	 */
	public void getCityList() {
		try {
			RequestParams params = new RequestParams();
			// The province id is appended as the last path segment of the request.
			HttpUtil.post("https://api.example/api/region/citys/" + provinceid, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						// Any errCode other than "0", or a reply with null data, sends no message,
						// so the list stays empty.
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
							Gson gson = new Gson();
							String str = jsonObj.toString();
							GetAddresss reply = gson.fromJson(str, GetAddresss.class);
							if (reply.data != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = reply.data;
								handler.sendMessage(message);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// The base handler runs after parsing whether or not parsing succeeded.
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

		}
	}

}
