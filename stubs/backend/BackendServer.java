/*
 * Each request goes through handle: readParams merges the query with form fields or JSON-body
 * keys, the path is normalized (runs of slashes collapsed, leading and trailing slash dropped) and
 * recorded for lastParams, and then either a failure queued by failNext is used up once or route
 * dispatches to a handler. An unmatched path gets HTTP 404, while a RuntimeException still gets
 * HTTP 200, with code 500. All state lives in in-memory maps, and handlers and getters touch them
 * only under the instance lock, so requests are handled one at a time. A single counter, seq,
 * numbers accounts, order ids and channel uids alike. A pending deletion becomes status 2 only
 * when account() next looks up the account after cancelTime, and live() then hides that account
 * from most handlers.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's account/payment server (the SDK backend at the string setting
 * SDKBaseUrl, called through api.OssApi) and for the channel's server (anySdkUrl: "/login/" and
 * the order-id path "/order/create/"). One small in-memory HTTP server on 127.0.0.1.
 *
 * Every answer is {code, msg, data} with HTTP 200; code 1 is success, the error codes are those of
 * api.ErrorCode / api.ResultCode. OssApi answers carry the models as the SDK reads them:
 * BaseModel.data is a UserModel, or a wrapper model whose own "data" holds the value
 * (CheckPayModel, SwitchUserModel, DeviceUidList, RoleInfosModel, BindInfoModel,
 * CreateOrderModel). Parameters arrive as query, form fields or a JSON body. "sign" is not checked.
 * Times are epoch seconds.
 */
public class BackendServer {

    /** One account of the SDK backend. */
    public static class Account {
        public String aid;
        public String devId = "";
        public String token = "";
        public String fcmToken = "";
        public String loginTime = "";
        public String lastLoginType = "0";
        public boolean guest;
        /** 0 active, 1 deletion pending until cancelTime, 2 deleted. */
        public int cancelStatus;
        public long cancelTime;
    }

    /** A third-party id (bindType "1" Facebook, "2" Apple, "3" Google) bound to an account. */
    public static class Bind {
        public int id;
        public String aid;
        public String bindType;
        public String thirdUid;
        public long bindTime;
    }

    /** An SDK order ("order"), a pre-register order ("preRegister") or a channel order ("channel"). */
    public static class Order {
        public String kind;
        public String id;
        public String aid;
        public String tradeNo;
        public String productId;
        public String realMoney;
        public boolean verified;
        public String transactionId;
        public Map<String, String> params;
    }

    private final Gson gson = new Gson();
    private HttpServer server;
    private long seq = 100000;
    private long cancelDelay = 7 * 24 * 3600;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, List<String>> guestsByDevice = new HashMap<>();
    private final Map<String, Set<String>> accountsByDevice = new HashMap<>();
    private final Map<String, Bind> binds = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> channelUids = new HashMap<>();
    private final Map<String, String> channelTokens = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private final Map<String, Object[]> failures = new HashMap<>();

    /** Starts on 127.0.0.1 at the port (0: any free port). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL with a trailing '/', as Retrofit needs it for SDKBaseUrl. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The next call to the path (e.g. OssApi.loginPath or "/login/") answers this code and msg. */
    public synchronized void failNext(String path, int code, String msg) {
        failures.put(normalize(path), new Object[]{code, msg});
    }

    /** Seconds between cancelAccount and the deletion taking effect (status 2); 7 days by default. */
    public synchronized void setCancelDelay(long seconds) {
        cancelDelay = seconds;
    }

    public synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized List<Order> getOrders() {
        return new ArrayList<>(orders.values());
    }

    public synchronized List<Account> getAccounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized Account getAccount(String aid) {
        return accounts.get(aid);
    }

    /** The parameters of the last call to the path, or null. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(normalize(path));
    }

    private static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = 200;
        try {
            Map<String, String> params = readParams(exchange);
            // The raw request target: a doubled slash ("//login/") must not read as an authority.
            String path = normalize(URLDecoder.decode(exchange.getRequestURI().toString().split("\\?")[0], StandardCharsets.UTF_8));
            synchronized (this) {
                lastParams.put(path, params);
                Object[] failure = failures.remove(path);
                answer = failure != null ? result((Integer) failure[0], (String) failure[1], null) : route(path, params);
            }
            if (answer == null) {
                status = 404;
                answer = result(-50, "unknown path " + path, null);
            }
        } catch (RuntimeException e) {
            answer = result(500, e.toString(), null);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query parameters, then form fields or the top-level keys of a JSON body, as strings. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        decodeForm(exchange.getRequestURI().getRawQuery(), params);
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.trim().startsWith("{") || (type != null && type.contains("json"))) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonNull()) {
                    params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } else {
            decodeForm(body, params);
        }
        return params;
    }

    private static void decodeForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private String result(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return gson.toJson(answer);
    }

    private String ok(Object data) {
        return result(1, "success", data);
    }

    /** The wrapper models' shape: {"data": value}. */
    private String okWrapped(Object value) {
        Map<String, Object> wrapper = new LinkedHashMap<>();
        wrapper.put("data", value);
        return ok(wrapper);
    }

