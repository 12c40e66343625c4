/*
 * In-memory state of the server stand-in (see StubServer).
 * API for the route files (ProjectApi, ThingApi, TimingReportApi):
 * - tables: accounts, enterprises, employees, departments, applies, orders, and table("name") for any other
 *   kind (e.g. Map<Long, Project> projects = store.table("project")); every table is emptied by reset().
 * - id() gives a new numeric id; ids go out as strings: Store.s(id). Dates: now(), fmt(dateTime) gives
 *   yyyy-MM-dd'T'HH:mm:ss.SSS without zone; nowUtc() for times sent as UTC wall time.
 * - byToken(token), member(eid, accountId), members(eid), isAdmin(enterprise, accountId),
 *   subordinates(eid, accountId) (employees of the departments the account leads, recursively, without itself),
 *   department(eid, accountId) (the department an employee is in, or null).
 * - JSON shapes as maps: memberJson(employee) (EnterpriseMember), employeeJson(employee) (Employees),
 *   accountJson, enterpriseJson; map(k, v, ...) builds an ordered map (null values are left out of the JSON).
 * - send(kind, to, text) puts a message into the outbox and prints it; codes holds the last code per target.
 * - leaveHooks run with (enterpriseId, accountId) when an employee leaves or is removed.
 * Tests: StubServer.store().codes.get(account), .outbox, .reset(), enterprises.get(id).level / expireDate.
 */
package stubserver;

import com.google.gson.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.stream.*;

public class Store {
	public static final String BASE = "http://service.example";
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public static class Account {
		public long id;
		public String phone, email, password, fullName, QQ, city, address, avatar;
		public Long working;
		public LocalDateTime createTime = now();
		public String login() { return phone != null ? phone : email; }
	}

	public static class Enterprise {
		public long id, adminId;
		public String name, alias, description, address, joinPassword, avatar, level = "0";
		public Integer provinceId, cityId;
		public List<Integer> industryIds = new ArrayList<>();
		public LocalDateTime expireDate, createTime = now();
	}

	public static class Employee {
		public long id, enterpriseId, accountId;
		public Long departmentId;
		public String jobNumber, positionName, canCreateProject = "0";
		public boolean isNew = true;
		public LocalDateTime joinTime = now();
	}

	public static class Department {
		public long id, enterpriseId;
		public Long parentId, leaderId;
		public String name, description;
	}

	/** An invitation: to an account (accountId) or to an e-mail address; status 0 pending, 1 agreed, 2 refused. */
	public static class Apply {
		public long id, enterpriseId, applyerId;
		public Long accountId;
		public String email;
		public int status;
		public LocalDateTime applyTime = now(), statusTime;
	}

	public static class Order {
		public long id, enterpriseId, creatorId;
		public int members, years, status;
		public double fee;
		public String subject;
		public LocalDateTime createTime = now(), statusTime;
	}

	public static class Message {
		public final String kind, to, text;
		Message(String kind, String to, String text) { this.kind = kind; this.to = to; this.text = text; }
		public String toString() { return "[" + kind + " -> " + to + "] " + text; }
	}

	final Map<String, Map<Long, ?>> tables = new HashMap<>();
	public final Map<Long, Account> accounts = table("account");
	public final Map<Long, Enterprise> enterprises = table("enterprise");
	public final Map<Long, Employee> employees = table("employee");
	public final Map<Long, Department> departments = table("department");
	public final Map<Long, Apply> applies = table("apply");
	public final Map<Long, Order> orders = table("order");
	/** Last verification code per target (phone or e-mail). */
	public final Map<String, String> codes = new HashMap<>();
	public final Map<String, Long> tokens = new HashMap<>();
	/** Uploaded images by path (e.g. /files/account/12.jpg). */
	public final Map<String, byte[]> images = new HashMap<>();
	public final List<Message> outbox = new ArrayList<>();
	public final List<BiConsumer<Long, Long>> leaveHooks = new ArrayList<>();
	/** Seed data from stubs/server/data.json: provinces (with cities) and industries (with children). */
	public final JsonObject seed;
	/** The update description served at /downloads/app_android.json, read from stubs/server/app_android.json on reset. */
	public JsonObject version = json("stubs/server/app_android.json");
	long ids = 1000;
	final Random random = new Random();

