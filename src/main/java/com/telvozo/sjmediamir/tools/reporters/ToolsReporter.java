/*
 * Writes a CSV log of tool hand-over actions for the current user into "output/csv". Each
 * ToolsReport becomes one line per tool it carries, numbered by the report's position in the list.
 * The report's action id, other party, time and confirmation flag are repeated on every one of its
 * lines.
 */
package com.telvozo.sjmediamir.tools.reporters;

import android.content.Context;

import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.tool.ToolsReport;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.DateFormatter;

import java.io.File;
import java.util.ArrayList;

public class ToolsReporter extends Reporter
{
    private static final String[] title={"Номер п/п", "Действие", "Что передали", "Инвентаризационный номер", "Название фотографии",
            "Кому/От кого", "Время совершения действия", "Действие подтверждено"};

    private Context context;


    public ToolsReporter(Context context)
    {
        this.context=context;
    }


    public File createCsvFile(ArrayList<ToolsReport> reports)
    {
        TmcUserData tmcUserData=TmcUserData.getInstance(context);
        DateFormatter dateFormatter=new DateFormatter();
        dateFormatter.setNow();
        // The name is "report_", then the user id, then the current time in the pattern yyyy-MM-dd
        // HH-mm-ss, which contains no colons.
        String fileName="report_"+tmcUserData.getUserId()+"_"+dateFormatter.getDateStr("yyyy-MM-dd HH-mm-ss");
        return protectedCreateCsvFile(context, fileName, getCsvString(reports), "output/csv");
    }


    /**
     * A report without tools still gets one line, with three empty tool cells. Each tool after the
     * first adds a line that repeats the report's other cells.
     */
    private String getCsvString(ArrayList<ToolsReport> reports)
    {
        String userId= TmcUserData.getInstance(context).getUserId();
        String csvString="";
        csvString+=getTitle();
        for (int i=0; i<reports.size(); i++)
        {
            ToolsReport report=reports.get(i);
            String index=String.valueOf(i+1);
            String actionId=String.valueOf(report.getActionId());
            String otherPerson=report.getOtherPerson();
            String date=report.getDate();
            String confirmed= report.isConfirmed() ? "1" : "0";
            csvString+=index+";";
            csvString+=actionId+";";

            ArrayList<Tool> tools= report.getTools();
            if (tools!=null && tools.size()>0)
            {
                Tool tool=tools.get(0);
                csvString+=getToolInfoStr(tool);
            }
            else
            {
                csvString+=";;;";
            }

            // A missing other party is filled with the current user's id, and that value is also
            // used in the repeated lines below.
            if (otherPerson==null)
                otherPerson=userId;
            csvString+=otherPerson+";";
            csvString+=date+";";
            csvString+=confirmed+"\n";

            if (tools!=null)
                for (int j=1; j<tools.size(); j++)
                {
                    Tool tool=tools.get(j);
                    csvString+=index+";"+actionId+";";
                    csvString+=getToolInfoStr(tool);
                    csvString+= otherPerson+";"+date+";"+confirmed+"\n";
                }
        }
        return csvString;
    }


    /**
     * Produces three cells, each closed by ";": name, inventory number, and the photo URL, or
     * nothing when the URL is null.
     */
    private String getToolInfoStr(Tool tool)
    {
        String toolInfoStr="";
        toolInfoStr+=tool.getName()+";";
        toolInfoStr+=tool.getInventoryNumber()+";";
        String photoUrl=tool.getPhotoUrl();
        if (photoUrl!=null)
            toolInfoStr+=photoUrl;
        toolInfoStr+=";";
        return toolInfoStr;
    }


    /**
     * Joins the columns the same way as SweetTeaReporter.getTitle: the trailing ";" becomes a
     * newline.
     */
    private String getTitle()
    {
        String titleStr="";
        for (String column : title)
            titleStr+=column+";";
        titleStr=titleStr.substring(0, titleStr.length()-1)+"\n";
        return titleStr;
    }
}
