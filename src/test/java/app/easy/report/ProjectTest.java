/*
 * Drives the project screens end to end against the in-process server. Each test builds an
 * enterprise with an admin and two members through enterprise(), creates projects over HTTP with
 * project(), then opens activities, clicks and types, and checks both the views shown and the
 * server's stored project via stored(). pageView reaches private page fields by reflection, and
 * waitUntil from the base class idles the main looper so replies that arrive later are applied
 * before assertions. The fields set by enterprise() are shared state that id(), project() and the
 * tests rely on, so it must run first in every test.
 */
package app.easy.report;

import static app.easy.report.DepartmentTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.easy.report.activity.AddReportActivity;
import app.easy.report.activity.ChangeProjectActivity;
import app.easy.report.activity.ChangeProjectAddMemberActivity;
import app.easy.report.activity.ChangeProjectTextActivity;
import app.easy.report.activity.CreateProjectActivity;
import app.easy.report.activity.ProjectAddMemberActivity;
import app.easy.report.activity.ProjectAdminsActivity;
import app.easy.report.activity.ProjectManagementActivity;
import app.easy.report.activity.SetTextViewActivity;
import app.easy.report.http.ApiUtils;
import app.easy.report.info.EnterpriseMember;
import stubserver.Store;
import stubserver.WorkStore;

/** J45-J48: browsing, creating, viewing and editing projects, and their members. */
public class ProjectTest extends ScreenTest {
	/**
	 * Enterprise id, the account ids of the admin and the two members, and the admin's token; all
	 * stay null until enterprise() fills them.
	 */
	String eid, admin, zhang, li, adminToken;

	/** The admin with an enterprise and two members 张三 and 李四 (who may not create projects); the admin is logged in. */
	void enterprise() {
		JsonObject e = adminWithEnterprise();
		eid = e.get("enterpriseId").getAsString();
		// Both members sign up with the enterprise's join password, so they become members of the
		// admin's enterprise.
		signUp("13900000002", "123456", "张三", e.get("joinPassword").getAsString());
		signUp("13900000003", "123456", "李四", e.get("joinPassword").getAsString());
		// Ids are looked up by full name only after every sign-up, so each lookup finds a stored
		// account.
		admin = id("管理员"); zhang = id("张三"); li = id("李四");
		// The admin logs in last, so the app's saved session belongs to the admin and adminToken
		// can authorise the project() calls.
		adminToken = logIn("13900000001", "123456");
		// Sets the static ISADDMIN flag the app reads; tests that log in as another account set it
		// back to false after that login.
		ApiUtils.ISADDMIN = true;
	}

	String id(String fullName) {
		// Takes the first stored account with this full name; get() throws NoSuchElementException
		// when none matches.
		return String.valueOf(store.accounts.values().stream().filter(a -> fullName.equals(a.fullName)).findFirst().get().id);
	}

	/** A project the admin creates; answers its id. */
	String project(String name, String leader, String... members) {
		// Builds the quoted id list for the JSON array, e.g. members "5" and "7" give "5","7";
		// with no members the array stays empty instead of holding one empty string.
		String ids = members.length == 0 ? "" : "\"" + String.join("\",\"", members) + "\"";
		// Posts to the create endpoint with priority 0 and an empty description, then reads
		// data.projectId from the reply envelope; a reply without data fails with a
		// NullPointerException.
		return call("/project/create/" + eid, adminToken, "{\"projectName\":\"" + name + "\",\"leaderId\":\"" + leader
				+ "\",\"description\":\"\",\"priority\":0,\"memberIds\":[" + ids + "]}").getAsJsonObject("data").get("projectId").getAsString();
	}

	WorkStore.Project stored(String projectId) {
		// Reads the server-side record directly, so tests can check or change status, priority or
		// members without going through the app; the id string must parse as a long.
		return WorkStore.projects(store).get(Long.valueOf(projectId));
	}

	static LinearLayout page(ProjectManagementActivity a, String view, int list) {
		return (LinearLayout) pageView(a, view, list);
	}

