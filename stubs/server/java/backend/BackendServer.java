// Stands in for the app's backend server (the real one cannot be had): an in-memory HTTP service on
// 127.0.0.1 that answers the client's requests as described in shared/server.md. JDK only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend: accounts, sessions (one JSESSIONID cookie), SMS codes, profiles, BP and
 * medication uploads, medicine dictionary, notices, columns, doctors and advice, all kept in memory.
 * Every reply is HTTP 200 JSON with an integer "result"; session requests without a known session
 * get {"result":-1}. Paths are served both bare and under the context path /crm-tkbp-p.
 */
public final class BackendServer {

    private static final String CONTEXT = "/crm-tkbp-p";
    /** SMS endpoint named by /findSmsType.action (step 2 of the code request). */
    private static final String SMS_PATH = "/sendSms.action";
    private static final String COOKIE = "JSESSIONID";
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final int DICTIONARY_VERSION = 1;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    /** Codes claimed by a phone; see {@link #lastSmsCode(String)}. */
    private final Map<String, SmsCode> codes = new HashMap<>();
    /** Code sent by step 2 whose phone is not yet known (the step-2 payload is encrypted). */
    private SmsCode unclaimedCode;
    private final List<Map<String, Object>> dictionary = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> columns = new HashMap<>();
    private final Map<Integer, Map<String, Object>> doctors = new LinkedHashMap<>();
    private int nextId = 1;
    private long lastStamp;

    private static final class Account {
        final int id;
        final String account;
        String password;
        String bindMobile;
        long version;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> bp = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> medications = new LinkedHashMap<>();
        final Map<String, String> devices = new LinkedHashMap<>();
        final Map<Integer, Map<String, Object>> advices = new LinkedHashMap<>();
        final List<Map<String, Object>> ecgs = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        final Map<Long, Map<String, Object>> measurePlans = new LinkedHashMap<>();
        Map<String, Object> doctorBinding;

        Account(int id, String account, String password) {
            this.id = id;
            this.account = account;
            this.password = password;
            this.bindMobile = account;
        }
    }

    private static final class SmsCode {
        final String code;
        final long time;

