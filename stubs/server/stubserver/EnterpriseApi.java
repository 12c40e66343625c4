package stubserver;

import stubserver.StubServer.*;
import stubserver.Store.*;

import java.util.*;
import java.util.stream.*;

import static stubserver.Store.map;
import static stubserver.Store.s;

/** Part of the server stand-in: enterprises, invitations (notices), employees and departments. */
class EnterpriseApi {
	static void register(StubServer sv) {
		sv.route("/api/enterprise/create", r -> {
			Account a = r.me();
			Enterprise e = new Enterprise();
			e.id = r.store.id();
			e.avatar = Store.BASE + "/files/enterprise/" + e.id + ".jpg";
			e.name = r.need("enterpriseName", "请输入企业名称");
			e.alias = r.s("enterpriseAlias");
			e.description = r.s("enterpriseDescription");
			e.address = r.s("address");
			e.adminId = a.id;
			// The join code is six zero-padded digits, so nextInt giving 4217 yields "004217". It
			// is drawn again until no enterprise holds it.
			do e.joinPassword = String.format("%06d", r.store.random.nextInt(1000000)); while (byCode(r, e.joinPassword) != null);
			region(r, e);
			e.industryIds = industries(r);
			r.store.enterprises.put(e.id, e);
			Department root = new Department();
			// The root reuses the enterprise id and keeps a null parentId, which is what remove
			// and modifyprofile use to tell the root apart.
			root.id = e.id; root.enterpriseId = e.id; root.name = e.name; root.leaderId = a.id;
			r.store.departments.put(root.id, root);
			Employee m = r.store.join(a, e);
			// The creator can create projects, sits in the root department and is not new, so
			// never appears among newcomers. The enterprise also becomes the creator's working
			// one.
			m.canCreateProject = "1"; m.departmentId = root.id; m.isNew = false;
			a.working = e.id;
			r.setHeader("Access-Token", r.token());
			Map<String, Object> data = AccountApi.noDates(r.store.accountJson(a, null));
			// The enterprise map is merged over the account map, so keys present in both take the
			// enterprise's values.
			data.putAll(AccountApi.noDates(r.store.enterpriseJson(e, a)));
			return data;
		});
		sv.route("/api/enterprise/uploadavatar", r -> {
			Enterprise e = r.admin(0);
			return AccountApi.image(r, "/files/enterprise/" + e.id + ".jpg");
		});
		sv.route("/api/enterprise/info", r -> r.store.enterpriseJson(r.ent(0), r.me()));
		sv.route("/api/enterprise/modifyprofile", r -> {
			Enterprise e = r.admin(0);
			String code = r.s("joinPassword");
			// A code equal to the current one changes nothing. A blank code, or one another
			// enterprise holds, is refused.
			if (code != null && !code.equals(e.joinPassword)) {
				if (code.trim().isEmpty() || byCode(r, code) != null) throw new ApiError("该企业唯一码已被使用");
				e.joinPassword = code;
			}
			if (r.s("enterpriseName") != null) e.name = r.need("enterpriseName", "企业名称不能为空");
			if (r.s("enterpriseAlias") != null) e.alias = r.s("enterpriseAlias");
			if (r.s("enterpriseDescription") != null) e.description = r.s("enterpriseDescription");
			if (r.s("address") != null) e.address = r.s("address");
			return null;
		});
		sv.route("/api/enterprise/modifyindustrys", r -> { r.admin(0).industryIds = industries(r); return null; });
		sv.route("/api/enterprise/modifyregion", r -> { region(r, r.admin(0)); return null; });
		sv.route("/api/enterprise/unlink", r -> {
			Enterprise e = r.ent(0);
			Account a = r.me();
			if (!a.password.equals(r.s("password"))) throw new ApiError("密码错误");
			// The admin must transfer the role first, because leaving would otherwise leave the
			// enterprise without its admin as a member.
			if (r.store.isAdmin(e, a.id)) throw new ApiError("管理员不能退出企业，请先转让管理员");
			r.store.leave(e, a);
			// The reply describes whatever enterprise a.working names after leave, or null when it
			// names none.
			return a.working == null ? null : r.store.enterpriseJson(r.store.enterprises.get(a.working), a);
		});
		sv.route("/api/enterprise/list", r -> {
			Account a = r.me();
			// One entry is returned for each employee record of the caller.
			return r.store.employees.values().stream().filter(m -> m.accountId == a.id)
					.map(m -> r.store.enterpriseJson(r.store.enterprises.get(m.enterpriseId), a)).collect(Collectors.toList());
		});
		sv.route("/api/enterprise/changeworking", r -> { r.me().working = r.ent(0).id; return null; });
		sv.route("/api/enterprise/joining", r -> {
			// The join code comes from path segment 0, and joining needs no invitation.
			Enterprise e = byCode(r, r.seg(0));
			if (e == null) throw new ApiError("企业唯一码不存在");
			r.store.join(r.me(), e);
			return null;
		});
		sv.route("/api/enterprise/searchuser", r -> {
			Enterprise e = r.ent(0);
			String key = r.seg(1);
			Account a = r.store.byLogin(key);
			// The search tries phone or email first, then an exact full name; the first name match
			// in map order wins.
			if (a == null) a = r.store.accounts.values().stream().filter(x -> x.fullName.equals(key)).findFirst().orElse(null);
			if (a == null) throw new ApiError("用户不存在");
			return person(r, a, e);
		});
		sv.route("/api/enterprise/invite", r -> {
			Enterprise e = r.admin(0);
			Account a = r.store.accounts.get(r.id(1));
			if (a == null) throw new ApiError("用户不存在");
			invite(r, e, a);
			return null;
		});
		sv.route("/api/enterprise/matchinguserswithphones", r -> {
			Enterprise e = r.ent(0);
			List<String> phones = r.list("phones");
			return r.store.accounts.values().stream().filter(a -> a.phone != null && phones.contains(a.phone))
					.map(a -> person(r, a, e)).collect(Collectors.toList());
		});
		sv.route("/api/enterprise/invitewithemails", r -> {
			Enterprise e = r.admin(0);
			List<String> emails = r.list("emails").stream().map(String::trim)
					.filter(x -> x.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")).distinct().collect(Collectors.toList());
			String inviter = r.me().fullName;
			for (String m : emails) {
				Account a = r.store.byLogin(m);
				// invite throws on members or pending invitations, so those are checked first to
				// keep the loop going. Every listed address still gets the email with the join
				// code and share link.
				if (a != null && r.store.member(e.id, a.id) == null && pending(r, e, a) == null) invite(r, e, a);
				r.store.send("email", m, inviter + "邀请你加入" + e.name + "，使用易报管理工作报告。注册时填写企业唯一码：" + e.joinPassword
						+ "  " + Store.BASE + "/app/share?inviterId=" + r.me().id + "&joinpassword=" + e.joinPassword);
			}
			return null;
		});
		sv.route("/api/enterprise/agreeinvite", r -> {
			Apply p = myApply(r);
			Enterprise e = r.store.enterprises.get(p.enterpriseId);
			if (e == null) throw new ApiError("企业不存在");
			// Joining happens before the status is set, so a failed join leaves the invitation
			// pending.
			r.store.join(r.me(), e);
			p.status = 1; p.statusTime = Store.now();
			return null;
		});
		sv.route("/api/enterprise/refuseinvite", r -> {
			Apply p = myApply(r);
			// Refusing only records status 2 and its time; no membership changes.
			p.status = 2; p.statusTime = Store.now();
			return null;
		});
		sv.route("/api/enterprise/adminselectorlist", r -> {
			Enterprise e = r.admin(0);
			// The current admin is left out of the candidates for the new admin.
			return r.store.members(e.id).stream().filter(m -> m.accountId != e.adminId).map(r.store::memberJson).collect(Collectors.toList());
		});
		sv.route("/api/enterprise/changeadmin", r -> {
			Enterprise e = r.admin(0);
			e.adminId = employee(r, e, 1).accountId;
			return r.store.enterpriseJson(e, r.me());
		});
		sv.route("/api/enterprise/removeemployee", r -> {
			Enterprise e = r.admin(0);
			Employee m = employee(r, e, 1);
			// Admins cannot remove themselves here; leaving goes through unlink.
			if (m.accountId == r.me().id) throw new ApiError("不能移除自己");
			r.store.leave(e, r.store.accounts.get(m.accountId));
			return null;
		});

		sv.route("/api/notice/pending", r -> {
			Account a = r.me();
			return r.store.applies.values().stream().filter(p -> p.status == 0 && Objects.equals(p.accountId, a.id)).map(p -> {
				Enterprise e = r.store.enterprises.get(p.enterpriseId);
				return map("applyId", s(p.id), "applyerId", s(p.applyerId), "applyerName", r.store.fullName(p.applyerId),
						"applyType", "invite", "enterpriseId", s(e.id), "enterpriseName", e.name, "enterpriseAvatar", e.avatar,
						"applyTime", Store.fmt(p.applyTime), "statusCode", String.valueOf(p.status));
			}).collect(Collectors.toList());
		});
		sv.route("/api/notice/pendingcount", r -> {
			Account a = r.me();
			// The count is sent as a bare number, not a list.
			return r.store.applies.values().stream().filter(p -> p.status == 0 && Objects.equals(p.accountId, a.id)).count();
		});

		sv.route("/api/employee/list", r -> {
			Enterprise e = r.ent(0);
			List<Object> l = new ArrayList<>();
			// Departments come in tree order, each with its own staff. The last entry collects
			// unassigned members and has no departmentId.
			for (Department d : tree(r, e.id, null)) l.add(map("departmentId", s(d.id), "departmentName", d.name, "enterpriseId", s(e.id), "employees", staff(r, e.id, d.id)));
			l.add(map("departmentName", "未分配", "enterpriseId", s(e.id), "employees", staff(r, e.id, null)));
			return l;
		});
		sv.route("/api/employee/newlistcount", r -> newcomers(r, r.ent(0)).size());
		sv.route("/api/employee/newlist", r -> newcomers(r, r.ent(0)));
		sv.route("/api/employee/info", r -> r.store.employeeJson(employee(r, r.ent(0), 1)));
		sv.route("/api/employee/modifyjobnumber", r -> { employee(r, r.admin(0), 1).jobNumber = r.s("jobNumber"); return null; });
		sv.route("/api/employee/modifypositionname", r -> { employee(r, r.admin(0), 1).positionName = r.s("positionName"); return null; });
		sv.route("/api/employee/modifycancreateproject", r -> {
			// Any value but "1", including none, is stored as "0".
			employee(r, r.admin(0), 1).canCreateProject = "1".equals(r.s("canCreateProject")) ? "1" : "0";
			return null;
		});
		sv.route("/api/employee/modifydepartment", r -> {
			Enterprise e = r.admin(0);
			Employee m = employee(r, e, 1);
			String d = r.s("departmentId");
			// An empty or "null" departmentId unassigns the member. isNew is cleared either way,
			// so the member leaves the newcomer list even without a department.
			m.departmentId = d == null || d.isEmpty() || d.equals("null") ? null : dept(r, e.id, d).id;
			m.isNew = false;
			return null;
		});

		sv.route("/api/department/list", r -> nodes(r, r.ent(0).id, null, null));
		sv.route("/api/department/parentselectorlist", r -> {
			Enterprise e = r.ent(0);
			// The department in segment 1 and all its descendants are left out, so it cannot be
			// offered as its own parent.
			return nodes(r, e.id, null, r.seg(1) == null ? null : dept(r, e.id, r.seg(1)).id);
		});
		sv.route("/api/department/leaderselectorlist", r -> r.store.members(r.ent(0).id).stream().map(r.store::memberJson).collect(Collectors.toList()));
		sv.route("/api/department/create", r -> {
			Enterprise e = r.admin(0);
			Department d = new Department();
			d.name = r.need("departmentName", "请输入部门名称");
			// A new department must have a parent in the same enterprise, so a second root cannot
			// be made this way.
			d.parentId = dept(r, e.id, r.need("parentId", "请选择上级部门")).id;
			d.description = r.s("description");
			d.leaderId = leader(r, e);
			d.id = r.store.id(); d.enterpriseId = e.id;
			r.store.departments.put(d.id, d);
			return null;
		});
		sv.route("/api/department/info", r -> {
			Department d = r.store.departments.get(r.id(0));
			// A department of another enterprise gives the same error as a missing one.
			if (d == null || r.store.member(d.enterpriseId, r.me().id) == null) throw new ApiError("部门不存在");
			return node(r, d);
		});
		sv.route("/api/department/modifyprofile", r -> {
			Department d = r.store.departments.get(r.id(0));
			if (d == null) throw new ApiError("部门不存在");
			Enterprise e = r.store.enterprises.get(d.enterpriseId);
			if (!r.store.isAdmin(e, r.me().id)) throw new ApiError("只有管理员可以操作");
			if (r.s("departmentName") != null) d.name = r.need("departmentName", "部门名称不能为空");
			if (r.s("description") != null) d.description = r.s("description");
			if (r.s("leaderId") != null) d.leaderId = leader(r, e);
			String p = r.s("parentId");
			// parentId changes only for a department that already has a parent, so the root stays
			// the root. An empty value or "null" is ignored.
			if (p != null && d.parentId != null && !p.isEmpty() && !p.equals("null")) {
				Department parent = dept(r, e.id, p);
				// The new parent must lie outside this department's subtree, which rules out
				// cycles such as A under B under A.
				if (r.store.subtree(d.id).contains(parent.id)) throw new ApiError("不能选择该部门或其下级部门作为上级部门");
				d.parentId = parent.id;
			}
			return null;
		});
		sv.route("/api/department/remove", r -> {
			Enterprise e = r.admin(0);
			Department d = dept(r, e.id, r.seg(1));
			if (d.parentId == null) throw new ApiError("根部门不能删除");
			// Children move up to the removed department's parent, and its employees become
			// unassigned; their isNew flag is not set again.
			for (Department c : r.store.children(d.id)) c.parentId = d.parentId;
			for (Employee m : r.store.members(e.id)) if (Objects.equals(m.departmentId, d.id)) m.departmentId = null;
			r.store.departments.remove(d.id);
			return null;
		});
	}

	static Enterprise byCode(Req r, String code) {
		// A null code matches nothing, since equals(null) is false.
		return r.store.enterprises.values().stream().filter(e -> e.joinPassword.equals(code)).findFirst().orElse(null);
	}

	static void region(Req r, Enterprise e) {
		// Only keys present in the body change. A value that is not all digits stores null and so
		// clears the field.
		if (r.body.has("provinceId")) e.provinceId = num(r.s("provinceId"));
		if (r.body.has("cityId")) e.cityId = num(r.s("cityId"));
	}

	/**
	 * Only plain digit strings count, so "-3", "" and " 4" all give null.
	 */
	static Integer num(String s) { return s != null && s.matches("\\d+") ? Integer.valueOf(s) : null; }

	/** industryIds as ints; an element that is not an id is left out. */
	static List<Integer> industries(Req r) {
		List<Integer> l = new ArrayList<>();
		// Each element may itself hold a comma list, and order and first appearance are kept.
		// ["3,5", "5", "x"] gives [3, 5].
		for (String x : r.list("industryIds")) for (String id : x.split(",")) if (num(id.trim()) != null && !l.contains(num(id.trim()))) l.add(num(id.trim()));
		return l;
	}

	/** Account with isJoined for e, without the account's own enterprise. */
	static Map<String, Object> person(Req r, Account a, Enterprise e) {
		// Passing e.id asks accountJson to describe the account's relation to e. The account's own
		// enterprise block is then removed.
		Map<String, Object> m = r.store.accountJson(a, e.id);
		m.remove("enterprise");
		return m;
	}

	static Apply pending(Req r, Enterprise e, Account a) {
		return r.store.applies.values().stream().filter(p -> p.status == 0 && p.enterpriseId == e.id && Objects.equals(p.accountId, a.id)).findFirst().orElse(null);
	}

	static void invite(Req r, Enterprise e, Account a) {
		if (r.store.member(e.id, a.id) != null) throw new ApiError("该用户已经是企业成员");
		if (pending(r, e, a) != null) throw new ApiError("已经邀请过该用户");
		Apply p = new Apply();
		// The caller is recorded as the one inviting, and the invited account as the one who must
		// answer.
		p.id = r.store.id(); p.enterpriseId = e.id; p.applyerId = r.me().id; p.accountId = a.id;
		r.store.applies.put(p.id, p);
	}

	/** The caller's pending invitation of path segment 0. */
	static Apply myApply(Req r) {
		Apply p = r.store.applies.get(r.id(0));
		if (p == null || !Objects.equals(p.accountId, r.me().id)) throw new ApiError("邀请不存在");
		if (p.status != 0) throw new ApiError("该邀请已处理");
		return p;
	}

	/** The employee of path segment i in e. */
	static Employee employee(Req r, Enterprise e, int i) {
		Employee m = r.store.member(e.id, r.id(i));
		if (m == null) throw new ApiError("该员工不存在");
		return m;
	}

	static Department dept(Req r, long eid, String id) {
		// An id that is null or not digits, or a department of another enterprise, all give the
		// same error.
		Department d = id == null || !id.matches("\\d+") ? null : r.store.departments.get(Long.valueOf(id));
		if (d == null || d.enterpriseId != eid) throw new ApiError("部门不存在");
		return d;
	}

	/** leaderId of the body: "" for none, else an employee of e. */
	static Long leader(Req r, Enterprise e) {
		String id = r.s("leaderId");
		// An empty leaderId or "null" means no leader. Anything else must be the account id of a
		// member of e.
		if (id == null || id.isEmpty() || id.equals("null")) return null;
		if (!id.matches("\\d+") || r.store.member(e.id, Long.parseLong(id)) == null) throw new ApiError("该员工不存在");
		return Long.valueOf(id);
	}

	/** Departments of eid under parent (roots for null), depth first. */
	static List<Department> tree(Req r, long eid, Long parent) {
		List<Department> l = new ArrayList<>();
		// Each match is followed straight away by its own subtree. With A over B over C and A over
		// D, the result is A, B, C, D, with siblings in map order.
		for (Department d : r.store.departments.values()) if (d.enterpriseId == eid && Objects.equals(d.parentId, parent)) {
			l.add(d);
			l.addAll(tree(r, eid, d.id));
		}
		return l;
	}

	/** The department tree under parent, without the department skip and its descendants. */
	static List<Object> nodes(Req r, long eid, Long parent, Long skip) {
		List<Object> l = new ArrayList<>();
		// A null skip is replaced by -1L so that the id comparison still works with no department
		// to leave out.
		for (Department d : r.store.departments.values()) if (d.enterpriseId == eid && Objects.equals(d.parentId, parent) && d.id != Objects.requireNonNullElse(skip, -1L)) {
			Map<String, Object> n = node(r, d);
			List<Object> c = nodes(r, eid, d.id, skip);
			// A leaf gets null children, not an empty list.
			n.put("children", c.isEmpty() ? null : c);
			l.add(n);
		}
		return l;
	}

	static Map<String, Object> node(Req r, Department d) {
		Department p = d.parentId == null ? null : r.store.departments.get(d.parentId);
		Account leader = d.leaderId == null ? null : r.store.accounts.get(d.leaderId);
		return map("departmentId", s(d.id), "departmentName", d.name, "parentId", s(d.parentId), "parentName", p == null ? null : p.name,
				"enterpriseId", s(d.enterpriseId), "leaderId", s(d.leaderId), "leaderName", leader == null ? null : leader.fullName,
				"leaderAvatar", leader == null ? null : leader.avatar, "description", d.description,
				"employees", staff(r, d.enterpriseId, d.id));
	}

	static List<Object> staff(Req r, long eid, Long departmentId) {
		// A null departmentId selects the unassigned members.
		return r.store.members(eid).stream().filter(m -> Objects.equals(m.departmentId, departmentId)).map(r.store::employeeJson).collect(Collectors.toList());
	}

	/** New members: joined and not yet given a department by the admin. */
	static List<Object> newcomers(Req r, Enterprise e) {
		// The admin is never listed as a newcomer, even while still marked isNew.
		return r.store.members(e.id).stream().filter(m -> m.isNew && m.accountId != e.adminId).map(r.store::memberJson).collect(Collectors.toList());
	}
}
