/*
 * Part of the server stand-in (see StubServer): the /timingreport routes (scheduled e-mailed digests; stored
 * and returned only, nothing is sent). statusCode comes in as 1 on / 2 off and goes out as 1 on / 0 off; an edit
 * sends back what it read, so there anything but 1 is off.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.WorkStore.*;

import java.util.*;
import java.util.stream.*;

import static stubserver.Store.*;
import static stubserver.WorkStore.*;

public class TimingReportApi {
	public static void register(StubServer s) {
		s.route("/api/timingreport/list", r -> {
			long eid = r.ent(0).id, me = r.me().id;
			return timingReports(r.store).values().stream().filter(t -> t.enterpriseId == eid && t.createId == me)
					.map(TimingReportApi::json).collect(Collectors.toList());
		});
		s.route("/api/timingreport/create", r -> {
			Store.Enterprise e = r.ent(0);
			TimingReport t = new TimingReport();
			t.enterpriseId = e.id; t.createId = r.me().id;
			t.reportName = r.need("reportName", "请输入报告名称");
			t.receiverEmail = r.need("receiverEmail", "请输入发送邮箱");
			t.sourceType = code(r.s("sourceType"), 2, "请选择报告类别");
			if (t.sourceType == 2) {
				Project p = project(r.store, Long.parseLong(r.need("sourceId", "请选择报告项目")));
				if (p.enterpriseId != e.id) throw new ApiError("项目不存在");
				t.sourceId = p.id; t.sourceName = p.name;
			}
			JsonObject rule = r.body.has("reportRule") && r.body.get("reportRule").isJsonObject() ? r.body.getAsJsonObject("reportRule") : new JsonObject();
			t.mode = code(rule.has("mode") ? rule.get("mode").getAsString() : null, 3, "请选择报告周期");
			if (rule.has("weeks") && rule.get("weeks").isJsonArray()) for (JsonElement w : rule.getAsJsonArray("weeks")) t.weeks.add(w.getAsInt());
			if (t.mode == 1 && t.weeks.isEmpty()) throw new ApiError("请选择发送规则");
			t.contentType = code(r.s("contentType"), 3, "请选择报告形式");
			if ((t.mode > 1 || t.contentType > 1) && free(e)) throw new ApiError("会员企业才能使用该功能");
			t.statusCode = "2".equals(r.s("statusCode")) ? 0 : 1;
			t.note = r.s("note");
			t.id = r.store.id();
			timingReports(r.store).put(t.id, t);
			return json(t);
		});
		s.route("/api/timingreport/info", r -> json(mine(r)));
		s.route("/api/timingreport/modifyprofile", r -> {
			TimingReport t = mine(r);
			if (r.s("reportName") != null) t.reportName = r.need("reportName", "请输入报告名称");
			if (r.s("receiverEmail") != null) t.receiverEmail = r.need("receiverEmail", "请输入发送邮箱");
			if (r.s("contentType") != null) {
				int c = code(r.s("contentType"), 3, "请选择报告形式");
				if (c != t.contentType && c > 1 && free(r.store.enterprises.get(t.enterpriseId))) throw new ApiError("会员企业才能使用该功能");
				t.contentType = c;
			}
			if (r.s("statusCode") != null) t.statusCode = "1".equals(r.s("statusCode")) ? 1 : 0;
			if (r.s("note") != null) t.note = r.s("note");
			return null;
		});
		s.route("/api/timingreport/delete", r -> {
			timingReports(r.store).remove(mine(r).id);
			return null;
		});
	}

	/** A code 1..max sent as a number. */
	static int code(String v, int max, String msg) {
		try {
			int c = Integer.parseInt(v);
			if (c >= 1 && c <= max) return c;
		} catch (NumberFormatException e) { }
		throw new ApiError(msg);
	}

	/** Free (level 0) or expired: no daily or project-summary rules, no PDF or Excel. */
	static boolean free(Store.Enterprise e) {
		return Integer.parseInt(e.level) <= 0 || e.expireDate != null && e.expireDate.isBefore(now());
	}

	/** The caller's timing report of path segment 0. */
	static TimingReport mine(Req r) {
		TimingReport t = timingReports(r.store).get(r.id(0));
		if (t == null || t.createId != r.me().id) throw new ApiError("定时报告不存在");
		return t;
	}

	static Map<String, Object> json(TimingReport t) {
		return map("transcationId", s(t.id), "enterpriseId", s(t.enterpriseId), "createId", s(t.createId),
				"reportName", t.reportName, "receiverEmail", t.receiverEmail, "sourceType", String.valueOf(t.sourceType),
				"sourceId", s(t.sourceId), "sourceName", t.sourceName,
				"reportRule", map("mode", t.mode, "weeks", t.weeks), "contentType", String.valueOf(t.contentType),
				"statusCode", t.statusCode, "note", t.note);
	}
}
