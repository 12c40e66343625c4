/*
 * Robolectric tests of the team tab of HomePageActivity and of the per-member and per-project
 * report screens, against data set up through the base class's server calls. team() makes an
 * admin, one subordinate in the root department and one project holding that subordinate, and
 * submits the subordinate's report for today; tests then open screens, wait for the lists to fill,
 * and check rows built through the adapters' getView. The fields are set by team() and read by
 * submit and the tests, so team() runs first. pickDay drives the date dialog, and texts strips
 * StartTest's brackets so whole rows compare as plain strings.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.easy.report.activity.HomePageActivity;
import app.easy.report.activity.JoiningEnterpriseActivity;
import app.easy.report.activity.MemberReportActivity;
import app.easy.report.activity.ProjectReportActivity;

/** J15-J17: the team reports tab and the reports of one subordinate or one project. */
public class TeamReportTest extends ScreenTest {
	/**
	 * Set only by team(); submit() before team() would put the text "null" into its path and JSON,
	 * since a null String concatenates as "null".
	 */
	String eid, workerId, projectId, worker;

	/** The admin leads the root department, where 员工 is put; both are in project 研发; 员工 submits today's report. */
	void team() {
		JsonObject e = adminWithEnterprise();
		eid = e.get("enterpriseId").getAsString();
		// The later admin-only calls use this login's token.
		String admin = call("/account/login", null, "{\"account\":\"13900000001\",\"password\":\"123456\"}").get("token").getAsString();
		worker = signUp("13900000002", "123456", "员工", e.get("joinPassword").getAsString());
		workerId = call("/account/info", worker, null).getAsJsonObject("data").get("accountId").getAsString();
		// The enterprise id is passed as the department id, which puts the worker in the root
		// department that the admin leads.
		call("/employee/modifydepartment/" + eid + "/" + workerId, admin, "{\"departmentId\":\"" + eid + "\"}");
		// The project is created with the worker as its only member; its id is kept for submit and
		// for the intent checks.
		projectId = call("/project/create/" + eid, admin, "{\"projectName\":\"研发\",\"memberIds\":[\"" + workerId + "\"]}")
				.getAsJsonObject("data").get("projectId").getAsString();
		submit(worker, 0, "写接口");
	}

	void submit(String token, int daysAgo, String summary) {
		// One instant gives both the path date and createTime, so they agree; daysAgo 1 posts to
		// yesterday's yyyy-MM-dd, with a createTime such as "… 10:00:00 +0800" in the same zone.
		ZonedDateTime t = ZonedDateTime.now().minusDays(daysAgo);
		call("/thing/submit/" + eid + "/" + t.toLocalDate(), token, "{\"things\":[{\"summary\":\"" + summary + "\",\"projectId\":\"" + projectId
				+ "\",\"createTime\":\"" + t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z")) + "\"}]}");
	}

	HomePageActivity teamTab() {
		HomePageActivity home = open(HomePageActivity.class);
		click(home, R.id.radio_button2);
		ListView projects = (ListView) home.findViewById(R.id.porject_horizontallistview);
		// Returns once the project list has an adapter, which may still be empty, so callers wait
		// again for the count they expect.
		waitUntil(() -> projects.getAdapter() != null);
		return home;
	}

