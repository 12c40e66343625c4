/*
 * Resets a forgotten password in two steps. The user enters an account, which must be an email or
 * a phone number, and requests a verification code; then the user submits the code and a new
 * password. onClick checks the inputs. getTicket starts the countdown and asks the server to send
 * a code. resetPassword posts the account, new password and code. A successful reset goes through
 * the handler, which shows a toast and closes the screen. Click listeners are registered in
 * initData, while setListener stays empty.
 */
package app.easy.report.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.easy.report.R;
import app.easy.report.http.HttpUtil;
import app.easy.report.utils.StringUtils;
import app.easy.report.utils.ToastUtil;
import app.easy.report.view.CountDownTextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    ImageView homeImg;
    TextView nextStepTxv;
    EditText phoneAndEmailEdt;
    EditText provingEdt;
    CountDownTextView provingTxv;
    EditText passwordEdt;

    /**
     * These hold the field values, read again just before each request, so they always match what
     * was sent.
     */
    String phoneAndEmailStr;
    String provingStr;
    String passwordStr;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_forgetpassword);
    }

    @Override
    protected void initView() {
        homeImg = (ImageView) findViewById(R.id.homeImg);
        provingTxv = (CountDownTextView) findViewById(R.id.provingTxv);
        nextStepTxv = (TextView) findViewById(R.id.nextStepTxv);
        phoneAndEmailEdt = (EditText) findViewById(R.id.phoneAndEmailEdt);
        provingEdt = (EditText) findViewById(R.id.provingEdt);
        passwordEdt = (EditText) findViewById(R.id.passwordEdt);

        // An account passed in under "userName" pre-fills the field; an empty value leaves the
        // field blank.
        if (!getExtraByBundle("userName").equals("")) {
            phoneAndEmailEdt.setText(getExtraByBundle("userName"));
        }
    }

    @Override
    protected void initData() {
        homeImg.setOnClickListener(this);
        provingTxv.setOnClickListener(this);
        nextStepTxv.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homeImg:
                finish();
                break;
            case R.id.nextStepTxv:
                // Checks run in order and stop at the first failure, which shows a toast. The
                // account must be non-empty and must match the email pattern or the phone pattern,
                // and after that the code and password must each be non-empty. The password's
                // length is not checked.
                boolean isgo = true;
                if (TextUtils.isEmpty(phoneAndEmailEdt.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写账号", Toast.LENGTH_SHORT).show();
                    isgo = false;
                } else if (!(phoneAndEmailEdt.getText().toString().matches(StringUtils.EMAIL))
                        && !(phoneAndEmailEdt.getText().toString().matches("^(1)\\d{10}$"))) {
                    Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
                    isgo = false;
                } else if (TextUtils.isEmpty(provingEdt.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_SHORT).show();
                    isgo = false;
                } else if (TextUtils.isEmpty(passwordEdt.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写密码", Toast.LENGTH_SHORT).show();
                    isgo = false;
                }

                if (isgo) {
                    resetPassword();
                }
                break;
            case R.id.provingTxv:
                // Requesting a code needs only a valid account; the code and password fields are
                // not checked yet.
                boolean canSend = true;
                if (TextUtils.isEmpty(phoneAndEmailEdt.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写账号", Toast.LENGTH_SHORT).show();
                    canSend = false;
                } else if ((!phoneAndEmailEdt.getText().toString().matches(StringUtils.EMAIL))
                        && !phoneAndEmailEdt.getText().toString().matches("^(1)\\d{10}$")) {
                    Toast.makeText(getApplicationContext(), "账号格式不正确", Toast.LENGTH_SHORT).show();
                    canSend = false;
                }
                if (canSend) {
                    // The countdown starts before the request and whatever its outcome, so the
                    // button stays locked even if sending fails.
                    provingTxv.countDown();
                    getTicket();
                }
                break;
        }
    }

    /**
     * Sends the account, new password and verification code as the parameters "account",
     * "newPassword" and "ticketCode".
     */
    private void resetPassword() {
        try {
            RequestParams params = new RequestParams();
            passwordStr = passwordEdt.getText().toString();
            provingStr = provingEdt.getText().toString();
            phoneAndEmailStr = phoneAndEmailEdt.getText().toString();

            params.put("account", phoneAndEmailStr);
            params.put("newPassword", passwordStr);
            params.put("ticketCode", provingStr);

            HttpUtil.post("https://web.service.example/api/account/findpassword", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {

                            // On success a message goes to the handler. The handler ignores what,
                            // so any message it gets leads to a toast and then finish.
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            ToastUtil.ToastMsgShort(getApplicationContext(), jsonObj.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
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
        }
    }

    private void getTicket() {
        try {
            RequestParams params = new RequestParams();
            phoneAndEmailStr = phoneAndEmailEdt.getText().toString();

            // The account is appended to the URL path as typed, with no encoding.
            HttpUtil.post("https://web.service.example/api/ticket/send/" + phoneAndEmailStr, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        if (jsonObj != null && jsonObj.getString("errCode").equals("0")) {
                            // Only success shows a toast; a non-zero errCode is silent here,
                            // unlike resetPassword.
                            ToastUtil.ToastMsgShort(getApplicationContext(), "验证码已发送");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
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
        }
    }

    /**
     * Created when the activity is built, so it runs on the main thread, where showing the toast
     * and calling finish are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ToastUtil.ToastMsgShort(mContext, "修改成功");
            finish();
        }
    };
}