	Store() {
		try {
			seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/data.json"))).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static JsonObject json(String file) {
		try {
			return JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> Map<Long, T> table(String name) {
		return (Map<Long, T>) tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	/** Clears all state except the seed data. */
	public synchronized void reset() {
		tables.values().forEach(Map::clear);
		codes.clear(); tokens.clear(); images.clear(); outbox.clear();
		version = json("stubs/server/app_android.json");
		ids = 1000;
	}

	public synchronized long id() { return ++ids; }

	public static LocalDateTime now() { return LocalDateTime.now().withNano(LocalDateTime.now().getNano() / 1000000 * 1000000); }

	public static LocalDateTime nowUtc() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0); }

	public static String fmt(LocalDateTime t) { return t == null ? null : t.format(FMT); }

	public static String s(Long id) { return id == null ? null : String.valueOf(id); }

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	public void send(String kind, String to, String text) {
		Message m = new Message(kind, to, text);
		outbox.add(m);
		System.out.println("[stub outbox] " + m);
	}

	public String newCode(String target) {
		String c = String.format("%06d", random.nextInt(1000000));
		codes.put(target, c);
		send(target.contains("@") ? "email" : "sms", target, "您的验证码是" + c);
		return c;
	}

	public void checkCode(String target, String code) {
		if (target == null || code == null || !code.equals(codes.get(target))) throw new StubServer.ApiError("验证码错误");
	}

	public String issueToken(Account a) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, a.id);
		return t;
	}

	public Account byToken(String token) { return token == null ? null : accounts.get(tokens.get(token)); }

	/** The account whose phone or e-mail is the given text. */
	public Account byLogin(String login) {
		for (Account a : accounts.values()) if (login != null && (login.equals(a.phone) || login.equals(a.email))) return a;
		return null;
	}

	public Employee member(long eid, long accountId) {
		for (Employee e : employees.values()) if (e.enterpriseId == eid && e.accountId == accountId) return e;
		return null;
	}

	public List<Employee> members(long eid) {
		return employees.values().stream().filter(e -> e.enterpriseId == eid).collect(Collectors.toList());
	}

	public boolean isAdmin(Enterprise e, long accountId) { return e.adminId == accountId; }

	public Department department(long eid, long accountId) {
		Employee m = member(eid, accountId);
		return m == null || m.departmentId == null ? null : departments.get(m.departmentId);
	}

	public List<Department> children(long departmentId) {
		return departments.values().stream().filter(d -> Objects.equals(d.parentId, departmentId)).collect(Collectors.toList());
	}

	/** The department and all its descendants. */
	public Set<Long> subtree(long departmentId) {
		Set<Long> ids = new LinkedHashSet<>(List.of(departmentId));
		for (Department c : children(departmentId)) ids.addAll(subtree(c.id));
		return ids;
	}

	public List<Employee> subordinates(long eid, long accountId) {
		Set<Long> deps = new HashSet<>();
		for (Department d : departments.values()) if (d.enterpriseId == eid && Objects.equals(d.leaderId, accountId)) deps.addAll(subtree(d.id));
		return members(eid).stream().filter(m -> m.accountId != accountId && m.departmentId != null && deps.contains(m.departmentId))
				.collect(Collectors.toList());
	}

	/** Adds the account to the enterprise (no department); it becomes the working one if the account had none. */
	public Employee join(Account a, Enterprise e) {
		if (member(e.id, a.id) != null) throw new StubServer.ApiError("您已经是该企业的成员");
		Employee m = new Employee();
		m.id = id(); m.enterpriseId = e.id; m.accountId = a.id;
		employees.put(m.id, m);
		if (a.working == null || !enterprises.containsKey(a.working)) a.working = e.id;
		return m;
	}

	/** Removes the account from the enterprise, its leaderships, and moves its working enterprise elsewhere. */
	public void leave(Enterprise e, Account a) {
		employees.values().removeIf(m -> m.enterpriseId == e.id && m.accountId == a.id);
		for (Department d : departments.values()) if (d.enterpriseId == e.id && Objects.equals(d.leaderId, a.id)) d.leaderId = null;
		for (BiConsumer<Long, Long> h : leaveHooks) h.accept(e.id, a.id);
		if (Objects.equals(a.working, e.id)) a.working = employees.values().stream().filter(m -> m.accountId == a.id)
				.map(m -> m.enterpriseId).findFirst().orElse(null);
	}


	public String fullName(Long accountId) {
		Account a = accountId == null ? null : accounts.get(accountId);
		return a == null ? null : a.fullName;
	}

