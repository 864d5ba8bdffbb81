package com.fenrodex.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in data set behind the feed, push and bookmaker stand-ins: a few days of meetings, races
 * and runners, with horses, news, tips and membership accounts, read once from the JSON files in
 * stubs/data (paths relative to the project folder). The runners' market state (price and its
 * history, suspended, non-runner) and each race's status, each-way terms and commentary live here,
 * so every stand-in sees the same market and a test can change it.
 */
public final class StubData {
	/** The day the data files are written for; every meeting date moves with today. */
	private static final LocalDate DATA_DAY = LocalDate.parse("2026-12-16");
	/** The date the config document gives the app, yyyy-MM-dd: today. */
	public static final String SERVER_DATE = LocalDate.now().toString();

	private static StubData instance;

	/** Every meeting in file order, each with its races in file order. */
	public final List<Meeting> meetings = new ArrayList<Meeting>();
	/** Horse id to horse: name, country, sex, colour, birthDate, age, Owner, Trainer, pedigree, records, form. */
	public final JSONObject horses;
	/** stories, videos, tipsVideos, ads (main, result), tips, liveReports. */
	public final JSONObject news;
	/** accounts and the pricewise column. */
	public final JSONObject membership;

	public static synchronized StubData get() {
		if (instance == null) {
			try {
				instance = new StubData(Paths.get("stubs", "data"));
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("cannot read stubs/data", e);
			}
		}
		return instance;
	}

	private StubData(Path dir) throws IOException, JSONException {
		horses = new JSONObject(read(dir, "horses.json"));
		news = new JSONObject(read(dir, "news.json"));
		membership = new JSONObject(read(dir, "membership.json"));
		JSONArray list = new JSONArray(read(dir, "meetings.json"));
		for (int i = 0; i < list.length(); i++) {
			meetings.add(new Meeting(list.getJSONObject(i), horses));
		}
	}