    private String route(String path, Map<String, String> p) {
        switch (path) {
            case "ossdk/account/regist": return regist(p);
            case "ossdk/account/login": return login(p);
            case "ossdk/account/third/login": return thirdLogin(p);
            case "ossdk/account/guess/account": return okWrapped(newestGuest(p.get("devId")));
            case "ossdk/account/availableAids": return okWrapped(availableGuests(p.get("devId")));
            case "ossdk/account/getBindInfo": return bindInfo(p);
            case "ossdk/account/bind": return bind(p);
            case "ossdk/account/exchangeUid": return exchangeUid(p);
            case "ossdk/account/getLastLoginType": return lastLoginType(p);
            case "ossdk/account/roleInfos": return roleInfos(p);
            case "ossdk/account/updateRegistToken": return updateRegistToken(p);
            case "ossdk/account/cancelAccount": return cancelAccount(p);
            case "ossdk/account/recoverAccount": return recoverAccount(p);
            case "ossdk/common/translate":
            case "ossdk/common/detectTranslate": return translate(p);
            case "ossdk/orders/create": return createOrder(p);
            case "ossdk/orders/verify":
            case "ossdk/orders/new/verify": return verify(p);
            case "ossdk/orders/createPreRegisterOrder": return preRegisterOrder(p);
            case "ossdk/analytics/append":
                events.add(p);
                return ok(null);
            case "login": return channelLogin(p);
            case "order/create": return channelOrder(p);
            default: return null;
        }
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String next() {
        return String.valueOf(++seq);
    }

    /** The account, with a pending deletion turned into status 2 once its time has come. */
    private Account account(String aid) {
        Account account = aid == null ? null : accounts.get(aid);
        if (account != null && account.cancelStatus == 1 && now() >= account.cancelTime) {
            account.cancelStatus = 2;
        }
        return account;
    }

    private Account live(String aid) {
        Account account = account(aid);
        return account == null || account.cancelStatus == 2 ? null : account;
    }

    private Account newAccount(String devId, boolean guest, String loginType) {
        Account account = new Account();
        account.aid = next();
        account.guest = guest;
        account.lastLoginType = loginType;
        accounts.put(account.aid, account);
        if (guest) {
            guestsByDevice.computeIfAbsent(devId, k -> new ArrayList<>()).add(account.aid);
        }
        return account;
    }

    /** Issues a new token and answers the account as a UserModel. */
    private String loggedIn(Account account, String devId, String loginType) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.loginTime = String.valueOf(now());
        account.devId = devId;
        if (!loginType.isEmpty()) {
            account.lastLoginType = loginType;
        }
        accountsByDevice.computeIfAbsent(devId, k -> new LinkedHashSet<>()).add(account.aid);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("aid", account.aid);
        user.put("devId", account.devId);
        user.put("token", account.token);
        user.put("loginTime", account.loginTime);
        user.put("fcmToken", account.fcmToken);
        user.put("cancelStatus", account.cancelStatus);
        user.put("cancelTime", account.cancelTime);
        return ok(user);
    }

    private List<String> availableGuests(String devId) {
        List<String> aids = new ArrayList<>();
        for (String aid : guestsByDevice.getOrDefault(devId, new ArrayList<>())) {
            if (live(aid) != null) {
                aids.add(aid);
            }
        }
        return aids;
    }

    private String newestGuest(String devId) {
        List<String> aids = availableGuests(devId);
        return aids.isEmpty() ? "" : aids.get(aids.size() - 1);
    }

    /** A new guest of the device; without isConfirm=1 a device that has one gets -53. */
    private String regist(Map<String, String> p) {
        String devId = str(p, "devId");
        if (devId.isEmpty()) {
            return result(-50, "参数错误", null);
        }
        if (!"1".equals(p.get("isConfirm")) && !newestGuest(devId).isEmpty()) {
            return result(-53, "该设备已存在游客账号", null);
        }
        return loggedIn(newAccount(devId, true, "0"), devId, "0");
    }

