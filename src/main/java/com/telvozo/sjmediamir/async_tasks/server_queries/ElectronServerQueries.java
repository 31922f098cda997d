/*
 * Sends requests to a shop server API for sign-up, SMS-code activation, login, stock remains,
 * tea-series orders and the user's group. Each public method builds a list of name/value pairs and
 * sends it through InternetHelper. Most methods take these pairs from createCommonParams, which
 * supplies the stored login, password and app key. The JSON "status" field of the reply picks the
 * int code the method returns. Extra results go into the inherited fields: errorMessage holds text
 * for the user, and outputObject holds a payload such as error data, the remains list or a group
 * id. Callers read these through getErrorMessage and getOutputObject after the call returns.
 * Sign-up and login also save user data locally, and remains are written to the local database.
 */
package com.telvozo.sjmediamir.async_tasks.server_queries;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.Pair;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.models.remains.ElectronRemain;
import com.telvozo.sjmediamir.models.user_data.ElectronUserData;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetHelper;
import com.telvozo.sjmediamir.tools.stores.MenuStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectronServerQueries extends ServerQueries {
    /**
     * Server error code for an unknown or unauthorised user, compared ignoring case. It is checked
     * against the exception text thrown out of getRemainsFromStream and against the "error" field
     * of an order reply.
     */
    private final static String USER_NOT_FOUND = "403_USER_NOT_FOUND";

    /**
     * incomingObject is the input for a single call: a String SMS code for checkSmsCode, or a
     * JSONObject order for sendSweetTeaOrderJson. The other methods do not read it.
     */
    public ElectronServerQueries(Context context, String apiUrl, Object incomingObject) {
        super(context, apiUrl, incomingObject);
    }

    /**
     * Возвращает результат проверки кода СМС
     * @return 0 - код подтверждён<br>
     *      -1 - код ошибки неизвестен<br>
     *       8 - истекло время ожидания сервера
     */
    public int checkSmsCode() {
        // Starts as success and changes only on a non-"200" status, a timeout or a JSON failure.
        int returnCode = IServerQueryListener.CODE_ALL_RIGHT;

        // Wrong input is rejected with an exception before any request is built.
        if(incomingObject == null) {
            throw new NullPointerException("incomingObject == null");
        } else if(!(incomingObject instanceof String)) {
            throw new IllegalArgumentException("incomingObject must be instance of String");
        }

        String smsCodeStr = (String)incomingObject;
        MenuStore.getInstance(context).getServerParameters();
        SummaryUserData.getInstance(context);
        // Stored credentials and app key go first, then sms_code is appended.
        List<Pair<String, String>> params = createCommonParams();
        params.add(new Pair<>("sms_code", smsCodeStr));

        try {
            // makeGet returns null when there is no reply or the reply is not JSON, which gives
            // CODE_OTHER_ERRORS here. On a timeout makeGet sets its own message and rethrows, and
            // the catch below replaces that message with the resource string.
            JSONObject json = makeGet("/sj-api/reg-activate", params);
            if(json == null) {
                return IServerQueryListener.CODE_OTHER_ERRORS;
            }

            // getString throws JSONException when "status" is absent, and that ends as
            // CODE_OTHER_ERRORS.
            String status = json.getString("status");

            switch(status) {
                case "200":
                    break;

                default:
                    errorMessage = json.optString("message");//сообщение для пользователя
                    // optString returns an empty string when a field is missing, so outputObject
                    // is never null on this path.
                    outputObject = json.optString("error");//код ошибки для приложения
                    returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                    break;
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMessage = context.getString(R.string.error_timeout);
            returnCode = IServerQueryListener.CODE_TIMEOUT;
        } catch (JSONException e) {
            e.printStackTrace();
            returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
        }

        return returnCode;
    }

    /**
     * Возвращает результат регистрации<br>
     * @param phone телефон
     * @param email емейл
     * @param appKey ключ приложения сетевого магазина
     * @return 0 - регистрация успешна<br>
     *      -1 - код ошибки неизвестен<br>
     *       3 - ошибка JSON объекта в ответе сервера<br>
     *       8 - истекло время ожидания сервера
     */
    public int register(String login, String password,
                               String firstName, String lastName,
                               String phone, String email, String appKey) {
        // Params come from the arguments, not from stored credentials, and the password is sent as
        // its MD5 hash.
        int returnCode = IServerQueryListener.CODE_ALL_RIGHT;

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("login", login));
        params.add(new Pair<>("password", SomeMethods.md5Hash(password)));
        params.add(new Pair<>("first_name", firstName));
        params.add(new Pair<>("last_name", lastName));
        params.add(new Pair<>("phone", phone));
        params.add(new Pair<>("email", email));
        params.add(new Pair<>("key", appKey));

        String response;
        try {
            // A timeout returns CODE_TIMEOUT without touching errorMessage, so the caller sees
            // whatever message was there before. A null reply gives CODE_SERVER_ERROR.
            response = new InternetHelper().getGetRequestContent(apiUrl + "/sj-api/reg", params);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return IServerQueryListener.CODE_TIMEOUT;
        }
        if(response == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        }

        try {
            JSONObject json = new JSONObject(response);

            String status = json.getString("status");

            switch(status) {
                case "200":
                    // On success the user is saved with isAuth false. uid becomes an empty string
                    // if the reply lacks it. The plain password is passed on, and saveUserData
                    // hashes it itself.
                    String uid = json.optString("uid");
                    boolean isAuth = false;
                    boolean hasTemporaryPassword = false;
                    saveUserData(uid, login, password, firstName,
                            lastName, phone, email, isAuth, hasTemporaryPassword);
                    break;

                default:
                    // On failure outputObject gets the "data" object, or null if it is absent or
                    // not an object. errorMessage is left unchanged.
                    JSONObject errorData = json.optJSONObject("data");
                    returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                    outputObject = errorData;
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            returnCode = IServerQueryListener.CODE_SERVER_ERROR;
        }

        return returnCode;
    }

    /**
     * Возвращает результат авторизации<br>
     * @param login логин
     * @param password пароль
     * @param appKey ключ приложения сетевого магазина
     * @return 0 - авторизация успешна<br>
     *      -1 - код ошибки неизвестен<br>
     *       3 - ошибка JSON объекта в ответе сервера<br>
     *       8 - истекло время ожидания сервера
     */
    public int auth(String login, String password, String appKey) {
        // Every branch below assigns returnCode before it is returned.
        int returnCode;

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("login", login));
        params.add(new Pair<>("password", SomeMethods.md5Hash(password)));
        params.add(new Pair<>("key", appKey));

        String response;
        try {
            response = new InternetHelper().getGetRequestContent(apiUrl + "/sj-api/auth", params);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return IServerQueryListener.CODE_TIMEOUT;
        }
        if(response == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        }

        try {
            JSONObject json = new JSONObject(response);

            String status = json.getString("status");

            switch(status) {
                case "200":
                    //код ошибки
                    String errorStr = json.optString("error");
                    boolean hasTemporaryPassword = false;
                    // A success reply can carry this code in "error"; it sets the
                    // temporary-password flag that is saved with the user.
                    if("200_TEMPORARY_PASSWORD".equals(errorStr)) {
                        hasTemporaryPassword = true;
                    }
                    // A missing "data" object throws and ends as CODE_SERVER_ERROR. saveUserData
                    // returns false when a required field is missing, which also gives
                    // CODE_SERVER_ERROR.
                    JSONObject data = json.getJSONObject("data");
                    boolean dataIsSaved = saveUserData(data, login, password, hasTemporaryPassword);
                    if(dataIsSaved) {
                        returnCode = IServerQueryListener.CODE_ALL_RIGHT;
                    } else {
                        returnCode = IServerQueryListener.CODE_SERVER_ERROR;
                    }
                    break;

                default:
                    errorMessage = json.optString("message");//сообщение для пользователя
                    returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            returnCode = IServerQueryListener.CODE_SERVER_ERROR;
        }

        return returnCode;
    }

    /**
     *@return 0 - успешно<br>
     *       2 - ошибка потока<br>
     *       3 - ошибка парсинга<br>
     *       7 - не авторизован<br>
     *       8 - истекло время ожидания сервера<br>
     */
    public int getRemains() {
        // The reply is read as a stream and parsed token by token with JsonReader instead of being
        // loaded as one string.
        List<Pair<String, String>> params = createCommonParams();

        List<ElectronRemain> remains = null;
        JsonReader jsonReader = null;
        InputStream responseStream;
        int result = IServerQueryListener.CODE_ALL_RIGHT;

        try {
            responseStream = new InternetHelper().getGetRequestInputStream(apiUrl + "/sj-api/remains", params);
            // A null stream is reported as CODE_NO_CONNECTION, while the string-based methods
            // report a null reply as a server error.
            if(responseStream == null) {
                result = IServerQueryListener.CODE_NO_CONNECTION;
                return result;
            }

            jsonReader = new JsonReader(new InputStreamReader(responseStream, "UTF-8"));

            // getRemainsFromStream returns null when the status is not "200", when last_update
            // equals the stored value, or when "data" is absent. A non-null "error" field makes it
            // throw IllegalStateException with that text as the message.
            remains = getRemainsFromStream(jsonReader);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorMessage = context.getString(R.string.error_timeout);
            result = IServerQueryListener.CODE_TIMEOUT;
            return result;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // The exception message is the server's "error" string. A token of an unexpected type
            // read by JsonReader also arrives in this catch, with a different message.
            if(USER_NOT_FOUND.equalsIgnoreCase(e.getMessage())) {
                errorMessage = "Вы не авторизированы!";
                result = IServerQueryListener.CODE_NOT_AUTH;
                return result;
            }
            // прочие ошибки сервера: остатки не получены, но результат успешный
        } catch (IOException e) {
            // IOException covers stream read failures, an unsupported encoding and malformed JSON
            // reported by JsonReader.
            e.printStackTrace();
            result = IServerQueryListener.CODE_SERVER_ERROR;
            return result;
        } finally {
            // Runs on the early returns as well, and closing the reader also closes the wrapped
            // response stream.
            if(jsonReader != null) {
                try {
                    jsonReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // outputObject is null whenever no list was parsed.
        outputObject = remains;

        // The table is cleared and refilled, so it ends up holding exactly the newest list; an
        // empty list leaves it empty. When remains is null the stored rows are kept.
        if(remains != null) {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            databaseHelper.cleanElectronRemainsTable();
            databaseHelper.updateElectronRemains(remains);
            Log.d("remain", "database updated");
        }

        return result;
    }

    /**
     * Возвращает результат регистрации заказа чайной серии<br>
     * @return 0 - заказ отправлен<br>
     *      -1 - код ошибки неизвестен<br>
     *       7 - не авторизован<br>
     *       8 - истекло время ожидания сервера
     */
    public int sendSweetTeaOrderJson() {
        if(incomingObject == null) {
            throw new NullPointerException("incomingObject == null");
        } else if(!(incomingObject instanceof JSONObject)) {
            throw new IllegalArgumentException("incomingObject must be instance of JSONObject");
        }

        int returnCode = IServerQueryListener.CODE_ALL_RIGHT;

        // Credentials come first, then the order's "data" array as a JSON string, "address", and
        // "delivery_date" sent under the name "time".
        List<Pair<String, String>> params = createCommonParams();
        JSONObject orderJsonObject = ((JSONObject)incomingObject);
        try {
            JSONArray dataJsonArray = orderJsonObject.getJSONArray("data");
            params.add(new Pair<>("data", dataJsonArray.toString()));
            params.add(new Pair<>("address", orderJsonObject.getString("address")));
            params.add(new Pair<>("time", orderJsonObject.getString("delivery_date")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response;
        try {
            // Unlike the other calls in this class, the order is sent as a POST.
            response = new InternetHelper().getPostRequestContent(apiUrl + "/sj-api/neworder", params);
            Log.d("requestContent", String.valueOf(response));
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return IServerQueryListener.CODE_TIMEOUT;
        }
        // A null reply is reported as CODE_OTHER_ERRORS.
        if(response == null) {
            return IServerQueryListener.CODE_OTHER_ERRORS;
        }

        try {
            JSONObject json = new JSONObject(response);

            String status = json.getString("status");

            String errorStr;
            switch(status) {
                case "200":
                    returnCode = IServerQueryListener.CODE_ALL_RIGHT;
                    break;

                // Within 403, only the user-not-found code gives CODE_NOT_AUTH; any other 403
                // gives CODE_OTHER_ERRORS.
                case "403":
                    errorStr = json.optString("error");
                    if(USER_NOT_FOUND.equalsIgnoreCase(errorStr)) {
                        errorMessage = "Вы не авторизированы!";
                        returnCode = IServerQueryListener.CODE_NOT_AUTH;
                    } else {
                        returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                    }
                    break;

                case "500":
                    errorStr = json.optString("error");
                    // The goods-lookup error gets a fixed message. Any other 500 takes the
                    // server's "message". If "message" is missing, getString throws and the catch
                    // returns CODE_OTHER_ERRORS with errorMessage unchanged.
                    if("500_GOODS_FIND_ERROR".equalsIgnoreCase(errorStr)) {
                        errorMessage = "Некоторые товары уже неактуальны. Заказ не может быть отправлен!";
                        returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                    } else {
                        returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                        errorMessage = json.getString("message");
                    }
                    break;

                default:
                    returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
                    errorMessage = json.getString("message");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            returnCode = IServerQueryListener.CODE_OTHER_ERRORS;
        }

        return returnCode;
    }

    /**
     * Возвращает статус пользователя
     * @return 0 - запрос успешен<br>
     *      -1 - код ошибки неизвестен<br>
     *       3 - ошибка JSON объекта в ответе сервера<br>
     *       8 - истекло время ожидания сервера
     */
    public int getUserGroup() {
        int result = IServerQueryListener.CODE_ALL_RIGHT;

        List<Pair<String, String>> params = createCommonParams();

        String response;
        try {
            response = new InternetHelper().getGetRequestContent(apiUrl + "/sj-api/user-group", params);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return IServerQueryListener.CODE_TIMEOUT;
        }
        if(response == null) {
            return IServerQueryListener.CODE_SERVER_ERROR;
        }

        try {
            JSONObject json = new JSONObject(response);

            String status = json.getString("status");

            switch(status) {
                case "200":
                    // On success the SummaryUserData singleton receives the uid and group, and the
                    // group id is returned in outputObject. If "group" is missing, the id has
                    // already been set by the time the JSONException leads to CODE_SERVER_ERROR.
                    JSONObject userData = json.getJSONObject("data");
                    SummaryUserData summaryUserData = SummaryUserData.getInstance(context);
                    summaryUserData.setId(userData.getString("uid"));
                    String groupId = userData.getString("group");
                    summaryUserData.setGroupId(groupId);
                    outputObject = groupId;
                    break;

                default:
                    errorMessage = json.optString("message");
                    result = IServerQueryListener.CODE_OTHER_ERRORS;
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = IServerQueryListener.CODE_SERVER_ERROR;
        }

        return result;
    }

    /**
     * Reads the top-level object in a single pass, so the order of its fields decides the result.
     * isError starts true, so a "data" array that comes before "status" is skipped. Example:
     * stored 1400 and {"status":"200","last_update":1500,"data":[...]} parses the list and stores
     * 1500. Stored 1500 with the same reply skips "data" and returns null.
     */
    private List<ElectronRemain> getRemainsFromStream(JsonReader jsonReader) throws IOException {
        List<ElectronRemain> remains = null;
        // -1 means no last_update was seen, and in that case no timestamp is written after
        // parsing.
        long lastUpdate = -1;
        boolean isError = true;

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(context);

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            switch (name) {

                case "status":
                    String statusStr = jsonReader.nextString();
                    // A "status" that appears after last_update resets isError and overrides the
                    // unchanged-timestamp check.
                    if (!"200".equalsIgnoreCase(statusStr)) {
                        isError = true;
                    } else {
                        isError = false;
                    }
                    break;

                case "error":
                    if (jsonReader.peek() != JsonToken.NULL) {
                        // A non-null error stops parsing at once, and getRemains handles the
                        // exception.
                        throw new IllegalStateException(jsonReader.nextString());
                    }
                    break;

                case "message":
                    if (jsonReader.peek() != JsonToken.NULL) {
                        errorMessage = jsonReader.nextString();
                    }
                    break;

                case "last_update":
                    // An equal stored value means the list has not changed since the last
                    // download, so the following "data" is skipped.
                    lastUpdate = jsonReader.nextLong();
                    long lastUpdateStored = sharedPreferencesHelper.readLong("remains_last_update");
                    if(lastUpdateStored == lastUpdate) {
                        isError = true;
                    }
                    break;

                case "data":
                    if (!isError) {
                        remains = new ArrayList<>();
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            ElectronRemain remain = new ElectronRemain();
                            jsonReader.beginObject();
                            while (jsonReader.hasNext()) {
                                if(jsonReader.peek() != JsonToken.NULL) {
                                    name = jsonReader.nextName();
                                    // Null values and unknown keys are skipped, which leaves that
                                    // field of the ElectronRemain unset.
                                    if(jsonReader.peek() != JsonToken.NULL) {
                                        switch (name) {

                                            case "category_id":
                                                remain.setCategoryId(jsonReader.nextString());
                                                break;

                                            case "category_name":
                                                remain.setCategoryName(jsonReader.nextString());
                                                break;

                                            case "code":
                                                remain.setCode(jsonReader.nextString());
                                                break;

                                            case "product":
                                                remain.setProduct(jsonReader.nextString());
                                                break;

                                            case "price":
                                                remain.setPrice(jsonReader.nextDouble());
                                                break;

                                            case "measure":
                                                remain.setMeasure(jsonReader.nextString());
                                                break;

                                            case "count":
                                                remain.setCount(jsonReader.nextDouble());
                                                break;

                                            case "store":
                                                remain.setStore(jsonReader.nextString());
                                                break;

                                            case "description":
                                                remain.setDescription(jsonReader.nextString());
                                                break;

                                            default:
                                                jsonReader.skipValue();
                                                break;
                                        }
                                    } else {
                                        jsonReader.skipValue();
                                    }
                                } else {
                                    jsonReader.skipValue();
                                }
                            }
                            jsonReader.endObject();
                            Log.d("remain", remain.toString());
                            remains.add(remain);
                        }
                        jsonReader.endArray();

                        // The timestamp is stored only after the whole array is parsed, so a
                        // failure partway through keeps the old value and the next call does not
                        // skip the list.
                        if(lastUpdate > -1) {
                            sharedPreferencesHelper.writeLong("remains_last_update", lastUpdate);
                        }
                    } else {
                        jsonReader.skipValue();
                    }
                    break;

                default:
                    jsonReader.skipValue();
                    break;
            }
        }
        jsonReader.endObject();

        return remains;
    }

    /**
     * Returns a new mutable list on each call, so callers can append their own pairs. Login and
     * password are taken as stored in SummaryUserData, and the key comes from MenuStore's server
     * parameters.
     */
    private List<Pair<String, String>> createCommonParams() {
        List<Pair<String, String>> params = new ArrayList<>();
        SummaryUserData summaryUserData = SummaryUserData.getInstance(context);
        params.add(new Pair<>("login", summaryUserData.getLogin()));
        params.add(new Pair<>("password", summaryUserData.getPassword()));
        params.add(new Pair<>("key", MenuStore.getInstance(context).getServerParameters().getAppKey()));

        return params;
    }

    /**
     * first_name, phone and email are required through getString, while uid and last_name default
     * to empty strings. A missing required field returns false and nothing is saved. The user is
     * saved with isAuth true.
     */
    private boolean saveUserData(JSONObject data, String login, String password, boolean hasTemporaryPassword) {
        boolean isSaved = true;
        try {
            String uid = data.optString("uid");
            String firstName = data.getString("first_name");
            String lastName = data.optString("last_name");
            String phone = data.getString("phone");
            String email = data.getString("email");
            boolean isAuth = true;
            saveUserData(uid, login, password, firstName,
                    lastName, phone, email, isAuth, hasTemporaryPassword);
        } catch (JSONException e) {
            e.printStackTrace();
            isSaved = false;
        }
        return isSaved;
    }

    private void saveUserData(String uid, String login, String password, String firstName,
                              String lastName, String phone, String email, boolean isAuth, boolean hasTemporaryPassword) {
        ElectronUserData userData = new ElectronUserData();
        userData.setId(uid);
        userData.setLogin(login);
        // Callers pass the plain password, so it is hashed here before being stored.
        userData.setPasswordMd5(SomeMethods.md5Hash(password));
        userData.setFirstName(firstName);
        userData.setLastName(lastName);
        userData.setPhone(phone);
        userData.setEmail(email);
        userData.setAuth(isAuth);
        userData.setTemporaryPassword(hasTemporaryPassword);
        userData.save(context);
    }
}
