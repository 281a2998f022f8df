/*
 * Stand-in for the app server's /account calls: verification codes (signup, password reset, new phone,
 * new e-mail; one per address, expiring, sent through the gateway log), signup, login by e-mail or
 * phone with an Access-Token header, logout, profile and its edits, password change and reset, and
 * the avatar upload (raw JPEG body, then served under FILE_URL).
 */
package stubserver;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

import stubserver.StubServer.Api;
import stubserver.StubServer.Env;
import stubserver.StubServer.Raw;
import stubserver.StubServer.Req;
import stubserver.Store.Account;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;

class Accounts {

	// error codes the app tests (MelreVioConfig)
	static final int FAILURE = 1001, PHONE_TAKEN = 1002, CODE_WRONG = 1003, CODE_EXPIRED = 1004,
			BAD_LOGIN = 1005, FORMAT = 1099;
	static final int WRONG_PASSWORD = 1004;
	static final long CODE_LIFE = 10 * 60 * 1000L;

	static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	static class Ticket {
		String code;
		String purpose;
		long expires;
	}

	/** One code per address (lower case). */
	static final Map<String, Ticket> tickets = new HashMap<>();
	static final Random random = new Random();

	static void register(Map<String, Api> m) {
		m.put("/account/signupsendverifyphoneticket", r -> sendSignup(r.q("phone"), false));
		m.put("/account/signupsendverifyemailticket", r -> sendSignup(r.q("email"), true));
		m.put("/account/signupcheckphoneticket", r -> check(r.q("phone"), "signup", r.q("ticketcode")));
		m.put("/account/signupcheckemailticket", r -> check(r.q("email"), "signup", r.q("ticketcode")));
		m.put("/account/signup", Accounts::signup);
		m.put("/account/login", Accounts::login);
		m.put("/account/logout", r -> {
			r.me();
			Store.tokens.remove(r.ex.getRequestHeaders().getFirst("Access-Token").trim());
			return ok(null);
		});
		m.put("/account/sendpasswordticket", Accounts::sendReset);
		m.put("/account/resetpassword", Accounts::reset);
		m.put("/account/modifypassword", r -> {
			Account a = r.me();
			String now = r.q("newpassword");
			if (!a.password.equals(r.q("currentpassword"))) {
				return err(WRONG_PASSWORD, "当前密码错误");
			}
			if (now == null || now.length() < 6) {
				return err(FORMAT, "新密码至少6位");
			}
			a.password = now;
			return ok(null);
		});
		m.put("/account/getprofile", r -> ok(view(r.me())));
		m.put("/account/getuserinfo", r -> {
			r.me();
			Account a = Store.accounts.get(r.num("userid"));
			return a == null ? err(FAILURE, "没有这个用户") : ok(view(a));
		});
		m.put("/account/modifyfullname", r -> {
			Account a = r.me();
			String v = r.q("fullname");
			if (v == null || v.trim().isEmpty()) {
				return err(FORMAT, "姓名不能为空");
			}
			a.FullName = v.trim();
			return ok(0);
		});
		m.put("/account/modifyaddress", r -> {
			r.me().Address = r.q("address");
			return ok(0);
		});
		m.put("/account/modifycity", r -> {
			r.me().City = r.q("city");
			return ok(0);
		});
		m.put("/account/altersendverifyphoneticket", r -> sendAlter(r.me(), r.q("newphone"), false));
		m.put("/account/altersendverifyemailticket", r -> sendAlter(r.me(), r.q("newemail"), true));
		m.put("/account/alterphone", r -> alter(r.me(), r.q("newphone"), r.q("ticketcode"), false));
		m.put("/account/alteremail", r -> alter(r.me(), r.q("newemail"), r.q("ticketcode"), true));
		m.put("/account/uploadavatar", r -> {
			Account a = r.me();
			if (!isJpeg(r.body)) {
				return err(FORMAT, "头像须为JPEG图片");
			}
			a.Avatar = "avatar/" + a.AccountId + ".jpg";
			Store.files.put(a.Avatar, r.body);
			return ok(0);
		});
	}

