package com.fenrodex.stubs;

import com.fenrodex.stubs.StubData.Race;
import com.fenrodex.stubs.StubData.Runner;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the bookmaker's betting API (http://localhost:18081/api/, JSON posted in, JSON
 * out): a plain sign-in of two test accounts with session tokens that expire, balances, selection
 * checks and single bets against StubData's runners (the market the push stand-in publishes: price,
 * suspended, non-runner, race off), stake limits, free bets, open bets in a period, and a plain
 * card payment stand-in (nothing is charged; a deposit credits the balance). Every reply is built
 * from that state: a bet debits the balance and is listed with the open bets.
 */
public final class BookmakerStub {
	public static final int PORT = 18081;

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final BigDecimal MIN_STAKE = new BigDecimal("0.50");
	private static final BigDecimal MAX_STAKE = new BigDecimal("250.00");
	private static final BigDecimal MIN_TOPUP = new BigDecimal("5.00");
	/** A session lapses this long after its last request. */
	private static final long SESSION_MINUTES = 30;

	private static HttpServer server;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Session token to its account and expiry. */
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static int lastNumber;

	/** Starts listening on localhost:18081 with fresh accounts; only resets them when already started. */
	public static synchronized void start() throws IOException {
		try {
			reset();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
			server.createContext("/api/", BookmakerStub::handle);
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/**
	 * The test accounts as at the start: punter / stake4 with £100, a card on file, a £5 free bet,
	 * a double placed ten days ago and an each-way single yesterday; newbie / stake5 with £2, no
	 * card, no bets.
	 */
	private static void reset() throws JSONException {
		requests.clear();
		sessions.clear();
		accounts.clear();
		lastNumber = 1000;
		Account punter = new Account("punter", "stake4", "100.00", "************4921");
		punter.freeBets.add(new JSONObject(Map.of("tokenId", 501, "value", 5, "offerName", "Welcome free bet",
				"expiryDate", LocalDateTime.now().plusDays(7).format(TIME))));
		List<Runner> legs = Arrays.asList(StubData.get().runner("60013"), StubData.get().runner("60022"));
		BigDecimal returns = new BigDecimal("2.00");
		for (Runner leg : legs) {
			returns = returns.multiply(decimal(leg.num(), leg.den()));
		}
		punter.bets.add(bet(LocalDateTime.now().minusDays(10), "MLT", "W", new BigDecimal("2.00"), new BigDecimal("2.00"), returns, legs,
				false));
		punter.bets.add(bet(LocalDateTime.now().minusDays(1), "SGL", "E", new BigDecimal("4.00"), new BigDecimal("8.00"), new BigDecimal("38.00"),
				Arrays.asList(StubData.get().runner("60015")), false));
		accounts.put(punter.userName, punter);
		accounts.put("newbie", new Account("newbie", "stake5", "2.00", null));
	}

	/** Each request received so far: the path after /api/, a space, the JSON body. */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	/** Lets every session lapse: the next request with its token is refused with -20. */
	public static synchronized void expireSessions() {
		for (Session session : sessions.values()) {
			session.expires = LocalDateTime.now().minusSeconds(1);
		}
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/api/".length());
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(path + " " + body);
			JSONObject in = new JSONObject(body);
			JSONObject out;
			switch (path) {
			case "authenticateAccount": out = authenticate(in); break;
			case "validateUsername": out = ok().put("userName", plain(in.optString("userName")))
					.put("exists", accounts.containsKey(plain(in.optString("userName")))); break;
			case "getBalance":
			case "validateSelection":
			case "placeSingleBet":
			case "getCardPaymentDetails":
			case "makeCardPayment":
			case "viewOpenBets": out = withSession(path, in); break;
			default:
				send(ex, 404, "not found");
				return;
			}
			send(ex, 200, out.toString());
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** userName and password come URL-encoded (a '+' is a space). */
	private static JSONObject authenticate(JSONObject in) throws JSONException {
		Account account = accounts.get(plain(in.optString("userName")));
		if (account == null || !account.password.equals(plain(in.optString("password")))) {
			return error("21", "Your username or password was not recognised.");
		}
		String token = "S" + (++lastNumber) + "-" + account.userName;
		sessions.put(token, new Session(account));
		return ok().put("token", token).put("currency", "GBP");
	}

	private static JSONObject withSession(String path, JSONObject in) throws JSONException {
		String token = path.equals("viewOpenBets") ? in.getJSONObject("searchCriteria").optString("token") : in.optString("token");
		Session session = sessions.get(token);
		if (session == null || session.expires.isBefore(LocalDateTime.now())) {
			return error("-20", "Your session has expired.");
		}
		session.expires = LocalDateTime.now().plusMinutes(SESSION_MINUTES);
		Account account = session.account;
		switch (path) {
		case "getBalance": return ok().put("currency", "GBP").put("balance", account.balance.toPlainString());
		case "validateSelection": return validate(account, in).put("token", token);
		case "placeSingleBet": return place(account, in).put("token", token);
		case "getCardPaymentDetails":
			return account.card == null ? error("67", "There is no card registered to your account.")
					: ok().put("cardNumber", account.card).put("payMethodId", account.payMethodId()).put("token", token);
		case "makeCardPayment": return pay(account, in).put("token", token);
		default: return openBets(account, in.getJSONObject("searchCriteria")).put("token", token);
		}
	}

	/** The selection must be open to bets; the reply gives the stake limits and the free bets. */
	private static JSONObject validate(Account account, JSONObject in) throws JSONException {
		Runner runner = StubData.get().runner(in.optString("selectionId"));
		JSONObject refused = refusal(runner);
		if (refused != null) {
			return refused;
		}
		return ok().put("minStake", MIN_STAKE.toPlainString()).put("maxStake", MAX_STAKE.toPlainString())
				.put("freebets", new JSONArray(account.freeBets));
	}

	/** Null when the runner can be backed; otherwise the refusal. */
	private static JSONObject refusal(Runner runner) throws JSONException {
		if (runner == null) {
			return error("60", "Your bet could not be placed: the selection is not known.");
		}
		if (runner.race.result() != null || runner.race.status.equals("O")) {
			return error("68", "This race has started.");
		}
		if (runner.suspended || runner.nonRunner) {
			return error("61", "This market is suspended.");
		}
		return null;
	}

	/**
	 * Checks the selection, the price taken (unless SP), the stake limits, the free bet and the
	 * funds, then debits the balance and records the bet.
	 */
	private static JSONObject place(Account account, JSONObject in) throws JSONException {
		Runner runner = StubData.get().runner(in.optString("selectionId"));
		JSONObject refused = refusal(runner);
		if (refused != null) {
			return refused;
		}
		boolean sp = in.optString("takeSp").equals("Y");
		boolean eachWay = in.optString("eachWay").equals("Y");
		int num = runner.num();
		int den = runner.den();
		if (!sp && (!in.optString("priceNum").equals(String.valueOf(num)) || !in.optString("priceDen").equals(String.valueOf(den)))) {
			return error("62", "The price has changed.").put("priceNum", num).put("priceDen", den).put("priceDec", Double.parseDouble(StubData.decimal(num, den)));
		}
		BigDecimal unit;
		try {
			unit = new BigDecimal(in.optString("unitStake")).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return error("-14", "The stake is not a number.");
		}
		if (unit.compareTo(MIN_STAKE) < 0 || unit.compareTo(MAX_STAKE) > 0) {
			return error("60", "Your bet could not be placed: the stake is outside the limits.");
		}
		BigDecimal total = eachWay ? unit.add(unit) : unit;
		JSONObject freeBet = null;
		int freeBetToken = in.getJSONArray("freebets").optInt(0);
		for (JSONObject offer : account.freeBets) {
			if (offer.getInt("tokenId") == freeBetToken) {
				freeBet = offer;
			}
		}
		if (freeBetToken != 0 && freeBet == null) {
			return error("60", "Your bet could not be placed: the free bet has been used.");
		}
		BigDecimal debit = freeBet == null ? total : total.subtract(new BigDecimal(freeBet.getInt("value"))).max(BigDecimal.ZERO);
		if (debit.compareTo(account.balance) > 0) {
			return error("63", "You do not have enough funds in your account.");
		}
		BigDecimal returns = BigDecimal.ZERO;
		if (!sp) {
			returns = unit.multiply(decimal(num, den));
			if (eachWay) {
				String[] terms = runner.race.eachWay.split("\\|")[0].split("/");
				returns = returns.add(unit.multiply(decimal(num * Integer.parseInt(terms[0]), den * Integer.parseInt(terms[1]))));
			}
			returns = returns.setScale(2, RoundingMode.HALF_UP);
		}
		account.balance = account.balance.subtract(debit);
		account.freeBets.remove(freeBet);
		JSONObject bet = bet(LocalDateTime.now(), "SGL", eachWay ? "E" : "W", unit, total, returns, Arrays.asList(runner), sp);
		account.bets.add(bet);
		return ok().put("totalStake", total).put("estimatedReturns", returns).put("betReference", bet.getString("betReference"))
				.put("receiptId", bet.getString("receiptId"));
	}

	/** Unsettled bets placed between fromDateTime and toDateTime, oldest first; code 35 for none. */
	private static JSONObject openBets(Account account, JSONObject criteria) throws JSONException {
		JSONArray bets = new JSONArray();
		for (JSONObject bet : account.bets) {
			String time = bet.getString("betDateTime");
			if (time.compareTo(criteria.optString("fromDateTime")) >= 0 && time.compareTo(criteria.optString("toDateTime")) <= 0) {
				bets.put(bet);
			}
		}
		return bets.length() == 0 ? error("35", "You have no open bets.") : ok().put("bets", bets);
	}

	/** Plain: a three-digit security code and at least the minimum amount credit the balance. */
	private static JSONObject pay(Account account, JSONObject in) throws JSONException {
		if (account.card == null || !account.payMethodId().equals(in.optString("payMethodId"))) {
			return error("67", "There is no card registered to your account.");
		}
		if (!in.optString("csc").matches("\\d{3}")) {
			return error("51", "The security code is not valid.");
		}
		BigDecimal amount = new BigDecimal(in.optString("amount"));
		if (amount.compareTo(MIN_TOPUP) < 0) {
			return error("52", "The amount is too small.").put("minTopup", MIN_TOPUP.toPlainString());
		}
		account.balance = account.balance.add(amount).setScale(2, RoundingMode.HALF_UP);
		return ok();
	}

	/** A bet as the open bets list sends it; each leg is described from its race and runner. */
	private static JSONObject bet(LocalDateTime placed, String type, String modifier, BigDecimal unit, BigDecimal total, BigDecimal returns,
			List<Runner> legs, boolean sp) throws JSONException {
		JSONArray selections = new JSONArray();
		for (Runner leg : legs) {
			Race race = leg.race;
			selections.put(new JSONObject().put("eventDesc", race.time() + " " + race.meeting.name).put("eventTypeDesc", "Horse Racing")
					.put("marketDesc", "Win or Each Way").put("selectionDesc", leg.name)
					.put("price", new JSONObject().put("num", sp ? "0" : String.valueOf(leg.num())).put("den", sp ? "0" : String.valueOf(leg.den()))
							.put("dec", sp ? "0.0" : decimal(leg.num(), leg.den()).setScale(2, RoundingMode.HALF_UP).toPlainString())));
		}
		int number = ++lastNumber;
		return new JSONObject().put("settled", "N").put("betDateTime", placed.format(TIME)).put("betType", type).put("betModifier", modifier)
				.put("betReference", String.valueOf(number)).put("receiptId", "O/0" + number + "/0000001")
				.put("unitStake", unit.toPlainString()).put("totalStake", total.toPlainString())
				.put("estimatedReturns", returns.setScale(2, RoundingMode.HALF_UP).toPlainString()).put("selections", selections);
	}

	/** num/den as decimal odds, stake included: 5/2 gives 3.5. */
	private static BigDecimal decimal(int num, int den) {
		return new BigDecimal(num + den).divide(new BigDecimal(den), 10, RoundingMode.HALF_UP);
	}

	private static String plain(String encoded) {
		return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("statusCode", "0").put("statusMessage", "success");
	}

	private static JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("statusCode", code).put("statusMessage", message);
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static final class Account {
		final String userName;
		final String password;
		BigDecimal balance;
		/** The masked number of the card on file, or null. */
		final String card;
		final List<JSONObject> freeBets = new ArrayList<JSONObject>();
		final List<JSONObject> bets = new ArrayList<JSONObject>();

		Account(String userName, String password, String balance, String card) {
			this.userName = userName;
			this.password = password;
			this.balance = new BigDecimal(balance);
			this.card = card;
		}

		String payMethodId() {
			return "CARD-" + card.substring(card.length() - 4);
		}
	}

	private static final class Session {
		final Account account;
		LocalDateTime expires = LocalDateTime.now().plusMinutes(SESSION_MINUTES);

		Session(Account account) {
			this.account = account;
		}
	}
}
