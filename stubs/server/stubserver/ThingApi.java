/*
 * Part of the server stand-in (see StubServer): the /thing routes (daily report lines, grouped by day).
 * Paged lists hold 3 whole days per page, newest first, never a day later than the submitter's today;
 * searchlist's page p holds the submitter's today-3p back to today-3p-2, as the search screen reads it.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.WorkStore.*;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import static stubserver.Store.*;
import static stubserver.WorkStore.*;

public class ThingApi {
	static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
	static final int DAYS = 3;

	public static void register(StubServer s) {
		s.route("/api/thing/list", r -> days(of(r, r.ent(0).id, r.me().id, t -> true), (int) r.id(1), "projects", l -> projectsJson(r, l)));
		s.route("/api/thing/daylist", r -> projectsJson(r, day(of(r, r.ent(0).id, r.me().id, t -> true), r.seg(1))));
		s.route("/api/thing/searchlist", r -> {
			String key = r.seg(2) == null ? "" : r.seg(2).toLowerCase();
			long page = r.id(1);
			return days(of(r, r.ent(0).id, r.me().id, t -> t.summary.toLowerCase().contains(key)
					&& ChronoUnit.DAYS.between(t.createTime.toLocalDate(), LocalDate.now(t.offset)) / DAYS == page), 0, "projects", l -> projectsJson(r, l));
		});
		s.route("/api/thing/subordinatelist", r -> days(of(r, r.ent(0).id, sub(r), t -> true), (int) r.id(2), "projects", l -> projectsJson(r, l)));
		s.route("/api/thing/subordinatedaylist", r -> projectsJson(r, day(of(r, r.ent(0).id, sub(r), t -> true), r.seg(2))));
		s.route("/api/thing/projectlist", r -> days(ofProject(r), (int) r.id(2), "members", l -> membersJson(r, l)));
		s.route("/api/thing/projectdaylist", r -> membersJson(r, day(ofProject(r), r.seg(2))));
		s.route("/api/thing/submit", r -> {
			Store.Enterprise e = r.ent(0);
			long me = r.me().id;
			List<Thing> l = new ArrayList<>();
			if (!r.body.has("things") || !r.body.get("things").isJsonArray()) throw new ApiError("没有要提交的日报");
			for (JsonElement x : r.body.getAsJsonArray("things")) {
				JsonObject o = x.getAsJsonObject();
				Thing t = new Thing();
				t.id = r.store.id(); t.enterpriseId = e.id; t.creatorId = me;
				t.summary = o.has("summary") ? o.get("summary").getAsString() : "";
				if (o.has("projectId") && !o.get("projectId").isJsonNull()) {
					Project p = project(r.store, o.get("projectId").getAsLong());
					if (p.enterpriseId != e.id) throw new ApiError("项目不存在");
					t.projectId = p.id;
				}
				try {
					OffsetDateTime at = OffsetDateTime.parse(o.get("createTime").getAsString(), SENT);
					t.createTime = at.toLocalDateTime(); t.offset = at.getOffset();
				} catch (Exception x2) {
					throw new ApiError("时间格式错误");
				}
				l.add(t);
			}
			if (l.isEmpty()) throw new ApiError("没有要提交的日报");
			Submission sub = new Submission();
			sub.enterpriseId = e.id; sub.accountId = me; sub.day = r.seg(1) != null ? r.seg(1) : l.get(0).date();
			sub.offset = l.get(0).offset; sub.submitTime = nowUtc();
			sub.summary = l.stream().map(t -> t.summary).collect(Collectors.joining("；"));
			submissions(r.store).put(r.store.id(), sub);
			for (Thing t : l) {
				things(r.store).put(t.id, t);
				if (t.projectId != null) projects(r.store).get(t.projectId).lately = sub.submitTime;
			}
			return null;
		});
		s.route("/api/thing/update", r -> {
			Thing t = own(r);
			t.summary = r.s("summary");
			t.modifyTime = now();
			return null;
		});
		s.route("/api/thing/delete", r -> {
			things(r.store).remove(own(r).id);
			return null;
		});
	}

	/** Things of the enterprise by one creator, oldest first, without future days. */
	static List<Thing> of(Req r, long eid, long creator, Predicate<Thing> f) {
		return things(r.store).values().stream().filter(t -> t.enterpriseId == eid && t.creatorId == creator && !t.future() && f.test(t))
				.sorted(Comparator.comparing(t -> t.createTime)).collect(Collectors.toList());
	}

	static List<Thing> ofProject(Req r) {
		Store.Enterprise e = r.ent(0);
		Project p = project(r.store, r.id(1));
		long me = r.me().id;
		if (p.enterpriseId != e.id) throw new ApiError("项目不存在");
		if (!p.in(me) && e.adminId != me) throw new ApiError("您不是该项目的成员");
		return things(r.store).values().stream().filter(t -> Objects.equals(t.projectId, p.id) && !t.future())
				.sorted(Comparator.comparing(t -> t.createTime)).collect(Collectors.toList());
	}

	/** The subordinate of path segment 1; only the leaders above may read their things. */
	static long sub(Req r) {
		long id = r.id(1);
		if (r.store.subordinates(r.ent(0).id, r.me().id).stream().noneMatch(m -> m.accountId == id)) throw new ApiError("只能查看下属的报告");
		return id;
	}

	static List<Thing> day(List<Thing> l, String day) {
		return l.stream().filter(t -> t.date().equals(day)).collect(Collectors.toList());
	}

	/** Page p of the day groups {date, key: content(things of the day)}, newest day first. */
	static List<Object> days(List<Thing> l, int page, String key, Function<List<Thing>, List<Object>> content) {
		TreeMap<String, List<Thing>> byDay = new TreeMap<>(Comparator.reverseOrder());
		for (Thing t : l) byDay.computeIfAbsent(t.date(), k -> new ArrayList<>()).add(t);
		List<Object> out = new ArrayList<>();
		byDay.entrySet().stream().skip((long) DAYS * page).limit(DAYS).forEach(d -> out.add(map("date", d.getKey(), key, content.apply(d.getValue()))));
		return out;
	}

	/** Projects with their things; things without a project go to the pseudo-project "其它", listed last. */
	@SuppressWarnings("unchecked")
	static List<Object> projectsJson(Req r, List<Thing> l) {
		Map<Long, Map<String, Object>> ps = new LinkedHashMap<>();
		Map<String, Object> other = null;
		for (Thing t : l) {
			Map<String, Object> p;
			if (t.projectId == null) p = other != null ? other : (other = map("projectName", "其它", "themeColor", map("R", 153, "G", 153, "B", 153), "things", new ArrayList<>()));
			else p = ps.computeIfAbsent(t.projectId, k -> {
				Map<String, Object> j = projectJson(projects(r.store).get(k));
				j.put("things", new ArrayList<>());
				return j;
			});
			((List<Object>) p.get("things")).add(thingJson(r, t));
		}
		List<Object> out = new ArrayList<>(ps.values());
		if (other != null) out.add(other);
		return out;
	}

	/** Employees (creators) each with their things. */
	@SuppressWarnings("unchecked")
	static List<Object> membersJson(Req r, List<Thing> l) {
		Map<Long, Map<String, Object>> ms = new LinkedHashMap<>();
		for (Thing t : l) {
			Map<String, Object> m = ms.computeIfAbsent(t.creatorId, a -> {
				Map<String, Object> j = person(r.store, t.enterpriseId, a);
				j.put("things", new ArrayList<>());
				return j;
			});
			((List<Object>) m.get("things")).add(thingJson(r, t));
		}
		return new ArrayList<>(ms.values());
	}

	static Map<String, Object> thingJson(Req r, Thing t) {
		return map("thingId", s(t.id), "summary", t.summary, "createTime", fmt(t.createTime), "modifyTime", fmt(t.modifyTime),
				"creatorId", s(t.creatorId), "enterpriseId", s(t.enterpriseId), "projectId", s(t.projectId),
				"projectName", t.projectId == null ? null : projects(r.store).get(t.projectId).name);
	}

	/** The thing of path segment 1 in the enterprise of segment 0; only its creator may change it. */
	static Thing own(Req r) {
		Store.Enterprise e = r.ent(0);
		Thing t = things(r.store).get(r.id(1));
		if (t == null || t.enterpriseId != e.id) throw new ApiError("日报不存在");
		if (t.creatorId != r.me().id) throw new ApiError("只能修改自己的日报");
		return t;
	}
}
