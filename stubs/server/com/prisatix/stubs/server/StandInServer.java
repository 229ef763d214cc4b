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
	final List<Map<String, String>> logins = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	final List<JsonObject> users = new ArrayList<JsonObject>();
	final List<JsonObject> posts = new ArrayList<JsonObject>();
	final List<JsonObject> comments = new ArrayList<JsonObject>();
	final List<JsonObject> gameComments = new ArrayList<JsonObject>();
	final Map<String, JsonObject> scores = new LinkedHashMap<String, JsonObject>(); // uid -> best score
	int seq;

	StandInServer(File dir) {
		this.dir = dir;
	}

	/** Starts both listeners on dataDir; returns once they listen. */
	public static void start(File dataDir) throws IOException {
		StandInServer server = new StandInServer(dataDir);
		String[][] hostPorts = { { "weather.appserver.example", "80" }, { "appstore.example", "8090" } };
		for (String[] hostPort : hostPorts) {
			InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(hostPort[0]), Integer.parseInt(hostPort[1]));
			HttpServer listener = HttpServer.create(address, 0);
			listener.createContext("/", server);
			listener.start();
		}
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		form(exchange.getRequestURI().getRawQuery(), params);
		form(new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
		try {
			if (path.startsWith("/files/")) {
				File file = new File(dir, path.substring(1));
				if (file.isFile()) {
					send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", new byte[0]);
				}
			} else if (path.startsWith("/market/")) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(buffer);
				gzip.write(GSON.toJson(store(params)).getBytes(StandardCharsets.UTF_8));
				gzip.close();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				send(exchange, 200, "application/json; charset=utf-8", buffer.toByteArray());
			} else {
				Object reply = null;
				if (path.startsWith("/data/")) {
					reply = feed(path);
				} else if (path.startsWith("/clockweather/commen!")) {
					reply = act(path.substring(21), params);
				}
				if (reply == null) {
					send(exchange, 404, "text/plain", new byte[0]);
				} else {
					send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The app's own server: one reply per action, computed from the stores and the data folder. */
	JsonObject act(String action, Map<String, String> params) throws IOException {
		long now = Instant.now().toEpochMilli();
		if (action.equals("login.action")) {
			logins.add(params);
			JsonObject device = devices.get(params.get("aid"));
			if (device == null) {
				device = object("uid", "" + ++seq, "token", UUID.randomUUID().toString());
				devices.put(params.get("aid"), device);
			}
			return ok("data", device);
		} else if (action.equals("weatherdata.action") || action.equals("weatherlifeindex.action")) {
			String folder = action.startsWith("weatherdata") ? "weather/" : "lifeindex/";
			JsonElement data = read(folder + params.get("cityid") + ".json");
			return data == null ? object("status", 0) : ok("data", data);
		} else if (action.equals("live.action")) {
			JsonArray list = new JsonArray();
			// 本城市没有实景时给其它城市最新的, livetype 2
			for (int liveType = 1; liveType <= 2 && list.size() == 0; liveType++) {
				for (int i = posts.size() - 1; i >= 0; i--) {
					boolean sameCity = posts.get(i).get("city").getAsString().equals(params.get("city"));
					if (sameCity == (liveType == 1)) {
						JsonObject entry = pick(posts.get(i), "id", "address", "photo");
						entry.addProperty("livetype", liveType);
						list.add(entry);
					}
				}
			}
			return ok("data", list);
		} else if (action.equals("livedetails.action")) {
			JsonObject post = find(posts, "id", params.get("id"));
			if (post == null) {
				return object("status", 0);
			}
			JsonObject reply = pick(post, "id", "content", "photo", "address", "createtime");
			reply.addProperty("status", 1);
			return poster(reply, post);
		} else if (action.equals("criticismlist.action") || action.equals("gamecriticismlist.action")) {
			JsonArray list = new JsonArray();
			boolean game = action.startsWith("game");
			List<JsonObject> stored = game ? gameComments : comments;
			for (int i = stored.size() - 1; i >= 0; i--) {
				if (game || stored.get(i).get("id").getAsString().equals(params.get("id"))) {
					list.add(poster(pick(stored.get(i), "content", "createtime"), stored.get(i)));
				}
			}
			return ok("data", list);
		} else if (action.equals("postcriticism.action") || action.equals("postgamecriticism.action")) {
			boolean game = action.startsWith("postgame");
			if (!game && find(posts, "id", params.get("id")) == null) {
				return object("status", 0);
			}
			JsonObject comment = object("id", params.get("id"), "uid", params.get("uid"), "content", params.get("content"), "createtime", now);
			(game ? gameComments : comments).add(comment);
			return object("status", 1);
		} else if (action.equals("postlive.action")) {
			String id = "" + ++seq;
			String photo = image("live/" + id + ".jpg", params.get("photo"));
			posts.add(object("id", id, "uid", params.get("uid"), "city", params.get("city"), "content", params.get("content"),
					"photo", photo, "address", params.get("address"), "createtime", now));
			return object("status", 1);
		} else if (action.equals("userregister.action")) {
			if (find(users, "account", params.get("account")) != null) {
				return ok("isregister", 1);
			}
			JsonObject user = GSON.toJsonTree(params).getAsJsonObject();
			user.addProperty("uid", "" + ++seq);
			user.addProperty("avatar", "");
			users.add(user);
			return ok("isregister", 0);
		} else if (action.equals("userlogin.action")) {
			JsonObject user = find(users, "account", params.get("account"));
			boolean right = user != null && user.get("password").getAsString().equals(params.get("password"));
			JsonObject data = object("accountIsExist", user == null ? 0 : 1, "passwordIsRight", right ? 1 : 0, "islogin", right ? 0 : 1);
			if (right) {
				data.add("uid", user.get("uid"));
				data.add("nick", user.get("nick"));
				data.add("avatarurl", user.get("avatar"));
			}
			return ok("data", data);
		} else if (action.equals("userlivelist.action")) {
			JsonArray list = new JsonArray();
			for (int i = posts.size() - 1; i >= 0; i--) {
				if (posts.get(i).get("uid").getAsString().equals(params.get("uid"))) {
					list.add(pick(posts.get(i), "id", "address", "photo", "createtime"));
				}
			}
			return ok("data", list);
		} else if (action.equals("userchangeavatar.action")) {
			JsonObject user = find(users, "uid", params.get("uid"));
			if (user == null) {
				return ok("ischange", false);
			}
			user.addProperty("avatar", image("avatar/" + params.get("uid") + "-" + ++seq + ".jpg", params.get("avatar")));
			return ok("ischange", true, "avatarurl", user.get("avatar"));
		} else if (action.equals("version_update.action")) {
			JsonObject data = (JsonObject) read("release.json");
			boolean newer = data.get("versioncode").getAsInt() > Integer.parseInt(params.get("versioncode"));
			data.addProperty("isHaveNew", newer ? 1 : 0);
			return ok("data", data);
		} else if (action.equals("feedback.action")) {
			feedback.add(params);
			Files.write(new File(dir, "feedback.json").toPath(), GSON.toJson(feedback).getBytes(StandardCharsets.UTF_8));
			return object("status", 1);
		} else if (action.equals("jokes.action")) {
			JsonArray list = new JsonArray();
			for (JsonElement joke : read("jokes.json").getAsJsonArray()) {
				list.add(pick(joke, "id", "title", "logo", "updatetime"));
			}
			return ok("data", list);
		} else if (action.equals("jokedetails.action")) {
			for (JsonElement joke : read("jokes.json").getAsJsonArray()) {
				if (joke.getAsJsonObject().get("id").getAsString().equals(params.get("id"))) {
					return ok("data", pick(joke, "title", "updatetime", "content", "logo"));
				}
			}
			return object("status", 0);
		} else if (action.equals("jokesad.action")) {
			return ok("data", pick(read("jokead.json"), "title", "logo"));
		} else if (action.equals("jokesaddeil.action")) {
			return ok("data", pick(read("jokead.json"), "title", "createtime", "content", "logo"));
		} else if (action.equals("gamead.action")) {
			return ok("logurl", read("gamead.json"));
		} else if (action.equals("postgamedata.action")) {
			String uid = params.get("uid");
			JsonObject score = object("uid", uid, "gamelevel", Integer.parseInt(params.get("gamelevel")),
					"gametime", Long.parseLong(params.get("gametime")));
			// 每人留最好成绩
			if (worse(scores.get(uid), score)) {
				scores.put(uid, score);
			}
			return object("status", 1);
		} else if (action.equals("gameranking.action")) {
			List<JsonObject> all = new ArrayList<JsonObject>(scores.values());
			// 关数多的在前, 同关用时少的在前
			all.sort((first, second) -> worse(first, second) ? 1 : worse(second, first) ? -1 : 0);
			JsonArray list = new JsonArray();
			int from = (Integer.parseInt(params.get("pageid")) - 1) * RANK_PAGE;
			for (int i = from; i >= 0 && i < all.size() && list.size() < RANK_PAGE; i++) {
				JsonObject row = poster(pick(all.get(i), "gametime", "gamelevel"), all.get(i));
				row.addProperty("rank", i + 1);
				list.add(row);
			}
			return ok("playernum", all.size(), "data", list);
		} else if (action.equals("prizeresult.action")) {
			JsonArray pool = (JsonArray) read("prizes.json");
			if (pool == null || pool.size() == 0) {
				return ok("result", 0);
			}
			// {result: 中奖扇区, password}, 每个只发一次
			JsonObject prize = pool.remove(0).getAsJsonObject();
			Files.write(new File(dir, "prizes.json").toPath(), GSON.toJson(pool).getBytes(StandardCharsets.UTF_8));
			return ok("result", prize.get("result"), "password", prize.get("password"));
		}
		return null;
	}

	/** The app store: funid 1 lists the apps, funid 2 gives one app's details. */
	JsonObject store(Map<String, String> params) throws IOException {
		boolean listing = "1".equals(params.get("funid"));
		JsonArray list = new JsonArray();
		for (JsonElement app : read("apps.json").getAsJsonArray()) {
			if (listing) {
				list.add(pick(app, "appname", "icon", "downcount", "packagename", "downloadurl", "mapid", "size"));
			} else if (app.getAsJsonObject().get("mapid").getAsString().equals(params.get("mapid"))) {
				return object("appinfo", pick(app, "downloadurl", "summary"));
			}
		}
		return listing ? object("apps", list) : object();
	}

	/** The two weather feeds, from the same weather data: /data/sk/<no>.html and /data/<no>.html. */
	JsonObject feed(String path) throws IOException {
		String cityNo = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		JsonObject weather = (JsonObject) read("weather/" + cityNo + ".json");
		if (weather == null) {
			return null;
		}
		JsonObject info = object("city", weather.get("city"), "cityid", cityNo);
		if (path.startsWith("/data/sk/")) {
			info.addProperty("temp", weather.get("ct").getAsString().replace("°C", ""));
			info.add("WD", weather.get("wd"));
			info.add("WS", weather.get("wl"));
			info.add("SD", weather.get("h"));
			info.add("time", weather.get("ut"));
		} else {
			JsonArray days = weather.getAsJsonArray("five_day_w");
			for (int k = 0; k < days.size(); k++) {
				JsonObject day = days.get(k).getAsJsonObject();
				info.add("weather" + (k + 1), day.get("wt"));
				info.addProperty("temp" + (k + 1), day.get("ht").getAsString() + "~" + day.get("lt").getAsString());
				info.add("wind" + (k + 1), day.get("wl"));
			}
		}
		return object("weatherinfo", info);
	}

	/** Adds nick and avatar of the account that record's uid names ("" when anonymous). */
	JsonObject poster(JsonObject reply, JsonObject record) {
		JsonObject user = null;
		if (!record.get("uid").isJsonNull()) {
			user = find(users, "uid", record.get("uid").getAsString());
		}
		reply.addProperty("nick", user == null ? "" : user.get("nick").getAsString());
		reply.addProperty("avatar", user == null ? "" : user.get("avatar").getAsString());
		return reply;
	}

	/** Whether score is worse than other: fewer levels, or the same level in more time; no score is worst. */
	static boolean worse(JsonObject score, JsonObject other) {
		if (score == null) {
			return true;
		}
		int level = score.get("gamelevel").getAsInt();
		int otherLevel = other.get("gamelevel").getAsInt();
		return level < otherLevel || level == otherLevel && score.get("gametime").getAsLong() > other.get("gametime").getAsLong();
	}

	/** Stores a Base64 image under files/ and answers its URL ("" when none was sent). */
	String image(String relPath, String base64) throws IOException {
		if (base64 == null || base64.isEmpty()) {
			return "";
		}
		File file = new File(dir, "files/" + relPath);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Base64.getMimeDecoder().decode(base64));
		return FILES + relPath;
	}

	JsonElement read(String relPath) throws IOException {
		File file = new File(dir, relPath);
		if (!file.isFile()) {
			return null;
		}
		return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	static JsonObject find(List<JsonObject> records, String key, String value) {
		for (JsonObject record : records) {
			if (!record.get(key).isJsonNull() && record.get(key).getAsString().equals(value)) {
				return record;
			}
		}
		return null;
	}

	static JsonObject pick(JsonElement from, String... keys) {
		JsonObject picked = new JsonObject();
		for (String key : keys) {
			if (from.getAsJsonObject().has(key)) {
				picked.add(key, from.getAsJsonObject().get(key));
			}
		}
		return picked;
	}

	static JsonObject object(Object... keysAndValues) {
		JsonObject result = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			result.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
		}
		return result;
	}

	static JsonObject ok(Object... keysAndValues) {
		JsonObject result = object(keysAndValues);
		result.addProperty("status", 1);
		return result;
	}

	static void form(String encoded, Map<String, String> params) throws IOException {
		if (encoded == null || encoded.isEmpty()) {
			return;
		}
		for (String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
			String value = equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
			params.put(key, value);
		}
	}

	static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		while ((read = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, read);
		}
		return buffer.toByteArray();
	}

	static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