    private String login(Map<String, String> p) {
        Account account = account(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        return loggedIn(account, str(p, "devId"), str(p, "bindType"));
    }

    private String thirdCheck(String thirdUid, String thirdToken, String bindType) {
        if (thirdUid.isEmpty()) {
            return result(-105, "三方账号无效", null);
        }
        if (!bindType.equals("1") && !bindType.equals("2") && !bindType.equals("3")) {
            return result(-106, "绑定类型无效", null);
        }
        if (thirdToken.isEmpty()) {
            return result(-107, "三方验证失败", null);
        }
        return null;
    }

    /** Logs in the account bound to the third id, creating and binding a new one the first time. */
    private String thirdLogin(Map<String, String> p) {
        String thirdUid = str(p, "thirdUid");
        String bindType = str(p, "bindType");
        String error = thirdCheck(thirdUid, str(p, "thirdToken"), bindType);
        if (error != null) {
            return error;
        }
        Bind bind = binds.get(bindType + ":" + thirdUid);
        Account account = bind == null ? null : account(bind.aid);
        if (account == null) {
            account = newAccount(str(p, "devId"), false, bindType);
            addBind(account.aid, bindType, thirdUid);
        }
        return loggedIn(account, str(p, "devId"), bindType);
    }

    private void addBind(String aid, String bindType, String thirdUid) {
        Bind bind = new Bind();
        bind.id = binds.size() + 1;
        bind.aid = aid;
        bind.bindType = bindType;
        bind.thirdUid = thirdUid;
        bind.bindTime = now();
        binds.put(bindType + ":" + thirdUid, bind);
    }

    /** The account's binds as BindInfoModel.DataBean entries. */
    private String bindList(String aid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Bind bind : binds.values()) {
            if (bind.aid.equals(aid)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", bind.id);
                item.put("aid", bind.aid);
                item.put("bindType", bind.bindType);
                item.put("thirdUid", bind.thirdUid);
                item.put("bindTime", bind.bindTime);
                item.put("status", 1);
                item.put("createTime", bind.bindTime);
                list.add(item);
            }
        }
        return okWrapped(list);
    }

    private String bindInfo(Map<String, String> p) {
        Account account = live(p.get("aid"));
        return account == null ? result(-9, "用户不存在！", null) : bindList(account.aid);
    }