        SmsCode(String code, long time) {
            this.code = code;
            this.time = time;
        }
    }

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::exchange);
        String[][] medicines = {
                {"\u6c28\u6c2f\u5730\u5e73", "\u7edc\u6d3b\u559c", "Amlodipine", "Norvasc"},
                {"\u785d\u82ef\u5730\u5e73", "\u62dc\u65b0\u540c", "Nifedipine", "Adalat"},
                {"\u7f2c\u6c99\u5766", "\u4ee3\u6587", "Valsartan", "Diovan"},
                {"\u5384\u8d1d\u6c99\u5766", "\u5b89\u535a\u7ef4", "Irbesartan", "Aprovel"},
                {"\u7f8e\u6258\u6d1b\u5c14", "\u500d\u4ed6\u4e50\u514b", "Metoprolol", "Betaloc"},
                {"\u6c22\u6c2f\u567b\u55ea", "\u53cc\u514b", "Hydrochlorothiazide", "HCTZ"},
                {"\u5361\u6258\u666e\u5229", "\u5f00\u535a\u901a", "Captopril", "Capoten"},
                {"\u963f\u53f8\u5339\u6797", "\u62dc\u963f\u53f8\u5339\u7075", "Aspirin", "Aspirin Protect"}};
        for (int k = 0; k < medicines.length; k++) {
            dictionary.add(map("id", k + 1, "m_id", k + 1, "name", medicines[k][0], "aliase", medicines[k][1],
                    "state", 0, "engName", medicines[k][2], "vsName", medicines[k][3]));
        }
    }

    /** Starts the server on 127.0.0.1 at a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL the client joins paths to ("/getMessage.action" etc.). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The last code "sent" for this phone. Step 2 of the SMS request carries the phone only inside the
     * client's encrypted payload, which this server does not decode, so a freshly sent code is held
     * unclaimed and belongs to the phone of the next verification request; until then it is returned
     * for any phone.
     */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = codes.get(phone);
        if (unclaimedCode != null && (c == null || unclaimedCode.time >= c.time)) return unclaimedCode.code;
        return c == null ? null : c.code;
    }

    /** Drops every session, so the next session request gets {"result":-1} (re-login path). */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    /** Back office: opens an account (as a registration would) and returns its id. */
    public synchronized int addAccount(String account, String password) {
        Account a = new Account(nextId++, account, password);
        accounts.put(account, a);
        return a.id;
    }

    /** Back office: the BP readings the account uploaded, as sent (time, ss, sz, ml, zt, mode). */
    public synchronized List<Map<String, Object>> bpReadings(String account) {
        return new ArrayList<>(accounts.get(account).bp.values());
    }

    /** Back office: the ambulatory plans the account uploaded, each with its readings ("bp_list"). */
    public synchronized List<Map<String, Object>> measurePlans(String account) {
        return new ArrayList<>(accounts.get(account).measurePlans.values());
    }

    /** Back office: publishes a notice (Ad JSON: title, style, image, abstract, url, from, author). */
    public synchronized int addNotice(String json) {
        Map<String, Object> ad = new LinkedHashMap<>(map("title", "", "style", 0, "image", new ArrayList<>(),
                "abstract", "", "url", "", "from", "", "author", ""));
        ad.putAll(required(json));
        ad.put("id", nextId++);
        ad.put("date", stamp());
        notices.add(ad);
        return (Integer) ad.get("id");
    }

    /** Back office: replaces the images of column 4 or 5 (JSON array of {order, image, url}). */
    public synchronized void setColumn(int id, String jsonArray) {
        Object items = Json.parse(jsonArray);
        if (!(items instanceof List)) throw new IllegalArgumentException("not a JSON array");
        columns.put(id, map("ver", stamp(), "data", items));
    }

    /** Back office: adds a doctor (name, gender, picture, position, birth, workunit, ebegin, eend, salesname, salestel). */
    public synchronized int addDoctor(String json) {
        Map<String, Object> d = new LinkedHashMap<>(map("name", "", "gender", "", "picture", "", "position", "",
                "birth", 0L, "workunit", "", "ebegin", "", "eend", "", "salesname", "", "salestel", ""));
        d.putAll(required(json));
        int id = nextId++;
        d.put("id", id);
        doctors.put(id, d);
        return id;
    }

    /** Back office: gives an advice (Suggestion JSON with a non-empty "plan") to an account. */
    public synchronized int addAdvice(String account, String json) {
        Account a = accounts.get(account);
        if (a == null) throw new IllegalArgumentException("no account " + account);
        Map<String, Object> s = new LinkedHashMap<>(map("status", 1L, "senddate", format(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss")));
        s.putAll(required(json));
        if (!(s.get("plan") instanceof List) || ((List<?>) s.get("plan")).isEmpty()) {
            throw new IllegalArgumentException("advice needs a non-empty plan");
        }
        int id = nextId++;
        s.put("id", id);
        s.put("u_id", a.id);
        a.advices.put(id, s);
        return id;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    // ---- transport ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(CONTEXT + "/")) path = path.substring(CONTEXT.length());
            Map<String, Object> reply = null;
            int status = 405;
            if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                try {
                    synchronized (this) {
                        reply = route(ex, path, query, form, sessionId(ex));
                    }
                    status = reply == null ? 404 : 200;
                } catch (RuntimeException e) {
                    status = 500;
                }
            }
            byte[] out = reply == null ? new byte[0] : Json.write(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                v = URLDecoder.decode(v, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException keepRaw) {
                // query values are sent raw; a stray '%' stays as it is
            }
            m.put(k, v);
        }
        return m;
    }

    private String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String p = part.trim();
                if (p.startsWith(COOKIE + "=") && sessions.containsKey(p.substring(COOKIE.length() + 1))) {
                    return p.substring(COOKIE.length() + 1);
                }
            }
        }
        return null;
    }

    private Map<String, Object> route(HttpExchange ex, String path, Map<String, String> query,
            Map<String, String> form, String sid) {
        Map<String, Object> body = Json.object(form.get("data"));
        if (body == null) body = new HashMap<>();
        Account user = sid == null ? null : sessions.get(sid);
        switch (path) {
            case "/getMessage.action": return message(ex, body, user);
            case "/findSmsType.action": return result(0, "type", SMS_PATH);
            case SMS_PATH: return sendSms(form.get("param"));
            case "/judgeUpgrade.action": return result(2);
            case "/data/notice/list.action": return notices(query);
            case "/data/column/getColumn.action": return column(query);
            default: break;
        }
        switch (path) {
            case "/update.action":
            case "/userinfocenter/getLastVersion.action":
            case "/data/surgery/findAdviceData.action":
            case "/data/surgery/findExpert.action":
            case "/customerService/expert/findExpertList.action":
            case "/customerService/expert/saveBindExpert.action":
            case "/customerService/heart/saveUserHeartDigramOrBaseModel.action":
            case "/data/surgery/saveMeasurePlan.action":
                if (user == null) return result(-1);
                break;
            default:
                return null;
        }
        switch (path) {
            case "/update.action": return update(body, user, sid);
            case "/userinfocenter/getLastVersion.action":
                return result(0, "medicationVersion", DICTIONARY_VERSION, "pastVersiontime", 0L, "diseaseVersiontime", 0L);
            case "/data/surgery/findAdviceData.action": return advice(query, user);
            case "/data/surgery/findExpert.action": return myDoctor(user);
            case "/customerService/expert/findExpertList.action": return doctorList(body);
            case "/customerService/expert/saveBindExpert.action": return bindDoctor(body, user);
            case "/data/surgery/saveMeasurePlan.action": return saveMeasurePlan(form, user);
            default: return saveEcg(body, user);
        }
    }

    // ---- /getMessage.action ----

    private Map<String, Object> message(HttpExchange ex, Map<String, Object> body, Account user) {
        Map<String, Object> d = obj(body.get("data"));
        switch (str(body, "datatype")) {
            case "login":
            case "autoLogin": return login(ex, d);
            case "login_baidu":
            case "auto_login_baidu": return result(2); // Baidu tokens cannot be checked here
            case "user_register_verification": return register(d);
            case "user_update_pwd_verification": return resetPassword(d);
            case "bind_phone_verification": return user == null ? result(-1) : bindPhone(d, user);
            default: return result(1);
        }
    }

    private Map<String, Object> login(HttpExchange ex, Map<String, Object> d) {
        Account a = accounts.get(str(d, "account"));
        if (a == null) return result(2);
        if (!a.password.equals(str(d, "password"))) return result(1);
        Object macs = d.get("bluetoothAddr");
        if (macs instanceof String) {
            try {
                macs = Json.parse((String) macs);
            } catch (IllegalArgumentException e) {
                macs = null;
            }
        }
        if (macs instanceof List) {
            for (Object m : (List<?>) macs) {
                Map<String, Object> mac = obj(m);
                if (!str(mac, "addr").isEmpty()) a.devices.put(str(mac, "addr"), str(mac, "name"));
            }
        }
        String sid = token();
        sessions.put(sid, a);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
        return result(0, "id", a.id, "user_info_version", String.valueOf(a.version));
    }

    private Map<String, Object> register(Map<String, Object> d) {
        String account = str(d, "account");
        String password = str(d, "password");
        if (account.isEmpty() || password.isEmpty()) return result(1);
        if (accounts.containsKey(account)) return result(2);
        int check = checkCode(account, str(d, "verification"));
        if (check != 0) return result(check);
        accounts.put(account, new Account(nextId++, account, password));
        return result(0);
    }

    private Map<String, Object> resetPassword(Map<String, Object> d) {
        Account a = accounts.get(str(d, "account"));
        if (a == null) return result(2);
        int check = checkCode(a.account, str(d, "verification"));
        if (check != 0) return result(check);
        if (str(d, "password").isEmpty()) return result(1);
        a.password = str(d, "password");
        return result(0);
    }

    private Map<String, Object> bindPhone(Map<String, Object> d, Account user) {
        String phone = str(d, "account");
        if (phone.isEmpty()) return result(2);
        for (Account other : accounts.values()) {
            if (other != user && phone.equals(other.bindMobile)) return result(1, "msg", "\u8be5\u624b\u673a\u53f7\u5df2\u7ed1\u5b9a\u5176\u4ed6\u8d26\u53f7");
        }
        int check = checkCode(phone, str(d, "verification"));
        if (check != 0) return result(check);
        user.bindMobile = phone;
        return result(0);
    }

    /** 0 ok, 4 wrong or no code, 5 expired. A matching code is used up. */
    private int checkCode(String phone, String code) {
        SmsCode c = codes.get(phone);
        if (unclaimedCode != null && (c == null || unclaimedCode.time >= c.time)) {
            c = unclaimedCode;
            unclaimedCode = null;
            codes.put(phone, c);
        }
        if (c == null || !c.code.equals(code)) return 4;
        codes.remove(phone);
        return System.currentTimeMillis() - c.time > CODE_LIFETIME ? 5 : 0;
    }

    private Map<String, Object> sendSms(String param) {
        if (param == null || param.isEmpty() || param.length() % 2 != 0 || !param.matches("[0-9A-Fa-f]+")) {
            return result(2);
        }
        unclaimedCode = new SmsCode(String.format("%06d", random.nextInt(1000000)), System.currentTimeMillis());
        return result(0);
    }

    // ---- /update.action ----

    private Map<String, Object> update(Map<String, Object> body, Account user, String sid) {
        Object data = body.get("data");
        Map<String, Object> d = obj(data);
        switch (str(body, "datatype")) {
            case "user_update":
                if (d.isEmpty()) return result(1);
                user.profile.putAll(d);
                user.profile.remove("id");
                user.version = stamp();
                return result(0, "user_info_version", String.valueOf(user.version));
            case "user_download": return download(user);
            case "logout":
                if (!user.account.equals(str(d, "account"))) return result(1);
                sessions.remove(sid);
                return result(0);
            case "feedback":
                if (str(d, "msg").isEmpty()) return result(1);
                user.feedback.add(str(d, "msg"));
                return result(0);
            case "bp":
                if (!(data instanceof List)) return result(2);
                for (Object row : (List<?>) data) user.bp.put(str(obj(row), "time"), obj(row));
                return result(0);
            case "medication":
                if (!(data instanceof List)) return result(2);
                for (Object row : (List<?>) data) {
                    user.medications.put(str(obj(row), "index") + "|" + str(obj(row), "begin"), obj(row));
                }
                return result(0);
            case "medication_dictionary": return dictionaryPage(d);
            case "dialog_messages_group": return result(0, "data", new ArrayList<>());
            case "service_deadline_userlist": return devices(user);
            default: return result(1);
        }
    }

    private Map<String, Object> download(Account user) {
        Map<String, Object> p = user.profile;
        Map<String, Object> r = result(0, "name", p.getOrDefault("name", ""), "gender", str(p, "gender"),
                "birth_day", str(p, "birth_day"), "standard", p.getOrDefault("standard", 0L),
                "past_disease", p.getOrDefault("past_disease", new ArrayList<>()),
                "user_info_version", user.version, "bind_mobile", user.bindMobile, "habit", str(p, "habit"),
                "weight", p.getOrDefault("weight", 0L), "height", p.getOrDefault("height", 0L),
                "addr_city", str(p, "addr_city"));
        for (String k : Arrays.asList("friend_phone", "home_addr", "hospital", "doctor_name", "medicat_history",
                "surgery_date", "surgery_summary", "surgery_evaluate")) {
            if (p.get(k) != null) r.put(k, p.get(k));
        }
        return r;
    }

    private Map<String, Object> dictionaryPage(Map<String, Object> d) {
        int size = (int) Math.max(1, num(d, "page_size", 1000));
        int page = (int) Math.max(1, num(d, "page_num", 1));
        int from = Math.min(dictionary.size(), (page - 1) * size);
        return result(0, "version", DICTIONARY_VERSION, "page_size", size, "page_num", page,
                "total_record", dictionary.size(),
                "data", new ArrayList<>(dictionary.subList(from, Math.min(dictionary.size(), from + size))));
    }

    private Map<String, Object> devices(Account user) {
        List<Object> devices = new ArrayList<>();
        for (Map.Entry<String, String> dev : user.devices.entrySet()) {
            List<Object> users = new ArrayList<>();
            for (Account a : accounts.values()) {
                if (a.devices.containsKey(dev.getKey())) {
                    users.add(map("account", a.account, "name", str(a.profile, "name")));
                }
            }
            // deadline: no paid service is kept by this server
            devices.add(map("type", dev.getValue(), "addr", dev.getKey(), "deadline", 0L, "userlist", users));
        }
        return result(0, "devices", devices);
    }

    // ---- other paths ----

    private Map<String, Object> notices(Map<String, String> query) {
        long from = num(query.get("from"), 0);
        int page = (int) Math.max(1, num(query.get("page"), 1));
        int size = (int) Math.max(1, num(query.get("pagesize"), 20));
        long ver = from;
        List<Object> newer = new ArrayList<>();
        for (Map<String, Object> ad : notices) {
            long date = (Long) ad.get("date");
            ver = Math.max(ver, date);
            if (date > from) newer.add(ad);
        }
        Collections.reverse(newer);
        int start = Math.min(newer.size(), (page - 1) * size);
        return result(0, "ver", ver, "data", new ArrayList<>(newer.subList(start, Math.min(newer.size(), start + size))));
    }

    private Map<String, Object> column(Map<String, String> query) {
        int id = (int) num(query.get("id"), -1);
        Map<String, Object> c = columns.get(id);
        if (c == null || (Long) c.get("ver") <= num(query.get("ver"), 0)) return result(1);
        return result(0, "id", id, "ver", c.get("ver"), "data", c.get("data"));
    }

    private Map<String, Object> advice(Map<String, String> query, Account user) {
        List<Object> data = new ArrayList<>();
        if (query.containsKey("aid")) {
            Map<String, Object> s = user.advices.get((int) num(query.get("aid"), -1));
            if (s != null) data.add(s);
        } else {
            for (Map<String, Object> s : user.advices.values()) {
                long status = num(s, "status", 1);
                if (status == 1 || status == 2) data.add(s);
            }
        }
        return result(0, "data", data);
    }

    private Map<String, Object> myDoctor(Account user) {
        Map<String, Object> b = user.doctorBinding;
        if (b == null) return result(2, "msg", "\u60a8\u8fd8\u6ca1\u6709\u7ed1\u5b9a\u533b\u751f");
        Map<String, Object> d = doctors.get(((Long) b.get("id")).intValue());
        Map<String, Object> r = result(0, "name", d.get("name"), "gender", str(d, "gender"),
                "birthday", format(num(d, "birth", 0), "yyyy-MM-dd"), "workunit", d.get("workunit"),
                "ebegin", d.get("ebegin"), "eend", d.get("eend"),
                "begin", format(num(b, "beginTime", 0), "yyyy-MM-dd"), "end", format(num(b, "endTime", 0), "yyyy-MM-dd"),
                "salesname", d.get("salesname"), "salestel", d.get("salestel"), "headpicture", d.get("picture"),
                "position", d.get("position"));
        if (d.get("workdivision") != null) r.put("workdivision", d.get("workdivision"));
        return r;
    }

    private Map<String, Object> doctorList(Map<String, Object> body) {
        String unit = str(body, "workunit");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> d : doctors.values()) {
            if (unit.isEmpty() || unit.equals(str(d, "workunit"))) {
                list.add(map("id", d.get("id"), "name", d.get("name"), "gender", str(d, "gender"), "picture",
                        d.get("picture"), "position", d.get("position"), "birth", num(d, "birth", 0),
                        "workunit", d.get("workunit")));
            }
        }
        return result(0, "data", list);
    }

    private Map<String, Object> bindDoctor(Map<String, Object> body, Account user) {
        if (!doctors.containsKey((int) num(body, "id", -1))) return result(1);
        user.doctorBinding = map("id", num(body, "id", -1), "serviceType", num(body, "serviceType", 1),
                "beginTime", num(body, "beginTime", 0), "endTime", num(body, "endTime", 0), "cost", num(body, "cost", 0));
        return result(0);
    }

    private Map<String, Object> saveEcg(Map<String, Object> body, Account user) {
        Map<String, Object> ecg = obj(body.get("data"));
        if (ecg.isEmpty()) return result(1);
        int id = nextId++;
        ecg.put("id", id);
        user.ecgs.add(ecg);
        return result(0, "id", id);
    }

    // ---- helpers ----

    // ---- /data/surgery/saveMeasurePlan.action: form fields, the readings as a JSON array ----

    private Map<String, Object> saveMeasurePlan(Map<String, String> form, Account user) {
        Object readings = Json.parse(form.getOrDefault("bp_list", "[]"));
        if (!(readings instanceof List)) return result(1);
        Map<String, Object> plan = new LinkedHashMap<>();
        for (String key : new String[] {"id", "begin", "end", "day_interval", "night_interval"}) {
            plan.put(key, num(form.get(key), 0));
        }
        plan.put("bp_list", readings);
        user.measurePlans.put((Long) plan.get("begin"), plan);
        return result(0);
    }

    private static Map<String, Object> result(int code, Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", code);
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> obj(Object v) {
        return v instanceof Map ? (Map<String, Object>) v : new HashMap<>();
    }

    private static Map<String, Object> required(String json) {
        Map<String, Object> m = Json.object(json);
        if (m == null) throw new IllegalArgumentException("not a JSON object: " + json);
        return m;
    }

    private static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static long num(Map<String, Object> m, String key, long dflt) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : num(v == null ? null : v.toString(), dflt);
    }

    private static long num(String s, long dflt) {
        try {
            return s == null ? dflt : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String format(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    /** Strictly increasing millisecond stamp, used for versions and notice dates. */
    private long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
