/*
 * Stand-in for the app server's /enterprise, /region, /industry and /message calls: create (with the
 * check how many one may create), mine (IsWorking marks the current one), change working, info and its
 * edits, join password and QR content, search, join requests and invitations with accept and refuse,
 * their counts and lists, members and member info, position, job number, department, removal, user
 * search, departments, invitation e-mails (through the gateway log), this month's statistics and the
 * ranking computed from the tasks, provinces, cities and industries from stubs/server/regions.json.
 * Only the admin changes an enterprise; a member count at MaxEmployees, or an expired enterprise of
 * more than 5 members, takes no one in.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Api;
import stubserver.StubServer.Env;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Apply;
import stubserver.Store.Department;
import stubserver.Store.Enterprise;
import stubserver.Store.Industry;
import stubserver.Store.Member;

import static stubserver.StubServer.err;
import static stubserver.StubServer.errData;
import static stubserver.StubServer.ok;

class Enterprises {

	static final int FAILURE = 1001, FORMAT = 1099, APPLIED = 402, EXPIRED = 405, FULL = 3002, INVITED = 3003,
			ALREADY_MEMBER = 3004;
	/** How many enterprises one account may administer; a new one's trial, in days. */
	static final int MAX_CREATED = 3, TRIAL_DAYS = 30, FREE_MEMBERS = 5;

	static void register(Map<String, Api> m) {
		m.put("/enterprise/createchecking", r -> created(r.me()) < MAX_CREATED ? ok(null) : err(FAILURE, "不能再创建企业"));
		m.put("/enterprise/create", Enterprises::create);
		m.put("/enterprise/mine", r -> {
			Account me = r.me();
			List<Enterprise> l = new ArrayList<>();
			for (Enterprise e : Store.enterprises.values()) {
				if (Store.member(e.EnterpriseId, me.AccountId) != null) {
					l.add(view(e, me));
				}
			}
			return ok(l);
		});
		m.put("/enterprise/uploadavatar", r -> {
			Enterprise e = admin(r);
			if (e == null) {
				return err(FAILURE, "只有管理员可以修改");
			}
			if (!Accounts.isJpeg(r.body)) {
				return err(FORMAT, "头像须为JPEG图片");
			}
			e.Avatar = "enterprise/" + e.EnterpriseId + ".jpg";
			Store.files.put(e.Avatar, r.body);
			return ok(0);
		});
		m.put("/enterprise/changeworking", r -> {
			Account me = r.me();
			Integer id = r.num("enterpriseid");
			if (Store.member(id, me.AccountId) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			me.working = id;
			return ok(0);
		});
		m.put("/enterprise/getenterpriseinfo", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			return e == null ? err(FAILURE, "没有这个企业") : ok(view(e, me));
		});
		m.put("/enterprise/search", r -> {
			Account me = r.me();
			String k = r.q("keyword") == null ? "" : r.q("keyword").trim().toLowerCase();
			List<Enterprise> l = new ArrayList<>();
			for (Enterprise e : Store.enterprises.values()) {
				if (!k.isEmpty() && (e.Name.toLowerCase().contains(k) || k.equals(e.EnterpriseId + ""))) {
					l.add(view(e, me));
				}
			}
			return ok(l);
		});
		m.put("/enterprise/joinrequest", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			if (e == null) {
				return err(FAILURE, "没有这个企业");
			}
			int c = requestJoin(e, me);
			return c == 0 ? ok(null) : err(c, "不能申请加入");
		});
		m.put("/enterprise/getqrcodecontent", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			if (e == null || Store.member(e.EnterpriseId, me.AccountId) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			String s = r.base() + "/api/enterprise/qrjoin?enterpriseid=" + e.EnterpriseId;
			if (e.joinPassword != null && !e.joinPassword.isEmpty()) {
				s += "&code=" + URLEncoder.encode(e.joinPassword, StandardCharsets.UTF_8);
			}
			return ok(s);
		});
		// the address a scanned QR code holds: with the join password one joins at once, else it asks;
		// Data is the answer the app shows
		m.put("/enterprise/qrjoin", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			if (e == null) {
				return err(FAILURE, "没有这个企业");
			}
			if (Store.member(e.EnterpriseId, me.AccountId) != null) {
				return new Env(ALREADY_MEMBER, "已是该企业成员", "已是" + e.Name + "的成员");
			}
			if (e.joinPassword != null && !e.joinPassword.isEmpty() && e.joinPassword.equals(r.q("code"))) {
				int c = room(e);
				if (c == 0) {
					addMember(e, me);
				}
				return new Env(c, c == 0 ? "成功" : "不能加入", (c == 0 ? "已加入" : "不能加入") + e.Name);
			}
			int c = requestJoin(e, me);
			return new Env(c, c == 0 ? "成功" : "不能申请", (c == 0 || c == APPLIED ? "已申请加入" : "不能申请加入") + e.Name);
		});
		m.put("/enterprise/modifyname", r -> edit(r, "name", true, (e, v) -> e.Name = v, false));
		m.put("/enterprise/modifybusinessscope", r -> edit(r, "businessscope", false, (e, v) -> e.BusinessScope = v, false));
		m.put("/enterprise/modifyaddress", r -> edit(r, "address", false, (e, v) -> e.Address = v, true));
		m.put("/enterprise/modifywebsite", r -> edit(r, "website", false, (e, v) -> e.Website = v, true));
		m.put("/enterprise/modifyjoinpassword", r -> edit(r, "password", false, (e, v) -> e.joinPassword = v, false));
		m.put("/enterprise/modifyindustry", r -> {
			Enterprise e = admin(r);
			if (e == null) {
				return errData(FAILURE, "只有管理员可以修改");
			}
			List<Industry> l = industries(r.q("industryids"), e.EnterpriseId);
			if (l == null) {
				return errData(FORMAT, "行业错误");
			}
			e.Industrys = l;
			return ok(0);
		});
		m.put("/enterprise/modifyregion", r -> {
			Enterprise e = admin(r);
			if (e == null) {
				return errData(FAILURE, "只有管理员可以修改");
			}
			return region(e, r.num("provinceId"), r.num("cityId")) ? ok(0) : errData(FORMAT, "地区错误");
		});
		m.put("/enterprise/joinapplycount", r -> ok(joinApplies(r).size()));
		m.put("/enterprise/joinapplylist", r -> ok(joinApplies(r)));
		m.put("/enterprise/acceptjoin", r -> answerJoin(r, true));
		m.put("/enterprise/refusejoin", r -> answerJoin(r, false));
		m.put("/enterprise/addemployeeapplycount", r -> ok(invitations(r.me()).size()));
		m.put("/enterprise/addemployeeapplylist", r -> ok(invitations(r.me())));
		m.put("/enterprise/acceptaddemployee", r -> answerInvitation(r, true));
		m.put("/enterprise/refuseaddemployee", r -> answerInvitation(r, false));
		m.put("/enterprise/addemployeerequest", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			Account user = Store.accounts.get(r.num("userid"));
			if (e == null || user == null || Store.member(e.EnterpriseId, me.AccountId) == null) {
				return err(FAILURE, "不能邀请");
			}
			int c = invite(e, me, user);
			return c == 0 ? ok(view(e, me)) : err(c, "不能邀请");
		});
		m.put("/enterprise/sendinviteemail", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			if (e == null || Store.member(e.EnterpriseId, me.AccountId) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			List<String> emails = r.all("emails");
			for (String a : emails) {
				if (!Accounts.EMAIL.matcher(a).matches()) {
					return err(FORMAT, "邮箱格式错误: " + a);
				}
			}
			for (String a : emails) {
				StubServer.gateway("MAIL", a, me.FullName + " 邀请您加入企业「" + e.Name + "」(企业号 " + e.EnterpriseId
						+ ")，请在应用中注册或登录后接受邀请。");
				Account user = Accounts.find(a);
				if (user != null) {
					invite(e, me, user);
				}
			}
			return ok(0);
		});
		m.put("/enterprise/employeelist", r -> {
			Account me = r.me();
			Integer id = r.num("enterpriseid");
			if (Store.member(id, me.AccountId) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			List<Member> l = new ArrayList<>();
			for (Member x : Store.membersOf(id).values()) {
				l.add(view(x));
			}
			return ok(l);
		});
		m.put("/enterprise/getemployeeinfo", r -> {
			Account me = r.me();
			Integer id = r.num("enterpriseid");
			Member x = Store.member(id, r.num("employeeid"));
			if (Store.member(id, me.AccountId) == null || x == null) {
				return err(FAILURE, "没有这个成员");
			}
			return ok(view(x));
		});
		m.put("/enterprise/removeemployee", r -> {
			Enterprise e = admin(r);
			Integer id = r.num("employeeid");
			if (e == null || Store.member(e.EnterpriseId, id) == null || id.equals(e.AdminId)) {
				return err(FAILURE, "不能移除");
			}
			removeMember(e, id);
			return ok(null);
		});
		m.put("/enterprise/changeposition", r -> editMember(r, (x, v) -> x.Position = v, "position"));
		m.put("/enterprise/changejobnumber", r -> editMember(r, (x, v) -> x.JobNumber = v, "jobnumber"));
		m.put("/enterprise/changedepartment", r -> {
			Enterprise e = admin(r, "enterpriseId");
			Member x = e == null ? null : Store.member(e.EnterpriseId, r.num("accountid"));
			Integer d = ref(r.q("departmentid"));
			if (x == null || (d != null && !inEnterprise(d, e))) {
				return err(FAILURE, "不能修改");
			}
			x.DepartmentId = d;
			return ok(null);
		});
		m.put("/enterprise/searchuser", r -> {
			Account me = r.me();
			if (Store.member(r.num("enterpriseid"), me.AccountId) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			String k = r.q("keyword") == null ? "" : r.q("keyword").trim();
			Account a = Accounts.find(k);
			if (a == null && k.matches("\\d{1,9}")) {
				a = Store.accounts.get(Integer.valueOf(k));
			}
			return a == null ? err(FAILURE, "没有找到用户") : ok(Accounts.view(a));
		});
		m.put("/enterprise/departmentlist", r -> {
			Account me = r.me();
			Integer id = r.num("enterpriseid");
			if (Store.member(id, me.AccountId) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			List<Department> l = new ArrayList<>();
			for (Department d : Store.departments.values()) {
				if (d.EnterpriseId.equals(id)) {
					l.add(view(d));
				}
			}
			return ok(l);
		});
		m.put("/enterprise/createdepartment", r -> {
			Enterprise e = admin(r);
			String name = r.q("name");
			Integer parent = ref(r.q("parentid")), leader = ref(r.q("leaderId"));
			if (e == null || name == null || name.trim().isEmpty() || (parent != null && !inEnterprise(parent, e))
					|| (leader != null && Store.member(e.EnterpriseId, leader) == null)) {
				return err(FAILURE, "不能创建部门");
			}
			Department d = new Department();
			d.DepartmentId = Store.nextDepartment++;
			d.EnterpriseId = e.EnterpriseId;
			d.Name = name.trim();
			d.Description = r.q("description");
			d.ParentId = parent;
			d.LeaderId = leader;
			Store.departments.put(d.DepartmentId, d);
			return ok(view(d));
		});
		m.put("/enterprise/getdepartmentinfo", r -> {
			Account me = r.me();
			Department d = Store.departments.get(r.num("departmentId"));
			if (d == null || Store.member(d.EnterpriseId, me.AccountId) == null) {
				return err(FAILURE, "没有这个部门");
			}
			return ok(view(d));
		});
		m.put("/enterprise/modifydepartmentname", r -> {
			Department d = department(r);
			String v = r.q("name");
			if (d == null || v == null || v.trim().isEmpty()) {
				return err(FAILURE, "不能修改");
			}
			d.Name = v.trim();
			return ok(null);
		});
		m.put("/enterprise/modifydepartmentdescription", r -> {
			Department d = department(r);
			if (d == null) {
				return err(FAILURE, "不能修改");
			}
			d.Description = r.q("description");
			return ok(null);
		});
		m.put("/enterprise/removedepartment", r -> {
			Department d = department(r);
			if (d == null) {
				return err(FAILURE, "不能删除");
			}
			Store.departments.remove(d.DepartmentId);
			for (Department c : Store.departments.values()) {
				if (d.DepartmentId.equals(c.ParentId)) {
					c.ParentId = d.ParentId;
				}
			}
			for (Member x : Store.membersOf(d.EnterpriseId).values()) {
				if (d.DepartmentId.equals(x.DepartmentId)) {
					x.DepartmentId = null;
				}
			}
			return ok(null);
		});
		m.put("/enterprise/changedepartmentleader", r -> {
			Department d = department(r);
			Integer leader = r.num("employeeid");
			if (d == null || Store.member(d.EnterpriseId, leader) == null) {
				return err(FAILURE, "不能修改");
			}
			d.LeaderId = leader;
			return ok(null);
		});
		m.put("/enterprise/changedepartmentparent", r -> {
			Department d = department(r);
			Integer parent = ref(r.q("parentid"));
			if (d == null || (parent != null && (!inEnterprise(parent, Store.enterprises.get(d.EnterpriseId))
					|| below(parent, d.DepartmentId)))) {
				return err(FAILURE, "不能修改");
			}
			d.ParentId = parent;
			return ok(null);
		});
		m.put("/enterprise/getcurrentmonthstatistics", r -> {
			Account me = r.me();
			Integer id = r.num("enterpriseid"), who = r.num("accountid");
			if (Store.member(id, me.AccountId) == null || Store.member(id, who) == null) {
				return err(FAILURE, "不是该企业成员");
			}
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			Tasks.dayStart(c);
			Date from = c.getTime();
			c.add(Calendar.MONTH, 1);
			float[] s = Tasks.performance(id, who, from, c.getTime());
			JsonObject o = new JsonObject();
			o.addProperty("AccountId", who);
			o.addProperty("EnterpriseId", id);
			o.addProperty("ContributionValue", s[0]);
			o.addProperty("SatisfactionRate", s[1]);
			return ok(o);
		});
		m.put("/enterprise/getstatisticsrank", r -> {
			Account me = r.me();
			Integer id = r.num("enterpriseid");
			Date from = Tasks.date(r.q("startDate")), to = Tasks.date(r.q("endDate"));
			if (Store.member(id, me.AccountId) == null || from == null || to == null) {
				return err(FAILURE, "参数错误");
			}
			List<JsonObject> l = new ArrayList<>();
			for (Member x : Store.membersOf(id).values()) {
				float[] s = Tasks.performance(id, x.AccountId, from, to);
				Account a = Store.accounts.get(x.AccountId);
				JsonObject o = new JsonObject();
				o.addProperty("FullName", a.FullName);
				o.addProperty("AccountId", a.AccountId);
				o.addProperty("Avatar", a.Avatar);
				o.addProperty("ContributionValue", s[0]);
				o.addProperty("SatisfactionRate", s[1]);
				l.add(o);
			}
			l.sort(Comparator.comparingDouble((JsonObject o) -> -o.get("ContributionValue").getAsDouble())
					.thenComparingDouble(o -> -o.get("SatisfactionRate").getAsDouble()));
			for (int i = 0; i < l.size(); i++) {
				l.get(i).addProperty("rankingId", i + 1);
			}
			return ok(l);
		});
		m.put("/region/countryprovincelist", r -> {
			r.me();
			JsonArray l = new JsonArray();
			if (r.num("countryid", 1) == 1) {
				for (JsonElement p : Store.provinces) {
					JsonObject o = new JsonObject();
					o.addProperty("ProvinceId", p.getAsJsonObject().get("ProvinceId").getAsInt());
					o.addProperty("CountryId", 1);
					o.addProperty("ProvinceName", p.getAsJsonObject().get("ProvinceName").getAsString());
					l.add(o);
				}
			}
			return ok(l);
		});
		m.put("/region/provincecitylist", r -> {
			r.me();
			JsonArray l = new JsonArray();
			JsonObject p = Store.province(r.num("provinceid"));
			if (p != null) {
				for (JsonElement c : p.getAsJsonArray("Cities")) {
					JsonObject o = c.getAsJsonObject().deepCopy();
					o.addProperty("ProvinceId", p.get("ProvinceId").getAsInt());
					l.add(o);
				}
			}
			return ok(l);
		});
		m.put("/industry/industrylist", r -> {
			r.me();
			JsonArray l = new JsonArray();
			for (JsonElement k : Store.industries) {
				JsonObject cls = k.getAsJsonObject().deepCopy();
				for (JsonElement i : cls.getAsJsonArray("Industrys")) {
					i.getAsJsonObject().addProperty("ParentId", cls.get("ClassId").getAsInt());
				}
				l.add(cls);
			}
			return ok(l);
		});
		// the account's notifications: its own applies and invitations, and requests to enterprises it runs
		m.put("/message/mine", r -> ok(messages(r.me(), false)));
		m.put("/message/minecount", r -> ok(messages(r.me(), true).size()));
	}

	interface Setter<T> {
		void set(T t, String v);
	}

	static int created(Account me) {
		int n = 0;
		for (Enterprise e : Store.enterprises.values()) {
			if (e.AdminId.equals(me.AccountId)) {
				n++;
			}
		}
		return n;
	}

	static Env create(Req r) throws Exception {
		Account me = r.me();
		if (created(me) >= MAX_CREATED) {
			return err(FAILURE, "不能再创建企业");
		}
		String name = r.q("name");
		Integer max = r.num("maxEmployees");
		if (name == null || name.trim().isEmpty() || max == null || max < 1) {
			return err(FORMAT, "企业名称或人数错误");
		}
		Enterprise e = new Enterprise();
		e.EnterpriseId = Store.nextEnterprise++;
		List<Industry> industries = industries(r.q("industryids"), e.EnterpriseId);
		if (industries == null || !region(e, r.num("provinceId"), r.num("cityId"))) {
			return err(FORMAT, "行业或地区错误");
		}
		e.Industrys = industries;
		e.Name = name.trim();
		e.AdminId = me.AccountId;
		e.MaxEmployees = max;
		e.ContactPhone = r.q("contactphone");
		e.BusinessScope = r.q("businessscope");
		e.OrganizationCode = r.q("organizationcode");
		e.Address = r.q("address");
		e.Website = r.q("website");
		e.CreateTime = new Date();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, TRIAL_DAYS);
		e.ExpireDate = c.getTime();
		Store.enterprises.put(e.EnterpriseId, e);
		addMember(e, me);
		me.working = e.EnterpriseId;
		return ok(view(e, me));
	}

	/** "3|7" (or "3,7") into industries; empty gives none; null for an unknown id. */
	static List<Industry> industries(String ids, Integer enterpriseId) {
		List<Industry> l = new ArrayList<>();
		if (ids == null) {
			return l;
		}
		for (String s : ids.split("[|,]")) {
			if (s.trim().isEmpty()) {
				continue;
			}
			Industry in;
			try {
				in = Store.industry(Integer.parseInt(s.trim()));
			} catch (NumberFormatException x) {
				in = null;
			}
			if (in == null) {
				return null;
			}
			in.EnterpriseId = enterpriseId;
			l.add(in);
		}
		return l;
	}

	/** Sets province and city (China, country 1); false when they do not fit together. */
	static boolean region(Enterprise e, Integer provinceId, Integer cityId) {
		JsonObject p = Store.province(provinceId), c = Store.city(cityId);
		if ((provinceId != null && p == null) || (cityId != null && (c == null || p == null
				|| !p.getAsJsonArray("Cities").contains(c)))) {
			return false;
		}
		e.CountryId = 1;
		e.CountryName = "中国";
		e.ProvinceId = provinceId;
		e.ProvinceName = p == null ? null : p.get("ProvinceName").getAsString();
		e.CityId = cityId;
		e.CityName = c == null ? null : c.get("CityName").getAsString();
		return true;
	}

	/** The enterprise as the account sees it. */
	static Enterprise view(Enterprise e, Account viewer) {
		e.AdminName = Accounts.name(e.AdminId);
		e.CurrentEmployees = Store.membersOf(e.EnterpriseId).size();
		e.IsWorking = e.EnterpriseId.equals(viewer.working);
		e.JoinPassword = e.AdminId.equals(viewer.AccountId) ? e.joinPassword : null;
		return e;
	}

	static Member view(Member x) {
		Account a = Store.accounts.get(x.AccountId);
		x.FullName = a.FullName;
		x.Email = a.Email;
		x.Phone = a.Phone;
		x.Avatar = a.Avatar;
		x.Address = a.Address;
		x.City = a.City;
		Department d = x.DepartmentId == null ? null : Store.departments.get(x.DepartmentId);
		x.DepartmentName = d == null ? null : d.Name;
		x.Working = x.EnterpriseId.equals(a.working);
		return x;
	}

	static Department view(Department d) {
		Department p = d.ParentId == null ? null : Store.departments.get(d.ParentId);
		d.ParentName = p == null ? null : p.Name;
		d.LeaderName = Accounts.name(d.LeaderId);
		return d;
	}

	/** The enterprise named by the parameter when the caller is its admin, else null. */
	static Enterprise admin(Req r) throws Exception {
		return admin(r, "enterpriseid");
	}

	static Enterprise admin(Req r, String param) throws Exception {
		Account me = r.me();
		Enterprise e = Store.enterprises.get(r.num(param));
		return e != null && e.AdminId.equals(me.AccountId) ? e : null;
	}

	/** An edit by the admin; dataCode: the caller reads success from Data == 0. */
	static Env edit(Req r, String param, boolean required, Setter<Enterprise> set, boolean dataCode) throws Exception {
		Enterprise e = admin(r);
		String v = r.q(param);
		if (e == null || (required && (v == null || v.trim().isEmpty()))) {
			return dataCode ? errData(FAILURE, "不能修改") : err(FAILURE, "不能修改");
		}
		set.set(e, required ? v.trim() : v);
		// modifyname and modifybusinessscope are read with an Account in Data
		return ok(dataCode ? 0 : null);
	}

	static Env editMember(Req r, Setter<Member> set, String param) throws Exception {
		Enterprise e = admin(r, "enterpriseId");
		Member x = e == null ? null : Store.member(e.EnterpriseId, r.num("accountid"));
		if (x == null) {
			return err(FAILURE, "不能修改");
		}
		set.set(x, r.q(param));
		return ok(null);
	}

	/** The department of the parameter when the caller is its enterprise's admin, else null. */
	static Department department(Req r) throws Exception {
		Account me = r.me();
		Department d = Store.departments.get(r.num("departmentId"));
		return d != null && Store.enterprises.get(d.EnterpriseId).AdminId.equals(me.AccountId) ? d : null;
	}

	/** An optional id: "", "0" and "null" mean none. */
	static Integer ref(String v) {
		if (v == null || v.isEmpty() || v.equals("0") || v.equals("null")) {
			return null;
		}
		try {
			return Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static boolean inEnterprise(Integer departmentId, Enterprise e) {
		Department d = Store.departments.get(departmentId);
		return d != null && e != null && d.EnterpriseId.equals(e.EnterpriseId);
	}

	/** Whether department id is dept or lies below it. */
	static boolean below(Integer id, Integer dept) {
		for (Integer i = id; i != null; i = Store.departments.get(i).ParentId) {
			if (i.equals(dept)) {
				return true;
			}
		}
		return false;
	}

	/** 0 when the enterprise may take one more member, else why not. */
	static int room(Enterprise e) {
		if (e.MaxEmployees > FREE_MEMBERS && e.ExpireDate.getTime() <= System.currentTimeMillis()) {
			return EXPIRED;
		}
		return Store.membersOf(e.EnterpriseId).size() >= e.MaxEmployees ? FULL : 0;
	}

	static void addMember(Enterprise e, Account a) {
		Member x = new Member();
		x.AccountId = a.AccountId;
		x.EnterpriseId = e.EnterpriseId;
		x.CreateTime = new Date();
		Store.membersOf(e.EnterpriseId).put(a.AccountId, x);
		// whatever else still waits for this account and enterprise is settled by it
		for (Apply p : Store.applies.values()) {
			if (p.StatusCode == 0 && p.EnterpriseId.equals(e.EnterpriseId) && p.ApplyerId.equals(a.AccountId)) {
				p.StatusCode = 1;
				p.StatusTime = x.CreateTime;
			}
		}
		if (a.working == null) {
			a.working = e.EnterpriseId;
		}
	}

	static void removeMember(Enterprise e, Integer accountId) {
		Store.membersOf(e.EnterpriseId).remove(accountId);
		for (Department d : Store.departments.values()) {
			if (d.EnterpriseId.equals(e.EnterpriseId) && accountId.equals(d.LeaderId)) {
				d.LeaderId = null;
			}
		}
		Account a = Store.accounts.get(accountId);
		if (e.EnterpriseId.equals(a.working)) {
			a.working = null;
			for (Map.Entry<Integer, Map<Integer, Member>> m : Store.members.entrySet()) {
				if (m.getValue().containsKey(accountId)) {
					a.working = m.getKey();
					break;
				}
			}
		}
	}

	static Apply apply(byte type, Enterprise e, Account applyer, String note) {
		Apply p = new Apply();
		p.ApplyId = Store.nextApply++;
		p.ApplyType = type;
		p.EnterpriseId = e.EnterpriseId;
		p.EnterpriseName = e.Name;
		p.ApplyerId = applyer.AccountId;
		p.ApplyerName = applyer.FullName;
		p.Note = note;
		p.ApplyTime = new Date();
		p.StatusTime = p.ApplyTime;
		Store.applies.put(p.ApplyId, p);
		return p;
	}

	static Apply pending(byte type, Integer enterpriseId, Integer applyerId) {
		for (Apply p : Store.applies.values()) {
			if (p.ApplyType == type && p.StatusCode == 0 && p.EnterpriseId.equals(enterpriseId)
					&& p.ApplyerId.equals(applyerId)) {
				return p;
			}
		}
		return null;
	}

	static int requestJoin(Enterprise e, Account me) {
		if (Store.member(e.EnterpriseId, me.AccountId) != null) {
			return ALREADY_MEMBER;
		}
		if (pending((byte) 1, e.EnterpriseId, me.AccountId) != null) {
			return APPLIED;
		}
		int c = room(e);
		if (c == 0) {
			apply((byte) 1, e, me, me.FullName + " 申请加入");
		}
		return c;
	}

	static int invite(Enterprise e, Account by, Account user) {
		if (Store.member(e.EnterpriseId, user.AccountId) != null) {
			return ALREADY_MEMBER;
		}
		if (pending((byte) 2, e.EnterpriseId, user.AccountId) != null) {
			return INVITED;
		}
		int c = room(e);
		if (c == 0) {
			apply((byte) 2, e, user, by.FullName + " 邀请加入");
		}
		return c;
	}

	/** Waiting join requests of the enterprise, for its admin (others see none). */
	static List<Apply> joinApplies(Req r) throws Exception {
		Enterprise e = admin(r);
		List<Apply> l = new ArrayList<>();
		for (Apply p : Store.applies.values()) {
			if (e != null && p.ApplyType == 1 && p.StatusCode == 0 && p.EnterpriseId.equals(e.EnterpriseId)) {
				l.add(0, p);
			}
		}
		return l;
	}

	static List<Apply> invitations(Account me) {
		List<Apply> l = new ArrayList<>();
		for (Apply p : Store.applies.values()) {
			if (p.ApplyType == 2 && p.StatusCode == 0 && p.ApplyerId.equals(me.AccountId)) {
				l.add(0, p);
			}
		}
		return l;
	}

	static List<Apply> messages(Account me, boolean waitingOnly) {
		List<Apply> l = new ArrayList<>();
		for (Apply p : Store.applies.values()) {
			boolean runs = Store.enterprises.get(p.EnterpriseId).AdminId.equals(me.AccountId);
			boolean mine = p.ApplyerId.equals(me.AccountId);
			boolean waiting = p.StatusCode == 0 && (p.ApplyType == 2 ? mine : runs);
			if (waitingOnly ? waiting : (mine || (runs && p.ApplyType == 1))) {
				l.add(0, p);
			}
		}
		return l;
	}

	static Env answerJoin(Req r, boolean accept) throws Exception {
		Account me = r.me();
		Apply p = Store.applies.get(r.num("applyid"));
		Enterprise e = p == null ? null : Store.enterprises.get(p.EnterpriseId);
		if (p == null || p.ApplyType != 1 || p.StatusCode != 0 || !e.AdminId.equals(me.AccountId)) {
			return err(FAILURE, "没有这个申请");
		}
		return settle(p, e, Store.accounts.get(p.ApplyerId), accept) ? ok(view(e, me)) : err(room(e), "人数已满");
	}

	static Env answerInvitation(Req r, boolean accept) throws Exception {
		Account me = r.me();
		Apply p = Store.applies.get(r.num("applyid"));
		if (p == null || p.ApplyType != 2 || p.StatusCode != 0 || !p.ApplyerId.equals(me.AccountId)) {
			return errData(FAILURE, "没有这个邀请");
		}
		Enterprise e = Store.enterprises.get(p.EnterpriseId);
		return settle(p, e, me, accept) ? ok(0) : errData(room(e), "人数已满");
	}

	/** Accepts (when there is room) or refuses; false when there was no room. */
	static boolean settle(Apply p, Enterprise e, Account a, boolean accept) {
		if (accept) {
			if (Store.member(e.EnterpriseId, a.AccountId) == null) {
				if (room(e) != 0) {
					return false;
				}
				addMember(e, a);
			}
		}
		p.StatusCode = (byte) (accept ? 1 : 2);
		p.StatusTime = new Date();
		return true;
	}
}
