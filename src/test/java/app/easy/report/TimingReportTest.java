/*
 * Robolectric tests of the timed e-mail report screens: the list, create, edit and delete screens,
 * checked against the TimingReport records held in the store, and which options a free, expired or
 * paid enterprise may choose. A sub-choice such as text entry, the project list or the weekday
 * rule is opened by pick from the intent the screen started and completed there; back then runs
 * the first screen through pause, stop, restart and resume, as on a real return. admin() sets eid
 * and token and is called first in each test; add holds the controller of the latest create screen
 * for back.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.AddTimingReportActivity;
import app.easy.report.activity.AddTimingTextActivity;
import app.easy.report.activity.ChangeTimingReportActivity;
import app.easy.report.activity.ReportRuleActivity;
import app.easy.report.activity.TimingReportProjectListActivity;
import app.easy.report.activity.TimingreportActivity;
import stubserver.WorkStore;
import stubserver.WorkStore.TimingReport;

/** J49-J52: the enterprise's timed e-mail reports, and the membership check on their options. */
public class TimingReportTest extends ScreenTest {
	String eid, token;

	void admin() {
		eid = adminWithEnterprise().get("enterpriseId").getAsString();
		token = call("/account/login", null, "{\"account\":\"13900000001\",\"password\":\"123456\"}").get("token").getAsString();
	}

	/** A weekly (Wednesday) page report on the subordinates, switched off; answers its id. */
	String weekly(String name) {
		// Creates the report directly through the server; the JSON gives source type 1, mode 1,
		// weekday 3, content type 1 and status 2, and the new id is read from the data member
		// "transcationId".
		return call("/timingreport/create/" + eid, token, "{\"reportName\":\"" + name + "\",\"receiverEmail\":\"boss@example.com\",\"sourceType\":1,"
				+ "\"reportRule\":{\"mode\":1,\"weeks\":[3]},\"contentType\":1,\"statusCode\":2,\"note\":\"\"}").getAsJsonObject("data").get("transcationId").getAsString();
	}

	List<TimingReport> stored() {
		// Copied so later store changes leave the result alone; tests only read get(0) when
		// exactly one report exists.
		return List.copyOf(WorkStore.timingReports(store).values());
	}

