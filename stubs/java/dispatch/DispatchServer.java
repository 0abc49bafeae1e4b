/*
 * Stand-in for the dispatch back office, the server that the drivers' devices talk to. It is not the real server:
 * it answers what the app sends from plain data files and keeps what it receives. It listens on 127.0.0.1 only.
 *
 * By hand (JDK 11+, from the project root):   java stubs/java/dispatch/DispatchServer.java <port> [dataDir]
 * From a test:   DispatchServer s = DispatchServer.start(port, new File("stubs/dispatch/data"));  ...  s.stop();
 * (port 0 picks a free port.) s.url(), e.g. http://127.0.0.1:18080 with no trailing slash, is the app's server URL (CFG_URL).
 *
 * POST /mdserver/mdserver?type=<T>    the app's pipe-delimited messages (STX |HEADER|...| CR |TAG|...| CR ... LF)
 *   type GET: the GETDAT record names the data; the reply is a message of that type (INDITEM -> ITL) whose records
 *             are the lines starting with '|' of <dataDir>/<dataType>_<key>.txt, key = GETDAT customer ID if given,
 *             else the header's user ID (the driver). CFG also carries the CCF_<driver>.txt records. JOBEML gives
 *             its file once per run and change of the file, else an empty batch. No file: HTTP 404 (the app reads it as "no data").
 *   any other type: ACK. A driver without a CFG_<driver>.txt file is unknown: every message of it gets a NAK.
 *   ?type=SIGNATURE_IMAGE|REFERENCE_IMAGE|ATTEMPT_IMAGE&stop=<id>: the image bytes, answered with ACK.
 * POST /api/login (form field username = driver code): {"access_token","token"} for a known driver, else no token and
 *   an error (HTTP 200 still: the app goes on to its own checks, and the driver's first message then gets a NAK).
 * POST /api/verifyScan (header Authorization = that token, JSON body with data.customerId and data.barcode):
 *   status ACK if the barcode is an item of an STPDTL or TRLITM record of the customer ("0": any) in the data files.
 * POST /api/uploadLog?driverId=..&description=.. with the log file as body: kept.
 * Everything received is written to the inbox folder (a temporary folder, printed at start).
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DispatchServer implements HttpHandler {
    static final String STX = "\u0002", CR = "\r", LF = "\n";

    public final File data, inbox;
    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, Long> sent = new ConcurrentHashMap<>();
    final AtomicInteger seq = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        DispatchServer s = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/dispatch/data"));
        System.out.println("Dispatch stand-in at " + s.url() + ", data " + s.data + ", inbox " + s.inbox);
    }

    public static DispatchServer start(int port, File dataDir) throws IOException {
        return new DispatchServer(port, dataDir);
    }

    DispatchServer(int port, File dataDir) throws IOException {
        data = dataDir;
        inbox = Files.createTempDirectory("dispatch-inbox").toFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            Map<String, String> q = params(x.getRequestURI().getRawQuery());
            byte[] body = x.getRequestBody().readAllBytes();
            System.out.println(x.getRequestMethod() + " " + path + " " + q);
            if (path.equals("/mdserver/mdserver")) {
                pipe(x, q, body);
            } else if (path.equals("/api/login")) {
                String code = params(new String(body, StandardCharsets.ISO_8859_1)).getOrDefault("username", "").trim();
                if (known(code)) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, code);
                    json(x, 200, "{\"access_token\":\"" + token + "\",\"token\":\"" + token + "\",\"error\":null,\"message\":\"OK\"}");
                } else {
                    json(x, 200, "{\"error\":\"Unknown driver\",\"message\":\"Unknown driver\"}");
                }
            } else if (path.equals("/api/verifyScan")) {
                String token = String.valueOf(x.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
                String text = new String(body, StandardCharsets.UTF_8), barcode = jsonValue(text, "barcode");
                keep("verifyScan.json", body);
                if (!tokens.containsKey(token)) {
                    json(x, 401, "{\"status\":\"NAK\",\"error\":\"Not logged in\"}");
                } else if (barcode != null && scannable(barcode, String.valueOf(jsonValue(text, "customerId")))) {
                    json(x, 200, "{\"status\":\"ACK\",\"error\":null}");
                } else {
                    json(x, 200, "{\"status\":\"NAK\",\"error\":\"Barcode " + barcode + " is not known to dispatch\"}");
                }
            } else if (path.equals("/api/uploadLog")) {
                keep("log_" + q.get("driverId") + ".txt", body);
                json(x, 200, "{\"status\":\"ACK\",\"error\":null}");
            } else {
                send(x, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    void pipe(HttpExchange x, Map<String, String> q, byte[] body) throws IOException {
        String type = q.getOrDefault("type", "");
        if (type.endsWith("_IMAGE")) {
            keep(type + "_" + q.get("stop") + ".jpg", body);
            reply(x, message("ACK", "", "", List.of("|ACKBDY|0|APP|ACCEPT|")));
            return;
        }
        Map<String, String[]> in = new HashMap<>();
        for (String r : new String(body, StandardCharsets.ISO_8859_1).split(CR)) {
            if (r.indexOf('|') >= 0) {
                String[] f = r.substring(r.indexOf('|') + 1).split("\\|", -1);
                in.putIfAbsent(f[0], f);
            }
        }
        String[] h = in.get("HEADER"), g = in.get("GETDAT");
        if (h == null || h.length < 9) {
            send(x, 400, "text/plain", "no HEADER record".getBytes());
            return;
        }
        keep(h[6] + ".txt", body);
        String driver = h[2].trim();
        if (!known(driver)) {
            reply(x, message("NAK", h[1], h[2], List.of("|NAKBDY|" + h[5].trim() + "|APP|1|Driver " + driver + " is not known to dispatch|")));
        } else if (h[6].equals("GET") && g != null && g.length > 2) {
            File f = new File(data, g[1] + "_" + (g[2].isEmpty() ? driver : g[2]) + ".txt");
            List<String> records = records(f);
            if (g[1].equals("CFG") && records != null) {
                List<String> customers = records(new File(data, "CCF_" + driver + ".txt"));
                if (customers != null) records.addAll(customers);
            }
            if (g[1].equals("JOBEML") && (records == null || Long.valueOf(f.lastModified()).equals(sent.put(f.getPath(), f.lastModified())))) {
                records = new ArrayList<>();
            }
            if (records == null) {
                send(x, 404, "text/plain", ("no data file " + f.getName()).getBytes());
            } else {
                reply(x, message(g[1].equals("INDITEM") ? "ITL" : g[1], h[1], h[2], records));
            }
        } else {
            reply(x, message("ACK", h[1], h[2], List.of("|ACKBDY|" + h[5].trim() + "|APP|ACCEPT|")));
        }
    }

    String message(String type, String deviceID, String userID, List<String> records) {
        StringBuilder b = new StringBuilder(STX).append("|HEADER|").append(deviceID).append('|').append(userID).append('|')
                .append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).append("|1|").append(seq.incrementAndGet())
                .append('|').append(type).append("|0|1.0|").append(CR);
        for (String r : records) {
            b.append(r).append(CR);
        }
        return b.append(LF).toString();
    }

    boolean known(String driver) {
        return !driver.isEmpty() && new File(data, "CFG_" + driver + ".txt").isFile();
    }

    List<String> records(File f) throws IOException {
        if (!f.isFile()) return null;
        List<String> records = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.ISO_8859_1)) {
            if (line.strip().startsWith("|")) records.add(line.strip());
        }
        return records;
    }

    boolean scannable(String barcode, String customer) throws IOException {
        for (File f : data.listFiles((d, n) -> n.endsWith(".txt"))) {
            for (String r : records(f)) {
                String[] v = r.substring(1).split("\\|", -1);
                int c = v[0].equals("STPDTL") ? 3 : v[0].equals("TRLITM") ? 1 : -1, items = c == 3 ? 26 : 4;
                if (c < 0 || v.length <= items || !(customer.equals("0") || customer.equals("null") || customer.equals(v[c]))) continue;
                for (String item : v[items].split(",")) {
                    if (item.split("\u001f")[0].equals(barcode)) return true;
                }
            }
        }
        return false;
    }

    void keep(String name, byte[] b) throws IOException {
        Files.write(new File(inbox, String.format("%05d_%s", seq.incrementAndGet(), name.replaceAll("[^\\w.-]", "_"))).toPath(), b);
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String p : s.split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static String jsonValue(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static void reply(HttpExchange x, String message) throws IOException {
        send(x, 200, "application/octet-stream", message.getBytes(StandardCharsets.ISO_8859_1));
    }

    static void json(HttpExchange x, int code, String body) throws IOException {
        send(x, code, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }
}
