// Stands in for the app's backend server (every ApiService endpoint) on a loopback port over HTTPS, for the tests and the
// start command. Its key store (-Dluckykoi.stubKeyStore) is made by the build, which also has the test JVM trust it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private final Gson gson = new Gson();
    private final HttpsServer http;
    private final String baseUrl;
    private final JsonObject db;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> lastBodies = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Random random = new Random();
    private volatile int judgeCondition;

    private StubServer(int port) throws IOException {
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        baseUrl = "https://" + host();
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("luckykoi.stubData", "stubs/backend/data.json"))),
                StandardCharsets.UTF_8);
        db = gson.fromJson(text.replace("{base}", baseUrl), JsonObject.class);
        files.put("/files/update.apk", "luckykoi update package".getBytes(StandardCharsets.UTF_8));
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the given port (0 = any free port), bound to 127.0.0.1 only. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** Start option: [port] [judgeCondition 0|1]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.setJudgeCondition(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("stub backend at " + server.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** host:port, what the app's luckykoi.host setting takes. */
    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    private static SSLContext tls() throws IOException {
        char[] password = "changeit".toCharArray();
        try (java.io.InputStream in = Files.newInputStream(Paths.get(System.getProperty("luckykoi.stubKeyStore")))) {
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void setJudgeCondition(int flag) {
        judgeCondition = flag;
    }

    public String codeFor(String phone) {
        return codes.get(phone);
    }

    /** "METHOD /path?query" of every request received, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Body text of the last request to the path (without query), or null. */
    public String lastBody(String path) {
        return lastBodies.get(path);
    }

    /** The live data (data.json plus users and feedback added since); tests may read or change it. */
    public JsonObject data() {
        return db;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = readAll(ex);
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        lastBodies.put(path, new String(body, StandardCharsets.UTF_8));
        try {
            if (path.startsWith("/files/") || path.startsWith("/page/")) {
                serveFile(ex, path);
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(ex, method, path, params(query), body);
                answer = answer == null ? null : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            if (answer == null) {
                send(ex, 401, "application/json;charset=UTF-8", envelope(401, "登录已失效，请重新登录"));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8", envelope(500, "服务器内部错误"));
        }
    }

    /** Returns the answer object, or null for HTTP 401. */
    private Object route(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) {
        String p = path.replaceAll("^/+", "");
        if (p.startsWith("sms/verificationCode/")) {
            String phone = p.substring("sms/verificationCode/".length());
            if (!phone.matches("1\\d{10}")) {
                return envelope(500, "手机号码格式不正确");
            }
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            System.out.println("code for " + phone + ": " + code);
            return ok("验证码已发送", null);
        }
        if (p.equals("user/register")) {
            JsonObject in = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            String phone = str(in, "phoneNumber");
            String code = str(in, "verificationCode");
            if (code.isEmpty() || !code.equals(codes.get(phone))) {
                return envelope(500, "验证码错误");
            }
            codes.remove(phone);
            JsonObject user = userBy("phoneNumber", phone);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", db.getAsJsonArray("users").size() + 1);
                user.addProperty("phoneNumber", phone);
                user.addProperty("userName", "新用户");
                user.addProperty("userImage", baseUrl + "/files/img/portrait.png");
                user.addProperty("credits", db.get("initialCredits").getAsInt());
                user.addProperty("address", "");
                user.addProperty("identityCard", "");
                user.addProperty("education", 0);
                user.addProperty("job", 0);
                user.addProperty("loanPurpose", 0);
                user.addProperty("createTime", now());
                user.addProperty("updateTime", now());
                db.getAsJsonArray("users").add(user);
            }
            user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            return ok("登录成功", user);
        }
        if (p.startsWith("user/logout/")) {
            JsonObject user = userBy("phoneNumber", p.substring("user/logout/".length()));
            if (user != null) {
                user.remove("token");
            }
            return ok("已退出登录", null);
        }
        if (p.startsWith("information/") || p.startsWith("tableuser/") || p.startsWith("event/")) {
            JsonObject user = userBy("id", ex.getRequestHeaders().getFirst("br-uid"));
            String token = ex.getRequestHeaders().getFirst("br-token");
            if (user == null || !user.has("token") || !user.get("token").getAsString().equals(token)) {
                return null;
            }
            return userRoute(ex, p, user, body);
        }
        switch (p) {
            case "product/query":
                List<JsonElement> found = new ArrayList<>();
                for (JsonElement e : db.getAsJsonArray("products")) {
                    JsonObject o = e.getAsJsonObject();
                    if (overlaps(o, "borrowMoney", q) && overlaps(o, "loanDays", q)
                            && (q.getOrDefault("loanType", "").isEmpty() || q.get("loanType").equals(o.get("loanType").getAsString()))) {
                        found.add(o);
                    }
                }
                return ok("查询成功", page(found, q));
            case "product/condition":
                return ok("查询成功", db.get("condition"));
            case "banner/list":
                return ok("查询成功", db.get("banners"));
            case "recommend/list":
                JsonArray recommended = new JsonArray();
                for (JsonElement id : db.getAsJsonArray("recommendIds")) {
                    recommended.add(product(id.getAsLong()));
                }
                return ok("查询成功", recommended.size() == 0 ? null : recommended);
            case "recommend/scrollMessage":
                return ok("查询成功", db.get("scrollMessages"));
            case "home/bannerList":
                return ok("查询成功", awardsWith("banner", null));
            case "home/recommendList":
                return ok("查询成功", awardsWith("homeRecommend", q));
            case "table/getConfigurations":
                return ok("查询成功", awardsWith(null, q));
            case "appUpdate/getAppVersion":
                return ok("查询成功", db.get("version"));
            case "tablebar/getJudgeCondition":
                return ok("查询成功", judgeCondition);
            default:
                if (p.startsWith("product/") && p.substring(8).matches("\\d+")) {
                    JsonObject product = product(Long.parseLong(p.substring(8)));
                    return product == null ? envelope(500, "产品不存在") : ok("查询成功", product);
                }
                return envelope(404, "接口不存在");
        }
    }

    private Object userRoute(HttpExchange ex, String p, JsonObject user, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        switch (p) {
            case "information/getBasicInformation":
                return ok("查询成功", user);
            case "information/saveInfo":
                JsonObject in = gson.fromJson(text, JsonObject.class);
                for (String key : new String[]{"userName", "identityCard", "address", "education", "job", "loanPurpose"}) {
                    if (in.has(key) && !in.get(key).isJsonNull()) {
                        user.add(key, in.get(key));
                    }
                }
                user.addProperty("updateTime", now());
                return ok("保存成功", user);
            case "information/saveUserAvator":
                byte[] picture = firstFilePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                if (picture == null) {
                    return envelope(500, "请选择图片");
                }
                String name = "/files/avatar/" + user.get("id").getAsString() + "-" + System.nanoTime() + ".png";
                files.put(name, picture);
                user.addProperty("userImage", baseUrl + name);
                return ok("上传成功", baseUrl + name);
            case "event/savefeedback":
                JsonObject feedback = gson.fromJson(text, JsonObject.class);
                if (feedback == null || str(feedback, "feedback").isEmpty()) {
                    return envelope(500, "反馈内容不能为空");
                }
                feedback.add("userId", user.get("id"));
                feedback.addProperty("createTime", now());
                db.getAsJsonArray("feedback").add(feedback);
                return ok("提交成功", null);
            case "tableuser/extract":
                JsonObject draw = gson.fromJson(text, JsonObject.class);
                int won = draw.has("extractCredit") ? draw.get("extractCredit").getAsInt() : 0;
                user.addProperty("credits", user.get("credits").getAsInt() + won);
                return ok("抽奖成功", user.get("credits"));
            case "tableuser/exchange":
                JsonObject exchange = gson.fromJson(text, JsonObject.class);
                int cost = exchange.get("prizeCredits").getAsInt();
                if (user.get("credits").getAsInt() < cost) {
                    return envelope(500, "积分不足，无法兑换");
                }
                user.addProperty("credits", user.get("credits").getAsInt() - cost);
                for (JsonElement e : db.getAsJsonArray("awards")) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(str(exchange, "productId"))) {
                        e.getAsJsonObject().addProperty("persons", e.getAsJsonObject().get("persons").getAsInt() + 1);
                    }
                }
                return ok("兑换成功", user.get("credits"));
            default:
                return envelope(404, "接口不存在");
        }
    }

    private boolean overlaps(JsonObject product, String name, Map<String, String> q) {
        String min = q.getOrDefault(name + "Min", "");
        String max = q.getOrDefault(name + "Max", "");
        return (min.isEmpty() || product.get(name + "Max").getAsDouble() >= Double.parseDouble(min))
                && (max.isEmpty() || product.get(name + "Min").getAsDouble() <= Double.parseDouble(max));
    }

    /** The page of items; no data (null) when it holds none, as for a list with nothing in it yet. */
    private JsonArray page(List<JsonElement> items, Map<String, String> q) {
        JsonArray result = new JsonArray();
        int size = Integer.parseInt(q.getOrDefault("pageSize", "10"));
        int from = (Integer.parseInt(q.getOrDefault("currentPage", "1")) - 1) * size;
        for (int i = Math.max(from, 0); i < Math.min(from + size, items.size()); i++) {
            result.add(items.get(i));
        }
        return result.size() == 0 ? null : result;
    }

    private JsonArray awardsWith(String flag, Map<String, String> q) {
        List<JsonElement> found = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("awards")) {
            if (flag == null || e.getAsJsonObject().get(flag).getAsBoolean()) {
                found.add(e);
            }
        }
        return page(found, q == null ? new HashMap<String, String>() : q);
    }

    private JsonObject product(long id) {
        for (JsonElement e : db.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userBy(String key, String value) {
        for (JsonElement e : db.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    private JsonObject ok(String message, Object data) {
        JsonObject o = envelope(200, message);
        o.add("data", data instanceof JsonElement ? (JsonElement) data : data == null ? null : gson.toJsonTree(data));
        return o;
    }

    private JsonObject envelope(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** Content of the first multipart part that carries a filename. */
    private static byte[] firstFilePart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return null;
        }
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("filename=")) {
                String content = part.substring(split + 4);
                return content.substring(0, content.length() - (content.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** Uploaded and stored files; any other /files/img/NAME.png is drawn on demand; /page/* is a small web page. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = files.get(path);
        if (bytes != null) {
            send(ex, 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", bytes);
        } else if (path.startsWith("/files/img/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Color.HSBtoRGB((path.hashCode() % 360) / 360f, 0.5f, 0.9f)).getRGB();
            for (int i = 0; i < 64 * 64; i++) {
                image.setRGB(i % 64, i / 64, rgb);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
        } else if (path.startsWith("/page/")) {
            send(ex, 200, "text/html;charset=UTF-8", ("<html><body><h1>" + path.substring(6) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int code, String type, Object answer) throws IOException {
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
