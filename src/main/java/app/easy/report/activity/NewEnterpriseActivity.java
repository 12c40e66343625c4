/*
 * Lists the pending applications returned by the notice/pending endpoint in a ListView. Any
 * message sent to the static handler triggers the same fetch again. Every successful fetch
 * replaces the list and builds a new adapter for it. The home button closes the screen through its
 * own listener, and the inherited onClick is left empty.
 */
package app.easy.report.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.easy.report.R;
import app.easy.report.adapter.EmployeeApplyListAdapter;
import app.easy.report.data.GetEnterpriseApplyList;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.EnterpriseApply;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 待处理申请列表页面
 *
 *
 */
public class NewEnterpriseActivity extends BaseActivity {
    EmployeeApplyListAdapter aEmployeeApplyListAdapter;
    ListView employeelistview;
    ImageView homeImg;
    LinearLayout enterpriseApplyll;
    List<EnterpriseApply> enterpriseApplyList = null;
    /**
     * Static so that code outside the activity can reach it; it holds the handler of the instance
     * that ran loadContentView most recently.
     */
    public static Handler handler;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_new_enterprise);
        // 收到消息时重新加载申请列表
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getNoticePending();
                super.handleMessage(msg);
            }
        };
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) findViewById(R.id.homeImg);
        employeelistview = (ListView) findViewById(R.id.switch_enterprise_add_list);
        enterpriseApplyll = (LinearLayout) findViewById(R.id.switch_Enterprise_ll);
    }

    @Override
    protected void initData() {
        getNoticePending();
    }

    @Override
    protected void setListener() {
        // Home is handled by this listener directly, so the empty onClick below is never involved.
        homeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewEnterpriseActivity.this.finish();
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 获取待处理申请
     */
    private void getNoticePending() {
        RequestParams params = new RequestParams();
        String url = "https://service.example/api/notice/pending";
        HttpUtil.get(mContext, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject jsonObj) {
                try {
                    Log.i("LOG", jsonObj.toString());
                    // Only errCode "0" is treated as success; any other code shows the server's
                    // msg as a toast and leaves the current list in place.
                    if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                        GetEnterpriseApplyList reply = gson.fromJson(jsonObj.toString(),
                                GetEnterpriseApplyList.class);
                        // Each reload swaps in a new list and a new adapter built on the
                        // application context instead of updating the existing adapter.
                        enterpriseApplyList = reply.data;
                        aEmployeeApplyListAdapter = new EmployeeApplyListAdapter(getApplicationContext(),
                                enterpriseApplyList);
                        employeelistview.setAdapter(aEmployeeApplyListAdapter);
                    } else {
                        ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
    }
}