	/** The view id of the page view1|view2|view3 (all|running|finished). */
	static View pageView(ProjectManagementActivity a, String view, int id) {
		try {
			// The page views are private fields of the activity, so they are fetched by field
			// name; a wrong name surfaces as a RuntimeException wrapping NoSuchFieldException.
			java.lang.reflect.Field f = ProjectManagementActivity.class.getDeclaredField(view);
			f.setAccessible(true);
			return ((View) f.get(a)).findViewById(id);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static String name(LinearLayout list, int i) {
		// Reads the project name shown in row i of one of a page's lists.
		return DepartmentTest.text(list.getChildAt(i).findViewById(R.id.project_name_txv));
	}

	static ChangeProjectActivity detail(String projectId) {
		ChangeProjectActivity p = open(ChangeProjectActivity.class, new Intent().putExtra("projectId", projectId));
		// A non-empty name marks that the detail reply has been applied, so callers can read the
		// other fields.
		waitUntil(() -> text(p, R.id.projectNameTxv).length() > 0);
		return p;
	}

	static GridView grid(Activity a) {
		return (GridView) a.findViewById(R.id.member_detail_gridview);
	}

	@Test
	public void browseAllRunningAndFinishedPages() {
		enterprise();
		String mine = project("甲项目", admin);
		// This project has zhang as leader and the admin only as member; the checks below expect
		// it in list_ll of the first page, and the admin's own project in list.
		String other = project("乙项目", zhang, admin);
		// Status 99 is set straight on the server record; the checks below expect this project on
		// the third page and not on the second.
		stored(other).statusCode = 99;
		ProjectManagementActivity m = open(ProjectManagementActivity.class);
		assertEquals(View.VISIBLE, m.findViewById(R.id.create).getVisibility());
		// Both lists of the first page must be filled before names are read, because each is
		// loaded asynchronously.
		waitUntil(() -> page(m, "view1", R.id.list).getChildCount() == 1 && page(m, "view1", R.id.list_ll).getChildCount() == 1);
		assertEquals("甲项目", name(page(m, "view1", R.id.list), 0));
		assertEquals("乙项目", name(page(m, "view1", R.id.list_ll), 0));
		((ViewPager) m.findViewById(R.id.vPager)).setCurrentItem(1);
		waitUntil(() -> page(m, "view2", R.id.list).getChildCount() == 1);
		// The second page's list_ll is expected empty and its heading hidden, since the only
		// project in that list has status 99.
		assertEquals(0, page(m, "view2", R.id.list_ll).getChildCount());
		assertEquals(View.GONE, pageView(m, "view2", R.id.my_canyu_txv).getVisibility());
		((ViewPager) m.findViewById(R.id.vPager)).setCurrentItem(2);
		waitUntil(() -> page(m, "view3", R.id.list_ll).getChildCount() == 1);
		assertEquals("乙项目", name(page(m, "view3", R.id.list_ll), 0));
		assertEquals(0, page(m, "view3", R.id.list).getChildCount());
		// Clicking the first row must start the detail screen with that project's id as the
		// projectId extra.
		click(page(m, "view1", R.id.list).getChildAt(0));
		Intent next = waitForNext(m);
		assertEquals(ChangeProjectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mine, next.getStringExtra("projectId"));
	}

	@Test
	public void createProjectWithLeaderPriorityAndMembers() {
		enterprise();
		// Built through a controller instead of open() so the screen can later be taken through
		// pause, stop and restart and show what the child screens saved.
		ActivityController<CreateProjectActivity> c = Robolectric.buildActivity(CreateProjectActivity.class).setup();
		CreateProjectActivity create = c.get();
		// Before any pick, the leader shown is the logged-in admin.
		assertEquals("管理员", text(create, R.id.project_leader_Txv));
		click(create, R.id.projectNamell);
		// Each child screen is opened from the intent the create screen started, because
		// Robolectric does not launch started activities by itself.
		SetTextViewActivity set = open(SetTextViewActivity.class, waitForNext(create));
		type(set, R.id.text_edt, "新项目");
		click(set, R.id.save_Txv);
		click(create, R.id.project_descriptions_ll);
		set = open(SetTextViewActivity.class, waitForNext(create));
		type(set, R.id.text_edt, "项目说明");
		click(set, R.id.save_Txv);
		click(create, R.id.project_leader_ll);
		ProjectAdminsActivity leaders = open(ProjectAdminsActivity.class, waitForNext(create));
		pick((ListView) leaders.findViewById(R.id.team_detail_listview), "张三");
		click(create, R.id.project_priority_ll);
		// The priority choice is a dialog; ShadowDialog returns the latest one so its option can
		// be clicked.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gao_Txv));
		assertEquals("高", text(create, R.id.project_priority_Txv));
		// Grid position 0 opens the member picker.
		grid(create).performItemClick(null, 0, 0);
		ProjectAddMemberActivity members = open(ProjectAddMemberActivity.class, waitForNext(create));
		ListView list = (ListView) members.findViewById(R.id.team_detail_listview);
		pick(list, "李四");
		assertEquals(2, list.getAdapter().getCount());
		click(members, R.id.completeTxv);
		// Cycling the activity is what makes it show the values saved by the child screens before
		// the checks read them.
		c.pause().stop().restart().start().resume();
		assertEquals("新项目", text(create, R.id.projectNameTxv));
		assertEquals("张三", text(create, R.id.project_leader_Txv));
		// Three cells: the one picked member plus the two cells without a name (see
		// theAddAndRemoveCellsShowNoMemberName).
		assertEquals(3, grid(create).getAdapter().getCount());

		click(create, R.id.create_project_Txv);
		waitUntil(create::isFinishing);
		// After the reset the store holds only this project, so the first value is the one just
		// created.
		WorkStore.Project p = WorkStore.projects(store).values().iterator().next();
		assertEquals("新项目", p.name);
		assertEquals("项目说明", p.description);
		assertEquals(zhang, String.valueOf(p.leaderId));
		// The option picked in the dialog is stored as priority 2, and the new project is expected
		// with status 10 and the leader kept out of memberIds.
		assertEquals(2, p.priority);
		assertEquals(List.of(Long.valueOf(li)), p.memberIds);
		assertEquals(10, p.statusCode);
	}

	@Test
	public void aNewProjectStartsWithTheDefaultPriority() {
		enterprise();
		CreateProjectActivity first = open(CreateProjectActivity.class);
		// A first create screen picks a priority and is then left through homeImg; the second
		// screen must not carry that choice over.
		click(first, R.id.project_priority_ll);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gao_Txv));
		click(first, R.id.homeImg);
		CreateProjectActivity create = open(CreateProjectActivity.class);
		assertEquals("", text(create, R.id.project_priority_Txv));
		click(create, R.id.projectNamell);
		SetTextViewActivity set = open(SetTextViewActivity.class, waitForNext(create));
		type(set, R.id.text_edt, "新项目");
		click(set, R.id.save_Txv);
		click(create, R.id.create_project_Txv);
		waitUntil(create::isFinishing);
		// Saved without touching priority, the project keeps 0.
		assertEquals(0, WorkStore.projects(store).values().iterator().next().priority);
	}

