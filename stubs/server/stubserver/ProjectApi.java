/*
 * Part of the server stand-in (see StubServer): the /project routes and /employee/mysubmitsubordinatelist.
 */
package stubserver;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.WorkStore.*;

import java.time.LocalDate;
import java.util.*;
import java.util.stream.*;

import static stubserver.Store.*;
import static stubserver.WorkStore.*;

/**
 * Holds the project routes, which keep their data in WorkStore and check membership and roles
 * through Store.
 */
public class ProjectApi {
	/**
	 * Colours are RGB triples handed out in turn. An enterprise that already has 9 projects gets
	 * index 9 % 8 = 1, which is (234, 67, 53).
	 */
	static final int[][] COLOURS = {{66, 133, 244}, {234, 67, 53}, {251, 140, 0}, {52, 168, 83}, {142, 68, 173}, {0, 151, 167}, {121, 85, 72}, {233, 30, 99}};

	public static void register(StubServer s) {
		// When an account leaves an enterprise, it is dropped from that enterprise's projects.
		// Projects it led pass to the enterprise admin, who is removed from the member list so a
		// leader is never also listed as a member.
		s.store.leaveHooks.add((eid, aid) -> {
			for (Project p : projects(s.store).values()) if (p.enterpriseId == eid) {
				p.memberIds.remove(aid);
				if (p.leaderId == aid) {
					p.leaderId = s.store.enterprises.get(eid).adminId;
					p.memberIds.remove(Long.valueOf(p.leaderId));
				}
			}
		});
		s.route("/api/project/list", r -> {
			Store.Enterprise e = r.ent(0);
			long me = r.me().id;
			String code = r.seg(1);
			// Path segment 1 is an optional status filter compared as text. The result is then
			// split into projects the caller leads and projects where the caller is only a member.
			List<Project> l = mine(r, e).stream().filter(p -> code == null || code.equals(String.valueOf(p.statusCode))).collect(Collectors.toList());
			return map("leadProjects", json(l.stream().filter(p -> p.leaderId == me)),
					"participantProjects", json(l.stream().filter(p -> p.leaderId != me)));
		});
		s.route("/api/project/list2", r -> json(mine(r, r.ent(0)).stream()));
		s.route("/api/project/listprogressing", r -> json(mine(r, r.ent(0)).stream().filter(p -> p.statusCode == 10)));
		s.route("/api/project/listtodaysubmited", r -> {
			Store.Enterprise e = r.ent(0);
			List<Object> out = new ArrayList<>();
			for (Project p : mine(r, e)) if (p.statusCode == 10) {
				Map<String, Object> j = projectJson(p);
				j.put("latelySubmitedTime", fmt(p.lately));
				// Only status-10 projects are listed, each with the distinct creators of today's
				// items in it.
				j.put("submitedMembers", things(r.store).values().stream().filter(t -> Objects.equals(t.projectId, p.id) && t.today())
						.map(t -> t.creatorId).distinct().map(a -> person(r.store, e.id, a)).collect(Collectors.toList()));
				out.add(j);
			}
			return out;
		});
		s.route("/api/project/create", r -> {
			Store.Enterprise e = r.ent(0);
			Store.Account me = r.me();
			// Creating a project needs the member's canCreateProject set to "1" or the enterprise
			// admin role.
			if (!"1".equals(r.store.member(e.id, me.id).canCreateProject) && e.adminId != me.id) throw new ApiError("您没有创建项目的权限");
			Project p = new Project();
			p.id = r.store.id(); p.enterpriseId = e.id; p.creatorId = me.id;
			p.name = r.need("projectName", "项目名称不能为空");
			// The leader defaults to the caller. It is set before addMembers, so the leader is
			// skipped as a member.
			p.leaderId = r.s("leaderId") == null ? me.id : employee(r, e, r.s("leaderId"));
			if (r.s("description") != null) p.description = r.s("description");
			if (r.s("priority") != null) p.priority = Integer.parseInt(r.s("priority"));
			addMembers(r, p);
			// The colour is chosen by how many projects the enterprise had before this one is
			// stored.
			int[] c = COLOURS[(int) projects(r.store).values().stream().filter(x -> x.enterpriseId == e.id).count() % COLOURS.length];
			p.R = c[0]; p.G = c[1]; p.B = c[2];
			projects(r.store).put(p.id, p);
			return projectJson(p);
		});
		s.route("/api/project/info", r -> {
			Project p = project(r.store, r.id(0));
			if (r.store.member(p.enterpriseId, r.me().id) == null) throw new ApiError("您不是该企业的成员");
			Store.Account l = r.store.accounts.get(p.leaderId);
			return map("projectId", s(p.id), "projectName", p.name, "projectCode", p.code, "statusCode", String.valueOf(p.statusCode),
					"priority", String.valueOf(p.priority), "statusNote", p.statusNote, "description", p.description,
					"leaderId", s(p.leaderId), "leaderName", l.fullName, "leaderAvatar", l.avatar,
					"members", p.memberIds.stream().map(a -> r.store.member(p.enterpriseId, a)).filter(Objects::nonNull)
							.map(r.store::memberJson).collect(Collectors.toList()));
		});
		s.route("/api/project/modifyprofile", r -> {
			Project p = editable(r, r.id(0));
			if (r.s("projectName") != null) p.name = r.need("projectName", "项目名称不能为空");
			if (r.s("projectCode") != null) p.code = r.s("projectCode");
			if (r.s("statusCode") != null) p.statusCode = Integer.parseInt(r.s("statusCode"));
			if (r.s("statusNote") != null) p.statusNote = r.s("statusNote");
			if (r.s("priority") != null) p.priority = Integer.parseInt(r.s("priority"));
			if (r.s("description") != null) p.description = r.s("description");
			return null;
		});
		s.route("/api/project/changeleader", r -> {
			Store.Enterprise e = r.ent(0);
			// The enterprise comes from segment 0 and the project from segment 1. The new leader
			// only has to be a member of that enterprise.
			Project p = editable(r, r.id(1));
			long l = employee(r, e, r.need("leaderId", "请选择负责人"));
			// The old leader becomes a plain member and the new one leaves the member list;
			// picking the current leader changes nothing.
			if (l != p.leaderId) {
				p.memberIds.remove(Long.valueOf(l));
				p.memberIds.add(p.leaderId);
				p.leaderId = l;
			}
			return null;
		});
		s.route("/api/project/addmembers", r -> {
			addMembers(r, editable(r, r.id(0)));
			return null;
		});
		s.route("/api/project/removemembers", r -> {
			Project p = editable(r, r.id(0));
			// Ids not in the list are ignored. The leader is not in memberIds, so it cannot be
			// removed here.
			for (String a : r.list("memberIds")) p.memberIds.remove(Long.valueOf(a));
			return null;
		});
		StubServer.Handler all = r -> r.store.members(r.ent(0).id).stream().map(r.store::memberJson).collect(Collectors.toList());
		s.route("/api/project/leaderselectorlist", all);
		s.route("/api/project/memberselectorlist", r -> {
			Project p = r.seg(1) == null ? null : project(r.store, r.id(1));
			// Given a project in segment 1, anyone already in it as leader or member is left out.
			return r.store.members(r.ent(0).id).stream().filter(m -> p == null || !p.in(m.accountId)).map(r.store::memberJson).collect(Collectors.toList());
		});
		s.route("/api/employee/mysubmitsubordinatelist", r -> {
			Store.Enterprise e = r.ent(0);
			List<Object> out = new ArrayList<>();
			for (Store.Employee m : r.store.subordinates(e.id, r.me().id)) {
				Submission last = null;
				boolean done = false;
				for (Submission sub : submissions(r.store).values()) if (sub.enterpriseId == e.id && sub.accountId == m.accountId) {
					last = sub;
					// The day to check comes from segment 1, else today in each submission's own
					// offset, as yyyy-MM-dd. isSubmited is set if any submission matches, while
					// last is the final match in map order.
					done |= sub.day.equals(r.seg(1) != null ? r.seg(1) : LocalDate.now(sub.offset).toString());
				}
				Map<String, Object> j = r.store.employeeJson(m);
				j.put("isSubmited", done ? "1" : "0");
				if (last != null) { j.put("submitTime", fmt(last.submitTime)); j.put("submitSummary", last.summary); }
				out.add(j);
			}
			return out;
		});
	}

