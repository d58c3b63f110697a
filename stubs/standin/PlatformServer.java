/*
 * Requests to /account, /pay/ and /forum are read by form, which merges the URL-encoded body and
 * query into one map. Account requests are routed by their method parameter and pay requests by
 * the path after /pay/, each to a synchronized handler. The account and pay handlers share the
 * same in-memory maps and counter, and each new account or order takes the next number from that
 * one counter. respond sends a handler's text with status 200, or the text of any exception the
 * handler throws with status 500. Forbidden hours wrap over midnight when to is less than from;
 * for example, 22 to 8 forbids hour 23 and hour 3.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's account and pay servers, which cannot be had here. A JDK HttpServer on
 * 127.0.0.1:18080 (the address in src/main/assets/lksdk_config.properties) that answers the SDK's requests in
 * the forms the SDK parses, from its own in-memory state: accounts, guest accounts per device, codes it sent,
 * ID info, play time, orders it created and prepaid cards. No card is valid unless a test adds one.
 * Start it alone with: java -cp target/classes standin.PlatformServer
 */
public class PlatformServer {
    public static final int PORT = 18080;
    /** The login key the SDK loads in LKInit. Passwords arrive encrypted with it (RSA/ECB/NoPadding, the same
     * text gives the same cipher text), so the stand-in, which has no private key, keeps and compares cipher texts. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC0kGMyi0cqxSqlECeXvz6IYlnMSc7RxAfm2cr2Y/h56++uhhr0G1osk+IFgRmTIfLMnv2mKv9bGqO3DV0TTL0UOODq+Q8ewcm0BXQy3KI2J2XAWSSD6Zi7BdYF4CHdmWWkawZqvY01Nw7B2JD4k78sjl0P20QYQrsgnX0jtnyPZQIDAQAB";
    private static final String BASE = "http://127.0.0.1:" + PORT;

    public static class Account {
        public String name, passportId, token, phone, idCard;
        public int type, bindState = 2, playedMinutes;
        String credential, guestPassword;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signKey = new byte[32];
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String[]> cards = new HashMap<>();
    private final List<String[]> orders = new ArrayList<>();
    private int nextId = 10001;
    private int dailyMinutes = 90;
    private int forbiddenFrom = 22, forbiddenTo = 8;

    private PlatformServer() throws IOException {
        random.nextBytes(signKey);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/account", ex -> respond(ex, "application/json", () -> account(form(ex))));
        server.createContext("/pay/", ex -> respond(ex, ex.getRequestURI().getPath().endsWith("/h5") ? "text/html" : "application/json",
                () -> pay(ex.getRequestURI().getPath().substring(5), form(ex))));
        server.createContext("/forum", ex -> respond(ex, "text/html", () -> "<html><body>论坛 " + form(ex).get("gameId") + "</body></html>"));
        server.start();
    }

    public static PlatformServer start() throws IOException {
        return new PlatformServer();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Account and pay server stand-in on " + BASE);
    }

    public void stop() {
        server.stop(0);
    }

    /** A registered official account, as if made on the maker's site. */
    public synchronized Account addAccount(String name, String password) throws Exception {
        Account a = newAccount(name, 1);
        a.credential = encrypt(password);
        return a;
    }

    public synchronized Account account(String name) {
        return accounts.get(name);
    }

    /** A prepaid card worth value yuan. */
    public synchronized void addCard(String cardNo, String password, int value) {
        cards.put(cardNo, new String[] { password, String.valueOf(value), "" });
    }

    /** The code last sent to that phone, as the user reads it from the SMS. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    public synchronized void setDailyMinutes(int minutes) {
        dailyMinutes = minutes;
    }

    /** Minors may not play from hour from to hour to (to may be less than from: over midnight). */
    public synchronized void setForbiddenHours(int from, int to) {
        forbiddenFrom = from;
        forbiddenTo = to;
    }

    private synchronized String account(Map<String, String> p) throws Exception {
        Account a = accounts.get(p.get("userName"));
        switch (String.valueOf(p.get("method"))) {
        case "login":
            if (a == null) return fail("resultCode", "-1", "账号不存在");
            if (!a.credential.equals(p.get("password"))) return fail("resultCode", "-2", "密码错误");
            return loginAnswer(a);
        case "getAccountByMac":
            String device = p.get("deviceId");
            if (device == null || device.isEmpty()) return fail("resultCode", "-1", "设备标识为空");
            Account guest = guests.get(device);
            if (guest == null) {
                guest = newAccount("游客" + nextId, 0);
                guest.guestPassword = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
                guest.credential = encrypt(guest.guestPassword);
                guests.put(device, guest);
            }
            return json("resultCode", "1", "userName", guest.name, "password", guest.guestPassword);
        case "isModifyIDInfos":
            if (a == null) return fail("resultCode", "-1", "账号不存在");
            return json("resultCode", a.idCard != null ? "-1417" : "1");
        case "modifyIDInfos":
            if (a == null) return fail("resultCode", "-1", "账号不存在");
            String idCard = p.get("idCard");
            if (!p.get("realName").matches("\\S+") || birthDay(idCard) == null) return fail("resultCode", "-1", "身份证号码无效");
            a.idCard = idCard;
            return json("resultCode", "1");
        case "getRemainTime":
            Account player = byPassport(p.get("passportId"));
            if (player == null) return fail("resultCode", "-1", "账号不存在");
            if (forbiddenNow()) return json("resultCode", "-12001", "remainTime", "0");
            if ("1".equals(p.get("firstCheck"))) player.playedMinutes++;
            int left = dailyMinutes - player.playedMinutes;
            return left > 0 ? json("resultCode", "1", "remainTime", String.valueOf(left)) : json("resultCode", "-12000", "remainTime", "0");
        case "sendCode":
            String phone = p.get("phone");
            if (a == null || !phone.matches("1\\d{10}")) return fail("resultCode", "-1", "手机号码无效");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(phone, code);
            System.out.println("stand-in SMS to " + phone + ": " + code);
            return json("resultCode", "1");
        case "bindPhone":
            if (a == null || !p.get("code").equals(codes.get(p.get("phone")))) return fail("resultCode", "-1", "验证码错误");
            codes.remove(p.get("phone"));
            a.phone = p.get("phone");
            a.bindState = 1;
            return json("resultCode", "1");
        case "bindAccount":
            Account g = byPassport(p.get("passportId"));
            if (g == null || g.type != 0) return fail("resultCode", "-1", "不是游客账号");
            if (a != null) return fail("resultCode", "-1", "账号已存在");
            accounts.remove(g.name);
            guests.values().remove(g);
            g.name = p.get("userName");
            g.credential = p.get("password");
            g.type = 1;
            accounts.put(g.name, g);
            return loginAnswer(g);
        default:
            return fail("resultCode", "-1", "未知请求");
        }
    }

