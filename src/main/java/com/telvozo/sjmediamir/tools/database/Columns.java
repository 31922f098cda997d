/*
 * Keeps every SQLite table name and column name the app uses as string constants, so that a name
 * is spelled in one place. Single column names are declared first, and some of them, such as ID,
 * NAME, DATE and IS_SENT, are shared by several tables. Table names follow, and each table then
 * gets an array that lists its columns in a fixed order. The arrays are built from the single-name
 * constants, so renaming a column string changes every array that holds it.
 */
package com.telvozo.sjmediamir.tools.database;

/**
 * In this file predefined (java code side) names of the columns
 * of the database table are stored
 *
 */
public abstract class Columns {

    //THIS COLUMN IS CREATED AUTOMATICALLY BY SQLITE
    public static final String ROW_ID = "rowid";

    /**
     * ID is listed in seven of the thirteen column arrays; SweetTeaOrders lists both ROW_ID and
     * ID, with ID placed last.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IS_SENT = "is_sent";
    public static final String SEND_TIME = "send_time";
    public static final String TOOLS_IDS = "tools_ids";
    public static final String OTHER_PERSON = "other_person";
    /**
     * DATE is shared by the Reports, NotificationTags, SweetTeaOrders and SweetTeaDates arrays, so
     * changing this string renames that column in all four tables.
     */
    public static final String DATE = "date";
    public static final String ACTION_CONFIRMED = "action_confirmed";
    public static final String ACTION_ID = "action_id";
    /**
     * FILE_NAME is the first entry of both UPDATE_TIMES_COLUMN_NAMES and FIELDS_INFO_COLUMN_NAMES.
     */
    public static final String FILE_NAME = "file_name";
    public static final String UPDATE_TIME = "update_time";
    public static final String SERVER_UPDATE_TIME = "server_update_time";
    public static final String SERVER_FILE_SIZE = "server_file_size";
    public static final String LOCAL = "local";
    /**
     * TAG is used by both the NotificationTags and PhotoInfos arrays.
     */
    public static final String TAG = "tag";
    public static final String TEXT = "text";
    public static final String USER_CHOICE = "user_choice";
    public static final String IS_SHOWN = "is_shown";

    public static final String PHOTO = "photo";
    /**
     * The stored strings of the three flags here drop the "is_" prefix that their constant names
     * carry, so SQL must be built from the constants and not from the Java names.
     */
    public static final String IS_DELETED = "deleted";
    public static final String IS_FORCIBLY_ADDED = "forcibly_added";
    public static final String IS_FORCIBLY_DELETED = "forcibly_deleted";
    public static final String INVENTORY_NUMBER = "inventory_number";

    public static final String CODE = "code";
    public static final String PRICE = "price";
    public static final String ORDER_COUNT = "order_count";
    public static final String LEFT_IN_SHOP = "left_in_shop";
    public static final String ORDER_UNIT = "order_unit";
    public static final String COUNT = "count";
    public static final String PRODUCT = "product";
    public static final String USER_NOTE = "user_note";
    public static final String BASKET_ID = "basket_id";
    public static final String MEASURE = "measure";
    public static final String STORE = "store";
    public static final String DESCRIPTION = "description";
    public static final String CREATED_AND_MOVED = "created_and_moved";
    public static final String MOVED_FROM_EXISTS = "moved_from_exists";
    public static final String DEPARTMENT_ID = "department_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";


    public static final String DATE_OF_BIRTH = "date_of_birth";
    public static final String COMMENT = "comment";
    public static final String CHILD_ID = "child_id";
    public static final String LOCATION_NAME = "location_name";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String AGE = "age";
    public static final String PARENT_ID = "parent_id";

    public static final String ITEM_ID = "item_id";
    public static final String XML_NAME = "xml_name";
    public static final String HAS_HOVER = "has_hover";

    public static final String FIELD_ID = "field_id";
    public static final String CONSECUTIVE_NUMBER = "consecutive_number";
    public static final String TYPE = "type";
    public static final String VALUE = "value";