	@Test
	public void memberPickersOfANewProjectOfferOnlyItsMembers() throws Exception {
		enterprise();
		java.lang.reflect.Field ids = Store.class.getDeclaredField("ids");
		ids.setAccessible(true);
		// Sets the store's private id counter from li's id, e.g. li = 3 gives 12, before a fourth
		// account joins the enterprise.
		ids.set(store, Long.parseLong("1" + li) - 1);
		signUp("13900000004", "123456", "王五", store.enterprises.get(Long.valueOf(eid)).joinPassword);
		CreateProjectActivity create = open(CreateProjectActivity.class);
		grid(create).performItemClick(null, 0, 0);
		ProjectAddMemberActivity members = open(ProjectAddMemberActivity.class, waitForNext(create));
		pick((ListView) members.findViewById(R.id.team_detail_listview), "李四");
		click(members, R.id.completeTxv);
		// After picking li the grid holds the one member and the two extra cells.
		assertEquals(3, grid(create).getAdapter().getCount());

		// Position 1 opens the picker again; the changed adapter object after the restart shows
		// the list was reloaded on resume.
		grid(create).performItemClick(null, 1, 1);
		ActivityController<ProjectAddMemberActivity> c = Robolectric.buildActivity(ProjectAddMemberActivity.class, waitForNext(create)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.team_detail_listview);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		Object shown = list.getAdapter();
		c.pause().stop().restart().resume();
		waitUntil(() -> list.getAdapter() != shown);
		// Completing after the reload leaves three cells, so the reload neither added nor dropped
		// picks.
		click(c.get(), R.id.completeTxv);
		assertEquals(3, grid(create).getAdapter().getCount());

		// Position 2 opens the removal list, which must offer only the one member picked so far.
		grid(create).performItemClick(null, 2, 2);
		ProjectAddMemberActivity remove = open(ProjectAddMemberActivity.class, waitForNext(create));
		ListView removable = (ListView) remove.findViewById(R.id.team_detail_listview);
		waitUntil(() -> removable.getAdapter().getCount() > 0);
		assertEquals(1, removable.getAdapter().getCount());
	}

