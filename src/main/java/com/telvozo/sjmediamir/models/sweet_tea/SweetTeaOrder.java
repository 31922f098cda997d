/*
 * Holds one line of an order. It records the product code, name and price, the quantities as
 * doubles so that fractional amounts fit, the unit and a user note. It also records the sent flag,
 * a date and a dateId, and basket and department ids. The long constructor sets up a new line but
 * leaves id, date and the sent flag unset, with dateId at NOT_SENT_DATE_ID.
 */
package com.telvozo.sjmediamir.models.sweet_tea;

public class SweetTeaOrder
{
    /**
     * dateId starts at this value. setSent never changes dateId, so the sent flag and this id are
     * stored independently.
     */
    public static final int NOT_SENT_DATE_ID = -1;
    
    private String id;
    /**
     * This field stays NOT_SENT_DATE_ID until setDateId is called.
     */
    private int dateId = NOT_SENT_DATE_ID;
    private String code;
    private String name;
    /**
     * Price and the quantity fields are doubles, so fractional counts such as 0.5 are kept as
     * given.
     */
    private double price;
    private double orderCount;
    private double leftInShop;
    private String orderUnit;
    private String userNote;
    private boolean isSent;
    private String date;
    private String basketId;
    private double createdAndMoved;
    private String departmentId;
    private double movedFromExists;


    /**
     * The no-argument constructor leaves every field at its default so that setters can fill it in
     * one by one.
     */
    public SweetTeaOrder()
    {
    }

    /**
     * The constructor does not touch id, date, isSent or dateId. Those keep null, null, false and
     * NOT_SENT_DATE_ID respectively until their setters run.
     */
    public SweetTeaOrder(String code, String name, double price, double orderCount, double leftInShop, String orderUnit,
                         String userNote, String basketId, double createdAndMoved, double movedFromExists,
                         String departmentId)
    {
        this.code = code;
        this.name = name;
        this.price = price;
        this.orderCount = orderCount;
        this.leftInShop = leftInShop;
        this.orderUnit = orderUnit;
        this.userNote = userNote;
        this.basketId = basketId;
        this.createdAndMoved = createdAndMoved;
        this.movedFromExists = movedFromExists;
        this.departmentId = departmentId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public double getOrderCount()
    {
        return orderCount;
    }

    public void setOrderCount(double orderCount)
    {
        this.orderCount = orderCount;
    }

    public double getLeftInShop()
    {
        return leftInShop;
    }

    public void setLeftInShop(double leftInShop)
    {
        this.leftInShop = leftInShop;
    }

    public String getOrderUnit()
    {
        return orderUnit;
    }

    public void setOrderUnit(String orderUnit)
    {
        this.orderUnit = orderUnit;
    }

    public String getUserNote()
    {
        return userNote;
    }

    public void setUserNote(String userNote)
    {
        this.userNote = userNote;
    }

    public boolean isSent()
    {
        return isSent;
    }

    public void setSent(boolean sent)
    {
        isSent = sent;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public int getDateId()
    {
        return dateId;
    }

    public void setDateId(int dateId)
    {
        this.dateId = dateId;
    }

    public String getBasketId()
    {
        // An empty basket id is reported as null, so callers only need a null test. The field
        // itself still holds "" if that was set.
        if(basketId != null && basketId.length() == 0) return null;
        
        return basketId;
    }

    public void setBasketId(String basketId)
    {
        this.basketId = basketId;
    }
    
    public double getCreatedAndMoved()
    {
        return createdAndMoved;
    }

    public void setCreatedAndMoved(double createdAndMoved)
    {
        this.createdAndMoved = createdAndMoved;
    }

    public String getDepartmentId()
    {
        return departmentId;
    }

    public void setDepartmentId(String departmentId)
    {
        this.departmentId = departmentId;
    }

    public double getMovedFromExists()
    {
        return movedFromExists;
    }

    public void setMovedFromExists(double movedFromExists)
    {
        this.movedFromExists = movedFromExists;
    }
}