    /**
     * Table names are in CamelCase, while every column string in this class is lower snake_case.
     */
    public static final String REMAINS_TABLE_NAME = "Remains";
    public static final String UPDATE_TIMES_TABLE_NAME = "UpdateTimes";
    public static final String NOTIFICATIONS_TABLE_NAME = "Notifications";
    public static final String TOOLS_TABLE_NAME = "Tools";
    public static final String REPORTS_TABLE_NAME = "Reports";
    public static final String NOTIFICATION_TAGS_TABLE_NAME = "NotificationTags";
    public static final String HELP_OVERLAYS_TABLE_NAME = "HelpOverlays";
    public static final String SWEET_TEA_ORDERS_TABLE_NAME = "SweetTeaOrders";
    public static final String SWEET_TEA_DATES_TABLE_NAME = "SweetTeaDates";
    public static final String PHOTO_INFOS_TABLE_NAME = "PhotoInfos";
    public static final String CHILDREN_INFOS_TABLE_NAME = "ChildrenInfos";
    public static final String ITEMS_INFO_TABLE_NAME = "ItemsInfo";
    public static final String FIELDS_INFO_TABLE_NAME = "FieldsInfo";

    /**
     * The arrays below hold names only, not column types; the position of each name is the order
     * in which the columns are listed for that table.
     */
    public static final String[] UPDATE_TIMES_COLUMN_NAMES = new String[] {
            FILE_NAME, UPDATE_TIME, SERVER_UPDATE_TIME, SERVER_FILE_SIZE, LOCAL
    };

    public static final String[] NOTIFICATIONS_COLUMN_NAMES = new String[] {
            ID, IS_SENT, SEND_TIME
    };

    public static final String[] TOOLS_COLUMN_NAMES = new String[] {
            ID, NAME, INVENTORY_NUMBER, PHOTO, IS_DELETED, IS_FORCIBLY_ADDED, IS_FORCIBLY_DELETED
    };

    public static final String[] REPORTS_COLUMN_NAMES = new String[] {
            ID, ACTION_ID, TOOLS_IDS, OTHER_PERSON, DATE, ACTION_CONFIRMED, IS_SENT
    };

    public static final String[] NOTIFICATION_TAGS_COLUMN_NAMES = new String[] {
            TAG, TEXT, USER_CHOICE, DATE
    };

    public static final String[] HELP_OVERLAYS_COLUMN_NAMES = new String[] {
            ID, IS_SHOWN
    };

    /**
     * This is the only array that contains ROW_ID. It has fifteen entries, ending with
     * DEPARTMENT_ID and then ID.
     */
    public static final String[] SWEET_TEA_ORDERS_COLUMN_NAMES = new String[] {
            ROW_ID, CODE, NAME, PRICE, ORDER_COUNT, LEFT_IN_SHOP, ORDER_UNIT, USER_NOTE,
            DATE, IS_SENT, BASKET_ID, CREATED_AND_MOVED, MOVED_FROM_EXISTS, DEPARTMENT_ID, ID
    };

    /**
     * SweetTeaDates shares BASKET_ID and DATE with SweetTeaOrders.
     */
    public static final String[] SWEET_TEA_DATES_COLUMN_NAMES = new String[] {
            ID, DATE, BASKET_ID
    };

    /**
     * PhotoInfos has nine columns, among them CHILD_ID and the LATITUDE and LONGITUDE pair.
     */
    public static final String[] PHOTO_INFOS_COLUMN_NAMES = new String[] {
            ID, NAME, COMMENT, CHILD_ID, TAG, LOCATION_NAME, LATITUDE, LONGITUDE, AGE
    };

    public static final String[] CHILDREN_INFOS_COLUMN_NAMES = new String[] {
            ID, NAME, DATE_OF_BIRTH, PARENT_ID
    };

    /**
     * ITEM_ID comes first here, and the generic ID is not part of this table.
     */
    public static final String[] ITEMS_INFO_COLUMN_NAMES = new String[] {
            ITEM_ID, XML_NAME, HAS_HOVER
    };

    /**
     * FieldsInfo has no ID column; its five entries start with FILE_NAME and FIELD_ID.
     */
    public static final String[] FIELDS_INFO_COLUMN_NAMES = new String[] {
            FILE_NAME, FIELD_ID, CONSECUTIVE_NUMBER, TYPE, VALUE
    };

    /**
     * Remains has no ID column, and CODE is its first entry.
     */
    public static final String[] REMAINS_COLUMN_NAMES = new String[] {
            CODE, PRODUCT, PRICE, MEASURE, COUNT, STORE, DESCRIPTION, CATEGORY_ID, CATEGORY_NAME
    };
}