	/** Opens the picker that the row starts and lets it finish. */
	static Activity pick(Activity a, int row) {
		// getNextStartedActivity removes the intent it returns, and gives null if the click
		// started nothing, which fails here.
		click(a, row);
		Intent next = shadowOf(a).getNextStartedActivity();
		try {
			// The same intent is passed on, so the picker gets its extras.
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Types into the AddTimingTextActivity that the row opens and saves. */
	static void enter(Activity a, int row, String text) {
		Activity t = pick(a, row);
		assertTrue(t instanceof AddTimingTextActivity);
		// Callers follow with back(...) so the first screen runs its return callbacks.
		type(t, R.id.text_edt, text);
		click(t, R.id.save_Txv);
		assertTrue(t.isFinishing());
	}

	/** Comes back to the screen from the picker it started. */
	static void back(ActivityController<?> c) {
		// Needs a controller whose activity was set up; it never recreates it, so views held
		// before stay valid.
		c.pause().stop().restart().resume();
	}

	ActivityController<AddTimingReportActivity> add;

	AddTimingReportActivity addScreen() {
		add = Robolectric.buildActivity(AddTimingReportActivity.class).setup();
		AddTimingReportActivity a = add.get();
		// Waits until the private field "enterprise" is non-null; getDeclaredField only finds a
		// field declared on that class itself, and if the field is missing the test fails through
		// RuntimeException.
		waitUntil(() -> {
			try {
				java.lang.reflect.Field f = AddTimingReportActivity.class.getDeclaredField("enterprise");
				f.setAccessible(true);
				return f.get(a) != null;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		return a;
	}

	@Test
	public void listsTheTimedReports() {
		admin();
		ActivityController<TimingreportActivity> c = Robolectric.buildActivity(TimingreportActivity.class).setup();
		TimingreportActivity a = c.get();
		// The list starts with no reports and shows its empty text.
		waitUntil(() -> a.findViewById(R.id.nodataTxv).getVisibility() == View.VISIBLE);
		String id = weekly("周报汇总");
		// The report is added after the screen opened, so it only appears once the return cycle
		// reloads the list.
		back(c);
		ListView list = (ListView) a.findViewById(R.id.timingreport_listview);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(View.GONE, a.findViewById(R.id.nodataTxv).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("周报汇总", TeamReportTest.text(row, R.id.reportNameTxv));
		// Mode 1 is shown as the weekly label.
		assertEquals("周报", TeamReportTest.text(row, R.id.timing_report_modeTxv));
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangeTimingReportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("timingReportId"));
		click(a, R.id.add_Img);
		assertEquals(AddTimingReportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createsAWeeklyProjectReport() {
		admin();
		// The project has no members; only its id matters for the stored sourceId.
		String pid = call("/project/create/" + eid, token, "{\"projectName\":\"研发\"}").getAsJsonObject("data").get("projectId").getAsString();
		AddTimingReportActivity a = addScreen();
		// The note is typed first and must survive the return cycles below, since the same
		// activity is kept.
		type(a, R.id.noteEdt, "每周五发");
		enter(a, R.id.reportNamell, "研发周报");
		back(add);
		enter(a, R.id.receiverEmailll, "boss@example.com");
		back(add);
		click(a, R.id.sourceTypell);
		// Choosing the project source shows the project row used next, and ends as sourceType 2.
		click(a, R.id.sourceTypeXuanzexiangmull);
		Activity projects = pick(a, R.id.sourceIdll);
		assertTrue(projects instanceof TimingReportProjectListActivity);
		ListView list = (ListView) projects.findViewById(R.id.project_listview);
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Choosing a project finishes the list screen by itself.
		assertTrue(projects.isFinishing());
		back(add);
		click(a, R.id.reportRulell);
		click(a, R.id.reportRulell1);
		Activity rule = pick(a, R.id.reportRuleweeksll);
		assertTrue(rule instanceof ReportRuleActivity);
		// weekTxv5 gives weeks [5].
		click(rule, R.id.weekTxv5);
		back(add);
		click(a, R.id.contentTypell);
		click(a, R.id.contentTypeYmll);
		// The report is stored with status 0 after this toggle.
		click(a, R.id.statusCodeImg);
		click(a, R.id.okTxv);
		waitUntil(a::isFinishing);
		TimingReport t = stored().get(0);
		assertEquals("研发周报", t.reportName);
		assertEquals("boss@example.com", t.receiverEmail);
		assertEquals(2, t.sourceType);
		assertEquals(Long.valueOf(pid), t.sourceId);
		assertEquals(1, t.mode);
		assertEquals(List.of(5), t.weeks);
		assertEquals(1, t.contentType);
		assertEquals(0, t.statusCode);
		assertEquals("每周五发", t.note);
	}

	@Test
	public void editsATimedReport() {
		admin();
		String id = weekly("周报汇总");
		ActivityController<ChangeTimingReportActivity> c = Robolectric.buildActivity(ChangeTimingReportActivity.class, new Intent().putExtra("timingReportId", id)).setup();
		ChangeTimingReportActivity a = c.get();
		waitUntil(() -> text(a, R.id.reportNameTxv).equals("周报汇总"));
		assertEquals("星期三", text(a, R.id.reportRuleweeksTxv));
		// This click's intent is taken and removed here, so enter below clicks again and opens a
		// new one.
		Intent next = pickIntent(a, R.id.reportNamell);
		assertEquals("change", next.getStringExtra("change"));
		type(a, R.id.noteEdt, "改过");
		enter(a, R.id.reportNamell, "部门周报");
		back(c);
		click(a, R.id.okTxv);
		waitForToast("修改成功");
		TimingReport t = stored().get(0);
		assertEquals("部门周报", t.reportName);
		assertEquals("改过", t.note);
		// The report was created with status 2 and reads 0 after the edit.
		assertEquals(0, t.statusCode);
	}

	@Test
	public void deletesATimedReport() {
		admin();
		String id = weekly("周报汇总");
		ActivityController<TimingreportActivity> c = Robolectric.buildActivity(TimingreportActivity.class).setup();
		ListView rows = (ListView) c.get().findViewById(R.id.timingreport_listview);
		waitUntil(() -> rows.getCount() == 1);
		// Opened directly with the id rather than by clicking the row; the list screen stays open
		// behind it.
		ChangeTimingReportActivity a = open(ChangeTimingReportActivity.class, new Intent().putExtra("timingReportId", id));
		waitUntil(() -> text(a, R.id.reportNameTxv).equals("周报汇总"));
		click(a, R.id.delete_txv);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除该定时报告吗？", ((TextView) d.findViewById(R.id.title)).getText().toString());
		click(d.findViewById(R.id.yes));
		waitUntil(a::isFinishing);
		assertTrue(stored().isEmpty());
		back(c);
		// The return cycle reloads the list, which is now empty.
		waitUntil(() -> c.get().findViewById(R.id.nodataTxv).getVisibility() == View.VISIBLE);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void createNeedsANameAnEmailAndAWeekday() {
		admin();
		AddTimingReportActivity a = addScreen();
		// The checks run in order: name, then e-mail, then the weekday of a weekly rule, which is
		// still unset here.
		click(a, R.id.okTxv);
		assertEquals("请输入报告名称", ShadowToast.getTextOfLatestToast());
		enter(a, R.id.reportNamell, "周报汇总");
		click(a, R.id.okTxv);
		assertEquals("请输入发送邮箱", ShadowToast.getTextOfLatestToast());
		enter(a, R.id.receiverEmailll, "boss@example.com");
		click(a, R.id.sourceTypeXuanzexiashull);
		click(a, R.id.reportRulell1);
		click(a, R.id.contentTypeYmll);
		click(a, R.id.okTxv);
		assertEquals("请选择发送规则", ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void createSaysSoWhenTheEnterpriseDidNotLoad() {
		admin();
		store.enterprises.remove(Long.valueOf(eid));
		// open is used instead of addScreen, because addScreen waits for an enterprise that is
		// expected to stay null here.
		AddTimingReportActivity a = open(AddTimingReportActivity.class);
		waitForToast("您不是该企业的成员");
		enter(a, R.id.reportNamell, "周报汇总");
		enter(a, R.id.receiverEmailll, "boss@example.com");
		click(a, R.id.sourceTypeXuanzexiashull);
		click(a, R.id.reportRulell1);
		click(pick(a, R.id.reportRuleweeksll), R.id.weekTxv5);
		click(a, R.id.contentTypeYmll);
		click(a, R.id.okTxv);
		assertEquals("未获取到企业信息", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The daily and project-summary rules and the PDF and Excel contents, which only a paid
	 * enterprise that has not expired may choose.
	 */
	static final int[] PAID = {R.id.reportRulell2, R.id.reportRulell3, R.id.contentTypePDFll, R.id.contentTypeExcelll};

	@Test
	public void aFreeOrExpiredEnterpriseCannotChooseDailySummaryPdfOrExcel() {
		admin();
		for (int id : PAID) assertFalse(addScreen().findViewById(id).isEnabled());
		// Level "1" with an expiry one day back counts as expired.
		store.enterprises.get(Long.valueOf(eid)).level = "1";
		store.enterprises.get(Long.valueOf(eid)).expireDate = LocalDateTime.now().minusDays(1);
		AddTimingReportActivity expired = addScreen();
		for (int id : PAID) assertFalse(expired.findViewById(id).isEnabled());
		// The change screen applies the same limits.
		ChangeTimingReportActivity change = open(ChangeTimingReportActivity.class, new Intent().putExtra("timingReportId", weekly("周报汇总")));
		for (int id : PAID) assertFalse(change.findViewById(id).isEnabled());
	}

	/** The create screen of a paid enterprise's admin, with a name and an e-mail entered. */
	private AddTimingReportActivity paidAddScreen() {
		admin();
		// The store is changed before the screen loads, so the screen reads level "1" and an
		// expiry a year ahead.
		store.enterprises.get(Long.valueOf(eid)).level = "1";
		store.enterprises.get(Long.valueOf(eid)).expireDate = LocalDateTime.now().plusYears(1);
		AddTimingReportActivity a = addScreen();
		enter(a, R.id.reportNamell, "日报汇总");
		enter(a, R.id.receiverEmailll, "boss@example.com");
		return a;
	}

	@Test
	public void aPaidEnterpriseMayCreateADailyPdfReport() {
		AddTimingReportActivity a = paidAddScreen();
		// The subordinates source is chosen first; all four paid options must then be enabled.
		click(a, R.id.sourceTypeXuanzexiashull);
		for (int id : PAID) assertTrue(a.findViewById(id).isEnabled());
		click(a, R.id.reportRulell2);
		click(a, R.id.contentTypePDFll);
		click(a, R.id.okTxv);
		waitUntil(a::isFinishing);
		// The daily rule gives mode 2 and PDF gives content type 2.
		assertEquals(2, stored().get(0).mode);
		assertEquals(2, stored().get(0).contentType);
	}

	@Test
	public void switchingToSubordinatesDropsTheProjectSummaryRule() {
		AddTimingReportActivity a = paidAddScreen();
		click(a, R.id.sourceTypeXuanzexiangmull);
		click(a, R.id.reportRulell3);
		// Switching the source back clears the project-summary rule, so saving fails on the empty
		// period and stores nothing.
		click(a, R.id.sourceTypeXuanzexiashull);
		click(a, R.id.contentTypePDFll);
		click(a, R.id.okTxv);
		assertEquals("请选择报告周期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.reportRuleTxv));
		assertTrue(stored().isEmpty());
	}

	static Intent pickIntent(Activity a, int row) {
		// Clicks and removes the started intent without opening it.
		click(a, row);
		return shadowOf(a).getNextStartedActivity();
	}
}
