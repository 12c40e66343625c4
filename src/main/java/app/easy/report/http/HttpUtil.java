package app.easy.report.http;

import android.content.Context;

import app.easy.report.utils.SharePreferenceUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * One shared client for the whole app. It accepts any https certificate, and every request it
 * sends, loopj or raw HttpPost through getNewHttpClient, carries Api-Version and
 * Authorization: Bearer PERSONAL_TOKEN, read when the request goes out.
 */
public class HttpUtil {

	public static String code = "1.0";

	private static AsyncHttpClient client = new AsyncHttpClient(true, 80, 443);

	static {
		((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				request.setHeader("Api-Version", code);
				request.setHeader("Authorization", "Bearer " + SharePreferenceUtil.getParam("PERSONAL_TOKEN", ""));
			}
		});
	}

	public static HttpClient getNewHttpClient() {
		return client.getHttpClient();
	}

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}

	public static void post(String url, JSONObject params, AsyncHttpResponseHandler handler) throws UnsupportedEncodingException {
		post(null, url, params, handler);
	}

	public static void post(Context context, String url, JSONObject params, AsyncHttpResponseHandler handler) throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(params.toString(), "UTF-8");
		client.post(context, url, entity, "application/json", handler);
	}
}
