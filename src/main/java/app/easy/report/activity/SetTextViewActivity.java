/*
 * Edits one text value for project creation, chosen by the "title" extra: project name, project ID
 * or project description. The description uses a separate layout and allows up to 100 lines.
 * Saving writes the text into the matching static field of CreateProjectActivity and closes the
 * screen.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

public class SetTextViewActivity extends BaseActivity {
	ImageView home;
	TextView titleTxv,saveTxv;
	EditText textEdt;
	
	@Override
	protected void loadContentView() {
		// The layout must be chosen here before initView looks up its views.
		if (getExtraByBundle("title").equals("项目描述")) {
			setContentView(R.layout.activity_settext_bodyview);
		}else {
			setContentView(R.layout.activity_settextview);
		}
	}

	@SuppressLint("CutPasteId") @Override
	protected void initView() {
		home=(ImageView) findViewById(R.id.homeImg);
		titleTxv=(TextView) findViewById(R.id.title_Txv);
		saveTxv=(TextView) findViewById(R.id.save_Txv);
		textEdt=(EditText) findViewById(R.id.text_edt);
		// The box starts empty rather than showing a value entered earlier.
		textEdt.setText("");
		if (getExtraByBundle("title").equals("项目名")) {
			titleTxv.setText("项目名");
			textEdt.setMaxLines(15);
		}else if (getExtraByBundle("title").equals("项目ID")) {
			titleTxv.setText("项目ID");
		}else if (getExtraByBundle("title").equals("项目描述")) {
			titleTxv.setText("项目描述");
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
			// A title matching none of the three saves nothing but still closes the screen.
			if (getExtraByBundle("title").equals("项目名")) {
				CreateProjectActivity.name=textEdt.getText().toString();
			}else if (getExtraByBundle("title").equals("项目ID")) {
				CreateProjectActivity.id=textEdt.getText().toString();
			}else if (getExtraByBundle("title").equals("项目描述")) {
				CreateProjectActivity.description=textEdt.getText().toString();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
}
