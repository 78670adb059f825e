/*
 * Serves JSON answers over HTTP on a loopback port that the system picks, and keeps accounts,
 * texted codes, mails and feed posts only in memory, so they are lost when the server stops.
 * handle takes the form from the query string when there is one, and otherwise from the body. It
 * sends graph/me/feed to its own branch and every other path through route, where a thrown Failure
 * becomes a negative ret with data.msg. handle is synchronized, so requests run one at a time
 * against the shared lists and counters.
 */
package com.tellano.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welrano.utils.PTMD5Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the SDK's account server (and the graph API's feed post used by sharing); not the
 * real one. Started in-process on 127.0.0.1 by the tests and the example. Accounts live in memory.
 * A POST form comes in; {"ret":0,"data":{...}} goes out, or a negative ret with data.msg. Every
 * answer is computed from what it holds and gets. The codes it would text and the mails it would
 * send are printed to System.out and kept for lastCode/lastMail.
 */
public class AccountServer {
	public static final int WRONG_LOGIN = -104;
	public static final int BAD_REQUEST = -101;
	public static final int NAME_TAKEN = -102;
	public static final int BAD_SESSION = -103;
	public static final int WRONG_CODE = -105;
	public static final int MOBILE_TAKEN = -106;
	public static final int NO_MOBILE = -107;
	public static final int CERTIFIED = -108;
	public static final int UNKNOWN_EMAIL = -109;
	public static final int UNKNOWN_MOBILE = -110;
	public static final int NOT_GUEST = -111;
	public static final int TP_TAKEN = -112;

	private static class Account {
		String username;
		String password;
		String userId;
		String userType;
		/** every token handed out to it stays valid */
		final Set<String> tokens = new HashSet<String>();
		String email = "";
		String mobile = "";
		boolean certified;
		/** third platform name -> its account (the token the platform gave the first time) */
		final Map<String, String> bindings = new LinkedHashMap<String, String>();
	}

	private static class Failure extends Exception {
		final int ret;

