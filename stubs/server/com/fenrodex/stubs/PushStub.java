package com.fenrodex.stubs;

import com.fenrodex.stubs.StubData.Race;
import com.fenrodex.stubs.StubData.Runner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the push server that sends live prices (TCP, localhost:18082), speaking the
 * protocol of the app's own client (com.dortaria.*): the handshake, then messages with a 4-byte
 * length prefix. It keeps each session's subscriptions, answers a subscribe with a topic load
 * built from StubData's current market, sends deltas to the subscribers when a test changes the
 * market through the calls below, answers pings and ends a session on close. Topics (date
 * dd-MM-yyyy, meeting, time HHmm, bookmaker):
 * AGG_GENERAL/HORSES/d/M/t/WIN/OUT_ALL/bk/PRC (prices; a runner's deltas on .../WIN/HORSE/bk/PRC),
 * the same with PRC_HIST (price history), GENERAL/HORSES/d/M/t (race status) and
 * COMMENTARY/HORSES/d/M/t (commentary).
 */
public final class PushStub {
	public static final int PORT = 18082;

	private static final byte FIELD = 2;
	private static final byte RECORD = 1;
	private static final StubData data = StubData.get();

	private static ServerSocket server;
	private static final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private static volatile boolean refused;
	private static volatile boolean compressed;
	private static final AtomicInteger clients = new AtomicInteger();

	/**
	 * Starts listening when not yet started. Every call puts the market back as the data files give
	 * it, ends the sessions left from before and clears the switches and what was received.
	 */
	public static synchronized void start() throws IOException {
		data.resetMarket();
		refused = false;
		compressed = false;
		received.clear();
		for (Session session : sessions) {
			session.close();
		}
		if (server == null) {
			final ServerSocket socket = new ServerSocket(PORT, 50, InetAddress.getByName("localhost"));
			server = socket;
			daemon(() -> {
				try {
					while (true) {
						daemon(new Session(socket.accept())::run);
					}
				} catch (IOException e) {
					// closed by stop()
				}
			});
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task, "push stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized void stop() throws IOException {
		if (server != null) {
			server.close();
			server = null;
		}
		for (Session session : sessions) {
			session.close();
		}
	}

	/** While set, handshakes are answered with the abort code (111) and the connection is closed. */
	public static void setRefused(boolean refuse) {
		refused = refuse;
	}

	/** While set, message data goes zlib-compressed (encoding 18) to clients that can decode it. */
	public static void setCompressed(boolean compress) {
		compressed = compress;
	}

	/** What clients sent so far: "subscribe TOPIC", "unsubscribe TOPIC", "ping", "close". */
	public static List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	/** The runner's new price; its price and price-history subscribers get deltas. */
	public static void setPrice(String selectionId, int num, int den) {
		Runner runner = data.runner(selectionId);
		runner.setPrice(num, den);
		publishPrice(runner);
		publish(runner.race, "PRC_HIST", topicId(runner.name), history(runner));
	}

	public static void setSuspended(String selectionId, boolean suspended) {
		Runner runner = data.runner(selectionId);
		runner.suspended = suspended;
		publishPrice(runner);
	}

	public static void setNonRunner(String selectionId, boolean nonRunner) {
		Runner runner = data.runner(selectionId);
		runner.nonRunner = nonRunner;
		publishPrice(runner);
	}

	/** The race's progress code (A B C D E H J K N O X), sent on its GENERAL topic. */
	public static void setStatus(String raceId, String code) {
		Race race = data.race(raceId);
		race.status = code;
		publish(race, "GENERAL", null, status(race));
	}

	/** A commentary line, added after the others. */
	public static void addCommentary(String raceId, String line) {
		Race race = data.race(raceId);
		race.commentary.add(line);
		publish(race, "COMMENTARY", null, fields(line));
	}

	/** The commentary's results line, which replaces the one before. */
	public static void setResult(String raceId, String line) {
		Race race = data.race(raceId);
		race.resultLine = line;
		publish(race, "COMMENTARY", null, fields("", line));
	}

	private static void publishPrice(Runner runner) {
		publish(runner.race, "PRC", topicId(runner.name), price(runner));
	}

	/**
	 * A delta to every session subscribed to the race's topic of this kind; horse, when given,
	 * takes the place of OUT_ALL in the topic, as a runner's own topic.
	 */
	private static void publish(Race race, String kind, String horse, byte[] body) {
		for (Session session : sessions) {
			for (String topic : session.topics) {
				if (kind.equals(kind(topic)) && race == race(topic)) {
					session.send(21, horse == null ? topic : topic.replace("/OUT_ALL/", "/" + horse + "/"), body);
				}
			}
		}
	}

	/** PRC, PRC_HIST, GENERAL or COMMENTARY. */
	private static String kind(String topic) {
		return topic.startsWith("AGG_GENERAL/") ? topic.substring(topic.lastIndexOf('/') + 1) : topic.split("/")[0];
	}

	/**
	 * The race of a topic's date, meeting and time (segments 2 to 4), or null. The meeting goes
	 * without its country mark, spaces as "_", in upper case.
	 */
	private static Race race(String topic) {
		String[] parts = topic.split("/");
		for (Race race : data.races()) {
			String meeting = race.meeting.name.replaceAll("\\(\\w+\\)", "").trim().replace(' ', '_').toUpperCase(Locale.ROOT);
			if (parts.length > 4 && race.topicDate().equals(parts[2]) && meeting.equals(parts[3]) && race.hhmm().equals(parts[4])) {
				return race;
			}
		}
		return null;
	}

	/** A name as topics carry it: letters, digits and hyphens, spaces as "_", upper case. */
	private static String topicId(String name) {
		return name.replaceAll("[^a-zA-Z 0-9-]+", "").trim().replace(' ', '_').toUpperCase(Locale.ROOT);
	}

	/** The topic load for a subscription, or null for a topic this stand-in does not serve. */
	private static byte[] load(String topic) {
		Race race = race(topic);
		if (race == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		switch (kind(topic)) {
		case "PRC":
			// header and data records in pairs: the each-way terms, then each runner
			out.writeBytes(fields("EACH_WAY"));
			out.writeBytes(fields(race.eachWay));
			for (Runner runner : race.runners) {
				out.writeBytes(fields(topicId(runner.name)));
				out.writeBytes(price(runner));
			}
			return out.toByteArray();
		case "PRC_HIST":
			for (Runner runner : race.runners) {
				out.writeBytes(fields(topicId(runner.name)));
				out.writeBytes(history(runner));
			}
			return out.toByteArray();
		case "GENERAL":
			return status(race);
		case "COMMENTARY":
			return fields(String.join("|", race.commentary), race.resultLine);
		default:
			return null;
		}
	}

	/** horse, fraction, decimal, bet slip "selectionId|raceId", name, suspended, non-runner. */
	private static byte[] price(Runner runner) {
		return fields(topicId(runner.name), runner.fraction(), runner.decimal(), runner.selectionId + "|" + runner.race.id,
				runner.name, runner.suspended ? "1" : "0", runner.nonRunner ? "1" : "0");
	}

	/**
	 * horse, fraction, decimal, the last three prices as fractions (newest first), two unused
	 * fields, the same three as decimals, and the number of prices so far (the last field never
	 * empty).
	 */
	private static byte[] history(Runner runner) {
		List<int[]> history = runner.history();
		String[] f = new String[12];
		f[0] = topicId(runner.name);
		f[1] = runner.fraction();
		f[2] = runner.decimal();
		for (int i = 0; i < 3; i++) {
			f[3 + i] = i < history.size() ? StubData.fraction(history.get(i)[0], history.get(i)[1]) : "";
			f[8 + i] = i < history.size() ? StubData.decimal(history.get(i)[0], history.get(i)[1]) : "";
		}
		f[6] = f[7] = "";
		f[11] = String.valueOf(history.size());
		return fields(f);
	}

	/** The progress code and the race id. */
	private static byte[] status(Race race) {
		return fields(race.status, race.id);
	}

	/** One record: the fields split by 2 and ended by 1. */
	private static byte[] fields(String... fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				out.write(FIELD);
			}
			out.writeBytes(fields[i].getBytes(StandardCharsets.US_ASCII));
		}
		out.write(RECORD);
		return out.toByteArray();
	}

	/** One client connection: its handshake, then the messages it sends. */
	private static final class Session {
		private final Socket socket;
		private final DataOutputStream out;
		final List<String> topics = new CopyOnWriteArrayList<String>();
		private boolean canDecode;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(socket.getOutputStream());
		}

		void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// 35, version, client type, capabilities; then credentials and topic set up to a 0
				byte[] head = new byte[4];
				in.readFully(head);
				while (in.read() > 0) {
				}
				canDecode = (head[3] & 2) != 0;
				if (refused) {
					out.write(new byte[] {35, 3, (byte) 111, 4});
					out.flush();
					return;
				}
				// 35, version, OK, the width of the length prefix, then the client id up to a 0
				out.write(new byte[] {35, 3, 100, 4});
				out.write(("C" + clients.incrementAndGet()).getBytes(StandardCharsets.US_ASCII));
				out.write(0);
				out.flush();
				sessions.add(this);
				while (true) {
					byte[] message = new byte[in.readInt() - 4];
					in.readFully(message);
					// type, encoding, then the topic or timestamp up to a delimiter
					int end = 2;
					while (end < message.length && message[end] != RECORD && message[end] != FIELD) {
						end++;
					}
					String text = new String(message, 2, end - 2, StandardCharsets.US_ASCII);
					switch (message[0]) {
					case 22:
						received.add("subscribe " + text);
						topics.add(text);
						byte[] load = load(text);
						if (load != null) {
							send(20, text, load);
						}
						break;
					case 23:
						received.add("unsubscribe " + text);
						topics.remove(text);
						break;
					case 24:
						received.add("ping");
						send(24, null, (text + (char) FIELD + "0" + (char) RECORD).getBytes(StandardCharsets.US_ASCII));
						break;
					case 29:
						received.add("close");
						return;
					default:
						break;
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		/**
		 * type, encoding, then for a topic message the topic, 1 and the data (compressed while
		 * the switch is on and the client can decode it); a ping reply is all header.
		 */
		synchronized void send(int type, String topic, byte[] body) {
			try {
				boolean zip = topic != null && compressed && canDecode;
				ByteArrayOutputStream message = new ByteArrayOutputStream();
				message.write(type);
				message.write(zip ? 18 : 0);
				if (topic != null) {
					message.writeBytes(topic.getBytes(StandardCharsets.US_ASCII));
					message.write(RECORD);
				}
				if (zip) {
					DeflaterOutputStream deflater = new DeflaterOutputStream(message);
					deflater.write(body);
					deflater.finish();
				} else {
					message.writeBytes(body);
				}
				out.writeInt(message.size() + 4);
				message.writeTo(out);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
