// Stand-in for the app server's account api, which can't be had: sign-in, registration with the SMS
// activation code, sign-in through a social network, password recovery and change, and comments, for the
// three kinds of sign-in the app knows (server.xml auth_type "method_parameters", "electron" and "address").
// The users are kept in memory, starting from the list in users.json at the top of the served folder
// ([{"login", "password", "first_name", "last_name", "email", "phone", "firm"}], all optional but login
// and password); users registered here are added to them. There is no SMS gateway: a message is printed,
// and its code is made from the phone number (activation code: its last four digits; temporary
// password: its last six digits), so that the start and the tests can type it. Comments are
// printed. The app's server.xml (sjmediamir/xml/server.xml) names the server by "${server_url}", which is
// replaced by this server's address (without the closing slash) when the file is downloaded.
package com.telvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * The endpoints, below the api_url of server.xml:
 * <ul>
 * <li>POST /sj-api/auth, /sj-api/reg, /sj-api/social_network, /comment (multipart form, the
 * "method_parameters" kind): answer {"success": "true", ...} or {"success": "false", "error":
 * {"error_no", "description"}}</li>
 * <li>GET /sj-api/auth, /sj-api/reg, /sj-api/reg-activate, /sj-api/password-recovery,
 * /sj-api/change-password (the "electron" kind, passwords as md5): answer {"status": "200", ...} or
 * {"status", "error", "message"}</li>
 * <li>GET /api/json?action=auth&amp;login=&amp;password= (the "address" kind): {"error_code": 0, "id",
 * "firm_dir", "user_dir"} or {"error_code": 1}</li>
 * </ul>
 */
public class AccountHandlers {

    private static final String USERS_FILE = "users.json";
    private static final String SERVER_XML_PATH = "/files/sjmediamir/xml/server.xml";
    private static final String SERVER_URL_MARK = "${server_url}";
    private static final String WRONG_PAIR = "Неверный логин или пароль";

    private final File folder;
    private final Supplier<String> serverUrl;

    private final List<User> users = new ArrayList<>();

    public AccountHandlers(File folder, Supplier<String> serverUrl) {
        this.folder = folder;
        this.serverUrl = serverUrl;
    }

