/*
 * Lets the user view and edit one saved timed report, then save the changes or delete it. initData
 * starts two independent GET requests. One fetches the enterprise record and the other fetches the
 * report named by the "timingReportId" extra. Their callbacks fill the fields enterprise and
 * timingreportt and decide which rows are shown, locked or greyed out. Name, email, source name
 * and weekday text live in static fields that onStart copies into their views each time the screen
 * becomes visible. The confirm button checks those values and posts an update, and the delete
 * button asks for confirmation before requesting deletion; both need both load callbacks to have
 * succeeded first.
 */
package app.easy.report.activity;

import android.app.Dialog;
import android.content.Context;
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
import app.easy.report.data.GetTimingReport;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Enterprise;
import app.easy.report.info.Timingreport;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * A single onClick method serves every clickable row. setListener registers this activity as the
 * click listener for each of them, and the switch on the view id picks the action, so a new row
 * needs both a registration there and a case in onClick.
 */
public class ChangeTimingReportActivity extends BaseActivity {

    ImageView homeImg;

    LinearLayout reportNamell;
    TextView reportNameTxv;
    /**
     * Static, so the value belongs to the class rather than to this screen instance and outlives
     * it. onStart pushes it into reportNameTxv, and the confirm check rejects it when it is empty.
     */
    static String reportName = "";

    LinearLayout receiverEmailll;
    TextView receiverEmailTxv;
    /**
     * Static like reportName. onStart shows it in receiverEmailTxv, and the confirm check rejects
     * it when it is empty.
     */
    static String receiverEmail = "";

    LinearLayout sourceTypell;
    TextView sourceTypeTxv;
    /**
     * Separator row that initView hides. It is shown only when the project source option is chosen
     * or when a loaded report has a source type other than "1".
     */
    LinearLayout sourceTypexianll;

    ImageView sourceTypeImg;
    LinearLayout sourceTypeXuanzell;
    LinearLayout sourceTypeXuanzexiashull;
    ImageView sourceTypeXuanzexiashuImg;
    LinearLayout sourceTypeXuanzexiangmull;
    ImageView sourceTypeXuanzexiangmuImg;

    LinearLayout sourceIdll;
    TextView sourceIdTxv;
    /**
     * Both are static. sourceName is what onStart shows in sourceIdTxv, and both are copied from
     * the loaded report.
     */
    static String sourceId = "";
    static String sourceName = "";

    LinearLayout reportRulell;
    LinearLayout reportRulexianll;
    TextView reportRuleTxv;
    ImageView reportRuleImg;
    LinearLayout reportRuleXuanzell;
    LinearLayout reportRulell1;
    ImageView reportRuleImg1;
    LinearLayout reportRulell2;
    ImageView reportRuleImg2;
    TextView reportRuleTxv2;
    LinearLayout reportRulell3;
    ImageView reportRuleImg3;
    TextView reportRuleTxv3;
    LinearLayout reportRuleweeksll;
    TextView reportRuleweeksTxv;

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

    ImageView statusCodeImg;
    EditText noteEdt;

    TextView okTxv;
    TextView cancelTxv;
    TextView deleteTxv;

    /**
     * Null until the report request succeeds. change and delete read its transcationId, so both
     * depend on that callback having run.
     */
    Timingreport timingreportt = null;
    /**
     * Report rule mode copied from the loaded report. Only modes 1, 2 and 3 get a header label,
     * and only mode 1 produces a weekday text. Static like weekText, which onStart shows in
     * reportRuleweeksTxv.
     */
    static Integer weekcode = -1;
    static String weekText = "";
    /**
     * Set to 1 or 2 by the two source options in onClick. The value -1 means no option has been
     * tapped on this screen.
     */
    Integer sourceType = -1;
    /**
     * Toggle flag for the source list: true means the list is folded away, so the next tap on its
     * header opens it. isreportRule and iscontentType follow the same pattern for their lists.
     */
    boolean issourceType = true;
    /**
     * Rule tapped in onClick: 1, 2 or 3 for the three rule rows, and -1 until one is tapped.
     */
    Integer mode = -1;
    boolean isreportRule = true;
    /**
     * 1, 2 or 3 for the three format rows, also parsed from the loaded report's contentType
     * string. While it is -1, the confirm button only shows a prompt and sends nothing.
     */
    Integer contentType = -1;
    boolean iscontentType = true;
    /**
     * Toggles between 1 and 2. The value 1 goes with the checked box image and 2 with the
     * unchecked one. change sends the number as it stands.
     */
    Integer statusCode = 1;
    String note = "";

