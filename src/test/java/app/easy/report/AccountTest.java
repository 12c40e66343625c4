/*
 * Drives the real sign-up, login, password-reset, logout and exit screens under Robolectric
 * against the stub server's `store`, then checks both the UI (toasts, started intents, finishing
 * screens) and the server or preference state left behind. The tests share helpers from
 * `ScreenTest`. `logInOnScreen`, `waitForScreen` and `listOf` layer on those helpers.
 * `waitForScreen` consumes the shadow's queue of started intents, so each screen is awaited once,
 * in the order the app starts them. Two tests route the app's HTTP client through a dead proxy and
 * always remove it in a `finally` so later requests connect again.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.security.Permission;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.CityActivity;
import app.easy.report.activity.ForgetPasswordActivity;
import app.easy.report.activity.HomePageActivity;
import app.easy.report.activity.LoginActivity;
import app.easy.report.activity.ProvinceActivity;
import app.easy.report.activity.RegisterActivity;
import app.easy.report.activity.RegisterPersonalActivity;
import app.easy.report.http.HttpUtil;
import app.easy.report.info.Province;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.SharePreferenceUtil;
import stubserver.Store;

/** J2-J7: sign up, log in, reset a forgotten password, log out, exit; and their error paths. */
public class AccountTest extends ScreenTest {

	@Test
	public void signUpInTwoStepsWithTheCodeFromTheServer() throws Exception {
		// The enterprise's join password is typed into the first sign-up step, so the new account
		// becomes a member of that enterprise (checked at the end).
		String joinCode = adminWithEnterprise().get("joinPassword").getAsString();
		// An empty `USER` keeps `LoginActivity` on its own screen instead of treating someone as
		// signed in.
		SharePreferenceUtil.setParam("USER", "");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.register);
		RegisterActivity reg = open(RegisterActivity.class, waitForScreen(login, RegisterActivity.class));
		type(reg, R.id.phoneAndEmailEdt, "13800000002");
		click(reg, R.id.provingTxv);
		waitForToast("验证码已发送");
		// The server records each sent code under the account it was sent to, so the test reads
		// back the real code.
		type(reg, R.id.provingEdt, store.codes.get("13800000002"));
		type(reg, R.id.passwordEdt, "abc123");
		type(reg, R.id.enterpriseEdt, joinCode);
		click(reg, R.id.nextStepTxv);
		// Built through a controller rather than `open` so the activity can later be paused and
		// resumed as if returning from the pickers.
		ActivityController<RegisterPersonalActivity> step2 = Robolectric.buildActivity(RegisterPersonalActivity.class, waitForScreen(reg, RegisterPersonalActivity.class)).setup();
		RegisterPersonalActivity personal = step2.get();
		assertEquals("13800000002", text(personal, R.id.phoneTxv));

		// area: province (the side bar's letter S jumps to 上海), then city, both from the server's region lists
		click(personal, R.id.areaTxv);
		ProvinceActivity province = open(ProvinceActivity.class, waitForScreen(personal, ProvinceActivity.class));
		ListView provinces = listOf(province);
		View bar = province.findViewById(R.id.province_sidrbar);
		// The y position is the middle of the 19th of 27 equal slots (18.5/27 of the bar's
		// height); the next assertion shows that slot is S.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 18.5f / 27, 0));
		assertEquals("S", text(province, R.id.province_dialog));
		// Touching the side bar moves the list's selection to the first province under that
		// letter.
		assertEquals("上海", ((Province) provinces.getItemAtPosition(provinces.getSelectedItemPosition())).provinceName);
		shadowOf(provinces).performItemClick(0);
		shadowOf(listOf(open(CityActivity.class, waitForScreen(province, CityActivity.class)))).performItemClick(0);
		// Cycling the screen back to resumed stands in for returning from the city picker, so
		// whatever the screen reloads on restart/resume is in place before the area text is
		// checked.
		step2.pause().stop().restart().resume();
		assertEquals("北京 朝阳区", text(personal, R.id.areaTxv));

		// avatar: gallery, then the 200x200 crop, which writes personalcreate.jpg
		click(personal, R.id.headPortraitImg);
		// Item 1 of the avatar dialog is the gallery choice; item 0 is not used here.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(personal).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Returning a picked image makes the screen start the crop request, read as the next
		// started intent below.
		shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		Intent crop = shadowOf(personal).getNextStartedActivityForResult().intent;
		assertEquals(200, crop.getIntExtra("outputX", 0));
		assertNotNull(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop result carries no data, so the screen must find its image at the crop's output
		// file; writing a real 200x200 JPEG there first lets the result handler load it.
		try (FileOutputStream out = new FileOutputStream(AvatarUtil.AVATAR_PATH + "/personalcreate.jpg")) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, null);

