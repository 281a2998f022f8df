/*
 * Stand-in for the app server's /task calls: create (JSON body, with followers and sub-tasks), find,
 * in progress by day, counts by day / inbox / priority / location, lists by status, priority, location,
 * search and recycle bin with paging, status, executor, followers, priority, start and end time,
 * location and body changes, comments, shared locations, attachment upload, the additions list and
 * its count, rating, reminding the executor, cancelling attention and deleting. A task shows to its
 * creator, executor and followers (until one cancels attention); the creator and the executor change
 * it, only the creator revokes, rates or deletes it. Also the performance figures (contribution = sum
 * of Priority of completed tasks, satisfaction = mean rating) that statistics and ranking read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import stubserver.StubServer.Api;
import stubserver.StubServer.Env;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Actor;
import stubserver.Store.Addition;
import stubserver.Store.Task;

import static stubserver.StubServer.err;
import static stubserver.StubServer.gson;
import static stubserver.StubServer.ok;

/**
 * Handlers are lambdas that register puts in the map under lower-case paths; they get the caller
 * through r.me(), so a missing token ends in Unauthorized. Reads go through mine or visible, which
 * filter by shows, and task answers are built by view, which refreshes the task's derived name and
 * count fields in place before Gson turns it into JSON. Edits run through edit, which checks
 * rights, lets the change return an error Env or null, then stamps RowVersion. create runs check
 * over the whole JSON tree before make stores anything, so a bad sub-task leaves the store
 * unchanged.
 */
class Tasks {

	static final int FAILURE = 1001, FORMAT = 1099, TOO_LARGE = 2008;
	static final int MAX_FILE = 10 * 1024 * 1024;
	static final Map<Integer, String> STATUS = new LinkedHashMap<>();

	static {
		STATUS.put(0, "待接收");
		STATUS.put(5, "已拒绝");
		STATUS.put(10, "进行中");
		STATUS.put(90, "待审核");
		STATUS.put(91, "已指派");
		STATUS.put(100, "已完成");
		STATUS.put(101, "已撤销");
	}

	interface Edit {
		Env apply(Task t, Account me) throws Exception;
	}

