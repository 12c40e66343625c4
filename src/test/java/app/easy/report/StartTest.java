/*
 * Robolectric tests of app start and the login form. The first test checks that the manifest's
 * launcher entry is WelcomeActivity, that its guide pager has four pages, and that leaving the
 * guide starts LoginActivity and finishes the guide. The second test writes false under "flag" in
 * the "welcomeState" preferences and expects the welcome screen to go straight to login. The third
 * test checks the form's field checks in order, each answered by a toast. The texts helper turns a
 * view tree into its shown texts; TeamReportTest reuses it.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.LoginActivity;
import app.easy.report.activity.WelcomeActivity;

/** J1: the launcher, its first-run guide, and the login form's own checks. */
public class StartTest extends ScreenTest {

	/** Also the README's start command: opens the launcher and prints what its screen shows. */
	@Test
	public void launcherShowsTheGuideOnTheFirstRun() {
		Context app = RuntimeEnvironment.getApplication();
		// The launch intent is resolved from the merged manifest's main launcher activity, so the
		// next line checks the manifest itself.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
		WelcomeActivity welcome = open(WelcomeActivity.class, launcher);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_suning_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Pages are zero-based, so index 3 is the last of the four, printed below as "guide page 4
		// of 4".
		pager.setCurrentItem(3);
		System.out.println("Screen of " + welcome.getClass().getSimpleName() + ": guide page " + (pager.getCurrentItem() + 1)
				+ " of " + pager.getAdapter().getCount() + ", " + texts(welcome.getWindow().getDecorView()));
		// Called directly with a null argument instead of through a view click.
		welcome.paly_login(null);
		assertEquals(LoginActivity.class.getName(), waitForNext(welcome).getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterRunsGoStraightToLogin() {
		// commit() writes synchronously, so the value is stored before the activity below is
		// created and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("welcomeState", Context.MODE_PRIVATE).edit().putBoolean("flag", false).commit();
		WelcomeActivity welcome = open(WelcomeActivity.class);
		// Read without waiting, so the redirect must already have happened by the time open
		// returns.
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginChecksTheFormBeforeCallingTheServer() {
		LoginActivity login = open(LoginActivity.class);
		// Each click meets the first check that fails: first an empty account, then "12345" (not a
		// valid account), then an 11-digit number that passes, leaving the empty password.
		click(login, R.id.signIn);
		assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userName, "12345");
		click(login, R.id.signIn);
		assertEquals("账号格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.userName, "13800000001");
		click(login, R.id.signIn);
		assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
	}

	static String texts(View v) {
		// Any TextView, including buttons and edit fields, gives its text in brackets with a
		// trailing space, but only if it is non-empty and isShown, which needs the view and all
		// its ancestors visible; e.g. a shown "A" gives "[A] ", and a hidden or empty one gives
		// "".
		if (v instanceof TextView) return ((TextView) v).getText().length() > 0 && v.isShown() ? "[" + ((TextView) v).getText() + "] " : "";
		StringBuilder b = new StringBuilder();
		// Children are visited depth first in child order; a view that is neither a TextView nor a
		// ViewGroup adds nothing.
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
