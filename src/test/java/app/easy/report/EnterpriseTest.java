/*
 * Robolectric tests that drive the enterprise screens: joining by code, invitations, the
 * enterprise list, creating and registering an enterprise, the profile and its edits, handing over
 * the admin role, sharing, leaving and paying. Each test then checks both the views and the
 * server-side records kept in store. Accounts and enterprises come from ScreenTest helpers such as
 * adminWithEnterprise, member and logIn. Picker screens are opened from the intent their caller
 * started, and the form is later cycled through pause, stop, restart, start and resume before its
 * fields are read. beforeTheAnswers and the payment test add an interceptor to the client from
 * HttpUtil.getNewHttpClient, so a screen can be used while its requests are still held.
 */
package app.easy.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.easy.report.activity.ChangeCityActivity;
import app.easy.report.activity.ChangeEnterpriseTextActivity;
import app.easy.report.activity.ChangeIndustrylistActivity;
import app.easy.report.activity.ChangeProvinceActivity;
import app.easy.report.activity.CityActivity;
import app.easy.report.activity.CreateEnterpriseActivity;
import app.easy.report.activity.DeleteEnterpriseActivity;
import app.easy.report.activity.EnterpriseAdminsActivity;
import app.easy.report.activity.EnterpriseDetailActivity;
import app.easy.report.activity.EnterpriselistActivity;
import app.easy.report.activity.IndustrylistActivity;
import app.easy.report.activity.PaymentActivity;
import app.easy.report.activity.PaymentIntroductionActivity;
import app.easy.report.activity.ProvinceActivity;
import app.easy.report.activity.RegisterActivity;
import app.easy.report.activity.RegisterEnterpriseActivity;
import app.easy.report.http.ApiUtils;
import app.easy.report.http.HttpUtil;
import app.easy.report.activity.JoiningEnterpriseActivity;
import app.easy.report.activity.NewEnterpriseActivity;
import app.easy.report.utils.AvatarUtil;
import app.easy.report.utils.SharePreferenceUtil;
import billing.PayStandIn;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.Store;

/** J23-J32: enterprises, from joining one to paying for its membership. */
public class EnterpriseTest extends ScreenTest {

	/** A second account (13900000002, password 654321) signed up; answers its token. */
	private String member() {
		// Tests that act as this second account call logIn with the same phone and password
		// afterwards, so these two values must stay in step with those calls.
		return signUp("13900000002", "654321", "成员", null);
	}

	/**
	 * Server-side user id for a login, compared with the member, admin and working-enterprise ids
	 * that the store keeps.
	 */
	private long id(String login) {
		return store.byLogin(login).id;
	}

	@Test
	public void joinsAnEnterpriseByItsCode() {
		// The returned enterprise JSON carries joinPassword, the code a member types to join, and
		// enterpriseId, used for the store checks.
		JsonObject e = adminWithEnterprise();
		member();
		// Logging in as the second account makes it the one whose join request is sent.
		logIn("13900000002", "654321");
		JoiningEnterpriseActivity join = open(JoiningEnterpriseActivity.class);
		type(join, R.id.enterpriseEdt, e.get("joinPassword").getAsString());
		click(join, R.id.joining_Txv);
		waitForToast("加入成功");
		// A successful join closes the screen, and the store lookup proves the membership was
		// written rather than only toasted.
		assertTrue(join.isFinishing());
		assertNotNull(store.member(e.get("enterpriseId").getAsLong(), id("13900000002")));
	}

	@Test
	public void aWrongJoinCodeIsRefused() {
		adminWithEnterprise();
		JoiningEnterpriseActivity join = open(JoiningEnterpriseActivity.class);
		// With the field still empty, the click only gives the enter-the-code prompt.
		click(join, R.id.joining_Txv);
		waitForToast("请输入企业唯一码");
		// Generated codes are six digits (the create test checks this), so a code ending in a
		// letter cannot match and the does-not-exist toast follows.
		type(join, R.id.enterpriseEdt, "000000x");
		click(join, R.id.joining_Txv);
		waitForToast("企业唯一码不存在");
		// A refused code leaves the screen open so the user can try again.
		assertTrue(!join.isFinishing());
	}

