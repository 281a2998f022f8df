/*
 * Stand-in for the app server's /payment calls (price, create order, list orders, process order) and
 * for its billing service (Alipay), which is not rebuilt: asked about an order it answers unpaid, so no
 * order becomes paid and an enterprise gets no paid time or members from one.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Api;
import stubserver.StubServer.Env;
import stubserver.StubServer.Req;
import stubserver.Store.Account;
import stubserver.Store.Enterprise;
import stubserver.Store.Order;

import static stubserver.StubServer.err;
import static stubserver.StubServer.ok;

class Payment {

	static final int FAILURE = 1001, FORMAT = 1099;
	/** Yuan per member and month above the free size. */
	static final double PRICE = 10.0;

	static void register(Map<String, Api> m) {
		m.put("/payment/calcutlateprice", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			Integer months = r.num("months"), persons = r.num("persons");
			if (e == null || Store.member(e.EnterpriseId, me.AccountId) == null || !valid(months, persons)) {
				return new Env(FAILURE, "参数错误", -1.0);
			}
			return ok(price(months, persons));
		});
		m.put("/payment/createorder", r -> {
			Account me = r.me();
			Enterprise e = Store.enterprises.get(r.num("enterpriseid"));
			Integer months = r.num("months"), persons = r.num("persons");
			if (e == null || !e.AdminId.equals(me.AccountId)) {
				return err(FAILURE, "只有管理员可以升级");
			}
			if (!valid(months, persons)) {
				return err(FORMAT, "人数或月数错误");
			}
			Order o = new Order();
			o.OrderId = Store.nextOrder++;
			o.CreateTime = new Date();
			o.StatusTime = o.CreateTime;
			o.AppId = r.num("appid");
			o.Subject = "企业「" + e.Name + "」升级：" + persons + "人 × " + months + "个月";
			JsonObject d = new JsonObject();
			d.addProperty("EnterpriseId", e.EnterpriseId);
			d.addProperty("Persons", persons);
			d.addProperty("Months", months);
			o.OrderData = d.toString();
			o.CreatorId = me.AccountId;
			o.StatusCode = 0;
			o.TeamId = e.EnterpriseId;
			o.EnterpriseId = e.EnterpriseId;
			o.Fee = price(months, persons);
			o.Persons = persons;
			o.Months = months;
			Store.orders.put(o.OrderId, o);
			return ok(o);
		});
		m.put("/payment/listorders", r -> {
			Account me = r.me();
			List<Order> l = new ArrayList<>();
			for (Order o : Store.orders.values()) {
				if (o.CreatorId.equals(me.AccountId)) {
					l.add(0, o);
				}
			}
			return ok(l);
		});
		m.put("/payment/processorder", r -> {
			Account me = r.me();
			Order o = null;
			try {
				o = Store.orders.get(Long.valueOf(r.q("orderid")));
			} catch (NumberFormatException | NullPointerException e) {
				// no such order
			}
			if (o == null || !o.CreatorId.equals(me.AccountId)) {
				return err(FAILURE, "没有这个订单");
			}
			// a paid order would extend the enterprise; billing here reports none paid
			return new Env(0, billingPaid(o) ? "已支付" : "订单未支付", o);
		});
	}

	static boolean valid(Integer months, Integer persons) {
		return months != null && persons != null && months >= 1 && persons >= 1;
	}

	static double price(int months, int persons) {
		return persons <= Enterprises.FREE_MEMBERS ? 0 : persons * months * PRICE;
	}

	/** The billing service's answer whether the order was paid: this stand-in has no payments. */
	static boolean billingPaid(Order o) {
		return false;
	}
}