	/** Account (GetPersonal/GetAccount): the working enterprise's data, and isJoined for enterprise isJoinedIn. */
	public Map<String, Object> accountJson(Account a, Long isJoinedIn) {
		Enterprise e = a.working == null ? null : enterprises.get(a.working);
		Employee m = e == null ? null : member(e.id, a.id);
		Department d = e == null ? null : department(e.id, a.id);
		return map("accountId", s(a.id), "account", a.login(), "fullName", a.fullName, "avatar", a.avatar,
				"email", a.email, "phone", a.phone, "QQ", a.QQ, "city", a.city, "address", a.address,
				"enterpriseName", e == null ? null : e.name, "departmentName", d == null ? null : d.name,
				"positionName", m == null ? null : m.positionName, "canCreateProject", m == null ? "0" : m.canCreateProject,
				"isJoined", isJoinedIn == null ? null : member(isJoinedIn, a.id) != null ? 1 : 0,
				"enterprise", e == null ? null : enterpriseJson(e, a));
	}

	/** Enterprise as the app reads it; working = 1 when it is the viewer's working enterprise. */
	public Map<String, Object> enterpriseJson(Enterprise e, Account viewer) {
		List<Object> inds = new ArrayList<>();
		for (Integer i : e.industryIds) {
			JsonObject ind = industry(i);
			if (ind != null) inds.add(map("industryId", String.valueOf(i), "industryName", ind.get("industryName").getAsString(),
					"parentId", ind.has("parentId") ? ind.get("parentId").getAsString() : null, "enterpriseId", s(e.id)));
		}
		return map("enterpriseId", s(e.id), "enterpriseName", e.name, "enterpriseAlias", e.alias,
				"enterpriseDescription", e.description, "address", e.address, "joinPassword", e.joinPassword,
				"adminId", s(e.adminId), "adminName", fullName(e.adminId), "avatar", e.avatar, "industrys", inds,
				"countryId", "1", "provinceId", e.provinceId == null ? null : String.valueOf(e.provinceId),
				"cityId", e.cityId == null ? null : String.valueOf(e.cityId),
				"provinceName", name(province(e.provinceId), "provinceName"), "cityName", name(city(e.cityId), "cityName"),
				"level", e.level, "expireDate", fmt(e.expireDate), "createTime", fmt(e.createTime),
				"working", viewer != null && Objects.equals(viewer.working, e.id) ? 1 : 0);
	}

	/** EnterpriseMember (selector lists). */
	public Map<String, Object> memberJson(Employee m) {
		Account a = accounts.get(m.accountId);
		Department d = m.departmentId == null ? null : departments.get(m.departmentId);
		return map("accountId", s(m.accountId), "fullName", a.fullName, "avatar", a.avatar, "enterpriseId", s(m.enterpriseId),
				"working", Objects.equals(a.working, m.enterpriseId) ? "1" : "0", "departmentId", s(m.departmentId),
				"departmentName", d == null ? null : d.name, "positionName", m.positionName, "jobNumber", m.jobNumber,
				"createTime", fmt(m.joinTime), "canCreateProject", m.canCreateProject);
	}

	/** Employees (no Date fields, so it also fits department trees parsed with plain Gson). */
	public Map<String, Object> employeeJson(Employee m) {
		Account a = accounts.get(m.accountId);
		Department d = m.departmentId == null ? null : departments.get(m.departmentId);
		return map("accountId", s(m.accountId), "fullName", a.fullName, "avatar", a.avatar,
				"departmentName", d == null ? null : d.name, "positionName", m.positionName, "jobNumber", m.jobNumber,
				"email", a.email, "phone", a.phone, "address", a.address, "canCreateProject", m.canCreateProject);
	}

	// seed look-ups
	JsonObject province(Integer id) {
		for (JsonElement p : seed.getAsJsonArray("provinces")) if (id != null && p.getAsJsonObject().get("provinceId").getAsInt() == id) return p.getAsJsonObject();
		return null;
	}

	JsonObject city(Integer id) {
		for (JsonElement p : seed.getAsJsonArray("provinces"))
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) if (id != null && c.getAsJsonObject().get("cityId").getAsInt() == id) return c.getAsJsonObject();
		return null;
	}

	JsonObject industry(int id) {
		for (JsonElement p : seed.getAsJsonArray("industries")) {
			if (p.getAsJsonObject().get("industryId").getAsInt() == id) return p.getAsJsonObject();
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("children")) if (c.getAsJsonObject().get("industryId").getAsInt() == id) {
				JsonObject o = c.getAsJsonObject().deepCopy();
				o.add("parentId", p.getAsJsonObject().get("industryId"));
				return o;
			}
		}
		return null;
	}

	static String name(JsonObject o, String key) { return o == null ? null : o.get(key).getAsString(); }
}
