/*
 * Stand-in for the app maker's servers (data.app-resources.example, data.game-guide.example,
 * data.skins-cdn.example, ws.appstudio.example), written for this project: a small server on the JDK's
 * com.sun.net.httpserver that does their work for real over the data in stubs/data/server.
 *
 * It listens on 127.0.0.1, port 80 (http) and port 8443 (https, the self-signed certificate in
 * stubs/server/keystore.jks for every .example host the code names). The JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and trusts it through -Djavax.net.ssl.trustStore=stubs/server/keystore.jks.
 * Relative paths are taken from the working directory, the project root. Both ports serve the same paths,
 * all plain GET; anything else answers 404:
 *
 *   /data/version                                  text/plain, the data version, e.g. 9.24.1
 *   /KeyApp/jaxrs/key/get_key                      text/plain, the Riot API key (key.txt)
 *   /data/{version}/{locale}/{category}/{file}.json  the static game data: champions/champions.json,
 *                                                  items/items.json, runes_reforged/runes_reforged.json,
 *                                                  summoner_spells/summoner-spells.json (json/{locale}/...;
 *                                                  a locale without its own file gets en_US's)
 *   /data/{version}/{category}/md5                 text/plain, a line "<file> <md5 lowercase hex>" for each
 *                                                  image of the category (images/{category}/), computed here
 *   /data/{version}/{category}/{file}              one of those images (image/png)
 *                                                  (any other version than the current one: 404)
 *   /data/current/icons/icon_{id}.png              profile icons (data.game-guide.example; icons/)
 *   /data/current/resizedSkins/{champion}_{num}.jpg  skin art (data.skins-cdn.example; skins/)
 *   /FeedbackApp/jaxrs/feedback/add_feedback?rating=&email=&comment=
 *                                                  stores the feedback, in memory and as one JSON line in the
 *                                                  file named by standin.feedback.file; text/plain OK
 *   /Mgmt/api/geo/get-country-code                 text/plain, the ISO code of the caller's address from the
 *                                                  prefixes in countries.txt (longest prefix wins); none: 404
 *   /BuildApp/jaxrs/builds/pro_builds?region=&champion=      application/json, array of Build beans of that
 *                                                  region played with that champion
 *   /BuildApp/jaxrs/builds/counter_picks?region=&champion=   application/json, array of Build beans of that
 *                                                  region that counter that champion
 *   /GlossaryApp/jaxrs/glossary/search?term=&language=
 *                                                  application/json [{"term","shortDescription","longDescription",
 *                                                  "attribution","attributionRegion"}] of that language (a
 *                                                  GlossaryLanguage name) whose term contains the text,
 *                                                  case-insensitive, sorted by term
 *   /GlossaryApp/jaxrs/glossary/add_term?term=&definition=&description=&attribution=&region=&language=
 *                                                  text/plain ALREADY_EXISTS when the term (case-insensitive)
 *                                                  exists in that language, else stores it in memory: SUCCESS
 *
 * Data (stubs/data/server): key.txt; countries.txt ("prefix CODE" lines); glossary.json (an array of
 * {"language","term","shortDescription","longDescription","attribution","attributionRegion"});
 * json/{locale}/{category}/{file}.json; images/{category}/*.png; icons/icon_{id}.png; skins/{id}_{num}.jpg;
 * builds.json, an array of stored builds:
 *   [{"region": "na", "counterTo": [103, 99], "build": {...Build bean...}}]
 * region is a Platform name (na, euw, ...); a build is a pro build of build.championId and a counter pick
 * against each champion id in counterTo (may be empty). Only "build" is sent.
 *
 * Test knobs, JVM system properties read on each request: standin.data.version (default 9.24.1);
 * standin.offline=true (every request answers 503); standin.country.address (the address looked up in
 * countries.txt, default the caller's address); standin.feedback.file (default target/standin/feedback.txt).
 *
 * Start: StandInServer.start() from a test (once per JVM; when a port is taken by a stand-in started by another
 * class loader or process, that one is used), or on its own: java -cp <classes + jackson> server.StandInServer
 */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final String DATA = "stubs/data/server/";
    static final String KEYSTORE = "stubs/server/keystore.jks";
    static final char[] PASSWORD = "standin".toCharArray();
    static final int HTTP_PORT = 80, HTTPS_PORT = 8443;
    static final String TEXT = "text/plain; charset=utf-8", JSON = "application/json; charset=utf-8";

    /** The downloadable categories and the name of each one's data file. */
    static final Map<String, String> DATA_FILES = new HashMap<>();
    static {
        DATA_FILES.put("champions", "champions.json");
        DATA_FILES.put("items", "items.json");
        DATA_FILES.put("runes_reforged", "runes_reforged.json");
        DATA_FILES.put("summoner_spells", "summoner-spells.json");
    }
    static final List<String> LANGUAGES = Arrays.asList("ENGLISH", "FRENCH", "GERMAN", "ITALIAN", "KOREAN",
            "PORTUGUESE", "RUSSIAN", "SPANISH", "TURKISH", "JAPANESE");
    static final ObjectMapper MAPPER = new ObjectMapper();

    /** The feedback received by this server, one JSON line each. */
    public static final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    private static ArrayNode glossary; // glossary.json plus the terms added, loaded on first use
    private static boolean started;

    public static synchronized void start() {
        if (started) return;
        final Throwable[] failure = new Throwable[1];
        // Listeners made on a daemon thread get daemon threads, so they never keep the JVM alive.
        Thread starter = new Thread(() -> {
            try {
                listen();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("the stand-in server did not start", failure[0]);
        started = true;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in server on 127.0.0.1:" + HTTP_PORT + " and :" + HTTPS_PORT);
        Thread.currentThread().join();
    }

    private static void listen() throws Exception {
        // answers go out at once instead of waiting for the client's delayed acknowledgement (40 ms a request)
        System.setProperty("sun.net.httpserver.nodelay", "true");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            http.createContext("/", StandInServer::handle);
            http.setExecutor(pool);
            http.start();
        } catch (BindException e) {
            // taken: a stand-in started by another class loader or process serves this port
        }
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StandInServer::handle);
            https.setExecutor(pool);
            https.start();
        } catch (BindException e) {
            // taken, as above
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    static String version() {
        return System.getProperty("standin.data.version", "9.24.1");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            if (Boolean.getBoolean("standin.offline")) {
                send(ex, 503, TEXT, "offline");
                return;
            }
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.equals("/data/version")) {
                send(ex, 200, TEXT, version());
            } else if (path.matches("/data/current/icons/icon_\\d+\\.png")) {
                sendFile(ex, new File(DATA + "icons", name), "image/png");
            } else if (path.matches("/data/current/resizedSkins/\\d+_\\d+\\.jpg")) {
                sendFile(ex, new File(DATA + "skins", name), "image/jpeg");
            } else if (path.startsWith("/data/")) {
                gameData(ex, path.substring("/data/".length()).split("/"));
            } else if (path.equals("/KeyApp/jaxrs/key/get_key")) {
                send(ex, 200, TEXT, new String(Files.readAllBytes(new File(DATA + "key.txt").toPath()), StandardCharsets.UTF_8).trim());
            } else if (path.equals("/FeedbackApp/jaxrs/feedback/add_feedback")) {
                addFeedback(ex, q);
            } else if (path.equals("/Mgmt/api/geo/get-country-code")) {
                countryCode(ex);
            } else if (path.equals("/BuildApp/jaxrs/builds/pro_builds")) {
                builds(ex, q, false);
            } else if (path.equals("/BuildApp/jaxrs/builds/counter_picks")) {
                builds(ex, q, true);
            } else if (path.equals("/GlossaryApp/jaxrs/glossary/search")) {
                searchGlossary(ex, q);
            } else if (path.equals("/GlossaryApp/jaxrs/glossary/add_term")) {
                addTerm(ex, q);
            } else {
                send(ex, 404, TEXT, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, TEXT, e.toString());
            } catch (IOException ignored) {
                // the answer had begun; closing ends it
            }
        } finally {
            ex.close();
        }
    }

    /** The part after /data/: {version}/{locale}/{category}/{file}.json, {version}/{category}/md5 or {version}/{category}/{file}. */
    static void gameData(HttpExchange ex, String[] p) throws Exception {
        if (!p[0].equals(version())) {
            send(ex, 404, TEXT, "unknown version");
        } else if (p.length == 4 && p[1].matches("[a-z]{2}_[A-Z]{2}") && p[3].equals(DATA_FILES.get(p[2]))) {
            File file = new File(DATA + "json/" + p[1] + "/" + p[2], p[3]);
            if (!file.isFile()) file = new File(DATA + "json/en_US/" + p[2], p[3]);
            sendFile(ex, file, JSON);
        } else if (p.length == 3 && DATA_FILES.containsKey(p[1])) {
            Map<String, String> sums = md5s(p[1]);
            if (p[2].equals("md5")) {
                StringBuilder lines = new StringBuilder();
                for (Map.Entry<String, String> e : sums.entrySet()) lines.append(e.getKey()).append(' ').append(e.getValue()).append('\n');
                send(ex, 200, TEXT, lines.toString());
            } else if (sums.containsKey(p[2])) {
                sendFile(ex, new File(DATA + "images/" + p[1], p[2]), "image/png");
            } else {
                send(ex, 404, TEXT, "not found");
            }
        } else {
            send(ex, 404, TEXT, "not found");
        }
    }

    /** File name -> md5 (lowercase hex) of each image of the category. */
    static Map<String, String> md5s(String category) throws Exception {
        Map<String, String> sums = new TreeMap<>();
        File[] files = new File(DATA + "images/" + category).listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.isFile()) continue;
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))) hex.append(String.format("%02x", b));
            sums.put(f.getName(), hex.toString());
        }
        return sums;
    }

    static void addFeedback(HttpExchange ex, Map<String, String> q) throws IOException {
        int rating;
        try {
            rating = Integer.parseInt(q.get("rating"));
        } catch (NumberFormatException e) {
            send(ex, 400, TEXT, "rating must be a number");
            return;
        }
        ObjectNode entry = MAPPER.createObjectNode();
        entry.put("rating", rating);
        entry.put("email", q.getOrDefault("email", ""));
        entry.put("comment", q.getOrDefault("comment", ""));
        String line = entry.toString();
        synchronized (feedback) {
            feedback.add(line);
            File file = new File(System.getProperty("standin.feedback.file", "target/standin/feedback.txt")).getAbsoluteFile();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file, true)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        send(ex, 200, TEXT, "OK");
    }

    static void countryCode(HttpExchange ex) throws IOException {
        String address = System.getProperty("standin.country.address", ex.getRemoteAddress().getAddress().getHostAddress());
        String prefix = "", code = null;
        for (String line : Files.readAllLines(new File(DATA + "countries.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] pc = line.trim().split("\\s+");
            if (pc.length == 2 && !pc[0].startsWith("#") && address.startsWith(pc[0]) && pc[0].length() > prefix.length()) {
                prefix = pc[0];
                code = pc[1];
            }
        }
        if (code == null) send(ex, 404, TEXT, "no country for " + address);
        else send(ex, 200, TEXT, code);
    }

    static void builds(HttpExchange ex, Map<String, String> q, boolean counterPicks) throws IOException {
        String region = q.getOrDefault("region", ""), champion = q.getOrDefault("champion", "");
        ArrayNode found = MAPPER.createArrayNode();
        for (JsonNode stored : MAPPER.readTree(new File(DATA + "builds.json"))) {
            if (!stored.path("region").asText().equalsIgnoreCase(region)) continue;
            boolean matches = false;
            if (counterPicks) {
                for (JsonNode id : stored.path("counterTo")) matches |= id.asText().equals(champion);
            } else {
                matches = stored.path("build").path("championId").asText().equals(champion);
            }
            if (matches) found.add(stored.get("build"));
        }
        send(ex, 200, JSON, found.toString());
    }

    static synchronized ArrayNode glossary() throws IOException {
        if (glossary == null) glossary = (ArrayNode) MAPPER.readTree(new File(DATA + "glossary.json"));
        return glossary;
    }

    static void searchGlossary(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.getOrDefault("term", "").toLowerCase(Locale.ROOT), language = q.getOrDefault("language", "");
        List<ObjectNode> found = new ArrayList<>();
        synchronized (StandInServer.class) {
            for (JsonNode term : glossary()) {
                if (term.path("language").asText().equals(language) && term.path("term").asText().toLowerCase(Locale.ROOT).contains(text)) {
                    ObjectNode answer = ((ObjectNode) term).deepCopy();
                    answer.remove("language");
                    found.add(answer);
                }
            }
        }
        found.sort((a, b) -> a.path("term").asText().compareToIgnoreCase(b.path("term").asText()));
        send(ex, 200, JSON, MAPPER.createArrayNode().addAll(found).toString());
    }

    static void addTerm(HttpExchange ex, Map<String, String> q) throws IOException {
        String term = q.getOrDefault("term", "").trim(), language = q.getOrDefault("language", "");
        if (term.isEmpty() || !LANGUAGES.contains(language)) {
            send(ex, 400, TEXT, "term and language (a GlossaryLanguage name) are needed");
            return;
        }
        synchronized (StandInServer.class) {
            for (JsonNode known : glossary()) {
                if (known.path("language").asText().equals(language) && known.path("term").asText().equalsIgnoreCase(term)) {
                    send(ex, 200, TEXT, "ALREADY_EXISTS");
                    return;
                }
            }
            ObjectNode added = glossary().addObject();
            added.put("language", language);
            added.put("term", term);
            added.put("shortDescription", q.getOrDefault("definition", ""));
            added.put("longDescription", q.getOrDefault("description", ""));
            added.put("attribution", q.getOrDefault("attribution", ""));
            added.put("attributionRegion", q.getOrDefault("region", ""));
        }
        send(ex, 200, TEXT, "SUCCESS");
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(URLDecoder.decode(pair, "UTF-8"), "");
            else q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    static void sendFile(HttpExchange ex, File file, String type) throws IOException {
        if (file.isFile()) send(ex, 200, type, Files.readAllBytes(file.toPath()));
        else send(ex, 404, TEXT, "not found");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
