/*
 * Turns a cursor of sweet tea order rows into a semicolon-separated CSV report, or into a JSON
 * array of the same rows. createCsvFile names the file after the device id and the order time,
 * builds the text in getCsvString and passes both to the base class for writing. The CSV starts
 * with lines for device id, surname and order time, then a header row and one line per row.
 * titleVersion 0 gives the older five-column layout and 1 gives the eight-column layout.
 */
package com.telvozo.sjmediamir.tools.reporters;

import android.content.Context;
import android.database.Cursor;

import com.telvozo.sjmediamir.tools.DeviceDataHandler;
import com.telvozo.sjmediamir.tools.SomeMethods;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// class for creating reports about sweet tea orders
public class SweetTeaReporter extends Reporter
{
    private static final String[] titleOld={"Код", "Название", "Заказ", "Осталось", "Примечание"};

    /**
     * Header for titleVersion 1; its three extra columns sit between "Осталось" and "Примечание",
     * in the same order the row cells are written.
     */
    private static final String[] title={"Код", "Название", "Заказ", "Осталось", "Создано новых", "Перемещено",
            "Идентификатор отдела", "Примечание"};

    private Context context;


    public SweetTeaReporter(Context context)
    {
        this.context=context;
    }


    public File createCsvFile(Cursor cursor, String userLastName, String time, String outDirName, int titleVersion)
    {
        DeviceDataHandler dataHandler=new DeviceDataHandler(context);
        String deviceId=dataHandler.getDeviceId("unknown");
        // For example, device id "A1" and time "t" give "A1_t", which the base class writes as
        // "A1_t.csv".
        String fileName=deviceId+"_"+time;
        if (outDirName==null)
            outDirName="../data";
        return protectedCreateCsvFile(context, fileName, getCsvString(cursor, userLastName, time, titleVersion),
                outDirName);
    }


    /**
     * Returns null for a null cursor. Any titleVersion other than 0 or 1 writes no header row and
     * gives rows in the five-column shape.
     */
    private String getCsvString(Cursor cursor, String userLastName, String time, int titleVersion)
    {
        if (cursor==null)
            return null;

        String csvString="Id устройства;"+new DeviceDataHandler(context).getDeviceId("unknown")+"\n";
        csvString+="Фамилия;"+userLastName+"\n";
        csvString+="Время заказа;"+time+"\n\n";

        switch (titleVersion)
        {
            case 0:
                csvString+=getTitle(titleOld);
                break;
            case 1:
                csvString+=getTitle(title);
                break;
        }

        // Rewinds so every row is read whatever the cursor's position. On an empty cursor
        // isAfterLast is already true, so only the preamble and header are returned.
        cursor.moveToFirst();

        int colIndexCode=cursor.getColumnIndex("code");
        int colIndexName=cursor.getColumnIndex("name");
        int colIndexOrdered=cursor.getColumnIndex("order_count");
        int colIndexLeft=cursor.getColumnIndex("left_in_shop");
        int colIndexUserNote=cursor.getColumnIndex("user_note");
        int colIndexCreatedAndMoved=cursor.getColumnIndex("created_and_moved");
        int colIndexMoved=cursor.getColumnIndex("moved_from_exists");
        int colIndexShopId=cursor.getColumnIndex("department_id");

        while (!cursor.isAfterLast())
        {
            csvString+=SomeMethods.notNull(cursor.getString(colIndexCode))+";";
            csvString+=SomeMethods.notNull(cursor.getString(colIndexName))+";";
            // Counts are written as doubles, so 3 appears as "3.0".
            csvString+=String.valueOf(cursor.getDouble(colIndexOrdered))+";";
            csvString+= String.valueOf(cursor.getDouble(colIndexLeft))+";";
            switch (titleVersion)
            {
                case 1:
                    csvString+=String.valueOf(cursor.getDouble(colIndexCreatedAndMoved))+";";
                    csvString+=String.valueOf(cursor.getDouble(colIndexMoved))+";";
                    csvString+=SomeMethods.notNull(cursor.getString(colIndexShopId))+";";
                    break;
            }
            csvString+=SomeMethods.notNull(cursor.getString(colIndexUserNote))+"\n";
            cursor.moveToNext();
        }

        return csvString;
    }


    /**
     * Unlike the CSV, every value is read with getString, so numbers keep the cursor's text form,
     * and name and department are left out. A JSONException is only logged, and the object is
     * still added.
     */
    public JSONArray createJsonArray(Cursor cursor)
    {
        cursor.moveToFirst();

        int colIndexCode=cursor.getColumnIndex("code");
        int colIndexUserNote=cursor.getColumnIndex("user_note");
        int colIndexOrdered=cursor.getColumnIndex("order_count");
        int colIndexLeft=cursor.getColumnIndex("left_in_shop");
        int colIndexCreatedAndMoved=cursor.getColumnIndex("created_and_moved");
        int colIndexMoved=cursor.getColumnIndex("moved_from_exists");

        JSONArray jsonArray=new JSONArray();
        while (!cursor.isAfterLast())
        {
            JSONObject jsonObject=new JSONObject();
            try
            {
                jsonObject.put("code", cursor.getString(colIndexCode));
                jsonObject.put("user_note", cursor.getString(colIndexUserNote));
                jsonObject.put("order_count", cursor.getString(colIndexOrdered));
                jsonObject.put("left_in_shop", cursor.getString(colIndexLeft));
                jsonObject.put("created_and_moved", cursor.getString(colIndexCreatedAndMoved));
                jsonObject.put("moved_from_exists", cursor.getString(colIndexMoved));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);

            cursor.moveToNext();
        }

        return jsonArray;
    }


    /**
     * Joins the columns with ";" and turns the last separator into a newline, e.g. {"A", "B"}
     * gives "A;B\n"; the array needs at least one column.
     */
    private String getTitle(String[] title)
    {
        String titleStr="";
        for (String column : title)
            titleStr+=column+";";
        titleStr=titleStr.substring(0, titleStr.length()-1)+"\n";
        return titleStr;
    }
}
