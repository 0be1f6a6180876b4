// Stand-in for the platform server (sign-in, orders, heartbeat): started in-process by tests and
// examples, it speaks the SDK's RSA-wrapped JSON protocol and holds users and orders in memory.
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class PlatformServer {
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEASoEXANg3ADbcm+7qCROrRojSV5e5UV/kyuDieZ3ZMrbwqHcV977AEon/teJ/B82dVq5zbsiEOvuOkycKnUoSrRn4rulOomLKPZ0uyYJClKPPWswwLIXM57BV5iVqY9mwLdMZ5COYUNzx8s+VD+Ptog628PR36QEfxaqUBQBaHaXAMmv0CgMDPHEYtXIM42i7PtbEoaLLsBIVZE4vvtP0E6mjB1mTJYfHgaO8DDnYFHNkTcJcHwAIC3sEOduU/vlbhjH/U4kMHwX+UiaalV24xY3tqW2cvVU68Ydci7iyVV7yesEj7hhT8oWUDPAnXRgN4vtzy0vXK++MJjo7ou9J9uXbLxI4rx3fPYXOCLZBDHl+ivQAQtwYxBPaKHtyIake9Kw7vIWOkswneb+H463vn5qEKw++ldFQWb8Ytn6jPVTdjMkjO92tpaxQQBx+d3jFCELd9wU6+U4/dkw9cDRVycHAn0I/iL6rSWVxOMkaicQogHIlDF4eFyRcOroreSgEFSLjA5L/ZdkjShMEhzQ6Np8CJnKlmRIqd7hB58uJ7oapxhYMxRCo5vBSZvPvY05inUMPAA341qpVSabMUCn+8QJgeJ5tA1WNW4lHcITGJBcVAKiXTmOgLoW1KsxrbdyP5fQx6c0J5yUUwF7+VsP48Fc3tsAF/2Vs/xP44vKF6PA3pxZhh/nq+L+rHuTfW5qeMqY6XtNxCaN0juYGgS/l3yfZ3A2s6CmFnFUcCubGtezzpVs69wbPXWDrIHrnaIc04F+JYGLqYPEMZqaCfOhFseTzqHttbiyA";
    private static final String HEARTBEAT = "/report/heartbeat", REPORT = "/user/s/report";
    private static final String EXPIRED = "登录已过期，请重新登录";
    /**
     * A POST to any path outside this set makes respond return null, which handle answers with 404
     * "not found".
     */
    private static final Set<String> PATHS = Set.of("/user/s/init", "/user/s/visitor", "/user/s/oneKey",
            "/user/s/login", "/user/s/token", "/user/s/sendCode", "/user/s/bindPhone", "/user/s/realName",
            "/user/s/float", REPORT, "/fusion-user/fusion/login", "/fusion-order/fusion/order/create",
            "/fusion-order/fusion/order/check", "/fusion-order/fusion/order/notify", HEARTBEAT);

    private static class User {
        long id;
        String name, password, token, phone = "";
        int age, areaCode = 86;
    }

    private final String packageName;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> ftokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), offline = new HashMap<>();
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<String, List<JSONObject>> requests = new HashMap<>();
    private final Map<String, JSONObject> refusals = new HashMap<>();
    private HttpServer server;
    private int port, nextOrder = 100001;
    private long nextUserId = 10001;
    private String lastOrderNo;
    private String[] floatInfo; // null: the default pages under getBase()
    private int isOpenedVerify = 1, antiMode = 1, isHoliday = 0;
    private int visitorOn = 1, visitorAutoLogin = 1, visitorShowP = 0, hasRewards = 1;
    private JSONObject extra;

    /** A server for 127.0.0.1:port; packageName is the app's, used to check the report's sec. */
    public PlatformServer(int port, String packageName) {
        this.port = port;
        this.packageName = packageName;
    }

    /** Starts listening (port 0 picks a free port, see getBase()). */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    /** Stops at once and frees the port. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    /** The server's address, "http://127.0.0.1:port". */
    public synchronized String getBase() {
        return "http://127.0.0.1:" + port;
    }

    /** The last code /user/s/sendCode sent to that phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks an order paid: check and notify answer code 0 for it. */
    public synchronized void markPaid(String orderNo) {
        paid.add(orderNo);
    }

    /** From now on that user's heartbeats answer offline 1 with msg. */
    public synchronized void putOffline(String userId, String msg) {
        offline.put(userId, msg == null ? "" : msg);
    }

    /** Sets the antiAddiction block of login data. */
    public synchronized void setAntiAddiction(int isOpenedVerify, int mode, int isHoliday) {
        this.isOpenedVerify = isOpenedVerify;
        this.antiMode = mode;
        this.isHoliday = isHoliday;
    }

    /** Sets floatInfo of login data; a null leaves its key out, all null leave floatInfo out. */
    public synchronized void setFloatInfo(String popup, String account, String customer, String sidebar) {
        floatInfo = new String[] {popup, account, customer, sidebar};
    }

    /** Sets what /user/s/init answers. */
    public synchronized void setVisitor(int on, int autoLogin, int showP) {
        visitorOn = on;
        visitorAutoLogin = autoLogin;
        visitorShowP = showP;
    }

    /** Sets what /user/s/float answers. */
    public synchronized void setHasRewards(int hasRewards) {
        this.hasRewards = hasRewards;
    }

    /** A json object that every encrypted answer carries as "extra" from now on; null for none. */
    public synchronized void setExtra(String jsonObjectOrNull) {
        try {
            extra = jsonObjectOrNull == null ? null : new JSONObject(jsonObjectOrNull);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The next request to path answers this refusal instead. */
    public synchronized void refuseNext(String path, int code, String msg) {
        refusals.put(path, fail(code, msg));
    }

    /** The next request to path answers code 0 with this data (a json object) instead. */
    public synchronized void answerNext(String path, String data) throws JSONException {
        refusals.put(path, ok(new JSONObject(data)));
    }

    /** Adds a user (null password or phone: none) and returns its userId. */
    public synchronized long addUser(String userName, String password, int age, String phone) {
        User u = newUser(userName, password == null ? "" : password);
        u.age = age;
        u.phone = phone == null ? "" : phone;
        return u.id;
    }

    /** The user's fields as json, or null for an unknown userId. */
    public synchronized JSONObject user(long userId) {
        User u = users.get(userId);
        return u == null ? null : json("userId", u.id, "userName", u.name, "password", u.password,
                "token", u.token, "age", u.age, "phone", u.phone, "areaCode", u.areaCode);
    }

    /** Decrypted request bodies received on path, in order (for the report path its content). */
    public synchronized List<JSONObject> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, List.of()));
    }

    /** The orderNo of the last order created, or null. */
    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    /**
     * Any GET under /page/ echoes its raw path as HTML; elsewhere only POST reaches respond, so
     * other methods get 404, and a bad body or crypto error gives 500 with the exception text.
     */
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod(), out = null;
            if (method.equals("GET") && path.startsWith("/page/")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><head><title>Platform page</title></head><body>"
                        + ex.getRequestURI().getRawPath() + "</body></html>");
                return;
            }
            try {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out = method.equals("POST") ? respond(path, new JSONObject(body)) : null;
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e));
                return;
            }
            send(ex, out == null ? 404 : 200, "application/json; charset=utf-8", out == null ? "not found" : out);
        }
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private synchronized String respond(String path, JSONObject body) throws Exception {
        boolean heartbeat = path.equals(HEARTBEAT), report = path.equals(REPORT);
        if (!PATHS.contains(path)) return null;
        String content = body.optString("content");
        // Heartbeat bodies are plain JSON; every other path carries Base64 RSA ciphertext in
        // content, decrypted before it is logged in requests.
        JSONObject req = heartbeat ? body : new JSONObject(rsa(Cipher.DECRYPT_MODE, content));
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(req);
        // A staged refusal or answer is used once and removed, and it also skips the report's sec
        // check.
        JSONObject answer = refusals.remove(path);
        // sec must equal the SHA-256 hex of the still-encrypted content followed by packageName.
        if (answer == null && report && !sha256Hex(content + packageName).equals(body.optString("sec"))) {
            answer = fail(1, "sec error");
        }
        if (answer == null) answer = answer(path, req);
        // Heartbeat and report answers go back as plain JSON without extra; all others are
        // encrypted and wrapped in content.
        if (heartbeat || report) return answer.toString();
        if (extra != null) answer.put("extra", extra);
        return json("content", rsa(Cipher.ENCRYPT_MODE, answer.toString())).toString();
    }

    private JSONObject answer(String path, JSONObject req) {
        // Tokens are 32 random hex characters, so a request without a token finds no user, and
        // paths that need one answer 2117.
        User u = users.values().stream().filter(x -> x.token.equals(req.optString("token"))).findFirst().orElse(null);
        switch (path) {
            case "/user/s/init":
                return ok(json("visitorOn", visitorOn, "visitorAutoLogin", visitorAutoLogin, "visitorShowP", visitorShowP));
            case "/user/s/visitor":
                return ok(loginData(newUser(null, ""), null));
            case "/user/s/oneKey": {
                StringBuilder pw = new StringBuilder();
                for (int i = 0; i < 8; i++) pw.append(Character.forDigit(random.nextInt(36), 36));
                return ok(loginData(newUser("u", pw.toString()), pw.toString()));
            }
            case "/user/s/login": {
                String name = req.optString("userName"), pw = req.optString("password");
                User found = users.values().stream().filter(x -> x.name.equals(name)).findFirst().orElse(null);
                if (found == null || pw.isEmpty() || !found.password.equals(pw)) return fail(1001, "账号或密码错误");
                return ok(loginData(found, null));
            }
            case "/user/s/token":
                return u == null ? fail(2117, EXPIRED) : ok(loginData(u, null));
            case "/user/s/sendCode":
                smsCodes.put(req.optString("phone"), String.format("%06d", random.nextInt(1_000_000)));
                return ok(null);
            case "/user/s/bindPhone": {
                String phone = req.optString("phone");
                if (u == null) return fail(2117, EXPIRED);
                if (!req.optString("code").equals(smsCodes.get(phone))) return fail(1, "验证码错误");
                u.phone = phone;
                u.areaCode = req.optInt("areaCode", 86);
                return ok(json("phone", u.phone, "areaCode", u.areaCode));
            }
            case "/user/s/realName":
                return u == null ? fail(2117, EXPIRED) : realName(u, req.optString("idCard"));
            case "/user/s/float":
                return ok(json("hasRewards", hasRewards));
            case REPORT:
                return ok(null);
            case "/fusion-user/fusion/login": {
                if (u == null) return fail(2117, EXPIRED);
                String ftoken = randomHex();
                ftokens.put(ftoken, u.id);
                return ok(json("ftoken", ftoken, "userId", u.id));
            }
            case "/fusion-order/fusion/order/create":
                return createOrder(req);
            case "/fusion-order/fusion/order/check":
            case "/fusion-order/fusion/order/notify": {
                String orderNo = req.optString("orderNo");
                return paid.contains(orderNo) ? ok(json("orderNo", orderNo)) : fail(1, "unpaid");
            }
            case HEARTBEAT: {
                String msg = offline.get(req.optString("userId"));
                return json("code", 0, "msg", msg == null ? "" : msg, "data", json("offline", msg == null ? 0 : 1));
            }
            default:
                return fail(404, "not found");
        }
    }

    private static JSONObject realName(User u, String idCard) {
        LocalDate today = LocalDate.now(), birth = null;
        try {
            // Characters 6 to 13 are read as yyyyMMdd; e.g. digits 20000101 there give the whole
            // years from 2000-01-01 to today, while an impossible date or a future one is refused.
            if (idCard.matches("\\d{17}[\\dXx]")) {
                birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            }
        } catch (RuntimeException ignored) {
            // no valid date
        }
        if (birth == null || birth.isAfter(today)) return fail(1, "身份证号码有误");
        u.age = Period.between(birth, today).getYears();
        return ok(json("age", u.age));
    }

    private JSONObject createOrder(JSONObject req) {
        Long userId = ftokens.get(req.optString("ftoken"));
        if (userId == null) return fail(2117, EXPIRED);
        if (!(req.optDouble("amount", 0) > 0)) return fail(1, "金额错误");
        // Age stays 0 until realName sets it or addUser gives one, so an order needs that first.
        if (users.get(userId).age == 0) return fail(2, "请先完成实名认证");
        lastOrderNo = "SO" + nextOrder++;
        orders.put(lastOrderNo, req);
        return ok(json("orderNo", lastOrderNo, "orderUrl", getBase() + "/page/pay?orderNo=" + lastOrderNo));
    }

    private User newUser(String name, String password) {
        User u = new User();
        u.id = nextUserId++;
        // A null name gives "guest" plus the id and the name "u" gives "u" plus the id, e.g. id
        // 10003 becomes guest10003 or u10003.
        u.name = name == null ? "guest" + u.id : name.equals("u") ? "u" + u.id : name;
        u.password = password;
        u.token = randomHex();
        users.put(u.id, u);
        return u;
    }

    private JSONObject loginData(User u, String password) {
        String b = getBase();
        String[] f = floatInfo != null ? floatInfo : new String[] {"1|" + b + "/page/notice",
                b + "/page/account?from=sdk", b + "/page/customer?from=sdk", b + "/page/side?from=sdk"};
        JSONObject fi = json("popup", f[0], "account", f[1], "customer", f[2], "sidebar", f[3]);
        // With no phone bound, band is 1 and areaCode is left out.
        boolean noPhone = u.phone.isEmpty();
        return json("userId", u.id, "token", u.token, "userName", u.name, "age", u.age, "phone", u.phone,
                "areaCode", noPhone ? null : u.areaCode, "password", password, "band", noPhone ? 1 : 0,
                "antiAddiction", json("isOpenedVerify", isOpenedVerify, "antiAddicationMode", antiMode, "isHoliday", isHoliday),
                "floatInfo", fi.length() == 0 ? null : fi);
    }

    private String randomHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static JSONObject ok(JSONObject data) {
        return json("code", 0, "msg", "", "data", data == null ? new JSONObject() : data);
    }

    private static JSONObject fail(int code, String msg) {
        return json("code", code, "msg", msg, "data", new JSONObject());
    }

    // a json object of key, value pairs; null values are left out
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static String sha256Hex(String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    // RSA/ECB/PKCS1Padding with the private key: decrypt Base64 to text, or encrypt text to Base64
    private static String rsa(int mode, String text) throws Exception {
        boolean enc = mode == Cipher.ENCRYPT_MODE;
        byte[] input = enc ? text.getBytes(StandardCharsets.UTF_8) : Base64.getDecoder().decode(text);
        // Chunks of 117 plain bytes each encrypt to one 128-byte block, the PKCS#1 v1.5 limit for
        // a 128-byte modulus; decryption walks the same 128-byte blocks and joins the results.
        int blockSize = enc ? 117 : 128;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        byte[] result = out.toByteArray();
        return enc ? Base64.getEncoder().encodeToString(result) : new String(result, StandardCharsets.UTF_8);
    }
}
