/*
 * Lets the user type a text and hands it to EnterpriseDetailActivity through that class's static
 * handler as a message with what 5, then closes. The back button closes without sending.
 */
package app.easy.report.activity;

import android.annotation.SuppressLint;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

public class DeleteEnterpriseActivity extends BaseActivity {
    ImageView home;//返回按钮
    TextView titleTxv;
    TextView saveTxv;
    EditText textEdt;

    @Override
    protected void loadContentView() {
        setContentView(R.layout.activity_delete_view);
    }

    @SuppressLint("CutPasteId")
    @Override
    protected void initView() {
        home = (ImageView) findViewById(R.id.homeImg);
        titleTxv = (TextView) findViewById(R.id.title_Txv);
        saveTxv = (TextView) findViewById(R.id.save_Txv);
        textEdt = (EditText) findViewById(R.id.text_edt);
        textEdt.setText("");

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
                Message message = new Message();
                message.what = 5;
                message.obj = textEdt.getText().toString();
                // EnterpriseDetailActivity.handler must already be set, or this throws. The text
                // is sent as typed, even when empty.
                EnterpriseDetailActivity.handler.sendMessage(message);
                finish();
                break;

        }
    }
}