	@Test
	public void createEntriesFollowThePermission() {
		enterprise();
		// Logging in as zhang and clearing ISADDMIN makes the app see a member without the create
		// right, so the create button is hidden.
		logIn("13900000002", "123456");
		ApiUtils.ISADDMIN = false;
		assertEquals(View.INVISIBLE, open(ProjectManagementActivity.class).findViewById(R.id.create).getVisibility());
		AddReportActivity report = open(AddReportActivity.class);
		// A filled first slot of the add-report pager shows that the pager is built; the second
		// slot's layout must then not be visible.
		waitUntil(() -> slot(report, R.id.report_nametxv1).equals("其它项目"));
		assertNotEquals(View.VISIBLE, report.findViewById(R.id.welcome_suning_viewpager).findViewById(R.id.report_ll2).getVisibility());

		// Grants zhang the create right on the server; the new login stores the updated account so
		// the app sees the change.
		call("/employee/modifycancreateproject/" + eid + "/" + zhang, adminToken, "{\"canCreateProject\":1}");
		logIn("13900000002", "123456");
		assertEquals(View.VISIBLE, open(ProjectManagementActivity.class).findViewById(R.id.create).getVisibility());
		AddReportActivity allowed = open(AddReportActivity.class);
		waitUntil(() -> slot(allowed, R.id.report_nametxv2).equals("添加项目"));
		click(allowed.findViewById(R.id.welcome_suning_viewpager).findViewById(R.id.report_ll2));
		assertEquals(CreateProjectActivity.class.getName(), waitForNext(allowed).getComponent().getClassName());
	}

	static String slot(Activity a, int id) {
		View v = a.findViewById(R.id.welcome_suning_viewpager).findViewById(id);
		// Answers an empty string while the pager page holding the view is not built yet, so waits
		// can poll without a null check.
		return v == null ? "" : DepartmentTest.text(v);
	}