    /**
     * Filled by the enterprise request. change reads its id, so saving before that response
     * arrives throws an exception that is caught and printed, and no request is sent.
     */
    Enterprise enterprise;


    /**
     * Sets the layout and seeds the static fields. If timingreportt is already set, the shared
     * values are copied from it. Otherwise the statics are cleared, so text left from an earlier
     * use of this screen does not reappear in onStart.
     */
    @Override
    protected void loadContentView() {
        // mContext is the context used by toasts, HTTP calls and the delete dialog.
        mContext = this;
        setContentView(R.layout.activity_change_timingreport);

        getIntent();
        if (timingreportt != null){
            reportName = timingreportt.reportName;
            receiverEmail = timingreportt.receiverEmail;
            sourceId = timingreportt.sourceId;
            sourceName = timingreportt.sourceName;

            weekcode = timingreportt.reportRule.mode;
            // parseInt throws NumberFormatException if contentType is not a plain integer string.
            contentType = Integer.parseInt(timingreportt.contentType);
            statusCode = timingreportt.statusCode;
            note = timingreportt.note;
            // Only the first entry of weeks is read. The values 0 to 6 map in order to the seven
            // day labels. A value outside that range leaves weekText unchanged.
            if (weekcode == 1){
                if (timingreportt.reportRule.weeks[0] == 0){
                    weekText = "星期日";
                }else if (timingreportt.reportRule.weeks[0] == 1){
                    weekText = "星期一";
                }else if (timingreportt.reportRule.weeks[0] == 2){
                    weekText = "星期二";
                }else if (timingreportt.reportRule.weeks[0] == 3){
                    weekText = "星期三";
                }else if (timingreportt.reportRule.weeks[0] == 4){
                    weekText = "星期四";
                }else if (timingreportt.reportRule.weeks[0] == 5){
                    weekText = "星期五";
                }else if (timingreportt.reportRule.weeks[0] == 6){
                    weekText = "星期六";
                }
            }
        }
        else {
            // Reset branch. weekcode -1 matches none of the mode cases used later.
            reportName = "";
            receiverEmail = "";
            sourceId = "";
            sourceName = "";

            weekcode = -1;
            weekText = "";
        }
    }

