// Stand-in for the game server (see the class comment below and README).
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game server: a plain HTTP server on 127.0.0.1 that the app's ActionTask posts
 * its JSON to (see shared/notes/protocol.md). Every answer has "r":1. A player (installation key
 * u.k or session u.as) it does not know gets login status 3 until a request names the player
 * (u.n) together with the register command 7; then status 1 with a session token "ud", or 4 when
 * another player of the world has that name. A registered player gets the world of
 * stubs/gameserver/world.json with every command answered ("cr", r 1, plus the world file's
 * "results" for that code) and the map position echoed. It keeps every command it received and
 * applies no game rules.
 */
public class GameServer {
	public static final String WORLD_FILE = "stubs/gameserver/world.json";

	private final JSONObject worldFile;
	private final List<JSONObject> received = new ArrayList<>();
	private final List<JSONObject> requests = new ArrayList<>();
	private final Map<String, JSONObject> players = new HashMap<>(); // installation key -> {n, f, ud}
	private final Map<String, String> sessions = new HashMap<>(); // session token -> installation key
	private HttpServer server;

	public GameServer() throws IOException {
		try {
			worldFile = new JSONObject(new String(Files.readAllBytes(Paths.get(WORLD_FILE)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The world file as served from now on ("world" and "results"); a run or test may change it. */
	public synchronized JSONObject file() {
		return worldFile;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/cpr/actiong.php";
	}

	/** Every command received so far, in order, as the client sent it. */
	public synchronized List<JSONObject> received() {
		return new ArrayList<>(received);
	}

	/** Every request received so far, whole (player block "u" and commands "c"). */
	public synchronized List<JSONObject> requests() {
		return new ArrayList<>(requests);
	}

	/** The commands received so far with the given code. */
	public synchronized List<JSONObject> received(int code) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : received)
			if (c.optInt("c") == code)
				list.add(c);
		return list;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		try {
			JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			out = answer(req).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	synchronized JSONObject answer(JSONObject req) throws JSONException {
		requests.add(req);
		JSONObject u = req.getJSONObject("u");
		JSONArray cmds = req.optJSONArray("c");
		if (cmds == null)
			cmds = new JSONArray();
		JSONObject register = null;
		for (int i = 0; i < cmds.length(); i++) {
			received.add(cmds.getJSONObject(i));
			if (cmds.getJSONObject(i).optInt("c") == 7)
				register = cmds.getJSONObject(i);
		}
		JSONObject file = new JSONObject(worldFile.toString());
		JSONObject world = file.getJSONObject("world");
		JSONObject resp = new JSONObject().put("r", 1);

		String key = u.optString("k");
		JSONObject player = players.get(key);
		if (player == null && sessions.containsKey(u.optString("as")))
			players.put(key, player = players.get(sessions.get(u.optString("as"))));
		if (player == null) {
			if (register == null || !u.has("n"))
				return resp.put("ul", 3);
			String name = u.getString("n");
			JSONArray others = world.getJSONArray("uu");
			for (int i = 0; i < others.length(); i++)
				if (others.getJSONObject(i).getString("n").equals(name))
					return resp.put("ul", 4).put("cr", new JSONArray().put(new JSONObject().put("s", register.getLong("s")).put("r", 2)));
			String token = "sess-" + UUID.randomUUID();
			player = new JSONObject().put("n", name).put("f", register.optInt("f", world.getJSONObject("u").getInt("f"))).put("ud", token);
			players.put(key, player);
			sessions.put(token, key);
		}
		resp.put("ul", 1).put("ud", player.getString("ud"));
		rename(world, world.getJSONObject("u").getLong("i"), player.getString("n"), player.getInt("f"));
		for (Iterator<String> it = world.keys(); it.hasNext(); ) {
			String k = it.next();
			resp.put(k, world.get(k));
		}
		if (u.has("lat") && u.has("lng"))
			resp.put("lat", u.getDouble("lat")).put("lng", u.getDouble("lng"));

		JSONObject results = file.getJSONObject("results");
		JSONArray cr = new JSONArray();
		for (int i = 0; i < cmds.length(); i++) {
			JSONObject c = cmds.getJSONObject(i);
			JSONObject r = results.optJSONObject(String.valueOf(c.optInt("c")));
			if (r == null)
				r = new JSONObject();
			cr.put(r.put("s", c.getLong("s")).put("r", 1));
			if (c.optInt("c") == 83)
				scoreArea(resp, c);
		}
		return resp.put("cr", cr);
	}

	/** Answers a score request: the world's list of the asked size, under the asked area id. */
	private static void scoreArea(JSONObject resp, JSONObject cmd) throws JSONException {
		String letter = String.valueOf("smbwlht".charAt(cmd.getInt("ikas") - 1));
		JSONArray lists = resp.getJSONObject("k").getJSONArray("lists");
		for (int i = 0; i < lists.length(); i++)
			if (lists.getJSONObject(i).getString("s").equals(letter) && lists.getJSONObject(i).getLong("i") != cmd.getLong("ik")) {
				lists.put(new JSONObject(lists.getJSONObject(i).toString()).put("i", cmd.getLong("ik")));
				return;
			}
	}

	/** Gives the world's player the registered name and colour wherever the world names them. */
	private static void rename(Object node, long id, String name, int color) throws JSONException {
		if (node instanceof JSONArray) {
			for (int i = 0; i < ((JSONArray) node).length(); i++)
				rename(((JSONArray) node).get(i), id, name, color);
		} else if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			if (o.optLong("i") == id && o.has("n")) {
				o.put("n", name);
				if (o.has("f"))
					o.put("f", color);
			}
			if (o.optLong("o") == id && o.has("on"))
				o.put("on", name);
			for (Iterator<String> it = o.keys(); it.hasNext(); )
				rename(o.get(it.next()), id, name, color);
		}
	}
}
