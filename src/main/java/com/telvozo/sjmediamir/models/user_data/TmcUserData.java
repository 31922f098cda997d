/*
 * Singleton that keeps the inventory-ledger user settings (user id, user directory and firm
 * directory) in SharedPreferences and generates inventory numbers of the form userId_toolId.
 * getLastToolId first scans the tools in the database for the highest tool id carrying this user's
 * prefix. When none is found, it falls back to the stored "user_last_tool_id".
 * getNextInventoryNumber adds one to that value without storing it. incrementLastToolId must be
 * called once the number has been used, so that the next call returns a new number.
 */
package com.telvozo.sjmediamir.models.user_data;

import android.content.Context;

import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * Элементы данных для ведомости учета ТМЦ
 */
public class TmcUserData{

    private static TmcUserData singleton;
    private Context context;
    private SharedPreferencesHelper sharedPreferencesHelper;

    private String userId;
    private String userDirectory;
    private String firmDirectory;

    private Integer lastToolId;

    private TmcUserData(Context context) {
        this.context = context;
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    public static TmcUserData getInstance(Context context) {

        if (singleton == null) {
            // The singleton lasts for the whole process, so it holds the application context
            // rather than the Context it was given.
            singleton = new TmcUserData(context.getApplicationContext());
        }

        return singleton;
    }

    public String getUserId() {

        if (userId == null) {
            userId = sharedPreferencesHelper.readString("user_id");
        }

        // Pads the id to three digits: "5" becomes "005", while ids of three or more digits are
        // left as they are. Only the cached field is padded; the preference keeps the value as
        // written.
        if (userId != null) {
            // всегда трехзначный код
            while (userId.length() < 3) {
                userId = "0" + userId;
            }
        }

        return userId;
    }

    public void setUserId(String userId) {
        sharedPreferencesHelper.writeString("user_id", userId);

        this.userId = userId;
    }

    public String getUserDirectory() {

        if (userDirectory == null) {
            userDirectory = sharedPreferencesHelper.readString("user_dir");
        }

        return userDirectory;
    }

    public void setFirmDirectory(String firmDirectory) {
        sharedPreferencesHelper.writeString("user_firm_dir", firmDirectory);

        this.firmDirectory = firmDirectory;
    }

    public String getFirmDirectory() {

        if (firmDirectory == null) {
            firmDirectory = sharedPreferencesHelper.readString("user_firm_dir");
        }

        return firmDirectory;
    }

    public void setUserDirectory(String userDirectory) {
        sharedPreferencesHelper.writeString("user_dir", userDirectory);

        this.userDirectory = userDirectory;
    }

    // получить последний сгенерированный уникальный номер для его ТМЦ
    public int getLastToolId() {

        // Loaded once per instance. A nonzero value from the database wins and is written back to
        // preferences. A database result of 0 (no tools, or none with this user's prefix) falls
        // back to the stored int.
        if (lastToolId == null) {

            lastToolId = getLastUserToolIdFromDb();

            if (lastToolId == 0) {
                lastToolId = sharedPreferencesHelper.readInt("user_last_tool_id");
            } else {
                setLastToolId(lastToolId);
            }
        }

        return lastToolId;
    }

    // получить последний сгенерированный уникальный номер для его ТМЦ из БД
    private int getLastUserToolIdFromDb() {

        int lastUserToolId = 0;

        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        ArrayList<Tool> tools = databaseHelper.getToolsArray(databaseHelper.getAllTools());

        if (tools.size() != 0) {

            String userId = getUserId();

            // инвентарный номер составной - user_id_tool_id. Ищем максимальное значение tool_id среди своих ТМЦ
            ArrayList<Integer> ids = new ArrayList<>();
            for (Tool tool : tools) {
                // Example: "005_012" splits into ["005", "012"]. With user id "005" the prefix
                // matches, so 12 is collected. The comparison uses the padded id. A number without
                // "_" makes values[1] throw, and the same catch logs that error and skips the
                // tool.
                String[] values = tool.getInventoryNumber().split("_");
                if (values[0].equalsIgnoreCase(userId)) {
                    try {
                        ids.add(Integer.parseInt(values[1]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (ids.size() != 0) {
                for (Integer id : ids) {
                    // Keeps the largest collected id; it stays 0 when nothing matched, which
                    // getLastToolId treats as "not found".
                    if (id != null && id > lastUserToolId) {
                        lastUserToolId = id;
                    }
                }
            }
        }

        return lastUserToolId;
    }

    // обновить последний сгенерированный номер
    public void incrementLastToolId() {
        // Reads the field directly, so getLastToolId (or getNextInventoryNumber) must have run
        // first. Until then the field is null, and unboxing it throws.
        setLastToolId(lastToolId + 1);
    }

    // установить значение последнего номера
    private void setLastToolId(int lastToolId) {
        this.lastToolId = lastToolId;
        sharedPreferencesHelper.writeInt(
                "user_last_tool_id", lastToolId);
    }

    // получить следующий номер для ТМЦ, добавление ТМЦ с которым запущено пользователем
    public String getNextInventoryNumber() {

        // Example: user id "5" and last tool id 9 give "005_010". Nothing is stored here, so
        // repeated calls return the same number until incrementLastToolId runs.
        String userId = getUserId();

        // всегда трехзначный код
        String nextToolId = String.valueOf(getLastToolId() + 1);
        while (nextToolId.length() < 3) {
            nextToolId = "0" + nextToolId;
        }

        return userId + "_" + nextToolId;
    }
}