	static void register(Map<String, Api> m) {
		m.put("/task/create", Tasks::create);
		m.put("/task/find", r -> {
			Task t = visible(r, "taskid");
			return t == null ? err(FAILURE, "没有这个任务") : ok(view(t, true));
		});
		m.put("/task/taskcount", r -> {
			Account me = r.me();
			List<Task> mine = mine(me, r.num("enterpriseid"));
			JsonObject o = new JsonObject();
			o.addProperty("Id", me.AccountId);
			String[] days = {"DayPast", "DayToday", "DayTomorrow", "DayNext1", "DayNext2", "DayNext3", "DayFuture"};
			for (int d = -1; d <= 5; d++) {
				int n = 0;
				for (Task t : mine) {
					n += inDay(t, d) ? 1 : 0;
				}
				o.addProperty(days[d + 1], n);
			}
			int inbox = 0, important = 0;
			for (Task t : mine) {
				inbox += me.AccountId.equals(t.ExecutorId) && t.StatusCode == 0 ? 1 : 0;
				important += important(t) ? 1 : 0;
			}
			o.addProperty("Inbox", inbox);
			o.addProperty("Priority", important);
			o.addProperty("Location", near(mine, r).size());
			return ok(o);
		});
		m.put("/task/doing", r -> {
			List<Task> l = new ArrayList<>();
			int day = r.num("day", 0);
			for (Task t : mine(r.me(), r.num("enterpriseid"))) {
				if (inDay(t, day)) {
					l.add(t);
				}
			}
			return ok(views(l));
		});
		m.put("/task/status", r -> {
			Account me = r.me();
			int status = r.num("status", 0);
			List<Task> l = new ArrayList<>();
			for (Task t : mine(me, r.num("enterpriseid"))) {
				if (me.AccountId.equals(t.ExecutorId) && t.StatusCode == status) {
					l.add(t);
				}
			}
			return ok(page(l, r));
		});
		m.put("/task/priority", r -> {
			List<Task> l = new ArrayList<>();
			for (Task t : mine(r.me(), r.num("enterpriseid"))) {
				if (important(t)) {
					l.add(t);
				}
			}
			return ok(page(l, r));
		});
		m.put("/task/obsoleting", r -> {
			Account me = r.me();
			List<Task> l = new ArrayList<>();
			for (Task t : mine(me, r.num("enterpriseid"))) {
				if (me.AccountId.equals(t.CreatorId) && t.StatusCode == 101) {
					l.add(t);
				}
			}
			return ok(page(l, r));
		});
		m.put("/task/search", r -> {
			String text = r.q("text") == null ? "" : r.q("text").trim().toLowerCase();
			List<Task> l = new ArrayList<>();
			for (Task t : mine(r.me(), r.num("enterpriseid"))) {
				if (!text.isEmpty() && t.Body.toLowerCase().contains(text)) {
					l.add(t);
				}
			}
			return ok(page(l, r));
		});
		m.put("/task/location", r -> ok(views(near(mine(r.me(), r.num("enterpriseid")), r))));
		m.put("/task/changestatus", r -> edit(r, (t, me) -> {
			Integer s = r.num("status");
			if (s == null || !STATUS.containsKey(s)) {
				return err(FORMAT, "状态错误");
			}
			if (s == 101 && !me.AccountId.equals(t.CreatorId)) {
				return err(FAILURE, "只有创建者可以撤销");
			}
			t.StatusCode = (byte) (int) s;
			t.StatusTime = new Date();
			log(t, me, 2, me.FullName + " 将任务状态改为「" + STATUS.get(s) + "」");
			return null;
		}));
		m.put("/task/cancelattention", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			if (t == null) {
				return err(FAILURE, "没有这个任务");
			}
			t.Actors.removeIf(a -> a.ActorId.equals(me.AccountId));
			t.hiddenFor.add(me.AccountId);
			return ok(null);
		});
		m.put("/task/delete", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			if (t == null || !me.AccountId.equals(t.CreatorId)) {
				return err(FAILURE, "只有创建者可以删除");
			}
			delete(t);
			return ok(null);
		});
		m.put("/task/changeexecutor", r -> edit(r, (t, me) -> {
			Integer x = r.num("executorid");
			if (x == null || Store.member(t.EnterpriseId, x) == null) {
				return err(FAILURE, "执行人不是企业成员");
			}
			t.ExecutorId = x;
			t.StatusCode = (byte) (x.equals(t.CreatorId) ? 10 : 0);
			t.StatusTime = new Date();
			log(t, me, 2, me.FullName + " 将执行人改为 " + Accounts.name(x));
			return null;
		}));
		m.put("/task/updateactors", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			if (t == null || !canEdit(t, me)) {
				return err(FAILURE, "不能修改");
			}
			Set<Integer> ids = new HashSet<>();
			for (String s : r.all("actorids")) {
				Integer id = Enterprises.ref(s);
				if (id == null || Store.member(t.EnterpriseId, id) == null) {
					return err(FAILURE, "参与者不是企业成员");
				}
				ids.add(id);
			}
			t.Actors.removeIf(a -> !ids.contains(a.ActorId));
			for (Integer id : ids) {
				if (t.Actors.stream().noneMatch(a -> a.ActorId.equals(id))) {
					t.Actors.add(actor(t, id, null));
				}
			}
			t.RowVersion = new Date();
			view(t, false);
			return ok(t.Actors);
		});
		m.put("/task/editbody", r -> edit(r, (t, me) -> {
			String b = r.q("body");
			if (b == null || b.trim().isEmpty()) {
				return err(FORMAT, "内容不能为空");
			}
			t.Body = b;
			return null;
		}));
		m.put("/task/changepriority", r -> edit(r, (t, me) -> {
			try {
				t.Priority = Double.valueOf(r.q("priority"));
			} catch (NumberFormatException | NullPointerException e) {
				return err(FORMAT, "优先级错误");
			}
			return null;
		}));
		m.put("/task/changestarttime", r -> edit(r, (t, me) -> {
			Date d = date(r.q("starttime"));
			if (d == null) {
				return err(FORMAT, "时间格式错误");
			}
			t.StartTime = d;
			return null;
		}));
		m.put("/task/changeendtime", r -> edit(r, (t, me) -> {
			String v = r.q("endtime");
			Date d = date(v);
			if (d == null && v != null && !v.isEmpty()) {
				return err(FORMAT, "时间格式错误");
			}
			t.EndTime = d;
			return null;
		}));
		m.put("/task/changelocation", r -> edit(r, (t, me) -> {
			try {
				t.LocationLng = Double.valueOf(r.q("lng"));
				t.LocationLat = Double.valueOf(r.q("lat"));
			} catch (NumberFormatException | NullPointerException e) {
				return err(FORMAT, "坐标错误");
			}
			t.LocationAddress = r.q("address");
			return null;
		}));
		m.put("/task/comment", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			String w = r.q("words");
			if (t == null || w == null || w.trim().isEmpty()) {
				return err(FAILURE, "不能评论");
			}
			log(t, me, 0, w);
			return ok(view(t, true));
		});
		m.put("/task/sharelocation", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			JsonObject p = new JsonObject();
			try {
				p.addProperty("Lng", Double.valueOf(r.q("lng")));
				p.addProperty("Lat", Double.valueOf(r.q("lat")));
			} catch (NumberFormatException | NullPointerException e) {
				return err(FORMAT, "坐标错误");
			}
			p.addProperty("Address", r.q("address"));
			if (t == null) {
				return err(FAILURE, "没有这个任务");
			}
			log(t, me, 3, p.toString());
			return ok(view(t, true));
		});
		m.put("/task/uploadattachment", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			String name = r.q("filename");
			if (t == null || name == null || name.trim().isEmpty() || r.body.length == 0) {
				return err(FAILURE, "不能上传");
			}
			if (r.body.length > MAX_FILE) {
				return err(TOO_LARGE, "文件太大");
			}
			Addition a = log(t, me, 1, null);
			int dot = name.lastIndexOf('.');
			JsonObject f = new JsonObject();
			f.addProperty("FileId", a.AdditionId);
			f.addProperty("FileName", name);
			f.addProperty("FilePath", "attachment/" + a.AdditionId + (dot < 0 ? "" : name.substring(dot)));
			f.addProperty("ContentType", r.ex.getRequestHeaders().getFirst("Content-Type"));
			f.addProperty("ContentLength", r.body.length);
			a.Text = f.toString();
			Store.files.put(f.get("FilePath").getAsString(), r.body);
			return ok(null);
		});
		m.put("/task/listadditions", r -> {
			Task t = visible(r, "taskid");
			if (t == null) {
				return err(FAILURE, "没有这个任务");
			}
			List<Addition> l = new ArrayList<>(t.additions);
			java.util.Collections.reverse(l);
			int p = r.num("p", 0), s = r.num("s", 20);
			return ok(l.subList(Math.min(l.size(), p * s), Math.min(l.size(), p * s + s)));
		});
		m.put("/task/getlogcount", r -> {
			Task t = visible(r, "Sentid");
			return t == null ? err(FAILURE, "没有这个任务") : ok(t.additions.size());
		});
		m.put("/task/rating", r -> {
			Account me = r.me();
			Task t = visible(r, "Taskid");
			Integer rate = r.num("rate");
			if (t == null || !me.AccountId.equals(t.CreatorId) || t.StatusCode != 100) {
				return err(FAILURE, "只能评价已完成的任务");
			}
			if (rate == null || rate < 1 || rate > 5) {
				return err(FORMAT, "评分为1到5");
			}
			t.rating = rate;
			log(t, me, 2, me.FullName + " 评分 " + rate);
			return ok(0);
		});
		m.put("/task/remindexecutor", r -> {
			Account me = r.me();
			Task t = visible(r, "taskid");
			if (t == null || !me.AccountId.equals(t.CreatorId) || t.StatusCode >= 100) {
				return err(FAILURE, "不能提醒");
			}
			log(t, me, 2, me.FullName + " 提醒 " + Accounts.name(t.ExecutorId) + " 尽快完成任务");
			return ok(0);
		});
	}

	/** The caller's tasks in the enterprise (all enterprises when none is named), newest first. */
	static List<Task> mine(Account me, Integer enterpriseId) {
		List<Task> l = new ArrayList<>();
		for (Task t : Store.tasks.values()) {
			if (shows(t, me) && (enterpriseId == null || enterpriseId.equals(t.EnterpriseId))) {
				l.add(0, t);
			}
		}
		return l;
	}

	static boolean shows(Task t, Account me) {
		Integer id = me.AccountId;
		boolean follows = t.Actors.stream().anyMatch(a -> a.ActorId.equals(id));
		return !t.hiddenFor.contains(id) && (id.equals(t.CreatorId) || id.equals(t.ExecutorId) || follows);
	}

	static boolean canEdit(Task t, Account me) {
		return me.AccountId.equals(t.CreatorId) || me.AccountId.equals(t.ExecutorId);
	}

	static Task visible(Req r, String param) throws Exception {
		Account me = r.me();
		Task t = Store.tasks.get(r.num(param));
		return t != null && shows(t, me) ? t : null;
	}

	/** A change by the creator or the executor; the change answers null when done. */
	static Env edit(Req r, Edit e) throws Exception {
		Account me = r.me();
		Task t = visible(r, "taskid");
		if (t == null || !canEdit(t, me)) {
			return err(FAILURE, "不能修改");
		}
		Env no = e.apply(t, me);
		if (no != null) {
			return no;
		}
		t.RowVersion = new Date();
		return ok(view(t, true));
	}

	/** Unfinished and not of normal priority (1). */
	static boolean important(Task t) {
		return t.StatusCode < 100 && t.Priority != null && t.Priority > 1;
	}

	static void dayStart(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
	}

	/** Day -1: overdue; 0..5: open on that day from today (the app's own day windows). */
	static boolean inDay(Task t, int day) {
		if (t.StatusCode >= 100) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		dayStart(c);
		if (day < 0) {
			return t.EndTime != null && t.EndTime.before(c.getTime());
		}
		c.add(Calendar.DATE, day);
		Date start = c.getTime();
		c.add(Calendar.DATE, 1);
		return (t.EndTime == null || t.EndTime.after(start)) && t.StartTime != null && t.StartTime.before(c.getTime());
	}

	/** Unfinished tasks with a location within radius metres of lng/lat. */
	static List<Task> near(List<Task> tasks, Req r) {
		List<Task> l = new ArrayList<>();
		double lng, lat, radius;
		try {
			lng = Double.parseDouble(r.q("lng"));
			lat = Double.parseDouble(r.q("lat"));
			radius = Double.parseDouble(r.q("radius"));
		} catch (NumberFormatException | NullPointerException e) {
			return l;
		}
		for (Task t : tasks) {
			if (t.StatusCode < 100 && t.LocationLat != null && t.LocationLng != null) {
				double p1 = Math.toRadians(lat), p2 = Math.toRadians(t.LocationLat);
				double a = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2)
						* Math.pow(Math.sin(Math.toRadians(t.LocationLng - lng) / 2), 2);
				if (2 * 6371000 * Math.asin(Math.sqrt(a)) <= radius) {
					l.add(t);
				}
			}
		}
		return l;
	}

	static List<JsonObject> page(List<Task> l, Req r) {
		int p = r.num("p", 0), s = r.num("s", 20);
		return views(l.subList(Math.min(l.size(), p * s), Math.min(l.size(), p * s + s)));
	}

	static List<JsonObject> views(List<Task> l) {
		List<JsonObject> v = new ArrayList<>();
		for (Task t : l) {
			v.add(view(t, true));
		}
		return v;
	}

	/** The task as the app reads it: names, counts, file attachments and (one level of) sub-tasks. */
	static JsonObject view(Task t, boolean subs) {
		Account x = Store.accounts.get(t.ExecutorId);
		t.CreatorName = Accounts.name(t.CreatorId);
		t.ExecutorName = x.FullName;
		t.ExecutorAvatar = x.Avatar;
		t.EnterpriseName = Store.enterprises.get(t.EnterpriseId).Name;
		for (Actor a : t.Actors) {
			a.ActorName = Accounts.name(a.ActorId);
		}
		t.Attachments = new ArrayList<>();
		for (Addition a : t.additions) {
			if (a.AdditionType == 1) {
				t.Attachments.add(a);
			}
		}
		t.ActorsNumber = t.Actors.size();
		t.AttachmentNumber = t.Attachments.size();
		t.AdditionCount = t.additions.size();
		JsonObject o = gson.toJsonTree(t).getAsJsonObject();
		JsonArray l = new JsonArray();
		if (subs) {
			for (Task s : Store.tasks.values()) {
				if (t.TaskId.equals(s.ParentId)) {
					l.add(view(s, false));
				}
			}
		}
		o.add("SubTasks", l);
		return o;
	}

	static Addition log(Task t, Account me, int type, String text) {
		Addition a = new Addition();
		a.AdditionId = Store.nextAddition++;
		a.AdditionType = type;
		a.AccountId = me.AccountId;
		a.AccountName = me.FullName;
		a.AddTime = new Date();
		a.TaskId = t.TaskId;
		a.Text = text;
		t.additions.add(a);
		return a;
	}

	static Actor actor(Task t, Integer id, Actor from) {
		Actor a = new Actor();
		a.Id = Store.nextActor++;
		a.ActorId = id;
		a.TaskId = t.TaskId;
		a.JoinTime = new Date();
		if (from != null) {
			a.RemindMode = from.RemindMode;
			a.RemindRule = from.RemindRule;
			a.RemindTime = from.RemindTime;
			a.PersonalNote = from.PersonalNote;
		}
		return a;
	}

	static Object create(Req r) throws Exception {
		Account me = r.me();
		Task in;
		try {
			in = gson.fromJson(new String(r.body, StandardCharsets.UTF_8), Task.class);
		} catch (RuntimeException e) {
			return err(FORMAT, "任务格式错误");
		}
		if (in == null) {
			return err(FORMAT, "任务格式错误");
		}
		Integer eid = in.EnterpriseId != null && in.EnterpriseId != 0 ? in.EnterpriseId : me.working;
		if (eid == null || Store.member(eid, me.AccountId) == null) {
			return err(FAILURE, "不是该企业成员");
		}
		Task parent = in.ParentId == null ? null : Store.tasks.get(in.ParentId);
		if (in.ParentId != null && in.ParentId != 0 && (parent == null || !shows(parent, me))) {
			return err(FAILURE, "没有这个上级任务");
		}
		int c = check(in, eid);
		if (c != 0) {
			return err(c, c == FORMAT ? "任务内容不能为空" : "执行人或参与者不是企业成员");
		}
		Task t = make(in, me, eid, parent == null ? null : parent.TaskId);
		return ok(view(t, true));
	}

	/** 0 when the task and its sub-tasks have a body and members of the enterprise as people. */
	static int check(Task in, Integer eid) {
		if (in.Body == null || in.Body.trim().isEmpty()) {
			return FORMAT;
		}
		List<Integer> people = new ArrayList<>();
		if (in.ExecutorId != null && in.ExecutorId != 0) {
			people.add(in.ExecutorId);
		}
		if (in.OtherMemberIds != null) {
			people.addAll(in.OtherMemberIds);
		}
		if (in.Actors != null) {
			for (Actor a : in.Actors) {
				people.add(a.ActorId);
			}
		}
		for (Integer p : people) {
			if (p == null || Store.member(eid, p) == null) {
				return FAILURE;
			}
		}
		if (in.SubTasks != null) {
			for (Task s : in.SubTasks) {
				int c = check(s, eid);
				if (c != 0) {
					return c;
				}
			}
		}
		return 0;
	}

	static Task make(Task in, Account me, Integer eid, Integer parentId) {
		Date now = new Date();
		Task t = new Task();
		t.TaskId = Store.nextTask++;
		t.RowId = in.RowId != null ? in.RowId : UUID.randomUUID();
		t.Body = in.Body;
		t.Summary = in.Summary;
		t.CreatorId = me.AccountId;
		t.ExecutorId = in.ExecutorId != null && in.ExecutorId != 0 ? in.ExecutorId : me.AccountId;
		t.EnterpriseId = eid;
		t.StatusCode = (byte) (t.ExecutorId.equals(me.AccountId) ? 10 : 0);
		t.CreateTime = now;
		t.StatusTime = now;
		t.RowVersion = now;
		t.StartTime = in.StartTime != null ? in.StartTime : now;
		t.EndTime = in.EndTime;
		t.Priority = in.Priority != null && in.Priority > 0 ? in.Priority : 1.0;
		t.ParentId = parentId;
		t.RemindMode = in.RemindMode;
		t.RemindTime = in.RemindTime;
		t.RemindRule = in.RemindRule;
		t.LocationAddress = in.LocationAddress;
		t.LocationLng = in.LocationLng;
		t.LocationLat = in.LocationLat;
		t.OtherMemberIds = in.OtherMemberIds;
		t.Actors = new ArrayList<>();
		Set<Integer> seen = new HashSet<>();
		if (in.Actors != null) {
			for (Actor a : in.Actors) {
				if (seen.add(a.ActorId)) {
					t.Actors.add(actor(t, a.ActorId, a));
				}
			}
		}
		if (in.OtherMemberIds != null) {
			for (Integer id : in.OtherMemberIds) {
				if (seen.add(id)) {
					t.Actors.add(actor(t, id, null));
				}
			}
		}
		Store.tasks.put(t.TaskId, t);
		log(t, me, 2, me.FullName + " 创建了任务");
		if (in.SubTasks != null) {
			for (Task s : in.SubTasks) {
				make(s, me, eid, t.TaskId);
			}
		}
		return t;
	}

	static void delete(Task t) {
		Store.tasks.remove(t.TaskId);
		for (Task s : new ArrayList<>(Store.tasks.values())) {
			if (t.TaskId.equals(s.ParentId)) {
				delete(s);
			}
		}
	}

	/** {contribution, satisfaction} of the account's tasks completed in the enterprise in [from, to). */
	static float[] performance(Integer enterpriseId, Integer accountId, Date from, Date to) {
		float contribution = 0, rated = 0, ratings = 0;
		for (Task t : Store.tasks.values()) {
			if (enterpriseId.equals(t.EnterpriseId) && accountId.equals(t.ExecutorId) && t.StatusCode == 100
					&& !t.StatusTime.before(from) && t.StatusTime.before(to)) {
				contribution += t.Priority;
				if (t.rating != null) {
					rated++;
					ratings += t.rating;
				}
			}
		}
		return new float[] {contribution, rated == 0 ? 0 : ratings / rated};
	}

	/** A time as the app may send it (its JSON format, shorter forms, or milliseconds); null if none. */
	static Date date(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		s = s.trim();
		if (s.matches("\\d{9,}")) {
			return new Date(Long.parseLong(s));
		}
		for (String f : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd"}) {
			SimpleDateFormat p = new SimpleDateFormat(f);
			p.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date d = p.parse(s, pos);
			if (d != null && pos.getIndex() == s.length()) {
				return d;
			}
		}
		return null;
	}
}
