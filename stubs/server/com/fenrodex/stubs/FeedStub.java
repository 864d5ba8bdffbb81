package com.fenrodex.stubs;

import com.fenrodex.stubs.StubData.Meeting;
import com.fenrodex.stubs.StubData.Race;
import com.fenrodex.stubs.StubData.Runner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the racing feed server (http://localhost:18080/): the config document, the XML
 * feeds (card lists, cards with form and tips, horses, search, predictor, big races, next race,
 * date menus, live reports, results, market updates and tips), the RSS feeds (top stories, videos,
 * tips videos, ads), story pages and their stylesheet, placeholder images, the radio playlist, and
 * the membership sign-in with its Pricewise content. Each reply is built from StubData and the
 * request's parameters. XML goes out compact: the app's handlers keep whitespace between elements.
 */
public final class FeedStub {
	public static final int PORT = 18080;
	public static final String BASE = "http://localhost:" + PORT;
	public static final String SESSION_COOKIE = "fdsession";
	static final String BOOKMAKER = "WH_OXI";

	private static final StubData data = StubData.get();
	private static final DateTimeFormatter FORM_DATE = DateTimeFormatter.ofPattern("dd MMM yy", Locale.ENGLISH);

	private static HttpServer server;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Set<String> failing = ConcurrentHashMap.newKeySet();
	/** Session cookie value to signed-in account. */
	private static final Map<String, JSONObject> sessions = new ConcurrentHashMap<String, JSONObject>();
	private static volatile boolean pricewiseHold;

	/** Starts listening on localhost:18080; does nothing when already started. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
			server.createContext("/", FeedStub::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Each request received so far as path?query; a POST's form follows the query. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public static void clearRequests() {
		requests.clear();
	}

	/** Requests for this path (e.g. "/xml/results_list_xml.sd") get HTTP 500 until clearFailures. */
	public static void failPath(String path) {
		failing.add(path);
	}

	public static void clearFailures() {
		failing.clear();
	}

	/** While set, Pricewise content replies with a warning (the column is on hold). */
	public static void setPricewiseHold(boolean hold) {
		pricewiseHold = hold;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String all = query == null ? body : body.isEmpty() ? query : query + "&" + body;
			requests.add(all.isEmpty() ? path : path + "?" + all);
			Map<String, String> p = params(all);
			if (failing.contains(path)) {
				send(ex, 500, "text/plain", "failed");
				return;
			}
			switch (path) {
			case "/config.xml": xml(ex, config()); break;
			case "/xml/cards_list_xml.sd": xml(ex, cardList(p)); break;
			case "/xml/live_reports_xml.sd": xml(ex, liveReports(p)); break;
			case "/xml/date_menu_xml.sd": xml(ex, dateMenu(p)); break;
			case "/xml/card_xml.sd": xml(ex, card(p)); break;
			case "/xml/horse_xml.sd": xml(ex, horse(p)); break;
			case "/xml/horse_search_xml.sd": xml(ex, horseSearch(p)); break;
			case "/xml/predictor_xml.sd": xml(ex, predictor(p)); break;
			case "/xml/results_list_xml.sd": xml(ex, results(p)); break;
			case "/xml/result_xml.sd": xml(ex, resultDetails(p)); break;
			case "/xml/market_updates_xml.sd": xml(ex, tips(p, true)); break;
			case "/xml/news_xml.sd": xml(ex, tips(p, false)); break;
			case "/rss/top.sd": xml(ex, rss("Top stories", data.news.optJSONArray("stories"), "story")); break;
			case "/rss/video.sd": xml(ex, rss("Videos", data.news.optJSONArray("videos"), "video")); break;
			case "/rss/tips-video.sd": xml(ex, rss("Tips videos", data.news.optJSONArray("tipsVideos"), "video")); break;
			case "/rss/ads.sd": xml(ex, rss("Ads", data.news.optJSONObject("ads").optJSONArray("main"), "ad")); break;
			case "/rss/ads-results.sd": xml(ex, rss("Ads", data.news.optJSONObject("ads").optJSONArray("result"), "ad")); break;
			case "/news/story.sd": story(ex, p); break;
			case "/css/iphone2.css": send(ex, 200, "text/css", CSS); break;
			case "/radio/playlist.m3u": send(ex, 200, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Racing radio\n" + BASE + "/radio/stream.mp3\n"); break;
			case "/membership/login.sd":
			case "/membership/logout.sd":
			case "/membership/forgotten_password.sd": membership(ex, path, p); break;
			case "/pricewise/content.sd": xml(ex, pricewise(ex)); break;
			default:
				if (path.startsWith("/img/")) {
					send(ex, 200, "image/png", png(path));
				} else {
					send(ex, 404, "text/plain", "not found");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---- config ----

	private static String config() {
		String x = BASE + "/xml/";
		Xml c = new Xml().open("config");
		c.open("app").el("versionCheck", "1").el("serverDate", StubData.SERVER_DATE).close("app");
		c.open("ads").el("main", BASE + "/rss/ads.sd").el("result", BASE + "/rss/ads-results.sd")
				.el("useAdNetwork", "false").el("horseAd", BASE + "/rss/ads.sd").close("ads");
		c.open("cards").el("list", x + "cards_list_xml.sd?action_type=listByDateTime&r_date=%@")
				.el("bigRaces", x + "cards_list_xml.sd?action_type=BigRaces&r_date=%@")
				.el("nextRaceOff", x + "cards_list_xml.sd?action_type=nextRaces&r_date=%@")
				.el("details", x + "card_xml.sd?race_id=%@&r_date=%@")
				.el("form", x + "card_xml.sd?race_id=%@&r_date=%@&action_type=form")
				.el("tips", x + "card_xml.sd?race_id=%@&r_date=%@&action_type=tipster")
				.el("horseSearch", x + "horse_search_xml.sd?r_date=%@&search=%@")
				.el("predictor", x + "predictor_xml.sd?race_id=%@&r_date=%@")
				.el("horse", x + "horse_xml.sd?horse_id=%@")
				.el("liveReporter", x + "live_reports_xml.sd?r_date=%@&crs_ids=%@")
				.el("dateMenu", x + "date_menu_xml.sd?action_type=card").close("cards");
		c.open("results").el("list", x + "results_list_xml.sd?action_type=results&r_date=%@")
				.el("detail", x + "result_xml.sd?action_type=raceResult&race_id=%@&r_date=%@")
				.el("dateMenu", x + "date_menu_xml.sd?action_type=result").close("results");
		c.open("cms").el("help", BASE + "/help.html").el("termsAndConditions", BASE + "/terms.html")
				.el("video", BASE + "/rss/video.sd").el("topStories", BASE + "/rss/top.sd")
				.el("story", BASE + "/news/story.sd?story=%@").el("tips", x + "news_xml.sd?r_date=%@")
				.el("tipsVideo", BASE + "/rss/tips-video.sd").el("marketUpdates", x + "market_updates_xml.sd?r_date=%@")
				.el("cssUrl", BASE + "/css/iphone2.css").close("cms");
		c.open("membership").el("login", BASE + "/membership/login.sd").el("logout", BASE + "/membership/logout.sd")
				.el("register", BASE + "/membership/register.html")
				.el("forgottenPassword", BASE + "/membership/forgotten_password.sd").close("membership");
		c.open("diffusion").el("host", "localhost").el("port", "18082").el("bookmaker", BOOKMAKER).close("diffusion");
		c.open("splash").el("current", BASE + "/img/splash/current.png").el("delay", "0")
				.el("future", BASE + "/img/splash/next1.png").el("future", BASE + "/img/splash/next2.png").close("splash");
		c.open("blockedCountry").el("country", "US").el("country", "FR").close("blockedCountry");
		c.open("pricewise").el("content", BASE + "/pricewise/content.sd").close("pricewise");
		c.el("williamHillRadio", BASE + "/radio/playlist.m3u").el("shareAppWithFriends", BASE + "/share.html");
		return c.close("config").toString();
	}

	// ---- cards: list, big races and next race (by action_type), live reports, date menus ----

	private static String cardList(Map<String, String> p) {
		String date = p.getOrDefault("r_date", StubData.SERVER_DATE);
		String action = p.getOrDefault("action_type", "listByDateTime");
		if (action.equals("nextRaces")) {
			Race next = nextRace(date);
			return new Xml().open("root").el("nextRaceDate", next == null ? date : next.meeting.date)
					.open("nextRaceId", "details_available", next == null ? "0" : "1").text(next == null ? "" : next.id)
					.close("nextRaceId").close("root").toString();
		}
		if (action.equals("BigRaces")) {
			Xml x = new Xml().open("races");
			for (Race race : data.races()) {
				if (race.meeting.date.compareTo(date) >= 0 && race.json.optString("bigRace").equals("1")) {
					x.open("race", "id", race.id).open("meeting", "id", race.meeting.id, "name", race.meeting.name).close("meeting")
							.els(race.json, "title").el("date", race.meeting.date).els(race.json, "time", "ampm", "bettingLink").close("race");
				}
			}
			return x.close("races").toString();
		}
		Xml x = new Xml().open("cards", "next_race_available", nextRace(date) == null ? "0" : "1");
		for (Meeting meeting : data.meetings(date)) {
			x.open("meeting", "id", meeting.id, "name", meeting.name);
			for (Race race : meeting.races) {
				x.open("race", "id", race.id, "details_available", "1").els(race.json, "time", "ampm", "title", "distance", "group",
						"tipsAllowed", "liveCommentary", "predictorAllowed", "bettingLink").close("race");
			}
			x.close("meeting");
		}
		return x.close("cards").toString();
	}

	/** The first race on or after the date that has no result yet. */
	private static Race nextRace(String date) {
		for (Race race : data.races()) {
			if (race.meeting.date.compareTo(date) >= 0 && race.result() == null) {
				return race;
			}
		}
		return null;
	}

	/** One course element per reporting course (for the card list), then the reports, newest first. */
	private static String liveReports(Map<String, String> p) {
		List<String> courses = Arrays.asList(p.getOrDefault("crs_ids", "").split(","));
		List<JSONObject> reports = new ArrayList<JSONObject>();
		for (JSONObject report : StubData.objects(data.news.optJSONArray("liveReports"))) {
			if (StubData.moved(report.optString("date")).equals(p.get("r_date")) && courses.contains(report.optString("course"))) {
				reports.add(report);
			}
		}
		reports.sort((a, b) -> b.optString("createdOn").compareTo(a.optString("createdOn")));
		Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
		for (JSONObject report : reports) {
			latest.putIfAbsent(report.optString("course"), report);
		}
		Xml x = new Xml().open("root");
		for (JSONObject report : latest.values()) {
			x.open("course", "id", report.optString("course")).els(report, "byline").el("bylinepic", thumb(report.optString("byline"))).close("course");
		}
		for (JSONObject report : reports) {
			x.open("liveReport").el("course_id", report.optString("course")).els(report, "byline", "headline", "story")
					.el("createdOn", StubData.moved(report.optString("createdOn")))
					.el("bylinepic", thumb(report.optString("byline"))).close("liveReport");
		}
		return x.close("root").toString();
	}

	/** Cards: the day before the server date to two days after; results: the four days up to it. */
	private static String dateMenu(Map<String, String> p) {
		boolean cards = !"result".equals(p.get("action_type"));
		LocalDate server = LocalDate.parse(StubData.SERVER_DATE);
		Xml x = new Xml().open("dates");
		for (int i = cards ? -1 : -4; i <= (cards ? 2 : 0); i++) {
			String date = server.plusDays(i).toString();
			boolean available = false;
			for (Meeting meeting : data.meetings(date)) {
				for (Race race : meeting.races) {
					available |= cards || race.result() != null;
				}
			}
			x.open("date", "available", available ? "1" : "0").text(date).close("date");
		}
		return x.close("dates").toString();
	}

	// ---- race card (plain, form, tipster), horse, search, predictor ----

	private static String card(Map<String, String> p) {
		Race race = data.race(p.get("race_id"));
		boolean form = "form".equals(p.get("action_type"));
		boolean tipster = "tipster".equals(p.get("action_type"));
		Xml x = new Xml().open("root");
		if (race != null) {
			x.el("id", race.id).els(race.json, "title", "class", "agesAllowed", "type", "going", "group", "tvText", "distance", "raceDescription")
					.el("bookmaker", BOOKMAKER).els(race.json, "bettingLink").el("adsChangeDelay", "5");
			if (tipster) {
				x.els(race.json, "diomedVerdict", "keyStats");
			}
			List<Runner> runners = new ArrayList<Runner>(race.runners);
			if (tipster) {
				// the tips card lists runners by tips, most first
				runners.sort(Comparator.comparingInt((Runner r) -> -Integer.parseInt(r.json.optString("tipsQuantity", "0"))));
			}
			for (Runner runner : runners) {
				JSONObject horse = data.horse(runner.horseId);
				x.open("runner", "id", runner.horseId).el("number", String.valueOf(race.runners.indexOf(runner) + 1)).el("name", runner.name)
						.el("silk", silk(runner.horseId)).el("trainer", horse.optString("Trainer")).els(runner.json, "jockey")
						.els(horse, "age").els(runner.json, "weight").els(horse, "sex")
						.els(runner.json, "comment", "rpr", "topSpeed", "form", "draw").el("tipsQuantity", runner.json.optString("tipsQuantity", "0"));
				if (form) {
					// only runs before this race's day
					LocalDate day = LocalDate.parse(race.meeting.date);
					x.open("results");
					for (JSONObject result : StubData.objects(horse.optJSONArray("form"))) {
						if (LocalDate.parse(result.optString("raceDate"), FORM_DATE).isBefore(day)) {
							x.all("result", result);
						}
					}
					x.close("results");
				}
				x.close("runner");
			}
			if (tipster) {
				x.open("selections");
				for (JSONObject selection : StubData.objects(race.json.optJSONArray("selections"))) {
					x.open("selection").els(selection, "source").el("runnerName", data.horse(selection.optString("horse")).optString("name")).close("selection");
				}
				x.close("selections");
			}
		}
		return x.close("root").toString();
	}

	private static String horse(Map<String, String> p) {
		String id = p.getOrDefault("horse_id", "");
		JSONObject horse = data.horse(id);
		Xml x = new Xml().open("root").els(horse, "Owner", "Trainer", "Breeder");
		x.open("horse").els(horse, "name").el("silk", silk(id)).els(horse, "sex", "colour", "birthDate", "age", "country", "avg").close("horse");
		for (String section : new String[] {"horsedam", "damsir", "horsesir", "siresir"}) {
			JSONObject parent = horse.optJSONObject(section);
			x.all(section, parent == null ? new JSONObject() : parent);
		}
		x.open("horserecords");
		for (JSONObject record : StubData.objects(horse.optJSONArray("records"))) {
			x.all("record", record);
		}
		x.close("horserecords").open("horseform");
		for (JSONObject result : StubData.objects(horse.optJSONArray("form"))) {
			x.all("result", result);
		}
		return x.close("horseform").close("root").toString();
	}

	/** Horses whose name holds the text; MISC names the race a horse runs in on r_date. */
	private static String horseSearch(Map<String, String> p) {
		String text = p.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
		Xml x = new Xml().open("items");
		for (Iterator<String> ids = data.horses.keys(); ids.hasNext() && !text.isEmpty();) {
			String id = ids.next();
			JSONObject horse = data.horse(id);
			String name = horse.optString("name");
			if (name.toLowerCase(Locale.ROOT).contains(text)) {
				String misc = "";
				for (Meeting meeting : data.meetings(p.get("r_date"))) {
					for (Race race : meeting.races) {
						if (race.runnerOf(id) != null) {
							misc = race.time() + " " + meeting.name;
						}
					}
				}
				x.open("item").el("ID", id).el("NAME", name)
						.el("DETAIL", horse.optString("age") + "yo " + horse.optString("colour") + " " + horse.optString("sex"))
						.el("MISC", misc).el("STYLE_NAME", name + " (" + horse.optString("country") + ")").close("item");
			}
		}
		return x.close("items").toString();
	}

	private static String predictor(Map<String, String> p) {
		Race race = data.race(p.get("race_id"));
		Xml x = new Xml().open("predictor");
		for (int i = 0; race != null && i < race.runners.size(); i++) {
			Runner runner = race.runners.get(i);
			String points = runner.json.optString("points");
			if (!points.isEmpty()) {
				String draw = runner.json.optString("draw");
				x.open("horse", "id", runner.horseId, "name", runner.name).el("points", points)
						.el("sliderless_points", Math.round(Double.parseDouble(points)) + "%")
						.el("trap", draw.isEmpty() ? String.valueOf(i + 1) : draw).el("trainer_1st_time", "0").close("horse");
			}
		}
		return x.close("predictor").toString();
	}

	// ---- results ----

	/** Meetings of r_date with their run races, each with its first three finishers. */
	private static String results(Map<String, String> p) {
		Xml x = new Xml().open("root");
		for (Meeting meeting : data.meetings(p.get("r_date"))) {
			List<Race> run = new ArrayList<Race>();
			for (Race race : meeting.races) {
				if (race.result() != null) {
					run.add(race);
				}
			}
			if (run.isEmpty()) {
				continue;
			}
			x.open("meeting", "name", meeting.name);
			for (Race race : run) {
				x.open("race", "id", race.id, "time", race.time()).el("fastResult", race.json.optString("fastResult", "0"));
				for (JSONObject result : StubData.objects(race.result()).subList(0, Math.min(3, race.result().length()))) {
					// a runner that did not finish (PU, F, UR) is not placed
					if (!result.optString("position").matches("\\d+")) {
						continue;
					}
					x.open("runner").el("name", data.horse(result.optString("horse")).optString("name"))
							.els(result, "position").el("rate", result.optString("sp")).close("runner");
				}
				x.close("race");
			}
			x.close("meeting");
		}
		return x.el("adsChangeDelay", "5").close("root").toString();
	}

	private static String resultDetails(Map<String, String> p) {
		Race race = data.race(p.get("race_id"));
		Xml x = new Xml().open("root");
		if (race != null) {
			x.el("raceTitle", race.json.optString("title")).el("raceDate", race.meeting.date).el("raceTime", race.time())
					.els(race.json, "type", "distance", "group", "going", "agesAllowed", "class");
		}
		x.el("adsChangeDelay", "5");
		for (JSONObject result : StubData.objects(race == null ? null : race.result())) {
			String horseId = result.optString("horse");
			Runner runner = race.runnerOf(horseId);
			JSONObject horse = data.horse(horseId);
			x.open("runner", "id", horseId).el("name", horse.optString("name")).el("rate", result.optString("sp"))
					.el("rpDstDesc", result.optString("dst")).el("silk", silk(horseId)).el("rpCloseUpCmnt", result.optString("comment"))
					.el("rpBettingMoves", result.optString("moves")).els(result, "position").el("trainer", horse.optString("Trainer"))
					.els(runner.json, "jockey").els(horse, "age").els(runner.json, "weight").close("runner");
		}
		return x.close("root").toString();
	}

	// ---- news: market updates and tips, RSS, story pages ----

	/** Stories of r_date; market updates only, or all three kinds. */
	private static String tips(Map<String, String> p, boolean marketUpdatesOnly) {
		Xml x = new Xml().open("root").open("newsItems");
		for (JSONObject tip : StubData.objects(data.news.optJSONArray("tips"))) {
			String type = tip.optString("type");
			if (StubData.moved(tip.optString("date")).equals(p.get("r_date")) && (!marketUpdatesOnly || type.equals("marketUpdate"))) {
				x.open(type + "_story").el(type + "_id", tip.optString("id")).el(type + "_headline", tip.optString("headline")).close(type + "_story");
			}
		}
		return x.close("newsItems").close("root").toString();
	}

	private static String rss(String title, JSONArray items, String kind) {
		Xml x = new Xml().open("rss", "version", "2.0", "xmlns:media", "http://search.yahoo.com/mrss/").open("channel").el("title", title);
		for (JSONObject item : StubData.objects(items)) {
			String id = item.optString("id");
			boolean ad = kind.equals("ad");
			String link = kind.equals("story") ? BASE + "/news/story.sd?story=" + id : BASE + "/" + kind + "/" + id;
			x.open("item").els(item, "title").open("link", "fullscreen", "false").text(link).close("link")
					.els(item, "description").el("guid", BASE + "/news/" + id).els(item, "pubDate")
					.open("media:thumbnail", "url", BASE + (ad ? "/img/banner/" : "/img/thumb/") + id + ".png",
							"width", ad ? "320" : "90", "height", ad ? "50" : "60").close("media:thumbnail").close("item");
		}
		return x.close("channel").close("rss").toString();
	}

	/**
	 * A top story, or with t= a tips story. Sharing reads the second meta tag's content and the
	 * third link tag's href; a link starting with "rp" opens the share dialog.
	 */
	private static void story(HttpExchange ex, Map<String, String> p) throws IOException {
		boolean tip = p.containsKey("t");
		String id = p.getOrDefault("story", "");
		for (JSONObject story : StubData.objects(data.news.optJSONArray(tip ? "tips" : "stories"))) {
			if (story.optString("id").equals(id)) {
				String title = esc(story.optString(tip ? "headline" : "title"));
				send(ex, 200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><meta name=\"description\" content=\"" + title
						+ "\"><link rel=\"stylesheet\" href=\"" + BASE + "/css/iphone2.css\"><link rel=\"icon\" href=\"" + BASE
						+ "/img/thumb/icon.png\"><link rel=\"canonical\" href=\"" + BASE + "/news/story.sd?story=" + esc(id) + "\"><title>"
						+ title + "</title></head><body><h1>" + title + "</h1>" + story.optString("body")
						+ "<p><a href=\"rp://share\">Share this story</a></p></body></html>");
				return;
			}
		}
		send(ex, 404, "text/html", "<html><body>No such story</body></html>");
	}

	private static final String CSS = "body{font-family:sans-serif;background:#f5f2ed url(/img/bg/bg-iphone-story-bottom-480.jpg) no-repeat bottom;}"
			+ "h1{font-size:18px;color:#a00;}a.share{background:url(/img/btn/btn-iphone-share-left.jpg);}\n";

	// ---- membership and Pricewise ----

	private static void membership(HttpExchange ex, String path, Map<String, String> p) throws IOException {
		JSONObject account = null;
		for (JSONObject candidate : StubData.objects(data.membership.optJSONArray("accounts"))) {
			if (candidate.optString("login").equals(p.get("login"))) {
				account = candidate;
			}
		}
		boolean ok;
		Xml x = new Xml().open("root");
		if (path.endsWith("/login.sd")) {
			ok = account != null && account.optString("password").equals(p.get("password"));
			if (ok) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, account);
				ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
			}
			x.el("isSuccessful", ok ? "1" : "0").el("hasAccessToPricewise", ok ? account.optString("pricewise") : "0")
					.el("userType", ok ? account.optString("userType") : "0");
		} else if (path.endsWith("/logout.sd")) {
			ok = sessions.remove(session(ex)) != null;
			x.el("isSuccessful", ok ? "1" : "0");
		} else {
			ok = account != null && account.optString("email").equalsIgnoreCase(p.get("email"));
			x.el("isSuccessful", ok ? "1" : "0");
		}
		xml(ex, x.close("root").toString());
	}

	private static String session(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair[0].equals(SESSION_COOKIE) && pair.length == 2) {
					return pair[1];
				}
			}
		}
		return "";
	}

	/** The column for a signed-in member with access; otherwise an error, or a warning while on hold. */
	private static String pricewise(HttpExchange ex) {
		JSONObject account = sessions.get(session(ex));
		Xml x = new Xml().open("root");
		if (account == null) {
			return x.el("error", "Please log in to read Pricewise.").close("root").toString();
		}
		if (!account.optString("pricewise").equals("1")) {
			return x.el("error", "Your membership does not include Pricewise.").close("root").toString();
		}
		if (pricewiseHold) {
			return x.el("warning", "Pricewise is on hold. Please check back later.").close("root").toString();
		}
		JSONObject column = data.membership.optJSONObject("pricewise");
		// the app decodes the text once more as HTML, so its paragraphs go escaped
		x.els(column, "title", "byline", "date").el("text", esc(column.optString("text"))).el("bookmaker", BOOKMAKER).open("runners");
		for (JSONObject tip : StubData.objects(column.optJSONArray("runners"))) {
			Race race = data.race(tip.optString("race"));
			Runner runner = race.runnerOf(tip.optString("horse"));
			x.open("runner").el("horseName", runner.name).el("courseName", race.meeting.name)
					.el("raceTime", race.hhmm().substring(0, 2) + ":" + race.hhmm().substring(2)).el("raceDate", race.topicDate())
					.el("horseId", runner.horseId).el("raceId", race.id).el("raceTitle", race.json.optString("title")).el("silk", silk(runner.horseId))
					.el("sp", runner.fraction()).close("runner");
		}
		return x.close("runners").close("root").toString();
	}

	// ---- images ----

	private static String silk(String horseId) {
		return BASE + "/img/silk/" + horseId + ".png";
	}

	private static String thumb(String name) {
		return BASE + "/img/thumb/" + name.toLowerCase(Locale.ROOT).replace(' ', '-') + ".png";
	}

	/** A solid PNG sized for its folder, in a colour taken from its path. */
	private static byte[] png(String path) throws IOException {
		int width = 90;
		int height = 60;
		if (path.startsWith("/img/silk/")) {
			width = height = 40;
		} else if (path.startsWith("/img/banner/")) {
			width = 320;
			height = 50;
		} else if (path.startsWith("/img/splash/")) {
			width = 320;
			height = 480;
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(),
				java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.6f, 0.85f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- plumbing ----

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			if (!pair.isEmpty()) {
				int i = pair.indexOf('=');
				params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Compact XML: no whitespace between elements; text and attribute values escaped. */
	private static final class Xml {
		private final StringBuilder b = new StringBuilder();

		/** Attributes as name, value pairs. */
		Xml open(String name, String... attributes) {
			b.append('<').append(name);
			for (int i = 0; i < attributes.length; i += 2) {
				b.append(' ').append(attributes[i]).append("=\"").append(esc(attributes[i + 1])).append('"');
			}
			b.append('>');
			return this;
		}

		Xml close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		Xml text(String text) {
			b.append(esc(text));
			return this;
		}

		Xml el(String name, String text) {
			return open(name).text(text).close(name);
		}

		/** One element per key, named as the key, holding the object's value ("" when absent). */
		Xml els(JSONObject object, String... keys) {
			for (String key : keys) {
				el(key, object.optString(key));
			}
			return this;
		}

		/** An element holding one child per key of the object, in the object's order. */
		Xml all(String name, JSONObject object) {
			open(name);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				el(key, object.optString(key));
			}
			return close(name);
		}

		@Override
		public String toString() {
			return b.toString();
		}
	}
}
