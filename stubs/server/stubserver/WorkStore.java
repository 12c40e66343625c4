/*
 * Part of the server stand-in (see StubServer): projects, things (report lines), day submissions and timing
 * reports, kept in Store tables so that Store.reset() empties them too.
 * Tests: WorkStore.things(StubServer.store()), projects(..), submissions(..), timingReports(..).
 */
package stubserver;

import java.time.*;
import java.util.*;

import static stubserver.Store.*;

public class WorkStore {
	public static class Project {
		public long id, enterpriseId, leaderId, creatorId;
		public String name, code = "", description = "", statusNote = "";
		public List<Long> memberIds = new ArrayList<>();
		public int priority, statusCode = 10, R, G, B;
		public LocalDateTime createTime = now();
		/** Last time anyone submitted a thing of this project (UTC wall time). */
		public LocalDateTime lately;
		public boolean in(long accountId) { return leaderId == accountId || memberIds.contains(accountId); }
	}

	public static class Thing {
		public long id, enterpriseId, creatorId;
		public Long projectId;
		public String summary;
		/** Local wall time as submitted, and the submitter's offset. */
		public LocalDateTime createTime, modifyTime;
		public ZoneOffset offset;
		public String date() { return createTime.toLocalDate().toString(); }
		boolean today() { return createTime.toLocalDate().equals(LocalDate.now(offset)); }
		boolean future() { return createTime.toLocalDate().isAfter(LocalDate.now(offset)); }
	}

	/** One submit of a day's things: submitTime is UTC wall time. */
	public static class Submission {
		public long enterpriseId, accountId;
		public String day, summary;
		public ZoneOffset offset;
		public LocalDateTime submitTime;
	}

	public static class TimingReport {
		public long id, enterpriseId, createId;
		public Long sourceId;
		public String reportName, receiverEmail, sourceName, note;
		public int sourceType, mode, contentType, statusCode;
		public List<Integer> weeks = new ArrayList<>();
	}

	public static Map<Long, Project> projects(Store s) { return s.table("project"); }
	public static Map<Long, Thing> things(Store s) { return s.table("thing"); }
	public static Map<Long, Submission> submissions(Store s) { return s.table("submission"); }
	public static Map<Long, TimingReport> timingReports(Store s) { return s.table("timingreport"); }

	static Project project(Store s, long id) {
		Project p = projects(s).get(id);
		if (p == null) throw new StubServer.ApiError("项目不存在");
		return p;
	}

	static Map<String, Object> projectJson(Project p) {
		return map("projectId", s(p.id), "projectName", p.name, "enterpriseId", s(p.enterpriseId), "themeColor", map("R", p.R, "G", p.G, "B", p.B));
	}

	/** Employees item for a person, also when the account has left the enterprise. */
	static Map<String, Object> person(Store s, long eid, long accountId) {
		Store.Employee m = s.member(eid, accountId);
		if (m != null) return s.employeeJson(m);
		Store.Account a = s.accounts.get(accountId);
		return map("accountId", s(accountId), "fullName", a.fullName, "avatar", a.avatar);
	}
}