		type(personal, R.id.nameEdt, "张三");
		click(personal, R.id.CompleteRegistrationTxv);
		waitForScreen(personal, HomePageActivity.class);
		// The first sign-up step closes once the second one completes, not when it hands over.
		assertTrue(reg.isFinishing());
		Store.Account a = store.byLogin("13800000002");
		assertEquals("张三", a.fullName);
		assertNotNull(store.member(store.enterprises.values().iterator().next().id, a.id));
		// `USER` holds the account id as a decimal string, the same form the login test checks.
		assertEquals(a.id + "", SharePreferenceUtil.getParam("USER", ""));
		// The avatar upload finishes after the home screen starts, so the test waits for the image
		// to reach the server under the account's id.
		waitUntil(() -> store.images.containsKey("/files/account/" + a.id + ".jpg"));

		// The new password works on the login screen, proving the server stored what step one
		// sent.
		waitForScreen(logInOnScreen("13800000002", "abc123"), HomePageActivity.class);
	}

	@Test
	public void aTakenAccountOrAnUnreachableServerIsToldAtSignUp() {
		signUp("13800000010", "123456", "郑十", null);
		// Opens step two directly with the extras step one would pass. The account was already
		// registered by `signUp`, so the server refuses it.
		RegisterPersonalActivity personal = open(RegisterPersonalActivity.class, new Intent().putExtra("phone", "YES")
				.putExtra("phoneAndEmailStr", "13800000010").putExtra("passwordStr", "abc123").putExtra("enterpriseStr", "null"));
		type(personal, R.id.nameEdt, "郑十");
		click(personal, R.id.CompleteRegistrationTxv);
		waitForToast("该账号已注册");
		org.apache.http.params.HttpParams params = HttpUtil.getNewHttpClient().getParams();
		// Port 9 on the local host has no listener, so every request through this proxy fails to
		// connect.
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
		try {
			click(personal, R.id.CompleteRegistrationTxv);
			waitForToast("请检查您的网络");
		} finally {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		// Neither failure moves on to another screen.
		assertNull(shadowOf(personal).getNextStartedActivity());
	}

	/** Also shows that HttpUtil sends the stored token: /account/info of the home tab knows the caller's enterprise. */
	@Test
	public void logInOpensHomeAndStoresTheAccount() throws Exception {
		String ent = adminWithEnterprise().get("enterpriseId").getAsString();
		// Cleared first so the wait at the end proves the home tab wrote the enterprise id.
		SharePreferenceUtil.setParam("ENTERPRISE", "");
		LoginActivity login = logInOnScreen("13900000001", "123456");
		Intent home = waitForScreen(login, HomePageActivity.class);
		assertTrue(login.isFinishing());
		String id = store.byLogin("13900000001").id + "";
		assertEquals(id, SharePreferenceUtil.getParam("USER", ""));
		// The stored personal token is one the server issued to this account's id.
		assertEquals(Long.valueOf(id), store.tokens.get(SharePreferenceUtil.getParam("PERSONAL_TOKEN", "")));
		// Whatever is kept under `PASSWORD`, it does not contain the plain password.
		assertFalse(SharePreferenceUtil.getParam("PASSWORD", "").contains("123456"));
		// The login also writes the account into the local database, looked up here by
		// `accountId`.
		assertEquals("管理员", DataHelper.get(login).getAccountDao().queryForEq("accountId", id).get(0).getFullName());
		open(HomePageActivity.class, home);
		waitUntil(() -> ent.equals(SharePreferenceUtil.getParam("ENTERPRISE", "")));
	}

	/** Asks for a code on the reset screen, then sets the password new456 with it. */
	private void resetToNew456(ForgetPasswordActivity forget, String account) {
		click(forget, R.id.provingTxv);
		waitForToast("验证码已发送");
		type(forget, R.id.provingEdt, store.codes.get(account));
		type(forget, R.id.passwordEdt, "new456");
		click(forget, R.id.nextStepTxv);
		waitForToast("修改成功");
	}

	@Test
	public void resetAForgottenPassword() {
		signUp("user@example.com", "old123", "李四", null);
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.userName, "user@example.com");
		click(login, R.id.forgetPassword);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, waitForScreen(login, ForgetPasswordActivity.class));
		assertEquals("user@example.com", text(forget, R.id.phoneAndEmailEdt));
		resetToNew456(forget, "user@example.com");
		assertTrue(forget.isFinishing());
		// After the reset the old password is refused and only `new456` opens the home screen.
		logInOnScreen("user@example.com", "old123");
		waitForToast("密码错误");
		waitForScreen(logInOnScreen("user@example.com", "new456"), HomePageActivity.class);
	}

	@Test
	public void anEmailWithAPlusOrAHyphenCanBeReset() {
		signUp("li.si+work@mail-box.test", "old123", "李四", null);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.phoneAndEmailEdt, "li.si+work@mail-box.test");
		resetToNew456(forget, "li.si+work@mail-box.test");
		// Checks the server side directly: the reset reached the account despite the `+` and `-`
		// in the address.
		assertEquals("new456", store.byLogin("li.si+work@mail-box.test").password);
	}

	@Test
	public void logOutFromTheMeTab() {
		signUp("13800000003", "123456", "王五", null);
		logIn("13800000003", "123456");
		HomePageActivity home = open(HomePageActivity.class);
		// `radio_button3` switches to the tab holding `over_ll`, which opens the confirm dialog.
		click(home, R.id.radio_button3);
		click(home, R.id.over_ll);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗?", ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
		click(dialog.findViewById(R.id.yes));
		Intent next = waitForScreen(home, LoginActivity.class);
		// The login screen is started with the extra `over` = `over`, and `USER` is emptied.
		assertEquals("over", next.getStringExtra("over"));
		assertEquals("", SharePreferenceUtil.getParam("USER", ""));
		assertTrue(home.isFinishing());
	}

	@Test
	public void backTwiceExits() {
		signUp("13800000004", "123456", "赵六", null);
		logIn("13800000004", "123456");
		HomePageActivity home = open(HomePageActivity.class);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first back press only warns; the second one exits.
		assertFalse(home.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// An array so the anonymous security manager can write the exit status; -1 means exit was
		// never called.
		int[] status = {-1};
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the rest of the test, and the reset of the
			// manager, working.
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				// Throwing stops `System.exit` from ending the test JVM; the exception is
				// swallowed by the empty `catch` below.
				throw new SecurityException("exit");
			}
		});
		try {
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(before);
		}
		// Status 0 proves the second back press called `System.exit(0)`.
		assertEquals(0, status[0]);
		assertTrue(home.isFinishing());
	}

	@Test
	public void aWrongCodeIsRefusedAtSignUpAndReset() {
		RegisterActivity reg = open(RegisterActivity.class);
		type(reg, R.id.phoneAndEmailEdt, "13800000005");
		click(reg, R.id.provingTxv);
		waitForToast("验证码已发送");
		// Picks a code that surely differs from the one sent: `111111` if the server's code
		// happens to be `000000`, otherwise `000000`.
		type(reg, R.id.provingEdt, "000000".equals(store.codes.get("13800000005")) ? "111111" : "000000");
		type(reg, R.id.passwordEdt, "123456");
		click(reg, R.id.nextStepTxv);
		waitForToast("验证码错误");
		assertNull(shadowOf(reg).getNextStartedActivity());

		signUp("13800000006", "123456", "孙七", null);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
		type(forget, R.id.phoneAndEmailEdt, "13800000006");
		click(forget, R.id.provingTxv);
		waitForToast("验证码已发送");
		type(forget, R.id.provingEdt, "000000".equals(store.codes.get("13800000006")) ? "111111" : "000000");
		type(forget, R.id.passwordEdt, "654321");
		click(forget, R.id.nextStepTxv);
		waitForToast("验证码错误");
		// The refused reset left the old password in place.
		assertEquals("123456", store.byLogin("13800000006").password);
	}

	@Test
	public void aWrongPasswordOrUnknownAccountIsRefused() {
		signUp("13800000007", "123456", "周八", null);
		LoginActivity login = logInOnScreen("13800000007", "654321");
		waitForToast("密码错误");
		logInOnScreen("13800000008", "123456");
		waitForToast("账号不存在");
		assertNull(shadowOf(login).getNextStartedActivity());
		// Neither refused login stores a `USER`.
		assertEquals("", SharePreferenceUtil.getParam("USER", ""));
	}

	/** The app's client is sent through a proxy address where nothing listens, so the login cannot connect. */
	@Test
	public void anUnreachableServerAsksToCheckTheNetwork() {
		signUp("13800000009", "123456", "吴九", null);
		org.apache.http.params.HttpParams params = HttpUtil.getNewHttpClient().getParams();
		params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 9));
		try {
			LoginActivity login = logInOnScreen("13800000009", "123456");
			waitForToast("请检查您的网络");
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	/** Types the account into LoginActivity (as after a logout: no stored USER) and taps 登录. */
	private static LoginActivity logInOnScreen(String account, String password) {
		SharePreferenceUtil.setParam("USER", "");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.userName, account);
		type(login, R.id.userPassword, password);
		click(login, R.id.signIn);
		return login;
	}

	/** Waits until the screen is started, passing over other intents started before it (the queue is the app's). */
	private static Intent waitForScreen(Activity a, Class<?> screen) {
		// Each call to `getNextStartedActivity` removes an intent from the queue, so intents for
		// other screens (or with no component) are dropped while waiting. The array carries the
		// match out of the lambda.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}

	/** The picker's list once the server's answer has filled it. */
	private static ListView listOf(Activity picker) {
		// Both the province and the city picker use `province_listview`. The list fills only after
		// the server answers, hence the wait for a non-empty adapter.
		ListView list = (ListView) picker.findViewById(R.id.province_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}
}
