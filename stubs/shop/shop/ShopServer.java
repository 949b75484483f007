/*
 * ShopServer: a small working replacement of the shop server the app talks to (ApiConfig.URL + method
 * name), written from the app's callers (ApiData, net.Json and the screens' response handlers) for the
 * tests and the start command. It is not the real server and ships nothing in the app.
 *
 * It runs on the JDK's com.sun.net.httpserver at 127.0.0.1 on a free port, loads its seed data from
 * stubs/shop/seed.json (relative to the project root, where the tests run), keeps the changes users make
 * in memory, checks every form's signature tk as the app makes it (MD5Utils.getSignature) and answers
 * in the app's envelope {"code":"1","msg":...,"data":...}, a refusal being {"code":"0","msg":...}.
 * It also serves what its answers link to: /img/... (a small solid PNG, or an uploaded head image),
 * /page/... (a small HTML page) and /apk/... (the update file).
 *
 * Use: ShopServer server = ShopServer.start();
 *      System.setProperty("shop.api.url", server.url());   // before fore.micro.config.ApiConfig loads
 *      ... server.stop();
 */
package shop;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

	private static final File SEED = new File("stubs/shop/seed.json");
	private static final long DAY = 24L * 3600 * 1000;

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "shop-server");
		t.setDaemon(true);
		return t;
	});
	private final String base;
	/** All state: the seed's tables, changed in place by the users' requests. */
	private JSONObject db;
	private final Map<String, String> sms = new HashMap<>();
	private final Map<String, byte[]> heads = new HashMap<>();

	/** A refusal: answered as code 0 with this Chinese reason. */
	private static class Refusal extends RuntimeException {
		Refusal(String msg) {
			super(msg);
		}
	}

	private ShopServer(JSONObject seed) throws IOException {
		db = seed;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/", this::serve);
		http.setExecutor(pool);
	}

	/** Loads the seed, binds 127.0.0.1 on a free port and starts serving. */
	public static ShopServer start() throws IOException {
		ShopServer server = new ShopServer(load());
		server.http.start();
		return server;
	}

	/** Forgets the users' changes: the data is the seed's again. */
	public synchronized void reset() throws IOException {
		db = load();
		sms.clear();
		heads.clear();
	}

	private static JSONObject load() throws IOException {
		JSONObject seed;
		try {
			seed = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad seed " + SEED, e);
		}
		// "days" (before now) become times; orders take the defaults they leave out
		long now = System.currentTimeMillis();
		JSONObject defaults = seed.optJSONObject("order_defaults");
		for (String table : new String[] { "suppliers", "goods", "orders", "partners", "incomes", "draws", "messages" }) {
			for (JSONObject r : rows(seed.optJSONArray(table), x -> true)) {
				put(r, "time", now - r.optLong("days") * DAY);
				if (r.has("trade_days"))
					put(r, "trade_time", now - r.optLong("trade_days") * DAY);
				for (int i = 0; "orders".equals(table) && i < defaults.names().length(); i++) {
					String k = defaults.names().optString(i);
					if (!r.has(k))
						put(r, k, defaults.optString(k));
				}
			}
		}
		return seed;
	}

	/** The API base the app posts to: url() + method name. */
	public String url() {
		return base + "Api/Api/";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The text sendSms last recorded for that phone, or null. */
	public synchronized String lastSms(String mobile) {
		return sms.get(mobile);
	}

	/** The stored agent (agent_id, mobile, password, agent_name, headimgurl, shop_id), or null. */
	public synchronized JSONObject agent(String mobile) {
		return find("agents", "mobile", mobile);
	}

	public synchronized boolean isRead(String messageId) {
		JSONObject m = find("messages", "message_id", messageId);
		return m != null && "1".equals(m.optString("is_read"));
	}

	/** The agent's withdrawals (log_id, supplier_id, money, have_pay, ...), seeded ones first. */
	public synchronized List<JSONObject> withdrawals(String agentId) {
		return rows(db.optJSONArray("draws"), r -> agentId.equals(r.optString("agent_id")));
	}

	/** The withdrawal account AddDrawAccount stored (open_bank, bank_account, bank_username), or null. */
	public synchronized JSONObject account(String agentId) {
		return find("accounts", "agent_id", agentId);
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/Api/Api/") && "POST".equals(ex.getRequestMethod())) {
				body = api(path.substring(9), form(ex), ex.getResponseHeaders()).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/img/")) {
				body = image(path.substring(5));
				type = body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
			} else if (path.startsWith("/page/")) {
				body = page(path.substring(6)).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (path.startsWith("/apk/")) {
				body = apk();
				type = "application/vnd.android.package-archive";
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (Exception e) {
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The urlencoded form (UTF-8) of the body, plus the query if any. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query + "&") + text).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private synchronized String api(String method, Map<String, String> q, Headers out) {
		JSONObject answer = new JSONObject();
		try {
			if (!"uploadHeadimg".equals(method) && !signed(q))
				throw new Refusal("签名错误");
			put(answer, "code", "1", "msg", "成功", "data", call(method, q, out));
		} catch (Refusal r) {
			put(answer, "code", "0", "msg", r.getMessage());
		}
		return answer.toString();
	}

	/** tk = md5(sorted key=urlencoded(value) joined by &, then t, then t's last five digits). */
	private static boolean signed(Map<String, String> q) {
		String t = q.get("t"), tk = q.get("tk");
		if (t == null || tk == null || t.length() < 5)
			return false;
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
			if (e.getKey().equals("t") || e.getKey().equals("tk"))
				continue;
			s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return md5(s + t + t.substring(t.length() - 5)).equals(tk);
	}

	// ---- the methods

	private Object call(String m, Map<String, String> q, Headers out) {
		String agentId = q.getOrDefault("agent_id", "");
		Predicate<JSONObject> mine = r -> agentId.equals(r.optString("agent_id"));
		JSONObject v = db.optJSONObject("version");
		switch (m) {
		case "login": {
			JSONObject a = find("agents", "mobile", q.get("mobile"));
			if (a == null || !a.optString("password").equals(q.get("password")))
				throw new Refusal("手机号或密码错误");
			String id = a.optString("agent_id");
			out.add("Set-Cookie", "PHPSESSID=" + md5(id + System.nanoTime()) + "; path=/");
			out.add("Set-Cookie", "user_auth=" + id + "; path=/");
			out.add("Set-Cookie", "user_auth_sign=" + md5(id + a.optString("password")) + "; path=/");
			out.add("Set-Cookie", "shop_id=" + a.optString("shop_id") + "; path=/");
			return obj("agent_id", id);
		}
		case "isAgentExist":
			return obj("is_exist", find("agents", "mobile", q.get("mobile")) == null ? "0" : "1");
		case "sendSms":
			sms.put(q.get("mobile"), q.get("content"));
			return obj("is_success", "1");
		case "reg": {
			if (find("agents", "mobile", q.get("mobile")) != null)
				throw new Refusal("该手机号已注册");
			String id = nextId("agents", "agent_id");
			db.optJSONArray("agents").put(obj("agent_id", id, "mobile", q.get("mobile"), "password", q.get("password"),
					"agent_name", q.get("mobile"), "headimgurl", "img/head_default.png", "shop_id", String.valueOf(1000 + Integer.parseInt(id))));
			return obj("agent_id", id);
		}
		case "resetPwd": {
			JSONObject a = find("agents", "mobile", q.get("mobile"));
			if (a == null)
				throw new Refusal("该手机号未注册");
			put(a, "password", q.get("password"));
			return obj("agent_id", a.optString("agent_id"));
		}
		case "getIndexData": {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : rows(db.optJSONArray("ads"), x -> true))
				ads.put(obj("pic", abs(ad.optString("pic")), "link", abs(ad.optString("link"))));
			long weekAgo = System.currentTimeMillis() - 7 * DAY;
			return obj("this_week_income", money(sum(table("orders", mine.and(o -> "2".equals(o.optString("status")) && o.optLong("time") >= weekAgo)), "superior_commission")),
					"total_income", money(sum(table("incomes", mine), "total_commission")),
					"version_code", v.optString("version_code"), "version_name", v.optString("version_name"),
					"updata_contents", v.optString("updata_contents"), "link_download", abs(v.optString("link_download")), "ads", ads);
		}
		case "getMyInfo": {
			JSONObject a = need("agents", "agent_id", agentId, "用户不存在");
			return obj("mobile", a.optString("mobile"), "headimgurl", abs(a.optString("headimgurl")), "agent_name", a.optString("agent_name"),
					"version_code", v.optString("version_code"), "updata_contents", v.optString("updata_contents"),
					"link_download", abs(v.optString("link_download")), "total_first_num", String.valueOf(table("partners", mine).size()),
					"total_commission", money(sum(table("incomes", mine), "total_commission")));
		}
		case "updateMyAgentName":
			put(need("agents", "agent_id", agentId, "用户不存在"), "agent_name", q.getOrDefault("agent_name", ""));
			return obj("is_success", "1");
		case "uploadHeadimg": {
			JSONObject a = need("agents", "agent_id", agentId, "用户不存在");
			byte[] img;
			try {
				img = Base64.getMimeDecoder().decode(q.getOrDefault("file", ""));
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			if (img.length == 0)
				throw new Refusal("图片格式错误");
			heads.put(agentId, img);
			// a new query per upload, so image caches fetch the new picture
			put(a, "headimgurl", "img/head_" + agentId + ".jpg?v=" + System.currentTimeMillis());
			return obj("headimgurl", abs(a.optString("headimgurl")));
		}
		case "getSupplierList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject s : table("suppliers", x -> true)) {
				String sid = s.optString("supplier_id");
				JSONObject income = first(table("incomes", mine.and(r -> sid.equals(r.optString("supplier_id")))));
				l.add(obj("supplier_id", sid, "title", s.optString("title"), "avatar", abs(s.optString("avatar")),
						"total_item_num", String.valueOf(goodsOf(sid).size()), "total_item_new_num", newGoods(sid),
						"total_income", income == null ? money(0) : income.optString("total_commission"),
						"total_order_num", String.valueOf(table("orders", mine.and(o -> sid.equals(supplierOf(o)))).size()),
						"shop_id", s.optString("shop_id")));
			}
			return page(l, q);
		}
		case "getSupplierDetail": {
			JSONObject s = need("suppliers", "supplier_id", q.get("supplier_id"), "供应商不存在");
			return obj("supplier_id", s.optString("supplier_id"), "title", s.optString("title"), "avatar", abs(s.optString("avatar")),
					"star_level", s.optString("star_level"), "is_cert", s.optString("is_cert"), "add_time", date(s.optLong("time"), "yyyy-MM-dd"),
					"description", s.optString("description"), "total_item_num", String.valueOf(goodsOf(s.optString("supplier_id")).size()),
					"sort_name", sortName(s), "province_name", provinceName(s), "total_agent_num", s.optString("total_agent_num"));
		}
		case "getSupplierHotItem": {
			List<JSONObject> l = goodsOf(q.getOrDefault("supplier_id", ""));
			l.sort(Comparator.comparingDouble((JSONObject g) -> num(g.optString("sales_volume"))).reversed());
			return page(itemRows(l, agentId, "commision", "supplier_title"), q);
		}
		case "getAllSupplierHotItem": {
			String keyword = q.get("keyword"), classId = q.getOrDefault("class_id", "");
			double from = num(q.get("startprice")), to = num(q.get("endprice"));
			List<JSONObject> l = table("goods", g -> keyword != null ? g.optString("title").contains(keyword)
					: (classId.isEmpty() || classId.equals(supplier(g).optString("class_id")))
							&& !(num(g.optString("price")) < from) && !(num(g.optString("price")) > to));
			String key = "1".equals(q.get("orderby")) || "2".equals(q.get("orderby")) ? "commision"
					: "3".equals(q.get("orderby")) || "4".equals(q.get("orderby")) ? "price" : "sales_volume";
			Comparator<JSONObject> c = Comparator.comparingDouble(g -> num(g.optString(key)));
			l.sort("2".equals(q.get("orderby")) || "4".equals(q.get("orderby")) ? c : c.reversed());
			return page(itemRows(l, agentId, "directly_money", "supplier_name"), q);
		}
		case "getItemDetail": {
			JSONObject g = need("goods", "item_id", q.get("item_id"), "商品不存在"), s = supplier(g);
			JSONArray images = new JSONArray();
			for (int i = 0; i < g.optJSONArray("pics").length(); i++)
				images.put(obj("pic", abs(g.optJSONArray("pics").optString(i))));
			return obj("item_id", g.optString("item_id"), "shop_id", s.optString("shop_id"), "title", g.optString("title"),
					"price", g.optString("price"), "area", provinceName(s), "original_price", g.optString("original_price"),
					"num", g.optString("num"), "supplier_id", s.optString("supplier_id"), "commision", g.optString("commision"),
					"industry_name", className(s), "share_link", abs("page/item_" + g.optString("item_id")),
					"supplier_name", s.optString("title"), "openid", openid(agentId, s.optString("shop_id")),
					"description", abs("page/desc_" + g.optString("item_id")),
					"licensing_link", abs("page/licensing_" + s.optString("shop_id")), "images", images);
		}
		case "getAccredit": {
			String shopId = q.getOrDefault("shop_id", "");
			if (find("suppliers", "shop_id", shopId) == null)
				return obj("is_success", "0");
			if (openid(agentId, shopId).isEmpty())
				db.optJSONArray("accredits").put(obj("agent_id", agentId, "shop_id", shopId));
			return obj("is_success", "1");
		}
		case "getSupplierListByOrder": {
			String keyword = q.get("keyword");
			List<JSONObject> l = table("suppliers", s -> keyword != null ? s.optString("title").contains(keyword)
					: matches(s, q, "class_id") && matches(s, q, "sort_id") && matches(s, q, "province_id"));
			String by = q.getOrDefault("orderby", "0");
			Comparator<JSONObject> c = "1".equals(by) ? Comparator.comparingDouble(s -> -num(s.optString("star_level")))
					: "2".equals(by) ? Comparator.comparingInt(s -> -goodsOf(s.optString("supplier_id")).size())
					: "3".equals(by) ? Comparator.comparingLong(s -> -s.optLong("time"))
					: "4".equals(by) ? Comparator.comparingDouble(s -> -sum(goodsOf(s.optString("supplier_id")), "sales_volume"))
					: Comparator.comparingInt(s -> Integer.parseInt(s.optString("supplier_id")));
			l.sort(c);
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject s : l)
				rows.add(obj("supplier_id", s.optString("supplier_id"), "industry_name", className(s), "supplier_name", s.optString("title"),
						"avatar", abs(s.optString("avatar")), "classname", sortName(s), "place", provinceName(s),
						"total_items_num", String.valueOf(goodsOf(s.optString("supplier_id")).size())));
			return page(rows, q);
		}
		case "get_first_class": {
			JSONArray a = new JSONArray();
			for (JSONObject c : table("classes", x -> true))
				a.put(obj("class_id", c.optString("class_id"), "class_name", c.optString("class_name")));
			return a;
		}
		case "get_second_class": {
			JSONObject c = find("classes", "class_id", q.get("class_id"));
			return c == null ? new JSONArray() : c.optJSONArray("subs");
		}
		case "getProvince":
			return db.optJSONArray("provinces");
		case "getMyOrderList": {
			String status = q.getOrDefault("status", "");
			List<JSONObject> l = table("orders", mine.and(o -> status.isEmpty() || status.equals(o.optString("status"))));
			l.sort(Comparator.comparingLong((JSONObject o) -> -o.optLong("time")));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject o : l) {
				JSONObject r = obj("end_time", date(o.optLong("time"), "yyyy-MM-dd HH:mm:ss"),
						"pay_time", "2".equals(o.optString("status")) ? date(o.optLong("time"), "yyyy-MM-dd HH:mm:ss") : "",
						"img", abs(find("goods", "item_id", o.optString("item_id")).optJSONArray("pics").optString(0)));
				for (String k : new String[] { "order_no", "receiver_name", "user_id", "status", "money", "pay_type", "superior_user_id",
						"top_user_id", "superior_commission", "top_commission", "three_user_id", "three_commission" })
					put(r, k, o.optString(k));
				rows.add(r);
			}
			return page(rows, q);
		}
		case "getMyTongjiWeek":
			return stats(table("orders", mine), "week");
		case "getMyTongjiMonth":
			return stats(table("orders", mine), "month");
		case "getMyTongjiYear":
			return stats(table("orders", mine), "year");
		case "getMyFirst": {
			String range = q.getOrDefault("newpreson", "0"), by = q.getOrDefault("orderby", "0");
			long now = System.currentTimeMillis();
			List<JSONObject> l = table("partners", mine.and(p -> "1".equals(range) ? day(p.optLong("time")).equals(day(now))
					: !"2".equals(range) || p.optLong("time") >= now - 7 * DAY));
			l.sort("1".equals(by) ? Comparator.comparingDouble(p -> -num(p.optString("total_second_num")) - num(p.optString("total_third_num")))
					: "2".equals(by) ? Comparator.comparingDouble(p -> -num(p.optString("total_commission")))
					: Comparator.comparingLong(p -> -p.optLong("time")));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject p : l)
				rows.add(obj("nickname", p.optString("nickname"), "headimgurl", abs(p.optString("headimgurl")),
						"total_second_num", p.optString("total_second_num"), "total_third_num", p.optString("total_third_num"),
						"total_commission", p.optString("total_commission"), "create_time", date(p.optLong("time"), "yyyy-MM-dd HH:mm")));
			return obj("total_first_num", String.valueOf(l.size()), "first_list", page(rows, q));
		}
		case "getMyIncome": {
			List<JSONObject> l = table("incomes", mine), rows = new ArrayList<>();
			for (JSONObject r : l) {
				JSONObject s = find("suppliers", "supplier_id", r.optString("supplier_id"));
				JSONObject row = obj("supplier_name", s.optString("title"), "shop_id", s.optString("shop_id"),
						"openid", openid(agentId, s.optString("shop_id")), "add_time", date(r.optLong("time"), "yyyy-MM-dd HH:mm:ss"));
				for (String k : new String[] { "relation_id", "supplier_id", "agent_id", "user_id", "status", "total_commission",
						"remaining_commission", "last_commission", "is_apply" })
					put(row, k, r.optString(k));
				rows.add(row);
			}
			return obj("supplier_num", String.valueOf(l.size()), "income_list", page(rows, q));
		}
		case "isAddDrawAccount":
			return obj("is_success", find("accounts", "agent_id", agentId) == null ? "0" : "1");
		case "AddDrawAccount": {
			JSONObject a = find("accounts", "agent_id", agentId);
			if (a == null)
				db.optJSONArray("accounts").put(a = obj("agent_id", agentId));
			put(a, "open_bank", q.getOrDefault("open_bank", ""), "bank_account", q.getOrDefault("bank_account", ""),
					"bank_username", q.getOrDefault("bank_username", ""));
			return obj("is_success", "1");
		}
		case "setEmbodiedAmount": {
			String sid = q.getOrDefault("supplier_id", "");
			JSONObject income = first(table("incomes", mine.and(r -> sid.equals(r.optString("supplier_id")))));
			double amount = num(q.get("amount")), left = income == null ? 0 : num(income.optString("remaining_commission"));
			// one pending withdrawal per supplier (is_apply "1"), and only a positive amount
			if (Double.isNaN(amount) || amount <= 0 || amount > left + 0.000001 || "1".equals(income.optString("is_apply")))
				return obj("is_success", "0");
			JSONObject acc = find("accounts", "agent_id", agentId);
			String logId = nextId("draws", "log_id");
			long now = System.currentTimeMillis();
			db.optJSONArray("draws").put(obj("log_id", logId, "agent_id", agentId, "supplier_id", sid, "time", now,
					"money", money(amount), "have_pay", "0", "running_number", "TX" + date(now, "yyyyMMddHHmmss") + logId,
					"alipay_account", acc == null ? "" : acc.optString("bank_account"), "payee", acc == null ? "" : acc.optString("bank_username"),
					"open_bank", acc == null ? "" : acc.optString("open_bank")));
			put(income, "remaining_commission", money(left - amount), "is_apply", "1");
			return obj("is_success", "1");
		}
		case "getHistoryDraw": {
			String sid = q.getOrDefault("supplier_id", "");
			JSONObject s = find("suppliers", "supplier_id", sid);
			List<JSONObject> l = table("draws", mine.and(d -> sid.equals(d.optString("supplier_id")))), rows = new ArrayList<>();
			l.sort(Comparator.comparingLong((JSONObject d) -> -d.optLong("time")));
			for (JSONObject d : l) {
				JSONObject row = obj("shop_id", s == null ? "" : s.optString("shop_id"), "user_id", agentId,
						"apply_time", date(d.optLong("time"), "yyyy-MM-dd HH:mm"),
						"trade_time", d.has("trade_time") ? date(d.optLong("trade_time"), "yyyy-MM-dd HH:mm") : "");
				for (String k : new String[] { "log_id", "money", "alipay_account", "payee", "running_number", "have_pay", "open_bank" })
					put(row, k, d.optString(k));
				rows.add(row);
			}
			return page(rows, q);
		}
		case "getMessageList": {
			List<JSONObject> l = table("messages", x -> true), rows = new ArrayList<>();
			l.sort(Comparator.comparingLong((JSONObject n) -> -n.optLong("time")));
			for (JSONObject n : l)
				rows.add(obj("message_id", n.optString("message_id"), "content", n.optString("content"), "title", n.optString("title"),
						"is_read", n.optString("is_read"), "create_time", date(n.optLong("time"), "yyyy-MM-dd HH:mm")));
			return page(rows, q);
		}
		case "setMessageStatus":
			put(need("messages", "message_id", q.get("message_id"), "消息不存在"), "is_read", "1");
			return obj("is_success", "1");
		default:
			throw new Refusal("接口不存在");
		}
	}

	/** Order statistics of the last 7 days / 30 days (a bar per day) or 12 months (a bar per month). */
	private JSONObject stats(List<JSONObject> orders, String kind) {
		boolean year = "year".equals(kind);
		int n = year ? 12 : "week".equals(kind) ? 7 : 30;
		LocalDate today = day(System.currentTimeMillis());
		LocalDate from = year ? today.withDayOfMonth(1).minusMonths(11) : today.minusDays(n - 1);
		double[] amount = new double[n];
		double total = 0;
		int count = 0;
		for (JSONObject o : orders) {
			LocalDate d = day(o.optLong("time"));
			if (d.isBefore(from) || d.isAfter(today))
				continue;
			int i = (int) (year ? ChronoUnit.MONTHS.between(from, d.withDayOfMonth(1)) : ChronoUnit.DAYS.between(from, d));
			amount[i] += num(o.optString("money"));
			total += num(o.optString("money"));
			count++;
		}
		JSONArray bars = new JSONArray();
		double max = 0;
		for (int i = 0; i < n; i++) {
			String label = year ? from.plusMonths(i).format(DateTimeFormatter.ofPattern("yyyy-MM")) : from.plusDays(i).format(DateTimeFormatter.ofPattern("MM-dd"));
			bars.put(obj("time", label, "order_amount", money(amount[i])));
			max = Math.max(max, amount[i]);
		}
		return obj("order_amount_total", money(total), "order_num_total", String.valueOf(count),
				"amount_average", money(count == 0 ? 0 : total / count), "timefrom", from.toString(), "timeto", today.toString(),
				"max", String.valueOf((long) Math.ceil(max)), kind, bars);
	}

	// ---- data helpers

	private List<JSONObject> itemRows(List<JSONObject> goods, String agentId, String commissionKey, String supplierKey) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject g : goods) {
			JSONObject s = supplier(g);
			rows.add(obj("item_id", g.optString("item_id"), "shop_id", s.optString("shop_id"), "title", g.optString("title"),
					"price", g.optString("price"), "original_price", g.optString("original_price"), "num", g.optString("num"),
					"supplier_id", s.optString("supplier_id"), "sales_volume", g.optString("sales_volume"),
					commissionKey, g.optString("commision"), "img_path", abs(g.optJSONArray("pics").optString(0)),
					supplierKey, s.optString("title"), "total_item_new_num", newGoods(s.optString("supplier_id")),
					"share_link", abs("page/item_" + g.optString("item_id")), "openid", openid(agentId, s.optString("shop_id")),
					"licensing_link", abs("page/licensing_" + s.optString("shop_id"))));
		}
		return rows;
	}

	private List<JSONObject> goodsOf(String supplierId) {
		return table("goods", g -> supplierId.equals(g.optString("supplier_id")));
	}

	/** Goods the supplier added in the last 30 days. */
	private String newGoods(String supplierId) {
		long monthAgo = System.currentTimeMillis() - 30 * DAY;
		return String.valueOf(table("goods", g -> supplierId.equals(g.optString("supplier_id")) && g.optLong("time") >= monthAgo).size());
	}

	private JSONObject supplier(JSONObject goods) {
		return find("suppliers", "supplier_id", goods.optString("supplier_id"));
	}

	private String supplierOf(JSONObject order) {
		JSONObject g = find("goods", "item_id", order.optString("item_id"));
		return g == null ? "" : g.optString("supplier_id");
	}

	private String className(JSONObject s) {
		JSONObject c = find("classes", "class_id", s.optString("class_id"));
		return c == null ? "" : c.optString("class_name");
	}

	private String sortName(JSONObject s) {
		JSONObject c = find("classes", "class_id", s.optString("class_id"));
		for (JSONObject sub : c == null ? new ArrayList<JSONObject>() : rows(c.optJSONArray("subs"), x -> true))
			if (sub.optString("sort_id").equals(s.optString("sort_id")))
				return sub.optString("class_name");
		return "";
	}

	private String provinceName(JSONObject s) {
		JSONObject p = find("provinces", "province_id", s.optString("province_id"));
		return p == null ? "" : p.optString("province_name");
	}

	/** The agent's openid at that shop once authorized (getAccredit), else "". */
	private String openid(String agentId, String shopId) {
		return table("accredits", r -> agentId.equals(r.optString("agent_id")) && shopId.equals(r.optString("shop_id"))).isEmpty()
				? "" : "o" + md5(agentId + "@" + shopId).substring(0, 20);
	}

	/** An empty filter value matches every supplier. */
	private static boolean matches(JSONObject s, Map<String, String> q, String key) {
		String want = q.getOrDefault(key, "");
		return want.isEmpty() || want.equals(s.optString(key));
	}

	private List<JSONObject> table(String name, Predicate<JSONObject> keep) {
		return rows(db.optJSONArray(name), keep);
	}

	private static List<JSONObject> rows(JSONArray a, Predicate<JSONObject> keep) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			if (keep.test(a.optJSONObject(i)))
				l.add(a.optJSONObject(i));
		return l;
	}

	private JSONObject find(String name, String key, String value) {
		return first(table(name, r -> r.optString(key).equals(value)));
	}

	private JSONObject need(String name, String key, String value, String refusal) {
		JSONObject r = find(name, key, value);
		if (r == null)
			throw new Refusal(refusal);
		return r;
	}

	private static JSONObject first(List<JSONObject> l) {
		return l.isEmpty() ? null : l.get(0);
	}

	private String nextId(String name, String key) {
		int max = 0;
		for (JSONObject r : table(name, x -> true))
			max = Math.max(max, (int) num(r.optString(key)));
		return String.valueOf(max + 1);
	}

	/** Page p (from 1) of num rows; without p the whole list. */
	private static JSONArray page(List<JSONObject> l, Map<String, String> q) {
		int p = (int) num(q.get("p")), n = q.containsKey("num") ? (int) num(q.get("num")) : 10;
		JSONArray a = new JSONArray();
		int from = p > 0 && n > 0 ? (p - 1) * n : 0, to = p > 0 && n > 0 ? Math.min(l.size(), p * n) : l.size();
		for (int i = from; i < to; i++)
			a.put(l.get(i));
		return a;
	}

	private static double sum(List<JSONObject> l, String key) {
		double s = 0;
		for (JSONObject r : l)
			s += num(r.optString(key));
		return s;
	}

	/** The number in s, or NaN. */
	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String date(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
	}

	private static LocalDate day(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** A link in the seed is relative to the server root; answers carry it absolute. */
	private String abs(String link) {
		return link.isEmpty() || link.startsWith("http") ? link : base + link;
	}

	private static JSONObject obj(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- placeholders the answers link to

	private synchronized byte[] image(String name) throws IOException {
		String agent = name.matches("head_\\d+\\.jpg") ? name.substring(5, name.length() - 4) : null;
		if (agent != null && heads.containsKey(agent))
			return heads.get(agent);
		// one solid 64x64 square, its colour picked by the name so pictures tell apart
		int[] palette = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC };
		int c = palette[Math.floorMod(name.hashCode(), palette.length)], w = 64;
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int i = y * (1 + w * 3) + 1 + x * 3;
				raw[i] = (byte) (c >> 16);
				raw[i + 1] = (byte) (c >> 8);
				raw[i + 2] = (byte) c;
			}
		ByteArrayOutputStream z = new ByteArrayOutputStream(), png = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A small page: goods (item_, desc_), a shop's licensing (licensing_), an ad (ad_), else the name. */
	private synchronized String page(String name) {
		String id = name.substring(name.indexOf('_') + 1), title = name, text = "";
		JSONObject g = find("goods", "item_id", id), s = find("suppliers", "shop_id", id);
		List<JSONObject> ads = table("ads", x -> true);
		if ((name.startsWith("item_") || name.startsWith("desc_")) && g != null) {
			title = g.optString("title");
			text = "￥" + g.optString("price") + " · " + supplier(g).optString("title") + "<br>" + g.optString("desc");
		} else if (name.startsWith("licensing_") && s != null) {
			title = s.optString("title");
			text = "授权代理：分享本页，商家确认后即可分销本店商品。";
		} else if (name.startsWith("ad_") && num(id) >= 1 && num(id) <= ads.size()) {
			title = ads.get((int) num(id) - 1).optString("title");
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3><p>" + text + "</p></body></html>";
	}

	/** The update file: a small zip standing in for the apk. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(b)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(db.optJSONObject("version").optString("version_name").getBytes(StandardCharsets.UTF_8));
		}
		return b.toByteArray();
	}
}
