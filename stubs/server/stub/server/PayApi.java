// Stand-in for the platform server (not the real service); the class comment says what this part does.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.server.PlatformServer.arr;
import static stub.server.PlatformServer.json;
import static stub.server.PlatformServer.obj;
import static stub.server.PlatformServer.status;
import static stub.server.PlatformServer.toInt;

/**
 * STAND-IN for the platform server's billing calls and for the Yeepay card gateway: pay methods, orders (Alipay,
 * card, UnionPay, WeChat), the order query, history records and spending the balance. It answers UNPAID: every
 * order is created pending (state 0) and stays so, or fails (card rejected); only the test hooks
 * PlatformServer.markOrderPaid/credit move money. findRecharge answers the order state: 0 pending, 1 paid (with the
 * owner's miBi), 2 failed or unknown. consumeMiBi answers 1 (spent) or 0 (short, negative or unknown user).
 * Gateway /action/gateway/card: plain form parameters p0_Cmd...pz1_userRegTime, hmac; text reply of lines
 * "key=value": r0_Cmd, r1_Code ("1" accepted: card number and password given), r6_Order, rq_ReturnMsg, hmac; the
 * hmac is what /action/user/cardSign answers for the same r0/r1/r6/rq values.
 */
final class PayApi {

	private final PlatformServer s;

	PayApi(PlatformServer s) {
		this.s = s;
	}