	@Test
	public void leaderChangesNameStatusNoteAndLeader() {
		enterprise();
		String id = project("旧项目", zhang, li);
		// Priority is set on the server directly, so the detail screen is expected to show the
		// high label.
		stored(id).priority = 2;
		logIn("13900000002", "123456");
		ApiUtils.ISADDMIN = false;
		ChangeProjectActivity p = detail(id);
		assertEquals("进行中", text(p, R.id.project_statusCode_Txv));
		assertEquals("高", text(p, R.id.project_priority_Txv));
		assertEquals("张三", text(p, R.id.project_leader_Txv));
		// Three cells: member li plus the two extra cells.
		assertEquals(3, grid(p).getAdapter().getCount());

		click(p, R.id.projectNamell);
		ChangeProjectTextActivity t = open(ChangeProjectTextActivity.class, waitForNext(p));
		assertEquals("旧项目", text(t, R.id.text_edt));
		type(t, R.id.text_edt, "新项目");
		click(t, R.id.save_Txv);
		// The screen changes only after the server replies, so the stored name is read after that
		// wait.
		waitUntil(() -> text(p, R.id.projectNameTxv).equals("新项目"));
		assertEquals("新项目", stored(id).name);

		click(p, R.id.project_statusNote_ll);
		t = open(ChangeProjectTextActivity.class, waitForNext(p));
		type(t, R.id.text_edt, "已验收");
		click(t, R.id.save_Txv);
		waitUntil(() -> "已验收".equals(stored(id).statusNote));

		click(p, R.id.project_statusCode_ll);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.jieshu_Txv));
		// The label changes at once; the stored status changes only when the request completes,
		// hence the wait.
		assertEquals("已结束", text(p, R.id.project_statusCode_Txv));
		waitUntil(() -> stored(id).statusCode == 99);

		// Handing the lead to li is expected to swap roles: li leaves memberIds, zhang becomes the
		// only member, and the grid's first cell then shows zhang.
		click(p, R.id.project_leader_ll);
		ProjectAdminsActivity leaders = open(ProjectAdminsActivity.class, waitForNext(p));
		pick((ListView) leaders.findViewById(R.id.team_detail_listview), "李四");
		waitUntil(() -> text(p, R.id.project_leader_Txv).equals("李四"));
		assertEquals(li, String.valueOf(stored(id).leaderId));
		assertEquals(List.of(Long.valueOf(zhang)), stored(id).memberIds);
		waitUntil(() -> "张三".equals(((EnterpriseMember) grid(p).getAdapter().getItem(0)).fullName));
		assertEquals(3, grid(p).getAdapter().getCount());
	}

	@Test
	public void priorityChangeIsSaved() {
		enterprise();
		String id = project("项目", admin);
		ChangeProjectActivity p = detail(id);
		// Created with priority 0, shown with the low label; picking the middle option must store
		// 1 and show the middle label.
		assertEquals("低", text(p, R.id.project_priority_Txv));
		click(p, R.id.project_priority_ll);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.zhong_Txv));
		waitUntil(() -> stored(id).priority == 1);
		assertEquals("中", text(p, R.id.project_priority_Txv));
	}

	@Test
	public void memberWhoIsNeitherLeaderNorAdminCannotEdit() {
		enterprise();
		String id = project("项目", zhang, li);
		logIn("13900000003", "123456");
		ApiUtils.ISADDMIN = false;
		ChangeProjectActivity p = detail(id);
		// Logged in as li, a plain member with ISADDMIN false, every edit entry is expected
		// disabled and image1 hidden.
		assertFalse(p.findViewById(R.id.projectNamell).isEnabled());
		assertFalse(p.findViewById(R.id.project_statusCode_ll).isEnabled());
		assertFalse(p.findViewById(R.id.project_leader_ll).isEnabled());
		assertFalse(grid(p).isEnabled());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.image1).getVisibility());
	}

	@Test
	public void addAndRemoveMembers() {
		enterprise();
		String id = project("项目", admin, zhang);
		ChangeProjectActivity p = detail(id);
		// With one member, position 1 of the grid is the add cell.
		grid(p).performItemClick(null, 1, 1);
		ChangeProjectAddMemberActivity add = open(ChangeProjectAddMemberActivity.class, waitForNext(p));
		assertEquals("添加成员", text(add, R.id.title_Txv));
		ListView choices = (ListView) add.findViewById(R.id.team_detail_listview);
		waitUntil(() -> choices.getAdapter().getCount() > 0);
		// A single choice is expected, li, as the stored memberIds below confirm.
		assertEquals(1, choices.getAdapter().getCount());
		choices.performItemClick(null, 0, 0);
		click(add, R.id.completeTxv);
		// Four cells: two members plus the two extra cells.
		waitUntil(() -> grid(p).getAdapter().getCount() == 4);
		assertEquals(List.of(Long.valueOf(zhang), Long.valueOf(li)), stored(id).memberIds);

		// With two members shown, position 3 is the remove cell.
		grid(p).performItemClick(null, 3, 3);
		ChangeProjectAddMemberActivity remove = open(ChangeProjectAddMemberActivity.class, waitForNext(p));
		assertEquals("移除成员", text(remove, R.id.title_Txv));
		ListView list = (ListView) remove.findViewById(R.id.team_detail_listview);
		// The removal list shows both current members; picking zhang must leave only li stored.
		pick(list, "张三");
		assertEquals(2, list.getAdapter().getCount());
		click(remove, R.id.completeTxv);
		waitUntil(() -> grid(p).getAdapter().getCount() == 3);
		assertEquals(List.of(Long.valueOf(li)), stored(id).memberIds);
	}

	@Test
	public void comingBackToAddMembersSendsOnlyTheShownPicks() {
		enterprise();
		String id = project("项目", admin, zhang);
		ChangeProjectActivity p = detail(id);
		grid(p).performItemClick(null, 1, 1);
		ActivityController<ChangeProjectAddMemberActivity> c = Robolectric.buildActivity(ChangeProjectAddMemberActivity.class, waitForNext(p)).setup();
		ListView choices = (ListView) c.get().findViewById(R.id.team_detail_listview);
		waitUntil(() -> choices.getAdapter().getCount() > 0);
		// This pick is made before the restart; after the reload replaces the adapter, only the
		// pick made on the new list should be sent, so li is added once.
		choices.performItemClick(null, 0, 0);
		Object shown = choices.getAdapter();
		c.pause().stop().restart().resume();
		waitUntil(() -> choices.getAdapter() != shown);
		choices.performItemClick(null, 0, 0);
		click(c.get(), R.id.completeTxv);
		waitUntil(() -> grid(p).getAdapter().getCount() > 3);
		assertEquals(4, grid(p).getAdapter().getCount());
		assertEquals(List.of(Long.valueOf(zhang), Long.valueOf(li)), stored(id).memberIds);
	}

	@Test
	public void theAddAndRemoveCellsShowNoMemberName() {
		enterprise();
		ChangeProjectActivity p = detail(project("项目", admin, zhang));
		waitUntil(() -> grid(p).getAdapter().getCount() == 3);
		// Cells are built straight from the adapter; reusing the same convertView for positions 1
		// and 2 checks that the recycled name text is cleared.
		View cell = grid(p).getAdapter().getView(0, null, grid(p));
		assertEquals("张三", DepartmentTest.text(cell.findViewById(R.id.member_name_Txv)));
		for (int extra : new int[] {1, 2}) {
			cell = grid(p).getAdapter().getView(extra, cell, grid(p));
			assertEquals("", DepartmentTest.text(cell.findViewById(R.id.member_name_Txv)));
		}
	}

	@Test
	public void finishedProjectLeavesTheRunningPage() {
		enterprise();
		String id = project("甲项目", admin);
		// Built through a controller so the list screen can be restarted after the detail screen
		// changes the status.
		ActivityController<ProjectManagementActivity> c = Robolectric.buildActivity(ProjectManagementActivity.class).setup();
		ProjectManagementActivity m = c.get();
		((ViewPager) m.findViewById(R.id.vPager)).setCurrentItem(1);
		waitUntil(() -> page(m, "view2", R.id.list).getChildCount() == 1);
		click(page(m, "view2", R.id.list).getChildAt(0));
		ChangeProjectActivity p = open(ChangeProjectActivity.class, waitForNext(m));
		waitUntil(() -> text(p, R.id.projectNameTxv).length() > 0);
		click(p, R.id.project_statusCode_ll);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.jieshu_Txv));
		waitUntil(() -> stored(id).statusCode == 99);
		// Restarting must reload the pages, so the finished project leaves the second page and its
		// heading is hidden.
		c.pause().stop().restart().start().resume();
		waitUntil(() -> page(m, "view2", R.id.list).getChildCount() == 0);
		assertEquals(View.GONE, pageView(m, "view2", R.id.my_txv).getVisibility());
	}
}
