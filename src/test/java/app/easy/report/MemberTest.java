/*
 * Robolectric tests drive the enterprise member screens and the invitation screens, then check
 * both the views and the server's store records after each action. The @Before method creates an
 * admin-owned enterprise and a member, 张三, who joined it with its join password. It also signs up
 * 李四 and sets the static ApiUtils.ISADDMIN flag, which some tests reset. Small helpers turn a
 * login into an account id, an employee record or a detail-screen intent; follow checks and opens
 * the next started screen; field reads a private field by reflection. Contacts serves fixed rows
 * as the phone's address book, and two tests hold the store's lock so that replies wait while they
 * tap.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.easy.report.activity.ChangeEnterpriseMemberActivity;
import app.easy.report.activity.ContactCreateActivity;
import app.easy.report.activity.ContactDetailActivity;
import app.easy.report.activity.ContactPhoneActivity;
import app.easy.report.activity.EmailContactActivity;
import app.easy.report.activity.EmployeeFrameworkChangeActivity;
import app.easy.report.activity.EnterpriseMembersActivity;
import app.easy.report.activity.EnterpriseMembersDetailActivity;
import app.easy.report.activity.HomePageActivity;
import app.easy.report.activity.NewMemberListActivtiy;
import app.easy.report.http.ApiUtils;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Store;

/** J33-J40: members of the enterprise, and inviting people. */
public class MemberTest extends ScreenTest {
	/**
	 * The admin's enterprise as returned by adminWithEnterprise; tests read its enterpriseId and
	 * joinPassword from it.
	 */
	JsonObject ent;
	/**
	 * Enterprise id taken from ent, used by member() to find employee records in this enterprise.
	 */
	long eid;

