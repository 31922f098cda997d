package com.telvozo.sjmediamir.models.remains;

import com.telvozo.sjmediamir.models.menu.Item;

/**
 * One product remain of the Electron server, as kept in the Remains table. Its keys are the
 * table's column names; a remains_pattern html page shows them through "$KEY" tags.
 */
public class ElectronRemain {

    /**
     * Must match the cases in getValue; a key added here without a case always reads as null.
     */
    private static final String[] KEYS = new String[]{
            "code", "product", "price", "measure", "count", "store", "description", "category_id", "category_name"
    };

    private String code;
    private String product;
    private Double price;
    private String measure;
    private Double count;
    private String store;
    private String description;
    private String categoryId;
    private String categoryName;

    public static String[] getKeys() {
        // A copy, so callers cannot change the shared key list.
        return KEYS.clone();
    }

    /**
     * The value under one of the keys as text; null for an unknown key or a value that is not
     * set. The key must not be null.
     */
    public String getValue(String key) {
        // Keys match exactly and case-sensitively, so "Price" gives null, not the price.
        switch (key) {
            case "code":
                return code;
            case "product":
                return product;
            case "price":
                return numberToString(price);
            case "measure":
                return measure;
            case "count":
                return numberToString(count);
            case "store":
                return store;
            case "description":
                return description;
            case "category_id":
                return categoryId;
            case "category_name":
                return categoryName;
            default:
                return null;
        }
    }

    /**
     * Whole numbers are written without a fraction, so 150.0 reads "150".
     */
    private static String numberToString(Double number) {
        if (number == null) {
            return null;
        }
        // rint equals the value only for whole numbers, so 150.0 takes this branch and 150.5 does
        // not. NaN never equals itself and falls through to print "NaN".
        if (number == Math.rint(number)) {
            return String.valueOf(number.longValue());
        }
        // A value with a fraction keeps it, e.g. 12.5 reads "12.5".
        return String.valueOf(number);
    }

    /**
     * A copy of the parent item that stands for this remain: the remain's code is its id, so the
     * parent's remains_pattern page is filled with this remain's data.
     */
    public Item toItem(Item parent) {
        // parent must not be null. Only id, title, description and html type are replaced; every
        // other setting comes from the parent's clone.
        Item item = parent.clone();
        item.setId(code);
        item.setTitle(product);
        item.setDescription(description);
        item.setHtmlType(Item.HTML_TYPE_REMAINS_PATTERN);
        return item;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public Double getCount() {
        return count;
    }

    public void setCount(Double count) {
        this.count = count;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String toString() {
        return "ElectronRemain{code=" + code + ", product=" + product + ", price=" + price
                + ", measure=" + measure + ", count=" + count + ", store=" + store
                + ", description=" + description + ", categoryId=" + categoryId
                + ", categoryName=" + categoryName + "}";
    }
}
