/*
 * Holds one tool-movement record: an action code, the other person, a date string, confirmed and
 * sent flags, and the tools involved. The tools may be held as full Tool objects or only as a list
 * of inventory numbers. getInventoryNumbers prefers numbers taken from the tools and falls back to
 * the stored list. toPriceListRowElements and parsePriceListRowElements convert the tool list to
 * and from rows, with the name in column 0 and the inventory number in column 1.
 */
package com.telvozo.sjmediamir.models.tool;

import com.telvozo.sjmediamir.models.table.TableRowElement;
import com.telvozo.sjmediamir.tools.DateFormatter;

import java.util.ArrayList;

/**
 * Описывает действие с ТМЦ, включая список задействованных ТМЦ
 */
public class ToolsReport {

    public final static int ACTION_INCORRECT = -1;
    public final static int ACTION_GET_TOOL = 1;
    public final static int ACTION_GIVE_TOOL = 2;
    public final static int ACTION_ADD_TOOL = 3;
    public final static int ACTION_FORCIBLY_ADD = 5;
    public final static int ACTION_FORCIBLY_DEL = 6;

    private long id;
    /**
     * Starts as ACTION_INCORRECT, so a report whose action was never set can be told apart from a
     * real action.
     */
    private int actionId = ACTION_INCORRECT;
    private String otherPerson;
    private String date;
    private boolean isConfirmed;
    private boolean isSend;
    private ArrayList<Tool> tools;
    private ArrayList<String> inventoryNumbers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getActionId() {
        return actionId;
    }

    /**
     * Takes a boxed Integer so that a null input maps to ACTION_INCORRECT instead of failing on
     * unboxing.
     */
    public void setActionId(Integer actionId) {
        if (actionId == null) {
            this.actionId = ACTION_INCORRECT;
        } else {
            this.actionId = actionId;
        }
    }

    public void setInventoryNumbers(ArrayList<String> inventoryNumbers) {
        this.inventoryNumbers = inventoryNumbers;
    }

    /**
     * Builds a new list from the tools' numbers. If tools is null or empty, it returns the stored
     * inventoryNumbers list itself, which may be null. Example: tools numbered "005_001" and
     * "005_002" give that pair; with no tools and a stored list ["005_003"], the stored list is
     * returned.
     */
    public ArrayList<String> getInventoryNumbers() {

        ArrayList<String> inventoryNumbers = new ArrayList<>();

        if (tools != null) {
            for (Tool tool : tools) {
                inventoryNumbers.add(tool.getInventoryNumber());
            }
        }

        if (inventoryNumbers.size() == 0) {
            inventoryNumbers = this.inventoryNumbers;
        }

        return inventoryNumbers;
    }

    public ArrayList<Tool> getTools() {
        return tools;
    }

    public void setTools(ArrayList<Tool> tools) {
        this.tools = tools;
    }

    /**
     * Replaces any existing tools with a new one-element list, whereas addTool appends and only
     * creates the list when it is missing.
     */
    public void setTool(Tool tool) {
        tools = new ArrayList<>();
        tools.add(tool);
    }

    public void addTool(Tool tool) {
        if (tools == null) {
            tools = new ArrayList<>();
        }

        tools.add(tool);
    }

    public String getOtherPerson() {
        return otherPerson;
    }

    public void setOtherPerson(String otherPerson) {
        this.otherPerson = otherPerson;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Stamps the current moment as text in the pattern yyyy-MM-dd HH:mm:ss, replacing any date
     * already set.
     */
    public void setNowDate () {

        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setNow();

        this.date = dateFormatter.getDateStr("yyyy-MM-dd HH:mm:ss");
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    /**
     * Returns an empty list, not null, when tools is null or empty. Only name and inventory number
     * are written; the forced-action flags are not.
     */
    public ArrayList<TableRowElement> toPriceListRowElements() {

        ArrayList<TableRowElement> tableRowElements = new ArrayList<>();

        if (tools != null) {

            for(Tool tool : tools) {
                TableRowElement tableRowElement = new TableRowElement();

                tableRowElement.addString(0, tool.getName());
                tableRowElement.addString(1, tool.getInventoryNumber());

                tableRowElements.add(tableRowElement);
            }
        }

        return tableRowElements;

    }

    /**
     * A null argument leaves the current tools unchanged; an empty list replaces them with an
     * empty list. Tools built here keep their default flags and have no photo URL.
     */
    public void parsePriceListRowElements(ArrayList<TableRowElement> tableRowElements) {

        if (tableRowElements != null) {

            tools = new ArrayList<>();

            for (TableRowElement tableRowElement : tableRowElements) {

                Tool tool = new Tool();

                tool.setName(tableRowElement.getString(0));
                tool.setInventoryNumber(tableRowElement.getString(1));

                tools.add(tool);
            }
        }
    }

}