	/** The device's contacts, as the contacts provider answers PhoneUtil's query. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a name followed by a phone number. The field is static, so it is set before
		 * the provider is created and keeps its value for later tests; the empty default yields an
		 * empty cursor.
		 */
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller projected, and addRow fills them in
			// order, so each row must hold exactly as many values as the projection has columns or
			// MatrixCursor throws; selection, arguments and sort order are ignored, so every query
			// gets all rows in array order.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) c.addRow(r);
			return c;
		}

		/**
		 * Returning true marks the provider as loaded; the remaining write methods change nothing.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The admin logged in with an enterprise that 张三 (13900000002) joined with its code; 李四 (13900000003) is registered elsewhere. */
	@Before
	public void adminAndMember() {
		ent = adminWithEnterprise();
		eid = ent.get("enterpriseId").getAsLong();
		// The enterprise must exist first because 张三 signs up with its join password; 李四 signs up
		// with null instead.
		signUp("13900000002", "123456", "张三", ent.get("joinPassword").getAsString());
		signUp("13900000003", "123456", "李四", null);
		// ISADDMIN is static and survives between tests in the same JVM, so each test starts from
		// true here and tests needing the other value set it to false afterwards.
		ApiUtils.ISADDMIN = true;
	}

	long id(String login) {
		// Looks the account up by login; an unknown login yields null and this dereference throws.
		return store.byLogin(login).id;
	}

	Store.Employee member(String login) {
		// Employee record of that account in this enterprise; adminRemovesAMember expects null
		// here once the member has been removed.
		return store.member(eid, id(login));
	}

	Intent detailOf(String login) {
		// The detail screen reads the account id as a string extra, hence String.valueOf.
		return new Intent().putExtra("AccountId", String.valueOf(id(login)));
	}

	/** Opens the screen that the given one started, checking that it is that screen. */
	static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
		Intent next = waitForNext(from);
		// Failing on the class name here reports a wrong screen before open builds it with the
		// same intent, so the opened screen receives the original extras.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass is not found and the exception is rethrown unchecked.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void membersByDepartmentWithNewMembers() {
		// The flag is cleared although the admin is logged in; the new-members row is still
		// expected to show further down.
		ApiUtils.ISADDMIN = false;
		HomePageActivity home = open(HomePageActivity.class);
		click(home, R.id.radio_button3);
		// Waiting for the Me tab's count makes sure its load has finished before the
		// member-management row is tapped.
		waitUntil(() -> home.findViewById(R.id.membersize).getVisibility() == View.VISIBLE);
		click(home, R.id.member_management_ll);
		EnterpriseMembersActivity a = follow(home, EnterpriseMembersActivity.class);
		ViewGroup sections = (ViewGroup) a.findViewById(R.id.framework_addview);
		// Sections are added as replies arrive, so both the section count and the count label are
		// awaited before the texts are read; the first section lists the admin and the second,
		// 未分配, lists 张三.
		waitUntil(() -> sections.getChildCount() == 2 && text(a, R.id.membersize).equals("1"));
		assertEquals("[测试企业] [管理员] [未分配] [张三] ", StartTest.texts(sections));
		assertEquals(View.VISIBLE, a.findViewById(R.id.new_member_ll).getVisibility());
		// Tapping the first row inside the second section's row container must start the detail
		// screen with 张三's account id.
		click(((ViewGroup) sections.getChildAt(1).findViewById(R.id.addviewll)).getChildAt(0));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(EnterpriseMembersDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(String.valueOf(id("13900000002")), detail.getStringExtra("AccountId"));

		click(a, R.id.new_member_ll);
		NewMemberListActivtiy list = follow(a, NewMemberListActivtiy.class);
		ListView lv = (ListView) list.findViewById(R.id.team_detail_listview);
		// 张三, who joined with the code, is the one new member expected.
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		assertEquals("新成员", text(list, R.id.title_Txv));
		// A null view at position 0 stands for tapping the only row.
		lv.performItemClick(null, 0, 0);
		assertEquals(String.valueOf(id("13900000002")), waitForNext(list).getStringExtra("AccountId"));
	}

	@Test
	public void nonAdminSeesNoNewMembersRow() {
		// Logging in as 张三 replaces the admin session set up in @Before.
		logIn("13900000002", "123456");
		ApiUtils.ISADDMIN = false;
		EnterpriseMembersActivity a = open(EnterpriseMembersActivity.class);
		waitUntil(() -> text(a, R.id.membersize).equals("1"));
		assertEquals(View.GONE, a.findViewById(R.id.new_member_ll).getVisibility());
	}

	@Test
	public void memberDetails() {
		// Values set directly on the store's records are what the detail reply carries, so the
		// screen must show them.
		store.byLogin("13900000002").address = "北京";
		member("13900000002").jobNumber = "A7";
		EnterpriseMembersDetailActivity d = open(EnterpriseMembersDetailActivity.class, detailOf("13900000002"));
		waitUntil(() -> text(d, R.id.team_profile_new_name).equals("张三"));
		assertEquals("A7", text(d, R.id.team_profile_jobnumber_text));
		assertEquals("13900000002", text(d, R.id.team_profile_phone_text));
		assertEquals("北京", text(d, R.id.team_profile_address_text));
		// The remove row shows for the admin viewing someone else; adminsOwnDetailHasNoRemove
		// covers the admin's own detail.
		assertEquals(View.VISIBLE, d.findViewById(R.id.team_delete_ll).getVisibility());
	}

	@Test
	public void adminEditsAMember() {
		EnterpriseMembersDetailActivity d = open(EnterpriseMembersDetailActivity.class, detailOf("13900000002"));
		waitUntil(() -> text(d, R.id.team_profile_new_name).equals("张三"));
		// Both rows open the same edit screen, and the ternary picks the value typed for each;
		// waiting for isFinishing lets each save reply land before the next row is tapped.
		for (int row : new int[] { R.id.team_profile_jobnumber_text, R.id.team_profile_Position_text }) {
			click(d, row);
			ChangeEnterpriseMemberActivity c = follow(d, ChangeEnterpriseMemberActivity.class);
			type(c, R.id.text_edt, row == R.id.team_profile_jobnumber_text ? "B12" : "工程师");
			click(c, R.id.save_Txv);
			waitUntil(c::isFinishing);
		}
		assertEquals("B12", member("13900000002").jobNumber);
		assertEquals("工程师", member("13900000002").positionName);

		click(d, R.id.team_profile_DepartmentName_text);
		EmployeeFrameworkChangeActivity f = follow(d, EmployeeFrameworkChangeActivity.class);
		ViewGroup tree = (ViewGroup) f.findViewById(R.id.framework_addview);
		// The tree's one child is the enterprise itself; choosing it sets the member's department
		// id to the enterprise id, as checked below.
		waitUntil(() -> tree.getChildCount() == 1);
		click(tree.getChildAt(0));
		waitUntil(() -> text(d, R.id.team_profile_DepartmentName_text).equals("测试企业"));
		assertEquals(Long.valueOf(eid), member("13900000002").departmentId);

		click(d, R.id.canCreateProjectImg);
		// The project switch is stored as the string "1", and the store is polled because the
		// request runs in the background.
		waitUntil(() -> "1".equals(member("13900000002").canCreateProject));
	}

	@Test
	public void adminTapsRowsBeforeTheDetailLoads() {
		EnterpriseMembersDetailActivity d;
		synchronized (store) { // the stand-in answers under this lock, so the detail's reply waits
			d = open(EnterpriseMembersDetailActivity.class, detailOf("13900000002"));
			click(d, R.id.canCreateProjectImg);
			click(d, R.id.team_profile_jobnumber_text);
			click(d, R.id.team_profile_Position_text);
		}
		// Once the lock is released the detail reply arrives; none of the early taps may have
		// started a screen or flipped the project flag, which stays "0".
		waitUntil(() -> text(d, R.id.team_profile_new_name).equals("张三"));
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("0", member("13900000002").canCreateProject);
	}

	@Test
	public void adminRemovesAMember() {
		EnterpriseMembersDetailActivity d = open(EnterpriseMembersDetailActivity.class, detailOf("13900000002"));
		waitUntil(() -> text(d, R.id.team_profile_new_name).equals("张三"));
		click(d, R.id.team_delete_ll);
		// A successful removal shows its toast, finishes the screen and deletes the employee
		// record.
		waitForToast("移除成功");
		assertTrue(d.isFinishing());
		assertNull(member("13900000002"));
	}

	@Test
	public void adminsOwnDetailHasNoRemove() {
		// This login belongs to the admin created by adminWithEnterprise, whose own detail must
		// hide the remove row.
		EnterpriseMembersDetailActivity d = open(EnterpriseMembersDetailActivity.class, detailOf("13900000001"));
		waitUntil(() -> text(d, R.id.team_profile_new_name).equals("管理员"));
		assertEquals(View.GONE, d.findViewById(R.id.team_delete_ll).getVisibility());
	}

	@Test
	public void searchAUserAndInvite() {
		EnterpriseMembersActivity m = open(EnterpriseMembersActivity.class);
		click(m, R.id.addmember);
		ContactCreateActivity c = follow(m, ContactCreateActivity.class);
		// The search takes a phone number; 李四 is not in this enterprise, so the add button is
		// expected to show.
		type(c, R.id.contact_email_edtext, "13900000003");
		click(c, R.id.contact_findpeople_btn);
		ContactDetailActivity d = follow(c, ContactDetailActivity.class);
		waitUntil(() -> text(d, R.id.profile_fullname_text).equals("李四"));
		assertEquals(View.VISIBLE, d.findViewById(R.id.add_contact_seek_btn).getVisibility());
		click(d, R.id.add_contact_seek_btn);
		waitForToast("邀请成功");
		assertTrue(d.isFinishing());
		// Logging in as 李四 through the API confirms the invitation was stored as a pending notice
		// naming the enterprise.
		String token = call("/account/login", null, "{\"account\":\"13900000003\",\"password\":\"123456\"}").get("token").getAsString();
		assertEquals("测试企业", call("/notice/pending", token, null).getAsJsonArray("data").get(0).getAsJsonObject().get("enterpriseName").getAsString());
	}

	@Test
	public void searchRules() {
		ContactCreateActivity c = open(ContactCreateActivity.class);
		// An empty search shows a toast and starts no screen.
		click(c, R.id.contact_findpeople_btn);
		assertEquals("请输入搜索关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());

		type(c, R.id.contact_email_edtext, "13900000002");
		click(c, R.id.contact_findpeople_btn);
		ContactDetailActivity d = follow(c, ContactDetailActivity.class);
		waitUntil(() -> text(d, R.id.profile_fullname_text).equals("张三"));
		// Searching for someone already in the enterprise hides the add button.
		assertEquals(View.GONE, d.findViewById(R.id.add_contact_seek_btn).getVisibility());
	}

	@Test
	public void inviteFromPhoneContacts() {
		// Two numbers belong to accounts created in @Before, one to nobody, and one is a short
		// service number; the spaces and dashes check that separators are stripped before lookup.
		Contacts.rows = new String[][] { { "张三", "139 0000 0002" }, { "李四", "139-0000-0003" }, { "王五", "137-0000-0000" }, { "客服", "10086" } };
		// Registering under ContactsContract.AUTHORITY routes the app's contact queries to
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ContactCreateActivity c = open(ContactCreateActivity.class);
		click(c, R.id.phone_contacts);
		Intent next = waitForNext(c);
		assertEquals(ContactPhoneActivity.class.getName(), next.getComponent().getClassName());
		// The extra holds the numbers with separators removed; the five-digit service number is
		// not in it.
		assertEquals("[13900000002, 13900000003, 13700000000]", next.getStringArrayListExtra("Phone").toString());
		ContactPhoneActivity p = open(ContactPhoneActivity.class, next);
		ListView lv = (ListView) p.findViewById(R.id.contact_phones_list);
		waitUntil(() -> lv.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		View[] views = new View[4];
		for (int i = 0; i < 4; i++) {
			// Rows are built straight from the adapter so all four exist whatever the list's size;
			// each row gives the index letter, name, number as stored in contacts and action
			// label.
			views[i] = lv.getAdapter().getView(i, null, lv);
			for (int id : new int[] { R.id.list_contact_side, R.id.list_contact_phone_name, R.id.list_contact_phone_email, R.id.list_contact_phone_add })
				rows.append(((TextView) views[i].findViewById(id)).getText()).append(' ');
		}
		// Rows are sorted by index letter K, L, W, Z; the enterprise member reads "已添加", the
		// registered outsider "邀请加入" and the other numbers "邀请注册".
		assertEquals("K 客服 10086 邀请注册 L 李四 139-0000-0003 邀请加入 W 王五 137-0000-0000 邀请注册 Z 张三 139 0000 0002 已添加 ", rows.toString());

		TextView invite = (TextView) views[1].findViewById(R.id.list_contact_phone_add);
		// Inviting 李四 from row 1 stores one apply and relabels the row.
		click(invite);
		waitUntil(() -> invite.getText().toString().equals("已邀请"));
		assertEquals(1, store.applies.size());
		// 王五's number has no account, so the tap opens an SMS composer to the number as written;
		// it is started from the application context, hence the application's shadow.
		click(views[2].findViewById(R.id.list_contact_phone_add));
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("smsto:137-0000-0000", sms.getDataString());
		assertEquals("易报注册", sms.getStringExtra("sms_body"));

		View bar = p.findViewById(R.id.sidrbar);
		// 22.5/27 of the height lands midway into slot index 22 when the bar is split into 27
		// equal slots; the assertions expect that slot to read W and the list to select row 2,
		// 王五's.
		float y = bar.getHeight() * 22.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("W", text(p, R.id.dialog));
		assertEquals(2, lv.getSelectedItemPosition());
	}

	@Test
	public void inviteByEmail() {
		ContactCreateActivity c = open(ContactCreateActivity.class);
		click(c, R.id.email_contacts);
		EmailContactActivity e = follow(c, EmailContactActivity.class);
		ViewGroup rows = (ViewGroup) e.findViewById(R.id.contact_layout);
		((TextView) rows.getChildAt(0).findViewById(R.id.contact_email_edtext)).setText("a@example.com");
		// Tapping add on the first row appends a second entry row, filled on the next line.
		click(rows.getChildAt(0).findViewById(R.id.add_Txv));
		((TextView) rows.getChildAt(1).findViewById(R.id.contact_email_edtext)).setText("b@example.com");
		click(e, R.id.sendTxv);
		waitForToast("邀请邮件已发送");
		assertTrue(e.isFinishing());
		// One invitation email per address, each containing the join password.
		assertEquals(2, store.outbox.stream().filter(m -> m.kind.equals("email") && m.text.contains(ent.get("joinPassword").getAsString())).count());
	}

	@Test
	public void inviteByEmailSendsTheAddedAddresses() {
		EmailContactActivity e = open(EmailContactActivity.class);
		ViewGroup rows = (ViewGroup) e.findViewById(R.id.contact_layout);
		// Each pass fills the current last row and taps its add, leaving two filled rows and a
		// third empty one.
		for (String address : new String[] {"a@example.com", "b@example.com"}) {
			((TextView) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.contact_email_edtext)).setText(address);
			click(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.add_Txv));
		}
		((TextView) rows.getChildAt(0).findViewById(R.id.contact_email_edtext)).setText("a@example");
		// After this tap on the second row's image, its address is absent from the outbox.
		click(rows.getChildAt(1).findViewById(R.id.contact_email_image));
		TextView last = (TextView) rows.getChildAt(2).findViewById(R.id.contact_email_edtext);
		last.setText("c@example");
		// The last field is still validated although it was never added: "c@example" is refused
		// with a format toast, and once emptied it is skipped.
		click(e, R.id.sendTxv);
		waitForToast("邮箱格式不正确");
		last.setText("");
		click(e, R.id.sendTxv);
		waitForToast("邀请邮件已发送");
		assertEquals("[a@example.com]", store.outbox.stream().filter(m -> m.kind.equals("email")).map(m -> m.to).collect(java.util.stream.Collectors.toList()).toString());
	}

	@Test
	public void inviteThroughQQAndWeChat() {
		ContactCreateActivity c = open(ContactCreateActivity.class);
		// The share rows need the enterprise loaded, so the test waits until the private field is
		// set before tapping.
		waitUntil(() -> field(c, "enterprise") != null);
		click(c, R.id.qq_contacts);
		click(c, R.id.weixin_contacts);
		// OnekeyShare.shared records each share in order, so the last two entries come from the QQ
		// and then the WeChat tap.
		OnekeyShare qq = OnekeyShare.shared.get(OnekeyShare.shared.size() - 2), wx = OnekeyShare.shared.get(OnekeyShare.shared.size() - 1);
		assertEquals(QQ.NAME + " " + Wechat.NAME, qq.platform + " " + wx.platform);
		assertEquals("管理员邀请你使用易报", wx.title);
		// The share link carries the inviter's account id and the enterprise's join password.
		assertEquals("https://server.example/app/share?inviterid=" + id("13900000001") + "&joinpassword=" + ent.get("joinPassword").getAsString(), qq.url);
		assertTrue(wx.imagePath.endsWith("/logo.jpg"));
	}

	@Test
	public void inviteRowsBeforeTheEnterpriseLoads() {
		// Counting first lets the final assertion show that taps made before the enterprise reply
		// added no share.
		int shares = OnekeyShare.shared.size();
		synchronized (store) { // the stand-in answers under this lock, so the enterprise's reply waits
			ContactCreateActivity c = open(ContactCreateActivity.class);
			click(c, R.id.qq_contacts);
			click(c, R.id.weixin_contacts);
		}
		assertEquals(shares, OnekeyShare.shared.size());
	}
}
