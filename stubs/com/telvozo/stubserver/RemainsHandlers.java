// Stand-in for the Electron server's remains query, which can't be had: GET /sj-api/remains answers the products
// left in stock as ElectronServerQueries.getRemains reads them, from the file electron/remains.json of the served
// folder (a JSON array of remains), to a customer of the shop only (login, password and key checked as
// OrderHandlers checks them). Its modified time is the answer's last_update; without the file the answer is
// the server's error.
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

public class RemainsHandlers {

    static final String REMAINS_FILE = "electron/remains.json";
    static final String NO_REMAINS = "404_NO_REMAINS";

    private final File folder;
    private final OrderHandlers orderHandlers;

    public RemainsHandlers(File folder, OrderHandlers orderHandlers) {
        this.folder = folder;
        this.orderHandlers = orderHandlers;
    }

    public void createContexts(HttpServer server) {
        server.createContext("/sj-api/remains", exchange -> StubServer.handle(exchange, this::handleRemains));
    }

    /**
     * {"status": "200", "last_update": time, "data": [remain, ...]}; status 403 with the error
     * 403_USER_NOT_FOUND for anyone but a customer, status 404 with the error NO_REMAINS when there
     * is no remains file.
     */
    private void handleRemains(HttpExchange exchange) throws IOException, JSONException {
        File file = new File(folder, REMAINS_FILE);
        JSONObject answer = new JSONObject();
        if (orderHandlers.findCustomer(StubServer.readQuery(exchange)) == null) {
            answer.put("status", "403");
            answer.put("error", OrderHandlers.USER_NOT_FOUND);
            answer.put("message", "User not found");
        } else if (file.isFile()) {
            answer.put("status", "200");
            answer.put("last_update", file.lastModified());
            answer.put("data", new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } else {
            answer.put("status", "404");
            answer.put("error", NO_REMAINS);
            answer.put("message", "There are no remains");
        }
        StubServer.sendJson(exchange, answer);
    }
}
