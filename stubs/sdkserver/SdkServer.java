/*
 * Requests pass from exchange, which merges the query and body form fields (the body wins on a
 * repeated key), into the synchronized answer method. It serves config, login, changePassword,
 * queryCode and sendMsg without a token, and routes any other ac only once its token is found.
 * Each login, password change or refresh issues a new token and drops the account's previous one,
 * so an older token then gets code 100. An exception raised while answering becomes a code-0
 * reply, and error replies still go out with HTTP status 200. The constructor starts listening at
 * once and numbers users from 10001 in argument order, while smsCode and role let a test read what
 * the SDK sent.
 */
package sdkserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game SDK's server, which can't be had here: one small HTTP server (JDK only)
 * on 127.0.0.1 that answers every request the SDK's tasks post, routed by "ac". It decrypts the
 * AES/ECB "value" parameter, checks signs, passwords, tokens and SMS codes, keeps accounts, ID
 * cards, sub-accounts and roles in memory, encrypts the float-ball data, and answers code 100 for
 * a token it does not know. Each answer is {code, message, data}, computed from the request.
 * Start: java sdkserver.SdkServer PORT APP_ID LOGIN_KEY user:password...
 */
public final class SdkServer {
    private static final byte[] AES_KEY = "tellerel#sdk2023".getBytes(StandardCharsets.UTF_8);
    private static final String SMS_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final String appId;
    private final String loginKey;
    private final String memberId;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    /** sessionid -> 短信验证码 */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> memberCodes = new HashMap<>();

    private static final class Account {
        String name;
        String password;
        String uid;
        String token;
        String realName = "";
        String idCard = "";
        String role;
        final List<String> smalls = new ArrayList<>();
    }

