/*
 * Robolectric tests of the home tab's day cards and of adding, editing, deleting, submitting and
 * searching entries, followed by the rules on old entries, empty submits and empty searches. Each
 * test starts with fixture, which makes an admin with an enterprise and one project. Entries are
 * then seeded either on the server through call (submitted) or as local drafts in the Thing table
 * (draft). Screens are driven with raw touch events on rows and on the pull-to-refresh view. Card
 * contents are read through StartTest.texts, server entries through WorkStore, and drafts through
 * the local DAO.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.easy.report.StartTest.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.AddReportActivity;
import app.easy.report.activity.HomePageActivity;
import app.easy.report.activity.SearchResultActivity;
import app.easy.report.info.Thing;
import app.easy.report.utils.SharePreferenceUtil;
import app.easy.report.view.SwipeLayout;
import stubserver.WorkStore;

/** J8-J14: the home tab's day cards, drafts, submit, edit, delete and search, then their rules. */
public class HomeReportTest extends ScreenTest {
	/**
	 * eid and pid are the enterprise and project ids as strings, set by fixture; cards is the
	 * day-card container of the screen last opened by home, and the helpers and tests read all
	 * three.
	 */
	String eid, pid;
	LinearLayout cards;

	/** An admin of an enterprise with one project 研发, logged in. */
	void fixture() {
		eid = adminWithEnterprise().get("enterpriseId").getAsString();
		call("/project/create/" + eid, token(), "{\"projectName\":\"研发\",\"priority\":0,\"memberIds\":[]}");
		// The only project made here is 研发, so the first key in WorkStore's projects is its id.
		pid = String.valueOf(WorkStore.projects(store).keySet().iterator().next());
	}

	static String token() {
		// Read at each call, so it follows whichever account logIn left in preferences.
		return (String) SharePreferenceUtil.getParam("PERSONAL_TOKEN", "");
	}

	/** daysAgo days back, at 00:01 local time. */
	static Date at(int daysAgo) {
		// Example: at(1) run at 15:30 gives yesterday at 00:01, with seconds and milliseconds left
		// as they were, which keeps the time inside that day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 1);
		return c.getTime();
	}

	/** A thing submitted through the stand-in as the app submits it. */
	void submitted(int daysAgo, String summary, String projectId) {
		Date d = at(daysAgo);
		// The date in the path selects the day, and createTime carries the same moment with its
		// zone offset; a null projectId leaves the projectId field out, as for 其它项目 entries.
		call("/thing/submit/" + eid + "/" + new SimpleDateFormat("yyyy-MM-dd").format(d), token(), "{\"things\":[{\"summary\":\""
				+ summary + "\"," + (projectId == null ? "" : "\"projectId\":\"" + projectId + "\",") + "\"createTime\":\""
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(d) + "\"}]}");
	}

	void draft(int daysAgo, String summary) throws Exception {
		draft(daysAgo, summary, pid);
	}

	/** A draft as AddReportActivity saves it, under 研发 or (projectId null) 其它项目. */
	void draft(int daysAgo, String summary, String projectId) throws Exception {
		Thing t = new Thing();
		t.id = UUID.randomUUID().toString();
		t.summary = summary;
		// creatorId is the USER preference as text, so the draft belongs to the logged-in user.
		t.creatorId = "" + SharePreferenceUtil.getParam("USER", "");
		t.projectId = projectId;
		t.projectName = projectId == null ? "其它项目" : "研发";
		t.R = t.G = t.B = 0;
		t.createTime = at(daysAgo);
		t.enterpriseId = eid;
		// No thingId is set; the submit test counts rows with a null thingId to find entries that
		// have not been sent.
		things().create(t);
	}

	static com.j256.ormlite.dao.Dao<Thing, String> things() {
		// The ORMLite DAO that DataHelper gives for the app's Thing table.
		return DataHelper.get(RuntimeEnvironment.getApplication()).getThingDao();
	}

	List<String> serverSummaries() {
		// Sorted so that assertions do not depend on the store's map order.
		return WorkStore.things(store).values().stream().map(t -> t.summary).sorted().collect(Collectors.toList());
	}

	HomePageActivity home(int cardCount) {
		HomePageActivity home = open(HomePageActivity.class);
		cards = (LinearLayout) home.findViewById(R.id.thing_addview_ll);
		// Waits for exactly cardCount day cards; with 0 the wait ends at once if no card has been
		// added yet.
		waitUntil(() -> cards.getChildCount() == cardCount);
		return home;
	}