    /**
     * Binds every view and sets the starting state. The option lists, the project row, the weekday
     * row and both separators start folded away. Cancel is hidden, and confirm is shown with its
     * label.
     */
    @Override
    protected void initView() {

        homeImg = (ImageView) findViewById(R.id.homeImg);

        reportNamell = (LinearLayout) findViewById(R.id.reportNamell);
        reportNameTxv = (TextView) findViewById(R.id.reportNameTxv);

        receiverEmailll = (LinearLayout) findViewById(R.id.receiverEmailll);
        receiverEmailTxv = (TextView) findViewById(R.id.receiverEmailTxv);

        sourceTypell = (LinearLayout) findViewById(R.id.sourceTypell);
        sourceTypexianll = (LinearLayout) findViewById(R.id.project_xianll);
        // Hidden until a project source is chosen or loaded.
        sourceTypexianll.setVisibility(View.GONE);
        sourceTypeTxv = (TextView) findViewById(R.id.sourceTypeTxv);
        sourceTypeImg = (ImageView) findViewById(R.id.sourceTypeImg);
        sourceTypeXuanzell = (LinearLayout) findViewById(R.id.sourceTypeXuanzell);
        sourceTypeXuanzell.setVisibility(View.GONE);
        sourceTypeXuanzexiashull = (LinearLayout)findViewById(R.id.sourceTypeXuanzexiashull);
        sourceTypeXuanzexiashuImg = (ImageView)findViewById(R.id.sourceTypeXuanzexiashuImg);
        sourceTypeXuanzexiangmull = (LinearLayout)findViewById(R.id.sourceTypeXuanzexiangmull);
        sourceTypeXuanzexiangmuImg = (ImageView)findViewById(R.id.sourceTypeXuanzexiangmuImg);

        sourceIdll = (LinearLayout) findViewById(R.id.sourceIdll);
        // The project picker row appears only for the project source type.
        sourceIdll.setVisibility(View.GONE);
        sourceIdTxv = (TextView) findViewById(R.id.sourceIdTxv);

        reportRulell = (LinearLayout) findViewById(R.id.reportRulell);
        reportRulexianll = (LinearLayout) findViewById(R.id.guize_xianll);
        reportRulexianll.setVisibility(View.GONE);
        reportRuleTxv = (TextView) findViewById(R.id.reportRuleTxv);
        reportRuleImg = (ImageView) findViewById(R.id.reportRuleImg);
        reportRuleXuanzell = (LinearLayout) findViewById(R.id.reportRuleXuanzell);
        // Rule options stay folded until the rule header is tapped.
        reportRuleXuanzell.setVisibility(View.GONE);
        reportRulell1 = (LinearLayout) findViewById(R.id.reportRulell1);
        reportRuleImg1 = (ImageView) findViewById(R.id.reportRuleImg1);
        reportRulell2 = (LinearLayout) findViewById(R.id.reportRulell2);
        reportRuleImg2 = (ImageView) findViewById(R.id.reportRuleImg2);
        reportRuleTxv2 = (TextView) findViewById(R.id.reportRuleTxv2);
        reportRulell3 = (LinearLayout) findViewById(R.id.reportRulell3);
        reportRuleImg3 = (ImageView) findViewById(R.id.reportRuleImg3);
        reportRuleTxv3 = (TextView) findViewById(R.id.reportRuleTxv3);
        reportRuleweeksll = (LinearLayout) findViewById(R.id.reportRuleweeksll);
        // The weekday row is shown only for the first rule option or a loaded mode 1 report.
        reportRuleweeksll.setVisibility(View.GONE);
        reportRuleweeksTxv = (TextView) findViewById(R.id.reportRuleweeksTxv);

        contentTypell = (LinearLayout) findViewById(R.id.contentTypell);
        contentTypeTxv = (TextView) findViewById(R.id.contentTypeTxv);
        contentTypeImg = (ImageView) findViewById(R.id.contentTypeImg);
        contentTypeXuanzell = (LinearLayout) findViewById(R.id.contentTypeXuanzell);
        // Format options stay folded until the format header is tapped.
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
        deleteTxv = (TextView) findViewById(R.id.delete_txv);
        // One layout serves several screens, so this screen shows confirm with its own label and
        // hides cancel.
        okTxv.setVisibility(View.VISIBLE);
        okTxv.setText("确认修改");
        cancelTxv = (TextView) findViewById(R.id.cancelTxv);
        cancelTxv.setVisibility(View.GONE);

        // Rule rows 2 and 3 start disabled and greyed with the bukexuan image and hint colour. A
        // disabled view does not perform clicks from touches, so onClick never sees taps on these
        // rows. getEnterprise applies the same state again for a low-level or expired enterprise.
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

        // The PDF and Excel format rows get the same disabled, greyed state. In the format list,
        // only the page row stays tappable.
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



    /**
     * Both requests start together. They do not depend on each other, and their callbacks may
     * arrive in either order.
     */
    @Override
    protected void initData() {
        getEnterprise();
        getTimingReport();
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

        reportRulell1.setOnClickListener(this);/*周报*/
        reportRuleweeksll.setOnClickListener(this);

        reportRulell2.setOnClickListener(this);/*每天*/

        reportRulell3.setOnClickListener(this);/*项目总结*/
        contentTypell.setOnClickListener(this);
        contentTypeYmll.setOnClickListener(this);
        contentTypePDFll.setOnClickListener(this);
        contentTypeExcelll.setOnClickListener(this);

        statusCodeImg.setOnClickListener(this);

        okTxv.setOnClickListener(this);
        deleteTxv.setOnClickListener(this);
        // cancelTxv is hidden by initView, so this listener only fires if that visibility changes.
        cancelTxv.setOnClickListener(this);
    }

    /**
     * Runs each time the screen becomes visible, including when the user returns from the text,
     * project or weekday screens. Any new value in the static fields shows up then. Only the
     * statics are re-applied here; codes such as contentType and statusCode are not refreshed.
     */
    @Override
    protected void onStart() {
        reportNameTxv.setText(reportName);
        receiverEmailTxv.setText(receiverEmail);
        sourceIdTxv.setText(sourceName);
        reportRuleweeksTxv.setText(weekText);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeImg:
                // Closes the screen without saving anything.
                finish();

                break;

            case R.id.reportNamell:
                // Opens the shared text entry screen with a title and a "change" flag in the
                // bundle.
                Bundle bundleName = new Bundle();
                bundleName.putString("title","报告名称");
                bundleName.putString("change","change");
                startActivity(AddTimingTextActivity.class,bundleName);
                break;

            case R.id.receiverEmailll:
                Bundle bundleEmail = new Bundle();
                bundleEmail.putString("title","发送邮箱");
                bundleEmail.putString("change","change");
                startActivity(AddTimingTextActivity.class,bundleEmail);
                break;

            case R.id.sourceTypell:
                // The first tap opens the source list and swaps the header image to xuanze. The
                // next tap folds the list and restores xuanze_xia.
                if (issourceType == true){
                    issourceType = false;
                    sourceTypeXuanzell.setVisibility(View.VISIBLE);
                    sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze));
                }else {
                    issourceType = true;
                    sourceTypeXuanzell.setVisibility(View.GONE);
                    sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                }
                break;

