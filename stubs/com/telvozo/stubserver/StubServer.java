// Stand-in for the app server, which can't be had: a small HTTP server on the loopback address that answers
// the app's requests from a folder it is given. The sync part serves the file api that
// com.telvozo.sjmediamir.tools.server.ServerApi calls (delta, metadata, upload, share, files). Each endpoint
// is a context with its own handler method, added in createContexts. Anything in the licences folder
// (Constants.LICENSES_DIR_NAME) is always answered 404.
package com.telvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvozo.sjmediamir.tools.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Serves the folder as the app server's storage: its paths, e.g. "/sjmediamir/main.xml", are the
 * paths under the folder, matched without regard to case.
 * <ul>
 * <li>GET /delta?path=&amp;timestamp= : what was added, changed or deleted under path since the
 * server time timestamp (0: every file), found by comparing the folder's files with what earlier
 * requests saw, as {"timestamp", "url_prefix", "entries"}</li>
 * <li>GET /metadata?path= : the file's entry</li>
 * <li>POST /upload?path= : stores the request body as the file and answers its entry</li>
 * <li>GET /share?path= : redirects (302) to the file's download address with "?dl=0"</li>
 * <li>GET /files/&lt;path&gt; : the file, with its modified time as Last-Modified</li>
 * </ul>
 * An entry is {"path" (lowercased), "modified", "bytes", "is_dir", "is_deleted", "local"}.
 */
public class StubServer {

    /**
     * Every file is kept on the device and downloaded by the background update (AllFilesUpdater's
     * division 2).
     */
    private static final int LOCAL = 2;
    private static final String FILES_PATH = "/files";
    private static final String DIR_SIGNATURE = "dir";
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private final File folder;
    private HttpServer server;
    private ExecutorService executor;

    // what the delta requests have seen in the folder, by lowercased path
    private final Map<String, FileState> fileStates = new HashMap<>();
    private long lastScanTime;

    public StubServer(File folder) {
        this.folder = folder;
    }

