package stubserver;

import com.google.gson.*;
import stubserver.StubServer.*;
import stubserver.Store.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

import static stubserver.Store.map;
import static stubserver.Store.s;

/** Part of the server stand-in: verification tickets, accounts, regions, industries, images, version file, share page, payment. */
class AccountApi {
	static void register(StubServer sv) {
		sv.route("/api/ticket/send", r -> {
			// The phone or email comes from path segment 0, not from the body. Signup,
			// findpassword and modifyLogin later check the code stored under that exact string.
			String target = r.seg(0);
			if (target == null) throw new ApiError("请输入手机号或邮箱");
			r.store.newCode(target);
			return null;
		});
		sv.route("/api/account/validsignup", r -> { validSignup(r); return null; });
		// validSignup runs again here so that the login is still free and the code still valid
		// when the account is created, even after an earlier validsignup call.
		sv.route("/api/account/signup", r -> {
			Enterprise e = validSignup(r);
			Account a = new Account();
			a.id = r.store.id();
			// The avatar URL points at /files, which serves a grey placeholder until uploadavatar
			// stores an image under the same path.
			a.avatar = Store.BASE + "/files/account/" + a.id + ".jpg";
			a.fullName = r.need("fullName", "请输入姓名");
			String login = r.s("account").trim();
			// Any "@" in the login makes it the email; anything else is stored as the phone.
			if (login.contains("@")) a.email = login; else a.phone = login;
			a.password = r.s("password");
			a.address = r.s("address");
			a.QQ = r.s("QQ");
			r.store.accounts.put(a.id, a);
			// Removing the code after creation means the same ticket cannot be used to sign up or
			// reset again.
			r.store.codes.remove(login);
			if (e != null) r.store.join(a, e);
			return signedIn(r, a);
		});
		sv.route("/api/account/login", r -> {
			Account a = r.store.byLogin(r.need("account", "请输入账号").trim());
			if (a == null) throw new ApiError("账号不存在");
			if (!a.password.equals(r.s("password"))) throw new ApiError("密码错误");
			return signedIn(r, a);
		});
		// The steps run in order: the account must exist, the code is checked, the password is
		// replaced, and only then is the code removed. A failed check leaves both the password and
		// the code as they were.
		sv.route("/api/account/findpassword", r -> {
			String login = r.need("account", "请输入账号");
			Account a = r.store.byLogin(login);
			if (a == null) throw new ApiError("账号不存在");
			r.store.checkCode(login, r.s("ticketCode"));
			a.password = r.need("newPassword", "请输入新密码");
			r.store.codes.remove(login);
			return null;
		});
		sv.route("/api/account/changepassword", r -> {
			Account a = r.me();
			if (!a.password.equals(r.s("password"))) throw new ApiError("原密码错误");
			a.password = r.need("newPassword", "请输入新密码");
			return null;
		});
		sv.route("/api/account/info", r -> r.store.accountJson(r.me(), null));
		sv.route("/api/account/modifyprofile", r -> {
			Account a = r.me();
			// Only fields present in the body change. A fullName that is present but empty is
			// refused by need instead of being stored.
			if (r.s("fullName") != null) a.fullName = r.need("fullName", "姓名不能为空");
			if (r.s("city") != null) a.city = r.s("city");
			if (r.s("address") != null) a.address = r.s("address");
			if (r.s("QQ") != null) a.QQ = r.s("QQ");
			return null;
		});
		sv.route("/api/account/modifyphone", r -> { modifyLogin(r, "phone", "手机号"); return null; });
		sv.route("/api/account/modifyemail", r -> { modifyLogin(r, "email", "邮箱"); return null; });
		sv.route("/api/account/uploadavatar", r -> {
			Account a = r.me();
			// The image is kept under the same path as a.avatar, so the URL the account already
			// holds now serves the upload.
			return image(r, "/files/account/" + a.id + ".jpg");
		});

		sv.route("/api/region/provinces", r -> {
			List<Object> l = new ArrayList<>();
			// Provinces exist only for country "1". Any other segment, or none, gives an empty
			// list.
			if ("1".equals(r.seg(0))) for (JsonElement p : r.store.seed.getAsJsonArray("provinces")) {
				JsonObject o = p.getAsJsonObject();
				l.add(map("provinceId", str(o, "provinceId"), "countryId", "1", "provinceName", str(o, "provinceName"), "flag", str(o, "flag")));
			}
			return l;
		});
		sv.route("/api/region/citys", r -> {
			List<Object> l = new ArrayList<>();
			// With no segment, null goes to province, and no cities are added when it finds
			// nothing.
			JsonObject p = r.store.province(r.seg(0) == null ? null : (int) r.id(0));
			if (p != null) for (JsonElement c : p.getAsJsonArray("cities")) {
				JsonObject o = c.getAsJsonObject();
				l.add(map("cityId", str(o, "cityId"), "provinceId", str(p, "provinceId"), "cityName", str(o, "cityName"), "flag", str(o, "flag")));
			}
			return l;
		});
		sv.route("/api/industry/list", r -> {
			// The token is optional here. Without a signed-in account with a working enterprise,
			// every flag is 0; otherwise flag 1 marks the industries chosen by that enterprise.
			Account a = r.store.byToken(r.token());
			Enterprise e = a == null || a.working == null ? null : r.store.enterprises.get(a.working);
			List<Object> l = new ArrayList<>();
			for (JsonElement p : r.store.seed.getAsJsonArray("industries")) {
				JsonObject o = p.getAsJsonObject();
				List<Object> children = new ArrayList<>();
				// Children are listed one level deep and carry their parent's industryId as
				// parentId. Top-level entries carry null.
				for (JsonElement c : o.getAsJsonArray("children")) children.add(industry(c.getAsJsonObject(), str(o, "industryId"), e));
				Map<String, Object> m = industry(o, null, e);
				m.put("children", children);
				l.add(m);
			}
			return l;
		});

		sv.route("/files", r -> {
			String path = r.ex.getRequestURI().getPath();
			// Images are looked up by the full request path, such as /files/account/12.jpg. An
			// unknown path gets a 64×64 grey PNG drawn on every request, and stored bytes are
			// always labelled JPEG.
			byte[] b = r.store.images.get(path);
			if (b == null) {
				BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
				for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, 0x9E9E9E);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				return new Raw("image/png", out.toByteArray());
			}
			return new Raw("image/jpeg", b);
		});
		// Both download paths serve the same version object as UTF-8 JSON.
		Handler version = r -> new Raw("application/json; charset=UTF-8", StubServer.GSON.toJson(r.store.version).getBytes(StandardCharsets.UTF_8));
		sv.route("/downloads/app_android.json", version);
		sv.route("/downloads/easyreport_android.json", version);
		// The package the description names: a small data file, signed with another key than the app.
		sv.route("/downloads/app.apk", r -> new Raw("application/vnd.android.package-archive", Files.readAllBytes(Paths.get("stubs/server/app.apk"))));
		sv.route("/app/share", r -> {
			// The inviter is read from inviterId and then from the lowercase inviterid, and the
			// enterprise is the one whose joinPassword equals joinpassword.
			String inviter = r.query.getOrDefault("inviterId", r.query.get("inviterid")), code = r.query.get("joinpassword");
			Enterprise e = r.store.enterprises.values().stream().filter(x -> x.joinPassword.equals(code)).findFirst().orElse(null);
			// An inviter that is missing or not all digits falls back to the generic greeting
			// instead of a lookup.
			String who = inviter == null || !inviter.matches("\\d+") ? null : r.store.fullName(Long.parseLong(inviter));
			String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>易报</title></head><body><h2>"
					+ esc(who == null ? "你的同事" : who) + "邀请你使用易报</h2>"
					+ (e == null ? "<p>企业不存在</p>" : "<p>企业：" + esc(e.name) + "</p><p>企业唯一码：<b>" + esc(e.joinPassword)
					+ "</b></p><p>注册时填写企业唯一码即可加入。</p>")
					+ "<p><a href=\"" + Store.BASE + "/downloads/app_android.json\">下载客户端</a></p></body></html>";
			return new Raw("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});

		sv.route("/api/payment/standards", r -> r.store.seed.getAsJsonObject("payment"));
		sv.route("/api/payment/calcutlateprice", r -> price(r));
		sv.route("/api/payment/createorder", r -> {
			Account me = r.me();
			// The enterprise comes from the body's enterpriseId if given, else from the caller's
			// working enterprise. Only its admin may create an order.
			Enterprise e = r.store.enterprises.get(r.s("enterpriseId") != null ? Long.valueOf(r.s("enterpriseId")) : me.working);
			if (e == null || !r.store.isAdmin(e, me.id)) throw new ApiError("只有管理员可以购买");
			Order o = new Order();
			o.id = r.store.id(); o.enterpriseId = e.id; o.creatorId = me.id;
			o.members = Integer.parseInt(r.s("members")); o.years = Integer.parseInt(r.s("years"));
			// The fee is the discounted "price" from the same calculation that calcutlateprice
			// returns.
			o.fee = (Double) price(r).get("price");
			o.subject = e.name + " 会员" + o.members + "人" + o.years + "年";
			r.store.orders.put(o.id, o);
			return order(o);
		});
		sv.route("/api/payment/processorder", r -> {
			Order o = r.store.orders.get(Long.valueOf(r.need("orderId", "订单不存在")));
			// An order is found only for its creator, and even then the handler ends with the
			// unpaid error. Nothing here changes an order's status.
			if (o == null || o.creatorId != r.me().id) throw new ApiError("订单不存在");
			throw new ApiError("订单未支付");
		});
	}

	/** Checks a signup (account, password, ticket, join code) and gives the enterprise of the join code, or null. */
	static Enterprise validSignup(Req r) {
		// Checks run in this order: account present, not yet registered, ticket code, password.
		// The join code is looked at only after all of these pass.
		String login = r.need("account", "请输入手机号或邮箱");
		if (r.store.byLogin(login) != null) throw new ApiError("该账号已注册");
		r.store.checkCode(login, r.s("ticketCode"));
		r.need("password", "请输入密码");
		// Path segment 0 takes precedence over the body's joinPassword. An empty value or the
		// literal text "null" means no enterprise, while an unknown code fails the signup.
		String code = r.seg(0) != null ? r.seg(0) : r.s("joinPassword");
		if (code == null || code.isEmpty() || code.equals("null")) return null;
		return r.store.enterprises.values().stream().filter(e -> e.joinPassword.equals(code)).findFirst()
				.orElseThrow(() -> new ApiError("企业唯一码不存在"));
	}

	/** A new token in the Access-Token header, and the account without Date fields. */
	static Object signedIn(Req r, Account a) {
		// A new token is issued on each login and signup and is returned in the header, not in the
		// body.
		r.setHeader("Access-Token", r.store.issueToken(a));
		return noDates(r.store.accountJson(a, null));
	}

	static Map<String, Object> noDates(Map<String, Object> m) {
		// The map is changed in place, and the nested enterprise map loses the same two keys.
		m.remove("createTime"); m.remove("expireDate");
		if (m.get("enterprise") instanceof Map) noDates((Map<String, Object>) m.get("enterprise"));
		return m;
	}

	static void modifyLogin(Req r, String key, String what) {
		Account a = r.me();
		String v = r.need(key, "请输入" + what);
		Account other = r.store.byLogin(v);
		// A login held by the same account is allowed, so an account can re-verify its own phone
		// or email. Only another holder is refused.
		if (other != null && other != a) throw new ApiError("该" + what + "已被使用");
		r.store.checkCode(v, r.s("ticketCode"));
		r.store.codes.remove(v);
		if (key.equals("phone")) a.phone = v; else a.email = v;
	}

	/** Keeps the uploaded "avatar" part at path and gives its URL. */
	static String image(Req r, String path) {
		// A new upload replaces the earlier bytes under the path; enterprise avatars use this too.
		r.store.images.put(path, r.part("avatar"));
		return Store.BASE + path;
	}

	static Map<String, Object> industry(JsonObject o, String parentId, Enterprise e) {
		int id = o.get("industryId").getAsInt();
		return map("industryId", String.valueOf(id), "industryName", str(o, "industryName"),
				"flag", e != null && e.industryIds.contains(id) ? 1 : 0, "parentId", parentId);
	}

	/** Price for members and years: the smallest rule covering the members, times years, with the years' discount. */
	static Map<String, Object> price(Req r) {
		int members, years;
		try { members = Integer.parseInt(r.s("members")); years = Integer.parseInt(r.s("years")); } catch (Exception e) { throw new ApiError("请选择人数和年限"); }
		JsonObject pay = r.store.seed.getAsJsonObject("payment"), rule = null;
		for (JsonElement x : pay.getAsJsonArray("rules")) {
			rule = x.getAsJsonObject();
			if (rule.get("numberCount").getAsInt() >= members) break;
		}
		double discount = 1;
		for (JsonElement x : pay.getAsJsonArray("discounts")) if (x.getAsJsonObject().get("years").getAsInt() <= years) discount = x.getAsJsonObject().get("discount").getAsDouble();
		double original = rule.get("price").getAsDouble() * years;
		// Multiplying by 100 before rounding keeps two decimals, so 333.3333 becomes 333.33.
		return map("originalPrice", original, "price", Math.round(original * discount * 100) / 100.0);
	}

	static Map<String, Object> order(Order o) {
		// Ids are sent as strings through s, while fee, members and years stay numbers.
		return map("orderId", s(o.id), "enterpriseId", s(o.enterpriseId), "subject", o.subject,
				"orderData", map("members", o.members, "years", o.years), "orderType", 1, "creatorId", s(o.creatorId),
				"fee", o.fee, "statusCode", o.status, "statusTime", Store.fmt(o.statusTime), "createTime", Store.fmt(o.createTime));
	}

	/**
	 * A key that is absent gives null instead of an exception.
	 */
	static String str(JsonObject o, String key) { return o.has(key) ? o.get(key).getAsString() : null; }

	/**
	 * "&" is replaced first so that the "&" in the entities added by the later replacements is not
	 * escaped again.
	 */
	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
