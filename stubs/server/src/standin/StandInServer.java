// Stand-in for the app's HTTP server, the three SIM card platforms and the update file, none of which can
// be reached from here. One small in-process server on a port of this machine: it keeps users, device
// bindings, adverts, uploaded payment messages and card data for real. Tests start it, and so does the
// README's run command; Contract.SERVER points the app at url().
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    /** A user as the app's User model reads it. */
    public static class User {
        public int user_id;
        public String mobile;
        public int device_id;
        public int state = 1;
    }

    public final Map<String, User> usersByMobile = new HashMap<>();
    /** device number -> mobile of the user it is bound to */
    public final Map<String, String> bindings = new HashMap<>();
    /** user id -> advert text */
    public final Map<Integer, String> adverts = new HashMap<>();
    /** device number -> messages uploaded for it, "platform:content" */
    public final Map<String, List<String>> messages = new HashMap<>();
    /** card token -> end date (yyyy-MM-dd), one map per platform; shipped empty: no paid-up card */
    public final Map<String, String> cards1 = new HashMap<>(), cards2 = new HashMap<>(), cardsQuectel = new HashMap<>();
    public String verName = "1.0", verContent = "";

    private final HttpServer http;
    private final Gson gson = new Gson();

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath();
        Object answer;
        switch (path) {
            case "/api/device/bind": answer = bind(p.get("user_mobile"), p.get("device_num")); break;
            case "/api/device/unbind": answer = unbind(p.get("user_mobile")); break;
            case "/api/msg/upload": answer = upload(p.get("user_id"), p.get("platform"), p.get("content")); break;
            case "/api/advert/set": answer = advert(p.get("user_id"), p.get("content")); break;
            case "/api/advert/unset": answer = advert(p.get("user_id"), null); break;
            case "/simcard/v1/card_info": answer = card(cards1, "charging_end_date", p.get("token")); break;
            case "/simcard/v2/card_info": answer = card(cards2, "charging_end_date", p.get("token")); break;
            case "/quectel/card/detail": answer = card(cardsQuectel, "expiryDate", p.get("token")); break;
            case "/AudioHelper/SLB-A03-4G/ver.txt": answer = Map.of("ver_name", verName, "ver_content", verContent); break;
            default: answer = null;
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private Object bind(String mobile, String device) {
        if (mobile == null || device == null || device.isEmpty()) return result(400, "参数错误", null);
        String owner = bindings.get(device);
        if (owner != null && !owner.equals(mobile)) return result(400, "设备已被其他用户绑定", null);
        User user = usersByMobile.computeIfAbsent(mobile, m -> {
            User u = new User();
            u.user_id = usersByMobile.size() + 1;
            u.mobile = m;
            return u;
        });
        bindings.values().remove(mobile);
        bindings.put(device, mobile);
        user.device_id = device.hashCode() & 0x7fffffff;
        return result(200, "绑定成功", user);
    }

    private Object unbind(String mobile) {
        User user = usersByMobile.get(mobile);
        if (user == null || !bindings.values().remove(mobile)) return result(400, "未绑定设备", null);
        user.device_id = 0;
        return result(200, "解绑成功", null);
    }

    private User userById(String userId) {
        for (User u : usersByMobile.values()) if (String.valueOf(u.user_id).equals(userId)) return u;
        return null;
    }

    private String deviceOf(String userId) {
        User u = userById(userId);
        if (u != null) {
            for (Map.Entry<String, String> e : bindings.entrySet()) if (e.getValue().equals(u.mobile)) return e.getKey();
        }
        return null;
    }

    private Object upload(String userId, String platform, String content) {
        String device = deviceOf(userId);
        if (device == null || content == null) return result(400, "未绑定设备", null);
        messages.computeIfAbsent(device, d -> new ArrayList<>()).add(platform + ":" + content);
        return result(200, "ok", null);
    }

    private Object advert(String userId, String content) {
        User u = userById(userId);
        if (u == null) return result(400, "用户不存在", null);
        if (content == null) adverts.remove(u.user_id); else adverts.put(u.user_id, content);
        return result(200, "ok", null);
    }

    private Object card(Map<String, String> cards, String field, String token) {
        String date = token == null ? null : cards.get(token);
        return date == null ? result(404, "无此卡", null) : result(200, "ok", Map.of(field, date));
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