	static boolean isJpeg(byte[] b) {
		return b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	/** The account with that e-mail (any case) or phone, or null. */
	static Account find(String address) {
		if (address == null || address.isEmpty()) {
			return null;
		}
		for (Account a : Store.accounts.values()) {
			if (address.equalsIgnoreCase(a.Email) || address.equals(a.Phone)) {
				return a;
			}
		}
		return null;
	}

	/** The account as the app reads it, with its working enterprise and position there. */
	static Account view(Account a) {
		a.Organization = null;
		a.Position = null;
		Store.Enterprise e = a.working == null ? null : Store.enterprises.get(a.working);
		Store.Member m = a.working == null ? null : Store.member(a.working, a.AccountId);
		if (e != null && m != null) {
			a.Organization = e.Name;
			a.Position = m.Position;
		}
		return a;
	}

	/** Makes a code for the address, replacing an earlier one, and hands it to the gateway. */
	static void issue(String address, String purpose) {
		Ticket t = new Ticket();
		t.code = String.format("%06d", random.nextInt(1000000));
		t.purpose = purpose;
		t.expires = System.currentTimeMillis() + CODE_LIFE;
		tickets.put(address.toLowerCase(), t);
		StubServer.gateway("CODE", address, t.code);
	}

	/** 0 when the code is the address's live code for that purpose (it is then used up). */
	static int use(String address, String purpose, String code, boolean consume) {
		Ticket t = address == null ? null : tickets.get(address.toLowerCase());
		if (t == null || !t.purpose.equals(purpose) || code == null || !t.code.equals(code.trim())) {
			return CODE_WRONG;
		}
		if (t.expires < System.currentTimeMillis()) {
			return CODE_EXPIRED;
		}
		if (consume) {
			tickets.remove(address.toLowerCase());
		}
		return 0;
	}

	static Env check(String address, String purpose, String code) {
		int c = use(address, purpose, code, false);
		return c == 0 ? ok(null) : err(c, c == CODE_WRONG ? "验证码错误" : "验证码已过期");
	}

	static Env sendSignup(String address, boolean email) {
		if (address == null || !(email ? EMAIL : PHONE).matcher(address).matches()) {
			return err(FORMAT, "格式错误");
		}
		if (find(address) != null) {
			return email ? err(FAILURE, "该邮箱已注册") : err(PHONE_TAKEN, "该手机号已注册");
		}
		issue(address, "signup");
		return ok(null);
	}

	static Object signup(Req r) {
		String email = r.q("email"), phone = r.q("phone");
		boolean byEmail = email != null && !email.isEmpty();
		String address = byEmail ? email : phone;
		if (address == null || !(byEmail ? EMAIL : PHONE).matcher(address).matches()) {
			return err(FORMAT, "格式错误");
		}
		if (find(address) != null) {
			return byEmail ? err(FAILURE, "该邮箱已注册") : err(PHONE_TAKEN, "该手机号已注册");
		}
		String fullname = r.q("fullname"), password = r.q("password");
		if (fullname == null || fullname.trim().isEmpty() || password == null || password.length() < 6) {
			return err(FORMAT, "姓名或密码格式错误");
		}
		int c = use(address, "signup", r.q("ticketcode"), true);
		if (c != 0) {
			return err(c, c == CODE_WRONG ? "验证码错误" : "验证码已过期");
		}
		Account a = new Account();
		a.AccountId = Store.nextAccount++;
		a.FullName = fullname.trim();
		if (byEmail) {
			a.Email = email;
		} else {
			a.Phone = phone;
		}
		a.password = password;
		Store.accounts.put(a.AccountId, a);
		return session(a);
	}

	static Object login(Req r) {
		Account a = find(r.q("account"));
		if (a == null || !a.password.equals(r.q("password"))) {
			return err(BAD_LOGIN, "账号或密码错误");
		}
		return session(a);
	}

	/** A new token for the account, in the Access-Token header (no ':' in it). */
	static Raw session(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		Store.tokens.put(token, a.AccountId);
		Raw raw = new Raw(200, null, null);
		raw.json = ok(view(a));
		raw.headers.put("Access-Token", token);
		return raw;
	}

	/** channel is the e-mail or phone (the old call sends it as email). */
	static Env sendReset(Req r) {
		String channel = r.q("channel") != null ? r.q("channel") : r.q("email");
		Account a = find(channel);
		if (a == null) {
			return err(FAILURE, "该账号不存在");
		}
		issue(channel, "reset");
		return ok(null);
	}

	static Env reset(Req r) {
		String channel = r.q("channel");
		Account a = find(channel);
		if (a == null) {
			return err(FAILURE, "该账号不存在");
		}
		String password = r.q("newpassword");
		if (password == null || password.length() < 6) {
			return err(FORMAT, "新密码至少6位");
		}
		int c = use(channel, "reset", r.q("ticketcode"), true);
		if (c != 0) {
			return err(c, c == CODE_WRONG ? "验证码错误" : "验证码已过期");
		}
		a.password = password;
		// every session of the account ends with the old password
		Store.tokens.values().removeIf(id -> id.equals(a.AccountId));
		return ok(null);
	}

	static Env sendAlter(Account me, String address, boolean email) {
		if (address == null || !(email ? EMAIL : PHONE).matcher(address).matches()) {
			return err(FORMAT, "格式错误");
		}
		Account other = find(address);
		if (other != null && other != me) {
			return email ? err(FAILURE, "该邮箱已被使用") : err(PHONE_TAKEN, "该手机号已被使用");
		}
		issue(address, "alter" + me.AccountId);
		return ok(null);
	}

	static Env alter(Account me, String address, String code, boolean email) {
		if (address == null || !(email ? EMAIL : PHONE).matcher(address).matches()) {
			return err(FORMAT, "格式错误");
		}
		Account other = find(address);
		if (other != null && other != me) {
			return err(FORMAT, "该地址已被使用");
		}
		int c = use(address, "alter" + me.AccountId, code, true);
		if (c != 0) {
			return err(c, c == CODE_WRONG ? "验证码错误" : "验证码已过期");
		}
		if (email) {
			me.Email = address;
		} else {
			me.Phone = address;
		}
		return ok(view(me));
	}

	static String name(Integer accountId) {
		Account a = accountId == null ? null : Store.accounts.get(accountId);
		return a == null ? null : a.FullName;
	}

	static Date now() {
		return new Date();
	}
}
