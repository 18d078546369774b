// Stands in for the school's message server: keeps all its state in memory, seeded from school.json.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request is a POST to {@code url() + action} with a form body; every reply is a JSON object
 * with ResultCode (0 success, 1 not logged in, 2 refused) and ResultDesc. Lists are 20 a page,
 * newest first. The seed layout is the one of {@code /schoolserver/school.json}.
 */
public class SchoolServer {
    private static final int PAGE_SIZE = 20;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final JSONObject data;
    private int nextMsgid = 1;
    private HttpServer server;

    /** Reads the seed resource {@code /schoolserver/school.json}. */
    public static JSONObject seed() {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/schoolserver/school.json")) {
            if (in == null) throw new IllegalStateException("resource /schoolserver/school.json not found");
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read /schoolserver/school.json", e);
        }
    }

    /** Keeps its own copy of {@code data}, so the caller's object is never changed. */
    public SchoolServer(JSONObject data) {
        try {
            this.data = new JSONObject(data.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        for (JSONObject s : all("sends")) nextMsgid = Math.max(nextMsgid, s.optInt("msgid") + 1);
    }

    public SchoolServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String action = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            JSONObject reply;
            try {
                reply = answer(action, p);
            } catch (JSONException e) {
                reply = result(2, "请求格式错误");
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- actions ----

    private synchronized JSONObject answer(String action, Map<String, String> p) throws JSONException {
        if (action.equals("version")) {
            JSONObject v = data.optJSONObject("version");
            if (v == null) v = new JSONObject();
            return result(0, "成功").put("versionCode", v.optInt("versionCode"))
                    .put("versionName", str(v, "versionName")).put("updateLog", str(v, "updateLog"))
                    .put("downloadUrl", str(v, "downloadUrl"));
        }
        if (action.equals("login")) return login(p.getOrDefault("account", ""), p.getOrDefault("password", ""));
        if (!List.of("grades", "classes", "depts", "contacts", "sendsms", "smslist", "letters").contains(action)) {
            return null;
        }
        JSONObject t = find("teachers", "uid", p.get("uid"));
        if (t == null) return result(1, "请先登录").put("list", new JSONArray());
        String school = str(t, "school");
        JSONArray list = new JSONArray();
        switch (action) {
            case "grades":
                for (JSONObject g : all("grades"))
                    if (same(str(g, "school"), school)) list.put(sendid(g.optInt("id"), str(g, "name"), num(school), "", 0, ""));
                break;
            case "classes":
                for (JSONObject c : all("classes")) {
                    JSONObject g = find("grades", "id", str(c, "grade"));
                    if (same(str(c, "grade"), p.get("gradeId")) && g != null && same(str(g, "school"), school))
                        list.put(sendid(c.optInt("id"), str(c, "name"), c.optInt("grade"), "", 0, ""));
                }
                break;
            case "depts": {
                String sch = blank(p.get("schid")) ? school : p.get("schid");
                List<JSONObject> depts = filter("depts", d -> same(str(d, "school"), sch));
                for (JSONObject d : depts)
                    if (depts.stream().noneMatch(o -> same(str(o, "id"), str(d, "pid")))) deptTree(d, depts, list);
                break;
            }
            case "contacts": {
                String type = p.getOrDefault("type", ""), id = p.getOrDefault("id", "");
                if (same(type, "1")) {
                    for (JSONObject m : all("teachers"))
                        if (same(str(m, "school"), school) && (same(id, "0") || same(str(m, "dept"), id)))
                            list.put(sendid(m.optInt("uid"), str(m, "name"), m.optInt("dept"), str(m, "py1"), 0, str(m, "mobile")));
                } else if (same(type, "5")) {
                    for (JSONObject s : all("students"))
                        if (same(str(s, "class"), id))
                            list.put(sendid(s.optInt("id"), str(s, "name"), s.optInt("class"), str(s, "py1"), 0, str(s, "mobile")));
                } else {
                    return result(2, "不支持的联系人类型").put("list", list);
                }
                break;
            }
            case "sendsms":
                return sendsms(t, p.getOrDefault("sms", ""));
            case "smslist":
                return result(0, "成功").put("list", smslist(school, p));
            case "letters": {
                List<JSONObject> letters = filter("letters", l -> same(str(l, "classid"), p.get("classid")));
                letters.sort(Comparator.comparing((JSONObject l) -> str(l, "sendtime"))
                        .thenComparingLong(l -> num(str(l, "id"))).reversed());
                for (JSONObject l : page(letters, p.get("page"))) {
                    list.put(new JSONObject().put("genid", str(l, "genid")).put("id", str(l, "id"))
                            .put("isreply", l.optInt("isreply")).put("msg", str(l, "msg"))
                            .put("replytime", str(l, "replytime")).put("repmsg", str(l, "repmsg"))
                            .put("repusername", str(l, "repusername")).put("stuid", str(l, "stuid"))
                            .put("stuname", str(l, "stuname")).put("sendtime", str(l, "sendtime")));
                }
                break;
            }
        }
        return result(0, "成功").put("list", list);
    }

    private JSONObject login(String account, String password) throws JSONException {
        JSONObject t = find("teachers", "account", account);
        if (t == null || account.isEmpty() || !str(t, "password").equals(password)) {
            return result(2, "用户名或密码错误");
        }
        return result(0, "登录成功").put("uid", str(t, "uid")).put("uname", str(t, "name"))
                .put("accountname", str(t, "account")).put("schId", str(t, "school"))
                .put("roleStr", str(t, "roleStr")).put("role", str(t, "role")).put("mcls", str(t, "mcls"))
                .put("faceurl", "").put("dept", str(t, "dept"));
    }

    private void deptTree(JSONObject d, List<JSONObject> depts, JSONArray out) throws JSONException {
        out.put(sendid(d.optInt("id"), str(d, "name"), d.optInt("pid"), "", d.optInt("level"), ""));
        for (JSONObject c : depts)
            if (c != d && same(str(c, "pid"), str(d, "id"))) deptTree(c, depts, out);
    }

    private JSONObject sendsms(JSONObject t, String text) throws JSONException {
        JSONObject sms;
        try {
            sms = new JSONObject(text);
        } catch (JSONException e) {
            return result(2, "短信格式错误");
        }
        String msg = str(sms, "msg");
        int sendType = (int) num(str(sms, "sendType")), msgType = (int) num(str(sms, "msgType"));
        List<String> ids = ids(str(sms, "idlist"));
        if (msg.trim().isEmpty()) return result(2, "短信内容不能为空");
        if (sendType == 2 && ids.isEmpty()) return result(2, "请选择接收人");
        String now = LocalDateTime.now().format(TIME);
        JSONObject s = new JSONObject().put("msgid", nextMsgid++).put("schid", num(str(sms, "schid")))
                .put("school", num(str(t, "school"))).put("assigin", str(sms, "assigin"))
                .put("classid", num(str(sms, "classid"))).put("gradeId", str(sms, "gradeId"))
                .put("idlist", str(sms, "idlist")).put("nameList", str(sms, "nameList")).put("msg", msg)
                .put("dueDate", str(sms, "dueDate")).put("isHurry", num(str(sms, "isHurry")))
                .put("msgType", msgType).put("sendType", sendType).put("sender", str(t, "name"))
                .put("senderAccount", str(t, "account")).put("sendtime", now);
        if (!data.has("sends")) data.put("sends", new JSONArray());
        data.getJSONArray("sends").put(s);
        if (sendType == 2 && msgType >= 0 && msgType <= 2) {
            for (JSONObject l : all("letters")) {
                if (l.optInt("isreply") != 1 && same(str(l, "classid"), str(sms, "classid"))
                        && ids.stream().anyMatch(id -> same(id, str(l, "stuid")))) {
                    l.put("isreply", 1).put("repmsg", msg).put("replytime", now).put("repusername", str(t, "name"));
                }
            }
        }
        return result(0, "发送成功");
    }

    private JSONArray smslist(String school, Map<String, String> p) throws JSONException {
        String sendType = p.getOrDefault("sendType", ""), idobj = p.getOrDefault("idobj", "");
        int catalog = (int) num(p.getOrDefault("catalog", ""));
        Predicate<JSONObject> pick;
        if (same(sendType, "1")) {
            String key = catalog == 0 ? "classid" : catalog == 1 ? "gradeId" : "schid";
            pick = s -> s.optInt("sendType") == 1 && s.optInt("msgType") == catalog && catalog >= 0
                    && catalog <= 2 && same(str(s, key), idobj);
        } else if (same(sendType, "2")) {
            pick = s -> {
                if (s.optInt("sendType") != 2) return false;
                int type = s.optInt("msgType");
                if (catalog == -1) return type >= 0 && type <= 2 && same(str(s, "classid"), idobj);
                if (catalog >= 0 && catalog <= 2) return type == catalog && same(str(s, "classid"), idobj);
                if (catalog == 3) return type == 3 && str(s, "senderAccount").equals(p.getOrDefault("sender", ""));
                if (catalog == 4) return type == 3 && ids(str(s, "idlist")).stream().anyMatch(id -> same(id, p.get("destID")));
                return false;
            };
        } else {
            pick = s -> false;
        }
        List<JSONObject> sends = filter("sends", s -> same(str(s, "school"), school) && pick.test(s));
        sends.sort(Comparator.comparingLong((JSONObject s) -> s.optLong("msgid")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject s : page(sends, p.get("page"))) {
            list.put(new JSONObject().put("msgid", s.optInt("msgid")).put("msg", str(s, "msg"))
                    .put("sender", str(s, "sender")).put("sendtime", str(s, "sendtime"))
                    .put("msgtype", String.valueOf(s.optInt("msgType")))
                    .put("stuname", s.optInt("sendType") == 1 ? "" : str(s, "nameList")));
        }
        return list;
    }

    // ---- helpers ----

    private static JSONObject result(int code, String desc) {
        try {
            return new JSONObject().put("ResultCode", code).put("ResultDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject sendid(int id, String name, long pid, String py1, int level, String mobile)
            throws JSONException {
        return new JSONObject().put("ID", id).put("NAME", name).put("PID", pid).put("py1", py1)
                .put("level", level).put("MobileNum", mobile);
    }

    private List<JSONObject> all(String key) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private List<JSONObject> filter(String key, Predicate<JSONObject> keep) {
        List<JSONObject> out = all(key);
        out.removeIf(keep.negate());
        return out;
    }

    private JSONObject find(String key, String field, String value) {
        if (blank(value)) return null;
        for (JSONObject o : all(key)) if (same(str(o, field), value)) return o;
        return null;
    }

    private static <T> List<T> page(List<T> items, String page) {
        int n = Math.max(1, (int) num(page));
        int from = (int) Math.min((long) (n - 1) * PAGE_SIZE, items.size());
        return items.subList(from, Math.min(from + PAGE_SIZE, items.size()));
    }

    /** Comma-separated ids, blanks (e.g. after a trailing comma) dropped. */
    private static List<String> ids(String idlist) {
        List<String> out = new ArrayList<>();
        for (String id : idlist.split(",")) if (!id.trim().isEmpty()) out.add(id.trim());
        return out;
    }

    /** A field as text: "" when missing or null. */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : v.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** An integer from text, 0 when it is not one. */
    private static long num(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Same id: equal as integers when both are integers, else equal as trimmed text. */
    private static boolean same(String a, String b) {
        if (a == null || b == null) return false;
        a = a.trim();
        b = b.trim();
        try {
            return Long.parseLong(a) == Long.parseLong(b);
        } catch (NumberFormatException e) {
            return a.equals(b);
        }
    }
}
