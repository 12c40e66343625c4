/*
 * Exercises the department screens as the enterprise admin and as a plain member: the expandable
 * tree, creating a department through the parent and leader pickers, editing name, description and
 * leader from the detail screen, deleting, and the read-only view. Each test first calls
 * `enterprise()`, which fills the shared ids and the admin token. `department()` then creates
 * departments straight through the API. Results are checked both on screen and in the stub
 * server's `store`.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.CreateFrameworkActivity;
import app.easy.report.activity.EnterpriseMembersDetailActivity;
import app.easy.report.activity.FrameworkActivity;
import app.easy.report.activity.FrameworkAdminsActivity;
import app.easy.report.activity.FrameworkDetailActivity;
import app.easy.report.activity.FrameworkSetDetailActivity;
import app.easy.report.activity.FrameworkXuanzeActivity;
import app.easy.report.http.ApiUtils;
import stubserver.Store;

/** J41-J44: the department tree, creating, viewing and editing, deleting. */
public class DepartmentTest extends ScreenTest {
	/**
	 * Set by `enterprise()`: the root department (enterprise) id, the second member's account id,
	 * and the admin's token used by `department()` and `call`.
	 */
	String root, member, adminToken;

	/** The admin with an enterprise (root department) and a second member 张三; ISADDMIN as /account/info sets it. */
	void enterprise() {
		// Joining with the enterprise's join password makes 张三 a second member, so the leader list
		// holds two people.
		JsonObject e = adminWithEnterprise();
		root = e.get("enterpriseId").getAsString();
		signUp("13900000002", "123456", "张三", e.get("joinPassword").getAsString());
		// The member's id is found by full name, so no other account in the store may be named 张三.
		member = String.valueOf(store.accounts.values().stream().filter(a -> "张三".equals(a.fullName)).findFirst().get().id);
		adminToken = logIn("13900000001", "123456");
		ApiUtils.ISADDMIN = true;
	}

	/**
	 * `leader` is an account id or an empty string for none. The new id is found by name, so
	 * department names must be unique within a test.
	 */
	String department(String name, String parent, String leader) {
		call("/department/create/" + root, adminToken, "{\"departmentName\":\"" + name + "\",\"description\":\"\",\"leaderId\":\"" + leader + "\",\"parentId\":\"" + parent + "\"}");
		return String.valueOf(store.departments.values().stream().filter(d -> name.equals(d.name)).findFirst().get().id);
	}

	static LinearLayout rows(FrameworkActivity a) {
		return (LinearLayout) a.findViewById(R.id.framework_addview);
	}

	static FrameworkDetailActivity detail(String departmentId) {
		// The detail screen fills its name only after the server answers, so the wait marks the
		// screen as loaded.
		FrameworkDetailActivity d = open(FrameworkDetailActivity.class, new Intent().putExtra("departmentId", departmentId));
		waitUntil(() -> text(d, R.id.frameworkNameTxv).length() > 0);
		return d;
	}

	static void pick(ListView list, String name) {
		// The wait asks for more than one row because the enterprise has two members. Every row
		// whose full name matches is clicked; a name with no match clicks nothing.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((app.easy.report.info.EnterpriseMember) list.getAdapter().getItem(i)).fullName)) list.performItemClick(null, i, i);
	}