    /** -104 when the third id is bound to another account, -103 when this one has that type already. */
    private String bind(Map<String, String> p) {
        Account account = live(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        String thirdUid = str(p, "thirdUid");
        String bindType = str(p, "bindType");
        String error = thirdCheck(thirdUid, str(p, "thirdToken"), bindType);
        if (error != null) {
            return error;
        }
        Bind existing = binds.get(bindType + ":" + thirdUid);
        if (existing != null && !existing.aid.equals(account.aid)) {
            return result(-104, "三方账号已绑定", null);
        }
        for (Bind bind : binds.values()) {
            if (bind.aid.equals(account.aid) && bind.bindType.equals(bindType)) {
                return result(-103, "重复绑定", null);
            }
        }
        addBind(account.aid, bindType, thirdUid);
        account.guest = false;
        return bindList(account.aid);
    }

    /** The account that the third id is bound to: the client switches its stored user to it. */
    private String exchangeUid(Map<String, String> p) {
        Bind bind = binds.get(str(p, "bindType") + ":" + str(p, "thirdUid"));
        Account account = bind == null ? null : live(bind.aid);
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        account.lastLoginType = bind.bindType;
        return okWrapped(account.aid);
    }

    private String lastLoginType(Map<String, String> p) {
        Account account = live(p.get("aid"));
        return account == null ? result(-9, "用户不存在！", null) : okWrapped(account.lastLoginType);
    }

    /** The accounts that have logged in on the device ("url" is the game's player url). */
    private String roleInfos(Map<String, String> p) {
        Set<String> aids = accountsByDevice.get(str(p, "devId"));
        if (aids == null) {
            return result(-9, "用户不存在！", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String aid : aids) {
            Account account = live(aid);
            if (account != null) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("aid", account.aid);
                item.put("loginType", account.lastLoginType);
                item.put("loginTime", account.loginTime);
                list.add(item);
            }
        }
        return okWrapped(list);
    }

    private String updateRegistToken(Map<String, String> p) {
        Account account = live(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        account.fcmToken = str(p, "token");
        return ok(null);
    }

    /** Deletion takes effect cancelDelay seconds later; data is that time. */
    private String cancelAccount(Map<String, String> p) {
        Account account = live(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        if (account.cancelStatus == 0) {
            account.cancelStatus = 1;
            account.cancelTime = now() + cancelDelay;
            account(account.aid);
        }
        return okWrapped(String.valueOf(account.cancelTime));
    }

    private String recoverAccount(Map<String, String> p) {
        Account account = live(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        if (account.cancelStatus == 0) {
            return result(-50, "参数错误", null);
        }
        account.cancelStatus = 0;
        account.cancelTime = 0;
        return ok(null);
    }

    /** A deterministic stand-in translation: the text tagged with the target language. */
    private String translate(Map<String, String> p) {
        String text = str(p, "text");
        if (text.isEmpty()) {
            return result(-50, "参数错误", null);
        }
        String language = p.containsKey("tarLanguage") ? p.get("tarLanguage") : str(p, "targetLanguage");
        return okWrapped("[" + language + "] " + text);
    }

    private Order findOrder(String kind, String key, String value) {
        for (Order order : orders.values()) {
            if (order.kind.equals(kind) && value.equals("tradeNo".equals(key) ? order.tradeNo : order.transactionId)) {
                return order;
            }
        }
        return null;
    }

    private Order newOrder(String kind, String prefix, String aid, Map<String, String> p) {
        Order order = new Order();
        order.kind = kind;
        order.id = prefix + next();
        order.aid = aid;
        order.tradeNo = str(p, "tradeNo");
        order.productId = str(p, "productId");
        order.realMoney = str(p, "realMoney");
        order.params = p;
        orders.put(order.id, order);
        return order;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Answers the order with its dpsTradeNo; a repeated tradeNo is the same order or 505. */
    private String createOrder(Map<String, String> p) {
        Account account = live(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        if (str(p, "tradeNo").isEmpty() || str(p, "productId").isEmpty()) {
            return result(-50, "参数错误", null);
        }
        Order order = findOrder("order", "tradeNo", p.get("tradeNo"));
        if (order != null && !(order.aid.equals(account.aid) && order.productId.equals(p.get("productId")))) {
            return result(505, "订单已存在！", null);
        }
        if (order == null) {
            order = newOrder("order", "DPS", account.aid, p);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("merchantId", number(str(p, "merchantId")));
        data.put("gameId", number(str(p, "gameId")));
        data.put("aid", order.aid);
        data.put("tradeNo", order.tradeNo);
        data.put("dpsTradeNo", order.id);
        data.put("productId", order.productId);
        data.put("extensionInfo", p.get("extensionInfo"));
        return okWrapped(data);
    }

    /** The order must exist (-10), belong to the aid and match the money (501), once (503). */
    private String verify(Map<String, String> p) {
        Order order = orders.get(str(p, "dpsTradeNo"));
        if (order == null || !order.kind.equals("order")) {
            return result(-10, "订单不存在！", null);
        }
        boolean moneyMatches = order.realMoney.isEmpty() || str(p, "realMoney").isEmpty() || order.realMoney.equals(p.get("realMoney"));
        if (!order.aid.equals(p.get("aid")) || !moneyMatches || str(p, "token").isEmpty()) {
            return result(501, "支付验证失败", null);
        }
        if (order.verified) {
            return result(503, "非法重复验证！", null);
        }
        order.verified = true;
        order.transactionId = str(p, "transactionId");
        return okWrapped(order.id);
    }

    /** A store purchase made before the order flow; the same purchase token is the same order. */
    private String preRegisterOrder(Map<String, String> p) {
        Account account = live(p.get("aid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        if (str(p, "token").isEmpty() || str(p, "productId").isEmpty()) {
            return result(-50, "参数错误", null);
        }
        Order order = findOrder("preRegister", "token", p.get("token"));
        if (order == null) {
            order = newOrder("preRegister", "PRE", account.aid, p);
            order.transactionId = p.get("token");
            order.verified = true;
        }
        return okWrapped(order.id);
    }

    /** Channel "/login/": the SDK aid (uid) and its current token for the channel's uid and sdkToken. */
    private String channelLogin(Map<String, String> p) {
        Account account = live(p.get("uid"));
        if (account == null) {
            return result(-9, "用户不存在！", null);
        }
        if (account.token.isEmpty() || !account.token.equals(p.get("token"))) {
            return result(-4, "token校验失败！", null);
        }
        String uid = channelUids.computeIfAbsent(account.aid, k -> "8" + next());
        String sdkToken = UUID.randomUUID().toString().replace("-", "");
        channelTokens.put(uid, sdkToken);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("sdkToken", sdkToken);
        return ok(data);
    }

    /** Channel order id for the game's pay; uid must be a channel uid from "/login/". */
    private String channelOrder(Map<String, String> p) {
        String uid = str(p, "uid");
        if (!channelTokens.containsKey(uid)) {
            return result(-9, "用户不存在！", null);
        }
        if (str(p, "tradeNo").isEmpty() || str(p, "productId").isEmpty()) {
            return result(-50, "参数错误", null);
        }
        Order order = findOrder("channel", "tradeNo", p.get("tradeNo"));
        if (order != null && !order.aid.equals(uid)) {
            return result(505, "订单已存在！", null);
        }
        if (order == null) {
            order = newOrder("channel", "CH", uid, p);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", order.id);
        data.put("tradeNo", order.tradeNo);
        data.put("uid", uid);
        data.put("productId", order.productId);
        data.put("payMoney", str(p, "payMoney"));
        return ok(data);
    }
}