    public SdkServer(int port, String appId, String loginKey, String... users) throws Exception {
        this.appId = appId;
        this.loginKey = loginKey;
        this.memberId = md5(appId).substring(0, 8);
        for (String user : users) {
            String[] pair = user.split(":", 2);
            Account account = new Account();
            account.name = pair[0];
            account.password = pair[1];
            account.uid = String.valueOf(10001 + accounts.size());
            accounts.put(account.name, account);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        new SdkServer(Integer.parseInt(args[0]), args[1], args[2], Arrays.copyOfRange(args, 3, args.length));
        System.out.println("SDK server stand-in on http://127.0.0.1:" + args[0]);
    }

    public void stop() {
        http.stop(0);
    }

    /** The code "sent" by SMS for this session, as the phone would show it. */
    public synchronized String smsCode(String sessionId) {
        return smsCodes.get(sessionId);
    }

    /** The last role that this user's game uploaded (JSON). */
    public synchronized String role(String userName) {
        return accounts.get(userName).role;
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        Map<String, Object> answer;
        try {
            answer = answer(params);
        } catch (Exception e) {
            answer = reply(0, "请求错误: " + e.getMessage(), null);
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> answer(Map<String, String> p) throws Exception {
        if (p.containsKey("value")) {
            p.putAll(GSON.fromJson(aes(Cipher.DECRYPT_MODE, p.get("value")), Map.class));
        }
        String ac = String.valueOf(p.get("ac"));
        switch (ac) {
            case "config":
                return appId.equals(p.get("appid")) ? reply(1, "ok", Map.of("member_id", memberId))
                        : reply(0, "appid 错误", null);
            case "login": {
                if (!signed(p, "user_name", "passwd", "appid")) {
                    return reply(0, "签名错误", null);
                }
                Account account = accounts.get(p.get("user_name"));
                if (account == null || !account.password.equals(p.get("passwd"))) {
                    return reply(0, "用户名或密码错误", null);
                }
                return reply(1, "登录成功", newToken(account));
            }
            case "changePassword": {
                if (!signed(p, "user_name", "repasswd", "passwd", "appid", "member_id")) {
                    return reply(0, "签名错误", null);
                }
                Account account = accounts.get(p.get("user_name"));
                if (account == null) {
                    return reply(0, "用户不存在", null);
                }
                if (p.get("passwd").isEmpty() || !p.get("passwd").equals(p.get("repasswd"))) {
                    return reply(0, "两次密码不一致", null);
                }
                account.password = p.get("passwd");
                return reply(1, "修改成功", newToken(account));
            }
            case "queryCode":
                return reply(1, "ok", memberCodes.computeIfAbsent(String.valueOf(p.get("member_id")), k -> digits(6)));
            case "sendMsg": {
                if (!md5(p.get("phone") + p.get("type") + p.get("time") + SMS_SIGN_KEY).equals(p.get("sign"))) {
                    return reply(0, "签名错误", null);
                }
                if (!String.valueOf(p.get("phone")).matches("1\\d{10}")) {
                    return reply(0, "手机号错误", null);
                }
                String sessionId = UUID.randomUUID().toString();
                smsCodes.put(sessionId, digits(6));
                System.out.println("SMS to " + p.get("phone") + ": " + smsCodes.get(sessionId));
                return reply(1, "发送成功", sessionId);
            }
            default:
                break;
        }
        Account account = tokens.get(String.valueOf(p.get("token")));
        if (account == null) {
            return reply(100, "登录已失效, 请重新登录", null);
        }
        switch (ac) {
            case "verifyToken":
                return reply(1, "ok", account.uid);
            case "refreshToken":
                return reply(1, "ok", newToken(account));
            case "setIdCard":
                if (!account.idCard.isEmpty()) {
                    return reply(0, "已实名认证", null);
                }
                return setIdCard(account, p, "实名认证成功");
            case "editIdCard": {
                String code = smsCodes.get(String.valueOf(p.get("sessionid")));
                if (code == null || !code.equals(p.get("code"))) {
                    return reply(0, "验证码错误", null);
                }
                smsCodes.remove(p.get("sessionid"));
                return setIdCard(account, p, "修改成功");
            }
            case "idCardInfo":
                return reply(1, "ok", Map.of("name", account.realName, "idcard", account.idCard));
            case "addNum": {
                String small = String.valueOf(p.get("user_name")).trim();
                if (small.isEmpty() || account.smalls.contains(small)) {
                    return reply(0, "小号已存在或为空", null);
                }
                account.smalls.add(small);
                return reply(1, "添加成功", null);
            }
            case "smallList":
                return reply(1, "ok", account.smalls);
            case "floatInfo": {
                Map<String, Object> ball = new LinkedHashMap<>();
                ball.put("user_name", account.name);
                ball.put("uid", account.uid);
                ball.put("small_num", account.smalls.size());
                ball.put("real_name", !account.idCard.isEmpty());
                return reply(1, "ok", aes(Cipher.ENCRYPT_MODE, GSON.toJson(ball)));
            }
            case "pushRoleInfo":
                if (!account.uid.equals(p.get("uid"))) {
                    return reply(0, "uid 错误", null);
                }
                account.role = p.get("role");
                return reply(1, "ok", null);
            default:
                return reply(0, "未知接口: " + ac, null);
        }
    }

    private Map<String, Object> setIdCard(Account account, Map<String, String> p, String message) {
        String name = String.valueOf(p.get("name")).trim();
        String idCard = String.valueOf(p.get("idcard"));
        if (name.isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
            return reply(0, "姓名或身份证号码错误", null);
        }
        account.realName = name;
        account.idCard = idCard;
        return reply(1, message, null);
    }

    private Map<String, Object> newToken(Account account) throws Exception {
        tokens.remove(account.token);
        account.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(account.token, account);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", account.uid);
        user.put("token", account.token);
        user.put("real_name", account.realName);
        user.put("id_card", account.idCard);
        user.put("pi", account.idCard.isEmpty() ? "" : md5(account.uid + account.idCard));
        return user;
    }

    private boolean signed(Map<String, String> p, String... keys) throws Exception {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(p.get(key));
        }
        return md5(text + loginKey).equals(p.get("sign"));
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static String digits(int n) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < n; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String aes(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(AES_KEY, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
