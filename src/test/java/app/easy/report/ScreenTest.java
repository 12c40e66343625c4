/*
 * Gives each screen test a started in-process server with a reset store, an emptied database
 * helper, and helpers that drive activities under Robolectric. Tests create accounts and
 * enterprises with signUp, logIn and createEnterprise, which send HTTP requests through call();
 * logIn then writes the account row and saved values the app reads. Screen helpers open
 * activities, click and type, while waitUntil idles the main looper between polls so queued
 * callbacks run before each check.
 */
package app.easy.report;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.BaseActivity;
import app.easy.report.info.Account;
import app.easy.report.utils.SharePreferenceUtil;
import stubserver.Store;
import stubserver.StubServer;

/** Base of the screen tests: the server stand-in in-process, a clean store, and helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	/**
	 * The server's store for the current test; setup resets it so each test starts without data.
	 */
	protected Store store;

	@Before
	public void startServer() {
		StubServer.start();
		store = StubServer.store();
		// When the store is null the reset is skipped.
		if (store != null) store.reset();
		try {
			// Clears DataHelper's static dataHelper field so no instance from a previous test is
			// kept in it.
			java.lang.reflect.Field helper = DataHelper.class.getDeclaredField("dataHelper");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Idles the main looper until the condition holds, for at most twenty seconds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// 800 polls with a 25 ms sleep give the twenty-second bound; idling before each check lets
		// posted work finish first.
		for (int i = 0; i < 800; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Idles again after setup so work posted during start has run before the caller reads
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		v.performClick();
		// Runs what the click posted, so its effects are visible right after the call returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static Intent waitForNext(Activity a) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so it is kept in the array to be
		// returned; each call waits for a new start.
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Calls the stand-in the way the app does; answers the envelope. */
	protected static JsonObject call(String path, String token, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://service.example/api" + path).openConnection();
			// A null token sends no Authorization header.
			if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream o = c.getOutputStream()) {
				// A null body is sent as an empty JSON object.
				o.write((json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8));
			}
			JsonObject out;
			try (InputStream in = c.getInputStream()) {
				out = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
			}
			// A token in the Access-Token response header is copied into the envelope as token,
			// which signUp and logIn read.
			String t = c.getHeaderField("Access-Token");
			if (t != null) out.addProperty("token", t);
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Signs an account up through the stand-in and answers its token. */
	protected String signUp(String account, String password, String fullName, String joinCode) {
		// Requesting a ticket first makes the server store a code for this account, which the
		// signup body reads back from store.codes.
		call("/ticket/send/" + account, null, null);
		String body = "{\"account\":\"" + account + "\",\"password\":\"" + password + "\",\"ticketCode\":\""
				+ store.codes.get(account) + "\",\"fullName\":\"" + fullName + "\",\"terminalType\":\"andriod\"}";
		// A null join code is sent as the literal path segment null.
		return call("/account/signup/" + (joinCode == null ? "null" : joinCode), null, body).get("token").getAsString();
	}

	/** Leaves the app as a login of this account leaves it (token, USER, Account row), plus ENTERPRISE as /account/info sets it. */
	protected static String logIn(String account, String password) {
		String token = call("/account/login", null, "{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}").get("token").getAsString();
		// The account from /account/info is saved to the local database before the saved values
		// are set.
		Account me = BaseActivity.gson.fromJson(call("/account/info", token, null).get("data"), Account.class);
		try {
			DataHelper.get(RuntimeEnvironment.getApplication()).getAccountDao().createOrUpdate(me);
		} catch (java.sql.SQLException e) {
			throw new RuntimeException(e);
		}
		SharePreferenceUtil.setParam("USER", me.getAccountId());
		SharePreferenceUtil.setParam("PERSONAL_TOKEN", token);
		SharePreferenceUtil.setParam("ENTERPRISE", me.getEnterprise() == null ? "" : me.getEnterprise().getEnterpriseId());
		return token;
	}

	/** An enterprise created by this account through the stand-in; answers its data (enterpriseId, joinPassword ...). */
	protected static JsonObject createEnterprise(String token, String name) {
		return call("/enterprise/create", token, "{\"enterpriseName\":\"" + name + "\",\"enterpriseAlias\":\"" + name
				+ "\",\"countryId\":\"1\",\"provinceId\":\"1\",\"cityId\":\"1\",\"industryIds\":[]}").getAsJsonObject("data");
	}

	/** An admin (13900000001, password 123456) logged in with a new enterprise; answers the enterprise's data. */
	protected JsonObject adminWithEnterprise() {
		signUp("13900000001", "123456", "管理员", null);
		JsonObject e = createEnterprise(logIn("13900000001", "123456"), "测试企业");
		// Logs in again after creating the enterprise so the saved ENTERPRISE value holds the new
		// one.
		logIn("13900000001", "123456");
		return e;
	}
}
