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

/**
 * Lists the cities of the province whose id comes in the "provinceid" extra, and passes the chosen
 * city to EnterpriseDetailActivity. getCityList sends the request; a reply with errCode "0" and
 * non-null data is parsed with Gson and sent as what = 1 to handler, which keeps the list and
 * builds the CityAdapter. The side bar jumps to the first city under a letter, and tapping a row
 * writes the city to EnterpriseDetailActivity's static fields and signals that screen's handler
 * with what = 4.
 */
public class ChangeCityActivity extends Activity {
	ImageView homeImg;
	ListView listview;
	private SideBar sideBar;
	private TextView dialog;
	CityAdapter adapter;
	List<City> cityList;
	String provinceid;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		provinceid=getIntent().getStringExtra("provinceid");
		homeImg = (ImageView) findViewById(R.id.homeImg);
		listview = (ListView) findViewById(R.id.province_listview);
		sideBar = (SideBar) findViewById(R.id.province_sidrbar);
		dialog = (TextView) findViewById(R.id.province_dialog);
		sideBar.setTextView(dialog);
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// the list may not be loaded yet
				if (adapter == null) {
					return;
				}
				// Uses only the first character of the touched letter; -1 means no city under it,
				// so the list does not move.
				int position = adapter.getPositionForSection(s.charAt(0));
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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The numeric cityId becomes a String through concatenation with "".
				EnterpriseDetailActivity.cityId=cityList.get(position).cityId+"";
				// Appends to the address built so far, separated by a space: an addressname of "A"
				// and a city "B" give "A B".
				EnterpriseDetailActivity.addressname=EnterpriseDetailActivity.addressname+" "+cityList.get(position).cityName;
				finish();
				// The message is still delivered after finish(), because it goes to
				// EnterpriseDetailActivity's static handler, not to this activity.
				Message msg = new Message();
				msg.what = 4;
				EnterpriseDetailActivity.handler.sendMessage(msg);
			}
		});
		getCityList();
	}

	/**
	 * Runs on the UI thread, so the adapter is set there; cityList and the adapter are assigned
	 * together, so a row's position also indexes cityList.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The unchecked cast relies on getCityList sending only reply.data with what = 1.
				cityList = (List<City>) msg.obj;
				
				adapter = new CityAdapter(getApplicationContext(), cityList);
				listview.setAdapter(adapter);
				break;
			}
		};
	};

	public void getCityList() {
		try {
		RequestParams params = new RequestParams();
		// The province id is appended to the path and no form fields are sent. Any other errCode,
		// or null data, sends no message, so the list stays empty.
		HttpUtil.post("https://web.vendor.example/api/region/citys/"+provinceid, params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, JSONObject jsonObj) {
				try {
					if (jsonObj != null) {

						String errCode = jsonObj.getString("errCode");
						if (errCode.equals("0")) {
							Gson gson = new Gson();
							String str = jsonObj.toString();
							GetAddresss reply = gson.fromJson(str,
									GetAddresss.class);
							if (reply.data != null) {
								Message message = new Message();
								message.what = 1;
								message.obj = reply.data;
								handler.sendMessage(message);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, jsonObj);
			}

			public void onFailure(Throwable error, JSONObject jsonObj) {
				super.onFailure(error, jsonObj);
			}

			public void onFinish() {
				super.onFinish();
			}

		});
		}catch(Exception e){}

	}
}