    /**
     * Listens on the loopback address; port 0 takes any free port.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        createContexts();
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    /**
     * The server's address, ending with a slash: the value for the System property
     * "sjmediamir.server.url".
     */
    public String getUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    private void createContexts() {
        server.createContext("/delta", exchange -> handle(exchange, this::handleDelta));
        server.createContext("/metadata", exchange -> handle(exchange, this::handleMetadata));
        server.createContext("/upload", exchange -> handle(exchange, this::handleUpload));
        server.createContext("/share", exchange -> handle(exchange, this::handleShare));
        server.createContext(FILES_PATH, exchange -> handle(exchange, this::handleFile));
        OrderHandlers orderHandlers = new OrderHandlers(folder);
        orderHandlers.createContexts(server);
        new RemainsHandlers(folder, orderHandlers).createContexts(server);
        AccountHandlers accountHandlers = new AccountHandlers(folder, this::getUrl);
        accountHandlers.createContexts(server);
        new BabyAlbumHandlers(folder, accountHandlers).createContexts(server);
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    /**
     * Runs the handler on the exchange; a fault in it answers 500. The exchange is closed after.
     */
    static void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            sendStatus(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    //============= sync ===========================================================================

    private void handleDelta(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = readQuery(exchange);
        long timestamp;
        try {
            timestamp = Long.parseLong(query.containsKey("timestamp") ? query.get("timestamp") : "0");
        } catch (NumberFormatException e) {
            sendStatus(exchange, 400);
            return;
        }
        String lcPrefix = query.containsKey("path") ? query.get("path").toLowerCase(Locale.US) : "";
        if (lcPrefix.endsWith("/")) {
            lcPrefix = lcPrefix.substring(0, lcPrefix.length() - 1);
        }

        JSONObject answer = new JSONObject();
        JSONArray entries = new JSONArray();
        synchronized (fileStates) {
            answer.put("timestamp", scan());
            for (Map.Entry<String, FileState> item : fileStates.entrySet()) {
                String lcPath = item.getKey();
                FileState state = item.getValue();
                if (!isUnder(lcPath, lcPrefix)) {
                    continue;
                }
                if (state.deletedAt > timestamp) {
                    JSONObject entry = new JSONObject();
                    entry.put("path", lcPath);
                    entry.put("is_deleted", true);
                    entries.put(entry);
                } else if (state.deletedAt == 0 && state.changedAt > timestamp) {
                    entries.put(makeEntry(lcPath, state.file));
                }
            }
        }
        answer.put("url_prefix", getUrl() + FILES_PATH.substring(1));
        answer.put("entries", entries);
        sendJson(exchange, answer);
    }

    private void handleMetadata(HttpExchange exchange) throws IOException, JSONException {
        String path = readQuery(exchange).get("path");
        File file = resolve(path);
        if (file == null) {
            sendStatus(exchange, 404);
            return;
        }
        sendJson(exchange, makeEntry(path.toLowerCase(Locale.US), file));
    }

    private void handleUpload(HttpExchange exchange) throws IOException, JSONException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendStatus(exchange, 405);
            return;
        }
        String path = readQuery(exchange).get("path");
        File file = resolveForWriting(path);
        if (file == null) {
            sendStatus(exchange, 404);
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream outputStream = new FileOutputStream(file);
        try {
            copy(exchange.getRequestBody(), outputStream);
        } finally {
            outputStream.close();
        }
        sendJson(exchange, makeEntry(path.toLowerCase(Locale.US), file));
    }

    private void handleShare(HttpExchange exchange) throws IOException {
        String path = readQuery(exchange).get("path");
        if (resolve(path) == null) {
            sendStatus(exchange, 404);
            return;
        }
        exchange.getResponseHeaders().set("Location",
                getUrl() + FILES_PATH.substring(1) + encodePath(path) + "?dl=0");
        exchange.sendResponseHeaders(302, -1);
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        File file = resolve(exchange.getRequestURI().getPath().substring(FILES_PATH.length()));
        if (file == null || !file.isFile()) {
            sendStatus(exchange, 404);
            return;
        }
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type",
                contentType != null ? contentType : "application/octet-stream");
        exchange.getResponseHeaders().set("Last-Modified", httpDate(file.lastModified()));
        long length = file.length();
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        InputStream inputStream = new FileInputStream(file);
        try {
            copy(inputStream, exchange.getResponseBody());
        } finally {
            inputStream.close();
        }
    }

    private static class FileState {
        File file;
        String signature;
        long changedAt;
        // 0 while the file is there
        long deletedAt;
    }

    // notes what was added, changed or deleted in the folder since the last scan; returns the time
    // of this scan, later than that of the last one
    private long scan() {
        long scanTime = Math.max(System.currentTimeMillis(), lastScanTime + 1);
        Map<String, File> current = new HashMap<>();
        walk(folder, "", current);
        for (Map.Entry<String, File> item : current.entrySet()) {
            File file = item.getValue();
            String signature = file.isDirectory() ? DIR_SIGNATURE : file.lastModified() + ":" + file.length();
            FileState state = fileStates.get(item.getKey());
            if (state == null) {
                state = new FileState();
                // what the first scan finds counts as changed when it was last modified
                state.changedAt = lastScanTime == 0
                        ? Math.max(1, Math.min(file.lastModified(), scanTime)) : scanTime;
                fileStates.put(item.getKey(), state);
            } else if (state.deletedAt != 0 || !signature.equals(state.signature)) {
                state.changedAt = scanTime;
                state.deletedAt = 0;
            }
            state.file = file;
            state.signature = signature;
        }
        for (Map.Entry<String, FileState> item : fileStates.entrySet()) {
            if (item.getValue().deletedAt == 0 && !current.containsKey(item.getKey())) {
                item.getValue().deletedAt = scanTime;
            }
        }
        lastScanTime = scanTime;
        return scanTime;
    }