            // First source option (sourceType 1). Marks this option's image xuanzhong and the
            // other kexuan, folds the list, and hides the project picker row and its separator.
            case R.id.sourceTypeXuanzexiashull:
                sourceTypeXuanzexiashuImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
                sourceTypeXuanzexiangmuImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                sourceTypeTxv.setText("下属报告");
                sourceTypeXuanzell.setVisibility(View.GONE);
                sourceIdll.setVisibility(View.GONE);
                sourceType = 1;
                issourceType = true;
                sourceTypexianll.setVisibility(View.GONE);
                sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                break;
            // Second source option (sourceType 2). It is the only source choice that shows the
            // project picker row and its separator.
            case R.id.sourceTypeXuanzexiangmull:
                sourceTypeXuanzexiashuImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                sourceTypeXuanzexiangmuImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
                sourceTypeTxv.setText("项目报告");
                issourceType = true;
                sourceTypeXuanzell.setVisibility(View.GONE);
                sourceIdll.setVisibility(View.VISIBLE);
                sourceType = 2;
                sourceTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                sourceTypexianll.setVisibility(View.VISIBLE);
                break;

            // Opens the project list screen. A picked name can only show up through sourceName,
            // which onStart re-reads on return.
            case R.id.sourceIdll:
                startActivity(TimingReportProjectListActivity.class);
                break;