	@Test
	public void treeExpandsAndCollapses() {
		enterprise();
		// Builds root → 研发部 → 前端组, so the fully expanded tree shows three rows in that order.
		department("前端组", department("研发部", root, ""), "");
		FrameworkActivity tree = open(FrameworkActivity.class);
		waitUntil(() -> rows(tree).getChildCount() == 3);
		assertEquals(View.VISIBLE, tree.findViewById(R.id.create).getVisibility());
		assertEquals("测试企业", text(rows(tree).getChildAt(0).findViewById(R.id.tvText)));
		assertEquals("前端组", text(rows(tree).getChildAt(2).findViewById(R.id.tvText)));
		// The root's expand icon collapses the tree to the root alone; a second click expands it
		// back to three rows.
		click(rows(tree).getChildAt(0).findViewById(R.id.zhankaiImg));
		assertEquals(1, rows(tree).getChildCount());
		click(rows(tree).getChildAt(0).findViewById(R.id.zhankaiImg));
		assertEquals(3, rows(tree).getChildCount());
		// Row 1 is 研发部; tapping it opens its detail with that department's id.
		click(rows(tree).getChildAt(1));
		Intent next = waitForNext(tree);
		assertEquals(FrameworkDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(store.departments.values().stream().filter(d -> "研发部".equals(d.name)).findFirst().get().id + "", next.getStringExtra("departmentId"));
		click(tree, R.id.create);
		assertEquals(CreateFrameworkActivity.class.getName(), waitForNext(tree).getComponent().getClassName());
	}

	static String text(View v) {
		return ((android.widget.TextView) v).getText().toString();
	}

	@Test
	public void adminCreatesDepartmentUnderParentWithLeader() {
		enterprise();
		// Built through a controller so the screen can be cycled at the end and show what the
		// pickers returned.
		ActivityController<CreateFrameworkActivity> c = Robolectric.buildActivity(CreateFrameworkActivity.class).setup();
		CreateFrameworkActivity create = c.get();
		click(create, R.id.create_framnork_text);
		// Submitting before a parent is chosen only shows a toast.
		assertEquals("请上级部门", ShadowToast.getTextOfLatestToast());

		click(create, R.id.framework_name_superior_ll);
		FrameworkXuanzeActivity parents = open(FrameworkXuanzeActivity.class, waitForNext(create));
		LinearLayout tree = (LinearLayout) parents.findViewById(R.id.framework_addview);
		// With no departments yet the parent picker lists only the root; tapping it picks it and
		// closes the picker.
		waitUntil(() -> tree.getChildCount() == 1);
		click(tree.getChildAt(0));
		assertTrue(parents.isFinishing());
		click(create, R.id.framework_name_addmin_ll);
		FrameworkAdminsActivity leaders = open(FrameworkAdminsActivity.class, waitForNext(create));
		pick((ListView) leaders.findViewById(R.id.team_detail_listview), "张三");
		assertTrue(leaders.isFinishing());
		// The cycle stands in for coming back from the pickers; the chosen parent and leader names
		// must then be on screen.
		c.pause().stop().restart().start().resume();
		assertEquals("测试企业", text(create, R.id.framework_name_superior_text));
		assertEquals("张三", text(create, R.id.framework_name_addmin_text));

		click(create, R.id.create_framnork_text);
		assertEquals("请填写部门名称", ShadowToast.getTextOfLatestToast());
		type(create, R.id.framework_name_ed, "市场部");
		type(create, R.id.descriptionEdv, "负责推广");
		click(create, R.id.create_framnork_text);
		waitUntil(create::isFinishing);
		Store.Department d = store.departments.values().stream().filter(x -> "市场部".equals(x.name)).findFirst().get();
		assertEquals(root, String.valueOf(d.parentId));
		assertEquals(member, String.valueOf(d.leaderId));
		assertEquals("负责推广", d.description);
	}

	@Test
	public void adminViewsDepartmentAndChangesNameAndLeader() {
		enterprise();
		String id = department("研发部", root, "");
		// Moves the member into the new department, so its member count reads 1 and grid item 0 is
		// that member.
		call("/employee/modifydepartment/" + root + "/" + member, adminToken, "{\"departmentId\":\"" + id + "\"}");
		FrameworkDetailActivity d = detail(id);
		assertEquals("测试企业", text(d, R.id.frameworkSuperiorTxv));
		assertEquals("1", text(d, R.id.frameworkMemberTxv));
		android.widget.GridView grid = (android.widget.GridView) d.findViewById(R.id.member_detail_gridview);
		grid.performItemClick(null, 0, 0);
		Intent next = waitForNext(d);
		assertEquals(EnterpriseMembersDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(member, next.getStringExtra("AccountId"));

		click(d, R.id.frameworkNamell);
		FrameworkSetDetailActivity set = open(FrameworkSetDetailActivity.class, waitForNext(d));
		assertEquals("研发部", text(set, R.id.text_edt));
		type(set, R.id.text_edt, "技术部");
		click(set, R.id.save_Txv);
		waitUntil(() -> text(d, R.id.frameworkNameTxv).equals("技术部"));
		assertEquals("技术部", store.departments.get(Long.valueOf(id)).name);

		click(d, R.id.frameworkDescriptionsll);
		FrameworkSetDetailActivity desc = open(FrameworkSetDetailActivity.class, waitForNext(d));
		type(desc, R.id.text_edt, "负责研发");
		click(desc, R.id.save_Txv);
		waitUntil(() -> text(d, R.id.frameworkDescriptionsTxv).equals("负责研发"));

		click(d, R.id.frameworkLeaderll);
		FrameworkAdminsActivity leaders = open(FrameworkAdminsActivity.class, waitForNext(d));
		pick((ListView) leaders.findViewById(R.id.team_detail_listview), "张三");
		waitUntil(() -> text(d, R.id.frameworkLeaderTxv).equals("张三"));
		assertEquals(member, String.valueOf(store.departments.get(Long.valueOf(id)).leaderId));
		// The name and description edits survive the later leader change.
		assertEquals("技术部 负责研发", store.departments.get(Long.valueOf(id)).name + " " + store.departments.get(Long.valueOf(id)).description);
	}

	@Test
	public void renameKeepsTheNewLeader() {
		enterprise();
		String id = department("研发部", root, member);
		FrameworkDetailActivity d = detail(id);
		click(d, R.id.frameworkLeaderll);
		// Changes the leader from the member to the admin before renaming.
		pick((ListView) open(FrameworkAdminsActivity.class, waitForNext(d)).findViewById(R.id.team_detail_listview), "管理员");
		waitUntil(() -> text(d, R.id.frameworkLeaderTxv).equals("管理员"));
		click(d, R.id.frameworkNamell);
		FrameworkSetDetailActivity set = open(FrameworkSetDetailActivity.class, waitForNext(d));
		type(set, R.id.text_edt, "技术部");
		click(set, R.id.save_Txv);
		waitUntil(() -> text(d, R.id.frameworkNameTxv).equals("技术部"));
		// The rename keeps the admin as leader rather than restoring the one the department was
		// created with.
		assertEquals(store.byLogin("13900000001").id, (long) store.departments.get(Long.valueOf(id)).leaderId);
	}

	@Test
	public void adminDeletesDepartment() throws Exception {
		enterprise();
		String id = department("研发部", root, member);
		FrameworkDetailActivity d = detail(id);
		click(d, R.id.deleteImg);
		// The delete menu lives in a `PopupWindow` outside the activity's view tree, so its view
		// is reached through the private `popupWindow` field.
		java.lang.reflect.Field f = FrameworkDetailActivity.class.getDeclaredField("popupWindow");
		f.setAccessible(true);
		click(((PopupWindow) f.get(d)).getContentView().findViewById(R.id.delete));
		assertEquals("确定要移除 研发部部门吗？", text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
		waitUntil(d::isFinishing);
		assertNull(store.departments.get(Long.valueOf(id)));
	}

	@Test
	public void rootCannotBeDeleted() {
		enterprise();
		FrameworkDetailActivity d = detail(root);
		// The root department has no delete icon even for the admin.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.deleteImg).getVisibility());
	}

	@Test
	public void nonAdminSeesTreeAndDepartmentReadOnly() {
		enterprise();
		logIn("13900000002", "123456");
		// Set after the member's login so the screens see a non-admin, as `/account/info` would
		// report.
		ApiUtils.ISADDMIN = false;
		FrameworkActivity tree = open(FrameworkActivity.class);
		// Only the root row appears because no sub-departments exist. The create button, the edit
		// rows and `image1` are hidden or disabled.
		waitUntil(() -> rows(tree).getChildCount() == 1);
		assertEquals(View.INVISIBLE, tree.findViewById(R.id.create).getVisibility());
		FrameworkDetailActivity d = detail(root);
		assertEquals("管理员", text(d, R.id.frameworkLeaderTxv));
		assertFalse(d.findViewById(R.id.frameworkNamell).isEnabled());
		assertFalse(d.findViewById(R.id.frameworkLeaderll).isEnabled());
		assertFalse(d.findViewById(R.id.frameworkDescriptionsll).isEnabled());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.image1).getVisibility());
	}
}
