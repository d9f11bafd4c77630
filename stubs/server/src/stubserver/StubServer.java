/*
 * STAND-IN for the company's servers, which can't be had: a small replacement, not their code.
 * One plain-JDK server (com.sun.net.httpserver) on 127.0.0.1 only, that plays
 *  - the prospect gateway (POST .../ProspectGateway/gateway.aspx, form field op = plogin, plink,
 *    sharelink, pgettitle, pgetcountrylist, pregister), answering in the XML the app's parsers read
 *    (XmlResultClass.getResult by index, ConnectionParser "LOGIN" / "GET_LINK"), computed from its
 *    data folder (accounts.txt, titles.txt, countries.txt, links.properties) and the request;
 *  - the media host and the catalogue zip host (GET/HEAD), serving files from a media folder.
 * HTTPS on stubserver.httpsPort (443) for portal.example, gateway.example, media.example and
 * media-host.example (the JVM maps them to 127.0.0.1 through -Djdk.net.hosts.file); its key store is
 * the JVM's trust store (javax.net.ssl.trustStore/-Password/-Type, made by keytool). Plain HTTP on
 * stubserver.httpPort (default http.proxyPort, else 18080), where requests for the literal address
 * 203.0.113.10 arrive in absolute form through -Dhttp.proxyHost/-Port; nothing is ever forwarded.
 *
 * Media folder: the URL path (host ignored) is the file path under the folder, e.g.
 * /shared/static/living-proof.mp4 -> <media>/shared/static/living-proof.mp4, served with
 * Content-Disposition: attachment; filename="living-proof.mp4". A line in <media>/names.properties
 * such as "shared/static/living-proof.mp4=living-proof-v3.mp4" makes that URL serve the file
 * living-proof-v3.mp4 of the same folder, under that name (the app reads the name as a version).
 * The shipped media folder, stubs/server/media, holds placeholders of the three files that the app
 * asks for on every start (shared/static/living-proof.mp4, making-money.mp4, product-catalog.pdf).
 *
 * Start: java [settings] stubs/server/src/stubserver/StubServer.java DATA_DIR MEDIA_DIR [REGISTRATIONS_FILE]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private final Path dataDir;
    private final Path mediaDir;
    private final Path registrationsFile;
    private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    private int nextProspect;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    private StubServer(Path dataDir, Path mediaDir, Path registrationsFile) throws IOException {
        this.dataDir = dataDir;
        this.mediaDir = mediaDir;
        this.registrationsFile = registrationsFile;
        nextProspect = registrationsFile != null && Files.exists(registrationsFile)
                ? Files.readAllLines(registrationsFile).size() + 1 : 1;
    }

    /** Starts both listeners. registrationsFile may be null (registrations kept in memory only). */
    public static StubServer start(Path dataDir, Path mediaDir, Path registrationsFile) throws Exception {
        StubServer s = new StubServer(dataDir, mediaDir, registrationsFile);
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        int httpsPort = Integer.getInteger("stubserver.httpsPort", 443);
        int httpPort = Integer.getInteger("stubserver.httpPort", Integer.getInteger("http.proxyPort", 18080));

        KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("javax.net.ssl.trustStore")))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, pass);
        // The first TLS provider: Conscrypt when Robolectric has installed it, else SunJSSE. The JDK's
        // own TLS fails its one-time set-up while Conscrypt is installed (Conscrypt's EC parameters
        // reject some curves), and then fails for the JVM's life; so it is used only without
        // Conscrypt, and set up here at once, before a later test can install Conscrypt.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        tls.createSSLEngine();

        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        for (HttpServer server : new HttpServer[] {s.https, s.http}) {
            server.createContext("/", s::handle);
            server.setExecutor(s.pool);
            server.start();
        }
        return s;
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        pool.shutdownNow();
    }

    public int httpsPort() { return https.getAddress().getPort(); }

    public int httpPort() { return http.getAddress().getPort(); }

    /** The registrations stored since start, oldest first: "id" plus the form fields as sent. */
    public List<Map<String, String>> registrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer DATA_DIR MEDIA_DIR [REGISTRATIONS_FILE]");
            System.exit(2);
        }
        Path data = Path.of(args[0]);
        StubServer s = start(data, Path.of(args[1]),
                args.length > 2 ? Path.of(args[2]) : data.resolve("registrations.txt"));
        System.err.println("stubserver: https on 127.0.0.1:" + s.httpsPort() + ", http on 127.0.0.1:" + s.httpPort());
        Thread.currentThread().join();
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            // Absolute-form request lines (through the proxy setting) carry the host in the URI;
            // getPath() drops it either way.
            String path = ex.getRequestURI().getPath();
            System.err.println("stubserver: " + method + " " + ex.getRequestURI());
            if (path.equalsIgnoreCase("/prospectgateway/gateway.aspx")) {
                if (!method.equals("POST")) {
                    ex.sendResponseHeaders(405, -1);
                    return;
                }
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = gateway(form).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (method.equals("GET") || method.equals("HEAD")) {
                media(ex, path, method.equals("HEAD"));
            } else {
                ex.sendResponseHeaders(405, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void media(HttpExchange ex, String path, boolean head) throws IOException {
        Path rel = Path.of(path.replaceFirst("^/+", "")).normalize();
        Path file = null;
        if (!rel.toString().isEmpty() && !rel.startsWith("..") && !rel.toString().equals("names.properties")) {
            String served = load(mediaDir.resolve("names.properties")).getProperty(rel.toString().replace('\\', '/'));
            file = served == null ? mediaDir.resolve(rel) : mediaDir.resolve(rel).resolveSibling(served);
        }
        if (file == null || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long size = Files.size(file);
        String name = file.getFileName().toString();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".pdf") ? "application/pdf"
                : name.endsWith(".zip") ? "application/zip" : "application/octet-stream");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        if (head) {
            ex.getResponseHeaders().set("Content-Length", Long.toString(size));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, size);
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file, out);
            }
        }
    }

    // ---- gateway ops

    private String gateway(Map<String, String> f) throws IOException {
        String op = f.getOrDefault("op", "");
        switch (op) {
            case "plogin": return login(f.getOrDefault("ptco", "").trim(), f.getOrDefault("ptcopassword", ""));
            case "plink":
            case "sharelink": return link(op, f.getOrDefault("deviceos", ""));
            case "pgettitle": return titles();
            case "pgetcountrylist": return countries();
            case "pregister": return register(f);
            default: return results("900", "Unknown operation '" + op + "'", "The server does not know this request.");
        }
    }

    /** accounts.txt: "IR_ID PASSWORD DISPLAY NAME" a line. */
    private String login(String irid, String password) throws IOException {
        if (irid.isEmpty() || password.isEmpty())
            return table1("101", "IR ID and password are required", "Please enter your IR ID and password.");
        for (String line : lines("accounts.txt")) {
            String[] account = line.split("\\s+", 3);
            if (account.length >= 2 && account[0].equalsIgnoreCase(irid) && account[1].equals(password))
                return table1("000", "Login successful", "Welcome, " + (account.length > 2 ? account[2] : account[0]) + ".");
        }
        return table1("102", "Invalid IR ID or password", "The IR ID or password you entered is incorrect.");
    }

    /** links.properties: "plink", "sharelink", optionally per device ("plink.Android"). */
    private String link(String op, String deviceos) throws IOException {
        Properties p = load(dataDir.resolve("links.properties"));
        String url = p.getProperty(op + "." + deviceos, p.getProperty(op));
        if (url == null || url.isBlank())
            return "<NewDataSet>\n  " + results("404", "No " + op + " configured", "The link is not available right now.")
                    .replace("\n", "\n  ") + "\n</NewDataSet>";
        // Compact on purpose: ConnectionParser takes the text after the 5th '<' as the URL, and
        // MobileMainMenu reads Code at index 0 and AppURL at index 1 of XmlResultClass's list.
        return "<NewDataSet><Table1><Code>000</Code><AppURL>" + esc(url.trim()) + "</AppURL></Table1></NewDataSet>";
    }

    /** titles.txt: one title a line. The app reads the second field of each Table. */
    private String titles() throws IOException {
        List<String> titles = lines("titles.txt");
        if (titles.isEmpty()) return table1("301", "No titles available", "Titles are not available right now.");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < titles.size(); i++)
            sb.append(table("Table", "TitleID", String.valueOf(i + 1), "Title", titles.get(i)));
        return dataSet(sb.toString());
    }

    /** countries.txt: "CODE Country name" a line. The app reads name (1st field) and code (2nd). */
    private String countries() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] c : countryList()) sb.append(table("Table", "CountryName", c[1], "CountryCode", c[0]));
        if (sb.length() == 0) return table1("302", "No countries available", "Countries are not available right now.");
        return dataSet(sb.toString());
    }

    private String register(Map<String, String> f) throws IOException {
        for (String k : new String[] {"pfirstname", "plastname", "pemail", "pcountrycode"})
            if (f.getOrDefault(k, "").isBlank())
                return results("213", "Missing field " + k, "Please fill in all the required fields.");
        if (countryList().stream().noneMatch(c -> c[0].equalsIgnoreCase(f.get("pcountrycode"))))
            return results("214", "Unknown country code " + f.get("pcountrycode"), "Please choose your country from the list.");
        Map<String, String> registration = new LinkedHashMap<>();
        String id;
        synchronized (registrations) {
            id = String.format("P%06d", nextProspect++);
            registration.put("id", id);
            registration.putAll(f);
            registrations.add(registration);
            if (registrationsFile != null) {
                StringBuilder line = new StringBuilder();
                for (Map.Entry<String, String> e : registration.entrySet())
                    line.append(line.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                Files.writeString(registrationsFile, line + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
        // The app counts a reply whose 2nd entry is a Table as success.
        return dataSet(table("Table", "Code", "000", "ProspectID", id, "Email", f.get("pemail")));
    }

    // ---- XML, indented like a .NET DataSet: XmlResultClass.parseXML lists the whitespace between
    // tags as entries, and the callers' index positions (Code 2, Description 4, DisplayMessage 6;
    // a record's fields at +1 and +3 from its "Table" entry) count them.

    private static String dataSet(String tables) {
        return "<NewDataSet>\n" + tables + "</NewDataSet>";
    }

    private static String table(String name, String... kv) {
        StringBuilder sb = new StringBuilder("  <" + name + ">\n");
        for (int i = 0; i < kv.length; i += 2)
            sb.append("    <").append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append(">\n");
        return sb.append("  </").append(name).append(">\n").toString();
    }

    private static String table1(String code, String description, String display) {
        return dataSet(table("Table1", "Code", code, "Description", description, "DisplayMessage", display));
    }

    private static String results(String code, String description, String display) {
        return "<Results>\n  <Code>" + code + "</Code>\n  <Description>" + esc(description)
                + "</Description>\n  <DisplayMessage>" + esc(display) + "</DisplayMessage>\n</Results>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- data

    private List<String[]> countryList() throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : lines("countries.txt")) {
            String[] c = line.split("\\s+", 2);
            if (c.length == 2) out.add(c);
        }
        return out;
    }

    /** Non-blank lines of a data file, '#' comments dropped; read on every request. */
    private List<String> lines(String name) throws IOException {
        Path p = dataDir.resolve(name);
        List<String> out = new ArrayList<>();
        if (!Files.exists(p)) return out;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.trim().startsWith("#")) out.add(line.trim());
        return out;
    }

    private static Properties load(Path p) throws IOException {
        Properties props = new Properties();
        if (Files.exists(p))
            try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
                props.load(r);
            }
        return props;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
