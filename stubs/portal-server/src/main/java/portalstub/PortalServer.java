/*
 * Stand-in for the portal HR server that the staff app (com.seltevo.portal) talks to through
 * Retrofit, for tests (Robolectric, in-process) and manual runs. It serves the endpoints of
 * data/APIInterface.java on 127.0.0.1 only, keeps everything in memory (no persistence) and starts
 * from src/main/resources/portal-seed.json, loaded from the class path.
 *
 * Units: replies carry milliseconds for CR, Auth, Holiday and working times, seconds for NOC slots
 * (noc_times, init-checkin noc). Requests send seconds for CR and Auth dates (stored as ms), except
 * register-noc-time which sends ms. Errors are plain-text bodies: 400 for failed checks, 401 for
 * auth problems ("TOKEN_INVALID" for a missing/unknown bearer token).
 *
 * Manual run: see README.md (mvn ... exec:java -Dexec.mainClass=portalstub.PortalServer).
 */
package portalstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {

    // ---------------------------------------------------------------- model (public for tests)

    public static class Department { public long deptID; public String deptName = ""; }

    public static class Office {
        public long officeID; public String officeName = "", branch = "", address = "";
        public double latitude, longitude;
        public int checkInAmHour, checkInAmMinute, checkOutAmHour, checkOutAmMinute;
        public int checkInPmHour, checkInPmMinute, checkOutPmHour, checkOutPmMinute;
        public List<Department> departments = new ArrayList<>();
    }

    /** Staff member. password null = not created yet; avatar = stored file name or "". */
    public static class Employee {
        public long employeeID; public String dni = "", password;
        public String employeeName = "", avatar = "", contactNumber = "", email = "", birthDay = "", address = "", country = "";
        public long deptID, officeID, roleId; public String roleName = "";
        public Integer employeeType = 0; public boolean chief; public int status = 1, byPass;
    }

    /** Security (scanner) account; status 0 pending, 1 approved. */
    public static class SecurityAccount {
        public long securityID; public String dni = "", password = ""; public long officeID; public int status;
    }

    public static class CRType { public long crTypeID; public String code = "", name = ""; public int status = 1; }

    public static class SubCRType { public long subCRTypeID, crTypeID; public String code = "", name = ""; public int status = 1; }

    /** inDays from the seed; solarDate (ms, local midnight) computed on reset. */
    public static class Holiday { public long holidayID; public String name = ""; public int inDays; public long solarDate; }

    /** Offered NOC slot; fromTime/toTime in SECONDS, computed on reset from the relative seed fields. */
    public static class NocTime {
        public long nocTimeId; public int inDays, fromHour, fromMinute, durationHours; public long fromTime, toTime;
    }

    public static class Symptom {
        public Integer idSymptom; public String codeSymptom = "", contentSymptom = "", typeSymptom = ""; public Integer status = 1;
    }

    /** Change request; times in ms; certificate = stored file name or ""; status 0 new, 1 approved, 2 deleted, 3 rejected. */
    public static class CRRecord {
        public long crID, crTypeID, fromDateTime, toDateTime, requester, officeID;
        public long actualFromDateTime, actualToDateTime, createDateTime, subCRTypeID, confirmedBy;
        public int status; public String reason = "", rejectReason = "", certificate = "";
        /** true for the records made by a CHECK_IN / CHECK_OUT scan (not listed as requests). */
        public boolean attendance;
    }

    /** Stand-in authorization: staffID = the chief who grants it, employeeID = the stand-in; ms; status 1 live, 2 deleted. */
    public static class AuthRecord { public long authorizationID, staffID, employeeID, fromDateTime, toDateTime; public int status; }

    public static class SymptomDeclaration { public long id, empId, createdAt; public String commentary = "", date = ""; }

    /** NOC staff member's registered slot, ms. */
    public static class NocRegistration { public long employeeID, fromTime, toTime, registeredAt; }

    static class Settings {
        String latestVersion = "2.0.5", minVersion = "0", updateContent = "", updateLink = "";
        boolean symptomDeclarationEnabled = true, showOtherNocTime = true;
        int checkinTimeoutSeconds = 30, backDate = 0, pageSize = 10;
    }

    static class Seed {
        Settings settings = new Settings();
        List<Office> offices = new ArrayList<>(); List<Employee> employees = new ArrayList<>();
        List<SecurityAccount> securityAccounts = new ArrayList<>(); List<CRType> crTypes = new ArrayList<>();
        List<SubCRType> subCrTypes = new ArrayList<>(); List<Holiday> holidays = new ArrayList<>();
        List<NocTime> nocTimes = new ArrayList<>(); List<Symptom> symptoms = new ArrayList<>();
    }

    private static final class Session { final boolean security; final long id; Session(boolean s, long i) { security = s; id = i; } }

    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; HttpError(int status, String msg) { super(msg); this.status = status; }
    }

    private static final class Part { String name, filename, contentType; byte[] data; String text() { return new String(data, StandardCharsets.UTF_8).trim(); } }

    // ---------------------------------------------------------------- state

    /** Settings a test may change directly (reset() restores the seed values). */
    public volatile String latestVersion, minVersion, updateContent, updateLink;
    public volatile boolean symptomDeclarationEnabled, showOtherNocTime;
    public volatile int checkinTimeoutSeconds, backDate, pageSize;

    private List<Office> offices; private List<Employee> employees; private List<SecurityAccount> securityAccounts;
    private List<CRType> crTypes; private List<SubCRType> subCrTypes; private List<Holiday> holidays;
    private List<NocTime> nocTimes; private List<Symptom> symptoms;
    private final List<CRRecord> crs = new ArrayList<>();
    private final List<AuthRecord> authorizations = new ArrayList<>();
    private final List<SymptomDeclaration> declarations = new ArrayList<>();
    private final Map<Long, NocRegistration> nocRegistrations = new LinkedHashMap<>();
    private final Map<String, Session> tokens = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();     // dni -> {code, expiresAtMs}
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<String, Long> usedCodes = new HashMap<>();    // scanned QR payload -> CR id
    private long nextId;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern CR_DETAIL = Pattern.compile("auth/cr/(\\d+)");
    private final String seedJson;
    private HttpServer http;
    private ExecutorService executor;

    private PortalServer() {
        try (InputStream in = PortalServer.class.getClassLoader().getResourceAsStream("portal-seed.json")) {
            if (in == null) throw new IllegalStateException("portal-seed.json not found on the class path");
            seedJson = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) { throw new IllegalStateException(e); }
        reset();
    }

    // ---------------------------------------------------------------- public API

    public static PortalServer start(int port) {
        PortalServer s = new PortalServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) { throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e); }
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal-stub"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() { http.stop(0); executor.shutdownNow(); }

    /** Back to the seed state: drops tokens, OTPs, new CRs, authorizations, declarations, NOC registrations, files. */
    public synchronized void reset() {
        Seed seed = GSON.fromJson(seedJson, Seed.class);
        Settings st = seed.settings;
        latestVersion = st.latestVersion; minVersion = st.minVersion; updateContent = st.updateContent; updateLink = st.updateLink;
        symptomDeclarationEnabled = st.symptomDeclarationEnabled; showOtherNocTime = st.showOtherNocTime;
        checkinTimeoutSeconds = st.checkinTimeoutSeconds; backDate = st.backDate; pageSize = st.pageSize;
        offices = seed.offices; employees = seed.employees; securityAccounts = seed.securityAccounts;
        crTypes = seed.crTypes; subCrTypes = seed.subCrTypes; holidays = seed.holidays; nocTimes = seed.nocTimes; symptoms = seed.symptoms;
        LocalDate today = LocalDate.now();
        for (Holiday h : holidays) h.solarDate = today.plusDays(h.inDays).atStartOfDay(zone()).toInstant().toEpochMilli();
        for (NocTime n : nocTimes) {
            n.fromTime = today.plusDays(n.inDays).atTime(n.fromHour, n.fromMinute).atZone(zone()).toEpochSecond();
            n.toTime = n.fromTime + n.durationHours * 3600L;
        }
        crs.clear(); authorizations.clear(); declarations.clear(); nocRegistrations.clear(); tokens.clear();
        otps.clear(); lastOtp.clear(); files.clear(); fileTypes.clear(); usedCodes.clear();
        nextId = 1000;
    }

    /** The last one-time code issued to that DNI (null if none). */
    public synchronized String otpFor(String dni) { return lastOtp.get(dni); }

    public List<Employee> getEmployees() { return employees; }
    public List<SecurityAccount> getSecurityAccounts() { return securityAccounts; }
    public List<CRRecord> getCRs() { return crs; }
    public List<AuthRecord> getAuthorizations() { return authorizations; }
    public List<SymptomDeclaration> getSymptomDeclarations() { return declarations; }
    /** employeeID -> registered NOC slot. */
    public Map<Long, NocRegistration> getNocRegistrations() { return nocRegistrations; }
    public List<Office> getOffices() { return offices; }
    public List<CRType> getCrTypes() { return crTypes; }
    public List<NocTime> getNocTimes() { return nocTimes; }
    public synchronized Employee employeeByDni(String dni) { return find(employees, e -> e.dni.equals(dni)); }
    public synchronized CRType crTypeByCode(String code) { return find(crTypes, t -> t.code.equals(code)); }
    /** Bytes of an uploaded file (avatar or certificate) by stored name, or null. */
    public synchronized byte[] getFile(String name) { return files.get(name); }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PortalServer s = start(port);
        System.out.println("Portal stand-in server running at " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200; byte[] out; String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
                String name = URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8);
                byte[] data; String ft;
                synchronized (this) { data = files.get(name); ft = fileTypes.get(name); }
                if (data == null) throw new HttpError(404, "File not found");
                out = data; type = ft;
            } else {
                byte[] body = ex.getRequestBody().readAllBytes();
                JsonElement reply;
                synchronized (this) { reply = route(ex, path, body); }
                out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status; type = "text/plain; charset=utf-8"; out = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500; type = "text/plain; charset=utf-8"; out = ("Server error: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonElement route(HttpExchange ex, String path, byte[] body) {
        String method = ex.getRequestMethod();
        if (!path.startsWith("/api/v1/")) throw new HttpError(404, "Not found");
        String p = path.substring("/api/v1/".length());
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (p.startsWith("public/")) {
            switch (method + " " + p) {
                case "POST public/login": return login(json(body));
                case "POST public/sec/login": return secLogin(json(body));
                case "POST public/register": return register(json(body));
                case "POST public/sec/register": return secRegister(json(body));
                case "POST public/createpassword": return createPassword(json(body));
                case "GET public/sec/active": return secActive(query.get("dni"));
                case "POST public/checkVersionApp": return checkVersion(json(body));
                case "GET public/init": return init();
                default: throw new HttpError(404, "Not found");
            }
        }
        if (!p.startsWith("auth/")) throw new HttpError(404, "Not found");
        String authz = ex.getRequestHeaders().getFirst("Authorization");
        String token = authz != null && authz.startsWith("Bearer ") ? authz.substring(7).trim() : null;
        Session s = token == null ? null : tokens.get(token);
        if (s == null) throw new HttpError(401, "TOKEN_INVALID");
        switch (method + " " + p) {
            case "PUT auth/logout": tokens.remove(token); return new JsonObject();
            case "POST auth/cr/checkin": return checkin(security(s), json(body));
            default: break;
        }
        Employee me = staff(s);
        switch (method + " " + p) {
            case "PUT auth/profile": return updateProfile(me, multipart(ctype, body));
            case "GET auth/employee": return listAuthStaff(me, intParam(query, "page"));
            case "POST auth/employee/authorization": return createAuth(me, json(body));
            case "PUT auth/employee/authorization": return editAuth(me, json(body));
            case "POST auth/employee/register-noc-time": return registerNoc(me, json(body));
            case "GET auth/cr/list/employee": return listStaffCRs(me, intParam(query, "page"));
            case "GET auth/cr/list": return listMyCRs(me, intParam(query, "page"));
            case "POST auth/cr/qr": return qr(me, json(body));
            case "POST auth/cr/create": return createCR(me, json(body));
            case "POST auth/cr/createWithCertificate": return createCRWithCertificate(me, multipart(ctype, body));
            case "PUT auth/cr/edit": return editCR(me, json(body), null);
            case "PUT auth/cr/editWithCertificate": return editCRWithCertificate(me, multipart(ctype, body));
            case "PUT auth/cr/confirm": return confirmCR(me, json(body));
            case "GET auth/cr/init-checkin": return initCheckIn(me);
            case "GET auth/config/symptom/check": { JsonObject o = new JsonObject(); o.addProperty("status", symptomDeclarationEnabled); return o; }
            case "GET auth/symptom/list": return GSON.toJsonTree(symptoms);
            case "POST auth/log/symptom/save": return saveSymptom(me, json(body));
            case "GET auth/log/symptom/check": return checkSymptom(me);
            default: break;
        }
        Matcher m = CR_DETAIL.matcher(p);
        if (method.equals("GET") && m.matches()) return crDetail(me, Long.parseLong(m.group(1)));
        throw new HttpError(404, "Not found");
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) { }
        throw new HttpError(400, "Invalid JSON body");
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new HashMap<>();
        if (q == null) return m;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int intParam(Map<String, String> q, String name) {
        try { return Integer.parseInt(q.getOrDefault(name, "0").trim()); }
        catch (NumberFormatException e) { throw new HttpError(400, "Invalid value for " + name); }
    }

    /** Parses multipart/form-data; byte-exact through ISO-8859-1. */
    private static Map<String, Part> multipart(String contentType, byte[] body) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || !bm.find()) throw new HttpError(400, "Expected a multipart body");
        String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1);
        Map<String, Part> parts = new HashMap<>();
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String chunk = all.substring(start + 2, next); // skip CRLF after the delimiter
            int split = chunk.indexOf("\r\n\r\n");
            if (split >= 0) {
                Part part = new Part();
                for (String h : chunk.substring(0, split).split("\r\n")) {
                    String lower = h.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h); if (n.find()) part.name = n.group(1);
                        Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(h); if (f.find()) part.filename = f.group(1);
                    } else if (lower.startsWith("content-type:")) part.contentType = h.substring(13).trim();
                }
                part.data = chunk.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (part.name != null) parts.put(part.name, part);
            }
            pos = next + 2;
        }
        return parts;
    }

    // ---------------------------------------------------------------- helpers

    private static ZoneId zone() { return ZoneId.systemDefault(); }
    private static long now() { return System.currentTimeMillis(); }
    private static long startOfToday() { return LocalDate.now().atStartOfDay(zone()).toInstant().toEpochMilli(); }
    private static LocalDate dayOf(long ms) { return Instant.ofEpochMilli(ms).atZone(zone()).toLocalDate(); }

    private interface Pred<T> { boolean test(T t); }
    private static <T> T find(List<T> list, Pred<T> p) { for (T t : list) if (p.test(t)) return t; return null; }

    private static HttpError bad(String msg) { return new HttpError(400, msg); }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw bad("Invalid value for " + name);
        return e.getAsString();
    }

    private static String reqStr(JsonObject o, String name) {
        String v = str(o, name);
        if (v == null || v.trim().isEmpty()) throw bad("Missing field: " + name);
        return v.trim();
    }

    private static Long optLong(JsonObject o, String name) {
        String v = str(o, name);
        if (v == null || v.trim().isEmpty()) return null;
        try { return Long.parseLong(v.trim()); } catch (NumberFormatException e) { throw bad("Invalid value for " + name); }
    }

    private static long reqLong(JsonObject o, String name) {
        Long v = optLong(o, name);
        if (v == null) throw bad("Missing field: " + name);
        return v;
    }

    private static JsonObject partsAsJson(Map<String, Part> parts) {
        JsonObject o = new JsonObject();
        for (Part p : parts.values()) if (p.filename == null) o.addProperty(p.name, p.text());
        return o;
    }

    private static String randomDigits(int n) {
        StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(RANDOM.nextInt(10)); return b.toString();
    }

    private static String randomToken(int n, String alphabet) {
        StringBuilder b = new StringBuilder(); for (int i = 0; i < n; i++) b.append(alphabet.charAt(RANDOM.nextInt(alphabet.length()))); return b.toString();
    }

    private String fileUrl(String name) { return name == null || name.isEmpty() ? "" : baseUrl() + "files/" + name; }

    private String storeFile(String prefix, Part part) {
        String ext = "bin";
        if (part.filename != null && part.filename.lastIndexOf('.') >= 0) {
            String e = part.filename.substring(part.filename.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            if (e.matches("[a-z0-9]{1,5}")) ext = e;
        }
        String name = prefix + "-" + (++nextId) + "." + ext;
        String type = ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("png") ? "image/png"
                : part.contentType != null && !part.contentType.contains("*") ? part.contentType : "application/octet-stream";
        files.put(name, part.data); fileTypes.put(name, type);
        return name;
    }

    private Employee staff(Session s) {
        if (s.security) throw new HttpError(401, "This needs a staff account");
        Employee e = find(employees, x -> x.employeeID == s.id);
        if (e == null) throw new HttpError(401, "TOKEN_INVALID");
        return e;
    }

    private SecurityAccount security(Session s) {
        SecurityAccount a = s.security ? find(securityAccounts, x -> x.securityID == s.id) : null;
        if (a == null) throw new HttpError(401, "This needs a security account");
        if (a.status <= 0) throw new HttpError(401, "Security account not approved yet");
        return a;
    }

    private Employee employee(long id) { return find(employees, e -> e.employeeID == id); }
    private Office office(long id) { return find(offices, o -> o.officeID == id); }
    private CRType crType(long id) { return find(crTypes, t -> t.crTypeID == id); }
    private SubCRType subType(long id) { return find(subCrTypes, t -> t.subCRTypeID == id); }
    private String codeOf(long crTypeId) { CRType t = crType(crTypeId); return t == null ? "" : t.code; }
    private static boolean isAttendanceCode(String code) { return "CHECK_IN".equals(code) || "CHECK_OUT".equals(code); }

    private String deptName(long deptId) {
        for (Office o : offices) for (Department d : o.departments) if (d.deptID == deptId) return d.deptName;
        return "";
    }

    private static boolean isLive(AuthRecord a, long now) {
        return a.status == 1 && now >= a.fromDateTime && now < a.toDateTime + 86_400_000L; // to-date inclusive
    }

    /** The employee's authorization to show: the latest live one, else the latest one of any status. */
    private AuthRecord authFor(long empId) {
        AuthRecord best = null;
        for (AuthRecord a : authorizations) {
            if (a.employeeID != empId) continue;
            if (best == null || (isLive(a, now()) || !isLive(best, now()))) best = a;
        }
        return best;
    }

    /** Employees whose CRs the caller manages: a chief his department; a live stand-in his chief's department (minus the chief). */
    private Set<Long> managedBy(Employee me) {
        Set<Long> ids = new HashSet<>();
        if (me.chief) for (Employee e : employees) if (e.deptID == me.deptID && e.employeeID != me.employeeID) ids.add(e.employeeID);
        for (AuthRecord a : authorizations) {
            if (a.employeeID != me.employeeID || !isLive(a, now())) continue;
            Employee chief = employee(a.staffID);
            if (chief == null) continue;
            for (Employee e : employees)
                if (e.deptID == chief.deptID && e.employeeID != me.employeeID && e.employeeID != chief.employeeID) ids.add(e.employeeID);
        }
        return ids;
    }

    private JsonObject authJson(AuthRecord a) { return GSON.toJsonTree(a).getAsJsonObject(); }

    private JsonObject userJson(Employee e) {
        JsonObject o = new JsonObject();
        Office off = office(e.officeID);
        o.addProperty("employeeID", e.employeeID); o.addProperty("dni", e.dni); o.addProperty("employeeName", e.employeeName);
        o.addProperty("avatar", fileUrl(e.avatar)); o.addProperty("contactNumber", e.contactNumber); o.addProperty("email", e.email);
        o.addProperty("birthDay", e.birthDay); o.addProperty("address", e.address); o.addProperty("country", e.country);
        o.addProperty("deptID", e.deptID); o.addProperty("deptName", deptName(e.deptID));
        o.addProperty("officeID", e.officeID); o.addProperty("officeName", off == null ? "" : off.officeName);
        o.addProperty("userType", 2); o.addProperty("rawPassword", ""); o.addProperty("roleId", e.roleId); o.addProperty("roleName", e.roleName);
        o.addProperty("securityID", 0); o.addProperty("employeeType", e.employeeType); o.addProperty("status", e.status);
        o.addProperty("byPass", e.byPass); o.addProperty("chief", e.chief);
        boolean authorized = false;
        for (AuthRecord a : authorizations) if (a.employeeID == e.employeeID && isLive(a, now())) authorized = true;
        o.addProperty("authorized", authorized);
        AuthRecord a = authFor(e.employeeID);
        if (a != null) o.add("authorization", authJson(a));
        return o;
    }

    private JsonObject securityJson(SecurityAccount a, boolean withPassword) {
        JsonObject o = new JsonObject();
        Office off = office(a.officeID);
        String officeName = off == null ? "" : off.officeName;
        o.addProperty("employeeID", 0); o.addProperty("securityID", a.securityID); o.addProperty("dni", a.dni);
        o.addProperty("employeeName", "Security " + officeName); o.addProperty("officeID", a.officeID); o.addProperty("officeName", officeName);
        o.addProperty("userType", 1); o.addProperty("status", a.status); o.addProperty("roleId", 4); o.addProperty("roleName", "SECURITY");
        o.addProperty("rawPassword", withPassword ? a.password : "");
        return o;
    }

    private JsonObject crJson(CRRecord c) {
        JsonObject o = new JsonObject();
        o.addProperty("crID", c.crID); o.addProperty("crTypeID", c.crTypeID); o.addProperty("fromDateTime", c.fromDateTime);
        o.addProperty("toDateTime", c.toDateTime); o.addProperty("requester", c.requester); o.addProperty("officeID", c.officeID);
        o.addProperty("actualFromDateTime", c.actualFromDateTime); o.addProperty("actualToDateTime", c.actualToDateTime);
        o.addProperty("createDateTime", c.createDateTime); o.addProperty("status", c.status); o.addProperty("reason", c.reason);
        o.addProperty("rejectReason", c.rejectReason); o.addProperty("certificate", fileUrl(c.certificate));
        o.addProperty("subCRTypeID", c.subCRTypeID);
        Employee e = employee(c.requester);
        if (e != null) o.add("employee", userJson(e));
        return o;
    }

    private JsonObject page(List<JsonObject> items, int page) {
        JsonArray content = new JsonArray();
        int size = Math.max(1, pageSize);
        for (int i = Math.max(0, page) * size; i < items.size() && i < (Math.max(0, page) + 1) * size; i++) content.add(items.get(i));
        JsonObject o = new JsonObject();
        o.add("content", content);
        return o;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr0(x[i]) : 0, q = i < y.length ? parseIntOr0(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseIntOr0(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; } }

    // ---------------------------------------------------------------- public endpoints

    private JsonElement login(JsonObject b) {
        String dni = reqStr(b, "dni"), password = str(b, "password");
        Employee e = find(employees, x -> x.dni.equalsIgnoreCase(dni));
        if (e == null) throw bad("DNI not found");
        if (e.password == null) throw bad("No password yet: register first");
        if (!e.password.equals(password)) throw bad("Wrong password");
        if (e.status <= 0) throw bad("Account disabled");
        String token = randomToken(32, "0123456789abcdef");
        tokens.put(token, new Session(false, e.employeeID));
        Office off = office(e.officeID);
        JsonObject wt = new JsonObject();
        LocalDate today = LocalDate.now();
        wt.addProperty("startTime", off == null ? 0 : today.atTime(off.checkInAmHour, off.checkInAmMinute).atZone(zone()).toInstant().toEpochMilli());
        wt.addProperty("endTime", off == null ? 0 : today.atTime(off.checkOutPmHour, off.checkOutPmMinute).atZone(zone()).toInstant().toEpochMilli());
        JsonObject o = new JsonObject();
        o.addProperty("token", token); o.add("employee", userJson(e)); o.add("workingTime", wt);
        return o;
    }

    private JsonElement secLogin(JsonObject b) {
        String dni = reqStr(b, "dni"), password = str(b, "password");
        SecurityAccount a = find(securityAccounts, x -> x.dni.equalsIgnoreCase(dni));
        if (a == null) throw bad("DNI not found");
        if (!a.password.equals(password)) throw bad("Wrong password");
        String token = randomToken(32, "0123456789abcdef");
        tokens.put(token, new Session(true, a.securityID));
        JsonObject o = new JsonObject();
        o.addProperty("token", token); o.add("security", securityJson(a, false));
        return o;
    }

    /** Issues a one-time code for a known staff DNI (first registration and "forgot password"). */
    private JsonElement register(JsonObject b) {
        String dni = reqStr(b, "dni");
        Employee e = find(employees, x -> x.dni.equalsIgnoreCase(dni));
        if (e == null) throw bad("DNI not found");
        String email = str(b, "email");
        if (email != null && !email.trim().isEmpty()) {
            if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Invalid e-mail address");
            e.email = email.trim();
        }
        String code = randomDigits(6);
        otps.put(e.dni, new String[]{code, String.valueOf(now() + 15 * 60_000L)});
        lastOtp.put(e.dni, code);
        System.out.println("[portal-stub] one-time code for DNI " + e.dni + " (mail to " + e.email + "): " + code);
        return userJson(e);
    }

    private JsonElement createPassword(JsonObject b) {
        String dni = reqStr(b, "dni"), otp = reqStr(b, "otp"), password = str(b, "password");
        Employee e = find(employees, x -> x.dni.equalsIgnoreCase(dni));
        if (e == null) throw bad("DNI not found");
        String[] issued = otps.get(e.dni);
        if (issued == null || !issued[0].equals(otp)) throw bad("Wrong code");
        if (now() > Long.parseLong(issued[1])) { otps.remove(e.dni); throw bad("Code expired"); }
        if (password == null || password.length() < 6) throw bad("Password must have at least 6 characters");
        e.password = password;
        otps.remove(e.dni);
        return userJson(e);
    }

    private JsonElement secRegister(JsonObject b) {
        String dni = str(b, "dni");
        if (dni != null && !dni.trim().isEmpty() && !dni.trim().equals("123456789")) throw bad("Not a security registration key");
        long officeId = reqLong(b, "officeID");
        if (office(officeId) == null) throw bad("Office not found");
        SecurityAccount a = new SecurityAccount();
        a.securityID = securityAccounts.stream().mapToLong(x -> x.securityID).max().orElse(0) + 1;
        a.dni = String.format("SEC%04d", a.securityID);
        a.password = randomToken(10, "abcdefghjkmnpqrstuvwxyz23456789");
        a.officeID = officeId; a.status = 0;
        securityAccounts.add(a);
        System.out.println("[portal-stub] pending security account " + a.dni + " for office " + officeId + " (approve: GET api/v1/public/sec/active?dni=" + a.dni + ")");
        return securityJson(a, true);
    }

    private JsonElement secActive(String dni) {
        if (dni == null || dni.trim().isEmpty()) throw bad("Missing field: dni");
        SecurityAccount a = find(securityAccounts, x -> x.dni.equalsIgnoreCase(dni.trim()));
        if (a == null) throw bad("DNI not found");
        a.status = 1;
        return securityJson(a, false);
    }

    private JsonElement checkVersion(JsonObject b) {
        String version = reqStr(b, "version");
        boolean need = compareVersions(version, latestVersion) < 0;
        JsonObject o = new JsonObject();
        o.addProperty("needUpdated", need);
        o.addProperty("forceUpdate", need && compareVersions(version, minVersion) < 0 ? 1 : 0);
        o.addProperty("content", need ? updateContent : "");
        o.addProperty("link", updateLink == null || updateLink.isEmpty() || updateLink.startsWith("http") ? updateLink : baseUrl() + updateLink);
        return o;
    }

    private JsonElement init() {
        JsonObject o = new JsonObject();
        o.addProperty("back_date", backDate);
        o.addProperty("is_show_other", showOtherNocTime);
        o.add("offices", GSON.toJsonTree(offices));
        JsonArray types = new JsonArray();
        for (CRType t : crTypes) {
            JsonObject j = GSON.toJsonTree(t).getAsJsonObject();
            JsonArray subs = new JsonArray();
            for (SubCRType s : subCrTypes) if (s.crTypeID == t.crTypeID) subs.add(GSON.toJsonTree(s));
            j.add("subCRTypes", subs);
            types.add(j);
        }
        o.add("crTypes", types);
        o.add("subCrTypes", GSON.toJsonTree(subCrTypes));
        JsonArray hs = new JsonArray();
        for (Holiday h : holidays) {
            JsonObject j = new JsonObject();
            j.addProperty("holidayID", h.holidayID); j.addProperty("name", h.name); j.addProperty("solarDate", h.solarDate);
            hs.add(j);
        }
        o.add("holidays", hs);
        JsonArray ns = new JsonArray();
        for (NocTime n : nocTimes) {
            if (n.toTime * 1000 <= now()) continue;
            JsonObject j = new JsonObject();
            j.addProperty("nocTimeId", n.nocTimeId); j.addProperty("fromTime", n.fromTime); j.addProperty("toTime", n.toTime);
            ns.add(j);
        }
        o.add("noc_times", ns);
        JsonObject checkin = new JsonObject();
        checkin.addProperty("timeout", checkinTimeoutSeconds);
        o.add("checkin", checkin);
        return o;
    }

    // ---------------------------------------------------------------- profile

    private JsonElement updateProfile(Employee me, Map<String, Part> parts) {
        JsonObject f = partsAsJson(parts);
        String phone = reqStr(f, "contactNumber");
        if (!phone.matches("\\+?[0-9 ]{6,15}")) throw bad("Invalid phone number");
        String email = str(f, "email"), name = str(f, "name"), address = str(f, "address");
        Long birthday = optLong(f, "birthday");
        if (email != null && !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Invalid e-mail address");
        me.contactNumber = phone;
        if (email != null && !email.isEmpty()) me.email = email;
        if (name != null && !name.isEmpty()) me.employeeName = name;
        if (address != null && !address.isEmpty()) me.address = address;
        if (birthday != null && birthday > 0) me.birthDay = String.valueOf(birthday * 1000L); // seconds in, ms string kept
        Part avatar = parts.get("avatar");
        if (avatar != null && avatar.filename != null) {
            if (avatar.data.length == 0) throw bad("Empty avatar file");
            me.avatar = storeFile("avatar-" + me.employeeID, avatar);
        }
        return userJson(me);
    }

    // ---------------------------------------------------------------- authorizations

    private JsonElement listAuthStaff(Employee me, int page) {
        if (!me.chief) throw bad("Only a chief can authorize stand-ins");
        List<JsonObject> items = new ArrayList<>();
        for (Employee e : employees) if (e.deptID == me.deptID && e.employeeID != me.employeeID) items.add(userJson(e));
        return page(items, page);
    }

    private JsonElement createAuth(Employee me, JsonObject b) {
        if (!me.chief) throw bad("Only a chief can authorize stand-ins");
        long empId = reqLong(b, "employeeID");
        Employee e = employee(empId);
        if (e == null || e.deptID != me.deptID || e.employeeID == me.employeeID) throw bad("Employee is not one of your staff");
        long from = reqLong(b, "fromDateTime") * 1000L, to = reqLong(b, "toDateTime") * 1000L;
        if (from > to) throw bad("Start date must not be after end date");
        if (to + 86_400_000L <= now()) throw bad("End date is in the past");
        for (AuthRecord a : authorizations)
            if (a.employeeID == empId && a.staffID == me.employeeID && a.status == 1 && a.toDateTime + 86_400_000L > now())
                throw bad("This employee already has an authorization");
        AuthRecord a = new AuthRecord();
        a.authorizationID = ++nextId; a.staffID = me.employeeID; a.employeeID = empId;
        a.fromDateTime = from; a.toDateTime = to; a.status = 1;
        authorizations.add(a);
        return authJson(a);
    }

    private JsonElement editAuth(Employee me, JsonObject b) {
        if (!me.chief) throw bad("Only a chief can authorize stand-ins");
        long id = reqLong(b, "authorizationID");
        AuthRecord a = find(authorizations, x -> x.authorizationID == id);
        if (a == null || a.staffID != me.employeeID) throw bad("Authorization not found");
        Long empId = optLong(b, "employeeID");
        if (empId != null && empId != a.employeeID) throw bad("Authorization belongs to another employee");
        if (a.status != 1) throw bad("Authorization was already deleted");
        int status = (int) reqLong(b, "status");
        if (status == 2) { a.status = 2; return authJson(a); }
        if (status != 1) throw bad("Invalid status");
        long from = reqLong(b, "fromDateTime") * 1000L, to = reqLong(b, "toDateTime") * 1000L;
        if (from > to) throw bad("Start date must not be after end date");
        a.fromDateTime = from; a.toDateTime = to;
        return authJson(a);
    }

    // ---------------------------------------------------------------- NOC working time

    private NocRegistration currentNoc(Employee me) {
        NocRegistration r = nocRegistrations.get(me.employeeID);
        return r != null && r.toTime > now() ? r : null;
    }

    private boolean nocAllowRegister(Employee me, NocRegistration r) {
        if (me.employeeType == null || me.employeeType != 1) return false;
        return r == null || now() < r.fromTime || now() > r.toTime; // not while the registered slot is running
    }

    private JsonElement initCheckIn(Employee me) {
        NocRegistration r = me.employeeType != null && me.employeeType == 1 ? currentNoc(me) : null;
        JsonObject o = new JsonObject();
        o.addProperty("allowRegister", nocAllowRegister(me, r));
        if (r == null) o.add("noc", JsonNull.INSTANCE);
        else {
            JsonObject n = new JsonObject();
            n.addProperty("fromTime", r.fromTime / 1000); n.addProperty("toTime", r.toTime / 1000);
            o.add("noc", n);
        }
        return o;
    }

    private JsonElement registerNoc(Employee me, JsonObject b) {
        if (me.employeeType == null || me.employeeType != 1) throw bad("Only NOC staff register a working time");
        long from = reqLong(b, "fromTime"), to = reqLong(b, "toTime");
        if (!nocAllowRegister(me, currentNoc(me))) throw bad("You can not change your working time during your shift");
        if (from >= to) throw bad("Start time must be before end time");
        if (to <= now()) throw bad("The working time is in the past");
        boolean listed = false;
        for (NocTime n : nocTimes) if (n.fromTime * 1000 == from && n.toTime * 1000 == to) listed = true;
        if (!listed && !showOtherNocTime) throw bad("Choose one of the offered working times");
        NocRegistration r = new NocRegistration();
        r.employeeID = me.employeeID; r.fromTime = from; r.toTime = to; r.registeredAt = now();
        nocRegistrations.put(me.employeeID, r);
        JsonObject o = new JsonObject();
        o.addProperty("employeeID", me.employeeID); o.addProperty("fromTime", from); o.addProperty("toTime", to);
        return o;
    }

    // ---------------------------------------------------------------- CRs

    /** Checks times, reason and sub type of a new or edited CR (times in ms). */
    private void validateCR(Employee me, CRType type, long from, long to, String reason, SubCRType sub, boolean hasCertificate) {
        if (reason == null || reason.trim().isEmpty()) throw bad("Reason is required");
        if (from >= to) throw bad("Start time must be before end time");
        if (backDate == 0 && from < startOfToday()) throw bad("Start date is in the past");
        if ("WORKING_OUT_SITE".equals(type.code) && (me.employeeType == null || me.employeeType != 2))
            throw bad("Working off site is only for staff without fixed working time");
        boolean needsSub = "LEAVE_OF_ABSENCE".equals(type.code) || "DAY_OFF".equals(type.code);
        if (needsSub && (sub == null || sub.crTypeID != type.crTypeID)) throw bad("Choose a valid sub type");
        if (sub == null) return;
        if ("SICK_LEAVE".equals(sub.code) && !hasCertificate) throw bad("A certificate is required for sick leave");
        if ("WORK_HOLIDAYS".equals(sub.code)) {
            boolean holiday = false;
            for (Holiday h : holidays) if (dayOf(h.solarDate).equals(dayOf(from))) holiday = true;
            if (!holiday) throw bad("The chosen day is not a holiday");
        }
        if ("WORK_WEEKENDS".equals(sub.code)) {
            DayOfWeek d = dayOf(from).getDayOfWeek();
            if (d != DayOfWeek.SATURDAY && d != DayOfWeek.SUNDAY) throw bad("The chosen day is not a weekend day");
        }
    }

    private JsonElement createCR(Employee me, JsonObject b) { return newCR(me, b, null); }

    private JsonElement createCRWithCertificate(Employee me, Map<String, Part> parts) {
        Part cert = parts.get("certificate");
        if (cert == null || cert.filename == null || cert.data.length == 0) throw bad("Missing certificate file");
        return newCR(me, partsAsJson(parts), cert);
    }

    private JsonElement newCR(Employee me, JsonObject b, Part cert) {
        Long empl = optLong(b, "emplID");
        if (empl != null && empl != me.employeeID) throw bad("emplID does not match the logged-in employee");
        long typeId = reqLong(b, "crTypeID");
        CRType type = crType(typeId);
        if (type == null) throw bad("Unknown request type");
        if (isAttendanceCode(type.code)) throw bad("This request type can not be requested");
        Long subId = optLong(b, "subCRTypeID");
        SubCRType sub = subId == null || subId == 0 ? null : subType(subId);
        if (subId != null && subId != 0 && sub == null) throw bad("Choose a valid sub type");
        long from = reqLong(b, "fromDateTime") * 1000L, to = reqLong(b, "toDateTime") * 1000L;
        String reason = str(b, "reason");
        validateCR(me, type, from, to, reason, sub, cert != null);
        CRRecord c = new CRRecord();
        c.crID = ++nextId; c.crTypeID = typeId; c.fromDateTime = from; c.toDateTime = to; c.requester = me.employeeID;
        c.officeID = me.officeID; c.createDateTime = now(); c.status = 0; c.reason = reason.trim();
        c.subCRTypeID = sub == null ? 0 : sub.subCRTypeID;
        if (cert != null) c.certificate = storeFile("certificate-" + me.employeeID, cert);
        crs.add(c);
        return crJson(c);
    }

    private JsonElement editCRWithCertificate(Employee me, Map<String, Part> parts) {
        Part cert = parts.get("certificate");
        if (cert == null || cert.filename == null || cert.data.length == 0) throw bad("Missing certificate file");
        return editCR(me, partsAsJson(parts), cert);
    }

    /** Edit of an own NEW CR; status 2 deletes it. Type and sub type stay as stored. */
    private JsonElement editCR(Employee me, JsonObject b, Part cert) {
        Long empl = optLong(b, "emplID");
        if (empl != null && empl != me.employeeID) throw bad("emplID does not match the logged-in employee");
        long id = reqLong(b, "crID");
        CRRecord c = find(crs, x -> x.crID == id);
        if (c == null || c.requester != me.employeeID || c.attendance) throw bad("CR not found");
        if (c.status != 0) throw bad("Only new requests can be changed");
        Long st = optLong(b, "status");
        int status = st == null ? 0 : st.intValue();
        if (status == 2) { c.status = 2; return crJson(c); }
        if (status != 0) throw bad("Invalid status");
        long from = reqLong(b, "fromDateTime") * 1000L, to = reqLong(b, "toDateTime") * 1000L;
        String reason = str(b, "reason");
        SubCRType sub = c.subCRTypeID == 0 ? null : subType(c.subCRTypeID);
        validateCR(me, crType(c.crTypeID), from, to, reason, sub, cert != null || !c.certificate.isEmpty());
        c.fromDateTime = from; c.toDateTime = to; c.reason = reason.trim();
        if (cert != null) c.certificate = storeFile("certificate-" + me.employeeID, cert);
        return crJson(c);
    }

    private JsonElement confirmCR(Employee me, JsonObject b) {
        long id = reqLong(b, "crID");
        CRRecord c = find(crs, x -> x.crID == id);
        if (c == null || c.attendance) throw bad("CR not found");
        if (!managedBy(me).contains(c.requester)) throw bad("You can not confirm this request");
        if (c.status != 0) throw bad("This request was already processed");
        int status = (int) reqLong(b, "status");
        if (status == 1) { c.status = 1; c.rejectReason = ""; }
        else if (status == 3) {
            String reason = str(b, "rejectReason");
            if (reason == null || reason.trim().isEmpty()) throw bad("Reject reason is required");
            c.status = 3; c.rejectReason = reason.trim();
        } else throw bad("Invalid status");
        c.confirmedBy = me.employeeID;
        return crJson(c);
    }

    private static final Comparator<CRRecord> NEWEST_FIRST =
            Comparator.comparingLong((CRRecord c) -> c.createDateTime).thenComparingLong(c -> c.crID).reversed();

    private JsonElement listMyCRs(Employee me, int page) {
        List<CRRecord> mine = new ArrayList<>();
        for (CRRecord c : crs) if (c.requester == me.employeeID && !c.attendance) mine.add(c);
        mine.sort(NEWEST_FIRST);
        List<JsonObject> items = new ArrayList<>();
        for (CRRecord c : mine) items.add(crJson(c));
        return page(items, page);
    }

    private JsonElement listStaffCRs(Employee me, int page) {
        Set<Long> staff = managedBy(me);
        if (staff.isEmpty() && !me.chief) throw bad("You are not a chief or an authorized stand-in");
        List<CRRecord> list = new ArrayList<>();
        for (CRRecord c : crs) if (staff.contains(c.requester) && !c.attendance && c.status != 2) list.add(c);
        list.sort(NEWEST_FIRST);
        List<JsonObject> items = new ArrayList<>();
        for (CRRecord c : list) items.add(crJson(c));
        return page(items, page);
    }

    private JsonElement crDetail(Employee me, long id) {
        CRRecord c = find(crs, x -> x.crID == id);
        if (c == null || (c.requester != me.employeeID && !managedBy(me).contains(c.requester))) throw bad("CR not found");
        return crJson(c);
    }

    // ---------------------------------------------------------------- QR and check-in

    private JsonElement qr(Employee me, JsonObject b) {
        long typeId = reqLong(b, "crTypeID");
        CRType type = crType(typeId);
        if (type == null) throw bad("Unknown request type");
        long now = now(), crId = 0, start = now, end = now;
        if (!isAttendanceCode(type.code)) {
            CRRecord found = null;
            for (CRRecord c : crs)
                if (c.requester == me.employeeID && c.crTypeID == typeId && c.status == 1 && !c.attendance
                        && c.fromDateTime <= now && now <= c.toDateTime && (found == null || c.createDateTime >= found.createDateTime))
                    found = c;
            if (found == null) throw bad("CAN_NOT_FIND_CR");
            crId = found.crID; start = found.fromDateTime; end = found.toDateTime;
        }
        long finish = now + checkinTimeoutSeconds * 1000L;
        String payload = crId + "|" + me.employeeID + "|" + typeId + "|" + start + "|" + end + "|" + finish;
        JsonObject o = new JsonObject();
        o.addProperty("qr", java.util.Base64.getEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
        return o;
    }

    private JsonElement checkin(SecurityAccount sec, JsonObject b) {
        long crId = reqLong(b, "crID"), typeId = reqLong(b, "crTypeID"), from = reqLong(b, "fromDateTime"), to = reqLong(b, "toDateTime");
        long finish = reqLong(b, "finishTime"), requester = reqLong(b, "requester");
        Long officeId = optLong(b, "officeID");
        long now = now();
        Employee e = employee(requester);
        if (e == null) throw bad("Employee not found");
        CRType type = crType(typeId);
        if (type == null) throw bad("Unknown request type");
        if (finish < now) throw bad("QR code expired");
        if (finish > now + checkinTimeoutSeconds * 1000L + 5_000L) throw bad("Invalid QR code");
        long office = officeId != null && officeId > 0 ? officeId : sec.officeID;
        if (office != e.officeID) throw bad("This employee does not belong to this office");
        String key = crId + "|" + requester + "|" + typeId + "|" + from + "|" + to + "|" + finish;
        Long used = usedCodes.get(key);
        CRRecord c;
        if (used != null) c = find(crs, x -> x.crID == used); // same code scanned again: same answer
        else if (crId == 0) {
            if (!isAttendanceCode(type.code)) throw bad("CAN_NOT_FIND_CR");
            c = new CRRecord();
            c.crID = ++nextId; c.crTypeID = typeId; c.requester = requester; c.officeID = office; c.createDateTime = now;
            c.fromDateTime = from; c.toDateTime = to; c.status = 1; c.attendance = true; c.reason = type.name;
            if ("CHECK_OUT".equals(type.code)) c.actualToDateTime = now; else c.actualFromDateTime = now;
            crs.add(c);
        } else {
            c = find(crs, x -> x.crID == crId);
            if (c == null || c.attendance) throw bad("CAN_NOT_FIND_CR");
            if (c.requester != requester || c.crTypeID != typeId || c.fromDateTime != from || c.toDateTime != to)
                throw bad("QR code does not match the request");
            if (c.status != 1) throw bad("The request is not approved");
            if (now > c.toDateTime) throw bad("The request is over");
            if (c.actualFromDateTime == 0) c.actualFromDateTime = now; else c.actualToDateTime = now; // out, then back
        }
        usedCodes.put(key, c.crID);
        JsonObject o = new JsonObject();
        o.add("cr", crJson(c)); o.add("employee", userJson(e));
        return o;
    }

    // ---------------------------------------------------------------- symptoms

    private boolean declaredToday(long empId) {
        String today = LocalDate.now().toString();
        for (SymptomDeclaration d : declarations) if (d.empId == empId && d.date.equals(today)) return true;
        return false;
    }

    private JsonElement saveSymptom(Employee me, JsonObject b) {
        long empId = reqLong(b, "empId");
        if (empId != me.employeeID) throw bad("empId does not match the logged-in employee");
        if (!symptomDeclarationEnabled) throw bad("Symptom declaration is turned off");
        if (declaredToday(empId)) throw bad("You have already declared today");
        SymptomDeclaration d = new SymptomDeclaration();
        d.id = ++nextId; d.empId = empId; d.commentary = str(b, "commentary") == null ? "" : str(b, "commentary");
        d.date = LocalDate.now().toString(); d.createdAt = now();
        declarations.add(d);
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id); o.addProperty("empId", d.empId); o.addProperty("createdAt", d.createdAt);
        return o;
    }

    private JsonElement checkSymptom(Employee me) {
        if (declaredToday(me.employeeID)) throw bad("You have already declared today");
        return new JsonObject();
    }
}
