package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the outside weather servers, which can't be reached from here. The app reaches it
 * through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18765, so it answers by path whatever the
 * host: the station, forecast, past-observation, radar, widget and warning documents are built
 * from stubs/weather-data.txt, the request's parameters and the clock.
 */
public class WeatherServer {

	public static final int PORT = 18765;
	private static final ZoneOffset EST = ZoneOffset.ofHours(10);
	private static final String IMAGES = "http://radar-images.example/radar/";
	private static HttpServer server;

	private final List<String[]> stations = new ArrayList<String[]>();
	private final Map<String, String> summaries = new HashMap<String, String>();
	private final List<String[]> warnings = new ArrayList<String[]>();

	/** Starts the stand-in on 127.0.0.1:18765 unless it already runs. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		WeatherServer data = new WeatherServer();
		for (String line : Files.readAllLines(Paths.get("stubs/weather-data.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f[0].equals("station")) {
				data.stations.add(f);
			} else if (f[0].equals("summary")) {
				data.summaries.put(f[1], f[2]);
			} else if (f[0].equals("warning")) {
				data.warnings.add(f);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "weather-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", data::answer);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		byte[] body;
		String type = "text/xml; charset=utf-8";
		int status = 200;
		if (path.equals("/200.html")) {
			body = "OK".getBytes(StandardCharsets.UTF_8);
			type = "text/html";
		} else if (path.endsWith("/top_getapi.php")) {
			body = xml(top(find(q)));
		} else if (path.endsWith("/72_getapi.php")) {
			body = xml(past(find(q), Integer.parseInt(q.getOrDefault("type", "48"))));
		} else if (path.endsWith("/radar_getapi.php")) {
			body = xml(radar(q));
		} else if (path.endsWith("/wi_getapi.php")) {
			body = xml(widget(find(q)));
		} else if (path.matches("/fwo/IDZ\\d+\\.warnings_\\w+\\.xml")) {
			body = xml(feed(path.replaceAll(".*warnings_(\\w+)\\.xml", "$1")));
		} else if (path.startsWith("/radar/") && path.endsWith(".png")) {
			body = image(path.substring(path.lastIndexOf('/') + 1));
			type = "image/png";
		} else {
			body = "Not found".getBytes(StandardCharsets.UTF_8);
			status = 404;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** The station named by wmo, or the nearest one to lat/lng within radius km; null if none. */
	private String[] find(Map<String, String> q) {
		if (q.containsKey("wmo")) {
			for (String[] s : stations) {
				if (s[1].equals(q.get("wmo"))) {
					return s;
				}
			}
			return null;
		}
		if (!q.containsKey("lat") || !q.containsKey("lng")) {
			return null;
		}
		double lat = Double.parseDouble(q.get("lat"));
		double lng = Double.parseDouble(q.get("lng"));
		double best = Double.parseDouble(q.getOrDefault("radius", "250"));
		String[] nearest = null;
		for (String[] s : stations) {
			double d = km(lat, lng, Double.parseDouble(s[4]), Double.parseDouble(s[5]));
			if (d <= best) {
				best = d;
				nearest = s;
			}
		}
		return nearest;
	}

	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The latest observation: five minutes ago, in the stations' zone (+1000). */
	private static OffsetDateTime observed() {
		return OffsetDateTime.now(EST).minusMinutes(5).truncatedTo(ChronoUnit.MINUTES);
	}

	private static String fmt(OffsetDateTime t, String pattern) {
		return t.format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
	}

	/** Forecast days as {icon, min, max}; day 0 is today. */
	private static String[][] days(String[] s) {
		String[] tokens = s[22].split(" ");
		String[][] days = new String[tokens.length][];
		for (int i = 0; i < tokens.length; i++) {
			days[i] = tokens[i].split("/");
		}
		return days;
	}

	private static boolean rainy(String icon) {
		return icon.matches("8|11|12|16|17");
	}

	private String feedOf(String state) {
		return state.equals("ACT") ? "nsw" : state.toLowerCase(Locale.ENGLISH);
	}

