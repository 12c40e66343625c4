package app.easy.report.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.easy.report.utils.SharePreferenceUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * One shared client for the whole app. It accepts any https certificate, and every request it
 * sends, loopj or raw HttpPost through getNewHttpClient, carries Api-Version and
 * Authorization: Bearer PERSONAL_TOKEN, read when the request goes out.
 */
public class HttpUtil {

	public static String apiVersion = "1.0";

	/**
	 * loopj runs every request with the client's one HttpContext, where a request could read the
	 * connection of another that was already released; each request gets its own context instead.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(true, 80, 443) {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	static {
		((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) {
				request.setHeader("Api-Version", apiVersion);
				request.setHeader("Authorization", "Bearer " + SharePreferenceUtil.getParam("PERSONAL_TOKEN", ""));
			}
		});
	}

	/**
	 * loopj delivers to a handler only through a weak reference, so a handler that nothing else
	 * holds could be collected before its reply arrives. The main looper holds it for two minutes.
	 */
	private static void keep(final AsyncHttpResponseHandler handler) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.hashCode();
			}
		}, 120000);
	}

	public static HttpClient getNewHttpClient() {
		return client.getHttpClient();
	}

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		keep(handler);
		client.get(context, url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		keep(handler);
		client.post(url, params, handler);
	}

	public static void post(String url, JSONObject params, AsyncHttpResponseHandler handler) throws UnsupportedEncodingException {
		post(null, url, params, handler);
	}

	public static void post(Context context, String url, JSONObject params, AsyncHttpResponseHandler handler) throws UnsupportedEncodingException {
		StringEntity entity = new StringEntity(params.toString(), "UTF-8");
		keep(handler);
		client.post(context, url, entity, "application/json", handler);
	}
}
