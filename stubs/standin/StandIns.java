// Starts the stand-in servers (see RestServer) once per JVM: the transit REST servers on port 80
// and the news address on port 82, each area registering its routes. reset() reloads the seeds.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Paths;

public class StandIns {
	public static final int REST_PORT = 80;
	public static final int NEWS_PORT = 82;

	private static boolean started;

	/** A seed file of stubs/standin (the build runs from the project's root). */
	static JsonObject seed(String name) {
		try {
			return JsonParser.parseString(Files.readString(Paths.get("stubs/standin", name))).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("can't read " + name, e);
		}
	}

	public static synchronized void start() {
		if (started)
			return;
		System.setProperty("java.awt.headless", "true");
		RestServer rest = RestServer.on(REST_PORT);
		RestServer news = RestServer.on(NEWS_PORT);
		CommonRoutes.register(rest, news);
		BusRoutes.register(rest);
		reset();
		started = true;
	}

	public static synchronized void reset() {
		CommonRoutes.reset();
		BusRoutes.reset();
		RestServer.on(REST_PORT).clear();
		RestServer.on(NEWS_PORT).clear();
	}

	public static RestServer rest() {
		return RestServer.on(REST_PORT);
	}
}
