// Stand-in for the remote servers that the library requests: the Quantuo and ShiRui SMS gateways and
// the Sina, Sohu, TengXun and Wangyi weibo platforms, each under its own path prefix (/quantuo,
// /shirui, /sina, /sohu, /tengxun, /wangyi) of one JDK HTTP server on 127.0.0.1 and a free port.
// The sign-in is a plain stand-in: authorize() plays the user at the authorization page.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	/** What the Quantuo gateway took: {uid, phone, message}. */
	public static final List<String[]> QUANTUO_SENT = new ArrayList<String[]>();

	/** What the ShiRui gateway took: {phone, message, dtime}. */
	public static final List<String[]> SHIRUI_SENT = new ArrayList<String[]>();

	private static final Map<String, List<String[]>> QUANTUO_INCOMING = new HashMap<String, List<String[]>>();

	/** Request token: {platform, secret, user, verifier}; the user and verifier once authorized. */
	private static final Map<String, String[]> REQUEST_TOKENS = new HashMap<String, String[]>();

	/** Access token: {platform, secret, user}. */
	private static final Map<String, String[]> ACCESS_TOKENS = new HashMap<String, String[]>();

	/** Statuses, newest first, by platform and user. */
	private static final Map<String, List<JSONObject>> STATUSES = new HashMap<String, List<JSONObject>>();

	private static HttpServer server;

	private static int lastId;

	/** Starts the server once and answers its address, such as http://127.0.0.1:41234. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::handle);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/** Queues a message that a phone sent to the Quantuo account uid. */
	public static synchronized void queueQuantuo(String uid, String mobile, String message) {
		QUANTUO_INCOMING.computeIfAbsent(uid, k -> new ArrayList<String[]>()).add(new String[] { mobile, message });
	}

	/** Plays the user who allows the request token at the authorization page; answers the verifier. */
	public static synchronized String authorize(String requestToken, String user) {
		String[] request = REQUEST_TOKENS.get(requestToken);
		if (request == null) {
			return null;
		}
		request[2] = user;
		request[3] = fresh();
		return request[3];
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		String prefix = path.substring(1, Math.max(1, path.indexOf('/', 1)));
		String charset = prefix.equals("quantuo") || prefix.equals("shirui") ? "GBK" : "UTF-8";
		String[] answer;
		try {
			answer = answer(prefix, path.substring(prefix.length() + 1), exchange, charset);
		} catch (Exception e) {
			answer = new String[] { "500", e.toString() };
		}
		byte[] bytes = answer[1].getBytes(charset);
		exchange.sendResponseHeaders(Integer.parseInt(answer[0]), bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Answers {HTTP status, body}. */
	private static synchronized String[] answer(String prefix, String path, HttpExchange exchange, String charset)
			throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		form(exchange.getRequestURI().getRawQuery(), charset, parameters);
		byte[] body = read(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int picture = type.startsWith("multipart/form-data") ? multipart(body, type, parameters)
				: form(new String(body, "ISO-8859-1"), charset, parameters);
		if (path.equals("/sms/ylSend.do") && prefix.equals("quantuo")) {
			String message = parameters.get("msg");
			int taken = 0;
			for (String phone : parameters.get("rev").split(",")) {
				if (!phone.isEmpty() && !message.isEmpty()) {
					QUANTUO_SENT.add(new String[] { parameters.get("uid"), phone, message });
					taken++;
				}
			}
			return ok(taken == 0 ? "Error: no phone or no message" : "Success:" + taken);
		}
		if (path.equals("/sms/ylRes.do") && prefix.equals("quantuo")) {
			StringBuilder answer = new StringBuilder();
			List<String[]> incoming = QUANTUO_INCOMING.remove(parameters.get("uid"));
			for (String[] message : incoming == null ? new ArrayList<String[]>() : incoming) {
				answer.append("<mobile>").append(message[0]).append("</mobile><msg>").append(message[1]).append("</msg>");
			}
			return ok(answer.toString());
		}
		if (path.equals("/smsmarketing/wwwroot/api/post_send/") && prefix.equals("shirui")) {
			String[] phones = parameters.get("mobile").split(";");
			for (String phone : phones) {
				SHIRUI_SENT.add(new String[] { phone, parameters.get("msg"), parameters.get("dtime") });
			}
			return ok("0:" + phones.length + " sent");
		}
		return weibo(prefix, path, exchange, parameters, picture);
	}

	private static String[] weibo(String prefix, String path, HttpExchange exchange, Map<String, String> parameters,
			int picture) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		HttpParameters oauth = header == null ? new HttpParameters() : OAuth.oauthHeaderToParamsMap(header);
		// Only the token is read from the Authorization header; the consumer key and signature are
		// never checked, unlike an OAuth 1.0 provider, which rejects a request whose signature
		// does not verify.
		String token = oauth.getFirst(OAuth.OAUTH_TOKEN, true);
		boolean tengxun = prefix.equals("tengxun");
		if (path.endsWith("/request_token")) {
			String requestToken = fresh();
			String secret = fresh();
			REQUEST_TOKENS.put(requestToken, new String[] { prefix, secret, null, null });
			return ok(OAuth.OAUTH_TOKEN + "=" + requestToken + "&" + OAuth.OAUTH_TOKEN_SECRET + "=" + secret + "&"
					+ OAuth.OAUTH_CALLBACK_CONFIRMED + "=true");
		}
		if (path.endsWith("/access_token")) {
			String[] request = REQUEST_TOKENS.get(token);
			if (request == null || !request[0].equals(prefix) || request[2] == null
					|| !(prefix.equals("wangyi") || request[3].equals(oauth.getFirst(OAuth.OAUTH_VERIFIER, true)))) {
				return new String[] { "401", "request token not authorized" };
			}
			REQUEST_TOKENS.remove(token);
			String accessToken = fresh();
			String secret = fresh();
			ACCESS_TOKENS.put(accessToken, new String[] { prefix, secret, request[2] });
			return ok(OAuth.OAUTH_TOKEN + "=" + accessToken + "&" + OAuth.OAUTH_TOKEN_SECRET + "=" + secret
					+ (tengxun ? "&name=" + request[2] : ""));
		}
		String[] access = ACCESS_TOKENS.get(token);
		if (access == null || !access[0].equals(prefix)) {
			return new String[] { "401", "{\"error\":\"unknown access token\"}" };
		}
		List<JSONObject> statuses = STATUSES.computeIfAbsent(prefix + "/" + access[2], k -> new ArrayList<JSONObject>());
		Object data;
		if (path.equals("/statuses/update.json") || path.equals("/api/t/add") || path.equals("/api/t/add_pic")) {
			JSONObject status = new JSONObject().put("id", ++lastId).put("user", access[2])
					.put("text", parameters.get(tengxun ? "content" : "status"));
			if (picture >= 0) {
				status.put("image_bytes", picture);
			}
			statuses.add(0, status);
			data = status;
		} else if (path.equals("/statuses/user_timeline.json") || path.equals("/api/statuses/broadcast_timeline")) {
			int count = Integer.parseInt(parameters.get(tengxun ? "reqnum" : "count"));
			JSONArray list = new JSONArray(statuses.subList(0, Math.min(count, statuses.size())));
			data = tengxun ? new JSONObject().put("info", list) : list;
		} else if (path.equals("/users/show.json") || path.equals("/api/user/info")) {
			data = new JSONObject().put("name", access[2]).put("statuses_count", statuses.size());
		} else {
			return new String[] { "404", "{\"error\":\"no such path\"}" };
		}
		return ok(tengxun ? new JSONObject().put("ret", 0).put("msg", "ok").put("data", data).toString()
				: data.toString());
	}

	private static String[] ok(String body) {
		return new String[] { "200", body };
	}

	private static String fresh() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Reads a URL-encoded form into parameters; answers -1, as no picture is in it. */
	private static int form(String form, String charset, Map<String, String> parameters) throws Exception {
		for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
			int equals = pair.indexOf('=');
			parameters.put(URLDecoder.decode(equals == -1 ? pair : pair.substring(0, equals), charset),
					equals == -1 ? "" : URLDecoder.decode(pair.substring(equals + 1), charset));
		}
		return -1;
	}

	/** Reads a multipart/form-data body's fields into parameters; answers the size of its file, or -1. */
	private static int multipart(byte[] body, String type, Map<String, String> parameters) throws Exception {
		int picture = -1;
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		for (String part : new String(body, "ISO-8859-1").split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split == -1) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4, part.length() - 2);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=")) {
				picture = content.length();
			} else if (name.find()) {
				parameters.put(name.group(1), new String(content.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
		return picture;
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
