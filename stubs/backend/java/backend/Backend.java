// Stands in for the app's backend and the third-party hosts it calls (api.md §12): every host on 127.0.0.1,
// reached through the JVM's http/https proxy settings, answering from stubs/backend/data with state kept while it runs.
package backend;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class Backend {
    private static final String DATA = "stubs/backend/data/";
    /** The hosts its TLS certificate names (with the per-year API hosts), as the app reaches them over https. */
    private static final String HOSTS = "hamrahpay.com www.aparat.com primary.example www.primary.example mirror.example"
            + " download-a.example download-b.example books-primary.example books-mirror.example app-main.example app-mirror.example"
            + " appsite.example site.example app.example study-portal.example content-server.example books.example bookhelper.example publisher.example";
    private static final Logger QUIET = Logger.getLogger(MockWebServer.class.getName());
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwSDiAFTEMLQkArqhUARzQ1MEAAAAASUVORK5CYII=");
    private static Backend instance;

    private final Map<String, Object> d;
    private final long started = now();
    private final List<String> log = new ArrayList<>();
    private final Map<String, String> records = new LinkedHashMap<>();
    private final Map<String, Integer> installs = new HashMap<>();
    private final Map<String, String[]> users = new HashMap<>();
    private final List<Map<String, Object>> asks = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int seq = 100000;
    public int httpPort, httpsPort;
    private SSLSocketFactory trust;
    /** What payment/initialize answers: the data's gateway unless a test sets another. */
    public volatile String gateway;
    /** Set by tests: requests whose host + path matches answer 500, or answer 1.5 s late. */
    public volatile String failing = "^$", slow = "^$";

    @SuppressWarnings("unchecked")
    private Backend() throws IOException {
        d = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(DATA + "backend.json")), UTF_8));
        gateway = (String) d.get("gateway");
    }

    public static synchronized Backend start() {
        if (instance != null) return instance.point();
        try {
            final Backend b = new Backend();
            QUIET.setLevel(Level.WARNING);
            HeldCertificate.Builder names = new HeldCertificate.Builder().rsa2048();
            for (String h : HOSTS.split(" ")) names.addSubjectAlternativeName(h);
            for (String y : "99 1400 1401 1402 1403 1404 1405".split(" "))
                for (String h : "primary backup app-main app-backup".split(" ")) names.addSubjectAlternativeName(y + "." + h + ".example");
            HeldCertificate cert = names.build();
            Dispatcher dispatcher = new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest r) {
                    return b.serve(r);
                }

                @Override
                public MockResponse peek() {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
            };
            MockWebServer http = new MockWebServer(), https = new MockWebServer();
            http.setDispatcher(dispatcher);
            https.setDispatcher(dispatcher);
            https.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), true);
            https.setProtocolNegotiationEnabled(false);
            InetAddress lo = InetAddress.getByName("127.0.0.1");
            http.start(lo, 0);
            https.start(lo, 0);
            b.httpPort = http.getPort();
            b.httpsPort = https.getPort();
            b.trust = new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().sslSocketFactory();
            return (instance = b).point();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points the JVM's proxies at this server (each Robolectric sandbox holds a Backend of its own). */
    private Backend point() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + httpPort);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + httpsPort);
        System.clearProperty("http.nonProxyHosts");
        HttpsURLConnection.setDefaultSSLSocketFactory(trust);
        return this;
    }

    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        System.out.println("backend proxy http 127.0.0.1:" + b.httpPort + " https 127.0.0.1:" + b.httpsPort);
        Thread.currentThread().join();
    }

    /** "METHOD host/path body" of every request so far. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** What the stores kept: "issue/N", "najva/user", "lock/user", "verify/payment" → value. */
    public synchronized Map<String, String> records() {
        return new LinkedHashMap<>(records);
    }

    private synchronized MockResponse serve(RecordedRequest r) {
        String target = r.getRequestLine().split(" ")[1], host, path;
        if (r.getMethod().equals("CONNECT")) {
            log.add("CONNECT " + target);
            return new MockResponse().setResponseCode(target.endsWith(":443") ? 200 : 403);
        }
        if (r.getHandshake() == null) { // the servers speak https only
            log.add("REFUSED cleartext " + target);
            return new MockResponse().setResponseCode(403);
        }
        try {
            if (target.startsWith("http")) {
                URI u = URI.create(target);
                host = u.getHost();
                path = u.getRawPath();
            } else {
                host = String.valueOf(r.getHeader("Host")).replaceAll(":.*", "");
                path = target.replaceAll("\\?.*", "");
            }
            byte[] raw = r.getBody().readByteArray();
            log.add(r.getMethod() + " " + host + path + " " + new String(raw, UTF_8));
            Map<String, Object> p = params(raw, String.valueOf(r.getHeader("Content-Type")));
            for (String s : path.split("/"))
                if (s.contains("=")) p.put(s.substring(0, s.indexOf('=')), URLDecoder.decode(s.substring(s.indexOf('=') + 1), "UTF-8"));
            if ((host + path).matches(failing)) return new MockResponse().setResponseCode(500);
            MockResponse m = route(host, path, p);
            if (m != null && (host + path).matches(slow)) m.setBodyDelay(1500, TimeUnit.MILLISECONDS);
            return m != null ? m : new MockResponse().setResponseCode(404);
        } catch (RuntimeException | IOException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private MockResponse route(String host, String path, Map<String, Object> p) throws IOException {
        Matcher x;
        if (path.matches(".*\\.(png|jpe?g)"))
            return bytes(uploads.containsKey(path) ? uploads.get(path) : PNG, "image/png");
        if ((x = match("/uploads/book/(\\d+)\\.pdf", path)) != null
                && host.matches("download-[ab]\\.example|books-(primary|mirror)\\.example|mirror\\.example|www\\.primary\\.example")) {
            int id = Integer.parseInt(x.group(1));
            return id >= 1 && id <= books().size() ? bytes(pdf((String) books().get(id - 1), "Book " + id), "application/pdf") : null;
        }
        if ((x = match("/uploads/list/(\\d+)\\.pdf", path)) != null && host.equals("site.example")) {
            Map<String, Object> it = item(Integer.parseInt(x.group(1)));
            return it != null && !isVideo(it) ? bytes(pdf((String) it.get("title"), "Item " + it.get("id")), "application/pdf") : null;
        }
        if ((x = match("/database/(database\\d+\\.db)", path)) != null && host.matches("app-(main|mirror)\\.example|appsite\\.example")) {
            File f = new File(DATA + "database/" + x.group(1));
            return f.isFile() ? bytes(Files.readAllBytes(f.toPath()), "application/octet-stream") : null;
        }
        if ((x = match("/video/video/embed/videohash/([^/]+)/vt/frame", path)) != null && host.equals("www.aparat.com")) {
            String t = video(x.group(1));
            return t == null ? null : body("<html><body><h3>" + t + "</h3><video controls width=\"100%\"></video></body></html>", "text/html");
        }
        if ((x = match("/etc/api/video/videohash/([^/]+)", path)) != null && host.equals("www.aparat.com")) {
            String t = video(x.group(1));
            return json(t == null ? m() : m("video", m("frame", "https://www.aparat.com/video/video/embed/videohash/" + x.group(1) + "/vt/frame", "title", t)));
        }
        String h = host.matches("1405\\.(primary|backup)\\.example") ? "A" : host.matches("(99|14\\d\\d)\\.app-(main|backup)\\.example") ? "Y" : host;
        String[] s = path.split("/");
        switch (h + (path.startsWith("/wp-json/custom/v2/") && s.length > 4 ? "/" + s[4] : path)) {
            case "A/api_99_00_setup/install": {
                String dev = s(p, "device");
                if (dev.isEmpty()) return json(m("STATUS", "DATA_NOT_VALID"));
                boolean known = installs.containsKey(dev);
                if (!known) installs.put(dev, ++seq);
                return json(m("STATUS", known ? "DATA_REPETITIVE" : "INSTALL_SUCCESS", "install_id", "" + installs.get(dev)));
            }
            case "A/api_99_00_setup/register": {
                String phone = s(p, "mobile");
                if (!phone.matches("09\\d{9}") || s(p, "name").trim().isEmpty()) return json(m("STATUS", "DATA_NOT_VALID"));
                String[] u = users.get(phone);
                if (u == null) users.put(phone, new String[]{"u" + ++seq, UUID.randomUUID().toString().replace("-", "")});
                return json(m("STATUS", u == null ? "REGISTER_SUCCESS" : "USER_EXIST", "username", users.get(phone)[0], "api", users.get(phone)[1]));
            }
            case "A/api_99_00_option/setup_option": {
                Map<String, Object> o = m("STATUS", "SUCCESS", "DATE", jalali(now()), "UNIX_DATE", "" + now());
                o.putAll(map(d, "options"));
                return json(o);
            }
            case "A/api_99_00_ad/advertising": {
                String type = s(p, "type");
                if (type.equals("4")) {
                    List<Object> r = new ArrayList<>();
                    for (Map<String, Object> it : list(1, num(p, "book_id"), 0))
                        r.add(m("BANNER_ID", it.get("id"), "BANNER_TEXT", it.get("title"), "BANNER_PRICE", "0", "BANNER_URL", it.get("content")));
                    return json(page(r, num(p, "offset")));
                }
                Object ad = map(d, "ads").get(type);
                if (ad instanceof Map) {
                    Map<String, Object> o = m("STATUS", "SUCCESS");
                    o.putAll(cast(ad));
                    return json(o);
                }
                return json(ad == null ? m("STATUS", "NOT_FOUND") : ad);
            }
            case "A/api_99_00_updater/counter":
            case "A/api_99_00_updater/update": {
                List<Object> u = list(d, "updates");
                int v = Math.max(1, num(p, "version")), left = Math.max(0, u.size() + 1 - v);
                if (path.endsWith("counter")) return json(m("STATUS", left > 0 ? "1" : "0", "VALUE", left));
                if (left == 0) return json(m("STATUS", "0"));
                Map<String, Object> o = m("STATUS", "1", "_VERSION", v + 1, "_NEXT_UPDATE", left > 1 ? v + 2 : 0);
                o.putAll(cast(u.get(v - 1)));
                Object rep = o.remove("repeat");
                if (rep != null) o.put("_CONTENT", new String(new char[((Number) rep).intValue()]).replace("\0", (String) o.get("_CONTENT")));
                return json(o);
            }
            case "A/api_99_00_locked_app/setlock":
            case "A/api_99_00_locked_app/update-najva-token": {
                String k = path.endsWith("setlock") ? "lock/" : "najva/", v = path.endsWith("setlock") ? s(p, "product_id") : s(p, "najvaclient");
                if (!user(p) || v.isEmpty()) return json(m("STATUS", "DATA_NOT_VALID"));
                records.put(k + s(p, "username"), v);
                return json(m("STATUS", "SUCCESS"));
            }
            case "A/api_99_00_locked_app/gettoken": {
                Map<String, Object> o = map(d, "discount");
                long left = started + ((Number) o.get("hours")).longValue() * 3600 - now();
                if (left <= 0) return json("");
                o = m("STATUS", "HAVE_TOKEN", "TOKEN", UUID.randomUUID().toString(), "EXPIRED", "" + left / 3600, "EXPIRED_SECONDS", left);
                o.putAll(map(d, "discount"));
                o.remove("hours");
                return json(o);
            }
            case "A/api_99_00_product/get_product": {
                if (!s(p, "product_id").equals("166")) return json(m("STATUS", "PRODUCT_NOT_FOUND"));
                Map<String, Object> o = m("STATUS", "PRODUCT_FOUND");
                o.putAll(map(d, "product"));
                return json(o);
            }
            case "A/api_99_00_comment/get_comments": {
                if (!s(p, "product").equals("166")) return json("[]");
                List<Object> r = new ArrayList<Object>(comments);
                Collections.reverse(r);
                Map<String, Object> c = map(d, "comments");
                List<Object> texts = list(c, "texts");
                for (int i = 1; i <= num(c, "count"); i++)
                    r.add(m("comment_id", i, "comment_text", texts.get(i % texts.size()), "comment_mobile", "0912***" + (1000 + i * 373 % 9000), "comment_reply", i % 4 == 0 ? 1 : 0));
                return json(page(r, num(p, "offset")));
            }
            case "A/api_99_00_comment/add_comment": {
                if (!user(p) || s(p, "comment").trim().isEmpty() || !s(p, "product_id").equals("166")) return json(m("STATUS", "DATA_NOT_VALID"));
                comments.add(m("comment_id", ++seq, "comment_text", s(p, "comment").trim(), "comment_mobile", phoneOf(s(p, "username")), "comment_reply", 0));
                return json(m("STATUS", "COMMENT_SUCCESS"));
            }
            case "A/api_99_00_issue/add_issue": {
                if (!user(p) || s(p, "text").trim().isEmpty() || num(p, "practice_id") <= 0) return json(m("STATUS", "DATA_NOT_VALID"));
                records.put("issue/" + ++seq, s(p, "practice_id") + "/" + s(p, "book_id") + "/" + s(p, "chapter_id") + ": " + s(p, "text"));
                return json(m("STATUS", "ISSUE_SUCCESS"));
            }
            case "A/payment/initialize":
                if (!s(p, "product_id").equals("166")) return json(m("STATUS", "PRODUCT_NOT_FOUND"));
                return json(m("STATUS", gateway, "payment_id", payment(p)));
            case "Y/payment/initialize_verify":
                return json(m("STATUS", "PASARGAD_DIRECT", "payment_id", payment(p)));
            case "A/payment/verify":
            case "Y/payment/verify": {
                String id = s(p, "payment");
                if (!records.containsKey("payment/" + id) || s(p, "paycode").isEmpty()) return json(m("STATUS", "VERIFY_FAILED"));
                records.put("verify/" + id, s(p, "paycode"));
                return json(m("STATUS", "VERIFY_SUCCESS"));
            }
            case "A/api_99_00_oflline/active":
                return json(m("STATUS", "-1", "MESSAGE", "کد فعال‌سازی معتبر نیست"));
            case "A/api_99_00_teacher/get_teachers": {
                Map<String, Object> t = map(d, "teachers");
                List<Object> f = list(t, "first"), l = list(t, "last"), c = list(t, "cities"), r = new ArrayList<>();
                for (int i = 1; i <= num(t, "count"); i++) {
                    int book = i % books().size() + 1;
                    String city = (String) c.get(i % c.size());
                    if ((s(p, "book").isEmpty() || num(p, "book") == book) && city.contains(s(p, "city").trim()))
                        r.add(m("teacher_id", i, "teacher_name", f.get(i % f.size()) + " " + l.get(i % l.size()),
                                "teacher_avatar", "https://publisher.example/img/t" + i + ".png", "teacher_city", city, "teacher_book", books().get(book - 1)));
                }
                return json(page(r, num(p, "offset")));
            }
            case "A/api_99_00_old_product/products":
                return json(d.get("old_products"));
            case "A/api_99_00_question/get_questions": {
                List<Object> r = new ArrayList<>();
                for (Map<String, Object> it : list(2, num(p, "book"), 0))
                    r.add(m("question_id", it.get("id"), "question_name", it.get("title"), "question_url", it.get("content")));
                return json(page(r, num(p, "offset")));
            }
            case "study-portal.example/highlite": {
                // the highlights newer than the app's newest one, or holding a story newer than its newest story
                List<Object> r = new ArrayList<>();
                for (Object o : list(d, "highlites"))
                    if (num(cast(o), "id") > num(p, "highlite_id") || num(cast(o), "id") * 10 + list(d, "stories").size() > num(p, "story_id"))
                        r.add(o);
                return json(r);
            }
            case "study-portal.example/story": {
                List<Object> r = new ArrayList<>(), cap = list(d, "stories");
                int hl = num(p, "highlite_id");
                // the second story of each highlight has no link
                for (Object o : list(d, "highlites"))
                    if (num(cast(o), "id") == hl)
                        for (int j = 1; j <= cap.size(); j++)
                            if (hl * 10 + j > num(p, "story_id"))
                                r.add(m("id", hl * 10 + j, "link_media", "https://study-portal.example/img/s" + (hl * 10 + j) + ".jpg", "link_name", cap.get(j - 1),
                                        "link_referral", j == 2 ? "" : "https://study-portal.example/", "time", "" + (started - (cap.size() - j) * 86400L)));
                return json(r);
            }
            case "site.example/list":
                return json(page(new ArrayList<Object>(list(num(p, "type_id"), num(p, "book_id"), num(p, "season_id"))), (num(p, "paged") - 1) * 10));
            case "site.example/asks":
                return json(page(new ArrayList<Object>(asks(num(p, "book"), num(p, "parent"))), (num(p, "paged") - 1) * 10));
            case "site.example/mini_learn":
            case "app.example/mini_learn": {
                List<Object> r = new ArrayList<>();
                int cat = p.containsKey("id") ? num(p, "id") / 100 : num(p, "cat");
                for (Object o : list(d, "cats"))
                    for (int n = 1; num(cast(o), "id") == cat && n <= 12; n++)
                        if (!p.containsKey("id") || num(p, "id") == cat * 100 + n) {
                            String t = ((Map<?, ?>) o).get("title") + " – درس " + fa("" + n);
                            r.add(m("id", cat * 100 + n, "title", t, "content", p.containsKey("id") ? "<h3>" + t + "</h3><p>" + d.get("lesson") + "</p>" : t));
                        }
                return json(page(r, p.containsKey("id") ? 0 : (num(p, "paged") - 1) * 10));
            }
            case "content-server.example/counts": {
                int b = num(p, "book_id");
                return json(m("video", list(1, b, 0).size(), "question", list(2, b, 0).size(), "pamphlet", list(3, b, 0).size(), "ask", asks(b, 0).size()));
            }
            case "content-server.example/cat_learn":
                return json(d.get("cats"));
            case "books.example/video":
                return json(list(d, "video_practices").contains((long) num(p, "practice"))
                        ? Collections.singletonList(m("content", "<iframe src=\"https://www.aparat.com/video/video/embed/videohash/rzp" + num(p, "practice")
                        + "/vt/frame\" width=\"100%\" height=\"240\" allowfullscreen></iframe>"))
                        : Collections.singletonList(m("content", "")));
            case "bookhelper.example/add_ask":
                return addAsk(p);
            case "hamrahpay.com/rest-api/trans-info":
                return json(m("status", "TRANSACTION_NOT_FOUND", "error", "false"));
            default:
                return null;
        }
    }

    private MockResponse addAsk(Map<String, Object> p) {
        int parent = num(p, "parent"), book = num(p, "book_id");
        Map<String, Object> up = parent > 0 ? ask(parent) : null;
        if (s(p, "ask_content").trim().isEmpty() || parent < 0 || (parent == 0 ? book < 1 || book > books().size() || s(p, "ask_title").trim().length() < 5 : up == null))
            return json(m("STATUS", "DATA_NOT_VALID")).setResponseCode(400);
        int id = ++seq;
        String img = "";
        if (p.get("image") instanceof byte[]) {
            uploads.put("/uploads/ask/" + id + ".jpg", (byte[]) p.get("image"));
            img = "https://site.example/uploads/ask/" + id + ".jpg";
        }
        String name = s(p, "nicname").trim();
        asks.add(0, m("id", id, "title", s(p, "ask_title").trim(), "content", s(p, "ask_content").trim(), "link_media", img,
                "author", name.isEmpty() ? "مهمان" : name, "time", jalali(now()), "book", up == null ? book : up.get("book"), "replay", 0, "parent", parent));
        return json(m("STATUS", "SUCCESS"));
    }

    /** Asks of a book (parent 0) or the replies under one ask: stored ones first, then those made from the data. */
    private List<Map<String, Object>> asks(int book, int parent) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> a : asks)
            if (parent == 0 ? num(a, "parent") == 0 && num(a, "book") == book : num(a, "parent") == parent) r.add(a);
        Map<String, Object> c = map(d, "asks");
        List<Object> items = list(c, "items"), replies = list(c, "replies"), authors = list(c, "authors");
        int b = parent == 0 ? book : parent / 1000, i0 = parent % 1000;
        for (int i = 1; b >= 1 && b <= books().size() && i <= num(c, "count"); i++) {
            int id = b * 1000 + i;
            if (parent == 0) {
                List<Object> t = cast(items.get(i % items.size()));
                r.add(m("id", id, "title", t.get(0), "content", t.get(1), "link_media", i % 3 == 0 ? "https://site.example/img/ask" + id + ".jpg" : "",
                        "author", authors.get(i % authors.size()), "time", jalali(started - i * 86400L), "book", b, "replay", i % 3, "parent", 0));
            } else if (id == parent)
                for (int j = 1; j <= i0 % 3; j++)
                    r.add(m("id", id * 10 + j, "title", "", "content", replies.get(j - 1), "link_media", "", "author", "پشتیبان",
                            "time", jalali(started - (i - 1) * 86400L), "book", b, "replay", 0, "parent", parent));
        }
        for (int k = 0; k < r.size(); k++) {
            Map<String, Object> a = new LinkedHashMap<>(r.get(k));
            for (Map<String, Object> x : asks) if (num(x, "parent") == num(a, "id")) a.put("replay", num(a, "replay") + 1);
            r.set(k, a);
        }
        return r;
    }

    private Map<String, Object> ask(int id) {
        for (Map<String, Object> a : asks(id / 1000, 0)) if (num(a, "id") == id) return a;
        for (Map<String, Object> a : asks) if (num(a, "id") == id && num(a, "parent") == 0) return a;
        return null;
    }

    /** Items of the C3 list of one type (1 video, 2 question, 3 pamphlet) for a book and chapter. */
    private List<Map<String, Object>> list(int type, int book, int chap) {
        List<Map<String, Object>> r = new ArrayList<>();
        Object t = map(d, "lists").get("" + type);
        for (int n = 1; t != null && book >= 1 && book <= books().size() && chap >= 0 && chap < 100 && n <= num(((List<?>) t).get(1)); n++) {
            int id = ((type * 100 + book) * 100 + chap) * 100 + n;
            r.add(m("id", id, "title", ((List<?>) t).get(0) + " " + fa("" + n) + " – " + books().get(book - 1),
                    "content", type == 1 ? "rz" + id : "https://site.example/uploads/list/" + id + ".pdf"));
        }
        return r;
    }

    private Map<String, Object> item(int id) {
        for (Map<String, Object> it : list(id / 1000000, id / 10000 % 100, id / 100 % 100)) if (num(it, "id") == id) return it;
        return null;
    }

    private boolean isVideo(Map<String, Object> it) {
        return ((String) it.get("content")).startsWith("rz");
    }

    private String video(String hash) {
        if (hash.matches("rzp\\d+") && list(d, "video_practices").contains(Long.valueOf(hash.substring(3))))
            return "ویدئوی تمرین " + fa(hash.substring(3));
        Map<String, Object> it = hash.matches("rz\\d{1,9}") ? item(Integer.parseInt(hash.substring(2))) : null;
        return it != null && isVideo(it) ? (String) it.get("title") : null;
    }

    private String payment(Map<String, Object> p) {
        String id = "" + ++seq;
        records.put("payment/" + id, s(p, "username") + "/" + s(p, "product_id"));
        return id;
    }

    private boolean user(Map<String, Object> p) {
        for (String[] u : users.values()) if (u[0].equals(s(p, "username"))) return u[1].equals(s(p, "api"));
        return !s(p, "username").isEmpty() && !s(p, "api").isEmpty();
    }

    private String phoneOf(String username) {
        for (Map.Entry<String, String[]> e : users.entrySet())
            if (e.getValue()[0].equals(username)) return e.getKey().substring(0, 4) + "***" + e.getKey().substring(7);
        return username;
    }

    private List<Object> books() {
        return list(d, "books");
    }

    private static Map<String, Object> params(byte[] raw, String type) throws IOException {
        Map<String, Object> p = new HashMap<>();
        if (type.contains("multipart")) {
            String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(raw, ISO_8859_1).split(Pattern.quote(b))) {
                int e = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(part);
                if (e < 0 || !n.find() || n.start() > e) continue;
                byte[] v = part.substring(e + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(ISO_8859_1);
                p.put(n.group(1), part.substring(0, e).contains("filename=") ? v : new String(v, UTF_8));
            }
        } else for (String kv : new String(raw, UTF_8).split("&"))
            if (kv.contains("=")) p.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), "UTF-8"), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
        return p;
    }

    private static List<Object> page(List<Object> all, int from) {
        return new ArrayList<>(all.subList(Math.max(0, Math.min(from, all.size())), Math.max(0, Math.min(from + 10, all.size()))));
    }

    static byte[] pdf(String title, String label) {
        StringBuilder c = new StringBuilder("BT /F1 16 Tf 60 800 Td"), t = new StringBuilder("FEFF");
        for (int i = 0; i < 36; i++) c.append(" 0 -20 Td (").append(label).append(") Tj");
        for (char ch : title.toCharArray()) t.append(String.format("%04X", (int) ch));
        String[] o = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + (c.length() + 3) + ">>stream\n" + c + " ET\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Title<" + t + ">>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder();
        for (int i = 0; i < o.length; i++) {
            x.append(String.format("%010d 00000 n \n", b.length()));
            b.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
        }
        int at = b.length();
        b.append("xref\n0 7\n0000000000 65535 f \n").append(x).append("trailer\n<</Size 7/Root 1 0 R/Info 6 0 R>>\nstartxref\n").append(at).append("\n%%EOF\n");
        return b.toString().getBytes(ISO_8859_1);
    }

    static String jalali(long unix) {
        LocalDate g = Instant.ofEpochSecond(unix).atZone(ZoneId.of("Asia/Tehran")).toLocalDate();
        int gm = g.getMonthValue(), gy2 = gm > 2 ? g.getYear() + 1 : g.getYear();
        int days = 355666 + 365 * g.getYear() + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + g.getDayOfMonth()
                + new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334}[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30, jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return fa(String.format("%d/%02d/%02d", jy, jm, jd));
    }

    static String fa(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return b.toString();
    }

    private static Matcher match(String re, String s) {
        Matcher m = Pattern.compile(re).matcher(s);
        return m.matches() ? m : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    private static Map<String, Object> map(Map<String, Object> o, String k) {
        return new LinkedHashMap<String, Object>(Backend.<Map<String, Object>>cast(o.get(k)));
    }

    private static List<Object> list(Map<String, Object> o, String k) {
        return cast(o.get(k));
    }

    private static String s(Map<String, Object> p, String k) {
        Object v = p.get(k);
        return v instanceof String ? (String) v : "";
    }

    private static int num(Map<String, Object> p, String k) {
        return num(p.get(k));
    }

    private static int num(Object v) {
        try {
            return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MockResponse json(Object o) {
        return body(o instanceof String ? (String) o : Json.write(o), "application/json");
    }

    private static MockResponse body(String s, String type) {
        return new MockResponse().setHeader("Content-Type", type + "; charset=utf-8").setHeader("Cache-Control", "no-cache, no-store").setBody(s);
    }

    private static MockResponse bytes(byte[] b, String type) {
        return new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(b));
    }
}
