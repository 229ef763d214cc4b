/*
 * Stand-in for the servers the app talks to, none of which can be had: the app's own server
 * (http://weather.appserver.example/clockweather/commen!<action>, port 80), the app store
 * (http://appstore.example:8090/market/cache/common, gzip replies) and the two public weather feeds
 * the 4x3 and 5x3 widgets fetch (www.weather.com.cn/data/sk/<no>.html, m.weather.com.cn/data/<no>.html,
 * served on port 80 too). It does their work on the data folder it is given (read on every request:
 * weather/<cityid>.json, lifeindex/<cityid>.json, jokes.json, jokead.json, gamead.json, release.json,
 * apps.json, prizes.json, files/...) and keeps what the app sends (device logins, accounts, posts,
 * comments, scores, feedback) in memory, the feedback also in feedback.json; uploaded images go to
 * files/ and are served from there.
 * Each listener binds to the address its host name resolves to in this JVM (-Djdk.net.hosts.file).
 */
package com.prisatix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public class StandInServer implements HttpHandler {
	static final String FILES = "http://weather.appserver.example/files/";
	static final int RANK_PAGE = 29; // GameRankingActivity 加一行表头, 满页 30 行
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	final File dir;
	final Map<String, JsonObject> devices = new HashMap<String, JsonObject>(); // aid -> {uid,token}
	final List<Map<String, String>> logins = new ArrayList<Map<String, String>>(), feedback = new ArrayList<Map<String, String>>();
	final List<JsonObject> users = new ArrayList<JsonObject>(), posts = new ArrayList<JsonObject>(),
			comments = new ArrayList<JsonObject>(), gameComments = new ArrayList<JsonObject>();
	final Map<String, JsonObject> scores = new LinkedHashMap<String, JsonObject>(); // uid -> best score
	int seq;

	StandInServer(File dir) {
		this.dir = dir;
	}

	/** Starts both listeners on dataDir; returns once they listen. */
	public static void start(File dataDir) throws IOException {
		StandInServer s = new StandInServer(dataDir);
		for (String[] hp : new String[][] { { "weather.appserver.example", "80" }, { "appstore.example", "8090" } }) {
			HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getByName(hp[0]), Integer.parseInt(hp[1])), 0);
			h.createContext("/", s);
			h.start();
		}
	}

	public synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> p = new HashMap<String, String>();
		form(x.getRequestURI().getRawQuery(), p);
		form(new String(bytes(x.getRequestBody()), StandardCharsets.UTF_8), p);
		try {
			if (path.startsWith("/files/")) {
				File f = new File(dir, path.substring(1));
				if (f.isFile()) send(x, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
				else send(x, 404, "text/plain", new byte[0]);
			} else if (path.startsWith("/market/")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				GZIPOutputStream z = new GZIPOutputStream(b);
				z.write(GSON.toJson(store(p)).getBytes(StandardCharsets.UTF_8));
				z.close();
				x.getResponseHeaders().set("Content-Encoding", "gzip");
				send(x, 200, "application/json; charset=utf-8", b.toByteArray());
			} else {
				Object r = path.startsWith("/data/") ? feed(path) : path.startsWith("/clockweather/commen!") ? act(path.substring(21), p) : null;
				if (r == null) send(x, 404, "text/plain", new byte[0]);
				else send(x, 200, "application/json; charset=utf-8", GSON.toJson(r).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app's own server: one reply per action, computed from the stores and the data folder. */
	JsonObject act(String a, Map<String, String> p) throws IOException {
		long now = Instant.now().toEpochMilli();
		if (a.equals("login.action")) {
			logins.add(p);
			JsonObject d = devices.get(p.get("aid"));
			if (d == null) devices.put(p.get("aid"), d = o("uid", "" + ++seq, "token", UUID.randomUUID().toString()));
			return ok("data", d);
		} else if (a.equals("weatherdata.action") || a.equals("weatherlifeindex.action")) {
			JsonElement d = read((a.startsWith("weatherdata") ? "weather/" : "lifeindex/") + p.get("cityid") + ".json");
			return d == null ? o("status", 0) : ok("data", d);
		} else if (a.equals("live.action")) {
			JsonArray l = new JsonArray();
			for (int t = 1; t <= 2 && l.size() == 0; t++) // 本城市没有实景时给其它城市最新的, livetype 2
				for (int i = posts.size() - 1; i >= 0; i--)
					if (posts.get(i).get("city").getAsString().equals(p.get("city")) == (t == 1)) {
						JsonObject e = pick(posts.get(i), "id", "address", "photo");
						e.addProperty("livetype", t);
						l.add(e);
					}
			return ok("data", l);
		} else if (a.equals("livedetails.action")) {
			JsonObject q = find(posts, "id", p.get("id"));
			if (q == null) return o("status", 0);
			JsonObject r = pick(q, "id", "content", "photo", "address", "createtime");
			r.addProperty("status", 1);
			return poster(r, q);
		} else if (a.equals("criticismlist.action") || a.equals("gamecriticismlist.action")) {
			JsonArray l = new JsonArray();
			List<JsonObject> c = a.startsWith("game") ? gameComments : comments;
			for (int i = c.size() - 1; i >= 0; i--)
				if (a.startsWith("game") || c.get(i).get("id").getAsString().equals(p.get("id")))
					l.add(poster(pick(c.get(i), "content", "createtime"), c.get(i)));
			return ok("data", l);
		} else if (a.equals("postcriticism.action") || a.equals("postgamecriticism.action")) {
			if (a.startsWith("postcriticism") && find(posts, "id", p.get("id")) == null) return o("status", 0);
			(a.startsWith("postgame") ? gameComments : comments).add(o("id", p.get("id"), "uid", p.get("uid"), "content", p.get("content"), "createtime", now));
			return o("status", 1);
		} else if (a.equals("postlive.action")) {
			String id = "" + ++seq;
			posts.add(o("id", id, "uid", p.get("uid"), "city", p.get("city"), "content", p.get("content"),
					"photo", image("live/" + id + ".jpg", p.get("photo")), "address", p.get("address"), "createtime", now));
			return o("status", 1);
		} else if (a.equals("userregister.action")) {
			if (find(users, "account", p.get("account")) != null) return ok("isregister", 1);
			JsonObject u = GSON.toJsonTree(p).getAsJsonObject();
			u.addProperty("uid", "" + ++seq);
			u.addProperty("avatar", "");
			users.add(u);
			return ok("isregister", 0);
		} else if (a.equals("userlogin.action")) {
			JsonObject u = find(users, "account", p.get("account"));
			boolean right = u != null && u.get("password").getAsString().equals(p.get("password"));
			JsonObject d = o("accountIsExist", u == null ? 0 : 1, "passwordIsRight", right ? 1 : 0, "islogin", right ? 0 : 1);
			if (right) {
				d.add("uid", u.get("uid"));
				d.add("nick", u.get("nick"));
				d.add("avatarurl", u.get("avatar"));
			}
			return ok("data", d);
		} else if (a.equals("userlivelist.action")) {
			JsonArray l = new JsonArray();
			for (int i = posts.size() - 1; i >= 0; i--)
				if (posts.get(i).get("uid").getAsString().equals(p.get("uid")))
					l.add(pick(posts.get(i), "id", "address", "photo", "createtime"));
			return ok("data", l);
		} else if (a.equals("userchangeavatar.action")) {
			JsonObject u = find(users, "uid", p.get("uid"));
			if (u == null) return ok("ischange", false);
			u.addProperty("avatar", image("avatar/" + p.get("uid") + "-" + ++seq + ".jpg", p.get("avatar")));
			return ok("ischange", true, "avatarurl", u.get("avatar"));
		} else if (a.equals("version_update.action")) {
			JsonObject d = (JsonObject) read("release.json");
			d.addProperty("isHaveNew", d.get("versioncode").getAsInt() > Integer.parseInt(p.get("versioncode")) ? 1 : 0);
			return ok("data", d);
		} else if (a.equals("feedback.action")) {
			feedback.add(p);
			Files.write(new File(dir, "feedback.json").toPath(), GSON.toJson(feedback).getBytes(StandardCharsets.UTF_8));
			return o("status", 1);
		} else if (a.equals("jokes.action")) {
			JsonArray l = new JsonArray();
			for (JsonElement j : read("jokes.json").getAsJsonArray())
				l.add(pick(j, "id", "title", "logo", "updatetime"));
			return ok("data", l);
		} else if (a.equals("jokedetails.action")) {
			for (JsonElement j : read("jokes.json").getAsJsonArray())
				if (j.getAsJsonObject().get("id").getAsString().equals(p.get("id")))
					return ok("data", pick(j, "title", "updatetime", "content", "logo"));
			return o("status", 0);
		} else if (a.equals("jokesad.action")) {
			return ok("data", pick(read("jokead.json"), "title", "logo"));
		} else if (a.equals("jokesaddeil.action")) {
			return ok("data", pick(read("jokead.json"), "title", "createtime", "content", "logo"));
		} else if (a.equals("gamead.action")) {
			return ok("logurl", read("gamead.json"));
		} else if (a.equals("postgamedata.action")) {
			JsonObject s = o("uid", p.get("uid"), "gamelevel", Integer.parseInt(p.get("gamelevel")), "gametime", Long.parseLong(p.get("gametime")));
			if (worse(scores.get(p.get("uid")), s)) scores.put(p.get("uid"), s); // 每人留最好成绩
			return o("status", 1);
		} else if (a.equals("gameranking.action")) {
			List<JsonObject> all = new ArrayList<JsonObject>(scores.values());
			all.sort((s, t) -> worse(s, t) ? 1 : worse(t, s) ? -1 : 0); // 关数多的在前, 同关用时少的在前
			JsonArray l = new JsonArray();
			for (int i = (Integer.parseInt(p.get("pageid")) - 1) * RANK_PAGE; i >= 0 && i < all.size() && l.size() < RANK_PAGE; i++) {
				JsonObject r = poster(pick(all.get(i), "gametime", "gamelevel"), all.get(i));
				r.addProperty("rank", i + 1);
				l.add(r);
			}
			return ok("playernum", all.size(), "data", l);
		} else if (a.equals("prizeresult.action")) {
			JsonArray pool = (JsonArray) read("prizes.json");
			if (pool == null || pool.size() == 0) return ok("result", 0);
			JsonObject prize = pool.remove(0).getAsJsonObject(); // {result: 中奖扇区, password}, 每个只发一次
			Files.write(new File(dir, "prizes.json").toPath(), GSON.toJson(pool).getBytes(StandardCharsets.UTF_8));
			return ok("result", prize.get("result"), "password", prize.get("password"));
		}
		return null;
	}

	/** The app store: funid 1 lists the apps, funid 2 gives one app's details. */
	JsonObject store(Map<String, String> p) throws IOException {
		JsonArray l = new JsonArray();
		for (JsonElement e : read("apps.json").getAsJsonArray()) {
			if ("1".equals(p.get("funid"))) l.add(pick(e, "appname", "icon", "downcount", "packagename", "downloadurl", "mapid", "size"));
			else if (e.getAsJsonObject().get("mapid").getAsString().equals(p.get("mapid"))) return o("appinfo", pick(e, "downloadurl", "summary"));
		}
		return "1".equals(p.get("funid")) ? o("apps", l) : o();
	}

	/** The two weather feeds, from the same weather data: /data/sk/<no>.html and /data/<no>.html. */
	JsonObject feed(String path) throws IOException {
		String no = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		JsonObject w = (JsonObject) read("weather/" + no + ".json");
		if (w == null) return null;
		JsonObject i = o("city", w.get("city"), "cityid", no);
		if (path.startsWith("/data/sk/")) {
			i.addProperty("temp", w.get("ct").getAsString().replace("°C", ""));
			i.add("WD", w.get("wd"));
			i.add("WS", w.get("wl"));
			i.add("SD", w.get("h"));
			i.add("time", w.get("ut"));
		} else {
			JsonArray days = w.getAsJsonArray("five_day_w");
			for (int k = 0; k < days.size(); k++) {
				JsonObject d = days.get(k).getAsJsonObject();
				i.add("weather" + (k + 1), d.get("wt"));
				i.addProperty("temp" + (k + 1), d.get("ht").getAsString() + "~" + d.get("lt").getAsString());
				i.add("wind" + (k + 1), d.get("wl"));
			}
		}
		return o("weatherinfo", i);
	}

	/** Adds nick and avatar of the account that rec's uid names ("" when anonymous). */
	JsonObject poster(JsonObject r, JsonObject rec) {
		JsonObject u = rec.get("uid").isJsonNull() ? null : find(users, "uid", rec.get("uid").getAsString());
		r.addProperty("nick", u == null ? "" : u.get("nick").getAsString());
		r.addProperty("avatar", u == null ? "" : u.get("avatar").getAsString());
		return r;
	}

	static boolean worse(JsonObject s, JsonObject t) {
		if (s == null) return true;
		int ds = s.get("gamelevel").getAsInt(), dt = t.get("gamelevel").getAsInt();
		return ds < dt || ds == dt && s.get("gametime").getAsLong() > t.get("gametime").getAsLong();
	}

	/** Stores a Base64 image under files/ and answers its URL ("" when none was sent). */
	String image(String rel, String base64) throws IOException {
		if (base64 == null || base64.isEmpty()) return "";
		File f = new File(dir, "files/" + rel);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Base64.getMimeDecoder().decode(base64));
		return FILES + rel;
	}

	JsonElement read(String rel) throws IOException {
		File f = new File(dir, rel);
		return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
	}

	static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject o : l)
			if (!o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) return o;
		return null;
	}

	static JsonObject pick(JsonElement from, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys)
			if (from.getAsJsonObject().has(k)) r.add(k, from.getAsJsonObject().get(k));
		return r;
	}

	static JsonObject o(Object... kv) {
		JsonObject r = new JsonObject();
		for (int i = 0; i < kv.length; i += 2)
			r.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
		return r;
	}

	static JsonObject ok(Object... kv) {
		JsonObject r = o(kv);
		r.addProperty("status", 1);
		return r;
	}

	static void form(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			p.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
		}
	}

	static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = x.getResponseBody();
		out.write(body);
		out.close();
	}
}
