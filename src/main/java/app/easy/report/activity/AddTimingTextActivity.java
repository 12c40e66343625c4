/*
 * Edits one line of text for a timed report and stores it, on save, in a static field of another
 * screen. The "title" extra picks the field (report name or send email), and the "change" extra
 * picks whether ChangeTimingReportActivity (editing a timed report) or AddTimingReportActivity
 * (creating one) receives the text.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

/**
 * 设置定时发送报告的文本编辑页
 *
 */
  
public class AddTimingTextActivity extends BaseActivity {
	ImageView home;
	TextView titleTxv;
	TextView saveTxv;
	EditText textEdt;
	
	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_settextview);
	}
	
	@SuppressLint("CutPasteId") @Override
	protected void initView() {
		home = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		saveTxv = (TextView) findViewById(R.id.save_Txv);
		textEdt = (EditText) findViewById(R.id.text_edt);
		
		// Always starts empty; any earlier value of the target field is not shown here.
		textEdt.setText("");
		
		// A title extra that matches neither value leaves the layout's own title text.
		if(getExtraByBundle("title").equals("报告名称")){
			titleTxv.setText("报告名称");
		}else if(getExtraByBundle("title").equals("发送邮箱")){
			titleTxv.setText("发送邮箱");
		}
			
	}

	@Override
	protected void initData() {}

	@Override
	protected void setListener() {
		home.setOnClickListener(this);
		saveTxv.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		// If the title matches neither value, nothing is stored, but the screen still closes.
		case R.id.save_Txv:
			if(getExtraByBundle("change").equals("change")){//编辑定时报告
				if(getExtraByBundle("title").equals("报告名称")){
					ChangeTimingReportActivity.reportName=textEdt.getText().toString();
				}else if(getExtraByBundle("title").equals("发送邮箱")){
					ChangeTimingReportActivity.receiverEmail=textEdt.getText().toString();
				}
			}else{//设置定时报告
				if(getExtraByBundle("title").equals("报告名称")){
					AddTimingReportActivity.reportName=textEdt.getText().toString();
				}else if(getExtraByBundle("title").equals("发送邮箱")){
					AddTimingReportActivity.receiverEmail=textEdt.getText().toString();
				}
			}
			finish();
			break;
		default:
			break;
		}
	}
	

}