    private static void walk(File dir, String lcDirPath, Map<String, File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (isLicensesName(child.getName())) {
                continue;
            }
            String lcPath = lcDirPath + "/" + child.getName().toLowerCase(Locale.US);
            found.put(lcPath, child);
            if (child.isDirectory()) {
                walk(child, lcPath, found);
            }
        }
    }

    private static boolean isUnder(String lcPath, String lcPrefix) {
        return lcPrefix.length() == 0 || lcPath.equals(lcPrefix) || lcPath.startsWith(lcPrefix + "/");
    }

    private static JSONObject makeEntry(String lcPath, File file) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("path", lcPath);
        entry.put("modified", httpDate(file.lastModified()));
        entry.put("bytes", file.isDirectory() ? 0 : file.length());
        entry.put("is_dir", file.isDirectory());
        entry.put("is_deleted", false);
        entry.put("local", LOCAL);
        return entry;
    }

    private static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    //============= folder =========================================================================

    private static boolean isLicensesName(String name) {
        return name.equalsIgnoreCase(Constants.LICENSES_DIR_NAME);
    }

    private static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (segment.length() > 0) {
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * The existing file or folder at path, found segment by segment without regard to case; null
     * when there is none, the path is missing or it is in the licences folder.
     */
    private File resolve(String path) {
        if (path == null) {
            return null;
        }
        File file = folder;
        for (String segment : segments(path)) {
            if (isLicensesName(segment)) {
                return null;
            }
            file = findChild(file, segment);
            if (file == null) {
                return null;
            }
        }
        return file;
    }

    /**
     * Like resolve, but the segments not there yet are taken as given.
     */
    private File resolveForWriting(String path) {
        if (path == null) {
            return null;
        }
        File file = folder;
        for (String segment : segments(path)) {
            if (isLicensesName(segment)) {
                return null;
            }
            File child = findChild(file, segment);
            file = child != null ? child : new File(file, segment);
        }
        return file == folder ? null : file;
    }

    private static File findChild(File dir, String name) {
        File exact = new File(dir, name);
        if (exact.exists()) {
            return exact;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.getName().equalsIgnoreCase(name)) {
                    return child;
                }
            }
        }
        return null;
    }

    //============= http ===========================================================================

    static Map<String, String> readQuery(HttpExchange exchange) throws UnsupportedEncodingException {
        return parseQuery(exchange.getRequestURI().getRawQuery());
    }

    /**
     * The name=value pairs of a query or of a url-encoded form.
     */
    static Map<String, String> parseQuery(String text) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    /**
     * Reads a multipart/form-data body: the parts with a file name into files, the others, as
     * UTF-8 text, into fields (a name sent more than once, like "tags[]", keeps each value in
     * order).
     */
    static void readMultipart(HttpExchange exchange, Map<String, List<String>> fields, Map<String, byte[]> files)
            throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            return;
        }
        try {
            MimeMultipart multipart = new MimeMultipart(
                    new ByteArrayDataSource(readAll(exchange.getRequestBody()), contentType));
            for (int i = 0; i < multipart.getCount(); i++) {
                MimeBodyPart part = (MimeBodyPart) multipart.getBodyPart(i);
                String[] dispositions = part.getHeader("Content-Disposition");
                if (dispositions == null) {
                    continue;
                }
                ContentDisposition disposition = new ContentDisposition(dispositions[0]);
                String name = disposition.getParameter("name");
                byte[] value = readAll(part.getRawInputStream());
                if (disposition.getParameter("filename") != null) {
                    files.put(name, value);
                } else {
                    List<String> values = fields.get(name);
                    if (values == null) {
                        values = new ArrayList<>();
                        fields.put(name, values);
                    }
                    values.add(new String(value, StandardCharsets.UTF_8));
                }
            }
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }

    static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copy(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    private static String encodePath(String path) throws UnsupportedEncodingException {
        StringBuilder encodedPath = new StringBuilder();
        for (String segment : segments(path)) {
            encodedPath.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        return encodedPath.toString();
    }

    static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sendStatus(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }

    private static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }
}
