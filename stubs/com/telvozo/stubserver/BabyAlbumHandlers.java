// Stand-in for the baby-album part of the app server, which can't be had: the "/sj-api" queries that
// com.telvozo.sjmediamir.async_tasks.server_queries.BabyAlbumQueries posts (multipart forms, as
// InternetHelper.getWpPostRequestJson sends them), for the users of AccountHandlers only. It keeps each parent's
// children in memory, for as long as the server runs, checks the photos described for them and keeps each photo
// taken as a file in <folder>/baby_album/.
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every query needs the form field user_id, a user's id. Each answer is JSON with "success" "true", or "false"
 * and {"error": {"description"}} when what was sent can't be done.
 * <ul>
 * <li>POST /sj-api/get_children : the parent's children as "children": [{"child_id",
 * "display_name", "birth_date" (yyyy-MM-dd)}]</li>
 * <li>POST /sj-api/add_child (name, birth_date yyyy-MM-dd) : adds the child, answers its new
 * "child_id"</li>
 * <li>POST /sj-api/remove_child (child_id) : removes one of the parent's children</li>
 * <li>POST /sj-api/post_photo (photo file, child_id of one of the parent's children, comment,
 * child_age, tags[], latitude, longitude, geo_name) : takes a photo that is not empty, of one of
 * the parent's children, with numbers for its position, stores it as baby_album/photo-N.jpg (the
 * app sends a JPEG) and answers its number N as "photo_id"</li>
 * </ul>
 */
public class BabyAlbumHandlers {

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private final File photoFolder;
    private final AccountHandlers accountHandlers;

    // children by parent id, each child by its id
    private final Map<String, Map<Integer, Child>> children = new HashMap<>();
    private int lastChildId;
    private int lastPhotoId;

    private static class Child {
        int id;
        String name;
        String birthDate;
    }

    private interface Query {
        JSONObject answer(String userId, Map<String, List<String>> fields, Map<String, byte[]> files)
                throws IOException, JSONException;
    }

    public BabyAlbumHandlers(File folder, AccountHandlers accountHandlers) {
        photoFolder = new File(folder, "baby_album");
        this.accountHandlers = accountHandlers;
    }

    public void createContexts(HttpServer server) {
        server.createContext("/sj-api/get_children", exchange -> handle(exchange, this::getChildren));
        server.createContext("/sj-api/add_child", exchange -> handle(exchange, this::addChild));
        server.createContext("/sj-api/remove_child", exchange -> handle(exchange, this::removeChild));
        server.createContext("/sj-api/post_photo", exchange -> handle(exchange, this::postPhoto));
    }

    private void handle(HttpExchange exchange, Query query) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            Map<String, List<String>> fields = new LinkedHashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            StubServer.readMultipart(exchange, fields, files);

            String userId = first(fields, "user_id");
            JSONObject answer;
            if (!accountHandlers.isUser(userId)) {
                answer = failure("No user");
            } else {
                synchronized (this) {
                    answer = query.answer(userId, fields, files);
                }
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private JSONObject getChildren(String userId, Map<String, List<String>> fields, Map<String, byte[]> files)
            throws JSONException {
        JSONArray list = new JSONArray();
        for (Child child : childrenOf(userId).values()) {
            JSONObject item = new JSONObject();
            item.put("child_id", child.id);
            item.put("display_name", child.name);
            item.put("birth_date", child.birthDate);
            list.put(item);
        }
        return success().put("children", list);
    }

    private JSONObject addChild(String userId, Map<String, List<String>> fields, Map<String, byte[]> files)
            throws JSONException {
        String name = first(fields, "name");
        String birthDate = first(fields, "birth_date");
        if (name == null || name.trim().isEmpty()) {
            return failure("No name");
        }
        if (!isDate(birthDate)) {
            return failure("Wrong birth date");
        }
        Child child = new Child();
        child.id = ++lastChildId;
        child.name = name.trim();
        child.birthDate = birthDate;
        childrenOf(userId).put(child.id, child);
        return success().put("child_id", child.id);
    }

    private JSONObject removeChild(String userId, Map<String, List<String>> fields, Map<String, byte[]> files)
            throws JSONException {
        Integer childId = parseId(first(fields, "child_id"));
        if (childId == null || childrenOf(userId).remove(childId) == null) {
            return failure("No such child");
        }
        return success();
    }

    private JSONObject postPhoto(String userId, Map<String, List<String>> fields, Map<String, byte[]> files)
            throws IOException, JSONException {
        byte[] content = files.get("photo");
        Integer childId = parseId(first(fields, "child_id"));
        if (content == null || content.length == 0) {
            return failure("No photo");
        }
        if (childId == null || !childrenOf(userId).containsKey(childId)) {
            return failure("No such child");
        }
        if (!isNumberOrMissing(first(fields, "latitude")) || !isNumberOrMissing(first(fields, "longitude"))) {
            return failure("Wrong position");
        }
        int photoId = ++lastPhotoId;
        photoFolder.mkdirs();
        File photo = new File(photoFolder, "photo-" + photoId + ".jpg");
        Files.write(photo.toPath(), content);
        System.out.println("stub server: photo " + photoId + " of " + childrenOf(userId).get(childId).name
                + " kept as " + photoFolder.getName() + "/" + photo.getName() + ": " + first(fields, "comment"));
        return success().put("photo_id", photoId);
    }

    private Map<Integer, Child> childrenOf(String userId) {
        Map<Integer, Child> childrenById = children.get(userId);
        if (childrenById == null) {
            childrenById = new LinkedHashMap<>();
            children.put(userId, childrenById);
        }
        return childrenById;
    }

    private static boolean isDate(String text) {
        if (text == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setLenient(false);
        try {
            format.parse(text);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static Integer parseId(String text) {
        try {
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isNumberOrMissing(String text) {
        try {
            return text == null || !Double.isNaN(Double.parseDouble(text));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("success", "true");
    }

    private static JSONObject failure(String description) throws JSONException {
        return new JSONObject()
                .put("success", "false")
                .put("error", new JSONObject().put("description", description));
    }

    private static String first(Map<String, List<String>> fields, String name) {
        List<String> values = fields.get(name);
        return values == null ? null : values.get(0);
    }
}
