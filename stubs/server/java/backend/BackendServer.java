// Stands in for the app's backend server (the real one cannot be had): an in-memory HTTP service on
// 127.0.0.1 that answers the requests the app's HTTP tasks send, with the JSON their handles read. JDK only.
package backend;

import com.elnevan.patient.api.Base64Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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
 * medication uploads, medicine dictionary, notices, columns, doctors, advice with the patient's reports,
 * the conversation with the doctor and uploaded files (served back by GET), and ECG records (zips
 * uploaded whole or in volumes, listed and served back), all kept in memory.
 * Every POST reply is HTTP 200 JSON with an integer "result"; session requests without a known session
 * get {"result":-1}. Paths are served both bare and under the context path /crm-tkbp-p.
 */
public final class BackendServer {

    private static final String CONTEXT = "/crm-tkbp-p";
    /** SMS endpoint named by /findSmsType.action (step 2 of the code request). */
    private static final String SMS_PATH = "/sendSms.action";
    private static final String COOKIE = "JSESSIONID";
    private static final long CODE_LIFETIME = 10 * 60 * 1000L;
    private static final int DICTIONARY_VERSION = 1;
    /** Largest dictionary page this server hands out, whatever page_size the client asks for. */
    private static final int DICTIONARY_PAGE = 5;
    /** Data files of this stand-in: doctors.json (the doctors of each hospital) and their photos. */
    private static final Path DATA = Paths.get("stubs", "server");
    private static final String DOCTOR_PICTURE = "/data/surgery/getExpertHeadPicture.action";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    /** The last code sent to each phone; see {@link #lastSmsCode(String)}. */
    private final Map<String, SmsCode> codes = new HashMap<>();
    private final List<Map<String, Object>> dictionary = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> columns = new HashMap<>();
    private final Map<Integer, Map<String, Object>> doctors = new LinkedHashMap<>();
    /** Answer to /judgeUpgrade.action: 2 no update, 1 forced, 0 optional. */
    private int upgrade = 2;
    /** Image files of notices and columns by path; see {@link #addImage(String, byte[])}. */
    private final Map<String, byte[]> images = new HashMap<>();
    /** Medicine id to each account's vote (praiseType 1 good, other bad). */
    private final Map<Integer, Map<Integer, Integer>> praises = new HashMap<>();
    /** Medicine id to its reviews, oldest first. */
    private final Map<Integer, List<Map<String, Object>>> reviews = new HashMap<>();
    /** End of each device's paid service, by MAC. */
    private final Map<String, Long> deadlines = new HashMap<>();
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
        final List<Map<String, Object>> sscs = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        final Map<Long, Map<String, Object>> measurePlans = new LinkedHashMap<>();
        Map<String, Object> doctorBinding;
        byte[] picture;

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
                {"\u963f\u53f8\u5339\u6797", "\u62dc\u963f\u53f8\u5339\u7075", "Aspirin", "Aspirin Protect"},
                {"\u6c2f\u5421\u683c\u96f7", "\u6ce2\u7acb\u7ef4", "Clopidogrel", "Plavix"},
                {"\u963f\u6258\u4f10\u4ed6\u6c40", "\u7acb\u666e\u59a5", "Atorvastatin", "Lipitor"}};
        for (int k = 0; k < medicines.length; k++) {
            dictionary.add(map("id", k + 1, "m_id", k + 1, "name", medicines[k][0], "aliase", medicines[k][1],
                    "state", 0, "engName", medicines[k][2], "vsName", medicines[k][3]));
        }
        loadDoctors();
    }

    /** Adds the doctors of doctors.json, an object of hospital name to its doctors (birth as yyyy-MM-dd). */
    private void loadDoctors() throws IOException {
        Path file = DATA.resolve("doctors.json");
        if (!Files.exists(file)) return;
        for (Map.Entry<String, Object> hospital : required(Files.readString(file)).entrySet()) {
            for (Object doctor : (List<?>) hospital.getValue()) {
                Map<String, Object> d = new LinkedHashMap<>(obj(doctor));
                d.put("workunit", hospital.getKey());
                try {
                    d.put("birth", new SimpleDateFormat("yyyy-MM-dd").parse(str(d, "birth")).getTime());
                } catch (java.text.ParseException e) {
                    throw new IOException("doctors.json: birth of " + str(d, "name"), e);
                }
                addDoctor(Json.write(d));
            }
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

    /** The last code "sent" by SMS to this phone and not yet used, as its user reads it; null if none. */
    public synchronized String lastSmsCode(String phone) {
        SmsCode c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Whether the account holds a session (has logged in and not out since the last {@link #dropSessions()}). */
    public synchronized boolean loggedIn(String account) {
        for (Account a : sessions.values()) {
            if (a.account.equals(account)) return true;
        }
        return false;
    }

    /** Drops every session, so the next session request gets {"result":-1} (re-login path). */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    /** Back office: what /judgeUpgrade.action answers (2 no update, 1 forced, 0 optional). */
    public synchronized void setUpgrade(int result) {
        upgrade = result;
    }

    /** Back office: the feedback messages an account has sent. */
    public synchronized List<String> feedback(String account) {
        return new ArrayList<>(accounts.get(account).feedback);
    }

    /** Back office: opens an account (as a registration would) and returns its id. */
    public synchronized int addAccount(String account, String password) {
        Account a = new Account(nextId++, account, password);
        accounts.put(account, a);
        return a.id;
    }

    /** Back office: edits an account's profile (user_update JSON fields), as the user would from another phone. */
    public synchronized void updateProfile(String account, String json) {
        Account a = accounts.get(account);
        if (a == null) throw new IllegalArgumentException("no account " + account);
        a.profile.putAll(required(json));
        a.version = stamp();
    }

    /** Back office: an account's profile as the client last uploaded it (user_update fields), or null. */
    public synchronized Map<String, Object> profile(String account) {
        Account a = accounts.get(account);
        return a == null ? null : new LinkedHashMap<>(a.profile);
    }

    /** Back office: the phone bound to an account (its own account name until one is bound), or null. */
    public synchronized String boundPhone(String account) {
        Account a = accounts.get(account);
        return a == null ? null : a.bindMobile;
    }

    /** Back office: the account's password changed from another phone. */
    public synchronized void changePassword(String account, String password) {
        accounts.get(account).password = password;
    }

    /**
     * Back office: binds a device to an account (as that account's login reporting its MAC does),
     * with the end of its paid service (ms, 0 for none).
     */
    public synchronized void bindDevice(String account, String mac, String type, long deadline) {
        accounts.get(account).devices.put(mac, type);
        deadlines.put(mac, deadline);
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

    /** Back office: stores an image file (e.g. a PNG) and returns its absolute URL for notices and columns. */
    public synchronized String addImage(String name, byte[] data) {
        images.put("/images/" + name, data.clone());
        return baseUrl() + "/images/" + name;
    }

    /** Back office: replaces the images of column 4 or 5 (JSON array of {order, image, url}). */
    public synchronized void setColumn(int id, String jsonArray) {
        Object items = Json.parse(jsonArray);
        if (!(items instanceof List)) throw new IllegalArgumentException("not a JSON array");
        columns.put(id, map("ver", stamp(), "data", items));
    }

    /**
     * Back office: adds a doctor (name, gender, picture, position, birth, workunit, ebegin, eend, salesname,
     * salestel, opt workdivision); picture names a photo file beside doctors.json, "" for none.
     */
    public synchronized int addDoctor(String json) {
        Map<String, Object> d = new LinkedHashMap<>(map("name", "", "gender", "", "picture", "", "position", "",
                "birth", 0L, "workunit", "", "ebegin", "", "eend", "", "salesname", "", "salestel", ""));
        d.putAll(required(json));
        int id = nextId++;
        d.put("id", id);
        doctors.put(id, d);
        return id;
    }

    /** Back office: binds a doctor to an account as saveBindExpert.action does (id, serviceType, beginTime, endTime, cost). */
    public synchronized boolean bindDoctor(String account, String json) {
        Account a = accounts.get(account);
        if (a == null) throw new IllegalArgumentException("no account " + account);
        return num(bindDoctor(required(json), a), "result", 1) == 0;
    }

    /** Back office: the id of the doctor with that name, -1 if none. */
    public synchronized int doctorId(String name) {
        for (Map<String, Object> d : doctors.values()) {
            if (name.equals(d.get("name"))) return (Integer) d.get("id");
        }
        return -1;
    }

    /** The doctor bound to an account (the binding as saved: id, serviceType, beginTime, endTime, cost), or null. */
    public synchronized Map<String, Object> doctorBinding(String account) {
        return accounts.get(account).doctorBinding;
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

    /** Back office: the medication plan rows an account has uploaded (datatype "medication"). */
    public synchronized List<Map<String, Object>> medications(String account) {
        Account a = accounts.get(account);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.medications.values());
    }

    /** Back office: the profile picture the account uploaded last, or null. */
    public synchronized byte[] picture(String account) {
        return accounts.get(account).picture;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    // ---- transport ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(CONTEXT + "/")) path = path.substring(CONTEXT.length());
            if (ecgExchange(ex, path)) return;
            if ("GET".equals(ex.getRequestMethod()) && DOCTOR_PICTURE.equals(path)) {
                doctorPicture(ex, form(ex.getRequestURI().getRawQuery()));
                return;
            }
            Map<String, Object> reply = null;
            byte[] file = null;
            int status = 405;
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    file = images.containsKey(path) ? images.get(path) : files.get(path.substring(1));
                }
                status = file == null ? 404 : 200;
            } else if ("POST".equals(ex.getRequestMethod())) {
                Map<String, String> query = form(ex.getRequestURI().getRawQuery());
                byte[] raw = ex.getRequestBody().readAllBytes();
                ex.setAttribute("body", raw);
                Map<String, String> form = form(new String(raw, StandardCharsets.UTF_8));
                try {
                    synchronized (this) {
                        reply = route(ex, path, query, form, sessionId(ex));
                    }
                    status = reply == null ? 404 : 200;
                } catch (RuntimeException e) {
                    status = 500;
                }
            }
            byte[] out = file != null ? file : reply == null ? new byte[0] : Json.write(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : "application/json; charset=utf-8");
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
            case "/judgeUpgrade.action": return result(upgrade);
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
            case "/customerService/heart/findSingleResult.action":
            case "/userinfocenter/praiseMedication.action":
            case "/userinfocenter/reviewMedication.action":
            case "/customerService/review/getReviewCountToOneMedication.action":
            case "/customerService/praise/getUserPraiseCountAndEatMCount.action":
            case "/data/surgery/listPlan.action":
            case "/data/surgery/uploadFile.action":
            case "/data/surgery/uploadBGValue.action":
            case "/data/dialog/dialogMessagesDetailed.action":
            case "/data/dialog/sendDialog.action":
            case "/data/surgery/uploadUserPicture.action":
            case "/userinfocenter/insertSSC.action":
            case "/userinfocenter/getBackMsg.action":
            case "/data/surgery/saveMeasurePlan.action":
                if (user == null) return result(-1);
                break;
            default:
                return null;
        }
        switch (path) {
            case "/update.action": return update(body, user);
            case "/userinfocenter/getLastVersion.action":
                return result(0, "medicationVersion", DICTIONARY_VERSION, "pastVersiontime", 0L, "diseaseVersiontime", 0L);
            case "/data/surgery/findAdviceData.action": return advice(query, user);
            case "/data/surgery/findExpert.action": return myDoctor(user);
            case "/customerService/expert/findExpertList.action": return doctorList(body);
            case "/customerService/expert/saveBindExpert.action": return bindDoctor(body, user);
            case "/customerService/heart/findSingleResult.action": return ecgList(form.get("param"), user);
            case "/userinfocenter/praiseMedication.action": return praise(query, user);
            case "/userinfocenter/reviewMedication.action": return review(query, user);
            case "/customerService/review/getReviewCountToOneMedication.action": return reviewList(query);
            case "/customerService/praise/getUserPraiseCountAndEatMCount.action": return praiseCounts(query);
            case "/data/surgery/listPlan.action": return pastAdvice(query, user);
            case "/data/surgery/uploadFile.action": return uploadPhoto(ex, query, user);
            case "/data/surgery/uploadBGValue.action": return bloodSugar(query, user);
            case "/data/dialog/dialogMessagesDetailed.action": return dialogMessages(query, user);
            case "/data/dialog/sendDialog.action": return sendDialog(ex, user);
            case "/data/surgery/uploadUserPicture.action": return userPicture(ex, user);
            case "/userinfocenter/insertSSC.action": return saveSsc(query, user);
            case "/userinfocenter/getBackMsg.action": return serviceState(query, user);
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
        Account a = new Account(nextId++, account, password);
        a.version = stamp();
        accounts.put(account, a);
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
        if (c == null || !c.code.equals(code)) return 4;
        codes.remove(phone);
        return System.currentTimeMillis() - c.time > CODE_LIFETIME ? 5 : 0;
    }

    /**
     * Step 2: {@code param} is HEX(enc1({"data1":HEX(enc3({"tel",..})),"data2":..})) in the client's own
     * codec (Base64Utils), which this server decodes with that same class to learn the phone. The code
     * is 4 digits: the client's SMS reader takes the 4 characters after the colon.
     */
    private Map<String, Object> sendSms(String param) {
        String tel;
        try {
            Map<String, Object> outer = Json.object(Base64Utils.dfthDecode1(Base64Utils.toNormalString(param.toCharArray())));
            tel = str(Json.object(Base64Utils.dfthDecode3(Base64Utils.toNormalString(str(outer, "data1").toCharArray()))), "tel");
        } catch (Exception e) {
            return result(2);
        }
        if (!tel.matches("[0-9]{7,}")) return result(2);
        codes.put(tel, new SmsCode(String.format("%04d", random.nextInt(10000)), System.currentTimeMillis()));
        return result(0);
    }

    // ---- /update.action ----

    private Map<String, Object> update(Map<String, Object> body, Account user) {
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
                if (!user.account.equals(str(d, "account")) || !user.password.equals(str(d, "password"))) return result(1);
                sessions.values().removeIf(a -> a == user); // the account's every session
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
        int size = (int) Math.max(1, Math.min(DICTIONARY_PAGE, num(d, "page_size", 1000)));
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
            devices.add(map("type", dev.getValue(), "addr", dev.getKey(),
                    "deadline", deadlines.getOrDefault(dev.getKey(), 0L), "userlist", users));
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
                "salesname", d.get("salesname"), "salestel", d.get("salestel"), "headpicture", pictureUrl(d),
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
                        pictureUrl(d), "position", d.get("position"), "birth", num(d, "birth", 0),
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

    /** The address the client loads a doctor's photo from; "" when the doctor has none. */
    private String pictureUrl(Map<String, Object> d) {
        return str(d, "picture").isEmpty() ? "" : baseUrl() + DOCTOR_PICTURE + "?eid=" + d.get("id");
    }

    /** GET getExpertHeadPicture.action?eid=: the photo file of that doctor, 404 when there is none. */
    private void doctorPicture(HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, Object> d;
        synchronized (this) {
            d = doctors.get((int) num(query.get("eid"), -1));
        }
        Path file = d == null || str(d, "picture").isEmpty() ? null : DATA.resolve(str(d, "picture"));
        if (file == null || !Files.exists(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] out = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    // ---- medicine likes and reviews (tasks 21-24) ----

    private Map<String, Object> praise(Map<String, String> query, Account user) {
        int medicine = (int) num(query.get("medicationId"), -1);
        if (medicine < 0) return result(1);
        praises.computeIfAbsent(medicine, k -> new HashMap<>()).put(user.id, (int) num(query.get("praiseType"), 1));
        return result(0);
    }

    private Map<String, Object> review(Map<String, String> query, Account user) {
        int medicine = (int) num(query.get("medicationId"), -1);
        String content = query.getOrDefault("reviewcontent", "").trim();
        if (medicine < 0 || content.isEmpty()) return result(1);
        reviews.computeIfAbsent(medicine, k -> new ArrayList<>()).add(map("userName", str(user.profile, "name"),
                "content", content, "discussTime", System.currentTimeMillis(), "imagePath", "", "userId", user.id));
        return result(0);
    }

    private Map<String, Object> reviewList(Map<String, String> query) {
        List<Map<String, Object>> all = new ArrayList<>(reviews.getOrDefault((int) num(query.get("medicationId"), -1),
                new ArrayList<>()));
        Collections.reverse(all);
        int start = (int) Math.min(all.size(), Math.max(0, num(query.get("start"), 0)));
        int count = (int) Math.max(0, num(query.get("count"), 10));
        return result(0, "data", new ArrayList<>(all.subList(start, Math.min(all.size(), start + count))));
    }

    private Map<String, Object> praiseCounts(Map<String, String> query) {
        int medicine = (int) num(query.get("medicationId"), -1);
        Map<Integer, Integer> votes = praises.getOrDefault(medicine, new HashMap<>());
        long good = votes.values().stream().filter(v -> v == 1).count();
        long eaters = accounts.values().stream().filter(a -> a.medications.values().stream()
                .anyMatch(m -> num(m, "index", -1) == medicine)).count();
        return result(0, "goodCount", good, "badCount", votes.size() - good, "userEatCount", eaters,
                "totalCount", reviews.getOrDefault(medicine, new ArrayList<>()).size());
    }

    private Map<String, Object> saveEcg(Map<String, Object> body, Account user) {
        Map<String, Object> ecg = obj(body.get("data"));
        if (ecg.isEmpty()) return result(1);
        int id = nextId++;
        ecg.put("id", id);
        ecg.put("state", STATE_UNKNOWN);
        user.ecgs.add(ecg);
        return result(0, "id", id);
    }

    // ---- ECG records: chunked and whole uploads, listing, zip downloads ----

    private static final String ECG_FILES = "/ecgfiles/";
    /** Stored records per account id: zip name ("yyyy_MM_dd_HH_mm_ss.zip") to record. */
    private final Map<Integer, Map<String, EcgRecord>> ecgRecords = new HashMap<>();
    /** Chunked uploads in progress, by the file name handed out for volume 0. */
    private final Map<String, Tatter> tatters = new HashMap<>();
    private int refusedVolume = -1;

    private static final class EcgRecord {
        final byte[] zip;
        final boolean single;
        final long start;
        final Map<String, Object> report;

        EcgRecord(byte[] zip, boolean single, long start, Map<String, Object> report) {
            this.zip = zip;
            this.single = single;
            this.start = start;
            this.report = report;
        }
    }

    private static final class Tatter {
        final Account owner;
        final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        final int total;
        final long fullSize;
        int next;

        Tatter(Account owner, int total, long fullSize) {
            this.owner = owner;
            this.total = total;
            this.fullSize = fullSize;
        }
    }

    /** Back office: refuses the given volume of the next chunked upload (as a full disk would). */
    public synchronized void refuseVolume(int volume) {
        refusedVolume = volume;
    }

    /** Names ("yyyy_MM_dd_HH_mm_ss.zip") of the account's stored ECG records, oldest first. */
    public synchronized List<String> ecgRecordNames(String account) {
        Account a = accounts.get(account);
        List<String> names = new ArrayList<>(a == null ? Collections.<String>emptySet()
                : ecgRecords.getOrDefault(a.id, new HashMap<>()).keySet());
        Collections.sort(names);
        return names;
    }

    /** The report fields stored with a record (start_time, Diseases, ... or the query of a chunked save). */
    public synchronized Map<String, Object> ecgReport(String account, String name) {
        return ecgRecords.get(accounts.get(account).id).get(name).report;
    }

    /** Serves the binary ECG paths; false for every other path. */
    private boolean ecgExchange(HttpExchange ex, String path) throws IOException {
        boolean get = "GET".equals(ex.getRequestMethod());
        if (get && path.startsWith(ECG_FILES)) {
            String[] parts = path.substring(ECG_FILES.length()).split("/");
            EcgRecord r = null;
            synchronized (this) {
                Map<String, EcgRecord> records = parts.length == 2 ? ecgRecords.get((int) num(parts[0], -1)) : null;
                if (records != null) r = records.get(parts[1]);
            }
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.sendResponseHeaders(r == null ? 404 : 200, r == null ? -1 : r.zip.length);
            try (OutputStream os = ex.getResponseBody()) {
                if (r != null) os.write(r.zip);
            }
            return true;
        }
        String heart = "/customerService/heart/";
        if (get || !path.startsWith(heart)) return false;
        String action = path.substring(heart.length());
        if (!Arrays.asList("uploadTatter.action", "saveHeartReport.action", "saveSingleHeart.action",
                "saveHeartByTattor.action", "saveSingleHeartByTattor.action").contains(action)) {
            return false;
        }
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"),
                ex.getRequestBody().readAllBytes());
        Map<String, Object> reply;
        synchronized (this) {
            String sid = sessionId(ex);
            Account user = sid == null ? null : sessions.get(sid);
            if (user == null) {
                reply = result(-1);
            } else if (action.equals("uploadTatter.action")) {
                reply = tatter(query, parts.get("tatter"), user);
            } else if (action.endsWith("ByTattor.action")) {
                Tatter t = tatters.get(query.getOrDefault("filename", ""));
                if (t == null || t.owner != user || t.next != t.total) {
                    reply = result(1);
                } else {
                    tatters.remove(query.get("filename"));
                    Map<String, Object> report = new LinkedHashMap<>(query);
                    reply = storeEcg(user, t.bytes.toByteArray(), action.startsWith("saveSingle"),
                            num(query.get("startTime"), 0), report);
                }
            } else {
                Map<String, Object> report = Json.object(parts.containsKey("param")
                        ? new String(parts.get("param"), StandardCharsets.UTF_8) : null);
                reply = report == null ? result(1) : storeEcg(user, parts.get("singleZip"),
                        action.equals("saveSingleHeart.action"), num(report, "start_time", 0), report);
            }
        }
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        return true;
    }

    /** One volume of a chunked upload: volumes come in order, each of its announced size. */
    private Map<String, Object> tatter(Map<String, String> query, byte[] chunk, Account user) {
        int volume = (int) num(query.get("volume"), -1);
        String name = query.getOrDefault("filename", "");
        if (chunk == null || chunk.length != num(query.get("size"), -1) || volume == refusedVolume) {
            if (volume == refusedVolume) refusedVolume = -1;
            tatters.remove(name);
            return result(1);
        }
        Tatter t;
        if (volume == 0) {
            name = token();
            t = new Tatter(user, (int) num(query.get("total_volume"), 0), num(query.get("full_file_size"), 0));
            tatters.put(name, t);
        } else {
            t = tatters.get(name);
            if (t == null || t.owner != user || t.next != volume) return result(1);
        }
        t.bytes.write(chunk, 0, chunk.length);
        t.next++;
        if (t.next == t.total && t.bytes.size() != t.fullSize) {
            tatters.remove(name);
            return result(1);
        }
        return result(0, "filename", name);
    }

    /** Keeps a record's zip under the name of the .ecg file it holds. */
    private Map<String, Object> storeEcg(Account user, byte[] zip, boolean single, long start, Map<String, Object> report) {
        String ecg = null;
        if (zip != null) {
            try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(zip))) {
                for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    if (e.getName().endsWith(".ecg")) ecg = e.getName();
                }
            } catch (IOException e) {
                ecg = null;
            }
        }
        if (ecg == null) return result(1);
        String name = ecg.substring(0, ecg.length() - 4) + ".zip";
        ecgRecords.computeIfAbsent(user.id, k -> new LinkedHashMap<>()).put(name, new EcgRecord(zip, single, start, report));
        return result(0);
    }

    /** The account's records measured between measureBeginTime and measureEndTime, as zip URLs on this server. */
    private Map<String, Object> ecgList(String param, Account user) {
        Map<String, Object> p = Json.object(param);
        if (p == null) return result(1);
        long from = num(p, "measureBeginTime", 0);
        long to = num(p, "measureEndTime", Long.MAX_VALUE);
        List<Object> single = new ArrayList<>();
        List<Object> twelve = new ArrayList<>();
        for (Map.Entry<String, EcgRecord> e : ecgRecords.getOrDefault(user.id, new HashMap<>()).entrySet()) {
            EcgRecord r = e.getValue();
            if (r.start < from || r.start > to) continue;
            (r.single ? single : twelve).add(map("fileName", baseUrl() + ECG_FILES + user.id + "/" + e.getKey(),
                    "length", (long) r.zip.length));
        }
        return result(0, "singleLengthArr", single, "ecg12LengthArr", twelve);
    }

    /** Parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        byte[] delim = ("--" + contentType.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
                int n = head.indexOf("name=\"");
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                if (n >= 0) {
                    parts.put(head.substring(n + 6, head.indexOf('"', n + 6)), Arrays.copyOfRange(body, headEnd + 4, end));
                }
            }
            at = next;
        }
        return parts;
    }

    // ---- advice reports, past advice and the conversation with the doctor ----

    /** Questions a patient may send until the back office sets another limit. */
    private static final int QUESTION_LIMIT = 20;
    /** Uploaded photos and voice notes by their path (served by GET BASE/path). */
    private final Map<String, byte[]> files = new HashMap<>();
    /** Each account's conversation with its doctor, oldest message first. */
    private final Map<Integer, List<Map<String, Object>>> dialogs = new HashMap<>();
    private final Map<Integer, Integer> questionsLeft = new HashMap<>();
    private long lastMessageTime;

    /** Back office: the advice as the server holds it now (JSON), or null. */
    public synchronized String advice(String account, int aid) {
        Account a = accounts.get(account);
        Map<String, Object> s = a == null ? null : a.advices.get(aid);
        return s == null ? null : Json.write(s);
    }

    /** Back office: the doctor writes to the patient. */
    public synchronized void addDoctorMessage(String account, String text) {
        Account a = accounts.get(account);
        if (a == null) throw new IllegalArgumentException("no account " + account);
        Map<String, Object> m = map("name", "Doctor", "nametype", 2L, "d_id", 1L, "message", text);
        addMessage(a, m);
    }

    /** Back office: the account's conversation (JSON array, oldest first). */
    public synchronized String dialog(String account) {
        Account a = accounts.get(account);
        return Json.write(a == null ? new ArrayList<>() : dialogs.getOrDefault(a.id, new ArrayList<>()));
    }

    /** Back office: how many more questions the account may send. */
    public synchronized void setQuestionLimit(String account, int left) {
        questionsLeft.put(accounts.get(account).id, left);
    }

    /** An uploaded file by its path, or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Ended and finished advice older than "from" (ms), newest first, one page. */
    private Map<String, Object> pastAdvice(Map<String, String> query, Account user) {
        long from = num(query.get("from"), Long.MAX_VALUE);
        int size = (int) Math.max(1, num(query.get("pagesize"), 10));
        int page = (int) Math.max(1, num(query.get("page"), 1));
        List<Map<String, Object>> past = new ArrayList<>();
        for (Map<String, Object> s : user.advices.values()) {
            if (num(s, "status", 1) >= 3 && finished(s) < from) past.add(s);
        }
        past.sort((x, y) -> Long.compare(finished(y), finished(x)));
        int start = Math.min(past.size(), (page - 1) * size);
        return result(0, "data", new ArrayList<>(past.subList(start, Math.min(past.size(), start + size))));
    }

    private static long finished(Map<String, Object> s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(s, "lastupdate")).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Ends an advice item with the patient's report, as of now; returns the end time. */
    private long endAdvice(Map<String, Object> s, int status) {
        long end = System.currentTimeMillis();
        s.put("status", (long) status);
        s.put("lastupdate", format(end, "yyyy-MM-dd HH:mm:ss"));
        return end;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> plan(Map<String, Object> s) {
        return obj(((List<Object>) s.get("plan")).get(0));
    }

    /** Photo for a lab advice: stored as upload/advice/aid_uid_itemtype_name; 89 when one is there. */
    private Map<String, Object> uploadPhoto(HttpExchange ex, Map<String, String> query, Account user) {
        Map<String, Object> s = user.advices.get((int) num(query.get("aid"), -1));
        byte[] photo = multipart(ex).get("file");
        if (s == null || photo == null || photo.length == 0) return result(1);
        String name = query.getOrDefault("filename", "photo.jpg").replace('_', '-').replace('/', '-');
        String path = "upload/advice/" + s.get("id") + "_" + user.id + "_" + num(query.get("itemtype"), 0) + "_" + name;
        Object old = plan(s).get("files");
        if (old != null && !old.toString().isEmpty()) {
            return result(89, "path", old, "aid", s.get("id"), "end", finished(s));
        }
        files.put(path, photo);
        plan(s).put("files", path);
        return result(0, "path", path, "aid", s.get("id"), "end", endAdvice(s, 3));
    }

    /** Blood-sugar value (mmol/L) of type 1 to 3 for a blood-sugar advice; finishes it. */
    private Map<String, Object> bloodSugar(Map<String, String> query, Account user) {
        Map<String, Object> s = user.advices.get((int) num(query.get("aid"), -1));
        double value;
        try {
            value = Double.parseDouble(query.getOrDefault("value", ""));
        } catch (NumberFormatException e) {
            return result(1);
        }
        long type = num(query.get("type"), 0);
        if (s == null || value <= 0 || type < 1 || type > 3) return result(1);
        plan(s).put("value", value);
        plan(s).put("blood_glucose_type", type);
        return result(0, "aid", s.get("id"), "end", endAdvice(s, 4));
    }

    /** Messages newest first: "begin" newest ones skipped, then "count". */
    private Map<String, Object> dialogMessages(Map<String, String> query, Account user) {
        List<Map<String, Object>> all = new ArrayList<>(dialogs.getOrDefault(user.id, new ArrayList<>()));
        Collections.reverse(all);
        int begin = (int) Math.max(0, num(query.get("begin"), 0));
        int count = (int) Math.max(0, num(query.get("count"), 10));
        int from = Math.min(all.size(), begin);
        return result(0, "data", new ArrayList<>(all.subList(from, Math.min(all.size(), from + count))));
    }

    /** Text, or an attachment (1 image, 2 voice, 3 video) with its file; counts down the questions left. */
    private Map<String, Object> sendDialog(HttpExchange ex, Account user) {
        Map<String, byte[]> parts = multipart(ex);
        int left = questionsLeft.getOrDefault(user.id, QUESTION_LIMIT);
        if (left <= 0) return result(3, "msg", "You have no questions left; please wait for your doctor's reply.");
        Map<String, Object> m = map("name", str(user.profile, "name"), "nametype", 1L, "u_id", (long) user.id);
        if (parts.containsKey("text")) {
            String text = new String(parts.get("text"), StandardCharsets.UTF_8);
            try {
                text = URLDecoder.decode(text, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException keepRaw) {
                // not encoded
            }
            if (text.trim().isEmpty()) return result(1);
            m.put("message", text);
        } else {
            byte[] data = parts.get("attachment");
            long type = num(parts.containsKey("type") ? new String(parts.get("type"), StandardCharsets.UTF_8) : null, 0);
            if (data == null || data.length == 0 || type < 1 || type > 3) return result(1);
            String name = parts.containsKey("attachmentFileName")
                    ? new String(parts.get("attachmentFileName"), StandardCharsets.UTF_8).replace('/', '-') : "file";
            String path = "upload/dialog/" + user.id + "/" + nextId++ + "-" + name;
            files.put(path, data);
            m.put("message", "");
            m.put("attachment_type", type);
            m.put("attachment_uri", path);
        }
        addMessage(user, m);
        questionsLeft.put(user.id, left - 1);
        Map<String, Object> r = result(0, "time", m.get("time"), "mid", m.get("id"), "count", left - 1);
        if (m.containsKey("attachment_uri")) r.put("path", m.get("attachment_uri"));
        return r;
    }

    private void addMessage(Account a, Map<String, Object> m) {
        // The client takes messages less than 10 ms apart for one.
        lastMessageTime = Math.max(lastMessageTime + 1000, System.currentTimeMillis());
        m.put("id", (long) nextId++);
        m.put("time", lastMessageTime);
        dialogs.computeIfAbsent(a.id, k -> new ArrayList<>()).add(m);
    }

    /** The parts of a multipart/form-data request body by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = (byte[]) ex.getAttribute("body");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0 || body == null) return parts;
        byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start > body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int k = 0; k < what.length; k++) {
                if (data[i + k] != what[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Keeps the picture sent as multipart part "file"; a request without one is refused with 1. */
    private Map<String, Object> userPicture(HttpExchange ex, Account user) {
        byte[] file = multipart(ex).get("file");
        if (file == null || file.length == 0) return result(1);
        user.picture = file;
        return result(0, "path", "/data/surgery/userPicture/" + user.id + ".jpg");
    }

    // ---- remote service: SOS calls and the state of each request ----

    /** State of a stored service request as the status poll reports it: done, failed, still open. */
    public static final int STATE_DONE = 0;
    public static final int STATE_FAILED = -1;
    public static final int STATE_UNKNOWN = 1;

    /** Back office: the ECG stretches an account uploaded (JSON fields as sent, plus id and state). */
    public synchronized List<Map<String, Object>> ecgs(String account) {
        return new ArrayList<>(accounts.get(account).ecgs);
    }

    /** Back office: the SOS calls of an account (sTime, lon, lat as sent, plus id and state). */
    public synchronized List<Map<String, Object>> sscs(String account) {
        return new ArrayList<>(accounts.get(account).sscs);
    }

    /** Back office: the service centre answers a stored request (an ECG or an SOS) with a state and a message. */
    public synchronized void answer(int id, int state, String msg) {
        for (Account a : accounts.values()) {
            for (Map<String, Object> r : concat(a.ecgs, a.sscs)) {
                if (Integer.valueOf(id).equals(r.get("id"))) {
                    r.put("state", state);
                    r.put("msg", msg);
                }
            }
        }
    }

    private Map<String, Object> saveSsc(Map<String, String> query, Account user) {
        int id = nextId++;
        user.sscs.add(map("id", id, "sTime", num(query.get("sTime"), 0), "lon", num(query.get("lon"), 0),
                "lat", num(query.get("lat"), 0), "state", STATE_UNKNOWN));
        return result(0);
    }

    /** getBackMsg?time=&type=: type 4 an SOS (by its sTime), 3/5 an ECG (by its hDate), within a second. */
    private Map<String, Object> serviceState(Map<String, String> query, Account user) {
        long time = num(query.get("time"), 0);
        int type = (int) num(query.get("type"), 0);
        Map<String, Object> found = null;
        for (Map<String, Object> r : type == 4 ? user.sscs : user.ecgs) {
            if (Math.abs(num(r, type == 4 ? "sTime" : "hDate", 0) - time) < 1000) found = r;
        }
        if (found == null) return result(0, "type", type, "state", STATE_FAILED, "msg", "no such request");
        return result(0, "type", type, "state", found.get("state"), "msg", found.containsKey("msg") ? found.get("msg") : "");
    }

    private static List<Map<String, Object>> concat(List<Map<String, Object>> a, List<Map<String, Object>> b) {
        List<Map<String, Object>> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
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