	@Test
	public void acceptsOneInvitationAndRefusesAnother() {
		JsonObject first = adminWithEnterprise();
		// logIn returns the admin's token, which is then used to create a second enterprise and to
		// send both invitations.
		String admin = logIn("13900000001", "123456");
		JsonObject second = createEnterprise(admin, "第二企业");
		member();
		// Each enterprise invites the member through the API, so the member has two pending
		// invitations.
		for (JsonObject e : new JsonObject[] { first, second })
			call("/enterprise/invite/" + e.get("enterpriseId").getAsString() + "/" + id("13900000002"), admin, null);
		logIn("13900000002", "654321");
		NewEnterpriseActivity notices = open(NewEnterpriseActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.switch_enterprise_add_list);
		// The adapter is set only once the invitations have loaded, so it is checked for null
		// before its count is read.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row 0 is the first enterprise's invitation, as the store checks at the end confirm;
		// after it is accepted, the list shrinks and the new row 0 is the second enterprise's
		// invitation, which is then refused.
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.employeeapply_yes_text));
		waitForToast("已经加入该企业");
		waitUntil(() -> list.getAdapter().getCount() == 1);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.employeeapply_no_text));
		waitForToast("拒绝加入该企业");
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertNotNull(store.member(first.get("enterpriseId").getAsLong(), id("13900000002")));
		assertNull(store.member(second.get("enterpriseId").getAsLong(), id("13900000002")));
	}

	@Test
	public void listsMyEnterprisesAndSwitchesTheWorkingOne() {
		JsonObject first = adminWithEnterprise();
		// After the second enterprise is created, the list header shows its name and the first
		// enterprise becomes the only child of add_enterprisell.
		createEnterprise(logIn("13900000001", "123456"), "第二企业");
		logIn("13900000001", "123456");
		EnterpriselistActivity list = open(EnterpriselistActivity.class);
		waitUntil(() -> text(list, R.id.enterprise_nameTxv).equals("第二企业"));
		LinearLayout others = (LinearLayout) list.findViewById(R.id.add_enterprisell);
		assertEquals(1, others.getChildCount());
		click(others.getChildAt(0));
		// The switch is confirmed through the yes button of the dialog that the row click opened.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.yes));
		waitUntil(() -> text(list, R.id.enterprise_nameTxv).equals("测试企业"));
		// The switch is checked in both places it is kept: the ENTERPRISE preference holds the id
		// as a string, and the store records it as the user's working enterprise.
		assertEquals(first.get("enterpriseId").getAsString(), SharePreferenceUtil.getParam("ENTERPRISE", ""));
		assertEquals((Long) first.get("enterpriseId").getAsLong(), store.byLogin("13900000001").working);
	}

	@Test
	public void createsAnEnterpriseWithIndustriesRegionAndLogo() throws Exception {
		member();
		logIn("13900000002", "654321");
		// The controller is kept so that the form can later be cycled through its lifecycle after
		// the pickers close.
		ActivityController<CreateEnterpriseActivity> c = createFromTheList();
		CreateEnterpriseActivity create = c.get();
		type(create, R.id.enterpriseNameEdt, "新企业");
		type(create, R.id.aliasNameEdt, "新");
		type(create, R.id.addressEdt, "深南大道1号");
		click(create, R.id.industryTxv);
		IndustrylistActivity industries = open(IndustrylistActivity.class, waitForNext(create));
		LinearLayout rows = (LinearLayout) industries.findViewById(R.id.industry_list_listview);
		// The industry picker fills nine rows, and the indices below refer to that fixed order.
		waitUntil(() -> rows.getChildCount() == 9);
		// Rows 1 and 2 are picked, and row 4 is picked and then unpicked, so only the first two
		// stay selected: 软件开发 and 互联网服务, ids 11 and 12 in the store check below.
		click(rows.getChildAt(1));
		click(rows.getChildAt(2));
		click(rows.getChildAt(4));
		click(rows.getChildAt(4));
		// The picker is closed by finishing it, not through a button, and its choice is read back
		// when the form returns.
		industries.finish();
		click(create, R.id.areaTxv);
		ProvinceActivity provinces = open(ProvinceActivity.class, waitForNext(create));
		// Picking a province opens the city list, whose intent is started by the province screen
		// and not by the form.
		pick((ListView) provinces.findViewById(R.id.province_listview), "广东");
		CityActivity cities = open(CityActivity.class, waitForNext(provinces));
		pick((ListView) cities.findViewById(R.id.province_listview), "深圳");
		// The field texts are checked only after this lifecycle cycle; 广东 深圳 is stored as province
		// 3 and city 302.
		c.pause().stop().restart().start().resume();
		assertEquals("软件开发,互联网服务", text(create, R.id.industryTxv));
		assertEquals("广东 深圳", text(create, R.id.areaTxv));
		// Item 1 of the avatar dialog starts the album pick, and its result is returned as a
		// content URI.
		click(create, R.id.headPortraitImg);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		// A 300x300 bitmap is saved under the name teamcreate before the next started activity is
		// answered with no data; the logo stored for the enterprise must later be non-empty.
		AvatarUtil.saveBitmap("teamcreate", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, null);
		click(create, R.id.CompleteRegistrationTxv);
		waitUntil(create::isFinishing);
		// The store holds only this enterprise, so its first value is the new one.
		Store.Enterprise e = store.enterprises.values().iterator().next();
		assertEquals(e.id + "", SharePreferenceUtil.getParam("ENTERPRISE", ""));
		// All six fields are compared as one list, so a mismatch shows every value at once.
		assertEquals(List.of("新企业", "新", "深南大道1号", List.of(11, 12), 3, 302), List.of(e.name, e.alias, e.address, e.industryIds, e.provinceId, e.cityId));
		assertEquals(id("13900000002"), e.adminId);
		assertEquals((Long) e.id, store.byLogin("13900000002").working);
		// Creating the enterprise also gives its admin a department whose id equals the enterprise
		// id.
		assertEquals(e.id, store.department(e.id, e.adminId).id);
		assertTrue(e.joinPassword.matches("\\d{6}"));
		// The logo may be stored after the screen finishes, so the test waits for it.
		waitUntil(() -> store.images.containsKey("/files/enterprise/" + e.id + ".jpg"));
		assertTrue(store.images.get("/files/enterprise/" + e.id + ".jpg").length > 0);
	}

	@Test
	public void pickingAnotherProvinceDropsTheEarlierCity() {
		member();
		logIn("13900000002", "654321");
		CreateEnterpriseActivity create = open(CreateEnterpriseActivity.class);
		type(create, R.id.enterpriseNameEdt, "新企业");
		type(create, R.id.aliasNameEdt, "新");
		// The region is picked twice: first 广东 with the city 深圳, then 上海, where the city list is
		// left through its home button with no city chosen.
		for (String province : new String[] {"广东", "上海"}) {
			click(create, R.id.areaTxv);
			ProvinceActivity provinces = open(ProvinceActivity.class, waitForNext(create));
			pick((ListView) provinces.findViewById(R.id.province_listview), province);
			CityActivity cities = open(CityActivity.class, waitForNext(provinces));
			if (province.equals("广东")) pick((ListView) cities.findViewById(R.id.province_listview), "深圳");
			else click(cities, R.id.homeImg);
		}
		click(create, R.id.CompleteRegistrationTxv);
		waitUntil(create::isFinishing);
		Store.Enterprise e = store.enterprises.values().iterator().next();
		// Only the second province remains (上海 is province 2), and the city from the first pass is
		// cleared to null rather than kept.
		assertEquals((Integer) 2, e.provinceId);
		assertNull(e.cityId);
	}

	@Test
	public void createShowsARefusalDropsTheLastIndustryAndTakesEarlySideBarTouches() {
		member();
		logIn("13900000002", "654321");
		ActivityController<CreateEnterpriseActivity> c = createFromTheList();
		CreateEnterpriseActivity create = c.get();
		click(create, R.id.industryTxv);
		IndustrylistActivity industries = open(IndustrylistActivity.class, waitForNext(create));
		LinearLayout rows = (LinearLayout) industries.findViewById(R.id.industry_list_listview);
		waitUntil(() -> rows.getChildCount() == 9);
		// Clicking row 1 twice selects it and then deselects it, so no industry is left; the form
		// shows empty text and the store gets an empty list.
		click(rows.getChildAt(1));
		click(rows.getChildAt(1));
		industries.finish();
		click(create, R.id.areaTxv);
		// The side bars of both the province list and the city list are touched while their data
		// requests are still held.
		ProvinceActivity provinces = beforeTheAnswers(ProvinceActivity.class, waitForNext(create), EnterpriseTest::touchSideBar);
		pick((ListView) provinces.findViewById(R.id.province_listview), "广东");
		CityActivity cities = beforeTheAnswers(CityActivity.class, waitForNext(provinces), EnterpriseTest::touchSideBar);
		pick((ListView) cities.findViewById(R.id.province_listview), "深圳");
		c.pause().stop().restart().start().resume();
		assertEquals("", text(create, R.id.industryTxv));
		// A name made of a single space counts as no name and is refused with the enter-the-name
		// toast; the second try uses a real name.
		type(create, R.id.enterpriseNameEdt, " ");
		type(create, R.id.aliasNameEdt, "新");
		click(create, R.id.CompleteRegistrationTxv);
		waitForToast("请输入企业名称");
		type(create, R.id.enterpriseNameEdt, "新企业");
		click(create, R.id.CompleteRegistrationTxv);
		waitUntil(create::isFinishing);
		Store.Enterprise e = store.enterprises.values().iterator().next();
		// The form still saves province 3 and city 302 even though the side bars were touched
		// before the lists loaded.
		assertEquals(List.of(List.of(), 3, 302), List.of(e.industryIds, e.provinceId, e.cityId));
	}

	@Test
	public void registersAnEnterpriseWithAnAlbumLogoARegionAndNoIndustry() {
		member();
		logIn("13900000002", "654321");
		open(RegisterActivity.class);
		// The extras phone, phoneAndEmailStr and passwordStr match the account that was signed up
		// above.
		Intent start = new Intent().putExtra("phone", "YES").putExtra("phoneAndEmailStr", "13900000002").putExtra("passwordStr", "654321");
		ActivityController<RegisterEnterpriseActivity> c = Robolectric.buildActivity(RegisterEnterpriseActivity.class, start).setup();
		RegisterEnterpriseActivity reg = c.get();
		click(reg, R.id.headPortraitImg);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The album intent targets the external images URI; no result is sent back, so no logo is
		// set.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(reg).getNextStartedActivity().getData());
		type(reg, R.id.enterpriseNameEdt, " ");
		type(reg, R.id.aliasNameEdt, "新");
		click(reg, R.id.CompleteRegistrationTxv);
		waitForToast("请输入企业名称");
		// The region is picked after the refused submit, so the form keeps working after a
		// rejected name.
		click(reg, R.id.areaTxv);
		ProvinceActivity provinces = open(ProvinceActivity.class, waitForNext(reg));
		pick((ListView) provinces.findViewById(R.id.province_listview), "广东");
		CityActivity cities = open(CityActivity.class, waitForNext(provinces));
		pick((ListView) cities.findViewById(R.id.province_listview), "深圳");
		c.pause().stop().restart().start().resume();
		assertEquals("广东 深圳", text(reg, R.id.areaTxv));
		type(reg, R.id.enterpriseNameEdt, "新企业");
		click(reg, R.id.CompleteRegistrationTxv);
		waitUntil(reg::isFinishing);
		Store.Enterprise e = store.enterprises.values().iterator().next();
		assertEquals(List.of("新企业", 3, 302), List.of(e.name, e.provinceId, e.cityId));
	}

	/** The member (13900000002) joined to e by its code and logged in. */
	/** The create screen, opened from the empty enterprise list's popup as the app opens it. */
	private static ActivityController<CreateEnterpriseActivity> createFromTheList() {
		EnterpriselistActivity list = open(EnterpriselistActivity.class);
		// The empty-list notice must be visible before the add icon is clicked.
		waitUntil(() -> list.findViewById(R.id.no_enterprise_txv).getVisibility() == View.VISIBLE);
		click(list, R.id.add_enterprise_Img);
		// The add icon opens a popup window, and its create item starts the create screen.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.create));
		// The started intent is built into a controller instead of being opened, so callers can
		// drive the lifecycle themselves.
		return Robolectric.buildActivity(CreateEnterpriseActivity.class, waitForNext(list)).setup();
	}

	/**
	 * Calls the joining endpoint with e's join code and the token from member(), then logs that
	 * account in so that the screens that follow act as a member.
	 */
	private void memberOf(JsonObject e) {
		call("/enterprise/joining/" + e.get("joinPassword").getAsString(), member(), null);
		logIn("13900000002", "654321");
	}

	/** The working enterprise's profile, opened from the enterprise list as the app opens it. */
	private static EnterpriseDetailActivity detail() {
		EnterpriselistActivity list = open(EnterpriselistActivity.class);
		// enterprise_ll becomes visible only after a while, so the test waits for it before
		// clicking.
		waitUntil(() -> list.findViewById(R.id.enterprise_ll).getVisibility() == View.VISIBLE);
		click(list, R.id.enterprise_ll);
		EnterpriseDetailActivity d = open(EnterpriseDetailActivity.class, waitForNext(list));
		// A non-empty join code is taken as the sign that the profile's data has arrived.
		waitUntil(() -> text(d, R.id.enterprise_onlycode_Txv).length() > 0);
		return d;
	}

	@Test
	public void showsTheEnterpriseProfile() {
		JsonObject e = adminWithEnterprise();
		String token = logIn("13900000001", "123456"), eid = e.get("enterpriseId").getAsString();
		// Region and industry are set through the API so that the profile shows 广东 深圳 (province 3,
		// city 302) and 软件开发 (id 11).
		call("/enterprise/modifyregion/" + eid, token, "{\"countryId\":\"1\",\"provinceId\":\"3\",\"cityId\":\"302\"}");
		call("/enterprise/modifyindustrys/" + eid, token, "{\"industryIds\":[\"11\"]}");
		EnterpriseDetailActivity d = detail();
		// With one industry set, the text ends in a space, and an enterprise without membership
		// shows 非会员.
		assertEquals(List.of("测试企业", "管理员", "软件开发 ", "广东 深圳", e.get("joinPassword").getAsString(), "非会员"),
				List.of(text(d, R.id.enterprise_fullname_Txv), text(d, R.id.enterprise_admin_Txv), text(d, R.id.enterprise_modifyindustrys_Txv),
						text(d, R.id.enterprise_modifyregion_Txv), text(d, R.id.enterprise_onlycode_Txv), text(d, R.id.enterprise_level_Txv)));
		// For the admin, image1 is shown and the leave row is hidden.
		assertEquals(View.VISIBLE, d.findViewById(R.id.image1).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.enterprise_delete_ll).getVisibility());
	}

	@Test
	public void aMembersProfileScreenCannotEdit() {
		memberOf(adminWithEnterprise());
		EnterpriseDetailActivity d = detail();
		// For a member it is the other way round: image1 is invisible and the leave row is
		// visible.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.image1).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.enterprise_delete_ll).getVisibility());
		// Clicking each editable row as a member must start no screen.
		for (int row : new int[] { R.id.enterprise_fullname_ll, R.id.enterprise_admin_ll, R.id.enterprise_modifyregion_ll, R.id.enterprise_level_Txv })
			click(d, row);
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void adminEditsNameIndustriesAndRegion() {
		long eid = adminWithEnterprise().get("enterpriseId").getAsLong();
		// Industry 12 is preset so that the picker opens with 互联网服务 (row 2) already selected.
		call("/enterprise/modifyindustrys/" + eid, logIn("13900000001", "123456"), "{\"industryIds\":[\"12\"]}");
		EnterpriseDetailActivity d = detail();
		click(d, R.id.enterprise_fullname_ll);
		ChangeEnterpriseTextActivity name = open(ChangeEnterpriseTextActivity.class, waitForNext(d));
		assertEquals("测试企业", text(name, R.id.text_edt));
		type(name, R.id.text_edt, "改名企业");
		click(name, R.id.save_Txv);
		// The wait requires both the store and the profile text, so the save is known to have been
		// sent and shown.
		waitUntil(() -> "改名企业".equals(store.enterprises.get(eid).name) && text(d, R.id.enterprise_fullname_Txv).equals("改名企业"));
		click(d, R.id.enterprise_modifyindustrys_ll);
		ChangeIndustrylistActivity industries = open(ChangeIndustrylistActivity.class, waitForNext(d));
		LinearLayout rows = (LinearLayout) industries.findViewById(R.id.industry_list_listview);
		waitUntil(() -> rows.getChildCount() == 9);
		// Rows 4 and 5 are added and row 1 is picked and then unpicked; together with the preset
		// 12 this saves ids 12, 21 and 22, shown in that order.
		for (int i : new int[] { 4, 5, 1, 1 })
			click(rows.getChildAt(i));
		click(industries, R.id.save_Txv);
		waitUntil(() -> text(d, R.id.enterprise_modifyindustrys_Txv).equals("互联网服务,机械制造,电子设备"));
		assertEquals(List.of(12, 21, 22), store.enterprises.get(eid).industryIds);
		click(d, R.id.enterprise_modifyregion_ll);
		ChangeProvinceActivity provinces = open(ChangeProvinceActivity.class, waitForNext(d));
		// 上海 is province 2 and 徐汇区 is its city 202; picking the city saves the region with no save
		// button.
		pick((ListView) provinces.findViewById(R.id.province_listview), "上海");
		ChangeCityActivity cities = open(ChangeCityActivity.class, waitForNext(provinces));
		pick((ListView) cities.findViewById(R.id.province_listview), "徐汇区");
		waitUntil(() -> text(d, R.id.enterprise_modifyregion_Txv).equals("上海 徐汇区"));
		assertEquals(List.of(2, 202), List.of(store.enterprises.get(eid).provinceId, store.enterprises.get(eid).cityId));
	}

	@Test
	public void adminDropsTheLastIndustryPicksAnAlbumLogoAndTouchesTheRegionBarEarly() {
		long eid = adminWithEnterprise().get("enterpriseId").getAsLong();
		call("/enterprise/modifyindustrys/" + eid, logIn("13900000001", "123456"), "{\"industryIds\":[\"12\"]}");
		EnterpriseDetailActivity d = detail();
		click(d, R.id.enterprise_image_ll);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(d).getNextStartedActivity().getData());
		click(d, R.id.enterprise_modifyindustrys_ll);
		ChangeIndustrylistActivity industries = open(ChangeIndustrylistActivity.class, waitForNext(d));
		LinearLayout rows = (LinearLayout) industries.findViewById(R.id.industry_list_listview);
		waitUntil(() -> rows.getChildCount() == 9);
		// Row 2 is the preset industry 12, so one click clears the only selection and an empty
		// list is saved.
		click(rows.getChildAt(2));
		click(industries, R.id.save_Txv);
		waitUntil(() -> text(d, R.id.enterprise_modifyindustrys_Txv).isEmpty());
		assertEquals(List.of(), store.enterprises.get(eid).industryIds);
		click(d, R.id.enterprise_modifyregion_ll);
		// The side bar is touched before the region data arrives; the test passes when that touch
		// throws nothing.
		beforeTheAnswers(ChangeProvinceActivity.class, waitForNext(d), EnterpriseTest::touchSideBar);
	}

	@Test
	public void savingTheIndustriesOfAnEnterpriseWithNoneKeepsNone() {
		long eid = adminWithEnterprise().get("enterpriseId").getAsLong();
		String token = logIn("13900000001", "123456");
		// Each pass reopens the profile and the picker after setting the industries through the
		// API.
		for (String ids : new String[] {"[\"12\"]", "[]"}) { // a picker left unsaved, then one saved untouched
			call("/enterprise/modifyindustrys/" + eid, token, "{\"industryIds\":" + ids + "}");
			EnterpriseDetailActivity d = detail();
			click(d, R.id.enterprise_modifyindustrys_ll);
			ChangeIndustrylistActivity industries = open(ChangeIndustrylistActivity.class, waitForNext(d));
			LinearLayout rows = (LinearLayout) industries.findViewById(R.id.industry_list_listview);
			waitUntil(() -> rows.getChildCount() == 9);
			// The log is cleared before each click, so the search below sees only lines written
			// after the last one.
			ShadowLog.clear();
			click(industries, ids.equals("[]") ? R.id.save_Txv : R.id.homeImg);
		}
		// Waits until tag LOG records a reply with errCode 0 and no enterpriseId; after that, the
		// stored industry list must still be empty.
		waitUntil(() -> ShadowLog.getLogsForTag("LOG").stream().anyMatch(l -> l.msg.contains("\"errCode\":0") && !l.msg.contains("enterpriseId")));
		assertEquals(List.of(), store.enterprises.get(eid).industryIds);
	}

	@Test
	public void handsTheAdminRoleToAMember() {
		JsonObject e = adminWithEnterprise();
		// The member joins while the admin stays logged in, so the profile below is opened by the
		// admin.
		call("/enterprise/joining/" + e.get("joinPassword").getAsString(), member(), null);
		EnterpriseDetailActivity d = detail();
		click(d, R.id.enterprise_admin_ll);
		EnterpriseAdminsActivity admins = open(EnterpriseAdminsActivity.class, waitForNext(d));
		ListView list = (ListView) admins.findViewById(R.id.team_detail_listview);
		// The admin list shows one candidate, the member, and clicking position 0 hands the role
		// over.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		waitForToast("切换成功");
		assertEquals(id("13900000002"), store.enterprises.get(e.get("enterpriseId").getAsLong()).adminId);
		// After the handover the ISADDMIN flag is cleared and the list screen closes.
		assertTrue(!ApiUtils.ISADDMIN && admins.isFinishing());
	}

	@Test
	public void sharesTheInviteLink() {
		JsonObject e = adminWithEnterprise();
		// Shares are read back from OnekeyShare.shared by index, so the list is cleared to make
		// index 0 this test's share.
		OnekeyShare.shared.clear();
		EnterpriseDetailActivity d = detail();
		click(d, R.id.enterprise_onlycode_ll);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat_ll));
		OnekeyShare share = OnekeyShare.shared.get(0);
		// The share goes to Wechat.NAME, and its URL carries the inviter's user id and the join
		// code as query parameters.
		assertEquals(List.of(Wechat.NAME, "管理员邀请你使用易报", "https://web.sample-host.example/app/share?inviterId=" + id("13900000001")
				+ "&joinpassword=" + e.get("joinPassword").getAsString()), List.of(share.platform, share.title, share.url));
		assertTrue(share.text.contains("测试企业"));
	}

	@Test
	public void theInviteRowWaitsForTheProfile() {
		adminWithEnterprise();
		EnterpriselistActivity list = open(EnterpriselistActivity.class);
		waitUntil(() -> list.findViewById(R.id.enterprise_ll).getVisibility() == View.VISIBLE);
		click(list, R.id.enterprise_ll);
		// The join-code row is clicked while the profile's requests are held; with no data loaded,
		// no share popup may open.
		beforeTheAnswers(EnterpriseDetailActivity.class, waitForNext(list), d -> click(d, R.id.enterprise_onlycode_ll));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void leavesWithThePasswordOnly() {
		JsonObject e = adminWithEnterprise();
		memberOf(e);
		EnterpriseDetailActivity d = detail();
		// A wrong password comes first and must leave the membership in place; the member's own
		// password follows and must remove it.
		for (String password : new String[] { "wrong1", "654321" }) {
			click(d, R.id.enterprise_delete_ll);
			DeleteEnterpriseActivity leave = open(DeleteEnterpriseActivity.class, waitForNext(d));
			type(leave, R.id.text_edt, password);
			click(leave, R.id.save_Txv);
			if (password.startsWith("w")) {
				waitForToast("密码错误");
				assertNotNull(store.member(e.get("enterpriseId").getAsLong(), id("13900000002")));
			}
		}
		waitUntil(d::isFinishing);
		assertNull(store.member(e.get("enterpriseId").getAsLong(), id("13900000002")));
		// Leaving stores an empty ENTERPRISE value; the default x would be returned if the key
		// were missing.
		assertEquals("", SharePreferenceUtil.getParam("ENTERPRISE", "x"));
	}

	@Test
	public void paymentStaysUnpaidAndTheEnterpriseFree() {
		long eid = adminWithEnterprise().get("enterpriseId").getAsLong();
		EnterpriseDetailActivity d = detail();
		click(d, R.id.enterprise_level_Txv);
		PaymentIntroductionActivity intro = open(PaymentIntroductionActivity.class, waitForNext(d));
		click(intro, R.id.payment_Txv);
		PaymentActivity pay = open(PaymentActivity.class, waitForNext(intro));
		// The payment form opens at 20 members for one year, priced 300.
		waitUntil(() -> text(pay, R.id.numberCount_Txv2).equals("20人") && text(pay, R.id.priceTxv).equals("¥300.0"));
		// the price of 20人 / 1年 is held back until 20人 / 3年 is chosen and priced
		CountDownLatch hold = new CountDownLatch(1);
		// first flips on the first price request, so only that request waits, for up to five
		// seconds; later requests pass straight through.
		AtomicBoolean first = new AtomicBoolean(true);
		HttpRequestInterceptor late = (request, context) -> {
			if (request.getRequestLine().getUri().endsWith(ApiUtils.PAYMENT_CALCUTLATEPRICE) && first.getAndSet(false))
				try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
		};
		((DefaultHttpClient) HttpUtil.getNewHttpClient()).addRequestInterceptor(late);
		// Choosing 20 members and 3 years sends a second price request, which is answered with
		// 1320 while the first request is still held.
		click(pay, R.id.numberCount_Txv2);
		click(pay, R.id.years_Txv3);
		waitUntil(() -> text(pay, R.id.priceTxv).equals("¥1320.0"));
		// Releasing the held request lets the one-year price arrive last, and the check after
		// payment shows that it does not replace 1320.
		hold.countDown();
		click(pay, R.id.pay_Txv);
		waitForToast("支付未完成");
		((DefaultHttpClient) HttpUtil.getNewHttpClient()).removeRequestInterceptorByClass(late.getClass());
		// The price still reads 1320 after the late one-year answer.
		assertEquals("¥1320.0", text(pay, R.id.priceTxv));
		Store.Order order = store.orders.values().iterator().next();
		// The order records 20 members, 3 years and status 0, and PayStandIn.lastOrderId holds
		// this order's id as a string.
		assertEquals(List.of(20, 3, 0, order.id + ""), List.of(order.members, order.years, order.status, PayStandIn.lastOrderId));
		// The enterprise level stays 0, the free level shown as 非会员.
		assertEquals("0", store.enterprises.get(eid).level);
		assertTrue(!pay.isFinishing());
	}

	/** Clicks the row of a province or city list whose text is name. */
	private static void pick(ListView list, String name) {
		// Builds each row's view to read its tvtext and clicks every row whose text equals name;
		// idling the main looper then runs the work that the click posted.
		waitUntil(() -> list.getAdapter() != null);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvtext)).getText().toString())) list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens screen as the app does and hands it to step before the server's answers reach it. */
	private static <T extends Activity> T beforeTheAnswers(Class<T> screen, Intent intent, Consumer<T> step) {
		// Every request through the shared client waits on this latch for up to five seconds, so
		// the screen is set up and step runs while its data is still pending.
		CountDownLatch hold = new CountDownLatch(1);
		HttpRequestInterceptor slow = (request, context) -> {
			try { hold.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
		};
		((DefaultHttpClient) HttpUtil.getNewHttpClient()).addRequestInterceptor(slow);
		try {
			T a = Robolectric.buildActivity(screen, intent).setup().get();
			step.accept(a);
			return a;
		} finally {
			((DefaultHttpClient) HttpUtil.getNewHttpClient()).removeRequestInterceptorByClass(slow.getClass());
			// The interceptor is removed before the latch opens, so later requests are not held,
			// and the held ones then go on.
			hold.countDown();
		}
	}

	/** Touches the letter side bar of a province or city list. */
	private static void touchSideBar(Activity a) {
		// One ACTION_DOWN at (1,1) with zero times is dispatched, which is enough to reach the
		// side bar's touch handling.
		a.findViewById(R.id.province_sidrbar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}
}