	PlatformServer.Reply handle(String path, Map<String, String> p) {
		PlatformServer.User u = s.users.get(p.getOrDefault("user_name", p.get("userName")));
		switch (path) {
			case "/action/user/findPayMethodsNew": {
				if (!s.apps.containsKey(p.get("app_id")) || u == null) {
					return status(u == null ? 20 : 2);
				}
				List<Object> methods = new ArrayList<>();
				for (int type = 1; type <= 6; type++) {
					String[] m = s.prop("pay." + type, "");
					if (m.length == 3) {
						methods.add(obj("id", toInt(m[0]), "isOpen", toInt(m[1]), "payType", type, "payName", m[2]));
					}
				}
				String note = s.props.getProperty("payNote", "");
				return json(obj("status", 100, "data", obj("miBi", u.miBi,
						"pnBean", note.isEmpty() ? "null" : obj("isOpen", 1, "noteContent", note).toString(),
						"pmList", arr(methods).toString())));
			}
			case "/action/user/findRecharge": {
				PlatformServer.Order o = s.orders.get(p.get("orderId"));
				if (o == null) {
					return status(2);
				}
				if (o.owner == null) {
					o.owner = p.get("userName");
				}
				s.settle(o);
				PlatformServer.User owner = s.users.get(o.owner);
				return json(obj("status", o.state, "data", obj("miBi", owner == null ? 0 : owner.miBi)));
			}
			case "/action/user/listRechargeWaterBean":
			case "/action/user/listConsumeVirtualCurrencyBean": {
				if (u == null) {
					return status(20);
				}
				List<Object> list = new ArrayList<>();
				if (path.endsWith("listRechargeWaterBean")) {
					for (PlatformServer.Order o : s.orders.values()) {
						if (u.account.equals(o.owner)) {
							list.add(0, obj("money", o.money, "payType", o.payType, "state", o.state,
									"date", PlatformServer.date(o.time), "tradeNo", o.id));
						}
					}
				} else {
					for (PlatformServer.Consume c : s.consumes) {
						if (u.account.equals(c.account)) {
							list.add(0, obj("money", c.money, "gameName", c.gameName,
									"date", PlatformServer.date(c.time), "tradeNo", c.tradeNo));
						}
					}
				}
				return json(obj("status", 100, "data", obj("size", list.size(), "list", arr(list).toString())));
			}
			case "/action/user/consumeMiBi": {
				int money = toInt(p.get("money"));
				if (u == null || money < 0 || u.miBi < money) {
					return json(obj("status", 0, "data", obj("miBi", u == null ? 0 : u.miBi)));
				}
				u.miBi -= money;
				PlatformServer.Consume c = new PlatformServer.Consume();
				c.account = u.account;
				c.money = money;
				PlatformServer.App app = s.apps.get(p.get("app_id"));
				c.gameName = app == null ? p.get("product_name") : app.name;
				c.tradeNo = "C" + System.currentTimeMillis() + (++s.seq);
				c.time = System.currentTimeMillis();
				s.consumes.add(c);
				return json(obj("status", 1, "data", obj("miBi", u.miBi)));
			}
			case "/action/user/alipayOrder": {
				// values arrive as ,v, (the client turned the quotes into commas)
				Map<String, String> q = unwrap(p);
				String id = q.getOrDefault("out_trade_no", "");
				s.newOrder(id, id.length() > 13 ? id.substring(0, id.length() - 13) : id, toInt(q.get("total_fee")), 2);
				StringBuilder info = new StringBuilder();
				for (Map.Entry<String, String> e : q.entrySet()) {
					info.append(info.length() == 0 ? "" : "&").append(e.getKey()).append("=\"").append(e.getValue()).append('"');
				}
				return json(obj("status", 100, "info", info.toString(), "sign", s.sign(info.toString())));
			}
			case "/action/user/cardOrder": {
				Map<String, String> q = unwrap(p);
				String frp = q.getOrDefault("pd_FrpId", "");
				s.newOrder(q.get("p2_Order"), q.get("pz_userId"), toInt(q.get("p3_Amt")),
						frp.equals("TELECOM") ? 4 : frp.equals("UNICOM") ? 5 : 3);
				return json(obj("status", 100, "sign", s.sign(String.join("", q.values()))));
			}
			case "/action/user/cardSign":
				return json(obj("status", 100, "sign", s.sign(p.get("getR0_Cmd") + p.get("getR1_Code")
						+ p.get("getR6_Order") + p.get("getRq_ReturnMsg"))));
			case "/action/gateway/card": {
				boolean ok = !PlatformServer.blank(p.get("pa8_cardNo")) && !PlatformServer.blank(p.get("pa9_cardPwd"));
				PlatformServer.Order o = s.orders.get(p.get("p2_Order"));
				if (o != null && !ok) {
					o.state = 2;
				}
				String r0 = p.getOrDefault("p0_Cmd", ""), r1 = ok ? "1" : "2", r6 = p.getOrDefault("p2_Order", "");
				String rq = ok ? "accepted" : "card rejected";
				PlatformServer.Reply r = new PlatformServer.Reply();
				r.type = "text/plain; charset=utf-8";
				r.body = "r0_Cmd=" + r0 + "\nr1_Code=" + r1 + "\nr6_Order=" + r6 + "\nrq_ReturnMsg=" + rq
						+ "\nhmac=" + s.sign(r0 + r1 + r6 + rq) + "\n";
				return r;
			}
			case "/action/user/unionpayOrder": {
				if (u == null) {
					return status(20);
				}
				String id = "UP" + System.currentTimeMillis() + (++s.seq);
				s.newOrder(id, u.account, toInt(p.get("money")), 1);
				return json(obj("status", 100, "data", obj("tn", "TN" + id.substring(2), "orderId", id)));
			}
			case "/action/user/unionpayResult":
				// the client's word is not a payment: the order stays pending
				return status(s.orders.containsKey(p.get("order_id")) ? 100 : 101);
			case "/action/user/wxpayOrder": {
				String id = "WX" + System.currentTimeMillis() + (++s.seq);
				s.newOrder(id, null, toInt(p.get("total_fee")), 6);
				String prepay = "wx" + UUID.randomUUID().toString().replace("-", "");
				String time = String.valueOf(System.currentTimeMillis() / 1000), nonce = UUID.randomUUID().toString().substring(0, 8);
				return json(obj("status", 100, "data", obj("pre_order", prepay, "sign", s.sign(prepay + time + nonce),
						"orderId", id, "wx_app_id", s.props.getProperty("wx.appId"), "timeStamp", time, "nonceStr", nonce)));
			}
			default:
				return null;
		}
	}

	private static Map<String, String> unwrap(Map<String, String> p) {
		Map<String, String> q = new LinkedHashMap<>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			String v = e.getValue();
			q.put(e.getKey(), v.startsWith(",") && v.endsWith(",") && v.length() > 1 ? v.substring(1, v.length() - 1) : v);
		}
		return q;
	}
}