	private static String read(Path dir, String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	public List<Meeting> meetings(String date) {
		List<Meeting> result = new ArrayList<Meeting>();
		for (Meeting meeting : meetings) {
			if (meeting.date.equals(date)) {
				result.add(meeting);
			}
		}
		return result;
	}

	/** Every race, ordered by date and then by start time. */
	public List<Race> races() {
		List<Race> result = new ArrayList<Race>();
		for (Meeting meeting : meetings) {
			result.addAll(meeting.races);
		}
		result.sort(Comparator.comparing((Race race) -> race.meeting.date).thenComparingInt(Race::minutes));
		return result;
	}

	/** Null when no race has this id. */
	public Race race(String id) {
		for (Meeting meeting : meetings) {
			for (Race race : meeting.races) {
				if (race.id.equals(id)) {
					return race;
				}
			}
		}
		return null;
	}

	/** The runner with this bet-slip selection id, or null. */
	public Runner runner(String selectionId) {
		for (Meeting meeting : meetings) {
			for (Race race : meeting.races) {
				for (Runner runner : race.runners) {
					if (runner.selectionId.equals(selectionId)) {
						return runner;
					}
				}
			}
		}
		return null;
	}

	/** Puts the market back as the data files give it: prices without history, no status, no commentary. */
	public void resetMarket() {
		for (Meeting meeting : meetings) {
			for (Race race : meeting.races) {
				race.reset();
			}
		}
	}

	/** e.g. "5/2", or "Evs" for 1/1. */
	public static String fraction(int num, int den) {
		return num == 1 && den == 1 ? "Evs" : num + "/" + den;
	}

	/** e.g. "3.50". */
	public static String decimal(int num, int den) {
		return String.format(Locale.ROOT, "%.2f", 1 + (double) num / den);
	}

	/** An empty object when the id is unknown. */
	public JSONObject horse(String id) {
		JSONObject horse = horses.optJSONObject(id);
		return horse == null ? new JSONObject() : horse;
	}

	/** A date or "yyyy-MM-dd HH:mm" of the data files, moved with today as meeting dates are. */
	public static String moved(String date) {
		return LocalDate.parse(date.substring(0, 10)).plusDays(ChronoUnit.DAYS.between(DATA_DAY, LocalDate.parse(SERVER_DATE))) + date.substring(10);
	}

	/** Objects of a JSON array, none for null. */
	public static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.optJSONObject(i));
		}
		return result;
	}

	public static final class Meeting {
		public final String id;
		public final String name;
		/** yyyy-MM-dd */
		public final String date;
		public final List<Race> races = new ArrayList<Race>();

		Meeting(JSONObject json, JSONObject horses) {
			id = json.optString("id");
			name = json.optString("name");
			date = LocalDate.parse(json.optString("date"))
					.plusDays(ChronoUnit.DAYS.between(DATA_DAY, LocalDate.parse(SERVER_DATE))).toString();
			for (JSONObject race : objects(json.optJSONArray("races"))) {
				races.add(new Race(this, race, horses));
			}
		}
	}

	public static final class Race {
		public final Meeting meeting;
		public final String id;
		/** The race as in meetings.json; its keys are the feed's element names. */
		public final JSONObject json;
		public final List<Runner> runners = new ArrayList<Runner>();
		/** Each-way terms as the push topic sends them, e.g. "1/4|3". */
		public volatile String eachWay;
		/** Progress code sent on the race's push topic; "" before any. */
		public volatile String status = "";
		/** Commentary lines in the order they came. */
		public final List<String> commentary = new CopyOnWriteArrayList<String>();
		/** The latest results line of the commentary; "" before any. */
		public volatile String resultLine = "";

		Race(Meeting meeting, JSONObject json, JSONObject horses) {
			this.meeting = meeting;
			this.json = json;
			id = json.optString("id");
			eachWay = json.optString("eachWay");
			for (JSONObject runner : objects(json.optJSONArray("runners"))) {
				runners.add(new Runner(this, runner, horses));
			}
		}

		void reset() {
			eachWay = json.optString("eachWay");
			status = "";
			commentary.clear();
			resultLine = "";
			for (Runner runner : runners) {
				runner.reset();
			}
		}

		/** 12-hour time as the card list sends it, e.g. "1:40". */
		public String time() {
			return json.optString("time");
		}

		public String ampm() {
			return json.optString("ampm");
		}

		/** Minutes after midnight. */
		public int minutes() {
			String[] parts = time().split(":");
			int hour = Integer.parseInt(parts[0]) % 12 + ("PM".equals(ampm()) ? 12 : 0);
			return hour * 60 + Integer.parseInt(parts[1]);
		}

		/** 24-hour "HHmm", as in push topics, e.g. "1340". */
		public String hhmm() {
			return String.format(Locale.ROOT, "%02d%02d", minutes() / 60, minutes() % 60);
		}

		/** The date as in push topics, dd-MM-yyyy. */
		public String topicDate() {
			String[] parts = meeting.date.split("-");
			return parts[2] + "-" + parts[1] + "-" + parts[0];
		}

		/** Finishers in order (horse, position, sp, dst, comment, moves), or null before the race is run. */
		public JSONArray result() {
			return json.optJSONArray("result");
		}

		public Runner runnerOf(String horseId) {
			for (Runner runner : runners) {
				if (runner.horseId.equals(horseId)) {
					return runner;
				}
			}
			return null;
		}
	}

	public static final class Runner {
		public final Race race;
		public final String horseId;
		public final String name;
		public final String selectionId;
		/** The runner as in meetings.json: jockey, weight, draw, rpr, topSpeed, form, comment, ... */
		public final JSONObject json;
		public volatile boolean suspended;
		public volatile boolean nonRunner;
		private int num;
		private int den;
		/** {num, den} of each price the runner has had, newest (the current one) first. */
		private final List<int[]> history = new ArrayList<int[]>();

		Runner(Race race, JSONObject json, JSONObject horses) {
			this.race = race;
			this.json = json;
			horseId = json.optString("horse");
			JSONObject horse = horses.optJSONObject(horseId);
			name = horse == null ? horseId : horse.optString("name");
			selectionId = json.optString("selectionId");
			reset();
		}

		/** The price the data file gives, with no earlier ones; running, not suspended. */
		synchronized void reset() {
			history.clear();
			suspended = false;
			nonRunner = false;
			String price = json.optString("price");
			if (price.equals("Evs")) {
				setPrice(1, 1);
			} else {
				String[] parts = price.split("/");
				setPrice(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			}
		}

		public synchronized void setPrice(int num, int den) {
			this.num = num;
			this.den = den;
			history.add(0, new int[] {num, den});
		}

		/** {num, den} of each price so far, newest (the current one) first. */
		public synchronized List<int[]> history() {
			return new ArrayList<int[]>(history);
		}

		public synchronized int num() {
			return num;
		}

		public synchronized int den() {
			return den;
		}

		/** e.g. "5/2", or "Evs" for 1/1. */
		public synchronized String fraction() {
			return StubData.fraction(num, den);
		}

		/** e.g. "3.50". */
		public synchronized String decimal() {
			return StubData.decimal(num, den);
		}
	}
}
