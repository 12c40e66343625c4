/*
 * Shows a province list so the user can start choosing an address. The list arrives from a POST
 * request, is parsed with Gson into GetCitys, and is passed to the Handler as a what=1 message.
 * The Handler replaces provinceList and the adapter together, and both stay null until that reply
 * arrives. The SideBar jumps to the first row for a touched letter. Tapping a province stores its
 * id and name in EnterpriseDetailActivity's static fields, clears
 * RegisterEnterpriseActivity.addressname, opens ChangeCityActivity with the id and closes this
 * screen.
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

public class ChangeProvinceActivity extends Activity {
	ImageView homeImg;
	ListView listview;
	ProvinceAdapter adapter;

	List<Province> provinceList;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * Handles only what=1; other message codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 为列表赋值
				provinceList = (List<Province>) msg.obj;
				adapter = new ProvinceAdapter(getApplicationContext(), provinceList);
				listview.setAdapter(adapter);
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		homeImg = (ImageView) findViewById(R.id.homeImg);
		listview = (ListView) findViewById(R.id.province_listview);
		sideBar = (SideBar) findViewById(R.id.province_sidrbar);
		dialog = (TextView) findViewById(R.id.province_dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Letters touched before the list has loaded are ignored, because the adapter does
				// not exist yet.
				if (adapter == null) return;
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no province starts with that letter, so the scroll position stays where
				// it is.
				if (position != -1) {
					listview.setSelection(position);
				}
			}
		});

		// listview选择
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChangeProvinceActivity.this, ChangeCityActivity.class);
				RegisterEnterpriseActivity.addressname = "";
				// The tapped position indexes provinceList directly; this is valid because the
				// Handler always sets the list and the adapter built from it at the same time.
				intent.putExtra("provinceid", "" + provinceList.get(position).provinceId);
				EnterpriseDetailActivity.provinceId = "" + provinceList.get(position).provinceId;
				// String concatenation turns a null provinceName into the text "null" instead of
				// throwing.
				EnterpriseDetailActivity.addressname = provinceList.get(position).provinceName + "";
				startActivity(intent);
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

	/**
	 * 获取省列表
	 */
	private void getProinceList() {
		try {
			RequestParams params = new RequestParams();
			HttpUtil.post("https://api.example/api/region/provinces/1", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						// Only errCode "0" with non-null data produces a message; any other reply
						// leaves the list as it was and tells the user nothing.
						if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
							Gson gson = new Gson();
							String str = jsonObj.toString();
							GetCitys reply = gson.fromJson(str, GetCitys.class);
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
					// The base handler is called whether parsing succeeded or failed.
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
