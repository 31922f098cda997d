// Stand-in for the shop's order server (the "Electron" api that ElectronServerQueries calls for
// sweet tea orders): answers a customer's group and takes orders, checking them against the shop's
// customers and goods in <folder>/shop/shop.json and keeping each order taken as a file in
// <folder>/shop/orders/.
package com.telvozo.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * <ul>
 * <li>GET /sj-api/user-group?login=&amp;password=&amp;key= : the customer's {"uid", "group"}</li>
 * <li>POST /sj-api/neworder, a form of login, password, key, data (a JSON array of
 * {"code", "order_count", "left_in_shop", "user_note", ...}), address and time: stores the order
 * as shop/orders/order-N.json and answers its number</li>
 * </ul>
 * Answers are {"status", "error", "message", "data"}: status "403" with error "403_USER_NOT_FOUND"
 * when the login, the password (its MD5 hash, as the app sends it) or the shop's key does not
 * match a customer, "500" with "500_GOODS_FIND_ERROR" when an ordered code is not among the goods
 * and "400" for an order that can't be read or has nothing in it.
 * <p>shop.json: {"key", "customers": [{"login", "password" (MD5 hash), "uid", "group"}], "goods": [code, ...]}
 */
public class OrderHandlers {

    static final String USER_NOT_FOUND = "403_USER_NOT_FOUND";
    private static final String GOODS_FIND_ERROR = "500_GOODS_FIND_ERROR";

    private final File shopFolder;

    public OrderHandlers(File folder) {
        shopFolder = new File(folder, "shop");
    }

    public void createContexts(HttpServer server) {
        server.createContext("/sj-api/user-group", exchange -> handle(exchange, this::handleUserGroup));
        server.createContext("/sj-api/neworder", exchange -> handle(exchange, this::handleNewOrder));
    }

    private interface Handler {
        JSONObject handle(Map<String, String> params) throws IOException, JSONException;
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            Map<String, String> params = StubServer.readQuery(exchange);
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(StubServer.parseQuery(
                        new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            byte[] body = handler.handle(params).toString().getBytes(StandardCharsets.UTF_8);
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

    private JSONObject handleUserGroup(Map<String, String> params) throws IOException, JSONException {
        JSONObject customer = findCustomer(params);
        if (customer == null) {
            return answer("403", USER_NOT_FOUND, "User not found", null);
        }
        JSONObject data = new JSONObject();
        data.put("uid", customer.getString("uid"));
        data.put("group", customer.getString("group"));
        return answer("200", null, null, data);
    }

    private JSONObject handleNewOrder(Map<String, String> params) throws IOException, JSONException {
        JSONObject customer = findCustomer(params);
        if (customer == null) {
            return answer("403", USER_NOT_FOUND, "User not found", null);
        }
        JSONArray items;
        try {
            items = new JSONArray(params.get("data"));
        } catch (JSONException | NullPointerException e) {
            return answer("400", "400_BAD_ORDER", "The order can't be read", null);
        }
        if (items.length() == 0) {
            return answer("400", "400_EMPTY_ORDER", "The order is empty", null);
        }
        JSONArray goods = readShop().getJSONArray("goods");
        for (int i = 0; i < items.length(); i++) {
            if (!contains(goods, items.getJSONObject(i).optString("code"))) {
                return answer("500", GOODS_FIND_ERROR, "Unknown goods", null);
            }
        }

        JSONObject order = new JSONObject();
        order.put("uid", customer.getString("uid"));
        order.put("address", params.get("address"));
        order.put("time", params.get("time"));
        order.put("data", items);
        int number;
        synchronized (this) {
            File ordersFolder = new File(shopFolder, "orders");
            ordersFolder.mkdirs();
            String[] names = ordersFolder.list();
            number = names == null ? 1 : names.length + 1;
            order.put("order_id", number);
            OutputStream outputStream = new FileOutputStream(new File(ordersFolder, "order-" + number + ".json"));
            try {
                outputStream.write(order.toString(2).getBytes(StandardCharsets.UTF_8));
            } finally {
                outputStream.close();
            }
        }
        System.out.println("stub server: order " + number + " taken: " + order);
        JSONObject data = new JSONObject();
        data.put("order_id", number);
        return answer("200", null, null, data);
    }

    // the customer whose login, password and the shop's key match, else null
    JSONObject findCustomer(Map<String, String> params) throws IOException, JSONException {
        JSONObject shop = readShop();
        if (!shop.getString("key").equals(params.get("key"))) {
            return null;
        }
        JSONArray customers = shop.getJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            JSONObject customer = customers.getJSONObject(i);
            if (customer.getString("login").equalsIgnoreCase(String.valueOf(params.get("login")))
                    && customer.getString("password").equalsIgnoreCase(String.valueOf(params.get("password")))) {
                return customer;
            }
        }
        return null;
    }

    private JSONObject readShop() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(shopFolder, "shop.json").toPath()),
                StandardCharsets.UTF_8));
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject answer(String status, String error, String message, JSONObject data)
            throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("error", error == null ? JSONObject.NULL : error);
        answer.put("message", message == null ? JSONObject.NULL : message);
        answer.put("data", data == null ? JSONObject.NULL : data);
        return answer;
    }
}
