// Stand-in for the transit server's bus and bicycle calls: nearby stations (from the lines and
// stations of seed_common.json), the positions of a line's buses, the city's bulletins, bicycle
// station status and the session user's bicycle favourites. Data comes from seed_bus.json and is
// kept in memory; reset() reloads it. A bus's seed position is where it was at reset(); it then runs
// along its line at its seed speed.
package standin;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.RestServer.Reply;

public class BusRoutes {
	private static JsonObject seed;
	private static final List<JsonObject> bicycleFavorites = new ArrayList<JsonObject>();
	private static int nextFavoriteId;
	private static long seedTime;

	public static synchronized void reset() {
		seed = StandIns.seed("seed_bus.json");
		bicycleFavorites.clear();
		nextFavoriteId = 1;
		seedTime = System.currentTimeMillis();
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		return DistanceUtil.getDistance(new GeoPoint((int) (lat1 * 1e6), (int) (lng1 * 1e6)),
				new GeoPoint((int) (lat2 * 1e6), (int) (lng2 * 1e6)));
	}

	/** The bus now: advanced from its seed position along its line's stations; at the line's end it stays. */
	static JsonObject moved(JsonObject bus) {
		JsonArray ids = CommonRoutes.find("lines", "id", bus.get("lineId").getAsString()).getAsJsonArray("stations");
		double left = bus.get("velocity").getAsDouble() * (System.currentTimeMillis() - seedTime) / 1000;
		double lat = bus.get("lat").getAsDouble(), lng = bus.get("lng").getAsDouble();
		int index = bus.get("stationIndex").getAsInt();
		for (; left > 0 && index + 1 < ids.size(); index++) {
			JsonObject next = CommonRoutes.find("stations", "id", ids.get(index + 1).getAsString());
			double nextLat = next.get("lat").getAsDouble(), nextLng = next.get("lng").getAsDouble();
			double d = distance(lat, lng, nextLat, nextLng);
			if (left < d) {
				lat += (nextLat - lat) * left / d;
				lng += (nextLng - lng) * left / d;
				break;
			}
			left -= d;
			lat = nextLat;
			lng = nextLng;
		}
		JsonObject now = bus.deepCopy();
		now.addProperty("stationIndex", index);
		now.addProperty("lat", lat);
		now.addProperty("lng", lng);
		return now;
	}

	/** The city's stations within radius metres, nearest first, each with the lines stopping there. */
	static JsonArray nearby(String city, double lat, double lng, double radius) {
		Map<String, JsonObject> stations = new LinkedHashMap<String, JsonObject>();
		for (JsonElement e : CommonRoutes.select("lines", "city", city)) {
			JsonObject line = e.getAsJsonObject();
			JsonArray ids = line.getAsJsonArray("stations");
			JsonObject brief = new JsonObject();
			brief.add("id", line.get("id"));
			brief.add("lineName", line.get("lineName"));
			for (JsonElement id : ids) {
				JsonObject station = stations.get(id.getAsString());
				if (station == null) {
					station = CommonRoutes.find("stations", "id", id.getAsString()).deepCopy();
					station.add("busLineList", new JsonArray());
					stations.put(id.getAsString(), station);
				}
				station.getAsJsonArray("busLineList").add(brief);
			}
		}
		List<JsonObject> near = new ArrayList<JsonObject>();
		for (JsonObject s : stations.values()) {
			double d = distance(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
			if (d <= radius) {
				s.addProperty("distance", d);
				near.add(s);
			}
		}
		near.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
		JsonArray out = new JsonArray();
		for (JsonObject s : near) {
			s.remove("distance");
			out.add(s);
		}
		return out;
	}

	static synchronized JsonObject bicycleStation(String number) {
		for (JsonElement e : seed.getAsJsonArray("bicycleStations"))
			if (e.getAsJsonObject().get("stationNumber").getAsString().equals(number))
				return e.getAsJsonObject();
		return null;
	}

	public static void register(RestServer rest) {
		rest.route("GET", "bus/stations/nearby", req -> Reply.json(nearby(req.param("city"),
				Double.parseDouble(req.param("lat")), Double.parseDouble(req.param("lng")),
				Double.parseDouble(req.param("radius")))));
		rest.route("GET", "bus/lines/", req -> {
			// bus/lines/{id}/buses
			if (!"buses".equals(req.segment(3)))
				return Reply.error(404, "no such resource: " + req.path);
			JsonArray buses = new JsonArray();
			synchronized (BusRoutes.class) {
				for (JsonElement e : seed.getAsJsonArray("buses"))
					if (e.getAsJsonObject().get("lineId").getAsString().equals(req.segment(2)))
						buses.add(moved(e.getAsJsonObject()));
			}
			return Reply.json(buses);
		});
		rest.route("GET", "bus/bulletins", req -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			synchronized (BusRoutes.class) {
				for (JsonElement e : seed.getAsJsonArray("bulletins"))
					if (e.getAsJsonObject().get("city").getAsString().equals(req.param("city")))
						list.add(e.getAsJsonObject());
			}
			list.sort((a, b) -> b.get("publishTime").getAsString().compareTo(a.get("publishTime").getAsString()));
			return Reply.json(list);
		});
		rest.route("GET", "bicycle/stations/", req -> {
			// bicycle/stations/{number}/status: bicycles left and free docks now
			JsonObject station = bicycleStation(req.segment(2));
			if (station == null || !"status".equals(req.segment(3)))
				return Reply.error(404, "没有这个站点");
			JsonObject status = station.deepCopy();
			int left = station.get("lastNumber").getAsInt();
			status.addProperty("freeNumber", station.get("capacity").getAsInt() - left);
			status.addProperty("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return Reply.json(status);
		});
		rest.route("POST", "bicycle/favorites", req -> {
			JsonObject user = CommonRoutes.sessionUser(req);
			if (user == null)
				return Reply.error(401, "请先登录");
			JsonObject favorite = JsonParser.parseString(req.text()).getAsJsonObject();
			if (favorite.get("stationNumber") == null || bicycleStation(favorite.get("stationNumber").getAsString()) == null)
				return Reply.error(404, "没有这个站点");
			synchronized (BusRoutes.class) {
				favorite.addProperty("id", nextFavoriteId++);
				favorite.add("userId", user.get("id"));
				bicycleFavorites.add(favorite);
			}
			return Reply.json(favorite);
		});
		rest.route("DELETE", "bicycle/favorites/", req -> {
			JsonObject user = CommonRoutes.sessionUser(req);
			if (user == null)
				return Reply.error(401, "请先登录");
			synchronized (BusRoutes.class) {
				for (JsonObject f : bicycleFavorites) {
					if (f.get("id").getAsString().equals(req.segment(2)) && f.get("userId").equals(user.get("id"))) {
						bicycleFavorites.remove(f);
						return Reply.json(f);
					}
				}
			}
			return Reply.error(404, "没有这个收藏");
		});
	}

	/** The bicycle favourites kept on the server. */
	public static synchronized List<JsonObject> bicycleFavorites() {
		return new ArrayList<JsonObject>(bicycleFavorites);
	}
}
