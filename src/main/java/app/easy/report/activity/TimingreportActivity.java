/*
 * Shows the current enterprise's scheduled reports, fetched from the server, in a list. Each time
 * the screen becomes visible, onStart reloads the list. The response data replaces timingreports
 * and is handed to a new TimingReportAdapter, or an empty-state text is shown instead. Tapping a
 * row opens ChangeTimingReportActivity with that report's transcationId. The back icon finishes
 * the screen, and the add icon or add text opens AddTimingReportActivity.
 */
package app.easy.report.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.adapter.TimingReportAdapter;
import app.easy.report.data.GetTimingReportList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Timingreport;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimingreportActivity extends BaseActivity{
	
	 ImageView homeImg;		   //返回键
	 ImageView addImg;		   //添加键
	 TextView nodataTxv;		   //无数据显示文本
	 ListView listView;		   //用户显示简报列表
	 TextView addTimingReportTxv;	   //添加简报文本显示
	 /**
	  * Replaced by the server's list on each successful fetch; item clicks index into it, so it
	  * must stay the same list the adapter was built on.
	  */
	 List<Timingreport> timingreports = new ArrayList<Timingreport>();   //定时简报元
	 TimingReportAdapter adapter;
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_timingreport);
	}

	@Override
	protected void initView() {
		homeImg = (ImageView)findViewById(R.id.homeImg);
		addImg = (ImageView)findViewById(R.id.add_Img);
		listView = (ListView)findViewById(R.id.timingreport_listview);
		addTimingReportTxv = (TextView)findViewById(R.id.add_timingreport_Txv);
		nodataTxv = (TextView)findViewById(R.id.nodataTxv);
		// Hidden until a fetch comes back with an empty list.
		nodataTxv.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onStart() {
		// Runs on every start, so the list is refreshed after returning from the add or change
		// screens.
		getTimingReports();
		super.onStart();
	}
	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		addTimingReportTxv.setOnClickListener(this);
		addImg.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				Bundle bundle = new Bundle();
				// position indexes timingreports, which is the same list passed to the adapter, so
				// the row tapped and the id sent agree.
				bundle.putString("timingReportId", timingreports.get(position).transcationId);
				startActivity(ChangeTimingReportActivity.class, bundle);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		// The add icon and the add text lead to the same screen.
		case R.id.add_Img:
			startActivity(AddTimingReportActivity.class);
			break;
		case R.id.add_timingreport_Txv:
			startActivity(AddTimingReportActivity.class);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取定时简报列表
	 */
	private void getTimingReports(){
        RequestParams params = new RequestParams();
        // GET with no parameters; the path ends with the enterprise id stored under "ENTERPRISE"
        // in shared preferences.
        HttpUtil.get(mContext, "https://api.service-host.example/api/timingreport/list/"+SharePreferenceUtil.getParam("ENTERPRISE",""),
        		params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                	 Log.i("log", jsonObj.toString());
                    // errCode "0" means success; any other code shows the server's msg as a short
                    // toast.
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                    	// The whole response is parsed with gsonShi into GetTimingReportList, and
                    	// its data becomes the list.
                    	GetTimingReportList timingReports = gsonShi.fromJson(jsonObj.toString(), GetTimingReportList.class);
                    	timingreports = timingReports.data;
                    	// A non-empty list gets a fresh adapter. An empty one clears the adapter
                    	// and shows the no-data text. An exception here, such as a missing key, is
                    	// only printed and leaves the previous list on screen.
                    	if(timingReports.data.size()>0){
                    		nodataTxv.setVisibility(View.GONE);
                    		adapter = new TimingReportAdapter(mContext, timingreports);
                    		listView.setAdapter(adapter);
                    	}else{
                    		listView.setAdapter(null);
                    		nodataTxv.setVisibility(View.VISIBLE);
                    	}
                    } else {
                    	ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onSuccess(statusCode, jsonObj);
            }
            @Override
            public void onFailure(Throwable throwable, JSONObject jsonObj) {
                super.onFailure(throwable, jsonObj);
            }
            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

}