	/** The row (its SwipeLayout) that shows this summary, under v. */
	static SwipeLayout row(View v, String summary) {
		// Depth-first search that returns the first SwipeLayout whose texts include the summary in
		// brackets, since texts writes each text as [text].
		if (v instanceof SwipeLayout && texts(v).contains("[" + summary + "]")) return (SwipeLayout) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			SwipeLayout r = row(((ViewGroup) v).getChildAt(i), summary);
			if (r != null) return r;
		}
		return null;
	}

	static void touch(View v, int action, int x, int y) {
		// Down and event times are both the current uptime, and the event is recycled once it has
		// been dispatched.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void tap(View row) {
		// Down and up at (20,10) with no move count as a tap, and idling runs the click it posts.
		touch(row, MotionEvent.ACTION_DOWN, 20, 10);
		touch(row, MotionEvent.ACTION_UP, 20, 10);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the row open and taps its 删除. */
	static void swipeDelete(SwipeLayout row) {
		// Dragging 200 pixels to the left from x 300 opens the row and shows its menu.
		touch(row, MotionEvent.ACTION_DOWN, 300, 10);
		touch(row, MotionEvent.ACTION_MOVE, 200, 10);
		touch(row, MotionEvent.ACTION_MOVE, 100, 10);
		touch(row, MotionEvent.ACTION_UP, 100, 10);
		assertTrue(row.isOpen());
		click(row.findViewById(R.id.ll_menu_delete));
	}

	/** Pulls the list down (dy > 0, refresh) or up (dy < 0, next page) and lets the screen's delay pass. */
	static void pull(Activity a, int dy) {
		View v = a.findViewById(R.id.pull_to_refresh_view);
		((ViewGroup) v).getChildAt(1).scrollTo(0, dy < 0 ? 100000 : 0);
		touch(v, MotionEvent.ACTION_DOWN, 100, 200);
		touch(v, MotionEvent.ACTION_MOVE, 100, 200 + dy / 2);
		touch(v, MotionEvent.ACTION_MOVE, 100, 200 + dy);
		touch(v, MotionEvent.ACTION_UP, 100, 200 + dy);
		// One second of main-looper time lets the screen's posted delay run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** Opens the calendar and picks the day daysAgo days back (negative: in the future). */
	static void pickDay(HomePageActivity home, int daysAgo) {
		click(home, R.id.calendarImg);
		// Sets the dialog to today minus daysAgo and presses OK, so -1 gives tomorrow.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void homeShowsMyDaysAndPagesOnPull() throws Exception {
		fixture();
		submitted(0, "写接口", pid);
		submitted(1, "开会", null);
		submitted(2, "改页面", pid);
		submitted(4, "出差", pid);
		// Three cards appear (today, yesterday and the day before), so the entry from four days
		// back lands on the next page.
		home(3);
		assertEquals("[今天] [已提交] [研] [研发] [删除] [写接口] [昨天] [已提交] [其] [其它] [删除] [开会] "
				+ "[前天] [已提交] [研] [研发] [删除] [改页面] ", texts(cards));
		// Each entry shown is also kept in the local Thing table: 3 rows now, and 4 after the
		// pull.
		assertEquals(3, things().countOf());
		pull(HomePageActivity.activity, -300);
		waitUntil(() -> cards.getChildCount() == 4);
		assertTrue(texts(cards.getChildAt(3)).contains("[出差]"));
		assertEquals(4, things().countOf());
		// A pull down reloads the first page and drops the extra card.
		pull(HomePageActivity.activity, 300);
		waitUntil(() -> cards.getChildCount() == 3);
		assertFalse(texts(cards).contains("出差"));
	}

	@Test
	public void pullingUpAfterComingBackToTheScreenShowsEachDayOnce() {
		fixture();
		// Seven days of entries at three cards per page: the first pull gives six, and the second
		// gives seven.
		for (int d = 0; d < 7; d++) submitted(d, "事" + d, pid);
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		cards = (LinearLayout) c.get().findViewById(R.id.thing_addview_ll);
		waitUntil(() -> cards.getChildCount() == 3);
		pull(c.get(), -300);
		waitUntil(() -> cards.getChildCount() == 6);
		// The lifecycle cycle between the two pulls must not repeat days, so the count must be
		// exactly seven.
		c.pause().stop().restart().start().resume();
		pull(c.get(), -300);
		waitUntil(() -> texts(cards).contains("[事6]"));
		assertEquals(7, cards.getChildCount());
	}

	@Test
	public void theHomeScreenComesBackAfterARecreateOnEachTab() {
		fixture();
		submitted(0, "写接口", pid);
		// Each tab is clicked before the screen is recreated, and the home list must come back
		// with the entry.
		for (int tab : new int[] {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3}) {
			ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
			click(c.get(), tab);
			LinearLayout shown = (LinearLayout) c.recreate().get().findViewById(R.id.thing_addview_ll);
			waitUntil(() -> texts(shown).contains("[写接口]"));
		}
	}

	@Test
	public void calendarShowsThePickedDayButNoFutureOne() throws Exception {
		fixture();
		submitted(0, "写接口", pid);
		submitted(3, "写文档", pid);
		draft(3, "补记", null);
		HomePageActivity home = home(2);
		// Picking day 3 shows only that day's card, holding both the server entry and the draft.
		pickDay(home, 3);
		waitUntil(() -> cards.getChildCount() == 1 && texts(cards).contains("[写文档]"));
		assertTrue(texts(cards).contains("[其] [其它] [删除] [补记]"));
		// A future day is refused with a toast, and the day already shown stays.
		pickDay(home, -1);
		assertEquals("该日期超出当前时间", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(cards).contains("[写文档]"));
	}

	@Test
	public void aPickedDayWithOnlyDraftsCanBeSubmitted() throws Exception {
		fixture();
		draft(1, "补记");
		HomePageActivity home = home(1);
		pickDay(home, 1);
		waitUntil(() -> texts(cards).contains("[昨天]"));
		// A day that has only drafts shows 提交, not 已提交.
		assertEquals("提交", text(home, R.id.submit_txv));
	}

	@Test
	public void draftsAreWrittenToTheLocalTableOnly() throws Exception {
		fixture();
		HomePageActivity home = home(0);
		click(home, R.id.add_report_Img);
		AddReportActivity add = open(AddReportActivity.class, waitForNext(home));
		waitUntil(() -> add.findViewById(R.id.report_ll3).getVisibility() == View.VISIBLE);
		// Projects are listed as 研发 and then 其它项目; picking the second sets the selector's label to
		// 其.
		assertEquals("研发", text(add, R.id.report_nametxv1));
		assertEquals("其它项目", text(add, R.id.report_nametxv2));
		click(add, R.id.report_ll2);
		assertEquals("其", text(add, R.id.xuan_porject_txv));
		type(add, R.id.report_edt, "整理文档");
		click(add, R.id.add_Txv);
		// Tapping the selector and then row 1 switches back to 研发 for the next two lines.
		click(add, R.id.xuan_porject_txv);
		click(add, R.id.report_ll1);
		for (String s : new String[] {"写代码", "多余的"}) {
			type(add, R.id.report_edt, s);
			click(add, R.id.add_Txv);
		}
		View list = add.findViewById(R.id.thing_addview_ll);
		// 多余的 is swiped away and 写代码 is tapped back into the edit field, so the next add replaces
		// it with 写接口 instead of adding a line.
		swipeDelete(row(list, "多余的"));
		tap(row(list, "写代码"));
		assertEquals("写代码", text(add, R.id.report_edt));
		type(add, R.id.report_edt, "写接口");
		click(add, R.id.add_Txv);
		assertEquals("[研] [研发] [删除] [写接口] [其] [其它项目] [删除] [整理文档] ", texts(list));
		click(add, R.id.create_project_Txv);
		assertTrue(add.isFinishing());
		// Sorted by summary, 写接口 comes before 整理文档, so index 0 is the 研发 line.
		List<Thing> saved = things().queryBuilder().orderBy("summary", true).query();
		assertEquals(2, saved.size());
		assertEquals(pid, saved.get(0).projectId);
		// A null thingId means the row was saved only locally.
		assertEquals(null, saved.get(0).thingId);
		assertEquals(null, saved.get(1).projectId);
		// Nothing reaches the server before submit.
		assertTrue(WorkStore.things(store).isEmpty());
		waitUntil(() -> texts(cards).contains("[写接口]") && texts(cards).contains("[提交]"));
	}

	@Test
	public void deletingTheLineBeingEditedLeavesTheNextAddANewLine() {
		fixture();
		AddReportActivity add = open(AddReportActivity.class);
		waitUntil(() -> add.findViewById(R.id.report_ll3).getVisibility() == View.VISIBLE);
		click(add, R.id.report_ll1);
		type(add, R.id.report_edt, "写代码");
		click(add, R.id.add_Txv);
		View list = add.findViewById(R.id.thing_addview_ll);
		// The line is tapped into the editor and then deleted, so the next add must create a new
		// line rather than edit the deleted one.
		tap(row(list, "写代码"));
		swipeDelete(row(list, "写代码"));
		type(add, R.id.report_edt, "写接口");
		click(add, R.id.add_Txv);
		assertEquals("[研] [研发] [删除] [写接口] ", texts(list));
	}

	@Test
	public void submittingADaySendsItsDrafts() throws Exception {
		fixture();
		submitted(1, "开会", pid);
		draft(0, "写接口");
		draft(0, "整理文档", null);
		home(2);
		// Today's card comes first and lists the 其它 draft.
		assertTrue(texts(cards.getChildAt(0)).contains("[其] [其它] [删除] [整理文档]"));
		TextView submit = (TextView) cards.getChildAt(0).findViewById(R.id.submit_txv);
		assertEquals("提交", submit.getText().toString());
		click(submit);
		waitForToast("提交成功");
		assertEquals("已提交", submit.getText().toString());
		// Submitting sends both drafts, so the server holds them beside the earlier entry.
		assertEquals(List.of("写接口", "开会", "整理文档"), serverSummaries());
		waitUntil(() -> cards.getChildCount() == 2 && !texts(cards).contains("[提交]"));
		assertEquals("[今天] [已提交] [研] [研发] [删除] [写接口] [其] [其它] [删除] [整理文档] ", texts(cards.getChildAt(0)));
		// Every local row now has a thingId, so no draft is left.
		assertEquals(0, things().queryBuilder().where().isNull("thingId").countOf());
	}

	@Test
	public void submittingAfterPullingUpAPageLetsTheNextPullShowThatPage() throws Exception {
		fixture();
		// Entries on days 1, 2, 3 and 5 plus today's draft give four cards on page one (today and
		// days 1 to 3), with day 5 on page two.
		for (int d : new int[] {1, 2, 3, 5}) submitted(d, "事" + d, pid);
		draft(0, "写接口");
		home(4);
		pull(HomePageActivity.activity, -300);
		waitUntil(() -> cards.getChildCount() == 5);
		String page1 = texts(cards.getChildAt(4));
		click(cards.getChildAt(0).findViewById(R.id.submit_txv));
		waitForToast("提交成功");
		// After the submit the list reloads to one page of three cards; the next pull must bring
		// back the same last card as before, day 5.
		waitUntil(() -> cards.getChildCount() == 3 && !texts(cards).contains("[提交]"));
		pull(HomePageActivity.activity, -300);
		waitUntil(() -> texts(cards).contains("[事5]"));
		assertEquals(page1, texts(cards.getChildAt(cards.getChildCount() - 1)));
	}

	@Test
	public void editingChangesTheServerEntryOrTheDraft() throws Exception {
		fixture();
		submitted(0, "写接口", pid);
		draft(0, "草稿");
		home(1);
		// Editing a server entry changes it on the server.
		tap(row(cards, "写接口"));
		edit("写完接口");
		waitUntil(() -> texts(cards).contains("[写完接口]"));
		assertEquals(List.of("写完接口"), serverSummaries());
		// Editing a draft changes only the local row, and the server list stays as it was.
		tap(row(cards, "草稿"));
		edit("改过的草稿");
		assertEquals(1, things().queryForEq("summary", "改过的草稿").size());
		assertEquals(List.of("写完接口"), serverSummaries());
	}

	@Test
	public void editingAfterPullingUpAPageReloadsAtOnce() {
		fixture();
		// Four entries, with day 4 on page two.
		for (int d : new int[] {0, 1, 2, 4}) submitted(d, "事" + d, pid);
		home(3);
		pull(HomePageActivity.activity, -300);
		waitUntil(() -> cards.getChildCount() == 4);
		tap(row(cards, "事0"));
		long start = System.nanoTime();
		edit("改过的事");
		// the reload shows the edited entry within the usual wait: not after minutes, not a blank tab
		waitUntil(() -> texts(cards).contains("[改过的事]"));
		assertTrue(System.nanoTime() - start < Duration.ofSeconds(20).toNanos());
	}

	static void edit(String summary) {
		// Writes into the latest dialog's title field and confirms with yes.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.title)).setText(summary);
		click(d.findViewById(R.id.yes));
	}

	@Test
	public void deletingRemovesTheServerEntryOrTheDraft() throws Exception {
		fixture();
		submitted(0, "写接口", pid);
		submitted(0, "开会", pid);
		draft(0, "草稿");
		draft(0, "留下的草稿");
		// All four entries are from today, so there is a single card.
		home(1);
		swipeDelete(row(cards, "写接口"));
		waitUntil(() -> !texts(cards).contains("[写接口]") && texts(cards).contains("[开会]"));
		assertEquals(List.of("开会"), serverSummaries());
		swipeDelete(row(cards, "草稿"));
		waitUntil(() -> !texts(cards).contains("[草稿]") && texts(cards).contains("[开会]"));
		assertEquals(0, things().queryForEq("summary", "草稿").size());
		swipeDelete(row(cards, "开会"));
		// Deleting the last server entry still leaves the remaining draft on the card.
		waitUntil(() -> !texts(cards).contains("[开会]") && texts(cards).contains("[留下的草稿]"));
		assertTrue(WorkStore.things(store).isEmpty());
	}

	@Test
	public void searchShowsMatchingDaysAndPagesOnPull() throws Exception {
		fixture();
		// 修复 entries on days 0, 1, 4 and 9, one 开会 entry, and two drafts of which only one
		// contains 修复.
		for (int d : new int[] {0, 1, 4, 9}) submitted(d, "修复" + d, pid);
		submitted(2, "开会", pid);
		draft(1, "周会纪要");
		draft(0, "修复草稿", null);
		HomePageActivity home = home(3);
		EditText search = (EditText) home.findViewById(R.id.searchText);
		search.setText("修复");
		shadowOf(home).setCurrentFocus(search);
		// The search is fired through the editor action with focus on the field, and the result
		// screen's intent carries the key.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = waitForNext(home);
		assertEquals("修复", next.getStringExtra("key"));
		SearchResultActivity result = open(SearchResultActivity.class, next);
		LinearLayout found = (LinearLayout) result.findViewById(R.id.thing_addview_ll);
		// Days 0 and 1 match and form two cards, one of them holding the matching draft; the 周会纪要
		// draft does not match.
		waitUntil(() -> found.getChildCount() == 2);
		assertTrue(texts(found).contains("[修复0]") && texts(found).contains("[修复1]") && texts(found).contains("[修复草稿]"));
		assertFalse(texts(found).contains("周会纪要"));
		pull(result, -300);
		waitUntil(() -> found.getChildCount() == 3);
		assertTrue(texts(found.getChildAt(2)).contains("[修复4]"));
		// Two more pulls bring the day-9 card, making four cards.
		pull(result, -300);
		pull(result, -300);
		waitUntil(() -> found.getChildCount() == 4);
		assertTrue(texts(found.getChildAt(3)).contains("[修复9]"));
		assertFalse(texts(found).contains("开会"));
		EditText again = (EditText) result.findViewById(R.id.searchText);
		again.setText("开会");
		shadowOf(result).setCurrentFocus(again);
		// Searching again from the result screen replaces the cards with the new matches only.
		again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> texts(found).contains("[开会]"));
		assertEquals(1, found.getChildCount());
	}

	// Rules

	@Test
	public void entriesOlderThanThreeDaysCannotBeEditedOrDeleted() {
		fixture();
		// Day 5 is past the three-day limit, so tap and swipe only toast, and the server keeps the
		// entry.
		submitted(5, "旧事", pid);
		home(1);
		tap(row(cards, "旧事"));
		assertEquals("不能编辑3天前的日报", ShadowToast.getTextOfLatestToast());
		swipeDelete(row(cards, "旧事"));
		assertEquals("不能删除3天前的日报", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("旧事"), serverSummaries());
	}

	@Test
	public void aDayWithNothingLeftToSubmitSaysSo() {
		fixture();
		submitted(0, "写接口", pid);
		home(1);
		TextView submit = (TextView) cards.getChildAt(0).findViewById(R.id.submit_txv);
		assertEquals("已提交", submit.getText().toString());
		// Clicking 已提交 only toasts that there is nothing to submit, so the store keeps just the
		// one submission made above.
		click(submit);
		assertEquals("无可提交日报", ShadowToast.getTextOfLatestToast());
		assertEquals(1, WorkStore.submissions(store).size());
	}

	@Test
	public void aSearchThatFindsNothingShowsNoDays() throws Exception {
		fixture();
		submitted(0, "写接口", pid);
		draft(0, "草稿");
		ShadowLog.clear();
		// The result screen is opened directly with the key 出差, which matches neither the entry
		// nor the draft.
		SearchResultActivity result = open(SearchResultActivity.class, new Intent().putExtra("key", "出差"));
		// Any line under tag log is taken as the sign that the search has answered before the card
		// count is checked.
		waitUntil(() -> !ShadowLog.getLogsForTag("log").isEmpty());
		assertEquals(0, ((ViewGroup) result.findViewById(R.id.thing_addview_ll)).getChildCount());
	}
}
