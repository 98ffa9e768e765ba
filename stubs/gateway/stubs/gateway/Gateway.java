// Stand-in for the cloud gateway (not part of the app). It replaces https://api.cloud-gateway.example,
// the update manifest (https://updates.example/update.json, served here at /update.json) and the
// content resources with a small local server on loopback. State lives in memory: accounts,
// sessions, OTP challenges, preferences with revisions, morning routines and their occurrences,
// dream and morning jobs, orders and refund requests. Sign-in is a plain stand-in (the OTP code is
// returned in the answer and logged); the script text is composed from the request's own fields and
// each audio part is a quiet PCM16 mono WAV tone; payment verification always answers unpaid
// (only test code, in src/test/java, marks an order paid). Point the app at it with -Dchenhua.gateway.url=<baseUrl()>.
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Gateway {
    static final int SAMPLE_RATE = 16000;
    static final long DAY = 86_400_000L;
    static final long SESSION_TTL = 30 * DAY;
    static final Set<String> TERMINAL_JOB = Set.of("succeeded", "failed", "cancelled");
    static final Set<String> ACTIVE_REFUND = Set.of("submitted", "approved", "provider_processing");

    private final HttpServer server;
    private final ExecutorService pool;
    final Object lock = new Object();
    private final Map<String, Object> catalog;
    private final Set<String> inviteCodes = new HashSet<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> resources = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** In HTTPS mode: the context holding the stand-in's key pair; a test trusts the stand-in through it. */
    public javax.net.ssl.SSLContext sslContext;
    /** Test only: when set, served at /update.json instead of the built manifest. */
    public volatile String updateManifestJson;
    /** The last OTP code issued, so a test can read it (it is also in the OTP start answer). */
    public volatile String lastOtpCode;
    private final Map<String, int[]> faults = new java.util.concurrent.ConcurrentHashMap<>();
    /** The operator's switch for the account-preferences feature; when off, those calls answer 403 account_preferences_disabled. */
    public volatile boolean preferencesDisabled;

    static final class Account {
        final String key, phone;
        Map<String, Object> prefs;
        int prefsRevision;
        final Map<String, Routine> routines = new HashMap<>();
        Account(String key, String phone) { this.key = key; this.phone = phone; }
        String phoneTail() { return phone.length() > 4 ? phone.substring(phone.length() - 4) : phone; }
    }

    static final class Session {
        String id, token, clientVersion;
        Account account;
        long createdAt, lastSeenAt, expiresAt;
        boolean revoked;
    }

    static final class Otp { String id, phone, code; long expiresAt; boolean used; }

    static final class Routine {
        String id, localTime, timeZoneId, payloadHash;
        int version, contract;
        boolean enabled;
        List<Object> weekdays;
        long prepareLeadMillis;
        Map<String, Object> packageRequest;
        final Map<Long, Job> occurrences = new TreeMap<>();
    }

    static final class Job {
        String id, kind, type, idempotencyKey, status = "queued", payloadHash;
        Account account;
        Map<String, Object> request;
        long createdAt, executeAt, target;
        boolean expedited;
        Map<String, Object> result, error;
        Routine routine;
    }

    static final class Order {
        String id, status = "pending_payment", channel, provider, idempotencyKey, refundIdempotencyKey;
        Account account;
        Map<String, Object> product;
        long createdAt, updatedAt;
        Long paidAt, fulfilledAt, cancelledAt, refundedAt;
        boolean paid;
        Map<String, Object> refund;
    }

    static final class Fail extends RuntimeException {
        final int status;
        final String code;
        final Integer currentVersion;
        Fail(int status, String code, String message) { this(status, code, message, null); }
        Fail(int status, String code, String message, Integer currentVersion) {
            super(message);
            this.status = status;
            this.code = code;
            this.currentVersion = currentVersion;
        }
    }

    /** A raw (non-JSON) answer: WAV parts, resources, 304s. */
    static final class Raw {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Raw(int status, byte[] body) { this.status = status; this.body = body; }
    }

    private Gateway(HttpServer server) throws IOException {
        this.server = server;
        this.catalog = asMap(Json.parse(readCatalog()));
        for (String code : System.getProperty("chenhua.gateway.invites", "CHENHUA-INVITE").split(",")) {
            if (!code.isBlank()) inviteCodes.add(code.trim());
        }
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "gateway-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static Gateway start() {
        return start(0);
    }

    public static Gateway start(int port) {
        try {
            Gateway g = new Gateway(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
            g.server.start();
            return g;
        } catch (IOException e) {
            throw new IllegalStateException("gateway stand-in failed to start", e);
        }
    }

    /** The same stand-in over HTTPS, with a self-signed key pair for 127.0.0.1 made now by keytool (tests only). */
    public static Gateway startHttps() {
        try {
            Path store = Files.createTempDirectory("gateway-tls").resolve("gateway.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                    "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(),
                    "-storepass", "stand-in", "-keypass", "stand-in").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, "stand-in".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stand-in".toCharArray());
            javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            Gateway g = new Gateway(https);
            g.sslContext = ssl;
            g.server.start();
            return g;
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in (https) failed to start", e);
        }
    }

    public String baseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Gateway g = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(g.baseUrl());
    }

    /** Test only: the next request to this path is answered with this status and Retry-After (seconds), once; a last segment "*" matches any one on a GET. */
    public void failNext(String path, int status, int retryAfterSeconds) {
        faults.put(path, new int[]{status, retryAfterSeconds});
    }

    /** Test only: the next requests to this path (this many) are dropped: the connection closes with no answer. */
    public void dropNext(String path, int times) {
        faults.put(path, new int[]{0, times});
    }

    /** Test only: while set, a job that would start running fails with this error code instead. */
    public volatile String failJobsWith;

    /** Test only: the next audio part served is passed through this once (cut short, re-headed). */
    public volatile java.util.function.UnaryOperator<byte[]> corruptNextPart;

    /** Test only: serve these bytes at /v1/content-resources/{name}. */
    public void putResource(String name, byte[] data) {
        resources.put(name, data);
    }

    private static String readCatalog() throws IOException {
        String prop = System.getProperty("chenhua.gateway.catalog");
        for (String p : new String[]{prop, "stubs/gateway/catalog.json", "catalog.json"}) {
            if (p != null && Files.isRegularFile(Paths.get(p))) return Files.readString(Paths.get(p));
        }
        try (InputStream in = Gateway.class.getResourceAsStream("/catalog.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        throw new IOException("catalog.json not found (set -Dchenhua.gateway.catalog)");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        try {
            byte[] request = ex.getRequestBody().readAllBytes();
            int[] fault = faults.remove(ex.getRequestURI().getPath());
            if (fault == null && ex.getRequestMethod().equals("GET")) fault = faults.remove(ex.getRequestURI().getPath().replaceFirst("/[^/]+$", "/*"));
            if (fault != null && fault[0] == 0) {
                if (fault[1] > 1) faults.put(ex.getRequestURI().getPath(), new int[]{0, fault[1] - 1});
                ex.close();
                return;
            }
            if (fault != null) {
                headers.put("Retry-After", String.valueOf(fault[1]));
                throw new Fail(fault[0], "service_unavailable", "test fault");
            }
            Object out;
            synchronized (lock) {
                out = route(ex, request);
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                status = raw.status;
                body = raw.body;
                headers.putAll(raw.headers);
            } else {
                Map<String, Object> m = obj("ok", true);
                m.putAll(asMap(out));
                body = Json.write(m).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail f) {
            status = f.status;
            body = Json.write(obj("ok", false, "error", obj("code", f.code, "message", f.getMessage(),
                    "detail", "", "currentVersion", f.currentVersion))).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = Json.write(obj("ok", false, "error", obj("code", "internal_error", "message",
                    String.valueOf(e), "detail", "", "currentVersion", null))).getBytes(StandardCharsets.UTF_8);
        }
        headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean empty = status == 304 || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
        ex.close();
    }

    private Object route(HttpExchange ex, byte[] raw) throws IOException {
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        if (rawPath.equals("/update.json") && method.equals("GET")) return updateManifest(ex);
        String[] p = Arrays.stream(rawPath.replaceAll("^/+|/+$", "").split("/"))
                .map(s -> URLDecoder.decode(s, StandardCharsets.UTF_8)).toArray(String[]::new);
        Map<String, String> q = new HashMap<>();
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String kv : rawQuery.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        Map<String, Object> b;
        try {
            b = raw.length == 0 ? new LinkedHashMap<>() : asMap(Json.parse(new String(raw, StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            throw new Fail(400, "invalid_json", "request body is not a JSON object");
        }
        boolean post = method.equals("POST"), get = method.equals("GET"), put = method.equals("PUT");
        List<String> m;

        // Sign-in (no bearer needed)
        if (post && match(p, "v1/auth/otp/start") != null) return otpStart(b);
        if (post && match(p, "v1/auth/otp/login") != null) return otpLogin(ex, b);
        if (post && match(p, "v1/auth/invite") != null) return invite(b);

        if (get && (m = match(p, "v1/content-resources/*")) != null) {
            auth(ex);
            return resource(ex, m.get(0));
        }

        Session s = auth(ex);
        Account a = s.account;
        if (post && match(p, "v1/auth/session/refresh") != null) return refresh(sessionOnly(s));
        if (post && match(p, "v1/auth/logout") != null) { sessionOnly(s).revoked = true; return obj("revoked", true); }
        if (get && match(p, "v1/auth/sessions") != null) return sessionList(sessionOnly(s));
        if (post && match(p, "v1/auth/sessions/revoke-others") != null) return revokeOthers(sessionOnly(s));
        if (post && (m = match(p, "v1/auth/sessions/*/revoke")) != null) return revoke(sessionOnly(s), m.get(0));
        if (get && match(p, "v1/auth/delete/preflight") != null) return preflight(sessionOnly(s).account);
        if (post && match(p, "v1/auth/delete/request") != null) return deleteAccount(sessionOnly(s).account);
        if (preferencesDisabled && match(p, "v1/account/preferences") != null) throw new Fail(403, "account_preferences_disabled", "account preferences are turned off");
        if (get && match(p, "v1/account/preferences") != null) return prefsJson(a);
        if (put && match(p, "v1/account/preferences") != null) return putPrefs(a, b);

        if (get && (m = match(p, "v1/morning/routines/*")) != null) return routineJson(routine(a, m.get(0)));
        if (put && (m = match(p, "v1/morning/routines/*")) != null) return putRoutine(a, m.get(0), b);
        if (put && (m = match(p, "v1/morning/routines/*/context")) != null) return putContext(a, m.get(0), b);
        if (get && (m = match(p, "v1/morning/routines/*/occurrences/*")) != null)
            return occurrence(a, m.get(0), parseLong(m.get(1)), "1".equals(q.get("includeResult")));

        if (post && match(p, "v1/dream/script") != null) return syncScript(a, b);
        if (post && match(p, "v1/dream/script/jobs") != null) return submit(ex, a, "dream", "dream_script", b);
        if (post && (m = match(p, "v1/*/package/jobs")) != null && isKind(m.get(0)))
            return submit(ex, a, m.get(0), m.get(0) + "_package", b);
        if (get && (m = match(p, "v1/dream/script/jobs/*")) != null)
            return jobJson(job(a, "dream", m.get(0)), !"0".equals(q.get("includeResult")));
        if (get && (m = match(p, "v1/*/package/jobs/*")) != null && isKind(m.get(0)))
            return jobJson(job(a, m.get(0), m.get(1)), !"0".equals(q.get("includeResult")));
        if (post && (m = match(p, "v1/*/package/jobs/*/cancel")) != null && isKind(m.get(0))) return cancelJob(job(a, m.get(0), m.get(1)));
        if (post && (m = match(p, "v1/morning/package/jobs/*/expedite")) != null) return expedite(job(a, "morning", m.get(0)));
        if (get && (m = match(p, "v1/*/package/jobs/*/parts/*")) != null && isKind(m.get(0)))
            return part(ex, job(a, m.get(0), m.get(1)), (int) parseLong(m.get(2)));

        if (get && match(p, "v1/commerce/catalog") != null) return catalogFor(a);
        if (get && match(p, "v1/commerce/account") != null) return snapshot(a);
        if (get && match(p, "v1/commerce/orders") != null) return orderPage(a, q);
        if (post && match(p, "v1/commerce/orders") != null) return createOrder(ex, a, b);
        if (get && (m = match(p, "v1/commerce/orders/*")) != null) return obj("order", orderJson(order(a, m.get(0))));
        if (post && (m = match(p, "v1/commerce/orders/*/checkout")) != null) return checkout(order(a, m.get(0)));
        if (post && (m = match(p, "v1/commerce/orders/*/confirm")) != null) return confirm(order(a, m.get(0)));
        if (post && (m = match(p, "v1/commerce/orders/*/cancel")) != null) return cancelOrder(order(a, m.get(0)), b);
        if (post && (m = match(p, "v1/commerce/orders/*/refund-request")) != null) return requestRefund(ex, order(a, m.get(0)), b);
        if (post && (m = match(p, "v1/commerce/orders/*/refund-request/cancel")) != null) return cancelRefund(order(a, m.get(0)), b);
        if (post && match(p, "v1/commerce/purchases/restore") != null) return restore(a, b);
        throw new Fail(404, "not_found", method + " " + rawPath);
    }

    private static boolean isKind(String kind) {
        return kind.equals("dream") || kind.equals("morning");
    }

    /** Matches path segments against a pattern with * wildcards; returns the captured segments or null. */
    private static List<String> match(String[] p, String pattern) {
        String[] pat = pattern.split("/");
        if (pat.length != p.length) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < pat.length; i++) {
            if (pat[i].equals("*")) out.add(p[i]);
            else if (!pat[i].equals(p[i])) return null;
        }
        return out;
    }

    // ---------------------------------------------------------------- sign-in and sessions

    private Session auth(HttpExchange ex) {
        String authz = ex.getRequestHeaders().getFirst("Authorization");
        long now = System.currentTimeMillis();
        if (authz != null) {
            Session s = authz.startsWith("Bearer ") ? sessions.get(authz.substring(7).trim()) : null;
            if (s == null || s.revoked || s.expiresAt <= now || !accounts.containsKey(s.account.key)) {
                throw new Fail(401, "invalid_auth", "session token is not valid");
            }
            s.lastSeenAt = now;
            String version = ex.getRequestHeaders().getFirst("X-Chenhua-Client-Version");
            if (version != null) s.clientVersion = version;
            return s;
        }
        String invite = ex.getRequestHeaders().getFirst("X-Chenhua-Invite-Code");
        if (invite == null || invite.isBlank()) throw new Fail(401, "missing_auth", "sign-in required");
        if (!inviteCodes.contains(invite.trim())) throw new Fail(403, "invalid_invite_code", "invite code not accepted");
        Session s = new Session();
        s.account = accounts.computeIfAbsent("invite:" + invite.trim(), k -> new Account(k, ""));
        return s;
    }

    private static Session sessionOnly(Session s) {
        if (s.id == null) throw new Fail(401, "missing_auth", "an account session is required");
        return s;
    }

    private static String phone(Map<String, Object> b) {
        String phone = str(b, "phone").replaceAll("[\\s-]", "").replaceFirst("^\\+?86", "");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "invalid_phone", "phone number is not valid");
        return phone;
    }

    private Map<String, Object> otpStart(Map<String, Object> b) {
        String phone = phone(b);
        Otp o = new Otp();
        o.id = "otp_" + hex(8);
        o.phone = phone;
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.expiresAt = System.currentTimeMillis() + 5 * 60_000L;
        otps.put(o.id, o);
        lastOtpCode = o.code;
        System.out.println("[gateway stand-in] SMS code for " + phone + ": " + o.code);
        return obj("challengeId", o.id, "phoneTail", phone.substring(7), "expiresAtMillis", o.expiresAt, "smsCode", o.code);
    }

    private Map<String, Object> otpLogin(HttpExchange ex, Map<String, Object> b) {
        String phone = phone(b);
        String challengeId = str(b, "challengeId");
        Otp o = null;
        for (Otp c : otps.values()) {
            if (c.phone.equals(phone) && !c.used && (challengeId.isEmpty() ? (o == null || c.expiresAt > o.expiresAt) : c.id.equals(challengeId))) o = c;
        }
        if (o == null || !o.code.equals(str(b, "code").trim())) throw new Fail(400, "invalid_otp", "code does not match");
        if (o.expiresAt <= System.currentTimeMillis()) throw new Fail(400, "otp_expired", "code expired");
        o.used = true;
        return login(ex, accounts.computeIfAbsent(phone, k -> new Account(k, k)));
    }

    private Map<String, Object> login(HttpExchange ex, Account a) {
        Session s = new Session();
        s.id = "ses_" + hex(8);
        s.token = "tok_" + hex(24);
        s.account = a;
        s.createdAt = s.lastSeenAt = System.currentTimeMillis();
        s.expiresAt = s.createdAt + SESSION_TTL;
        String version = ex.getRequestHeaders().getFirst("X-Chenhua-Client-Version");
        s.clientVersion = version == null ? "" : version;
        sessions.put(s.token, s);
        return obj("token", s.token, "sessionId", s.id, "phoneTail", a.phoneTail(), "expiresAtMillis", s.expiresAt);
    }

    private Map<String, Object> invite(Map<String, Object> b) {
        String code = str(b, "inviteCode").trim();
        if (inviteCodes.isEmpty()) throw new Fail(400, "gateway_not_configured", "no invite codes configured");
        if (!inviteCodes.contains(code)) throw new Fail(400, "invalid_invite_code", "invite code not accepted");
        return obj("accepted", true, "inviteCode", code);
    }

    private Map<String, Object> refresh(Session s) {
        s.expiresAt = System.currentTimeMillis() + SESSION_TTL;
        return obj("expiresAtMillis", s.expiresAt, "phoneTail", s.account.phoneTail());
    }

    private Map<String, Object> sessionList(Session current) {
        List<Object> list = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.account == current.account && !s.revoked && s.expiresAt > System.currentTimeMillis()) {
                list.add(obj("id", s.id, "current", s == current, "clientVersion", s.clientVersion,
                        "createdAt", s.createdAt, "lastSeenAt", s.lastSeenAt, "expiresAt", s.expiresAt));
            }
        }
        return obj("sessions", list);
    }

    private Map<String, Object> revoke(Session current, String id) {
        for (Session s : sessions.values()) {
            if (s.account == current.account && s.id.equals(id) && !s.revoked) {
                s.revoked = true;
                return obj("revoked", true);
            }
        }
        return obj("revoked", false);
    }

    private Map<String, Object> revokeOthers(Session current) {
        int n = 0;
        for (Session s : sessions.values()) {
            if (s.account == current.account && s != current && !s.revoked) { s.revoked = true; n++; }
        }
        return obj("revokedCount", n);
    }

    private Map<String, Object> preflight(Account a) {
        List<Object> blockers = blockers(a);
        return obj("allowed", blockers.isEmpty(), "blockers", blockers);
    }

    private List<Object> blockers(Account a) {
        int paidUnfulfilled = 0, refunds = 0;
        for (Order o : orders.values()) {
            if (o.account != a) continue;
            if (o.status.equals("pending_payment") && o.paid) paidUnfulfilled++;
            if (o.refund != null && ACTIVE_REFUND.contains(String.valueOf(o.refund.get("status")))) refunds++;
        }
        List<Object> out = new ArrayList<>();
        if (paidUnfulfilled > 0) out.add(obj("code", "paid_order_pending_fulfillment", "count", paidUnfulfilled));
        if (refunds > 0) out.add(obj("code", "refund_request_pending", "count", refunds));
        return out;
    }

    private Map<String, Object> deleteAccount(Account a) {
        if (!blockers(a).isEmpty()) throw new Fail(409, "account_deletion_blocked", "account has open orders or refunds");
        accounts.remove(a.key);
        for (Session s : sessions.values()) if (s.account == a) s.revoked = true;
        for (Job j : jobs.values()) if (j.account == a && !TERMINAL_JOB.contains(j.status)) j.status = "cancelled";
        return obj("deleted", true);
    }

    // ---------------------------------------------------------------- preferences

    private Map<String, Object> prefsJson(Account a) {
        boolean exists = a.prefs != null;
        return obj("exists", exists, "revision", exists ? "r" + a.prefsRevision : null, "preferences", a.prefs);
    }

    private Map<String, Object> putPrefs(Account a, Map<String, Object> b) {
        Object base = b.get("baseRevision");
        String current = a.prefs != null ? "r" + a.prefsRevision : null;
        if (current == null ? base != null : !current.equals(base)) {
            throw new Fail(409, "account_preferences_conflict", "preferences changed since " + base);
        }
        if (!(b.get("preferences") instanceof Map)) throw new Fail(400, "invalid_preferences", "preferences object required");
        a.prefs = asMap(b.get("preferences"));
        a.prefsRevision++;
        return prefsJson(a);
    }

    // ---------------------------------------------------------------- morning routines

    private static Routine routine(Account a, String id) {
        Routine r = a.routines.get(id);
        if (r == null) throw new Fail(404, "routine_not_found", "no routine " + id);
        return r;
    }

    private Map<String, Object> routineJson(Routine r) {
        Map<String, Object> occ = r.enabled ? occurrenceJson(r, materialize(r, nextTarget(r)), false) : null;
        return obj("routineId", r.id, "routineVersion", r.version, "enabled", r.enabled, "localTime", r.localTime,
                "timeZoneId", r.timeZoneId, "weekdays", r.weekdays, "prepareLeadMillis", r.prepareLeadMillis,
                "scheduleContractVersion", r.contract, "packageRequest", r.packageRequest, "payloadHash", r.payloadHash,
                "nextSchedule", occ, "occurrence", occ);
    }

    private Map<String, Object> putRoutine(Account a, String id, Map<String, Object> b) {
        if (!id.matches("[A-Za-z0-9._-]{1,80}")) throw new Fail(400, "invalid_routine_id", "routine id not valid");
        int version = (int) num(b, "routineVersion", 0);
        if (version < 1) throw new Fail(400, "invalid_routine_version", "routineVersion must be positive");
        Routine r = a.routines.get(id);
        if (r != null && version < r.version) {
            throw new Fail(409, "routine_version_conflict", "routine is at version " + r.version, r.version);
        }
        if (Boolean.FALSE.equals(b.get("enabled"))) {
            if (r != null) {
                r.enabled = false;
                r.version = version;
                for (Job j : r.occurrences.values()) if (!TERMINAL_JOB.contains(j.status)) j.status = "cancelled";
            }
            return obj("routineId", id, "routineVersion", version, "enabled", false);
        }
        String localTime = str(b, "localTime");
        try {
            LocalTime.parse(localTime);
            ZoneId.of(str(b, "timeZoneId"));
        } catch (RuntimeException e) {
            throw new Fail(400, "invalid_routine_schedule", "localTime HH:mm and a valid timeZoneId are required");
        }
        List<Object> weekdays = list(b, "weekdays");
        if (weekdays.isEmpty() || weekdays.stream().anyMatch(d -> !(d instanceof Long) || (Long) d < 1 || (Long) d > 7)) {
            throw new Fail(400, "invalid_routine_schedule", "weekdays must be 1..7");
        }
        if (r == null) {
            r = new Routine();
            r.id = id;
            a.routines.put(id, r);
        }
        r.version = version;
        r.enabled = true;
        r.localTime = localTime;
        r.timeZoneId = str(b, "timeZoneId");
        r.weekdays = weekdays;
        r.prepareLeadMillis = num(b, "prepareLeadMillis", 1_800_000L);
        r.contract = (int) num(b, "scheduleContractVersion", 1);
        r.packageRequest = map(b, "packageRequest");
        r.payloadHash = sha256(Json.write(r.packageRequest) + r.localTime + r.timeZoneId + r.weekdays + r.prepareLeadMillis);
        return routineJson(r);
    }

    private long nextTarget(Routine r) {
        ZoneId zone = ZoneId.of(r.timeZoneId);
        LocalTime time = LocalTime.parse(r.localTime);
        long now = System.currentTimeMillis();
        LocalDate day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
        for (int i = 0; i < 8; i++) {
            ZonedDateTime at = day.plusDays(i).atTime(time).atZone(zone);
            if (r.weekdays.contains((long) at.getDayOfWeek().getValue()) && at.toInstant().toEpochMilli() > now) {
                return at.toInstant().toEpochMilli();
            }
        }
        throw new Fail(400, "invalid_routine_schedule", "no next occurrence");
    }

    private static boolean aligned(Routine r, long target) {
        ZonedDateTime at = Instant.ofEpochMilli(target).atZone(ZoneId.of(r.timeZoneId));
        return at.toLocalTime().equals(LocalTime.parse(r.localTime)) && r.weekdays.contains((long) at.getDayOfWeek().getValue());
    }

    /** The occurrence's job for this target, made (or remade after a routine change) on demand. */
    private Job materialize(Routine r, long target) {
        Job j = r.occurrences.get(target);
        if (j != null && (j.payloadHash.equals(r.payloadHash) || !j.status.equals("scheduled") && !j.status.equals("queued"))) {
            return j;
        }
        if (j != null) j.status = "cancelled";
        Map<String, Object> request = asMap(Json.parse(Json.write(r.packageRequest)));
        Map<String, Object> meta = request.get("meta") instanceof Map ? asMap(request.get("meta")) : new LinkedHashMap<>();
        request.put("meta", meta);
        meta.put("targetPlaybackMillis", target);
        j = newJob(accountOf(r), "morning", "morning_package", request,
                Math.max(System.currentTimeMillis(), target - r.prepareLeadMillis), target);
        j.routine = r;
        j.payloadHash = r.payloadHash;
        meta.put("executeAtMillis", j.executeAt);
        r.occurrences.put(target, j);
        return j;
    }

    private Account accountOf(Routine r) {
        for (Account a : accounts.values()) if (a.routines.get(r.id) == r) return a;
        throw new Fail(404, "routine_not_found", "routine has no account");
    }

    private Map<String, Object> occurrenceJson(Routine r, Job j, boolean includeResult) {
        Map<String, Object> o = obj("routineId", r.id, "routineVersion", r.version, "occurrenceId", r.id + ":" + j.target,
                "jobId", j.id, "jobType", j.type, "status", j.status, "executeAtMillis", j.executeAt,
                "targetPlaybackMillis", j.target, "resultExpiresAtMillis", j.target + 6 * 3_600_000L);
        if (includeResult && j.result != null) o.put("result", j.result);
        return o;
    }

    private Map<String, Object> putContext(Account a, String id, Map<String, Object> b) {
        Routine r = routine(a, id);
        if (num(b, "routineVersion", 0) != r.version) {
            throw new Fail(409, "routine_version_conflict", "routine is at version " + r.version, r.version);
        }
        long target = num(b, "targetPlaybackMillis", 0);
        Job j = r.occurrences.get(target);
        if (j == null && r.enabled && aligned(r, target) && target > System.currentTimeMillis()) j = materialize(r, target);
        boolean accepted = j != null && (j.status.equals("scheduled") || j.status.equals("queued"));
        if (accepted) {
            Map<String, Object> input = j.request.get("morningPromptInput") instanceof Map
                    ? asMap(j.request.get("morningPromptInput")) : new LinkedHashMap<>();
            input.put("context", b.get("context"));
            j.request.put("morningPromptInput", input);
        }
        return obj("accepted", accepted, "jobId", j == null ? "" : j.id);
    }

    private Map<String, Object> occurrence(Account a, String id, long target, boolean includeResult) {
        Routine r = a.routines.get(id);
        Job j = r == null ? null : r.occurrences.get(target);
        if (j == null && r != null && r.enabled && aligned(r, target) && target > System.currentTimeMillis()) j = materialize(r, target);
        if (j == null) throw new Fail(404, "occurrence_not_found", "no occurrence at " + target);
        step(j);
        return occurrenceJson(r, j, includeResult);
    }

    // ---------------------------------------------------------------- jobs

    private Job newJob(Account a, String kind, String type, Map<String, Object> request, long executeAt, long target) {
        Job j = new Job();
        j.id = kind.charAt(0) + "job_" + hex(10);
        j.kind = kind;
        j.type = type;
        j.account = a;
        j.request = request;
        j.createdAt = System.currentTimeMillis();
        j.executeAt = executeAt;
        j.target = target;
        j.status = executeAt > j.createdAt ? "scheduled" : "queued";
        jobs.put(j.id, j);
        return j;
    }

    private Map<String, Object> submit(HttpExchange ex, Account a, String kind, String type, Map<String, Object> b) {
        Map<String, Object> meta = b.get("meta") instanceof Map ? asMap(b.get("meta")) : new LinkedHashMap<>();
        Map<String, Object> fairUse = b.get("commerceFairUse") instanceof Map ? asMap(b.get("commerceFairUse")) : Map.of();
        String key = fairUse.containsKey("idempotencyKey") ? String.valueOf(fairUse.get("idempotencyKey"))
                : ex.getRequestHeaders().getFirst("Idempotency-Key");
        if (key != null) {
            for (Job j : jobs.values()) {
                if (j.account == a && j.type.equals(type) && key.equals(j.idempotencyKey)) return obj("jobId", j.id, "status", j.status);
            }
        }
        long now = System.currentTimeMillis();
        long executeAt = "server_scheduled_v1".equals(meta.get("executionMode")) ? Math.max(now, num(meta, "executeAtMillis", now)) : now;
        Job j = newJob(a, kind, type, b, executeAt, num(meta, "targetPlaybackMillis", 0));
        j.idempotencyKey = key;
        return obj("jobId", j.id, "status", j.status);
    }

    private Job job(Account a, String kind, String id) {
        Job j = jobs.get(id);
        if (j == null || j.account != a || !j.kind.equals(kind)) throw new Fail(404, "job_not_found", "no job " + id);
        return j;
    }

    /** Moves a job one step on each look: scheduled until executeAt, then running, then succeeded. */
    private void step(Job j) {
        if (TERMINAL_JOB.contains(j.status)) return;
        if (System.currentTimeMillis() < j.executeAt) {
            j.status = "scheduled";
        } else if (failJobsWith != null) {
            j.status = "failed";
            j.error = obj("code", failJobsWith, "message", "stand-in job failure");
        } else if (!j.status.equals("running")) {
            j.status = "running";
        } else {
            j.result = compose(j);
            j.status = "succeeded";
        }
    }

    private Map<String, Object> jobJson(Job j, boolean includeResult) {
        step(j);
        Map<String, Object> out = obj("jobId", j.id, "jobType", j.type, "status", j.status,
                "executeAtMillis", j.executeAt, "targetPlaybackMillis", j.target, "error", j.error);
        if (includeResult && j.result != null) out.put("result", j.result);
        return out;
    }

    private Map<String, Object> cancelJob(Job j) {
        if (!TERMINAL_JOB.contains(j.status)) j.status = "cancelled";
        return obj("jobId", j.id, "status", j.status);
    }

    private Map<String, Object> expedite(Job j) {
        boolean open = !TERMINAL_JOB.contains(j.status);
        if (open && j.executeAt > System.currentTimeMillis()) {
            j.executeAt = System.currentTimeMillis();
            j.status = "queued";
            j.expedited = true;
        }
        String stage = j.status.equals("succeeded") ? "ready" : j.status.equals("running") ? "generating" : j.status;
        return obj("jobId", j.id, "status", j.status, "stage", stage, "executeAtMillis", j.executeAt,
                "targetPlaybackMillis", j.target, "expedited", j.expedited || j.status.equals("running"));
    }

    private Map<String, Object> syncScript(Account a, Map<String, Object> b) {
        Job j = newJob(a, "dream", "dream_script", b, System.currentTimeMillis(), 0);
        j.result = compose(j);
        j.status = "succeeded";
        return j.result;
    }

    private Raw part(HttpExchange ex, Job j, int n) {
        step(j);
        if (j.result == null) throw new Fail(409, "job_not_ready", "job is " + j.status);
        List<Object> parts = list(j.result, "audioParts");
        if (n < 1 || n > parts.size()) throw new Fail(404, "part_not_found", "no part " + n);
        Map<String, Object> info = asMap(parts.get(n - 1));
        String etag = String.valueOf(info.get("etag"));
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) return withHeaders(new Raw(304, new byte[0]), "ETag", etag);
        java.util.function.UnaryOperator<byte[]> corrupt = corruptNextPart;
        corruptNextPart = null;
        byte[] body = wav((Long) info.get("byteLength"), n);
        return withHeaders(new Raw(200, corrupt == null ? body : corrupt.apply(body)), "Content-Type", "audio/wav", "ETag", etag);
    }

    /** The script is written from the request's own fields; each segment becomes one audio part. */
    private Map<String, Object> compose(Job j) {
        boolean morning = j.kind.equals("morning");
        Map<String, Object> meta = j.request.get("meta") instanceof Map ? asMap(j.request.get("meta")) : Map.of();
        List<String> lines = new ArrayList<>();
        String title, summary, voice;
        Map<String, Object> out = new LinkedHashMap<>();
        long seconds;
        if (morning) {
            Map<String, Object> input = j.request.get("morningPromptInput") instanceof Map ? asMap(j.request.get("morningPromptInput")) : Map.of();
            Map<String, Object> cfg = input.get("config") instanceof Map ? asMap(input.get("config")) : Map.of();
            String city = str(cfg, "locationCity"), style = str(cfg, "scriptStyle"), custom = str(cfg, "customRequest");
            voice = str(meta, "voiceId").isEmpty() ? str(cfg, "voiceId") : str(meta, "voiceId");
            ZoneId zone;
            try { zone = ZoneId.of(str(meta, "timeZoneId")); } catch (RuntimeException e) { zone = ZoneId.systemDefault(); }
            ZonedDateTime day = Instant.ofEpochMilli(j.target > 0 ? j.target : System.currentTimeMillis()).atZone(zone);
            String date = day.getMonthValue() + "月" + day.getDayOfMonth() + "日，" + weekday(day.getDayOfWeek());
            lines.add("早上好，今天是" + date + (city.isBlank() ? "。" : "，" + city + "的早晨开始了。"));
            for (Object topic : list(cfg, "topics")) {
                if (lines.size() < 12) lines.add("关于" + topic + "：今天可以留意一下，不必着急。");
            }
            if (!custom.isBlank()) lines.add("你想听的：" + custom + "。");
            lines.add("用" + (style.isBlank() ? "温和" : style) + "的节奏，开始今天吧。");
            for (String pad : new String[]{"先喝口水，慢慢醒来。", "深呼吸，准备出发。"}) if (lines.size() < 4) lines.add(pad);
            title = "晨话 " + date;
            summary = "stand-in morning script for " + (city.isBlank() ? "no city" : city) + " on " + date + ", voice " + voice;
            seconds = num(meta, "targetDurationSeconds", num(cfg, "targetDurationSeconds", 60));
            out.put("providerMeta", obj("scriptAttemptPolicy", "default", "attemptName", "stand-in", "promptSource", "request_fields", "elapsedMs", 0L));
            out.put("quota", obj("remaining", 99L));
        } else {
            Map<String, Object> inj = j.request.get("userPromptInjectables") instanceof Map ? asMap(j.request.get("userPromptInjectables")) : Map.of();
            Map<String, Object> dt = inj.get("dateTime") instanceof Map ? asMap(inj.get("dateTime")) : Map.of();
            Map<String, Object> tts = meta.get("ttsRequest") instanceof Map ? asMap(meta.get("ttsRequest")) : Map.of();
            voice = str(tts, "voiceId");
            String date = dt.isEmpty() ? "今天" : num(dt, "year", 0) + "年" + num(dt, "month", 0) + "月" + num(dt, "day", 0) + "日" + str(dt, "weekday");
            lines.add("晚上好，今天是" + date + "。");
            if (!dt.isEmpty()) lines.add(String.format("现在是%02d:%02d，可以把今天轻轻放下了。", num(dt, "hour", 0), num(dt, "minute", 0)));
            lines.add("把呼吸放慢，让身体一点点沉下来。");
            lines.add("想象一片安静的海港，灯光一盏一盏暗下去。");
            lines.add("晚安，好梦。");
            title = "晚梦 " + date;
            summary = "stand-in dream script for " + date + ", voice " + voice;
            seconds = num(meta, "targetDurationSeconds", 60);
        }
        List<Object> segments = new ArrayList<>();
        for (String line : lines) segments.add(obj("text", line, "tone", "warm", "pause_after_ms", 650L, "emphasis", List.of()));
        Map<String, Object> script = obj("title", title, "context_summary", summary, "warnings", List.of(), "segments", segments);
        if (!morning) script.put("dream_intention", obj("name", "安静的海港", "anchor_image", "远处的一盏灯"));
        int n = Math.min(32, lines.size());
        long perPart = Math.max(1, Math.min(600, Math.max(4, seconds)) / n);
        List<Object> parts = new ArrayList<>();
        String path = "/v1/" + j.kind + "/package/jobs/" + j.id + "/parts/";
        for (int i = 1; i <= n; i++) {
            long length = 44 + perPart * SAMPLE_RATE * 2;
            parts.add(obj("partIndex", (long) i, "audioUrl", path + i, "format", "wav", "byteLength", length,
                    "ready", true, "etag", "\"" + j.id + "-" + i + "-" + length + "\""));
        }
        Map<String, Object> result = obj("ok", true, "provider", "stand-in", "renderedPromptHash", sha256(Json.write(j.request)),
                "script", script, "ttsParts", List.of(), "audioParts", parts, "searchMeta", obj("mode", "none"));
        result.putAll(out);
        return result;
    }

    private static String weekday(DayOfWeek d) {
        return "星期" + "一二三四五六日".charAt(d.getValue() - 1);
    }

    /** A quiet PCM16 mono tone of exactly byteLength bytes (44-byte header + samples). */
    static byte[] wav(long byteLength, int partIndex) {
        int dataLen = (int) (byteLength - 44);
        ByteBuffer buf = ByteBuffer.allocate((int) byteLength).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) byteLength - 8).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buf.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buf.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        double freq = 220.0 * (1 + partIndex % 3);
        for (int i = 0; i < dataLen / 2; i++) {
            buf.putShort((short) (600 * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE)));
        }
        return buf.array();
    }

    // ---------------------------------------------------------------- commerce

    private Map<String, Object> product(String id) {
        for (Object p : list(catalog, "products")) if (id.equals(asMap(p).get("id"))) return asMap(p);
        throw new Fail(404, "product_not_found", "no product " + id);
    }

    private Map<String, Object> catalogFor(Account a) {
        List<Object> products = new ArrayList<>();
        for (Object o : list(catalog, "products")) {
            Map<String, Object> p = new LinkedHashMap<>(asMap(o));
            p.remove("contentType");
            for (Order order : orders.values()) {
                if (order.account != a || !order.product.get("id").equals(p.get("id"))) continue;
                if (order.status.equals("fulfilled")) p.put("purchaseState", "owned");
                else if (order.status.equals("pending_payment") && !"owned".equals(p.get("purchaseState"))) p.put("purchaseState", "pending");
            }
            products.add(p);
        }
        return obj("channel", catalog.get("channel"), "capabilities", catalog.get("capabilities"), "products", products);
    }

    private Order order(Account a, String id) {
        Order o = orders.get(id);
        if (o == null || o.account != a) throw new Fail(404, "order_not_found", "no order " + id);
        return o;
    }

    private Map<String, Object> orderJson(Order o) {
        Map<String, Object> p = o.product, ent = p.get("entitlement") instanceof Map ? asMap(p.get("entitlement")) : Map.of();
        return obj("id", o.id, "status", o.status, "productId", p.get("id"), "productCode", p.get("code"),
                "productType", p.get("type"), "productDisplayName", p.get("displayName"), "channel", o.channel,
                "channelProductId", p.get("channelProductId"), "price", p.get("price"), "billingPeriod", p.get("billingPeriod"),
                "createdAt", o.createdAt, "updatedAt", o.updatedAt, "paidAt", o.paidAt, "fulfilledAt", o.fulfilledAt,
                "cancelledAt", o.cancelledAt, "refundedAt", o.refundedAt, "paymentProvider", o.provider,
                "productEntitlementCode", ent.get("code"), "productEntitlementMode", ent.get("mode"),
                "productTestOnly", Boolean.TRUE.equals(p.get("testOnly")), "refundPolicy", refundPolicy(o), "refundRequest", o.refund);
    }

    private static Map<String, Object> refundPolicy(Order o) {
        boolean inProgress = o.refund != null && ACTIVE_REFUND.contains(String.valueOf(o.refund.get("status")));
        boolean fulfilled = o.status.equals("fulfilled");
        Long deadline = o.fulfilledAt == null ? null : o.fulfilledAt + 72 * 3_600_000L;
        return obj("version", "stand-in-1", "applicationAllowed", fulfilled,
                "automaticRefundEligible", fulfilled && deadline != null && deadline > System.currentTimeMillis(),
                "automaticRefundDeadline", deadline, "fulfilledAt", o.fulfilledAt, "processingMode", "manual_review",
                "providerAction", "none", "manualReviewAvailable", true,
                "reason", inProgress ? "refund_in_progress" : fulfilled ? "eligible" : "not_fulfilled",
                "cooldownUntil", null, "refundInProgress", inProgress);
    }

    private Map<String, Object> createOrder(HttpExchange ex, Account a, Map<String, Object> b) {
        String key = ex.getRequestHeaders().getFirst("Idempotency-Key");
        if (key != null) {
            for (Order o : orders.values()) if (o.account == a && key.equals(o.idempotencyKey)) return creation(o);
        }
        Map<String, Object> p = product(str(b, "productId"));
        String provider = str(b, "paymentProvider").isEmpty() ? "alipay" : str(b, "paymentProvider");
        if (!provider.equals("alipay")) throw new Fail(400, "payment_provider_unsupported", "only alipay is offered");
        boolean permanent = p.get("entitlement") instanceof Map && "permanent".equals(asMap(p.get("entitlement")).get("mode"));
        for (Order o : orders.values()) {
            if (o.account == a && o.product == p && o.status.equals("fulfilled") && permanent) {
                throw new Fail(409, "product_already_owned", "product already owned");
            }
        }
        Order o = new Order();
        o.id = "ord_" + hex(10);
        o.account = a;
        o.product = p;
        o.channel = str(b, "channel").isEmpty() ? "official" : str(b, "channel");
        o.provider = provider;
        o.idempotencyKey = key;
        o.createdAt = o.updatedAt = System.currentTimeMillis();
        orders.put(o.id, o);
        return creation(o);
    }

    private Map<String, Object> creation(Order o) {
        Map<String, Object> price = asMap(o.product.get("price"));
        String orderStr = "app_id=stand-in&out_trade_no=" + o.id + "&total_amount="
                + String.format("%.2f", num(price, "amountMinor", 0) / 100.0) + "&subject=" + o.product.get("code");
        return obj("order", orderJson(o), "checkout", obj("type", "alipay_app", "paymentProvider", o.provider, "orderStr", orderStr));
    }

    private Map<String, Object> checkout(Order o) {
        if (!o.status.equals("pending_payment")) throw new Fail(409, "order_not_payable", "order is " + o.status);
        return creation(o);
    }

    private Map<String, Object> confirm(Order o) {
        // The stand-in's payment provider never reports a payment; only test code marks an order paid.
        if (o.status.equals("pending_payment") && o.paid) {
            o.paidAt = o.fulfilledAt = o.updatedAt = System.currentTimeMillis();
            o.status = "fulfilled";
        }
        return obj("order", orderJson(o), "refundRequired", false, "fulfillmentErrorCode", null);
    }

    private Map<String, Object> cancelOrder(Order o, Map<String, Object> b) {
        if (!"CANCEL_PENDING_ORDER".equals(b.get("confirmation"))) throw new Fail(400, "confirmation_required", "confirmation missing");
        if (!o.status.equals("pending_payment")) throw new Fail(409, "order_not_cancellable", "order is " + o.status);
        o.status = "cancelled";
        o.cancelledAt = o.updatedAt = System.currentTimeMillis();
        return obj("order", orderJson(o));
    }

    private Map<String, Object> requestRefund(HttpExchange ex, Order o, Map<String, Object> b) {
        String key = ex.getRequestHeaders().getFirst("Idempotency-Key");
        if (key != null && key.equals(o.refundIdempotencyKey)) return obj("order", orderJson(o));
        if (!"REQUEST_FULL_REFUND".equals(b.get("confirmation"))) throw new Fail(400, "confirmation_required", "confirmation missing");
        if (!Boolean.TRUE.equals(refundPolicy(o).get("applicationAllowed"))) throw new Fail(409, "refund_not_allowed", "order is " + o.status);
        if (Boolean.TRUE.equals(refundPolicy(o).get("refundInProgress"))) throw new Fail(409, "refund_in_progress", "a refund request is open");
        long now = System.currentTimeMillis();
        o.refundIdempotencyKey = key;
        o.refund = obj("id", "rfd_" + hex(8), "orderId", o.id, "status", "submitted", "reasonCode", str(b, "reasonCode"),
                "reasonDetail", str(b, "reasonDetail"), "channel", o.channel, "paymentProvider", o.provider,
                "amount", o.product.get("price"), "providerStatus", null, "failureCode", null, "canCancel", true,
                "policy", refundPolicy(o), "createdAt", now, "updatedAt", now, "reviewedAt", null,
                "providerSubmittedAt", null, "completedAt", null, "rejectedAt", null, "cancelledAt", null);
        o.updatedAt = now;
        return obj("order", orderJson(o));
    }

    private Map<String, Object> cancelRefund(Order o, Map<String, Object> b) {
        if (!"CANCEL_REFUND_REQUEST".equals(b.get("confirmation"))) throw new Fail(400, "confirmation_required", "confirmation missing");
        if (o.refund == null || !"submitted".equals(o.refund.get("status"))) throw new Fail(409, "refund_not_cancellable", "no open refund request");
        long now = System.currentTimeMillis();
        o.refund.put("status", "cancelled");
        o.refund.put("canCancel", false);
        o.refund.put("cancelledAt", now);
        o.refund.put("updatedAt", now);
        o.updatedAt = now;
        return obj("order", orderJson(o));
    }

    private Map<String, Object> restore(Account a, Map<String, Object> b) {
        List<Object> results = new ArrayList<>();
        for (Object proof : list(b, "proofs")) {
            String text = proof instanceof Map ? Json.write(proof) : String.valueOf(proof);
            String status = "not_owned";
            for (Order o : orders.values()) {
                if (o.account == a && o.status.equals("fulfilled") && text.contains(o.id)) status = "already_restored";
            }
            results.add(obj("status", status));
        }
        return obj("results", results);
    }

    private Map<String, Object> orderPage(Account a, Map<String, String> q) {
        List<Order> mine = new ArrayList<>();
        Set<String> statuses = q.containsKey("status") ? Set.of(q.get("status").split(",")) : null;
        for (Order o : orders.values()) if (o.account == a && (statuses == null || statuses.contains(o.status))) mine.add(0, o);
        int from = q.containsKey("cursor") && !q.get("cursor").isEmpty() ? (int) parseLong(q.get("cursor")) : 0;
        int limit = q.containsKey("limit") ? (int) Math.max(1, Math.min(50, parseLong(q.get("limit")))) : 20;
        List<Object> page = new ArrayList<>();
        for (int i = from; i < Math.min(mine.size(), from + limit); i++) page.add(orderJson(mine.get(i)));
        return obj("orders", page, "nextCursor", from + limit < mine.size() ? String.valueOf(from + limit) : null);
    }

    private Map<String, Object> snapshot(Account a) {
        long now = System.currentTimeMillis();
        List<Object> entitlements = new ArrayList<>(), accessible = new ArrayList<>(), owned = new ArrayList<>(), recent = new ArrayList<>();
        Long plusUntil = null;
        for (Order o : orders.values()) {
            if (o.account != a) continue;
            recent.add(0, orderJson(o));
            if (!o.status.equals("fulfilled")) continue;
            Map<String, Object> p = o.product, ent = asMap(p.get("entitlement"));
            boolean permanent = "permanent".equals(ent.get("mode"));
            Long until = permanent ? null : o.fulfilledAt + num(ent, "validityDays", 30) * DAY;
            if (until != null && until <= now) continue;
            boolean plus = "service.plus".equals(p.get("code"));
            if (plus) plusUntil = until;
            entitlements.add(obj("id", "ent_" + o.id, "entitlementCode", ent.get("code"), "displayName", p.get("displayName"),
                    "kind", plus ? "plus" : "content", "available", true, "status", "active", "grantStatus", "granted",
                    "orderStatus", o.status, "subscriptionStatus", null, "source", "purchase", "productCode", p.get("code"),
                    "productType", p.get("type"), "channel", o.channel, "paymentProvider", o.provider, "permanent", permanent,
                    "metered", false, "testOnly", Boolean.TRUE.equals(p.get("testOnly")), "validFrom", o.fulfilledAt,
                    "validUntil", until, "autoRenew", false));
            if (plus) continue;
            accessible.add(obj("contentCode", p.get("code"), "contentType", p.get("contentType"), "displayName", p.get("displayName"),
                    "available", true, "status", "active", "accessSources", List.of("purchase"), "permanent", permanent,
                    "validUntil", until, "fallbackContentCode", null, "fallbackContentCodes", Map.of()));
            owned.add(obj("contentCode", p.get("code"), "contentType", p.get("contentType"), "displayName", p.get("displayName"),
                    "productCode", p.get("code"), "source", "purchase", "validUntil", until, "fallbackContentCode", null,
                    "fallbackContentCodes", Map.of()));
        }
        boolean plusActive = plusUntil != null;
        return obj("serverTime", now, "channel", catalog.get("channel"), "capabilities", catalog.get("capabilities"),
                "tier", plusActive ? "plus" : "free",
                "plus", obj("active", plusActive, "available", true, "status", plusActive ? "active" : "inactive",
                        "validUntil", plusUntil, "autoRenew", false, "subscriptionStatus", null,
                        "source", plusActive ? "purchase" : null, "unavailableReason", null, "channel", catalog.get("channel")),
                "freeContents", List.of(), "accessibleContents", accessible, "freeCapabilities", List.of(),
                "accessibleCapabilities", List.of(), "entitlements", entitlements, "ownedContents", owned,
                "plusContents", List.of(), "plusCapabilities", List.of(),
                "recentOrders", recent.subList(0, Math.min(5, recent.size())),
                "fairUse", obj("enabled", true, "policyVersion", 1L, "timeZone", ZoneId.systemDefault().getId(),
                        "tier", plusActive ? "plus" : "free", "limits", obj("dailyPerExperience", 20L, "monthlyPerExperience", 300L),
                        "experiences", List.of()));
    }

    // ---------------------------------------------------------------- update manifest, resources

    private Object updateManifest(HttpExchange ex) {
        String json = updateManifestJson;
        if (json != null) return withHeaders(new Raw(200, json.getBytes(StandardCharsets.UTF_8)), "Content-Type", "application/json");
        // The app accepts only https links on the manifest's own host, so they are written that way.
        String host = "https://" + ex.getRequestHeaders().getFirst("Host");
        long code = Long.getLong("chenhua.gateway.latestVersionCode", 19L);
        return obj("schemaVersion", 1L, "android", obj("packageName", "com.yixu.chenhua", "latestVersionCode", code,
                "latestVersionName", "1.0." + code, "channel", "beta", "downloadPageUrl", host + "/download",
                "apkUrl", host + "/download/chenhua.apk", "notes", List.of("本地替身网关提供的更新说明"),
                "rolloutPercent", Long.getLong("chenhua.gateway.rolloutPercent", 100L), "apkSha256", "", "releaseDate", LocalDate.now().toString(), "sizeBytes", 0L,
                "title", "发现新版本"));
    }

    private Raw resource(HttpExchange ex, String name) throws IOException {
        byte[] data = resources.get(name);
        String dir = System.getProperty("chenhua.gateway.content");
        if (data == null && dir != null && !name.contains("..")) {
            Path file = Paths.get(dir, name);
            if (Files.isRegularFile(file)) data = Files.readAllBytes(file);
        }
        if (data == null) throw new Fail(404, "resource_not_found", "no resource " + name);
        String sha = sha256(data);
        String etag = "\"" + sha.substring(0, 16) + "\"";
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) return withHeaders(new Raw(304, new byte[0]), "ETag", etag);
        String type = startsWith(data, "RIFF") ? "audio/wav" : startsWith(data, "ID3") ? "audio/mpeg"
                : startsWith(data, "\u0089PNG") ? "image/png" : "application/octet-stream";
        return withHeaders(new Raw(200, data), "Content-Type", type, "ETag", etag, "X-Content-SHA256", sha);
    }

    private static boolean startsWith(byte[] data, String magic) {
        byte[] m = magic.getBytes(StandardCharsets.ISO_8859_1);
        return data.length >= m.length && Arrays.equals(Arrays.copyOf(data, m.length), m);
    }

    // ---------------------------------------------------------------- small helpers

    private static Raw withHeaders(Raw raw, String... kv) {
        for (int i = 0; i < kv.length; i += 2) raw.headers.put(kv[i], kv[i + 1]);
        return raw;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) throw new Fail(400, "invalid_request", "JSON object expected");
        return (Map<String, Object>) o;
    }

    static Map<String, Object> map(Map<String, Object> m, String key) {
        return m.get(key) instanceof Map ? asMap(m.get(key)) : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        return m.get(key) instanceof List ? (List<Object>) m.get(key) : new ArrayList<>();
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    static long num(Map<String, Object> m, String key, long fallback) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : fallback;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "invalid_request", "not a number: " + s);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String s) {
        return sha256(s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
