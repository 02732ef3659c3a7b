// Stand-in for the platform server (not the real service); the class comment says what this part does.
package stub.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.PlatformServer.arr;
import static stub.server.PlatformServer.json;
import static stub.server.PlatformServer.obj;
import static stub.server.PlatformServer.toInt;

/**
 * STAND-IN for the platform's ad server (the "more games" list) and game downloads.
 * /action/advert/gameList (app_id, channel, version, platform, idx) -> {"s":1,"r":[games],"version":n} built from the
 * data file's game.N entries and the sizes of their files; s 0 for an unknown app.
 * /action/advert/download?advertId=..&imei=..&platform=..&version=.. -> 302 to the game's APK under /files/.
 */
final class ContentApi {

	private final PlatformServer s;

	ContentApi(PlatformServer s) {
		this.s = s;
	}

	PlatformServer.Reply handle(String path, Map<String, String> p) {
		switch (path) {
			case "/action/advert/gameList": {
				List<Object> games = new ArrayList<>();
				for (int n = 1; s.props.containsKey("game." + n); n++) {
					String[] g = s.prop("game." + n, "");
					long size = new File(s.dataDir, "files/" + g[6]).length();
					List<Object> pics = new ArrayList<>();
					for (String pic : g[9].split(",")) {
						pics.add(s.fileUrl(pic));
					}
					games.add(obj("id", toInt(g[0]), "title", g[1], "packageName", g[2], "category", toInt(g[3]),
							"size", size >= 1048576 ? String.format("%.1fM", size / 1048576.0) : String.format("%.1fK", size / 1024.0),
							"fileSize", size, "star", toInt(g[4]), "iconUrl", s.fileUrl(g[7]), "thumbUrl", s.fileUrl(g[8]),
							"picUrls", arr(pics), "intro", g[10], "versionCode", toInt(g[5]),
							"downloadUrl", s.baseUrl() + "/action/advert/download?advertId={}&imei={}&platform={}&version={}"));
				}
				boolean known = s.apps.containsKey(p.get("app_id"));
				return json(obj("s", known ? 1 : 0, "r", arr(known ? games : List.of()),
						"version", toInt(s.props.getProperty("games.version", "1"))));
			}
			case "/action/advert/download":
				for (int n = 1; s.props.containsKey("game." + n); n++) {
					String[] g = s.prop("game." + n, "");
					if (g[0].equals(p.get("advertId"))) {
						PlatformServer.Reply r = PlatformServer.status(302);
						r.code = 302;
						r.location = s.fileUrl(g[6]);
						return r;
					}
				}
				return null;
			default:
				return null;
		}
	}
}