	/** The caller's projects (leader or member) in the enterprise. */
	static List<Project> mine(Req r, Store.Enterprise e) {
		long me = r.me().id;
		// p.in counts both the leader and the members.
		return projects(r.store).values().stream().filter(p -> p.enterpriseId == e.id && p.in(me)).collect(Collectors.toList());
	}

	static List<Object> json(Stream<Project> l) { return l.map(WorkStore::projectJson).collect(Collectors.toList()); }

	/** A project that the caller may change: its leader or the enterprise admin. */
	static Project editable(Req r, long id) {
		Project p = project(r.store, id);
		long me = r.me().id;
		// Only the project's leader or the enterprise admin gets past this check.
		if (p.leaderId != me && r.store.enterprises.get(p.enterpriseId).adminId != me) throw new ApiError("只有项目负责人或管理员可以修改");
		return p;
	}

	static long employee(Req r, Store.Enterprise e, String accountId) {
		Store.Employee m = null;
		// An id that is not a number is treated like a non-member and gives the same error.
		try { m = r.store.member(e.id, Long.parseLong(accountId)); } catch (NumberFormatException x) { }
		if (m == null) throw new ApiError("该用户不是企业成员");
		return m.accountId;
	}

	/** Adds memberIds, skipping the leader and present members. */
	static void addMembers(Req r, Project p) {
		Store.Enterprise e = r.store.enterprises.get(p.enterpriseId);
		for (String a : r.list("memberIds")) {
			long id = employee(r, e, a);
			// Each id must be a member of the enterprise, and people already in the project are
			// not added twice.
			if (!p.in(id)) p.memberIds.add(id);
		}
	}
}
