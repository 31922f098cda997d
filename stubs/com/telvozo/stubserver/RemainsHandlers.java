// Stand-in for the Electron server's remains query, which can't be had: GET /sj-api/remains answers the products
// left in stock as ElectronServerQueries.getRemains reads them, from the file electron/remains.json of the served
// folder (a JSON array of remains). Its modified time is the answer's last_update; without the file the answer is
// the server's error.
package com.telvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RemainsHandlers {

    static final String REMAINS_FILE = "electron/remains.json";
    static final String NO_REMAINS = "404_NO_REMAINS";

    private final File folder;

    public RemainsHandlers(File folder) {
        this.folder = folder;
    }

    /**
     * {"status": "200", "last_update": time, "data": [remain, ...]}, or status 404 with the error NO_REMAINS
     * when there is no remains file.
     */
    public void handleRemains(HttpExchange exchange) throws IOException, JSONException {
        File file = new File(folder, REMAINS_FILE);
        JSONObject answer = new JSONObject();
        if (file.isFile()) {
            answer.put("status", "200");
            answer.put("last_update", file.lastModified());
            answer.put("data", new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } else {
            answer.put("status", "404");
            answer.put("error", NO_REMAINS);
            answer.put("message", "There are no remains");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }
}
