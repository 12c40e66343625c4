/*
 * Shows an introduction to a paid module. The static field exposes the current instance outside
 * the class. The home button closes the screen, and the pay text opens PaymentActivity.
 */
package app.easy.report.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.easy.report.R;

/**
 * 模块付费介绍界面
 * 
 *
 */
public class PaymentIntroductionActivity extends BaseActivity {
	
	ImageView homeImg;
	/**
	 * Set in loadContentView, so it refers to the most recently created instance of this screen.
	 */
	public static Activity PaymentIntroductionActivity;
	TextView goPayTxv;

	@Override
	protected void loadContentView() {
		PaymentIntroductionActivity=this;
		setContentView(R.layout.activity_payment_introduction);
	}
	@Override
	protected void initView() {
		homeImg=(ImageView)findViewById(R.id.homeImg);
		goPayTxv=(TextView)findViewById(R.id.payment_Txv);
	}
	
	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		homeImg.setOnClickListener(this);
		goPayTxv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both clickable views share this one handler, and the view id decides between closing the
		// screen and opening PaymentActivity.
		switch(v.getId()){
		case R.id.homeImg:
			this.finish();
			break;
		case R.id.payment_Txv:
			startActivity(PaymentActivity.class);
			break;
		}		
	}
}