		Failure(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> mails = new HashMap<String, String>();
	private final List<String> posts = new ArrayList<String>();
	private int nextUserId = 10001;
	private int nextOrder = 1;
	private HttpServer server;

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The base address, ending in "/". */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code texted to that mobile, or null. */
	public synchronized String lastCode(String mobile) {
		return codes.get(mobile);
	}

	/** The last mail sent to that address, or null. */
	public synchronized String lastMail(String email) {
		return mails.get(email);
	}

	/** The messages posted to the graph feed, oldest first. */
	public synchronized List<String> posts() {
		return new ArrayList<String>(posts);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (exchange.getRequestURI().getRawQuery() != null) {
			body = exchange.getRequestURI().getRawQuery();
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String path = exchange.getRequestURI().getPath().substring(1);
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			if (path.equals("graph/me/feed")) {
				String token = form.getOrDefault("access_token", "");
				// A stand-in can't know which tokens the platform gave: any non-empty one posts.
				if (token.isEmpty()) {
					status = 400;
					reply.put("error", new JSONObject().put("message", "Invalid OAuth access token.").put("type", "OAuthException").put("code", 190));
				} else {
					posts.add(form.getOrDefault("message", ""));
					// The graph API answers a feed post with the new post's id. Here the id is
					// built only from the token's hash and the running count of posts from every
					// token, so it names no post that the platform holds: a first post gives an id
					// ending in _1, and a later post with another token ends in _2.
					reply.put("id", Integer.toHexString(token.hashCode()) + "_" + posts.size());
				}
			} else {
				try {
					reply.put("ret", 0).put("data", route(path, form));
				} catch (Failure f) {
					reply.put("ret", f.ret).put("data", new JSONObject().put("msg", f.getMessage()));
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject route(String path, Map<String, String> f) throws Failure, JSONException {
		switch (path) {
			case "user/fast_login": {
				String password = newPassword();
				Account a = create("guest" + nextUserId, PTMD5Util.md5(password), "rayjoy_guest");
				return login(a);
			}
			case "user/login":
				return login(byPassword(f));
			case "user/register": {
				String username = need(f, "username");
				need(f, "password");
				checkNameFree(username, null);
				String mobile = f.getOrDefault("mobile", "");
				if (!mobile.isEmpty()) {
					checkCode(mobile, f.get("code"));
					checkMobileFree(mobile, null);
				}
				Account a = create(username, f.get("password"), "rayjoy");
				a.email = f.getOrDefault("email", "");
				a.mobile = mobile;
				return new JSONObject().put("username", a.username).put("password", a.password).put("user_id", a.userId)
						.put("display_name", a.username);
			}
			case "user/bind_email": {
				Account a = guest(f);
				String username = need(f, "username");
				checkNameFree(username, a);
				a.username = username;
				a.password = need(f, "password");
				a.email = need(f, "email");
				a.userType = "rayjoy";
				return new JSONObject().put("email", a.email);
			}
			case "user/change_password": {
				Account a = byName(f.get("username"), f.get("old_password"));
				a.password = need(f, "new_password");
				return new JSONObject();
			}
			case "user/get_mobile": {
				Account a = byPassword(f);
				if (a.mobile.isEmpty()) {
					throw new Failure(NO_MOBILE, "该账号未绑定手机");
				}
				return new JSONObject().put("mobile", a.mobile);
			}
			case "user/is_identification": {
				if (byPassword(f).certified) {
					throw new Failure(CERTIFIED, "该账号已完成实名认证");
				}
				return new JSONObject();
			}
			case "user/realname": {
				Account a = byPassword(f);
				if (a.certified) {
					throw new Failure(CERTIFIED, "该账号已完成实名认证");
				}
				if (need(f, "real_name").trim().isEmpty() || !need(f, "id_number").matches("\\d{15}|\\d{17}[\\dXx]")) {
					throw new Failure(BAD_REQUEST, "姓名或身份证号码不正确");
				}
				a.certified = true;
				return new JSONObject();
			}
			case "user/send_code": {
				String mobile = f.getOrDefault("mobile", "");
				if (!mobile.matches("1\\d{10}")) {
					throw new Failure(BAD_REQUEST, "手机号码格式不正确");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(mobile, code);
				System.out.println("[AccountServer] SMS to " + mobile + ": your code is " + code);
				return new JSONObject();
			}
			case "user/bind_mobile": {
				String mobile = need(f, "mobile");
				Account a;
				if (f.getOrDefault("old_code", "").isEmpty()) {
					a = guest(f);
					String username = need(f, "username");
					checkNameFree(username, a);
					checkCode(mobile, f.get("code"));
					checkMobileFree(mobile, a);
					a.username = username;
					a.password = need(f, "password");
					a.userType = "rayjoy";
				} else {
					a = byPassword(f);
					if (a.mobile.isEmpty()) {
						throw new Failure(NO_MOBILE, "该账号未绑定手机");
					}
					checkCode(a.mobile, f.get("old_code"));
					checkCode(mobile, f.get("code"));
					checkMobileFree(mobile, a);
				}
				a.mobile = mobile;
				return new JSONObject().put("mobile", mobile);
			}
			case "user/restore_password": {
				String email = f.getOrDefault("email", "");
				if (!email.isEmpty()) {
					Account a = find(email, null);
					if (a == null) {
						throw new Failure(UNKNOWN_EMAIL, "该邮箱未绑定账号");
					}
					String password = newPassword();
					a.password = PTMD5Util.md5(password);
					String mail = "To: " + email + "\nYour new password for " + a.username + " is: " + password;
					mails.put(email, mail);
					System.out.println("[AccountServer] mail " + mail);
					return new JSONObject().put("target", email);
				}
				String mobile = need(f, "mobile");
				Account a = find(null, mobile);
				if (a == null) {
					throw new Failure(UNKNOWN_MOBILE, "该手机号未绑定账号");
				}
				checkCode(mobile, f.get("code"));
				a.password = need(f, "new_password");
				return new JSONObject().put("target", mobile);
			}
			case "user/guest_upgrade": {
				Account a = guest(f);
				String username = need(f, "username");
				checkNameFree(username, a);
				String mobile = f.getOrDefault("mobile", "");
				if (!mobile.isEmpty()) {
					checkCode(mobile, f.get("code"));
					checkMobileFree(mobile, a);
				}
				a.username = username;
				a.password = need(f, "password");
				a.email = f.getOrDefault("email", "");
				a.mobile = mobile;
				a.userType = "rayjoy";
				return login(a);
			}
			case "tp/login": {
				String tpName = need(f, "tp_name");
				String tpToken = need(f, "tp_token");
				for (Account a : accounts) {
					if (tpToken.equals(a.bindings.get(tpName))) {
						return login(a);
					}
				}
				Account a = create(tpName.toLowerCase() + nextUserId, "", tpName.toLowerCase());
				a.bindings.put(tpName, tpToken);
				return login(a);
			}
			case "tp/bind": {
				Account a = session(f);
				String tpName = need(f, "tp_name");
				String tpToken = need(f, "tp_token");
				for (Account other : accounts) {
					if (other != a && tpToken.equals(other.bindings.get(tpName))) {
						throw new Failure(TP_TAKEN, "该第三方账号已绑定其他账号");
					}
				}
				a.bindings.put(tpName, tpToken);
				return new JSONObject().put("binding", binding(a));
			}
			case "order/create": {
				session(f);
				need(f, "product_id");
				try {
					if (Double.parseDouble(need(f, "amount")) <= 0) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					throw new Failure(BAD_REQUEST, "金额不正确");
				}
				// An order is never marked paid here.
				return new JSONObject().put("order_id", String.format("T%08d", nextOrder++));
			}
			default:
				throw new Failure(BAD_REQUEST, "unknown request " + path);
		}
	}

	private Account create(String username, String password, String userType) {
		Account a = new Account();
		a.userId = Integer.toString(nextUserId++);
		a.username = username;
		a.password = password;
		a.userType = userType;
		accounts.add(a);
		return a;
	}

	/** A new token and the login answer; the display name is the username. */
	private JSONObject login(Account a) throws JSONException {
		String token = Long.toHexString(random.nextLong());
		a.tokens.add(token);
		return new JSONObject().put("username", a.username).put("password", a.password).put("user_id", a.userId)
				.put("display_name", a.username).put("token", token).put("user_type", a.userType).put("binding", binding(a));
	}

	private static JSONArray binding(Account a) throws JSONException {
		JSONArray list = new JSONArray();
		for (String name : a.bindings.keySet()) {
			list.put(new JSONObject().put("tp_name", name));
		}
		return list;
	}

	private Account byPassword(Map<String, String> f) throws Failure {
		return byName(f.get("username"), f.get("password"));
	}

	private Account byName(String username, String password) throws Failure {
		for (Account a : accounts) {
			if (a.username.equals(username) && !a.password.isEmpty() && a.password.equals(password)) {
				return a;
			}
		}
		throw new Failure(WRONG_LOGIN, "用户名或密码错误");
	}

	/** The account of user_id + token. */
	private Account session(Map<String, String> f) throws Failure {
		for (Account a : accounts) {
			if (a.userId.equals(f.get("user_id")) && a.tokens.contains(f.get("token"))) {
				return a;
			}
		}
		throw new Failure(BAD_SESSION, "登录已失效，请重新登录");
	}

	private Account guest(Map<String, String> f) throws Failure {
		Account a = session(f);
		if (!a.userType.equals("rayjoy_guest")) {
			throw new Failure(NOT_GUEST, "当前用户无需升级");
		}
		return a;
	}

	private Account find(String email, String mobile) {
		for (Account a : accounts) {
			if ((email != null && email.equals(a.email)) || (mobile != null && mobile.equals(a.mobile))) {
				return a;
			}
		}
		return null;
	}

	private void checkNameFree(String username, Account self) throws Failure {
		for (Account a : accounts) {
			if (a != self && a.username.equals(username)) {
				throw new Failure(NAME_TAKEN, "用户名已被注册");
			}
		}
	}

	private void checkMobileFree(String mobile, Account self) throws Failure {
		Account a = find(null, mobile);
		if (a != null && a != self) {
			throw new Failure(MOBILE_TAKEN, "该手机号已绑定其他账号");
		}
	}

	private void checkCode(String mobile, String code) throws Failure {
		if (code == null || !code.equals(codes.get(mobile))) {
			throw new Failure(WRONG_CODE, "验证码错误");
		}
	}

	private static String need(Map<String, String> f, String key) throws Failure {
		String value = f.get(key);
		if (value == null || value.isEmpty()) {
			throw new Failure(BAD_REQUEST, "缺少参数 " + key);
		}
		return value;
	}

	private String newPassword() {
		return String.format("%08d", random.nextInt(100000000));
	}
}
