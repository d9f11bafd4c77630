package com.pridelor.qnet4u;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Test side of the stand-in for the company's servers (stubs/server, stubserver.StubServer): starts
 * it once per JVM with the data folder stubs/server/data, a temporary media folder that starts as a
 * copy of stubs/server/media and a temporary registrations file, and gives tests the handles to put
 * media files and read registrations.
 * The surefire argLine (hosts file, trust store, HTTP proxy) points the app's URLs at it.
 *
 * Robolectric loads test classes once per sandbox, so this class may exist more than once in a JVM:
 * the running server is found through system properties and all handles work on files.
 */
public final class TestServer {
    /** An account of stubs/server/data/accounts.txt. */
    public static final String IR_ID = "HK1234567";
    public static final String IR_PASSWORD = "qnet4u-pass";
    public static final String IR_NAME = "Test Representative";

    private static final String MEDIA_PROP = "stubserver.test.mediaDir";
    private static final String REGISTRATIONS_PROP = "stubserver.test.registrations";
    @SuppressWarnings("unused")
    private static StubServer server; // keeps the one started from this class loader reachable

    private final Path mediaDir;
    private final Path registrationsFile;

    private TestServer(Path mediaDir, Path registrationsFile) {
        this.mediaDir = mediaDir;
        this.registrationsFile = registrationsFile;
    }

    /** Starts the server unless this JVM runs it already; cheap to call from every test. */
    public static TestServer start() {
        synchronized (System.getProperties()) { // one lock for all class loaders
            try {
                if (System.getProperty(MEDIA_PROP) == null) {
                    Path media = Files.createTempDirectory("stubserver-media");
                    Path registrations = Files.createTempFile("stubserver-registrations", ".txt");
                    Path data = Path.of(System.getProperty("basedir", "."), "stubs", "server", "data");
                    Path shipped = data.resolveSibling("media");
                    try (Stream<Path> files = Files.walk(shipped)) {
                        for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            Path copy = media.resolve(shipped.relativize(f));
                            Files.createDirectories(copy.getParent());
                            Files.copy(f, copy);
                        }
                    }
                    server = StubServer.start(data, media, registrations);
                    System.setProperty(REGISTRATIONS_PROP, registrations.toString());
                    System.setProperty(MEDIA_PROP, media.toString());
                }
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            return new TestServer(Path.of(System.getProperty(MEDIA_PROP)),
                    Path.of(System.getProperty(REGISTRATIONS_PROP)));
        }
    }

    /** The media folder: URL paths map to files under it (see StubServer). */
    public Path mediaDir() {
        return mediaDir;
    }

    /** Serves content at url's path (any host), named by the path's last segment. */
    public void putMedia(String url, byte[] content) {
        putMedia(url, null, content);
    }

    /**
     * Serves content at url's path (any host) under servedName (e.g. "living-proof-v3.mp4" for
     * https://media.example/shared/static/living-proof.mp4), the name Content-Disposition gives.
     */
    public synchronized void putMedia(String url, String servedName, byte[] content) {
        String rel = relPath(url);
        Path target = mediaDir.resolve(rel);
        String name = servedName == null ? target.getFileName().toString() : servedName;
        try {
            Files.createDirectories(target.getParent());
            Files.write(target.resolveSibling(name), content);
            Properties names = names();
            if (servedName == null) names.remove(rel);
            else names.setProperty(rel, servedName);
            try (Writer w = Files.newBufferedWriter(mediaDir.resolve("names.properties"), StandardCharsets.UTF_8)) {
                names.store(w, "URL path -> file served (stand-in server, written by TestServer)");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops serving url's path (404 afterwards). */
    public synchronized void removeMedia(String url) {
        String rel = relPath(url);
        try {
            Properties names = names();
            Path target = mediaDir.resolve(rel);
            Files.deleteIfExists(target.resolveSibling(names.getProperty(rel, target.getFileName().toString())));
            names.remove(rel);
            try (Writer w = Files.newBufferedWriter(mediaDir.resolve("names.properties"), StandardCharsets.UTF_8)) {
                names.store(w, "URL path -> file served (stand-in server, written by TestServer)");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every registration (op=pregister) stored in this JVM, oldest first: "id" then the form fields. */
    public List<Map<String, String>> registrations() {
        List<Map<String, String>> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(registrationsFile, StandardCharsets.UTF_8)) {
                if (line.isEmpty()) continue;
                Map<String, String> registration = new LinkedHashMap<>();
                for (String pair : line.split("&")) {
                    int eq = pair.indexOf('=');
                    registration.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
                out.add(registration);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static String relPath(String url) {
        String path = url.contains("://") ? URI.create(url).getPath() : url;
        return path.replaceFirst("^/+", "");
    }

    private Properties names() throws IOException {
        Properties p = new Properties();
        Path f = mediaDir.resolve("names.properties");
        if (Files.exists(f))
            try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
                p.load(r);
            }
        return p;
    }
}