	private List<String[]> warningsFor(String feed) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] w : warnings) {
			if (w[1].equals(feed)) {
				list.add(w);
			}
		}
		return list;
	}

	private StringBuilder top(String[] s) {
		StringBuilder x = new StringBuilder("<weather>");
		if (s == null) {
			return tag(x, "station", "").append("</weather>");
		}
		OffsetDateTime obs = observed();
		OffsetDateTime issued = OffsetDateTime.now(EST).truncatedTo(ChronoUnit.HOURS);
		String[][] days = days(s);
		List<String[]> warns = warningsFor(feedOf(s[3]));
		StringBuilder summary = new StringBuilder();
		for (String[] w : warns) {
			summary.append(summary.length() == 0 ? "" : " ").append(w[2]).append('.');
		}
		double uv = Double.parseDouble(s[16]);
		tag(x, "time_zone", "+1000");
		tag(x, "latitude", s[4]);
		tag(x, "longitude", s[5]);
		tag(x, "station", s[2]);
		tag(x, "state", s[3]);
		tag(x, "fc_station", s[2]);
		tag(x, "issued_time", "Forecast issued at " + fmt(issued, "h:mm a").toLowerCase(Locale.ENGLISH) + " EST on "
				+ fmt(issued, "EEEE d MMMM yyyy") + ".");
		tag(x, "warning_desc", warns.size() + " warning" + (warns.size() == 1 ? "" : "s") + " current");
		tag(x, "warning_summary", warns.isEmpty() ? "Nil." : summary.toString());
		LocalDate today = LocalDate.now();
		for (int d = 0; d < 2; d++) {
			String when = d == 0 ? "today" : "tomorrow";
			tag(x, "forecast_for_" + when, "Forecast for " + today.plusDays(d).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
			tag(x, "forecast_" + when, summaries.get(days[d][0]) + " Min " + days[d][1] + ", max " + days[d][2] + ".");
		}
		tag(x, "fire_alert", s[21]);
		tag(x, "uv_alert", uv >= 3 ? "Sun protection recommended, UV Index predicted to reach " + Math.round(uv) : "-");
		tag(x, "station_id", s[1]);
		tag(x, "observation_time", fmt(obs, "HH:mm"));
		tag(x, "observation_date", fmt(obs, "yyyyMMdd"));
		tag(x, "temp_c", s[7]);
		tag(x, "feels_like", s[8]);
		tag(x, "relative_humidity", s[9]);
		tag(x, "wind_dir", s[10]);
		tag(x, "wind_kph", s[11]);
		tag(x, "wind_gust", s[12]);
		tag(x, "pressure_mb", s[13]);
		tag(x, "dewpoint_c", s[14]);
		tag(x, "rainsince_9am", s[15]);
		tag(x, "uvvalue", s[16]);
		tag(x, "mintemp_c", s[17]);
		tag(x, "mintemp_time", "05:30");
		tag(x, "maxtemp_c", s[18]);
		tag(x, "maxtemp_time", "14:30");
		tag(x, "maxwind_gust", s[19]);
		tag(x, "maxwind_dir", s[20]);
		tag(x, "maxwind_time", "13:00");
		tag(x, "issued_date", fmt(issued, "yyyyMMdd"));
		tag(x, "issue_time", fmt(issued, "HHmmss"));
		// Solar noon moves four minutes a degree of longitude from 150E; a day of about 14 hours.
		int noon = 12 * 60 - (int) Math.round((Double.parseDouble(s[5]) - 150) * 4);
		for (int d = 0; d < days.length; d++) {
			tag(x, "forecast_date" + d, today.plusDays(d).format(DateTimeFormatter.BASIC_ISO_DATE));
			tag(x, "min_temp" + d, days[d][1]);
			tag(x, "max_temp" + d, days[d][2]);
			tag(x, "summary" + d, summaries.get(days[d][0]));
			tag(x, "fc_icon" + d, days[d][0]);
			if (d < 2) {
				tag(x, "chance_rain" + d, rainy(days[d][0]) ? "70" : "10");
				tag(x, "rain_amount" + d, rainy(days[d][0]) ? "5" : "0");
				tag(x, "sunrise" + d, String.format("%02d:%02d", (noon - 420) / 60, (noon - 420) % 60));
				tag(x, "sunset" + d, String.format("%02d:%02d", (noon + 420) / 60, (noon + 420) % 60));
			}
		}
		return x.append("</weather>");
	}

	/** count half-hourly observations, newest first, drifting from the latest reading. */
	private StringBuilder past(String[] s, int count) {
		StringBuilder x = new StringBuilder("<observations>");
		if (s != null) {
			OffsetDateTime obs = observed();
			for (int i = 0; i < count; i++) {
				OffsetDateTime t = obs.minusMinutes(30L * i);
				x.append("<item>");
				tag(x, "observation_time", fmt(t, "dd/hh:mma").toLowerCase(Locale.ENGLISH));
				tag(x, "temp_c", String.format(Locale.ROOT, "%.1f", Double.parseDouble(s[7]) - 2 * Math.sin(i / 8.0)));
				tag(x, "wind_dir", s[10]);
				tag(x, "wind_kph", String.valueOf(Integer.parseInt(s[11]) + i % 3));
				tag(x, "pressure_mb", String.format(Locale.ROOT, "%.1f", Double.parseDouble(s[13]) + 0.1 * (i % 7)));
				tag(x, "rainsince_9am", s[15].equals("-") ? "-" : String.format(Locale.ROOT, "%.1f", Math.max(0, Double.parseDouble(s[15]) - 0.2 * i)));
				x.append("</item>");
			}
		}
		return x.append("</observations>");
	}

	private StringBuilder radar(Map<String, String> q) {
		String radar;
		String range = q.getOrDefault("range", "2");
		if (q.containsKey("id")) {
			radar = q.get("id").substring(3, 5);
			range = q.get("id").substring(5);
		} else {
			String[] s = find(q);
			radar = s == null ? null : s[6];
		}
		StringBuilder x = new StringBuilder("<radar_feed>");
		if (radar != null) {
			String product = IMAGES + "IDR" + radar + range + ".";
			tag(x, "radar", radar);
			tag(x, "range", range);
			tag(x, "background", product + "background.png");
			tag(x, "location", product + "location.png");
			for (int i = 0; i < 6; i++) {
				tag(x, "image" + i, product + "frame" + i + ".png");
			}
		}
		return x.append("</radar_feed>");
	}

	private StringBuilder widget(String[] s) {
		StringBuilder x = new StringBuilder("<widget>");
		if (s == null) {
			return tag(x, "station", "").append("</widget>");
		}
		String[][] days = days(s);
		LocalDate today = LocalDate.now();
		tag(x, "station", s[2]);
		tag(x, "temp_c", s[7]);
		for (int d = 0; d < 2; d++) {
			tag(x, "min" + d, days[d][1]);
			tag(x, "max" + d, days[d][2]);
			tag(x, "date" + d, today.plusDays(d).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH));
		}
		tag(x, "observation_time", fmt(observed(), "HH:mm"));
		tag(x, "uvvalue", s[16]);
		tag(x, "fc_icon", days[0][0]);
		tag(x, "issue_time", fmt(OffsetDateTime.now(EST).truncatedTo(ChronoUnit.HOURS), "HHmmss"));
		return x.append("</widget>");
	}

	private StringBuilder feed(String state) {
		StringBuilder x = new StringBuilder("<rss version=\"2.0\"><channel>");
		tag(x, "title", "Weather warnings (" + state + ")");
		for (String[] w : warningsFor(state)) {
			x.append("<item>");
			tag(x, "title", w[2]);
			tag(x, "link", w[3]);
			x.append("</item>");
		}
		return x.append("</channel></rss>");
	}

	/** Radar art it makes: a plain background, a range ring, and frames each in another colour. */
	private static byte[] image(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				int r = (int) Math.hypot(x - 32, y - 32);
				int argb;
				if (name.endsWith("background.png")) {
					argb = 0xFF1B3D1B;
				} else if (name.endsWith("location.png")) {
					argb = r == 24 ? 0xFFFFFFFF : 0;
				} else {
					int frame = name.charAt(name.length() - 5) - '0';
					argb = r < 8 + 3 * frame ? Color.HSBtoRGB(frame / 6f, 1f, 1f) : 0;
				}
				img.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static StringBuilder tag(StringBuilder x, String name, String value) {
		return x.append('<').append(name).append('>')
				.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	private static byte[] xml(StringBuilder x) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + x).getBytes(StandardCharsets.UTF_8);
	}
}
