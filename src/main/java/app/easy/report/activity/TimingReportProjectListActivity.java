/*
 * Lets the user pick a project as the source of a timing report. On start, the project list for
 * the enterprise in shared preferences is fetched and shown through
 * TimingReportProjectListAdapter. Tapping a row copies its id and name into the static sourceId
 * and sourceName fields of AddTimingReportActivity and closes the screen.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.easy.report.R;
import app.easy.report.adapter.TimingReportProjectListAdapter;
import app.easy.report.data.GetProjectList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Project;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class TimingReportProjectListActivity extends BaseActivity {
	ImageView homeImg;
	ListView projectListview;
	TimingReportProjectListAdapter adapter;
	/**
	 * Filled from the server response and handed to the adapter, so row positions index this list
	 * directly; it stays null until a successful response arrives.
	 */
	List<Project> projects;
	
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_timing_report_projectlist);
	}
	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);
		projectListview = (ListView) findViewById(R.id.project_listview);
	}
	@Override
	protected void initData() {
		getProjectList();
	}

	@Override
	protected void setListener() {
		projectListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen project is handed back through static fields rather than a result
				// intent, then the screen closes.
				AddTimingReportActivity.sourceId=projects.get(position).projectId;
				AddTimingReportActivity.sourceName=projects.get(position).projectName;
				finish();
			}
		});
		// The back arrow closes without selecting, leaving the static source fields as they were.
		homeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Clicks are handled by the listeners set in setListener, so this override does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
	private void getProjectList(){
		RequestParams params = new RequestParams();
		// The enterprise id from shared preferences is the only path parameter, and the request
		// carries no parameters.
		HttpUtil.get(mContext, "https://web.worklog.example/api/project/list2/"+SharePreferenceUtil.getParam("ENTERPRISE", ""), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject json) {
				try {
					Log.i("log", json.toString());
					// errCode "0" marks success; otherwise the server's msg is shown as a toast
					// and the list stays as it was.
					if (json!=null&&json.getString("errCode").equals("0")) {
						GetProjectList projectList=gson.fromJson(json.toString(), GetProjectList.class);
						projects=projectList.data;
						adapter=new TimingReportProjectListAdapter(mContext, projects);
						projectListview.setAdapter(adapter);
					}else {
						ToastUtil.ToastMsgShort(mContext, json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, json);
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
	}
}
