/*
 * Stand-in for the web pages under the app server's STATISTIC_URL: the user agreement (/agreement)
 * and an account's task statistics (/statistic/byaccount?accountid=), computed from its tasks.
 */
package stubserver;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import stubserver.Store.Account;
import stubserver.Store.Enterprise;
import stubserver.Store.Task;

/**
 * Builds HTML strings: byAccount takes the current month from its first midnight, and for each
 * enterprise holding the account shows Tasks.performance figures and a per-STATUS count of the
 * tasks it executes.
 */
class Pages {

	static String agreement() {
		return page("用户协议", "<h1>用户协议</h1>"
				+ "<p>欢迎使用本应用。注册即表示您同意以下条款：</p><ol>"
				+ "<li>您应提供真实的姓名、手机号或邮箱，并妥善保管账号和密码。</li>"
				+ "<li>您在企业中创建、分配和处理的任务及附件由您和所在企业负责。</li>"
				+ "<li>我们仅为提供服务使用您的资料，不会向第三方出售。</li>"
				+ "<li>企业超过免费人数后需按期续费，过期后不能再加入新成员。</li></ol>");
	}

	static String byAccount(String accountId) {
		Account a = null;
		try {
			a = Store.accounts.get(Integer.valueOf(accountId.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			// no such account
		}
		if (a == null) {
			return page("绩效统计", "<p>没有这个用户</p>");
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		Tasks.dayStart(c);
		Date from = c.getTime();
		c.add(Calendar.MONTH, 1);
		StringBuilder b = new StringBuilder("<h1>" + esc(a.FullName) + " 的绩效统计</h1>");
		for (Enterprise e : Store.enterprises.values()) {
			if (Store.member(e.EnterpriseId, a.AccountId) == null) {
				continue;
			}
			float[] s = Tasks.performance(e.EnterpriseId, a.AccountId, from, c.getTime());
			b.append("<h2>").append(esc(e.Name)).append("</h2><p>本月贡献值：").append(s[0])
					.append("　满意度：").append(s[1]).append("</p><table border=\"1\"><tr><th>状态</th><th>执行的任务</th></tr>");
			for (Map.Entry<Integer, String> st : Tasks.STATUS.entrySet()) {
				int n = 0;
				for (Task t : Store.tasks.values()) {
					if (e.EnterpriseId.equals(t.EnterpriseId) && a.AccountId.equals(t.ExecutorId) && t.StatusCode == st.getKey()) {
						n++;
					}
				}
				b.append("<tr><td>").append(st.getValue()).append("</td><td>").append(n).append("</td></tr>");
			}
			b.append("</table>");
		}
		return page("绩效统计", b.toString());
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
