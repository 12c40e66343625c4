/*
 * Collects the settings for a new timed report in a form, checks them, and sends them to the
 * server as one JSON object. Report name, receiver email, the chosen project and the weekday rule
 * are kept in static fields, and onStart copies them back into their rows. Type, rule, format and
 * status are instance fields set by the dropdowns in onClick. initData fetches the enterprise
 * record; its level and expiry date can disable some rule and format options. The OK button runs
 * create only when every required value is set and the enterprise has loaded.
 */
package app.easy.report.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.easy.report.R;
import app.easy.report.data.GetEnterprise;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Enterprise;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A form screen whose clicks all go to the one onClick switch. Each dropdown pairs a header row, a
 * hidden options panel and a boolean that tracks whether the panel is closed.
 */
public class AddTimingReportActivity extends BaseActivity {

	ImageView homeImg;

	LinearLayout reportNamell;
	TextView reportNameTxv;
	/**
	 * Static, so the value outlives this instance and can be written while another screen is in
	 * front; loadContentView clears it so a new form starts empty.
	 */
	static String reportName = "";

	LinearLayout receiverEmailll;
	TextView receiverEmailTxv;
	static String receiverEmail = "";

	LinearLayout sourceTypell;
	LinearLayout sourceTypexianll;
	TextView sourceTypeTxv;
	ImageView sourceTypeImg;
	Integer sourceType = -1;// 类别：1下属，2项目
	LinearLayout sourceTypeXuanzell;
	LinearLayout sourceTypeXuanzexiashull;
	ImageView sourceTypeXuanzexiashuImg;
	LinearLayout sourceTypeXuanzexiangmull;
	ImageView sourceTypeXuanzexiangmuImg;
	/**
	 * True while the type panel is closed; the header click reads it to decide whether to open or
	 * close the panel.
	 */
	boolean issourceType = true;

	LinearLayout sourceIdll;
	TextView sourceIdTxv;
	static String sourceId = "";
	static String sourceName = "";

	LinearLayout reportRulell;
	LinearLayout reportRulexianll;
	TextView reportRuleTxv;
	ImageView reportRuleImg;
	Integer mode = -1;// 1：周，2：日，3：项目总结
	LinearLayout reportRuleXuanzell;
	LinearLayout reportRulell1;
	ImageView reportRuleImg1;
	LinearLayout reportRulell2;
	ImageView reportRuleImg2;
	TextView reportRuleTxv2;
	LinearLayout reportRulell3;
	ImageView reportRuleImg3;
	TextView reportRuleTxv3;
	boolean isreportRule = true;

	LinearLayout reportRuleweeksll;
	TextView reportRuleweeksTxv;
	/**
	 * -1 means no weekday chosen yet; OK refuses a weekly rule (mode 1) while it is still -1.
	 */
	static Integer weekcode = -1;
	static String weekText = "";

	LinearLayout contentTypell;
	TextView contentTypeTxv;
	ImageView contentTypeImg;
	LinearLayout contentTypeXuanzell;
	LinearLayout contentTypeYmll;
	ImageView contentTypeYmImg;
	LinearLayout contentTypePDFll;
	ImageView contentTypePDFImg;
	TextView contentTypePDFTxv;
	LinearLayout contentTypeExcelll;
	ImageView contentTypeExcelImg;
	TextView contentTypeExcelTxv;
	Integer contentType = -1;// 1：页面，2：PDF，3：Excel
	boolean iscontentType = true;

	EditText noteEdt;
	ImageView statusCodeImg;
	/**
	 * Starts at 1, so a new report is created started unless the checkbox image is tapped.
	 */
	Integer statusCode = 1;// 1：启动，2：停止
	String note = "";

	TextView okTxv;
	TextView cancelTxv;

	/**
	 * Null until the enterprise request succeeds; OK blocks submission while it is null, because
	 * create reads the enterprise id.
	 */
	Enterprise enterprise;