            // Same open and fold toggle as the source header, here for the rule list.
            case R.id.reportRulell:
                if (isreportRule == true){
                    isreportRule = false;
                    reportRuleXuanzell.setVisibility(View.VISIBLE);
                    reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze));
                }else {
                    isreportRule = true;
                    reportRuleXuanzell.setVisibility(View.GONE);
                    reportRuleImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                }
                break;

            // First rule option (mode 1). It is the only rule that shows the weekday row and the
            // rule separator; each rule case also folds the list and resets the toggle.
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


            // Second rule option (mode 2). Hides the weekday row and separator. It is only
            // reachable if the row has been enabled.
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

            // Third rule option (mode 3). Hides the weekday row and separator like mode 2.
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

            // Opens the weekday picker. Its result can only appear through weekText in onStart.
            case R.id.reportRuleweeksll:
                startActivity(ReportRuleActivity.class);
                break;

            // Same open and fold toggle, for the format list.
            case R.id.contentTypell:
                if (iscontentType == true){
                    iscontentType = false;
                    contentTypeXuanzell.setVisibility(View.VISIBLE);
                    contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze));
                }else {
                    iscontentType = true;
                    contentTypeXuanzell.setVisibility(View.GONE);
                    contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                }
                break;

            // Each format row sets contentType to 1, 2 or 3, shows its own label, marks only its
            // own image xuanzhong, and folds the list.
            case R.id.contentTypeYmll:
                contentTypeYmImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
                contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                contentTypeXuanzell.setVisibility(View.GONE);
                contentTypeTxv.setText("页面");
                iscontentType = true;
                contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                contentType = 1;
                break;

            case R.id.contentTypePDFll:
                contentTypeYmImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
                contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                contentTypeXuanzell.setVisibility(View.GONE);
                contentTypeTxv.setText("PDF");
                iscontentType = true;
                contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                contentType = 2;
                break;

            case R.id.contentTypeExcelll:
                contentTypeYmImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                contentTypePDFImg.setImageDrawable(getResources().getDrawable(R.drawable.kexuan));
                contentTypeExcelImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanzhong));
                contentTypeXuanzell.setVisibility(View.GONE);
                contentTypeTxv.setText("Excel");
                iscontentType = true;
                contentTypeImg.setImageDrawable(getResources().getDrawable(R.drawable.xuanze_xia));
                contentType = 3;
                break;


            // Flips the status. For example, 1 becomes 2 and the box shows unchecked; tapping
            // again returns to 1 and checked. The change is only sent when confirm is tapped.
            case R.id.statusCodeImg:
                if (statusCode == 1){
                    statusCode = 2;
                    statusCodeImg.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.checkbox_unchecked));
                }else {
                    statusCode = 1;
                    statusCodeImg.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.checkbox_checked));
                }
                break;

            // Checks run in order: name, then email, then format. The first failing check shows a
            // toast and stops. A loaded report already has contentType 1 to 3, so for an edited
            // report only the text fields can block.
            case R.id.okTxv:
                if (reportName.equals("")){
                    ToastUtil.ToastMsgShort(mContext,"请输入报告名称");
                }else if (receiverEmail.equals("")){
                    ToastUtil.ToastMsgShort(mContext,"请输入发送邮箱");
                }
                else {
                    if (contentType == -1){
                        ToastUtil.ToastMsgShort(mContext,"请选择报告形式");
                    }else {
                        change();
                    }

                }

                break;

            case R.id.cancelTxv:
                finish();
                break;

            // Deletion always goes through the confirmation dialog first.
            case R.id.delete_txv:
                ConfirmClean(mContext,"确定要删除该定时报告吗？");
                break;
        }

    }

    /**
     * Loads the enterprise whose id is in the stored "ENTERPRISE" preference, with an empty string
     * as the default. If level is zero or below, or expireDate has already passed, rule rows 2 and
     * 3 and the PDF and Excel rows get the disabled, greyed state. On failure the handler only
     * calls the base class.
     */
    private void getEnterprise(){
        RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.sample-api.example/api/enterprise/info/" + SharePreferenceUtil.getParam("ENTERPRISE",""), params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int responseCode, JSONObject jsonObj) {
                try {
                    Log.i("LOG",jsonObj.toString());
                    // errCode "0" means success; any other code shows the server's msg in a toast.
                    // A parsing problem is caught and only printed, such as a missing key, a
                    // non-numeric level or a missing expire date. enterprise keeps whatever was
                    // assigned before the exception.
                    if (jsonObj!=null && jsonObj.getString("errCode").equals("0")){
                        GetEnterprise enterpriseinfo = gson.fromJson(jsonObj.toString(), GetEnterprise.class);
                        enterprise = enterpriseinfo.data;

                        // Examples: level "0" greys the rows out. Level "2" with an expire time
                        // before now greys them too. Level "2" with a future expiry makes no
                        // change, leaving the state set by initView.
                        if (Integer.parseInt(enterprise.getLevel()) <=0){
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

                        }else {
                            if (enterprise.getExpireDate().getTime() < System.currentTimeMillis()){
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
                        }
                    }else {
                        ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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
    }

    /**
     * Loads the report whose id comes from the "timingReportId" bundle extra, parsed with gsonShi.
     * On success it locks the source and rule headers and fills every view from the record. After
     * that, name, email, format, status and note remain editable.
     */
    private void getTimingReport(){
        RequestParams params = new RequestParams();
        HttpUtil.get(mContext, "https://web.sample-api.example/api/timingreport/info/" + getExtraByBundle("timingReportId"), params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int responseCode, JSONObject jsonObj) {
                try {
                    Log.i("LOG",jsonObj.toString());
                    if (jsonObj!=null && jsonObj.getString("errCode").equals("0")){
                        GetTimingReport timingReport = gsonShi.fromJson(jsonObj.toString(), GetTimingReport.class);
                        timingreportt = timingReport.data;
                        if (timingreportt != null){
                            // Disabling the headers stops their option lists from opening, so the
                            // loaded source and rule stay as they are.
                            sourceTypell.setEnabled(false);
                            sourceTypell.setFocusable(false);
                            sourceTypell.setFocusableInTouchMode(false);

                            reportRulell.setEnabled(false);
                            reportRulell.setFocusable(false);
                            reportRulell.setFocusableInTouchMode(false);

                            // Sets both the static value and its view here, since the response can
                            // arrive after onStart has already copied the statics.
                            reportName = timingreportt.reportName;
                            reportNameTxv.setText(reportName);
                            receiverEmail = timingreportt.receiverEmail;
                            receiverEmailTxv.setText(receiverEmail);
                            sourceId = timingreportt.sourceId;
                            sourceName = timingreportt.sourceName;

                            // Source type "1" gets the first label. Any other value is treated as
                            // a project source: the picker row and separator are shown, the row is
                            // disabled so it cannot be re-picked, and it shows sourceName.
                            if (timingreportt.sourceType.equals("1")){
                                sourceTypeTxv.setText("下属报告");
                            }else {
                                sourceTypeTxv.setText("项目报告");
                                sourceIdll.setEnabled(false);
                                sourceIdll.setFocusable(false);
                                sourceIdll.setFocusableInTouchMode(false);
                                sourceIdll.setVisibility(View.VISIBLE);
                                sourceTypexianll.setVisibility(View.VISIBLE);
                                sourceIdTxv.setText(timingreportt.sourceName);
                            }

                            weekcode = timingreportt.reportRule.mode;
                            contentType = Integer.parseInt(timingreportt.contentType);
                            statusCode = timingreportt.statusCode;
                            note = timingreportt.note;

                            // Mode 1 shows the weekday row, disabled, and fills weekText from
                            // weeks[0] the same way loadContentView does. Modes 2 and 3 only set
                            // the rule header text. Any other mode leaves the header text
                            // unchanged.
                            if (weekcode == 1){
                                reportRuleweeksll.setEnabled(false);
                                reportRuleweeksll.setFocusable(false);
                                reportRuleweeksll.setFocusableInTouchMode(false);
                                reportRuleweeksll.setVisibility(View.VISIBLE);
                                reportRulexianll.setVisibility(View.VISIBLE);
                                reportRuleTxv.setText("周报");
                                if (timingreportt.reportRule.weeks[0] == 0){
                                    weekText = "星期日";
                                }else if (timingreportt.reportRule.weeks[0] == 1){
                                    weekText = "星期一";
                                }else if (timingreportt.reportRule.weeks[0] == 2){
                                    weekText = "星期二";
                                }else if (timingreportt.reportRule.weeks[0] == 3){
                                    weekText = "星期三";
                                }else if (timingreportt.reportRule.weeks[0] == 4){
                                    weekText = "星期四";
                                }else if (timingreportt.reportRule.weeks[0] == 5){
                                    weekText = "星期五";
                                }else if (timingreportt.reportRule.weeks[0] == 6){
                                    weekText = "星期六";
                                }
                            }else if (weekcode == 2){
                                reportRuleTxv.setText("每天");
                            }else if (weekcode == 3){
                                reportRuleTxv.setText("项目总结");
                            }

                            // Written for every mode; weekText only changes in the mode 1 branch
                            // above.
                            reportRuleweeksTxv.setText(weekText);
                            noteEdt.setText(note);

                            // Compares the original string, so only "1", "2" and "3" get a label.
                            // contentType already holds the parsed number.
                            if (timingreportt.contentType.equals("1")){
                                contentTypeTxv.setText("页面");
                            }else if (timingreportt.contentType.equals("2")){
                                contentTypeTxv.setText("PDF");
                            }else if (timingreportt.contentType.equals("3")){
                                contentTypeTxv.setText("Excel");
                            }
                            // Shows the box state for the loaded status: 1 means checked, and any
                            // other value means unchecked, matching the toggle in onClick.
                            if (statusCode == 1){
                                statusCodeImg.setImageBitmap(BitmapFactory.decodeResource(ChangeTimingReportActivity.this.getResources(),R.drawable.checkbox_checked));
                            }else {
                                statusCodeImg.setImageBitmap(BitmapFactory.decodeResource(ChangeTimingReportActivity.this.getResources(),R.drawable.checkbox_unchecked));
                            }
                        }
                    }else {
                        ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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
    }

    /**
     * Builds a JSON body from the current values and posts it to the modify path keyed by
     * timingreportt.transcationId. The note is read from noteEdt, not from the note field, so text
     * typed on this screen is what gets sent. Any exception while building or sending the request
     * is caught and only printed.
     */
    private void change(){
        JSONObject params = new JSONObject();
        try {

            // If enterprise or timingreportt is still null because a load did not succeed, the
            // resulting NullPointerException lands in the outer catch and nothing is posted.
            params.put("enterpriseId",enterprise.getEnterpriseId());
            params.put("reportName",reportName);
            params.put("receiverEmail",receiverEmail);

            params.put("contentType",contentType);
            params.put("statusCode",statusCode);
            params.put("note",noteEdt.getText().toString());
            HttpUtil.post(mContext, "https://web.sample-api.example/api/timingreport/modifyprofile/" + timingreportt.transcationId, params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int responseCode, JSONObject jsonObj) {
                    try {
                        Log.i("jsonObj",jsonObj.toString());
                        // On success it only shows a toast and the screen stays open; other codes
                        // show the server's msg.
                        if (jsonObj!=null && jsonObj.getString("errCode").equals("0")){
                            ToastUtil.ToastMsgShort(mContext,"修改成功");
                        }else {
                            ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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

    /**
     * Requests deletion of the loaded report with a GET keyed by timingreportt.transcationId. If
     * that field is still null, the outer catch swallows the exception. On errCode "0" the screen
     * closes; otherwise the server's msg is shown.
     */
    private void delete(){
        RequestParams params = new RequestParams();
        try {
            HttpUtil.get(mContext, "https://web.sample-api.example/api/timingreport/delete/" + timingreportt.transcationId, params, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int responseCode, JSONObject jsonObj) {
                    try {
                        Log.i("jsonObj",jsonObj.toString());
                        if (jsonObj!=null && jsonObj.getString("errCode").equals("0")){
                            finish();
                        }else {
                            ToastUtil.ToastMsgShort(mContext,jsonObj.getString("msg"));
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

    /**
     * Shows a yes/no dialog with the given title. Tapping outside it or on no only dismisses it.
     * Tapping yes dismisses it and then calls delete, so the dialog is gone before the request
     * runs.
     */
    public void ConfirmClean(Context context,String title){
        final Dialog dialog = new Dialog(context, R.style.add_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_yes_no);
        TextView title_txv = (TextView)dialog.findViewById(R.id.title);
        TextView yes_txv = (TextView)dialog.findViewById(R.id.yes);
        TextView no_txv = (TextView)dialog.findViewById(R.id.no);
        title_txv.setText(title);
        yes_txv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delete();
            }
        });
        no_txv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
