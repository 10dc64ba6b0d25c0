/*
 * Stand-in for the game's servers (not the real services): the NextRank leaderboard service,
 * the NextStartup start-up report, the paid report and AppRedeem's engagement endpoint, on
 * loopback only. It keeps its data in memory and answers from the requests it has had.
 * Start-up, paid and engagement requests are recorded with their parameters.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class StandInServer implements HttpHandler {
	private static StandInServer shared;

	private HttpServer http;
	private int port;

	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, Map<String, int[]>> boards = new LinkedHashMap<String, Map<String, int[]>>();
	private final Set<String> updateKeys = new HashSet<String>();
	private int autoNames;
	private final List<Map<String, String>> recorded = new ArrayList<Map<String, String>>();
	/** Requests for this leaderboard are answered half a second late, as on a slow line. */
	public volatile String lateBoard;

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stand-in server on " + server.base());
	}

	/** One server for this class loader, with the game's URL settings pointing at it. */
	public static synchronized StandInServer shared() throws IOException {
		if (shared == null) {
			shared = new StandInServer(0);
			System.setProperty("nextrank.server", shared.base() + "/NextRank");
			System.setProperty("nextstartup.url", shared.base() + "/NextStartup/Startup.asp");
			System.setProperty("appredeem.url", shared.base() + "/redeem_android.php");
		}
		return shared;
	}

	public StandInServer(int port) throws IOException {
		this.port = port;
		start();
	}

	/** Listens again on the same port after stop(). */
	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.setExecutor(Executors.newCachedThreadPool()); // a late answer holds up no other
		http.start();
		port = http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets every member, leaderboard entry, update key and recorded request. */
	public synchronized void reset() {
		names.clear();
		boards.clear();
		updateKeys.clear();
		recorded.clear();
		lateBoard = null;
	}

	public String base() {
		return "http://127.0.0.1:" + port;
	}

	/** Parameters of every recorded request to this path, oldest first. */
	public synchronized List<Map<String, String>> recorded(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> request : recorded) {
			if (path.equals(request.get("path"))) {
				list.add(request);
			}
		}
		return list;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if (lateBoard != null && lateBoard.equals(params.get("lbid"))) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		int status = 200;
		String body;
		try {
			body = answer(path, params);
		} catch (Exception e) {
			body = "{\"result\":-999}";
		}
		if (body == null) {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static boolean has(Map<String, String> params, String... names) {
		for (String name : names) {
			String value = params.get(name);
			if (value == null || value.length() == 0) {
				return false;
			}
		}
		return true;
	}

	private synchronized String answer(String path, Map<String, String> params) throws Exception {
		if (path.equals("/")) {
			return "<html><body>stand-in server, " + recorded.size() + " requests recorded</body></html>";
		}
		if (path.equals("/NextStartup/Startup.asp") || path.equals("/NextRank/Paid.asp")
				|| path.equals("/redeem_android.php")) {
			boolean complete = path.startsWith("/NextStartup") ? has(params, "did", "aid")
					: path.startsWith("/NextRank") ? has(params, "did", "aid")
					: has(params, "uuid", "appid", "k", "actionid", "actionidk");
			if (!complete) {
				return result(-1).toString();
			}
			Map<String, String> request = new LinkedHashMap<String, String>(params);
			request.put("path", path);
			recorded.add(request);
			return result(1).toString();
		}
		if (!path.startsWith("/NextRank/")) {
			return null;
		}
		if (!has(params, "aid", "mid")) {
			return result(-1).toString();
		}
		String member = params.get("aid") + "|" + params.get("mid");
		String service = path.substring("/NextRank/".length());
		if (service.equals("Login.asp") || service.equals("LoginAutoName.asp")) {
			String name = names.containsKey(member) ? names.get(member) : "";
			if (name.length() == 0 && service.equals("LoginAutoName.asp")) {
				name = "Player" + (++autoNames);
			}
			names.put(member, name);
			return result(1).put("mname", name).toString();
		}
		if (!names.containsKey(member)) {
			return result(-100).toString();
		}
		if (service.equals("EditName.asp")) {
			if (!has(params, "mname")) {
				return result(-1).toString();
			}
			names.put(member, params.get("mname"));
			return result(1).put("mname", params.get("mname")).toString();
		}
		if (service.equals("MemberData.asp")) {
			JSONObject json = result(1).put("mname", names.get(member));
			int n = 0;
			for (Map.Entry<String, Map<String, int[]>> board : boards.entrySet()) {
				String[] id = board.getKey().split("\\|");
				int[] values = board.getValue().get(member);
				if (values != null && id[0].equals(params.get("aid"))) {
					n++;
					json.put("lbid_" + n, id[1]).put("lbsid_" + n, id[2]);
					json.put("v_" + n, values[0]).put("v2_" + n, values[1]).put("v3_" + n, values[2]);
				}
			}
			return json.put("cnt", n).toString();
		}
		if (!has(params, "lbid", "lbsid")) {
			return result(-1).toString();
		}
		String boardKey = params.get("aid") + "|" + params.get("lbid") + "|" + params.get("lbsid");
		Map<String, int[]> board = boards.get(boardKey);
		if (board == null) {
			board = new LinkedHashMap<String, int[]>();
			boards.put(boardKey, board);
		}
		JSONObject json = result(1).put("lbid", params.get("lbid")).put("lbsid", params.get("lbsid"));
		if (service.equals("LBUpdate2.asp") || service.equals("LBAdd2.asp")) {
			if (!has(params, "v", "key")) {
				return result(-1).toString();
			}
			if (!updateKeys.add(member + "|" + params.get("key"))) {
				return result(-103).toString();
			}
			int[] values = { Integer.parseInt(params.get("v")), number(params, "v2"), number(params, "v3") };
			int[] stored = board.get(member);
			if (service.equals("LBAdd2.asp") && stored != null) {
				values = new int[] { stored[0] + values[0], stored[1] + values[1], stored[2] + values[2] };
			}
			if (stored == null || service.equals("LBAdd2.asp") || "1".equals(params.get("force"))
					|| values[0] > stored[0]) {
				stored = values;
				board.put(member, stored);
			}
			return json.put("totval", stored[0]).put("totval2", stored[1]).put("totval3", stored[2]).toString();
		}
		if (service.equals("MemberRank.asp")) {
			int[] mine = board.get(member);
			if (mine == null) {
				return result(-100).toString();
			}
			int rank = 1;
			for (int[] values : board.values()) {
				if (values[0] > mine[0]) {
					rank++;
				}
			}
			return json.put("rank", rank).toString();
		}
		if (service.equals("LBList2.asp")) {
			List<Map.Entry<String, int[]>> entries = new ArrayList<Map.Entry<String, int[]>>(board.entrySet());
			entries.sort(order(params.containsKey("order") ? params.get("order") : "1d"));
			int count = Math.min(number(params, "cnt"), entries.size());
			for (int i = 0; i < count; i++) {
				int[] values = entries.get(i).getValue();
				int n = i + 1;
				json.put("mname_" + n, names.get(entries.get(i).getKey()));
				json.put("v_" + n, values[0]).put("v2_" + n, values[1]).put("v3_" + n, values[2]);
			}
			return json.put("cnt", count).toString();
		}
		return null;
	}

	/** An order string such as "1d2a": value column 1..3, then a(scending) or d(escending). */
	private static Comparator<Map.Entry<String, int[]>> order(final String order) {
		return new Comparator<Map.Entry<String, int[]>>() {
			public int compare(Map.Entry<String, int[]> a, Map.Entry<String, int[]> b) {
				for (int i = 0; i + 1 < order.length(); i += 2) {
					int column = order.charAt(i) - '1';
					int diff = Integer.compare(a.getValue()[column], b.getValue()[column]);
					if (diff != 0) {
						return order.charAt(i + 1) == 'd' ? -diff : diff;
					}
				}
				return 0;
			}
		};
	}

	private static int number(Map<String, String> params, String name) {
		return has(params, name) ? Integer.parseInt(params.get(name)) : 0;
	}

	private static JSONObject result(int result) throws Exception {
		return new JSONObject().put("result", result);
	}
}
