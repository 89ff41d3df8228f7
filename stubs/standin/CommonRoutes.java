// Stand-in for the transit and user servers' common, user, bus-line, favourite, advert and device
// calls, and for the news address (port 82). Data comes from seed_common.json and is kept in
// memory; reset() reloads it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import standin.RestServer.Reply;
import standin.RestServer.Request;

public class CommonRoutes {
	private static JsonObject seed;
	private static final Map<String, Long> tokens = new HashMap<String, Long>();
	private static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private static final Map<Integer, byte[]> portraits = new HashMap<Integer, byte[]>();
	private static final List<JsonObject> devices = new ArrayList<JsonObject>();
	private static final long TOKEN_SECONDS = 3600;

	public static synchronized void reset() {
		seed = StandIns.seed("seed_common.json");
		tokens.clear();
		sessions.clear();
		portraits.clear();
		devices.clear();
	}

	/** Devices registered through POST device, as sent. */
	public static synchronized List<JsonObject> devices() {
		return new ArrayList<JsonObject>(devices);
	}

	static JsonObject find(String table, String field, String value) {
		for (JsonElement e : seed.getAsJsonArray(table)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && o.get(field).getAsString().equals(value))
				return o;
		}
		return null;
	}

	static synchronized boolean tokenValid(String token) {
		Long expiry = token == null ? null : tokens.get(token);
		return expiry != null && expiry > System.currentTimeMillis();
	}

	/** The user of the request's session, or null. */
	static synchronized JsonObject sessionUser(Request req) {
		Integer id = sessions.get(String.valueOf(req.header("session-id")));
		return id == null ? null : find("users", "id", id.toString());
	}

	static JsonObject publicUser(JsonObject user) {
		JsonObject o = user.deepCopy();
		o.remove("password");
		int id = o.get("id").getAsInt();
		if (o.has("portraitVersion"))
			o.addProperty("portrait", "user/" + id + "/portrait?v=" + o.remove("portraitVersion").getAsInt());
		return o;
	}

	static JsonArray select(String table, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray(table))
			if (e.getAsJsonObject().get(field).getAsString().equals(value))
				out.add(e.getAsJsonObject().deepCopy());
		return out;
	}

	public static void register(RestServer rest, RestServer news) {
		rest.route("GET", "city/", req -> {
			JsonObject city = find("cities", "code", req.segment(1));
			return city == null ? Reply.error(404, "unknown city") : Reply.json(city);
		});
		rest.route("GET", "token", req -> {
			if (find("cities", "code", String.valueOf(req.param("city"))) == null)
				return Reply.error(404, "unknown city");
			String token = UUID.randomUUID().toString();
			synchronized (CommonRoutes.class) {
				tokens.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
			}
			Map<String, Object> reply = new HashMap<String, Object>();
			reply.put("token", token);
			reply.put("expiresIn", TOKEN_SECONDS);
			return Reply.json(reply);
		});
		rest.route("GET", "bus/lines", req -> {
			JsonObject city = find("cities", "code", String.valueOf(req.param("city")));
			if (city == null)
				return Reply.error(404, "unknown city");
			if (city.get("useToken").getAsBoolean() && !tokenValid(req.header("token")))
				return Reply.error(401, "token required");
			JsonArray lines = select("lines", "city", city.get("code").getAsString());
			for (JsonElement e : lines) {
				JsonObject line = e.getAsJsonObject();
				JsonArray stations = new JsonArray();
				for (JsonElement id : line.getAsJsonArray("stations"))
					stations.add(find("stations", "id", id.getAsString()));
				line.add("stations", stations);
			}
			return Reply.json(lines);
		});
		rest.route("GET", "bus/favorites", req -> {
			JsonObject user = sessionUser(req);
			if (user == null)
				return Reply.error(401, "请先登录");
			return Reply.json(select("busFavorites", "userId", user.get("id").getAsString()));
		});
		rest.route("POST", "user/login", req -> {
			Map<?, ?> login = req.json(Map.class);
			Object name = login.get("username"), password = login.get("password");
			if (name == null || password == null || name.toString().isEmpty())
				return Reply.error(400, "请输入用户名和密码");
			JsonObject user = find("users", "userName", name.toString());
			if (user == null || !user.get("password").getAsString().equals(password))
				return Reply.error(401, "用户名或密码错误");
			String session = UUID.randomUUID().toString();
			synchronized (CommonRoutes.class) {
				sessions.put(session, user.get("id").getAsInt());
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("sessionId", session);
			reply.add("user", publicUser(user));
			return Reply.json(reply);
		});
		rest.route("PUT", "user/password", req -> {
			JsonObject user = sessionUser(req);
			if (user == null)
				return Reply.error(401, "请先登录");
			Map<?, ?> change = req.json(Map.class);
			if (!user.get("password").getAsString().equals(change.get("oldPassword")))
				return Reply.error(400, "原密码错误");
			Object newPassword = change.get("newPassword");
			synchronized (CommonRoutes.class) {
				user.addProperty("password", newPassword.toString());
			}
			return Reply.json(publicUser(user));
		});
		rest.route("POST", "user/portrait", req -> {
			JsonObject user = sessionUser(req);
			if (user == null)
				return Reply.error(401, "请先登录");
			byte[] image = req.part("file");
			if (image == null || image.length == 0)
				return Reply.error(400, "no image");
			synchronized (CommonRoutes.class) {
				portraits.put(user.get("id").getAsInt(), image);
				int v = user.has("portraitVersion") ? user.get("portraitVersion").getAsInt() : 0;
				user.addProperty("portraitVersion", v + 1);
			}
			return Reply.json(publicUser(user));
		});
		rest.route("GET", "user/", req -> {
			JsonObject user = sessionUser(req);
			if ("portrait".equals(req.segment(2))) {
				byte[] image;
				synchronized (CommonRoutes.class) {
					image = portraits.get(Integer.valueOf(req.segment(1)));
				}
				return image == null ? Reply.error(404, "no portrait") : new Reply(200, "image/jpeg", image);
			}
			if (user == null)
				return Reply.error(401, "请先登录");
			if (!user.get("id").getAsString().equals(req.segment(1)))
				return Reply.error(403, "forbidden");
			return Reply.json(publicUser(user));
		});
		rest.route("GET", "advert/token",
				req -> Reply.json(java.util.Collections.singletonMap("token", UUID.randomUUID().toString())));
		rest.route("GET", "adverts", req -> {
			JsonArray adverts = select("adverts", "city", String.valueOf(req.param("city")));
			for (JsonElement e : adverts) {
				JsonObject a = e.getAsJsonObject();
				a.addProperty("imageUrl", "http://" + req.header("host") + RestServer.REST + a.get("imageUrl").getAsString());
			}
			return Reply.json(adverts);
		});
		rest.route("GET", "adverts/", req -> {
			JsonObject advert = find("adverts", "id", req.segment(1));
			if (advert == null)
				return Reply.error(404, "no advert");
			return new Reply(200, "image/png", picture(advert.get("id").getAsInt()));
		});
		rest.route("POST", "device", req -> {
			JsonObject device = JsonParser.parseString(req.text()).getAsJsonObject();
			synchronized (CommonRoutes.class) {
				devices.add(device);
			}
			return Reply.json(java.util.Collections.singletonMap("registered", devices.size()));
		});
		news.route("GET", "/qlwb/paper/news/queryRecommendNewsForMicStep.do", req -> {
			int size = req.param("pageSize") == null ? 10 : Integer.parseInt(req.param("pageSize"));
			JsonArray all = seed.getAsJsonArray("news"), page = new JsonArray();
			for (int i = 0; i < Math.min(size, all.size()); i++)
				page.add(all.get(i));
			JsonObject reply = new JsonObject();
			reply.add("list", page);
			return Reply.json(reply);
		});
	}

	/** A plain picture for an advert: one colour a advert. */
	static byte[] picture(int id) throws Exception {
		Color[] colors = { new Color(0x2E7BD6), new Color(0x3BA55C), new Color(0xE08A1E) };
		BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(colors[id % colors.length]);
		g.fillRect(0, 0, 320, 160);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
