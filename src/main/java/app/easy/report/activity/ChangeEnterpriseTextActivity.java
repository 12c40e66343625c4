/*
 * Edits one enterprise text field and passes the result back to EnterpriseDetailActivity through
 * its static fields and its handler, with no network call here. The "title" extra picks the
 * layout: the taller body layout for 修改地址 and 修改描述. On save, the same extra picks which static
 * field receives the text. Save writes that field, sends message what=2 to
 * EnterpriseDetailActivity.handler, and then finishes.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

public class ChangeEnterpriseTextActivity extends BaseActivity {

	ImageView home;
	TextView titleTxv;
	TextView saveTxv;
	EditText textEdt;

	@Override
	protected void loadContentView() {
		if(getExtraByBundle("title").equals("修改地址") || getExtraByBundle("title").equals("修改描述")){
			setContentView(R.layout.activity_settext_bodyview);
		}else{
			setContentView(R.layout.activity_settextview);
		}
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		home = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		saveTxv = (TextView) findViewById(R.id.save_Txv);
		textEdt = (EditText) findViewById(R.id.text_edt);
		textEdt.setText(getExtraByBundle("body"));
		// Line limits depend on the title: 20 for name and alias, 50 for address, 100 for
		// description. 修改企业唯一码 keeps the layout's default.
		if (getExtraByBundle("title").equals("修改名称")){
			titleTxv.setText("修改名称");
			textEdt.setMaxLines(20);
		}else if (getExtraByBundle("title").equals("修改企业唯一码")) {
			titleTxv.setText("修改企业唯一码");
		} else if (getExtraByBundle("title").equals("修改地址")) {
			titleTxv.setText("修改地址");
			textEdt.setMaxLines(50);
		} else if (getExtraByBundle("title").equals("修改别名")) {
			titleTxv.setText("修改别名");
			textEdt.setMaxLines(20);
		} else if (getExtraByBundle("title").equals("修改描述")) {
			titleTxv.setText("修改描述");
			textEdt.setMaxLines(100);
		}

	}

	@Override
	protected void initData() {

	}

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
		case R.id.save_Txv:
			if (getExtraByBundle("title").equals("修改名称")){
				// Each title writes exactly one static field; an unknown title writes none, but
				// the message below is still sent.
				EnterpriseDetailActivity.enterpriseName = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("修改企业唯一码")) {
				EnterpriseDetailActivity.joinPassword = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("修改地址")) {
				EnterpriseDetailActivity.address = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("修改别名")) {
				EnterpriseDetailActivity.enterpriseAlias = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("修改描述")) {
				EnterpriseDetailActivity.enterpriseMiaoshu = textEdt.getText().toString();
			}
			// The field is written before the message is queued, so the new value is already in
			// place when EnterpriseDetailActivity.handler processes what=2.
			Message msg = new Message();
			msg.what = 2;
			EnterpriseDetailActivity.handler.sendMessage(msg);
			finish();
			break;
		default:
			break;
		}
	}

}
