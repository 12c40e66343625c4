/*
 * Support screen: the home icon closes it, and the three rows open the website in a browser, place
 * a phone call, or start an email to support through an app chooser, all dispatched from one
 * onClick switch on view id.
 */
package app.easy.report.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.easy.report.R;

/*
 * 获取支持
 */
public class GetSupportActivity extends BaseActivity{

	LinearLayout httpll,phonell,emailll;
	ImageView homeImg;
	@Override
	protected void loadContentView() {
		setContentView(R.layout.activity_get_support);
	}

	@Override
	protected void initView() {
		httpll = (LinearLayout)findViewById(R.id.http_ll);
		phonell = (LinearLayout)findViewById(R.id.phone_ll);
		emailll = (LinearLayout)findViewById(R.id.email_ll);
		homeImg=(ImageView) findViewById(R.id.homeImg);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
		// The activity itself listens to all four views, so each id needs a case in onClick.
		homeImg.setOnClickListener(this);
		httpll.setOnClickListener(this);
		phonell.setOnClickListener(this);
		emailll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homeImg:
			finish();
			break;
			case R.id.http_ll:
				Intent intent = new Intent(); 
				intent.setAction("android.intent.action.VIEW"); 
				Uri content_url = Uri.parse("http://www.sample-host.example"); 
				 intent.setData(content_url); 
				 startActivity(intent); 
			break;
		case R.id.phone_ll:
			// ACTION_CALL places the call directly instead of opening the dialer, which requires
			// the CALL_PHONE permission.
			Intent phone = new Intent(Intent.ACTION_CALL,Uri.parse("tel:000-00000000")); 
	        startActivity(phone);
			break;
		case R.id.email_ll:
			  final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
			  String[] emailReciver = new String[]{"support@sample-host.example"};
			  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);  
			  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"获取支持");  
			  emailIntent.setType("text/html");
			  // The chooser makes the user pick a mail app each time rather than using a
			  // remembered default.
			  startActivity(Intent.createChooser(emailIntent, "请选择Email客户端软件"));
			break;
		default:
			break;
		}
	}

}
