/*
 * Uploads image files as a multipart POST and loads remote images into ImageViews on background
 * threads. Both paths open their connections through open(), and read() drains streams into byte
 * arrays. A shared weak map records the URL each view last asked for. A download that finishes
 * after its view was given another URL is then dropped.
 */
package app.easy.report.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.WeakHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 图片上传与加载
 */
public class ImageUntil {

	/** The URL each view should show last, so a recycled list row ignores an older download. */
	private static Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	/**
	 * Posts the files of fileMap (form field name → local path) as multipart/form-data, with
	 * authorization as the Authorization header, and returns the response body.
	 */
	public static String formUpload(String url, Map<String, String> fileMap, String authorization) throws Exception {
		// The timestamp keeps the boundary unlikely to occur in the file bytes. Each part begins
		// with "--" plus the boundary, and the body ends with the boundary followed by "--".
		String boundary = "----EasyReport" + System.currentTimeMillis();
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Authorization", authorization);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : fileMap.entrySet()) {
			File file = new File(entry.getValue());
			// Every part is labelled image/jpeg and named by the file's last path segment, so
			// /sdcard/a/b.jpg is sent as b.jpg.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			// The whole file is read into memory before it is written, so memory use grows with
			// file size.
			out.write(read(in));
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// HttpURLConnection throws here for a 4xx or 5xx status, so the caller gets an exception
		// instead of the error body.
		InputStream in = conn.getInputStream();
		String body = new String(read(in), "UTF-8");
		in.close();
		conn.disconnect();
		return body;
	}

	/**
	 * The three public load methods ignore the context and behave identically.
	 */
	public static void loadHeadImage(Context context, String url, ImageView imageView) {
		load(url, imageView);
	}

	public static void loadImage(Context context, String url, ImageView imageView) {
		load(url, imageView);
	}

	public static void loadLargeImage(Context context, String url, ImageView imageView) {
		load(url, imageView);
	}

	/** Downloads on a background thread and sets the bitmap on the main thread; a null URL loads nothing. */
	private static void load(final String url, final ImageView imageView) {
		// The URL is recorded before the null check, so a null URL still overrides a pending
		// download for this view. The weak keys let discarded views be collected.
		wanted.put(imageView, url);
		if (url == null) {
			return;
		}
		// Each call starts its own thread and keeps no cache, so a URL is fetched again every time
		// it is loaded.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					InputStream in = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, and the check below
					// then leaves the view as it was.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					// Views may only be changed on the main thread. There the URL is compared with
					// the latest one requested, so a result for a recycled row that has moved on
					// is ignored.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (bitmap != null && url.equals(wanted.get(imageView))) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// Network and decode errors are only printed, and the view keeps its current
					// image.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reads in 4096-byte chunks until the end of the stream. It does not close the stream; each
	 * caller does that.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Opens a connection; https hosts are trusted whatever certificate they present. */
	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, new TrustManager[] { new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			} }, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(ssl.getSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});
		}
		return conn;
	}
}
