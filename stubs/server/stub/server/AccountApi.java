// Stand-in for the platform server (not the real service); the class comment says what this part does.
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.server.PlatformServer.arr;
import static stub.server.PlatformServer.blank;
import static stub.server.PlatformServer.json;
import static stub.server.PlatformServer.obj;
import static stub.server.PlatformServer.status;

/**
 * STAND-IN for the platform server's app and account calls (/action/user/...): initApp, login, register,
 * updatePassword, profile, customer service, balance, notices and push messages. Answers come from PlatformServer's
 * in-memory state; status 100 = ok, 2 unknown app, 10 name taken, 20 no such user, 22 wrong password, 80-82 bad
 * phone/email/QQ, 101 no such notice.
 */
final class AccountApi {

	private final PlatformServer s;

	AccountApi(PlatformServer s) {
		this.s = s;
	}

	PlatformServer.Reply handle(String path, Map<String, String> p) {
		PlatformServer.User u = s.users.get(p.getOrDefault("user_name", p.get("userName")));
		switch (path) {
			case "/action/user/initApp": {
				PlatformServer.App app = s.apps.get(p.get("app_id"));
				if (app == null) {
					return status(2);
				}
				String b = s.baseUrl() + "/action/notify/";
				List<Object> res = List.of(obj("type", 1, "value", b + "alipay"), obj("type", 2, "value", b + "yeepay"),
						obj("type", 3, "value", b + "alipaywm"), obj("type", 4, "value", b + "yeepaywm"));
				String[] up = s.prop("update", "");
				return json(obj("status", 100, "data", obj("isTest", 0,
						"isOpenMoreGame", Integer.parseInt(s.props.getProperty("isOpenMoreGame", "1")),
						"isUpdate", app.isUpdate ? 1 : 0,
						"appUpdate", obj("appVersion", up[0], "updateDetail", up[1], "apkDownloadUrl", s.fileUrl(up[2]),
								"appSize", new java.io.File(s.dataDir, "files/" + up[2]).length() / 1048576.0),
						"backUrl", b + "cp", "resDate", arr(res))));
			}
			case "/action/user/login": {
				if (!s.apps.containsKey(p.get("app_id"))) {
					return status(2);
				}
				if (u == null || !u.password.equals(p.get("password"))) {
					return status(u == null ? 20 : 22);
				}
				boolean notice = !PlatformServer.blank(s.loginNoticeTitle);
				return json(obj("status", 100, "data", obj("userId", u.userId, "loginKey", UUID.randomUUID().toString(),
						"userName", u.account, "realName", u.nick, "miBi", u.miBi, "msgs", msgs(u),
						"noticeJson", obj("isNull", notice ? 1 : 0, "noteTitle", notice ? s.loginNoticeTitle : "",
								"noteContent", notice ? s.loginNoticeContent : ""))));
			}
			case "/action/user/register": {
				String name = p.get("user_name"), pwd = p.get("password");
				if (!s.apps.containsKey(p.get("app_id"))) {
					return status(2);
				}
				if (u != null || blank(name) || blank(pwd)) {
					return status(u != null ? 10 : blank(name) ? 11 : 12);
				}
				s.newUser(name, pwd);
				return status(100);
			}
			case "/action/user/updatePassword": {
				if (u == null || !u.password.equals(p.get("password"))) {
					return status(u == null ? 20 : 22);
				}
				if (blank(p.get("new_pwd"))) {
					return status(12);
				}
				u.password = p.get("new_pwd");
				return status(100);
			}
			case "/action/user/saveUserOtherInfo": {
				String mobile = p.get("mobile"), email = p.get("email"), qq = p.get("qq");
				if (u == null) {
					return status(20);
				}
				if (!blank(mobile) && !mobile.matches("\\+?[0-9-]{5,20}")) {
					return status(80);
				}
				if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+")) {
					return status(81);
				}
				if (!blank(qq) && !qq.matches("[0-9]{4,12}")) {
					return status(82);
				}
				u.nick = p.get("real_name");
				u.mobile = mobile;
				u.email = email;
				u.qq = qq;
				return status(100);
			}
			case "/action/user/findUserOtherInfo":
				return u == null ? status(20) : json(obj("status", 100, "data",
						obj("bindMobile", u.mobile, "bindQq", u.qq, "bindEmail", u.email, "realName", u.nick)));
			case "/action/user/findCustomerService":
				return json(obj("status", 100, "data", obj("webLink", s.withBase(s.props.getProperty("service.webLink")),
						"customQq", s.props.getProperty("service.qq"), "groupQq", s.props.getProperty("service.group"),
						"customMobile", s.props.getProperty("service.phone"), "customTime", s.props.getProperty("service.time"))));
			case "/action/user/findMiBiByAccount":
				return u == null ? status(20) : json(obj("status", 100, "data", obj("miBi", u.miBi)));
			case "/action/user/findNoticeList": {
				int page = Math.max(1, PlatformServer.toInt(p.get("page"))), size = Math.max(1, PlatformServer.toInt(p.get("pageSize")));
				List<Object> items = new ArrayList<>();
				for (int i = s.notices.size() - 1 - (page - 1) * size, n = 0; i >= 0 && n < size; i--, n++) {
					PlatformServer.Item it = s.notices.get(i);
					items.add(obj("noticeId", it.id, "noticeTitle", it.title, "noticeTime", it.time));
					if (u != null) {
						u.seen.add(it.id);
					}
				}
				return json(obj("status", 100, "data", obj("resDate", arr(items))));
			}
			case "/action/user/findNoticeDetail":
				for (PlatformServer.Item it : s.notices) {
					if (String.valueOf(it.id).equals(p.get("id"))) {
						return json(obj("status", 100, "data", obj("noticeTitle", it.title, "noticeDetail", it.detail)));
					}
				}
				return status(101);
			case "/action/user/sendMsgToClient": {
				if (!s.apps.containsKey(p.get("appId"))) {
					return status(2);
				}
				List<Object> items = new ArrayList<>();
				for (PlatformServer.Item it : s.pushes) {
					items.add(obj("id", it.id, "sendTitle", it.title, "sendDetail", it.detail,
							"sendHref", s.withBase(it.href), "sendIco", s.fileUrl(it.icon)));
				}
				return json(obj("status", 100, "data", obj("resDate", arr(items), "msgs", msgs(u))));
			}
			default:
				return null;
		}
	}

	/** Unread badge: the "user_center" group counts the notices this user has not listed yet. */
	private StringBuilder msgs(PlatformServer.User u) {
		if (u == null) {
			return arr(List.of());
		}
		int unread = 0;
		for (PlatformServer.Item it : s.notices) {
			unread += u.seen.contains(it.id) ? 0 : 1;
		}
		return arr(List.of(obj("msgType", "user_center", "msgCount", unread)));
	}
}
