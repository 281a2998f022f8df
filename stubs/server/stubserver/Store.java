/*
 * Stand-in for the app server's database: the records it keeps in memory, with the JSON field names
 * the app reads (Gson maps them by exact name), and the provinces, cities and industries read from
 * stubs/server/regions.json. Fields marked transient stay on the server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Holds every record in static insertion-ordered maps keyed by id, with static counters that
 * callers increment to hand out new ids, so all code shares one state guarded by the Store.class
 * monitor, which StubServer holds around each request and loadRegions takes too. loadRegions must
 * run before province, city or industry, which scan the parsed JSON linearly and give null for an
 * unknown id (province and city also for a null one). industry builds a fresh Industry on each
 * call. membersOf creates an empty member map for an enterprise on first use, while member only
 * reads and gives null when either level is missing.
 */
class Store {

	static class Account {
		Integer AccountId;
		String FullName;
		String Email;
		String Phone;
		String Avatar;
		String Address;
		String City;
		/** Name of the enterprise the account works in, and its position there. */
		String Organization;
		String Position;
		transient String password;
		transient Integer working;
	}

	static class Industry {
		Integer EnterpriseId;
		Integer IndustryId;
		String IndustryName;
		Integer ParentId;
	}

	static class Enterprise {
		Integer EnterpriseId;
		String Name;
		Integer AdminId;
		String AdminName;
		String Avatar;
		String BusinessScope;
		Integer CountryId;
		String CountryName;
		Integer ProvinceId;
		String ProvinceName;
		Integer CityId;
		String CityName;
		String Address;
		String Website;
		String ContactPhone;
		String OrganizationCode;
		Date CreateTime;
		Date ExpireDate;
		String JoinPassword;
		Integer MaxEmployees;
		Integer CurrentEmployees;
		boolean IsWorking;
		List<Industry> Industrys = new ArrayList<>();
		transient String joinPassword;
	}

	static class Member {
		Integer AccountId;
		Integer EnterpriseId;
		String FullName;
		String Email;
		String Phone;
		String Avatar;
		String Position;
		String Address;
		String City;
		Date CreateTime;
		String JobNumber;
		Integer DepartmentId;
		String DepartmentName;
		boolean Working;
	}

	/** ApplyType 1: the applyer asks to join; 2: the enterprise invites the applyer. */
	static class Apply {
		Integer ApplyId;
		byte ApplyType;
		String Note;
		Integer EnterpriseId;
		String EnterpriseName;
		Date ApplyTime;
		Integer ApplyerId;
		String ApplyerName;
		/** 0 waiting, 1 accepted, 2 refused. */
		byte StatusCode;
		Date StatusTime;
	}

	static class Department {
		Integer DepartmentId;
		Integer EnterpriseId;
		String Name;
		String Description;
		Integer ParentId;
		String ParentName;
		Integer LeaderId;
		String LeaderName;
	}

	static class Actor {
		Integer Id;
		Integer ActorId;
		String ActorName;
		Date JoinTime;
		Byte RemindMode;
		String RemindRule;
		Date RemindTime;
		Integer TaskId;
		String PersonalNote;
	}

	/** AdditionType 0 comment, 1 file (Text = FileInfo JSON), 2 event, 3 location (Text = {Lng, Lat, Address}). */
	static class Addition {
		Integer AdditionId;
		Integer AdditionType;
		Integer AccountId;
		String AccountName;
		Date AddTime;
		Integer TaskId;
		String Text;
	}

	static class Task {
		Integer TaskId;
		UUID RowId;
		String Body;
		String Summary;
		Integer CreatorId;
		String CreatorName;
		Integer ExecutorId;
		String ExecutorName;
		String ExecutorAvatar;
		Integer EnterpriseId;
		String EnterpriseName;
		byte StatusCode;
		Date StatusTime;
		Date CreateTime;
		Date StartTime;
		Date EndTime;
		Date RowVersion;
		Double Priority;
		Integer ParentId;
		Byte RemindMode;
		Date RemindTime;
		String RemindRule;
		String LocationAddress;
		Double LocationLng;
		Double LocationLat;
		Integer ActorsNumber;
		Integer AttachmentNumber;
		Integer AdditionCount;
		List<Integer> OtherMemberIds;
		List<Actor> Actors;
		List<Task> SubTasks;
		List<Addition> Attachments;
		transient Integer rating;
		transient List<Addition> additions = new ArrayList<>();
		transient Set<Integer> hiddenFor = new HashSet<>();
	}

	static class Order {
		long OrderId;
		Date CreateTime;
		Date StatusTime;
		Integer AppId;
		String Subject;
		String OrderData;
		Integer CreatorId;
		/** 0 unpaid; billing is a stand-in that never reports a payment. */
		Integer StatusCode;
		Integer TeamId;
		Integer EnterpriseId;
		String Note;
		double Fee;
		Integer Persons;
		Integer Months;
	}

	static final Map<Integer, Account> accounts = new LinkedHashMap<>();
	static final Map<String, Integer> tokens = new LinkedHashMap<>();
	static final Map<Integer, Enterprise> enterprises = new LinkedHashMap<>();
	/** Key: enterprise id, then account id. */
	static final Map<Integer, Map<Integer, Member>> members = new LinkedHashMap<>();
	static final Map<Integer, Apply> applies = new LinkedHashMap<>();
	static final Map<Integer, Department> departments = new LinkedHashMap<>();
	static final Map<Integer, Task> tasks = new LinkedHashMap<>();
	static final Map<Long, Order> orders = new LinkedHashMap<>();
	/** Files under FILE_URL, by path. */
	static final Map<String, byte[]> files = new LinkedHashMap<>();

	static int nextAccount = 10001, nextEnterprise = 1001, nextApply = 1, nextDepartment = 1, nextTask = 1,
			nextActor = 1, nextAddition = 1;
	static long nextOrder = 20150001;

	/** Provinces (ProvinceId, CountryId, ProvinceName), their cities, and industry classes. */
	static JsonArray provinces, industries;

	static void loadRegions() {
		synchronized (Store.class) {
			if (provinces == null) {
				JsonObject o = JsonParser.parseString(StubServer.readData("stubs/server/regions.json")).getAsJsonObject();
				provinces = o.getAsJsonArray("Provinces");
				industries = o.getAsJsonArray("Industries");
			}
		}
	}

	static JsonObject province(Integer id) {
		for (JsonElement p : provinces) {
			if (id != null && p.getAsJsonObject().get("ProvinceId").getAsInt() == id) {
				return p.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject city(Integer id) {
		for (JsonElement p : provinces) {
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("Cities")) {
				if (id != null && c.getAsJsonObject().get("CityId").getAsInt() == id) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The industry with its class id as ParentId, or null. */
	static Industry industry(int id) {
		for (JsonElement k : industries) {
			JsonObject cls = k.getAsJsonObject();
			for (JsonElement i : cls.getAsJsonArray("Industrys")) {
				if (i.getAsJsonObject().get("IndustryId").getAsInt() == id) {
					Industry in = new Industry();
					in.IndustryId = id;
					in.IndustryName = i.getAsJsonObject().get("IndustryName").getAsString();
					in.ParentId = cls.get("ClassId").getAsInt();
					return in;
				}
			}
		}
		return null;
	}

	static Member member(Integer enterpriseId, Integer accountId) {
		Map<Integer, Member> m = members.get(enterpriseId);
		return m == null ? null : m.get(accountId);
	}

	static Map<Integer, Member> membersOf(Integer enterpriseId) {
		return members.computeIfAbsent(enterpriseId, k -> new LinkedHashMap<>());
	}
}
