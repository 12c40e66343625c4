/*
 * Edits one text field of a project, picked by the "title" extra. The editor starts with the
 * "body" extra, and the two description titles get a taller layout and up to 100 lines. On save,
 * the text goes into the matching static field on ChangeProjectActivity. A message with what=2 is
 * then posted to that activity's static handler, and this screen closes.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

public class ChangeProjectTextActivity extends BaseActivity {
	ImageView home;
	TextView titleTxv;
	TextView saveTxv;
	EditText textEdt;

	@Override
	protected void loadContentView() {
		// getExtraByBundle("title") is compared again in every method; if it returned null, this
		// equals call would throw.
		if (getExtraByBundle("title").equals("项目描述") || getExtraByBundle("title").equals("状态描述")) {
			setContentView(R.layout.activity_settext_bodyview);
		} else {
			setContentView(R.layout.activity_settextview);
		}
	}

	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		home = (ImageView) findViewById(R.id.homeImg);
		titleTxv = (TextView) findViewById(R.id.title_Txv);
		saveTxv = (TextView) findViewById(R.id.save_Txv);
		// initView depends on loadContentView having already set a layout that holds these ids;
		// both layouts must define text_edt, title_Txv, save_Txv and homeImg.
		textEdt = (EditText) findViewById(R.id.text_edt);
		textEdt.setText(getExtraByBundle("body"));
		if (getExtraByBundle("title").equals("项目名")) {
			titleTxv.setText("项目名");
			textEdt.setMaxLines(15);
		} else if (getExtraByBundle("title").equals("项目ID")) {
			titleTxv.setText("项目ID");
		} else if (getExtraByBundle("title").equals("项目描述")) {
			titleTxv.setText("项目描述");
			textEdt.setMaxLines(100);

		} else if (getExtraByBundle("title").equals("状态描述")) {
			titleTxv.setText("状态描述");
			textEdt.setMaxLines(100);

		}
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
			if (getExtraByBundle("title").equals("项目名")) {
				// A title outside the four known ones stores nothing, but the message is still
				// sent and the screen still closes.
				ChangeProjectActivity.name = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("项目ID")) {
				ChangeProjectActivity.code = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("项目描述")) {
				ChangeProjectActivity.description = textEdt.getText().toString();
			} else if (getExtraByBundle("title").equals("状态描述")) {
				ChangeProjectActivity.statusNote = textEdt.getText().toString();
			}
			// The static field is written before the message is sent, so whatever handles what=2
			// sees the new value.
			Message msg = new Message();
			msg.what = 2;
			ChangeProjectActivity.handler.sendMessage(msg);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {

	}

}
