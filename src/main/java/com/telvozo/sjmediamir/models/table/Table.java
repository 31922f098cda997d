/*
 * Models a table screen. It holds a type, column definitions in titles, rows of cell values, and
 * settings for mail, price, limit, button text, basket, output folder and photo. The string
 * setters parse text values into flags and numbers. Per-column lookups go through titles by index
 * or by db column name. The column count is the larger of the title count and the widest row.
 * setTypeWithParameters builds the associated menu item from XML, using the main menu from
 * MenuStore.
 */
package com.telvozo.sjmediamir.models.table;

import android.content.Context;
import android.support.annotation.NonNull;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.NumberParser;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.xml.table.TableRootXml;

import java.util.ArrayList;

public class Table
{
    /**
     * These are the recognised values for the type field.
     */
    public static final String TYPE_SWEET_TEA_ORDER = "sweet_tea_order";
    public static final String TYPE_SWEET_TEA_ORDER_JSON = "sweet_tea_order_json";
    public static final String TYPE_SWEET_TEA_ORDER_COPY = "sweet_tea_order_copy";
    public static final String TYPE_TOOLS = "tools";

    private String type;
    private Item associatedItem;

    private String recipientMail;
    private Integer additionalPrice;
    private Integer limit;
    private String description;
    private String okButtonText;
    private String basketId;
    private String outputDir;
    private ArrayList<TableTitleElement> titles;
    private ArrayList<TableRowElement> rows;
    private String priceSum;
    /**
     * The report version stays 0 unless a version is set or parsed.
     */
    private int reportVersion = 0;
    private boolean takePhoto;


    public boolean isTakePhoto()
    {
        return takePhoto;
    }

    public void setTakePhoto(boolean takePhoto)
    {
        this.takePhoto = takePhoto;
    }
    public void setTakePhoto(String takePhoto)
    {
        // Only "true" in any case enables photo taking; null or any other text disables it.
        setTakePhoto("true".equalsIgnoreCase(takePhoto));
    }

    public String getRecipientMail()
    {
        return recipientMail;
    }

    public void setRecipientMail(String recipientMail)
    {
        this.recipientMail = recipientMail;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getOkButtonText()
    {
        return okButtonText;
    }

    public void setOkButtonText(String okButtonText)
    {
        this.okButtonText = okButtonText;
    }

    public String getBasketId()
    {
        // An empty basket id is reported as null; the stored field keeps "".
        if(basketId != null && basketId.length() == 0) return null;
        
        return basketId;
    }

    public void setBasketId(String basketId)
    {
        this.basketId = basketId;
    }

    public String getOutputDir()
    {
        return outputDir;
    }

    public void setOutputDir(String outputDir)
    {
        this.outputDir = outputDir;
    }

    public String getPriceSum()
    {
        return priceSum;
    }

    public void setPriceSum(String priceSum)
    {
        this.priceSum = priceSum;
    }

    public int getReportVersion()
    {
        return reportVersion;
    }

    public void setReportVersion(int reportVersion)
    {
        this.reportVersion = reportVersion;
    }

    public void setReportVersion(String reportVersion)
    {
        // Null or non-integer text makes Integer.parseInt throw NumberFormatException. The stack
        // trace is printed and the version falls back to 0. For example, "2" gives 2 and "v2"
        // gives 0.
        try
        {
            this.reportVersion = Integer.parseInt(reportVersion);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            this.reportVersion = 0;
        }
    }

    public Integer getAdditionalPrice()
    {
        return additionalPrice;
    }

    public void setAdditionalPrice(Integer additionalPrice)
    {
        this.additionalPrice = additionalPrice;
    }

    public void setAdditionalPrice(String additionalPrice)
    {
        // The field holds whatever NumberParser.parseDecimal returns for the text.
        this.additionalPrice = NumberParser.parseDecimal(additionalPrice);
    }

    public Integer getLimit()
    {
        return limit;
    }

    public void setLimit(Integer limit)
    {
        this.limit = limit;
    }

    public void setLimit(String limit)
    {
        this.limit = NumberParser.parseDecimal(limit);
    }

    public ArrayList<TableTitleElement> getTitles()
    {
        return titles;
    }

    public void setTitles(ArrayList<TableTitleElement> titles)
    {
        this.titles = titles;
    }

    /**
     * Places a title at column i, padding with nulls as needed, so titles can arrive in any order.
     * For example, with an empty list and i = 2, the list becomes [null, null, null] and slot 2 is
     * then replaced, giving [null, null, e]. i must be non-negative.
     */
    public void addTitleElement(int i, TableTitleElement tableTitleElement)
    {
        if(titles == null) titles = new ArrayList<>();
        while(i >= titles.size()) titles.add(null);
        // The slot is removed before inserting so that the element replaces the old one instead of
        // shifting later columns to the right.
        titles.remove(i);
        titles.add(i, tableTitleElement);
    }

    /**
     * Returns the index of the title column with this db column name, ignoring case, or -1.
     */
    public int getColumnIndexByDbColumnName(@NonNull String dbColumnName)
    {
        int result = -1;

        if(titles != null)
        {
            TableTitleElement title;

            for (int i = 0; i < titles.size(); i++)
            {
                title = titles.get(i);
                // The comparison is called on the argument, so a title with a null db column name
                // simply does not match. With duplicate names, the lowest index is returned.
                if (dbColumnName.equalsIgnoreCase(title.getDbColumnName()))
                {
                    result = i;
                    break;
                }
            }
        }

        return result;
    }

    public TableTitleElement getTableTitleElement(int i)
    {
        TableTitleElement result = null;

        try
        {
            // An index outside the list, negative or too large, prints the stack trace and returns
            // null.
            result = titles.get(i);
        }
        catch (IndexOutOfBoundsException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public ArrayList<TableRowElement> getRows()
    {
        return rows;
    }

    public void setRows(ArrayList<TableRowElement> rows)
    {
        this.rows = rows;
    }

    public void addRow(TableRowElement rowElement)
    {
        // The row list is created on the first addRow, so getRows stays null until then.
        if(rows == null) rows = new ArrayList<>();
        rows.add(rowElement);
    }

    public int getColumnsCount()
    {
        int result = 0;

        // A row's width is its size(), which counts only non-negative cell indices. For example,
        // with titles of size 3 and rows of size 2 and 5, the result is 5.
        if(rows != null) for (TableRowElement rowElement : rows)
            if(rowElement.size() > result) result = rowElement.size();
        if(titles != null) result = Math.max(titles.size(), result);

        return result;
    }

    public int getRowsCount()
    {
        return rows == null ? 0 : rows.size();
    }

    public String getDefaultValue(int i)
    {
        // Returns null when there are no titles or i is past the last title.
        return titles != null && !(titles.size() == 0 | i >= titles.size()) ? titles.get(i).getDefaultValue() : null;
    }

    public String getDbColumnName(int i)
    {
        // The guard is the same as in getDefaultValue: null when there are no titles or i is past
        // the end.
        return titles != null && !(titles.size() == 0 | i >= titles.size()) ? titles.get(i).getDbColumnName() : null;
    }

    public Item getAssociatedItem()
    {
        return associatedItem;
    }

    /**
     * With no XML, the table gets an empty Item. Otherwise the item is built from the XML item
     * element against the main menu from the MenuStore singleton.
     */
    public void setTypeWithParameters(Context context, TableRootXml priceListXml)
    {
        if(priceListXml == null) associatedItem = new Item();
        else
        {
            associatedItem = Item.fromXml(priceListXml.item, MenuStore.getInstance(context).getMainMenu(), null);
        }

    }
}