    private synchronized String pay(String path, Map<String, String> p) throws Exception {
        Account a = accounts.get(p.get("passportName"));
        switch (path) {
        case "alipay/order":
        case "wx/h5":
            int money = parseMoney(p.get("chargeMoney"));
            if (a == null || money <= 0) return fail("result", "0", a == null ? "账号不存在" : "金额无效");
            String orderId = newOrder(a, p.get("gameId"), money);
            if (path.equals("wx/h5")) {
                return "<html><script>location.href='weixin://wap/pay?prepayid=" + orderId + "';</script></html>";
            }
            return json("result", "1", "orderId", orderId, "callback", BASE + "/pay/alipay/notify", "chargeMoney", String.valueOf(money));
        case "alipay/sign":
            String paydata = p.get("paydata");
            if (paydata == null) return fail("result", "0", "缺少支付数据");
            if (orders.stream().noneMatch(o -> paydata.contains("out_trade_no=\"" + o[0] + "\""))) return fail("result", "0", "订单不存在");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
            return json("result", "1", "signature", Base64.getEncoder().encodeToString(mac.doFinal(paydata.getBytes(StandardCharsets.UTF_8))));
        case "lkcard/charge":
            String[] card = cards.get(p.get("cardNo"));
            int charge = parseMoney(p.get("chargeMoney"));
            if (a == null) return fail("result", "0", "账号不存在");
            if (card == null || !card[0].equals(p.get("cardPwd"))) return fail("result", "0", "卡号或密码错误");
            if (!card[2].isEmpty()) return fail("result", "0", "该卡已使用");
            if (charge <= 0 || Integer.parseInt(card[1]) < charge) return fail("result", "0", "卡面额不足");
            card[2] = newOrder(a, p.get("gameId"), charge);
            return json("result", "1");
        case "history":
            StringBuilder list = new StringBuilder();
            for (String[] o : orders) {
                if (o[1].equals(p.get("passportName")) && o[2].equals(p.get("gameId"))) {
                    list.append(list.length() == 0 ? "" : ",").append(json("orderId", o[0], "chargeMoney", o[3], "time", o[4]));
                }
            }
            return "{\"result\":\"1\",\"orders\":[" + list + "]}";
        default:
            return fail("result", "0", "未知请求");
        }
    }

    private Account newAccount(String name, int type) {
        Account a = new Account();
        a.name = name;
        a.type = type;
        a.passportId = String.valueOf(nextId++);
        accounts.put(name, a);
        return a;
    }

    private Account byPassport(String passportId) {
        for (Account a : accounts.values()) {
            if (a.passportId.equals(passportId)) return a;
        }
        return null;
    }

    private String loginAnswer(Account a) {
        a.token = UUID.randomUUID().toString();
        LocalDate birth = birthDay(a.idCard);
        boolean adult = birth != null && Period.between(birth, LocalDate.now()).getYears() >= 18;
        return json("resultCode", "1", "userName", a.name, "passportId", a.passportId, "token", a.token, "userType", String.valueOf(a.type),
                "bindState", String.valueOf(a.bindState), "adult", adult ? "1" : "0", "forbiddentime", forbiddenNow() ? "1" : "0");
    }

    private String newOrder(Account a, String gameId, int money) {
        String orderId = "LK" + System.currentTimeMillis() + (nextId++);
        orders.add(new String[] { orderId, a.name, String.valueOf(gameId), String.valueOf(money),
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) });
        return orderId;
    }

    private boolean forbiddenNow() {
        int h = LocalTime.now().getHour();
        return forbiddenFrom <= forbiddenTo ? h >= forbiddenFrom && h < forbiddenTo : h >= forbiddenFrom || h < forbiddenTo;
    }

    /** The birth day in an 18-character ID card number, or null where the number is not one. */
    private static LocalDate birthDay(String idCard) {
        try {
            return idCard.matches("\\d{17}[\\dXx]") ? LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int parseMoney(String money) {
        try {
            return Integer.parseInt(money);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String fail(String key, String code, String msg) {
        return json(key, code, "msg", msg);
    }

    private static String json(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            String value = kv[i + 1] == null ? "" : kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":\"").append(value).append('"');
        }
        return sb.append('}').toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private interface Answer {
        String get() throws Exception;
    }

    private static void respond(HttpExchange ex, String type, Answer answer) throws IOException {
        byte[] body;
        int status = 200;
        try {
            body = answer.get().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
