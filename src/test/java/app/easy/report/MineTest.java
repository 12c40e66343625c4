/*
 * Robolectric tests cover the Me tab and the screens it leads to: profile edits, phone and
 * password changes, avatar capture and crop, support links and the update check. Each test builds
 * its own accounts through signUp, logIn or adminWithEnterprise, drives the screens, then checks
 * the store, the local database or the intents the shadows recorded. Private helpers create a
 * logged-in account, open the Me tab, follow a row to its screen, save an edited field, fill the
 * password form and pump the main looper for replies that leave the screen unchanged.
 */
package app.easy.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.easy.report.activity.*;
import app.easy.report.utils.AvatarUtil;
import stubserver.Store;

/** J18-J22, J53, J54: the Me tab, my profile, phone/e-mail, password, avatar, support and about. */
public class MineTest extends ScreenTest {

	@Test
	public void mineTabShowsMyHeaderAndBadgesAndOpensEachRow() {
		JsonObject e = adminWithEnterprise();
		long eid = e.get("enterpriseId").getAsLong();
		Store.Department d = new Store.Department();
		// The department is added straight to the store with an id from store.id(); moving the
		// admin's employee record into it gives the header a department name and a position.
		d.id = store.id(); d.enterpriseId = eid; d.name = "研发部";
		store.departments.put(d.id, d);
		Store.Employee me = store.member(eid, store.byLogin("13900000001").id);
		me.departmentId = d.id; me.positionName = "经理";
		// 新人 joins with the code, making one new member, and 别家 creates another enterprise and
		// invites the admin, making one pending invitation; the badges below wait on both.
		signUp("13900000002", "123456", "新人", e.get("joinPassword").getAsString());
		String other = signUp("13900000003", "123456", "别家", null);
		call("/enterprise/invite/" + createEnterprise(other, "别家企业").get("enterpriseId").getAsString() + "/" + me.accountId, other, null);

		HomePageActivity home = mineTab();
		// bindingTxv hides once the enterprise reply has arrived for a user who belongs to one.
		waitUntil(() -> home.findViewById(R.id.bindingTxv).getVisibility() == View.GONE);
		assertEquals("部门：研发部", text(home, R.id.departmentTxv));
		assertEquals("职位：经理", text(home, R.id.positionTxv));
		assertEquals("管理员", text(home, R.id.nameTxv));
		waitUntil(() -> home.findViewById(R.id.notice_pendingcount_txv).isShown() && home.findViewById(R.id.membersize).isShown());
		assertEquals("1", text(home, R.id.membersize));
		int[] rows = {R.id.profile_image_Layout, R.id.notice_pending_img, R.id.enterprisell, R.id.organizationll, R.id.member_management_ll,
				R.id.porject_ll, R.id.timingreportll, R.id.support_ll, R.id.about_ll};
		Class<?>[] screens = {ProfileDetailActivity.class, NewEnterpriseActivity.class, EnterpriselistActivity.class, FrameworkActivity.class,
				EnterpriseMembersActivity.class, ProjectManagementActivity.class, TimingreportActivity.class, GetSupportActivity.class,
				AboutEasyReportActivity.class};
		// Each row must start the screen at the same index in screens, so the two arrays must keep
		// the same length and order; getNextStartedActivity consumes the intent, so each check
		// sees only its own tap.
		for (int i = 0; i < rows.length; i++) {
			click(home, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void thePendingBadgeHidesOnceTheInvitationIsAnswered() {
		// This user is in no enterprise; the invitation from 别家企业 is the only pending item.
		signUp("13900000001", "123456", "张三", null);
		String token = logIn("13900000001", "123456");
		String other = signUp("13900000003", "123456", "别家", null);
		call("/enterprise/invite/" + createEnterprise(other, "别家企业").get("enterpriseId").getAsString() + "/" + store.byLogin("13900000001").id, other, null);
		ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = c.get();
		click(home, R.id.radio_button3);
		waitUntil(() -> home.findViewById(R.id.notice_pendingcount_txv).isShown());
		// The invitation is the only apply in the store, so its key is taken directly and refused
		// through the API.
		call("/enterprise/refuseinvite/" + store.applies.keySet().iterator().next(), token, null);
		// Cycling the activity through stop and restart makes the home page ask for the count
		// again; the badge hides only after that reply.
		c.pause().stop().restart().start().resume();
		waitUntil(() -> !home.findViewById(R.id.notice_pendingcount_txv).isShown());
	}

	@Test
	public void mineTabKeepsMyEnterpriseLocally() throws Exception {
		String eid = adminWithEnterprise().get("enterpriseId").getAsString();
		HomePageActivity home = mineTab();
		waitUntil(() -> home.findViewById(R.id.bindingTxv).getVisibility() == View.GONE);
		// The enterprise must have been saved in the local database under its id.
		assertEquals("测试企业", DataHelper.get(home).getEnterpriseDao().queryForId(eid).enterpriseName);
	}

	@Test
	public void aNonMemberIsSentToJoinAnEnterprise() {
		signUp("13900000001", "123456", "散人", null);
		logIn("13900000001", "123456");
		HomePageActivity home = mineTab();
		// Without an enterprise, the binding prompt shows and each enterprise row shows "请先绑定企业"
		// without starting a screen; ShadowToast.reset clears the previous toast so each row's own
		// toast is read.
		assertTrue(home.findViewById(R.id.bindingTxv).isShown());
		click(home, R.id.bindingTxv);
		assertEquals(JoiningEnterpriseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		for (int row : new int[] {R.id.organizationll, R.id.member_management_ll, R.id.porject_ll, R.id.timingreportll}) {
			ShadowToast.reset();
			click(home, row);
			assertEquals("请先绑定企业", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(home).getNextStartedActivity());
		}
	}

	@Test
	public void editMyQQAndAddress() {
		// The store's own account object is returned, so edits made through the screens show on
		// its fields.
		Store.Account me = member();
		ProfileDetailActivity profile = open(ProfileDetailActivity.class);
		assertEquals("张三", text(profile, R.id.profile_fullname_text));
		edit(profile, R.id.profile_QQ_Layout, ChangeProfileDetailActivity.class, "123456789");
		edit(profile, R.id.profile_address_area, ChangeProfileDetailActivity.class, "人民路1号");
		assertEquals("123456789", me.QQ);
		assertEquals("人民路1号", me.address);
		// The unchanged full name shows that each edit wrote only its own field.
		assertEquals("张三", me.fullName);
		// A fresh screen must show the saved values from the server.
		profile = open(ProfileDetailActivity.class);
		assertEquals("123456789", text(profile, R.id.profile_QQ_text));
		assertEquals("人民路1号", text(profile, R.id.profile_address_text));
	}

	@Test
	public void changeMyPhoneWithACode() {
		Store.Account me = member();
		// row() taps the phone row and returns its intent, which carries the current phone as the
		// field's starting text.
		Activity change = open(ChangePhoneAndEmailActivity.class, row(open(ProfileDetailActivity.class), R.id.profile_phone_area, ChangePhoneAndEmailActivity.class));
		assertEquals("13900000001", text(change, R.id.phoneAndEmailEdt));
		type(change, R.id.phoneAndEmailEdt, "13900000009");
		click(change, R.id.provingTxv);
		waitForToast("验证码已发送");
		// The code sent to the new number is read back from store.codes.
		type(change, R.id.provingEdt, store.codes.get("13900000009"));
		click(change, R.id.nextStepTxv);
		waitUntil(change::isFinishing);
		assertEquals("13900000009", me.phone);
		// The account in the local database must also carry the new phone.
		assertEquals("13900000009", DataHelper.get(change).getAccount().getPhone());
	}

	@Test
	public void theCodeButtonTakesItsColoursWhileCountingAndAfter() {
		member();
		Activity change = open(ChangePhoneAndEmailActivity.class, new Intent().putExtra("title", "修改手机").putExtra("body", "13900000001"));
		type(change, R.id.phoneAndEmailEdt, "13900000009");
		click(change, R.id.provingTxv);
		waitForToast("验证码已发送");
		ColorDrawable button = (ColorDrawable) change.findViewById(R.id.provingTxv).getBackground();
		// While counting down the button takes the login_bg colour; after 120 idled seconds on the
		// main looper it must show blue.
		assertEquals(change.getResources().getColor(R.color.login_bg), button.getColor());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals(change.getResources().getColor(R.color.blue), button.getColor());
	}

	@Test
	public void aWrongCodeOrATakenPhoneLeavesMyPhone() {
		Store.Account me = member();
		signUp("13900000002", "123456", "李四", null);
		Intent intent = new Intent().putExtra("title", "修改手机").putExtra("body", "13900000001");
		// Two failing cases: the wrong code "x" for a free number, and the right code for 李四's
		// number, which is taken; neither changes the screen, so settle waits for the reply.
		for (String phone : new String[] {"13900000009", "13900000002"}) {
			Activity change = open(ChangePhoneAndEmailActivity.class, intent);
			type(change, R.id.phoneAndEmailEdt, phone);
			click(change, R.id.provingTxv);
			// Waiting for the code to reach the store ensures the send request finished before the
			// next step is tapped.
			waitUntil(() -> store.codes.containsKey(phone));
			type(change, R.id.provingEdt, phone.endsWith("9") ? "x" : store.codes.get(phone));
			click(change, R.id.nextStepTxv);
			settle();
			assertFalse(change.isFinishing());
			assertEquals("13900000001", me.phone);
		}
	}

	@Test
	public void changeMyPassword() {
		member();
		Activity change = open(ChangePasswordActivity.class, row(open(ProfileDetailActivity.class), R.id.profile_chagePassword_Layout, ChangePasswordActivity.class));
		password(change, "123456", "654321", "654321");
		waitForToast("修改成功");
		assertTrue(change.isFinishing());
		// Logging in with the new password must succeed with errCode 0, and the old one must be
		// refused with "密码错误".
		assertEquals(0, call("/account/login", null, "{\"account\":\"13900000001\",\"password\":\"654321\"}").get("errCode").getAsInt());
		assertEquals("密码错误", call("/account/login", null, "{\"account\":\"13900000001\",\"password\":\"123456\"}").get("msg").getAsString());
	}

	@Test
	public void aWrongOldPasswordOrAShortOrUnmatchedNewOneIsRefused() {
		Store.Account me = member();
		Activity change = open(ChangePasswordActivity.class);
		// Length and match are checked without a request, so their toasts are read at once; the
		// wrong old password needs the server's answer, hence waitForToast.
		password(change, "123456", "12345", "12345");
		assertEquals("密码太短，要大于6位", ShadowToast.getTextOfLatestToast());
		password(change, "123456", "654321", "654322");
		assertEquals("两次输入的密码不相同", ShadowToast.getTextOfLatestToast());
		password(change, "000000", "654321", "654321");
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		assertEquals("123456", me.password);
	}

	@Test
	public void changeMyAvatarFromTheGalleryOrTheCamera() throws Exception {
		Store.Account me = member();
		ProfileDetailActivity profile = open(ProfileDetailActivity.class);
		click(profile, R.id.profile_image_Layout);
		// Dialog item 0 starts the camera; its output URI must become the crop's input.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

		click(profile, R.id.profile_image_Layout);
		// Dialog item 1 picks from the gallery; the picked URI must become the crop's input.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		Uri picked = Uri.parse("content://media/internal/images/media/7");
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		assertEquals(200, crop.getIntExtra("outputX", 0));
		// The test writes a 200x200 JPEG where the crop says it will write its output, then
		// reports the crop done, so the upload sends exactly these bytes.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, b);
		byte[] jpeg = b.toByteArray();
		AvatarUtil.createPath();
		try (FileOutputStream o = new FileOutputStream(out)) { o.write(jpeg); }
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		// the reload after the upload shows the uploaded 200x200 picture, not the 64x64 default
		ImageView avatar = (ImageView) profile.findViewById(R.id.profile_imageview);
		waitUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);
		// The stored avatar is a URL beginning with Store.BASE; the rest is the key in
		// store.images, and both that entry and the URL must return the written bytes.
		String path = me.avatar.substring(Store.BASE.length());
		assertArrayEquals(jpeg, store.images.get(path));
		assertArrayEquals(jpeg, new java.net.URL(me.avatar).openStream().readAllBytes());
	}

	@Test
	public void theMeTabsAvatarStartsThePickAndCropChain() {
		member();
		HomePageActivity home = mineTab();
		// The Me tab's avatar opens the same dialog, so item 1 starts the gallery pick and the
		// picked URI feeds the crop.
		click(home, R.id.mineImg);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, shadowOf(home).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void getSupportByWebCallOrMail() {
		GetSupportActivity support = open(GetSupportActivity.class);
		click(support, R.id.http_ll);
		Intent web = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.sample-host.example", web.getDataString());
		click(support, R.id.phone_ll);
		Intent phone = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, phone.getAction());
		assertEquals("tel:000-00000000", phone.getDataString());
		click(support, R.id.email_ll);
		// The mail row starts a chooser whose EXTRA_INTENT holds the send intent checked below.
		Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Arrays.asList("support@sample-host.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("获取支持", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutShowsTheVersionAndSaysItIsUpToDate() {
		AboutEasyReportActivity about = open(AboutEasyReportActivity.class);
		assertEquals("版本号：V1.0", text(about, R.id.code_txv));
		// With the store's version left as it is, the update check reports the app as current.
		click(about, R.id.update_ll);
		waitForToast("当前已是最新版本");
	}

	@Test
	public void aNewerPackageIsDownloadedAndRefusedWhenItsSignatureDiffers() throws Exception {
		// Raising the version code, under the property name as the code spells it, makes the check
		// offer a download.
		store.version.addProperty("VersioinCode", "2");
		store.version.addProperty("VersionName", "2.0");
		AboutEasyReportActivity about = open(AboutEasyReportActivity.class);
		click(about, R.id.update_ll);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本" + store.version.get("VersionName").getAsString() + "确定要下载吗？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("安装包校验失败");
		File apk = new File(Environment.getExternalStorageDirectory(), store.version.get("VersionName").getAsString());
		// The download is saved in external storage under the version name and must match the
		// package file byte for byte; its signature check fails, so no install screen starts.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/app.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertEquals(null, shadowOf(about).getNextStartedActivity());
	}

	/** A member (13900000001, 张三, password 123456) of an enterprise, logged in. */
	private Store.Account member() {
		signUp("13900000001", "123456", "张三", null);
		logIn("13900000001", "123456");
		// The store's own account object, so callers see later changes on its fields.
		return store.byLogin("13900000001");
	}

	private HomePageActivity mineTab() {
		HomePageActivity home = open(HomePageActivity.class);
		// radio_button3 is the tab that shows the Me page.
		click(home, R.id.radio_button3);
		return home;
	}

	private static Intent row(Activity from, int id, Class<?> screen) {
		click(from, id);
		// getNextStartedActivity consumes the intent; returning it lets the caller open the screen
		// with its extras.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void edit(Activity profile, int id, Class<? extends Activity> screen, String value) {
		Activity edit = open(screen, row(profile, id, screen));
		type(edit, R.id.text_edt, value);
		click(edit, R.id.save_Txv);
		// Waiting until the screen finishes lets the save reply land before the caller checks the
		// store.
		waitUntil(edit::isFinishing);
	}

	private static void password(Activity a, String old, String next, String again) {
		type(a, R.id.old_password, old);
		type(a, R.id.new_password, next);
		type(a, R.id.verify_new_password, again);
		click(a, R.id.changeTxv);
	}

	/** Lets an answer that changes nothing on screen arrive. */
	private static void settle() {
		// Twenty rounds of idling the main looper with 25 ms sleeps give background replies about
		// half a second to post and run, after which callers assert that nothing changed.
		for (int i = 0; i < 20; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			try { Thread.sleep(25); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
	}
}

