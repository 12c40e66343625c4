/*
 * Lets the user pick a day of the week for a timed report. The choice is handed back by writing
 * AddTimingReportActivity's static weekcode and weekText and then closing. Codes run from 0 for
 * Sunday to 6 for Saturday, and each is paired with its Chinese day name. The back image closes
 * the screen without touching either field.
 */
package app.easy.report.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

/**
 * 定时汇报频率选择页面
 */
public class ReportRuleActivity extends BaseActivity {
    /**
     * The number in each view name is the weekcode that tapping it writes.
     */
    TextView weekTxv0, weekTxv1, weekTxv2, weekTxv3, weekTxv4, weekTxv5, weekTxv6;
    ImageView homeImg;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_reportrule);
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) findViewById(R.id.homeImg);
        weekTxv0 = (TextView) findViewById(R.id.weekTxv0);
        weekTxv1 = (TextView) findViewById(R.id.weekTxv1);
        weekTxv2 = (TextView) findViewById(R.id.weekTxv2);
        weekTxv3 = (TextView) findViewById(R.id.weekTxv3);
        weekTxv4 = (TextView) findViewById(R.id.weekTxv4);
        weekTxv5 = (TextView) findViewById(R.id.weekTxv5);
        weekTxv6 = (TextView) findViewById(R.id.weekTxv6);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        homeImg.setOnClickListener(this);
        weekTxv0.setOnClickListener(this);
        weekTxv1.setOnClickListener(this);
        weekTxv2.setOnClickListener(this);
        weekTxv3.setOnClickListener(this);
        weekTxv4.setOnClickListener(this);
        weekTxv5.setOnClickListener(this);
        weekTxv6.setOnClickListener(this);
    }

    /**
     * Values travel through static fields, not a result intent, so the caller sees them only by
     * reading those fields after this screen finishes. For example, tapping weekTxv3 stores
     * weekcode 3 with the Wednesday label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                finish();
                break;
            case R.id.weekTxv0:
                AddTimingReportActivity.weekcode = 0;
                AddTimingReportActivity.weekText = "星期日";
                finish();
                break;
            case R.id.weekTxv1:
                AddTimingReportActivity.weekcode = 1;
                AddTimingReportActivity.weekText = "星期一";
                finish();
                break;
            case R.id.weekTxv2:
                AddTimingReportActivity.weekcode = 2;
                AddTimingReportActivity.weekText = "星期二";
                finish();
                break;
            case R.id.weekTxv3:
                AddTimingReportActivity.weekcode = 3;
                AddTimingReportActivity.weekText = "星期三";
                finish();
                break;
            case R.id.weekTxv4:
                AddTimingReportActivity.weekcode = 4;
                AddTimingReportActivity.weekText = "星期四";
                finish();
                break;
            case R.id.weekTxv5:
                AddTimingReportActivity.weekcode = 5;
                AddTimingReportActivity.weekText = "星期五";
                finish();
                break;
            case R.id.weekTxv6:
                AddTimingReportActivity.weekcode = 6;
                AddTimingReportActivity.weekText = "星期六";
                finish();
                break;


            default:
                break;
        }

    }
}
