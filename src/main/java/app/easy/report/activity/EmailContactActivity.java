/*
 * Lets the user list email addresses, one per row, and posts them to the server as invitations.
 * Each row's add button checks its text against StringUtils.EMAIL, records the address in
 * addedEmails, hides itself and appends a fresh row, so there is always one more row than recorded
 * addresses. sendEmails walks every row, sends the valid addresses as a JSON array, and stops with
 * a toast if any row holds text that is not an address. A reply with errCode "0" shows a toast and
 * closes the screen.
 */
package app.easy.report.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailContactActivity extends BaseActivity {


    ImageView homeImg;
    TextView sendTxv;
    ScrollView scrollView;
    String enterpriseId;
    /**
     * Addresses in the order their rows were accepted. Index i matches row i in emailEdts, because
     * only the trailing row keeps a visible add button, so rows are accepted top to bottom.
     */
    List<String> addedEmails;
    LinearLayout layout;
    SharedPreferences enterpriseSp;
    static int size = 2;
    /**
     * Holds the EditText of every row, including the trailing empty one. addedEmails holds only
     * addresses that passed the add check.
     */
    ArrayList<EditText> emailEdts = new ArrayList<EditText>();

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_emails_contact);
    }

    @Override
    protected void initView() {
        addedEmails = new ArrayList<String>();
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        sendTxv = (TextView) findViewById(R.id.sendTxv);
        homeImg = (ImageView) findViewById(R.id.homeImg);
        layout = (LinearLayout) findViewById(R.id.contact_layout);

    }

    @Override
    protected void initData() {
        // Adds the first row. After that, a row is added only when an add button accepts an
        // address.
        layout.addView(getView());//增加布局
    }

    static boolean boo = true;

    @Override
    protected void setListener() {
        sendTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmails();
            }
        });

        homeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Every click handler here is an anonymous listener, so this method has no work.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStart() {
        boo = true;
        super.onStart();
    }

    /**
     * Builds one input row and registers its EditText in emailEdts. The row's add, clear and focus
     * handlers work only on that row's own views.
     */
    private View getView() {
        View rowView = LayoutInflater.from(this).inflate(
                R.layout.activity_emails_contact_item, null);
        final EditText editText = ((EditText) rowView
                .findViewById(R.id.contact_email_edtext));
        final ImageView imageView = (ImageView) rowView
                .findViewById(R.id.contact_email_image);
        final TextView addTxv = (TextView) rowView.findViewById(R.id.add_Txv);
        imageView.setVisibility(View.GONE);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Focus moves to each new row as it is created.
        editText.requestFocus();
        emailEdts.add(editText);
        addTxv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty row is refused with a prompt. A rejected address leaves the row and its
                // add button as they were.
                if (editText.getText().toString().equals("")) {
                    ToastUtil.ToastMsgShort(getApplicationContext(), "请输入邮箱");
                } else {
                    boolean isEmail = editText.getText().toString().matches(StringUtils.EMAIL);
                    if (isEmail) {
                        // Hiding the button means each row is accepted at most once, and only the
                        // trailing row can grow the list.
                        addTxv.setVisibility(View.GONE);
                        addedEmails.add(editText.getText().toString());
                        layout.addView(getView());
                    } else {
                        ToastUtil.ToastMsgShort(getApplicationContext(), "邮箱格式不正确");
                    }
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the row is focused and was non-empty when focus
                // arrived. Typing afterwards does not change it.
                if (hasFocus) {
                    if (!editText.getText().toString().equals(""))
                        imageView.setVisibility(View.VISIBLE);
                    else
                        imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties the row but leaves addedEmails unchanged. sendEmails skips a
                // cleared row because its text is empty.
                editText.setText("");
                editText.requestFocus();
            }
        });
        return rowView;
    }


    private void sendEmails() {
        JSONObject object = new JSONObject();
        // Row i below the trailing one sends addedEmails' address i, as the add check passed it,
        // unless the row was cleared; the trailing row is sent when its text passes the same check,
        // and other text there stops the send as the add check would.
        JSONArray emails = new JSONArray();//申明一个JSON数组
        for (int i = 0; i < emailEdts.size(); i++) {
            String text = emailEdts.get(i).getText().toString();
            // Example: two accepted addresses A and B, and three rows. If row 0's text was edited
            // afterwards, A is still sent. If row 1 was cleared, B is skipped. Row 2 (i = 2, not
            // below 2) is judged by its own text.
            String email = i < addedEmails.size() && !text.equals("") ? addedEmails.get(i) : text;
            // An empty result adds nothing and raises no error, so if every row is empty an empty
            // array is still posted.
            if (email.matches(StringUtils.EMAIL)) emails.put(email);
            else if (!email.equals("")) {
                ToastUtil.ToastMsgShort(getApplicationContext(), "邮箱格式不正确");
                // Returning here sends nothing at all, even the valid addresses already collected.
                return;
            }
            Log.i("LOG", email);
        }
        try {
            object.put("emails", emails);
            // The request path ends with the enterprise id kept in shared preferences under
            // ENTERPRISE.
            HttpUtil.post(mContext, "https://web.teamdesk.example/api/enterprise/invitewithemails/" +
                    SharePreferenceUtil.getParam("ENTERPRISE", ""), object, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {

                        Log.i("LOG", jsonObj.toString());
                        // Success shows a toast and closes the screen, and any other reply shows
                        // the server's msg. Exceptions while reading the reply are only printed.
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                            Toast.makeText(getApplicationContext(), "邀请邮件已发送", Toast.LENGTH_SHORT).show();
                            finish();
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
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
