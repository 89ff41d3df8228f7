// Starts the stand-in servers (see RestServer) once per JVM: the transit REST servers on port 80
// and the news address on port 82, each area registering its routes. reset() reloads the seeds.
package standin;

public class StandIns {
	public static final int REST_PORT = 80;
	public static final int NEWS_PORT = 82;

	private static boolean started;

	/** Directory of the seed files (the build runs from the project's root). */
	public static String dir() {
		return "stubs/standin";
	}

	public static synchronized void start() {
		if (started)
			return;
		System.setProperty("java.awt.headless", "true");
		RestServer rest = RestServer.on(REST_PORT);
		RestServer news = RestServer.on(NEWS_PORT);
		FoundRoutes.register(rest, news);
		BusRoutes.register(rest);
		reset();
		started = true;
	}

	public static synchronized void reset() {
		FoundRoutes.reset();
		BusRoutes.reset();
		RestServer.on(REST_PORT).clear();
		RestServer.on(NEWS_PORT).clear();
	}

	public static RestServer rest() {
		return RestServer.on(REST_PORT);
	}
}