	/**
	 * Clears every static form value on each new instance; otherwise the name, email, project or
	 * weekday from an earlier form would show in this one through onStart.
	 */
	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_addtimingreport);
		getIntent();
		reportName = "";
		receiverEmail = "";
		sourceId = "";
		sourceName = "";
		weekcode = -1;
		weekText = "";
	}

	@Override
	protected void initView() {
		homeImg = (ImageView) findViewById(R.id.homeImg);

		reportNamell = (LinearLayout) findViewById(R.id.reportNamell);
		reportNameTxv = (TextView) findViewById(R.id.reportNameTxv);

		receiverEmailll = (LinearLayout) findViewById(R.id.receiverEmailll);
		receiverEmailTxv = (TextView) findViewById(R.id.receiverEmailTxv);

		sourceTypell = (LinearLayout) findViewById(R.id.sourceTypell);
		sourceTypexianll = (LinearLayout) findViewById(R.id.project_xianll);
		// Panels, the project row and the weekday row start hidden; only the later choices in
		// onClick make them visible.
		sourceTypexianll.setVisibility(View.GONE);
		sourceTypeTxv = (TextView) findViewById(R.id.sourceTypeTxv);
		sourceTypeImg = (ImageView) findViewById(R.id.sourceTypeImg);
		sourceTypeXuanzell = (LinearLayout) findViewById(R.id.sourceTypeXuanzell);
		sourceTypeXuanzell.setVisibility(View.GONE);
		sourceTypeXuanzexiashull = (LinearLayout) findViewById(R.id.sourceTypeXuanzexiashull);
		sourceTypeXuanzexiashuImg = (ImageView) findViewById(R.id.sourceTypeXuanzexiashuImg);
		sourceTypeXuanzexiangmull = (LinearLayout) findViewById(R.id.sourceTypeXuanzexiangmull);
		sourceTypeXuanzexiangmuImg = (ImageView) findViewById(R.id.sourceTypeXuanzexiangmuImg);

		sourceIdll = (LinearLayout) findViewById(R.id.sourceIdll);
		sourceIdll.setVisibility(View.GONE);
		sourceIdTxv = (TextView) findViewById(R.id.sourceIdTxv);

		reportRulell = (LinearLayout) findViewById(R.id.reportRulell);// 规则
		reportRulexianll = (LinearLayout) findViewById(R.id.guize_xianll);
		reportRulexianll.setVisibility(View.GONE);
		reportRuleTxv = (TextView) findViewById(R.id.reportRuleTxv);
		reportRuleImg = (ImageView) findViewById(R.id.reportRuleImg);
		reportRuleXuanzell = (LinearLayout) findViewById(R.id.reportRuleXuanzell);
		reportRuleXuanzell.setVisibility(View.GONE);
		reportRulell1 = (LinearLayout) findViewById(R.id.reportRulell1);
		reportRuleImg1 = (ImageView) findViewById(R.id.reportRuleImg1);
		reportRulell2 = (LinearLayout) findViewById(R.id.reportRulell2);
		reportRuleImg2 = (ImageView) findViewById(R.id.reportRuleImg2);
		reportRuleTxv2 = (TextView) findViewById(R.id.reportRuleTxv2);
		reportRulell3 = (LinearLayout) findViewById(R.id.reportRulell3);
		reportRuleImg3 = (ImageView) findViewById(R.id.reportRuleImg3);
		reportRuleTxv3 = (TextView) findViewById(R.id.reportRuleTxv3);

		reportRuleweeksll = (LinearLayout) findViewById(R.id.reportRuleweeksll);// 周
		reportRuleweeksll.setVisibility(View.GONE);
		reportRuleweeksTxv = (TextView) findViewById(R.id.reportRuleweeksTxv);

		contentTypell = (LinearLayout) findViewById(R.id.contentTypell);// 格式
		contentTypeTxv = (TextView) findViewById(R.id.contentTypeTxv);
		contentTypeImg = (ImageView) findViewById(R.id.contentTypeImg);
		contentTypeXuanzell = (LinearLayout) findViewById(R.id.contentTypeXuanzell);
		contentTypeXuanzell.setVisibility(View.GONE);
		contentTypeYmll = (LinearLayout) findViewById(R.id.contentTypeYmll);
		contentTypeYmImg = (ImageView) findViewById(R.id.contentTypeYmImg);
		contentTypePDFll = (LinearLayout) findViewById(R.id.contentTypePDFll);
		contentTypePDFImg = (ImageView) findViewById(R.id.contentTypePDFImg);
		contentTypePDFTxv = (TextView) findViewById(R.id.contentTypePDFTxv);
		contentTypeExcelll = (LinearLayout) findViewById(R.id.contentTypeExcelll);
		contentTypeExcelImg = (ImageView) findViewById(R.id.contentTypeExcelImg);
		contentTypeExcelTxv = (TextView) findViewById(R.id.contentTypeExcelTxv);

		noteEdt = (EditText) findViewById(R.id.noteEdt);
		statusCodeImg = (ImageView) findViewById(R.id.statusCodeImg);

		okTxv = (TextView) findViewById(R.id.okTxv);
		cancelTxv = (TextView) findViewById(R.id.cancelTxv);

	}

	/**
	 * Starts the enterprise request; the option limits it sets arrive later, in the response
	 * callback.
	 */
	@Override
	protected void initData() {
		getEnterprise();
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		reportNamell.setOnClickListener(this);
		receiverEmailll.setOnClickListener(this);
		sourceTypell.setOnClickListener(this);
		sourceTypeXuanzexiashull.setOnClickListener(this);
		sourceTypeXuanzexiangmull.setOnClickListener(this);
		sourceIdll.setOnClickListener(this);
		reportRulell.setOnClickListener(this);
		reportRulell1.setOnClickListener(this);
		reportRuleweeksll.setOnClickListener(this);
		reportRulell2.setOnClickListener(this);
		reportRulell3.setOnClickListener(this);
		contentTypell.setOnClickListener(this);
		contentTypeYmll.setOnClickListener(this);
		contentTypePDFll.setOnClickListener(this);
		contentTypeExcelll.setOnClickListener(this);
		statusCodeImg.setOnClickListener(this);
		okTxv.setOnClickListener(this);
		cancelTxv.setOnClickListener(this);
	}

	/**
	 * Runs each time the screen becomes visible, including on return from the text, project and
	 * weekday screens, so values those screens leave in the statics show up here.
	 */
	@Override
	protected void onStart() {
		reportNameTxv.setText(reportName);
		receiverEmailTxv.setText(receiverEmail);
		sourceIdTxv.setText(sourceName);
		reportRuleweeksTxv.setText(weekText);
		super.onStart();
	}

	/**
	 * Header clicks open or close their panel; option clicks mark one row as chosen, reset the
	 * others, set the code and close the panel.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
		// The text screen gets only a title (report name or send email), so both fields use the
		// same screen.
		case R.id.reportNamell:
			Bundle bundleName = new Bundle();
			bundleName.putString("title", "报告名称");
			startActivity(AddTimingTextActivity.class, bundleName);
			break;
		case R.id.receiverEmailll:
			Bundle bundleEmail = new Bundle();
			bundleEmail.putString("title", "发送邮箱");
			startActivity(AddTimingTextActivity.class, bundleEmail);
			break;
		case R.id.sourceTypell:
			// Opening swaps the arrow image and shows the panel; closing restores both, and the
			// flag flips each time.
			if (issourceType) {
				issourceType = false;
				sourceTypeXuanzell.setVisibility(View.VISIBLE);
				sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze));
			} else {
				issourceType = true;
				sourceTypeXuanzell.setVisibility(View.GONE);
				sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			}
			break;
		// Subordinate (1) needs no project, so the project row and the project-summary option are
		// hidden. A rule already set to 3 is cleared back to -1 so it cannot be sent with type 1.
		case R.id.sourceTypeXuanzexiashull:
			sourceTypeXuanzexiashuImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			sourceTypeXuanzexiangmuImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			sourceTypeTxv.setText("下属报告");
			sourceTypeXuanzell.setVisibility(View.GONE);
			sourceIdll.setVisibility(View.GONE);
			reportRulell3.setVisibility(View.GONE);
			sourceType = 1;
			if (mode == 3) {// 项目总结 is a project rule only
				mode = -1;
				reportRuleTxv.setText("");
				reportRuleImg3.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			}
			issourceType = true;
			sourceTypexianll.setVisibility(View.GONE);
			sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			break;
		// Project (2) shows the project row and the project-summary option, and OK then also
		// requires sourceId.
		case R.id.sourceTypeXuanzexiangmull:
			sourceTypeXuanzexiashuImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			sourceTypeXuanzexiangmuImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			sourceTypeTxv.setText("项目报告");
			issourceType = true;
			reportRulell3.setVisibility(View.VISIBLE);
			sourceTypeXuanzell.setVisibility(View.GONE);
			sourceIdll.setVisibility(View.VISIBLE);
			sourceType = 2;
			sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			sourceTypexianll.setVisibility(View.VISIBLE);
			break;
		// The project picker is expected to fill sourceId and sourceName; onStart shows sourceName
		// on return.
		case R.id.sourceIdll:
			startActivity(TimingReportProjectListActivity.class);
			break;
		case R.id.reportRulell:
			if (isreportRule) {
				isreportRule = false;
				reportRuleXuanzell.setVisibility(View.VISIBLE);
				reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze));
			} else {
				isreportRule = true;
				reportRuleXuanzell.setVisibility(View.GONE);
				reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			}
			break;
		// Only the weekly rule shows the weekday row, because create sends weeks only for mode 1.
		case R.id.reportRulell1:
			reportRuleImg1.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			reportRuleImg2.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			reportRuleImg3.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			reportRuleXuanzell.setVisibility(View.GONE);
			reportRuleweeksll.setVisibility(View.VISIBLE);
			mode = 1;
			reportRuleTxv.setText("周报");
			reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			reportRulexianll.setVisibility(View.VISIBLE);
			isreportRule = true;
			break;
		// Daily (2) hides the weekday row; a weekcode picked earlier stays set but is not sent.
		case R.id.reportRulell2:
			reportRuleImg1.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			reportRuleImg2.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			reportRuleImg3.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			reportRuleXuanzell.setVisibility(View.GONE);
			reportRuleweeksll.setVisibility(View.GONE);
			mode = 2;
			reportRuleTxv.setText("每天");
			reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			reportRulexianll.setVisibility(View.GONE);
			isreportRule = true;
			break;
		// Project summary (3) is reachable only while type 2 is chosen, since the type handlers
		// show or hide this row.
		case R.id.reportRulell3:
			reportRuleImg1.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			reportRuleImg2.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			reportRuleImg3.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			reportRuleXuanzell.setVisibility(View.GONE);
			reportRuleweeksll.setVisibility(View.GONE);
			mode = 3;
			reportRuleTxv.setText("项目总结");
			reportRulexianll.setVisibility(View.GONE);
			isreportRule = true;
			reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			break;
		case R.id.reportRuleweeksll:
			startActivity(ReportRuleActivity.class);
			break;
		// Same open and close pattern as the type and rule headers, using iscontentType.
		case R.id.contentTypell:
			if (iscontentType) {
				iscontentType = false;
				contentTypeXuanzell.setVisibility(View.VISIBLE);
				contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze));
			} else {
				iscontentType = true;
				contentTypeXuanzell.setVisibility(View.GONE);
				contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			}
			break;
		// Each format option sets the chosen image on its own row and the plain one on the other
		// two, so one format looks chosen at a time.
		case R.id.contentTypeYmll:
			contentTypeYmImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			contentTypeXuanzell.setVisibility(View.GONE);
			contentTypeTxv.setText("页面");
			iscontentType = true;
			contentType = 1;
			contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			break;
		case R.id.contentTypePDFll:
			contentTypeYmImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			contentTypeXuanzell.setVisibility(View.GONE);
			contentTypeTxv.setText("PDF");
			iscontentType = true;
			contentType = 2;
			contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			break;
		case R.id.contentTypeExcelll:
			contentTypeYmImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
			contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
			contentTypeXuanzell.setVisibility(View.GONE);
			contentTypeTxv.setText("Excel");
			iscontentType = true;
			contentType = 3;
			contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
			break;
		// Toggles between 1 and 2 and swaps the checkbox image to match. The image is decoded with
		// BitmapFactory instead of setImageDrawable as elsewhere.
		case R.id.statusCodeImg:
			if (statusCode == 1) {
				statusCode = 2;
				statusCodeImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.checkbox_unchecked));
			} else {
				statusCode = 1;
				statusCodeImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checkbox_checked));
			}

			break;

		// Checks run in order and only the first failure shows a toast. Example: name and email
		// set, type 2, mode 1, format 2, no project chosen stops at the project check, before the
		// weekday check is reached.
		case R.id.okTxv:
			if (reportName.equals("")) {
				ToastUtil.ToastMsgShort(mContext, "请输入报告名称");
			} else if (receiverEmail.equals("")) {
				ToastUtil.ToastMsgShort(mContext, "请输入发送邮箱");
			} else if (sourceType == -1) {
				ToastUtil.ToastMsgShort(mContext, "请选择报告类别");
			} else if (mode == -1) {
				ToastUtil.ToastMsgShort(mContext, "请选择报告周期");
			} else if (contentType == -1) {
				ToastUtil.ToastMsgShort(mContext, "请选择报告形式");
			} else if (sourceType == 2 && sourceId.equals("")) {
				ToastUtil.ToastMsgShort(mContext, "请选择报告项目");
			} else if (mode == 1 && weekcode == -1) {
				ToastUtil.ToastMsgShort(mContext, "请选择发送规则");
			} else if (enterprise == null) {
				ToastUtil.ToastMsgShort(mContext, "未获取到企业信息");
			} else {
				create();
			}
			break;
		case R.id.cancelTxv:
			finish();
			break;
		}
	}

	/**
	 * Requests the enterprise record for the id saved under the ENTERPRISE preference, default
	 * empty, and in the callback disables options by level or expiry. Nothing here retries a
	 * failed request, so enterprise stays null and OK keeps refusing.
	 */
	private void getEnterprise() {
		RequestParams params = new RequestParams();
		HttpUtil.get(mContext,
				"https://web.timerhub.example/api/enterprise/info/" + SharePreferenceUtil.getParam("ENTERPRISE", ""),
				params, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, JSONObject jsonObj) {
						try {
							Log.i("LOG", jsonObj.toString());
							// errCode must be the string "0"; any other value shows the server msg
							// as a toast.
							if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
								GetEnterprise enterpriseinfo = gson.fromJson(jsonObj.toString(), GetEnterprise.class);
								enterprise = enterpriseinfo.data;
								// A level of zero or below disables daily, project summary, PDF
								// and Excel. Disabled rows no longer fire clicks, and their images
								// and text turn grey. A level that is not a number throws inside
								// the try and only prints a stack trace.
								if (Integer.parseInt(enterprise.getLevel()) <= 0) {
									reportRulell2.setEnabled(false);
									reportRulell2.setFocusable(false);
									reportRulell2.setFocusableInTouchMode(false);
									reportRuleImg2.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									reportRuleTxv2.setTextColor(getResources().getColor(R.color.hint));

									reportRulell3.setEnabled(false);
									reportRulell3.setFocusable(false);
									reportRulell3.setFocusableInTouchMode(false);
									reportRuleImg3.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									reportRuleTxv3.setTextColor(getResources().getColor(R.color.hint));

									contentTypePDFll.setEnabled(false);
									contentTypePDFll.setFocusable(false);
									contentTypePDFll.setFocusableInTouchMode(false);
									contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									contentTypePDFTxv.setTextColor(getResources().getColor(R.color.hint));

									contentTypeExcelll.setEnabled(false);
									contentTypeExcelll.setFocusable(false);
									contentTypeExcelll.setFocusableInTouchMode(false);
									contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									contentTypeExcelTxv.setTextColor(getResources().getColor(R.color.hint));
								} else if (enterprise.getExpireDate().getTime() < System.currentTimeMillis()) {// 企业已过期

									reportRulell2.setEnabled(false);
									reportRulell2.setFocusable(false);
									reportRulell2.setFocusableInTouchMode(false);
									reportRuleImg2.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									reportRuleTxv2.setTextColor(getResources().getColor(R.color.hint));

									reportRulell3.setEnabled(false);
									reportRulell3.setFocusable(false);
									reportRulell3.setFocusableInTouchMode(false);
									reportRuleImg3.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									reportRuleTxv3.setTextColor(getResources().getColor(R.color.hint));

									contentTypePDFll.setEnabled(false);
									contentTypePDFll.setFocusable(false);
									contentTypePDFll.setFocusableInTouchMode(false);
									contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									contentTypePDFTxv.setTextColor(getResources().getColor(R.color.hint));

									contentTypeExcelll.setEnabled(false);
									contentTypeExcelll.setFocusable(false);
									contentTypeExcelll.setFocusableInTouchMode(false);
									contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.bukexuan));
									contentTypeExcelTxv.setTextColor(getResources().getColor(R.color.hint));
								}

							} else {
								ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Handing the response to the base handler happens after local handling,
						// even when parsing threw.
						super.onSuccess(arg0, jsonObj);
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

	/**
	 * Builds the JSON body from the fields checked in onClick and posts it to the create endpoint
	 * under the loaded enterprise id. Any JSON error is caught and printed, so nothing is sent.
	 */
	private void create() {
		JSONObject params = new JSONObject();
		try {
			params.put("reportName", reportName);
			params.put("receiverEmail", receiverEmail);
			params.put("sourceType", sourceType);// 类别：1下属，2项目
			// sourceId is added only for project reports; subordinate reports send the type alone.
			if (sourceType == 2) {
				params.put("sourceId", sourceId);
			}
			// The rule is a nested object: mode always, and weeks only for mode 1. For example, a
			// weekly rule sends mode 1 with a weeks array of one element.
			JSONObject reportRule = new JSONObject();
			reportRule.put("mode", mode);
			// weeks holds a single code here, since the form keeps only one weekday.
			if (mode == 1) {
				JSONArray weeks = new JSONArray();
				weeks.put(weekcode);

				reportRule.put("weeks", weeks);
			}
			params.put("reportRule", reportRule);
			params.put("contentType", contentType);// 1：页面，2：PDF，3：Excel
			params.put("statusCode", statusCode);// 1：启动，2：停止
			// The note is read from the edit box at submit time, so text typed after choosing the
			// other fields is included.
			params.put("note", noteEdt.getText().toString());

			HttpUtil.post(mContext, "https://web.timerhub.example/api/timingreport/create/" + enterprise.getEnterpriseId(),
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int responseCode, JSONObject jsonObj) {
							try {
								Log.i("jsonObj", jsonObj.toString());
								// Only a response with errCode "0" closes the form; on an error
								// the form stays open with its values, and the server msg is
								// shown.
								if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
									finish();
								} else {
									ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(responseCode, jsonObj);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