	@Test
	public void todaysSubmissionsByProjectAndBySubordinate() {
		team();
		HomePageActivity home = teamTab();
		ListView projects = (ListView) home.findViewById(R.id.porject_horizontallistview);
		// One row, since 研发 is the only project.
		waitUntil(() -> projects.getAdapter() != null && projects.getCount() == 1);
		View row = projects.getAdapter().getView(0, null, projects);
		assertEquals("研发", text(row, R.id.porject_nametxv));
		assertEquals("员工等1人今日已提交报告", text(row, R.id.tishiTxv));
		// The row and position 0 go through the list's click listener, which must start
		// ProjectReportActivity with the project's id.
		projects.performItemClick(row, 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ProjectReportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(projectId, next.getStringExtra("projectId"));

		// Switches to the members list, which fills on its own and is waited for separately.
		click(home, R.id.memberTxv);
		ListView members = (ListView) home.findViewById(R.id.member_horizontallistview);
		waitUntil(() -> members.getAdapter() != null && members.getCount() == 1);
		row = members.getAdapter().getView(0, null, members);
		assertEquals("员工", text(row, R.id.member_name_Txv));
		assertEquals("写接口", text(row, R.id.tishiTxv));
		members.performItemClick(row, 0, 0);
		next = shadowOf(home).getNextStartedActivity();
		assertEquals(MemberReportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(workerId, next.getStringExtra("employeeId"));
		assertEquals("员工", next.getStringExtra("employeeName"));
	}

	@Test
	public void aReusedRowShowsOnlyItsOwnSubmissionAndMark() {
		team();
		String admin = call("/account/login", null, "{\"account\":\"13900000001\",\"password\":\"123456\"}").get("token").getAsString();
		// The join password is read from the store, since team() keeps no copy of it.
		signUp("13900000003", "123456", "闲人", store.enterprises.get(Long.valueOf(eid)).joinPassword);
		call("/employee/modifydepartment/" + eid + "/" + store.byLogin("13900000003").id, admin, "{\"departmentId\":\"" + eid + "\"}");
		// Adds a second member with no report and a project with no members, so each list has two
		// rows: row 0 with today's report and row 1 without.
		call("/project/create/" + eid, admin, "{\"projectName\":\"测试\",\"memberIds\":[]}");
		HomePageActivity home = teamTab();
		for (int id : new int[] {R.id.porject_horizontallistview, R.id.member_horizontallistview}) {
			if (id == R.id.member_horizontallistview) click(home, R.id.memberTxv);
			ListView list = (ListView) home.findViewById(id);
			// Also waits for VISIBLE, because the member list only shows after the switch above.
			waitUntil(() -> list.getAdapter() != null && list.getCount() == 2 && list.getVisibility() == View.VISIBLE);
			// Row 1 built fresh shows no mark; it is then passed as the recycled view for row 0,
			// which must show the mark, and back for row 1, which must clear the time and show the
			// empty tip again. This proves getView resets every field instead of keeping the last
			// position's values.
			View row = list.getAdapter().getView(1, null, list);
			assertEquals(View.GONE, row.findViewById(R.id.redImg).getVisibility());
			row = list.getAdapter().getView(0, row, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.redImg).getVisibility());
			row = list.getAdapter().getView(1, row, list);
			assertEquals("", text(row, R.id.time));
			assertEquals("今日暂无提交报告", text(row, R.id.tishiTxv));
		}
	}

	@Test
	public void oneSubordinatesReportsByPageAndByDay() {
		team();
		submit(worker, 1, "改缺陷");
		MemberReportActivity a = open(MemberReportActivity.class, new Intent().putExtra("employeeId", workerId).putExtra("employeeName", "员工"));
		assertEquals("个人汇报:员工", text(a, R.id.titleTxv));
		LinearLayout days = (LinearLayout) a.findViewById(R.id.thing_addview_ll);
		// One child per day that has reports, newest first: today's and yesterday's.
		waitUntil(() -> days.getChildCount() == 2);
		assertEquals("今天 研 研发 写接口 ", texts(days.getChildAt(0)));
		assertEquals("昨天 研 研发 改缺陷 ", texts(days.getChildAt(1)));
		// After picking yesterday only that day's block remains, so today's summary must be gone.
		pickDay(a, 1);
		waitUntil(() -> days.getChildCount() == 1 && texts(days).contains("改缺陷"));
		assertFalse(texts(days).contains("写接口"));
	}

	@Test
	public void oneProjectsReportsByPageAndByDay() {
		team();
		submit(worker, 1, "改缺陷");
		ProjectReportActivity a = open(ProjectReportActivity.class, new Intent().putExtra("projectId", projectId).putExtra("projectName", "研发"));
		assertEquals("研发", text(a, R.id.titleTxv));
		LinearLayout days = (LinearLayout) a.findViewById(R.id.thing_addview_ll);
		waitUntil(() -> days.getChildCount() == 2);
		assertEquals("今天 员工 写接口 ", texts(days.getChildAt(0)));
		assertEquals("昨天 员工 改缺陷 ", texts(days.getChildAt(1)));
		// Picks today, the reverse of the member test, so here yesterday's summary must vanish.
		pickDay(a, 0);
		waitUntil(() -> days.getChildCount() == 1 && texts(days).contains("写接口"));
		assertFalse(texts(days).contains("改缺陷"));
	}

	@Test
	public void aRotationWhileTheCalendarIsOpenKeepsTheProjectsReports() {
		team();
		ActivityController<ProjectReportActivity> c = Robolectric.buildActivity(ProjectReportActivity.class,
				new Intent().putExtra("projectId", projectId).putExtra("projectName", "研发")).setup();
		click(c.get(), R.id.calendarImg);
		// Recreates the activity with the calendar open; the reports must load again, and the
		// dialog fragment tagged "calendarPcker" must not come back.
		c.recreate();
		LinearLayout days = (LinearLayout) c.get().findViewById(R.id.thing_addview_ll);
		waitUntil(() -> days.getChildCount() == 1);
		assertEquals(null, c.get().getFragmentManager().findFragmentByTag("calendarPcker"));
	}

	@Test
	public void aDayWithNoReportsShowsAnEmptyDay() {
		team();
		MemberReportActivity a = open(MemberReportActivity.class, new Intent().putExtra("employeeId", workerId).putExtra("employeeName", "员工"));
		LinearLayout days = (LinearLayout) a.findViewById(R.id.thing_addview_ll);
		waitUntil(() -> days.getChildCount() == 1);
		// Five days ago has no reports: one day block remains, but its own nested list has no
		// entries.
		pickDay(a, 5);
		waitUntil(() -> days.getChildCount() == 1 && !texts(days).contains("写接口"));
		assertEquals(0, ((LinearLayout) days.getChildAt(0).findViewById(R.id.thing_addview_ll)).getChildCount());
	}

	@Test
	public void aLeaderWithNoSubordinatesSeesOnlyTheTitle() {
		// Only the admin exists, with no subordinates or projects, so the tab shows its title and
		// hides both list switches.
		adminWithEnterprise();
		HomePageActivity home = teamTab();
		waitUntil(() -> home.findViewById(R.id.title).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.projectTxv).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.memberTxv).getVisibility());
	}

	@Test
	public void withoutAnEnterpriseTheTabAsksToJoinOne() {
		// A null join password is passed, giving an account without an enterprise, so opening the
		// tab asks whether to join one.
		signUp("13900000001", "123456", "无企业", null);
		logIn("13900000001", "123456");
		HomePageActivity home = open(HomePageActivity.class);
		click(home, R.id.radio_button2);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("当前无企业，确定去加入企业吗？", ((TextView) d.findViewById(R.id.title)).getText().toString());
		click(d.findViewById(R.id.yes));
		assertEquals(JoiningEnterpriseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theRedMarkGoesOnceTheRowIsOpened() {
		team();
		for (int tab : new int[] {R.id.projectTxv, R.id.memberTxv}) {
			// Each pass opens a fresh home screen and picks the list that matches the tab.
			ListView list = (ListView) teamTab().findViewById(tab == R.id.projectTxv ? R.id.porject_horizontallistview : R.id.member_horizontallistview);
			HomePageActivity home = (HomePageActivity) list.getContext();
			click(home, tab);
			waitUntil(() -> list.getAdapter() != null && list.getCount() == 1 && list.getVisibility() == View.VISIBLE);
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.redImg).getVisibility());
			// Opening the row must clear its mark; a new home screen built afterwards must show
			// the mark gone, so the state outlives the screen that cleared it.
			list.performItemClick(row, 0, 0);
			ListView again = (ListView) teamTab().findViewById(list.getId());
			click((HomePageActivity) again.getContext(), tab);
			waitUntil(() -> again.getAdapter() != null && again.getCount() == 1 && again.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, again.getAdapter().getView(0, null, again).findViewById(R.id.redImg).getVisibility());
		}
	}

	/** Opens the calendar and picks the day so many days ago. */
	static void pickDay(android.app.Activity a, int daysAgo) {
		click(a, R.id.calendarImg);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().minusDays(daysAgo);
		// DatePickerDialog months are zero-based, so March (3) is passed as 2; the positive button
		// then delivers the chosen date.
		d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	static String texts(View v) {
		// Removes every bracket, so "[今天] [研] " becomes "今天 研 ".
		return StartTest.texts(v).replaceAll("[\\[\\]]", "");
	}

	static String text(View row, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if no
		// such view is found.
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