    public void createContexts(HttpServer server) {
        readUsers();
        server.createContext(SERVER_XML_PATH, exchange -> handle(exchange, this::handleServerXml));
        server.createContext("/sj-api/auth", exchange -> handle(exchange, this::handleAuth));
        server.createContext("/sj-api/reg", exchange -> handle(exchange, this::handleReg));
        server.createContext("/sj-api/reg-activate", exchange -> handle(exchange, this::handleRegActivate));
        server.createContext("/sj-api/social_network", exchange -> handle(exchange, this::handleSocialNetwork));
        server.createContext("/sj-api/password-recovery", exchange -> handle(exchange, this::handlePasswordRecovery));
        server.createContext("/sj-api/change-password", exchange -> handle(exchange, this::handleChangePassword));
        server.createContext("/comment", exchange -> handle(exchange, this::handleComment));
        server.createContext("/api/json", exchange -> handle(exchange, this::handleAddressApi));
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            synchronized (this) {
                handler.handle(exchange);
            }
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    //============= users ==========================================================================

    private static class User {
        String id;
        String login;
        String passwordMd5;
        String firstName;
        String lastName;
        String email;
        String phone;
        String firm;
        String network;
        String socialId;
        boolean activated;
        boolean temporaryPassword;
        final Set<String> tokens = new HashSet<>();
    }

    private void readUsers() {
        File file = new File(folder, USERS_FILE);
        if (!file.isFile()) {
            return;
        }
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                User user = addUser(item.getString("login"), md5(item.getString("password")),
                        item.optString("first_name", null), item.optString("last_name", null),
                        item.optString("email", null), item.optString("phone", null));
                user.firm = item.optString("firm", null);
                user.activated = true;
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
    }

    private User addUser(String login, String passwordMd5, String firstName, String lastName, String email,
                         String phone) {
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        user.login = login;
        user.passwordMd5 = passwordMd5;
        user.firstName = firstName;
        user.lastName = lastName;
        user.email = email;
        user.phone = phone;
        users.add(user);
        return user;
    }

    private User findByLogin(String login) {
        for (User user : users) {
            if (login != null && login.equalsIgnoreCase(user.login)) {
                return user;
            }
        }
        return null;
    }

    // the user whose login and password md5 match, else null
    private User findByPassword(String login, String passwordMd5) {
        User user = findByLogin(login);
        return user != null && user.passwordMd5.equalsIgnoreCase(String.valueOf(passwordMd5)) ? user : null;
    }

    /**
     * Whether id is a user's id, for the baby-album queries.
     */
    synchronized boolean isUser(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private User findByToken(String token) {
        for (User user : users) {
            if (user.tokens.contains(token)) {
                return user;
            }
        }
        return null;
    }

    // the phone numbers match when the digits of the stored one end with those of the given one
    private User findByPhone(String phone) {
        String digits = digits(phone);
        for (User user : users) {
            if (digits.length() > 0 && digits(user.phone).endsWith(digits)) {
                return user;
            }
        }
        return null;
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        user.tokens.add(token);
        return token;
    }

    private void sendSms(String phone, String text) {
        System.out.println("stub server: SMS to " + phone + ": " + text);
    }

    private static String activationCode(String phone) {
        return lastDigits(phone, 4);
    }

    private static String temporaryPassword(String phone) {
        return lastDigits(phone, 6);
    }

    private static String lastDigits(String phone, int count) {
        String digits = digits(phone);
        return digits.substring(Math.max(0, digits.length() - count));
    }

    private static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    //============= server.xml =====================================================================

    private void handleServerXml(HttpExchange exchange) throws IOException {
        File file = new File(folder, SERVER_XML_PATH.substring("/files/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String url = serverUrl.get();
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace(SERVER_URL_MARK, url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(file.lastModified())));
        send(exchange, "text/xml; charset=utf-8", xml);
    }

    //============= sign-in and registration =======================================================

    private void handleAuth(HttpExchange exchange) throws IOException, JSONException {
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = readForm(exchange);
            User user = findByPassword(form.get("login"), md5(String.valueOf(form.get("password"))));
            if (user == null) {
                sendWpError(exchange, 0, WRONG_PAIR);
            } else if (!user.activated) {
                sendWpError(exchange, 0, "Учётная запись не активирована");
            } else {
                JSONObject answer = wpSuccess(user);
                answer.put("first_name", user.firstName);
                answer.put("last_name", user.lastName);
                answer.put("email", user.email);
                answer.put("phone", user.phone);
                sendJson(exchange, answer);
            }
        } else {
            Map<String, String> query = StubServer.readQuery(exchange);
            User user = findByPassword(query.get("login"), query.get("password"));
            if (user == null) {
                sendElectron(exchange, "403", "403_WRONG_LOGIN_OR_PASSWORD", WRONG_PAIR);
            } else if (!user.activated) {
                sendElectron(exchange, "403", "403_NOT_ACTIVATED", "Учётная запись не активирована. Введите код из СМС.");
            } else {
                JSONObject data = new JSONObject();
                data.put("uid", user.id);
                data.put("first_name", user.firstName);
                data.put("last_name", user.lastName);
                data.put("phone", user.phone);
                data.put("email", user.email);
                JSONObject answer = new JSONObject();
                answer.put("status", "200");
                if (user.temporaryPassword) {
                    answer.put("error", "200_TEMPORARY_PASSWORD");
                }
                answer.put("data", data);
                sendJson(exchange, answer);
            }
        }
    }

    private void handleReg(HttpExchange exchange) throws IOException, JSONException {
        boolean isWp = "POST".equals(exchange.getRequestMethod());
        Map<String, String> fields = isWp ? readForm(exchange) : StubServer.readQuery(exchange);
        JSONObject errors = new JSONObject();
        for (String name : new String[]{"login", "password", "first_name", "phone", "email"}) {
            if (isEmpty(fields.get(name))) {
                errors.put(name, "Поле не может быть пустым!");
            }
        }
        if (!errors.has("login") && findByLogin(fields.get("login")) != null) {
            errors.put("login", "Этот логин уже занят");
        }
        if (errors.length() > 0) {
            if (isWp) {
                sendWpError(exchange, 0, errors.getString(errors.keys().next()));
            } else {
                JSONObject answer = new JSONObject();
                answer.put("status", "400");
                answer.put("error", "400_WRONG_FIELDS");
                answer.put("message", "Проверьте введённые данные");
                answer.put("data", errors);
                sendJson(exchange, answer);
            }
            return;
        }
        // the "electron" kind sends the password's md5 and activates the user by the SMS code
        User user = addUser(fields.get("login"), isWp ? md5(fields.get("password")) : fields.get("password"),
                fields.get("first_name"), fields.get("last_name"), fields.get("email"), fields.get("phone"));
        if (isWp) {
            user.activated = true;
            sendJson(exchange, wpSuccess(user));
        } else {
            sendSms(user.phone, "Код активации: " + activationCode(user.phone));
            JSONObject answer = new JSONObject();
            answer.put("status", "200");
            answer.put("uid", user.id);
            sendJson(exchange, answer);
        }
    }

    private void handleRegActivate(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = StubServer.readQuery(exchange);
        User user = findByPassword(query.get("login"), query.get("password"));
        if (user == null) {
            sendElectron(exchange, "500", "500_ACTIVATION_FAILED", "Пользователь не найден");
        } else if (!activationCode(user.phone).equals(query.get("sms_code"))) {
            sendElectron(exchange, "403", "403_WRONG_SMS_CODE", "Неверный код из СМС");
        } else {
            user.activated = true;
            sendElectron(exchange, "200", null, "Учётная запись активирована");
        }
    }

    private void handleSocialNetwork(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = readForm(exchange);
        String network = form.get("network");
        String socialId = form.get("social_id");
        if (isEmpty(network) || isEmpty(socialId)) {
            sendWpError(exchange, 0, "Не указан пользователь социальной сети");
            return;
        }
        User user = null;
        for (User item : users) {
            if (network.equals(item.network) && socialId.equals(item.socialId)) {
                user = item;
                break;
            }
        }
        if (user == null) {
            user = addUser(null, "", form.get("first_name"), form.get("last_name"), form.get("email"),
                    form.get("phone"));
            user.network = network;
            user.socialId = socialId;
            user.activated = true;
        }
        sendJson(exchange, wpSuccess(user));
    }

    private JSONObject wpSuccess(User user) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("success", "true");
        answer.put("user_id", user.id);
        answer.put("token", newToken(user));
        return answer;
    }

    //============= password ========================================================================

    private void handlePasswordRecovery(HttpExchange exchange) throws IOException, JSONException {
        String phone = StubServer.readQuery(exchange).get("phone");
        User user = findByPhone(phone);
        if (user == null || user.login == null) {
            sendElectron(exchange, "404", "404_USER_NOT_FOUND", "Пользователь с таким номером не найден");
        } else {
            String password = temporaryPassword(user.phone);
            user.passwordMd5 = md5(password);
            user.temporaryPassword = true;
            sendSms(user.phone, "Логин: " + user.login + ", временный пароль: " + password);
            sendElectron(exchange, "200", null, "Временный пароль отправлен в СМС");
        }
    }

    private void handleChangePassword(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = StubServer.readQuery(exchange);
        User user = findByPassword(query.get("login"), query.get("password"));
        if (user == null) {
            sendElectron(exchange, "403", "403_WRONG_LOGIN_OR_PASSWORD", WRONG_PAIR);
        } else if (isEmpty(query.get("new_password"))) {
            sendElectron(exchange, "400", "400_NO_NEW_PASSWORD", "Не указан новый пароль");
        } else {
            user.passwordMd5 = query.get("new_password");
            user.temporaryPassword = false;
            sendElectron(exchange, "200", null, "Пароль изменён");
        }
    }

    //============= comments ========================================================================

    private void handleComment(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> form = readForm(exchange);
        User user = form.get("token") == null ? null : findByToken(form.get("token"));
        if (user == null) {
            sendWpError(exchange, 3, "Пользователь не авторизован");
        } else if (isEmpty(form.get("post_id"))) {
            sendWpError(exchange, 4, "Запись не найдена");
        } else if (isEmpty(form.get("text"))) {
            sendWpError(exchange, 5, "Пустой комментарий");
        } else {
            String rating = form.get("rating");
            System.out.println("stub server: comment on " + form.get("post_id") + " by user " + user.id
                    + (rating != null ? " (rating " + rating + ")" : "") + ": " + form.get("text"));
            JSONObject answer = new JSONObject();
            answer.put("success", "true");
            sendJson(exchange, answer);
        }
    }

    //============= "address" kind ==================================================================

    private void handleAddressApi(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> query = StubServer.readQuery(exchange);
        if (!"auth".equals(query.get("action"))) {
            exchange.sendResponseHeaders(400, -1);
            return;
        }
        User user = findByPassword(query.get("login"), md5(String.valueOf(query.get("password"))));
        JSONObject answer = new JSONObject();
        if (user == null || !user.activated) {
            answer.put("error_code", 1);
        } else {
            answer.put("error_code", 0);
            answer.put("id", user.id);
            answer.put("firm_dir", user.firm != null ? user.firm : "firm");
            answer.put("user_dir", "users/" + user.id);
        }
        sendJson(exchange, answer);
    }

    //============= http ============================================================================

    private void sendWpError(HttpExchange exchange, int errorNo, String description) throws IOException, JSONException {
        JSONObject error = new JSONObject();
        error.put("error_no", errorNo);
        error.put("description", description);
        JSONObject answer = new JSONObject();
        answer.put("success", "false");
        answer.put("error", error);
        sendJson(exchange, answer);
    }

    private void sendElectron(HttpExchange exchange, String status, String error, String message)
            throws IOException, JSONException {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        if (error != null) {
            answer.put("error", error);
        }
        answer.put("message", message);
        sendJson(exchange, answer);
    }

    private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
        send(exchange, "application/json; charset=utf-8", answer.toString());
    }

    private static void send(HttpExchange exchange, String contentType, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * The text fields of a multipart/form-data body, each with its first value.
     */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, List<String>> parts = new HashMap<>();
        StubServer.readMultipart(exchange, parts, new HashMap<>());
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, List<String>> part : parts.entrySet()) {
            fields.put(part.getKey(), part.getValue().get(0));
        }
        return fields;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
