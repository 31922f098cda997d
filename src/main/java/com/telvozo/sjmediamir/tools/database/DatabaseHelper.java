/*
 * Keeps one shared SQLite database that is shipped as an asset and brought up to date step by step
 * in onUpgrade. It wraps each app table in query and write methods: update times of synced files,
 * notifications, tools and their reports, subscription tags, help overlays, sweet tea orders and
 * dates, photo, child, item and field infos, and remains. All reads use one readable handle and
 * all writes use one writable handle, both opened once in the private constructor, so callers must
 * get the object through getInstance. Most writes are upserts: an update by key, then, when no row
 * matched, an insert of the same values plus the key columns. Methods returning a Cursor move it
 * to the first row first, and some methods reach the server helper, the answers store and the
 * notification helper through the Context kept by getInstance.
 */
package com.telvozo.sjmediamir.tools.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;
import com.telvozo.sjmediamir.listeners.IProgressListener;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.models.LocationInfo;
import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.items_info.ItemInfo;
import com.telvozo.sjmediamir.models.photo_info.ChildInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoField;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoFields;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoTypeSwitcher;
import com.telvozo.sjmediamir.models.remains.ElectronRemain;
import com.telvozo.sjmediamir.models.subscriptions.SubscriptionTag;
import com.telvozo.sjmediamir.models.subscriptions.Subscriptions;
import com.telvozo.sjmediamir.models.sweet_tea.SweetTeaOrder;
import com.telvozo.sjmediamir.models.table.Table;
import com.telvozo.sjmediamir.models.table.TableRowElement;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.tool.ToolsReport;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.Constants;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.notifications.NotificationHelper;
import com.telvozo.sjmediamir.tools.server.ApiChooser;
import com.telvozo.sjmediamir.tools.server.ApiHelper;
import com.telvozo.sjmediamir.tools.server.ServerApi;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Extends SQLiteAssetHelper, which copies the prebuilt database from the app assets on first open
 * and calls onUpgrade when DATABASE_VERSION is above the version stored in the file. Tables such
 * as UpdateTimes are altered in onUpgrade but never created there, so they must already exist in
 * the asset database.
 */
public class DatabaseHelper extends SQLiteAssetHelper
{
	/**
	 * Created lazily inside the synchronized getInstance, so every caller in the process shares
	 * the same two database handles.
	 */
	private static DatabaseHelper singleton;

	/**
	 * Static and kept from the first call that passes a non-null Context; later contexts are
	 * ignored. It is used by ApiChooser, TmcUserData and NotificationHelper, so those paths need
	 * getInstance to have been called with a real Context.
	 */
	private static Context context;

	/**
	 * Both handles are opened once in the constructor and shared by every method. Upserts made
	 * inside a beginTransaction block on writableDatabase therefore join that transaction.
	 */
	private SQLiteDatabase readableDatabase;
	private SQLiteDatabase writableDatabase;

	/**
	 * Must match the name of the database file packed in the assets, because the asset helper
	 * copies that file under this name.
	 */
	private static final String DATABASE_NAME = "Constructor.db";
	/**
	 * Raising this number needs a matching "oldVersion <= N" block at the end of onUpgrade. For
	 * example, a device still on version 14 runs the blocks for 14, 15 and 16 in that order.
	 */
	private static final int DATABASE_VERSION = 17;

	/**
	 * SQLite has no boolean type, so flags are stored as these integers. Reads compare with ==
	 * TRUE, so any stored value other than 1 counts as false.
	 */
	private static final int TRUE = 1;
	private static final int FALSE = 0;


	/**
	 * synchronized so two threads cannot both see a null singleton and each build a helper. The
	 * Context passed to the first call is the one the SQLiteAssetHelper is built with.
	 */
	public static synchronized DatabaseHelper getInstance(Context context)
	{
		if (singleton == null)
		{
			singleton = new DatabaseHelper(context);
		}

		if (DatabaseHelper.context == null)
		{
			DatabaseHelper.context = context;
		}

		return singleton;
	}

	/**
	 * Opening both handles here triggers the asset copy and any pending onUpgrade before the first
	 * query runs, which keeps that cost out of later calls.
	 */
	private DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		readableDatabase = getReadableDatabase();
		writableDatabase = getWritableDatabase();
	}


	/**
	 * Each block is guarded by "oldVersion <= N" rather than an equality, so an old database walks
	 * through every later step in order. For example, oldVersion 5 runs the blocks for 5 through
	 * 16. All steps share the one transaction begun at the top and are committed together at the
	 * end.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Everything executed before setTransactionSuccessful is committed as a single unit when
		// endTransaction runs.
		db.beginTransaction();

		// IF NOT EXISTS lets this step run without failing when the Notifications table is already
		// there.
		if (oldVersion <= 1)
		{
			String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS \"Notifications\" (" +
					"\"id\" TEXT PRIMARY KEY  NOT NULL  UNIQUE, \"is_sent\" INTEGER DEFAULT 0" +
					", \"send_time\" TEXT)";

			db.execSQL(CREATE_NOTIFICATIONS_TABLE);
		}

		// Tools and Reports are both created with IF NOT EXISTS for the same reason; the report
		// rows later refer to tools by inventory number stored as text in tools_ids.
		if (oldVersion <= 2)
		{
			String CREATE_TOOLS_TABLE = "" +
					"CREATE TABLE IF NOT EXISTS \"Tools\" (" +
					"\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT UNIQUE," +
					"\"name\" TEXT," +
					"\"inventory_number\" TEXT," +
					"\"photo\" TEXT," +
					"\"deleted\" INTEGER DEFAULT (0) " +
					")";

			String CREATE_TOOLS_REPORTS_TABLE = "" +
					"CREATE TABLE IF NOT EXISTS \"Reports\" (" +
					"\"id\" INTEGER PRIMARY KEY AUTOINCREMENT  NOT NULL , " +
					"\"action_id\" INTEGER, " +
					"\"tools_ids\" TEXT, " +
					"\"other_person\" TEXT, " +
					"\"date\" TEXT, " +
					"\"action_confirmed\" INTEGER, " +
					"\"is_sent\" INTEGER DEFAULT (0)" +
					")";

			db.execSQL(CREATE_TOOLS_TABLE);
			db.execSQL(CREATE_TOOLS_REPORTS_TABLE);
		}

		// The forced flags added here let updateTool tell a newly forced add or delete from one it
		// has already handled.
		if (oldVersion <= 3)
		{
			String ADD_FORCIBLY_ADDED_COLUMN = "" +
					"ALTER TABLE \"Tools\" " +
					"ADD COLUMN \"forcibly_added\" INTEGER DEFAULT 0";

			String ADD_FORCIBLY_DELETED_COLUMN = "" +
					"ALTER TABLE \"Tools\" " +
					"ADD COLUMN \"forcibly_deleted\" INTEGER DEFAULT 0";

			db.execSQL(ADD_FORCIBLY_ADDED_COLUMN);
			db.execSQL(ADD_FORCIBLY_DELETED_COLUMN);
		}

		if (oldVersion <= 4)
		{
			String CREATE_NOTIFICATION_TAGS_TABLE = "" +
					"CREATE TABLE \"NotificationTags\" (" +
					"\"tag\" TEXT PRIMARY KEY  NOT NULL  UNIQUE," +
					"\"text\" TEXT," +
					"\"user_choice\" INTEGER DEFAULT (0), " +
					"\"date\" TEXT " +
					")";

			db.execSQL(CREATE_NOTIFICATION_TAGS_TABLE);
		}

		// These columns hold the server side of the sync data next to update_time, which stores
		// the time of the copy on the device.
		if (oldVersion <= 5)
		{
			String ADD_SERVER_UPDATE_TIME_COLUMN = "" +
					"ALTER TABLE \"UpdateTimes\" " +
					"ADD COLUMN \"server_update_time\" TEXT";

			String ADD_SERVER_FILE_SIZE_COLUMN = "" +
					"ALTER TABLE \"UpdateTimes\" " +
					"ADD COLUMN \"server_file_size\" INTEGER";

			db.execSQL(ADD_SERVER_UPDATE_TIME_COLUMN);
			db.execSQL(ADD_SERVER_FILE_SIZE_COLUMN);
		}

		if (oldVersion <= 6)
		{
			String CREATE_HELP_OVERLAYS_TABLE = "" +
					"CREATE TABLE \"HelpOverlays\" (" +
					"\"id\" TEXT PRIMARY KEY NOT NULL UNIQUE , " +
					"\"is_shown\" INTEGER DEFAULT 0" +
					")";

			db.execSQL(CREATE_HELP_OVERLAYS_TABLE);
		}

		if (oldVersion <= 7)
		{
			// The composite key (code, date) lets one product code appear once per date. date
			// defaults to -1, which setDateToUnsentOrders treats as "not yet given a SweetTeaDates
			// id".
			String CREATE_SWEET_TEA_ORDERS_TABLE = "" +
					"CREATE TABLE \"SweetTeaOrders\" (" +
					"\"code\" TEXT NOT NULL ," +
					"\"name\" TEXT," +
					"\"price\" DOUBLE," +
					"\"order_count\" DOUBLE," +
					"\"left_in_shop\" DOUBLE," +
					"\"order_unit\" TEXT," +
					"\"user_note\" TEXT," +
					"\"date\" INTEGER DEFAULT (-1) ," +
					"\"is_sent\" INTEGER, " +
					"PRIMARY KEY (\"code\", \"date\"))";

			String CREATE_SWEET_TEA_DATES_TABLE = "" +
					"CREATE TABLE \"SweetTeaDates\" (" +
					"\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , " +
					"\"date\" TEXT)";

			db.execSQL(CREATE_SWEET_TEA_ORDERS_TABLE);
			db.execSQL(CREATE_SWEET_TEA_DATES_TABLE);
		}

		// Rows that already exist when this column is added all get local = 1.
		if (oldVersion <= 8)
		{
			String ADD_LOCAL_COLUMN = "" +
					"ALTER TABLE \"UpdateTimes\" " +
					"ADD COLUMN \"local\" INTEGER DEFAULT 1";

			db.execSQL(ADD_LOCAL_COLUMN);
		}

		if (oldVersion <= 9)
		{
			// tag holds a comma-joined list, written by updatePhotoInfo and split again in
			// toPhotoInfo. child_id points at the id column of ChildrenInfos.
			String CREATE_PHOTO_INFOS_TABLE = "" +
					"CREATE TABLE \"PhotoInfos\" (" +
					"\"id\" INTEGER PRIMARY KEY AUTOINCREMENT   NOT NULL  UNIQUE , " +
					"\"name\" TEXT, " +
					"\"comment\" TEXT, " +
					"\"child_id\" INTEGER, " +
					"\"tag\" TEXT, " +
					"\"location_name\" TEXT, " +
					"\"latitude\" DOUBLE, " +
					"\"longitude\" DOUBLE, " +
					"\"age\" TEXT)";

			String CREATE_CHILDREN_INFOS_TABLE = "" +
					"CREATE TABLE \"ChildrenInfos\" (" +
					"\"id\" INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL  UNIQUE , " +
					"\"name\" TEXT, " +
					"\"date_of_birth\" TEXT, " +
					"\"parent_id\" TEXT)";

			db.execSQL(CREATE_PHOTO_INFOS_TABLE);
			db.execSQL(CREATE_CHILDREN_INFOS_TABLE);
		}

		if (oldVersion <= 10)
		{
			// SQLite ALTER TABLE cannot change a primary key, so basket_id joins the key through a
			// rebuild. The four ADD COLUMN statements run first so that the old table has the same
			// 13 columns, in the same order, as the new one; the INSERT ... SELECT * then copies
			// rows by position.
			String ADD_NEW_SWEET_TEA_DATES_COLUMN =
					"ALTER TABLE \"SweetTeaDates\" ADD COLUMN \"basket_id\" TEXT";

			String ADD_BASKET_ID_SWEET_TEA_ORDERS_COLUMN =
					"ALTER TABLE \"SweetTeaOrders\" ADD COLUMN \"basket_id\" TEXT";
			String ADD_CREATED_AND_MOVED_COLUMN =
					"ALTER TABLE \"SweetTeaOrders\" ADD COLUMN \"created_and_moved\" DOUBLE";
			String ADD_MOVED_FROM_EXISTS_COLUMN =
					"ALTER TABLE \"SweetTeaOrders\" ADD COLUMN \"moved_from_exists\" DOUBLE";
			String ADD_DEPARTMENT_ID_COLUMN =
					"ALTER TABLE \"SweetTeaOrders\" ADD COLUMN \"department_id\" TEXT";

			// After the rebuild the key becomes (code, date, basket_id), so one code may sit in
			// several baskets for the same date.
			String COPY_SWEET_TEA_ORDERS_TO_NEW_TABLE = "" +
					"ALTER TABLE \"SweetTeaOrders\" RENAME TO \"SweetTeaOrdersOld\";\n" +
					"CREATE TABLE \"SweetTeaOrders\" (" +
					"\"code\" TEXT NOT NULL ," +
					"\"name\" TEXT," +
					"\"price\" DOUBLE," +
					"\"order_count\" DOUBLE," +
					"\"left_in_shop\" DOUBLE," +
					"\"order_unit\" TEXT," +
					"\"user_note\" TEXT," +
					"\"date\" INTEGER DEFAULT (-1) ," +
					"\"is_sent\" INTEGER," +
					"\"basket_id\" TEXT, " +
					"\"created_and_moved\" DOUBLE, " +
					"\"moved_from_exists\" DOUBLE, " +
					"\"department_id\" TEXT, " +
					"PRIMARY KEY (\"code\", \"date\",\"basket_id\"));\n" +
					"INSERT INTO \"SweetTeaOrders\" SELECT * FROM \"SweetTeaOrdersOld\";\n" +
					"DROP TABLE \"SweetTeaOrdersOld\"";

			db.execSQL(ADD_NEW_SWEET_TEA_DATES_COLUMN);
			db.execSQL(ADD_BASKET_ID_SWEET_TEA_ORDERS_COLUMN);
			db.execSQL(ADD_CREATED_AND_MOVED_COLUMN);
			db.execSQL(ADD_MOVED_FROM_EXISTS_COLUMN);
			db.execSQL(ADD_DEPARTMENT_ID_COLUMN);
			// The script holds four statements, and execSQL would run only the first of them.
			execStatements(db, COPY_SWEET_TEA_ORDERS_TO_NEW_TABLE);
		}

		if (oldVersion <= 11)
		{
			String CREATE_ITEMS_INFO_TABLE = "" +
					"CREATE TABLE \"ItemsInfo\" (" +
					"\"item_id\" TEXT, " +
					"\"xml_name\" TEXT, " +
					"\"has_hover\" BOOL" +
					")";

			db.execSQL(CREATE_ITEMS_INFO_TABLE);
		}

		if (oldVersion <= 12)
		{
			// id is appended as the fourteenth column, which is the position the version 14
			// rebuild expects.
			String ADD_ID_COLUMN_SWEET_TEA_ORDERS_COLUMN =
					"ALTER TABLE \"SweetTeaOrders\" ADD COLUMN \"id\" TEXT";

			db.execSQL(ADD_ID_COLUMN_SWEET_TEA_ORDERS_COLUMN);
		}

		if (oldVersion <= 13)
		{
			// One row is stored per piece of a field value. consecutive_number orders multi-part
			// values: tag list positions, latitude, longitude and name of a location, and the two
			// age numbers, as updatePhotoInfo writes them.
			String CREATE_FIELDS_INFO_TABLE = "" +
					"CREATE TABLE \"FieldsInfo\" (" +
					"\"file_name\" TEXT NOT NULL , " +
					"\"field_id\" TEXT NOT NULL , " +
					"\"consecutive_number\" INTEGER NOT NULL  DEFAULT 0, " +
					"\"type\" TEXT NOT NULL , " +
					"\"value\" TEXT, " +
					"PRIMARY KEY (" +
					"\"file_name\", " +
					"\"field_id\", " +
					"\"consecutive_number\", " +
					"\"type\")" +
					")";

			db.execSQL(CREATE_FIELDS_INFO_TABLE);
		}

		if (oldVersion <= 14)
		{
			// A second rebuild that adds department_id to the primary key. It relies on the column
			// order left by the version 10 and 12 steps, and the copy again uses SELECT *.
			String COPY_SWEET_TEA_ORDERS_TO_NEW_TABLE = "" +
					"ALTER TABLE \"SweetTeaOrders\" RENAME TO \"SweetTeaOrdersOld\";\n" +
					"CREATE TABLE \"SweetTeaOrders\" (" +
					"\"code\" TEXT NOT NULL ," +
					"\"name\" TEXT," +
					"\"price\" DOUBLE," +
					"\"order_count\" DOUBLE," +
					"\"left_in_shop\" DOUBLE," +
					"\"order_unit\" TEXT," +
					"\"user_note\" TEXT," +
					"\"date\" INTEGER DEFAULT (-1) ," +
					"\"is_sent\" INTEGER," +
					"\"basket_id\" TEXT, " +
					"\"created_and_moved\" DOUBLE, " +
					"\"moved_from_exists\" DOUBLE, " +
					"\"department_id\" TEXT, " +
					"\"id\" TEXT, " +
					"PRIMARY KEY (\"code\", \"date\",\"basket_id\", \"department_id\"));\n" +
					"INSERT INTO \"SweetTeaOrders\" SELECT * FROM \"SweetTeaOrdersOld\";\n" +
					"DROP TABLE \"SweetTeaOrdersOld\"";

			execStatements(db, COPY_SWEET_TEA_ORDERS_TO_NEW_TABLE);
		}

		if (oldVersion <= 15)
		{
			// Remains has no primary key; updateElectronRemain finds rows by code through its own
			// WHERE clause.
			String CREATE_REMAINS_TABLE = "" +
					"CREATE TABLE \"Remains\" (" +
					"\"code\" TEXT, " +
					"\"product\" TEXT, " +
					"\"price\" DOUBLE DEFAULT 0, " +
					"\"measure\" TEXT, " +
					"\"count\" DOUBLE DEFAULT 0, " +
					"\"store\" TEXT, " +
					"\"description\" TEXT" +
					")";

			db.execSQL(CREATE_REMAINS_TABLE);
		}

		if (oldVersion <= 16)
		{
			String REMAINS_ADD_CATEGORY_ID_COLUMN = "" +
					"ALTER TABLE \"Remains\" ADD COLUMN \"category_id\" TEXT";

			String REMAINS_ADD_CATEGORY_NAME_COLUMN = "" +
					"ALTER TABLE \"Remains\" ADD COLUMN \"category_name\" TEXT";

			db.execSQL(REMAINS_ADD_CATEGORY_ID_COLUMN);
			db.execSQL(REMAINS_ADD_CATEGORY_NAME_COLUMN);
		}

		// Reached only after every block above has run, so the whole upgrade commits at once.
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Reading starts at the cursor's current position and the cursor is not rewound, so pass one
	 * already on its first row, as the getters here return it. Column values are converted by
	 * getCursorElement, and an empty cursor gives an empty table.
	 */
	public ArrayList<ArrayList<Object>> getTable(Cursor cursor)
	{
		ArrayList<ArrayList<Object>> table =				// Create an ArrayList.
				new ArrayList<ArrayList<Object>>();			//

		if (cursor.getCount() != 0)							// If the cursor is not empty.
		{													//
			while (!cursor.isAfterLast())					// While the cursor has not reached
			{												// the last row moves to the next row.
				ArrayList<Object> row =						// Create an ArrayList.
						new ArrayList<Object>();			//

				for (int i = 0; i < cursor.getColumnCount(); i++)
				{											// Cycle through the columns of
					row.add(getCursorElement(cursor, i));	// current row to the end of current
				}											// list.

				table.add(row);								// Add the ArrayList of current row
				cursor.moveToNext();						// to the table. Move to the next row.
			}
		}

		return table;										// Return the table as an ArrayList.
	}

	/**
	 * The Java type of each cell follows the SQLite storage type of that cell, not the declared
	 * column type. A NULL cell matches no case and comes back as null.
	 */
	public static Object getCursorElement(Cursor cursor, int i)
	{
		Object elementObject = null;						//

		switch (cursor.getType(i))							// Switch between data types.
		{													//
			case Cursor.FIELD_TYPE_INTEGER:					//
				elementObject = cursor.getInt(i);			// Cast to int.
				break;										//

			case Cursor.FIELD_TYPE_FLOAT:					//
				elementObject = cursor.getFloat(i);			// Cast to float.
				break;										//

			case Cursor.FIELD_TYPE_STRING:					//
				elementObject = cursor.getString(i);		// Cast to string.
				break;										//

			case Cursor.FIELD_TYPE_BLOB:					//
				elementObject = cursor.getBlob(i);			// Cast to blob.
				break;										//
		}													//

		return elementObject;								//
	}

	/**
	 * execSQL runs only the first statement of a string, so each statement of the script, ended by
	 * ";" and a line break, is run on its own.
	 */
	private static void execStatements(SQLiteDatabase db, String statements)
	{
		// The last statement of a script has no trailing ";\n", so it ends up as the final piece
		// of the split.
		for (String statement : statements.split(";\n"))
		{
			db.execSQL(statement);
		}
	}

	/**
	 * extraContentValues holds the columns needed only when creating the row, usually the key
	 * columns. They are merged into the caller's contentValues before the insert. For example,
	 * updateFieldInfoLine updates only value and, when no row matched, inserts value plus
	 * file_name, field_id, consecutive_number and type.
	 */
	private void updateOrInsert(
			String tableName,
			ContentValues contentValues,
			ContentValues extraContentValues,
			String selectorClause,
			String[] selectionArgs)
	{
		int updateRowCount = writableDatabase.update(
				tableName,
				contentValues,
				selectorClause,
				selectionArgs);

		if (updateRowCount == 0)
		{
			if (extraContentValues != null)
			{
				contentValues.putAll(extraContentValues);
			}

			writableDatabase.insert(tableName, null, contentValues);
		}
	}

	/**
	 * Builds an OR chain with each value quoted by sqlEscapeString; for example, column
	 * inventory_number with ["A1", "B2"] gives inventory_number='A1' OR inventory_number='B2'. It
	 * returns null when the column name or the list is null. An empty list gives an empty string,
	 * which the query and update calls treat as having no WHERE clause.
	 */
	private String createOrSelectionFromStrArray(String columnName, List<String> conditionList)
	{
		String selection = null;

		boolean isError =
				(columnName == null) |
						(conditionList == null);

		if (!isError)
		{
			selection = "";
			String conditionStr;

			for (int i = 0; i < conditionList.size(); i++)
			{
				conditionStr = conditionList.get(i);

				selection += columnName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(conditionStr));

				if (i < conditionList.size() - 1)
				{
					selection += " OR ";
				}
			}
		}

		return selection;
	}

	/**
	 * Same OR chain as the string version, but the numbers are inserted unquoted; for example, id
	 * with [3, 7] gives id=3 OR id=7.
	 */
	private String createOrSelectionFromIntArray(String columnName, ArrayList<Integer> conditionList)
	{
		String selection = null;

		boolean isError =
				(columnName == null) |
						(conditionList == null);

		if (!isError)
		{
			selection = "";
			String conditionStr;

			for (int i = 0; i < conditionList.size(); i++)
			{
				conditionStr = String.valueOf(conditionList.get(i));

				selection += columnName + "=" + conditionStr;

				if (i < conditionList.size() - 1)
				{
					selection += " OR ";
				}
			}
		}

		return selection;
	}

	/* UpdateTimes */

	public Cursor getAllUpdateTimes()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("UpdateTimes");

		Cursor c = qb.query(
				readableDatabase,
				Columns.UPDATE_TIMES_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * The column indexes are looked up once by name and reused for every row; the cursor is closed
	 * after the last row.
	 */
	public ArrayList<FileUpdateTimeStructure> getAllUpdateTimesAsArrayList()
	{
		ArrayList<FileUpdateTimeStructure> fileUpdateTimeStructures = new ArrayList<>();

		Cursor c = getAllUpdateTimes();

		int fileNameIndex = c.getColumnIndex("file_name");
		int updateTimeIndex = c.getColumnIndex("update_time");
		int serverUpdateTimeIndex = c.getColumnIndex("server_update_time");
		int serverFileSizeIndex = c.getColumnIndex("server_file_size");
		int localIndex = c.getColumnIndex("local");

		FileUpdateTimeStructure fileUpdateTimeStructure;
		while (!c.isAfterLast())
		{
			fileUpdateTimeStructure = new FileUpdateTimeStructure();

			fileUpdateTimeStructure.setFileName(c.getString(fileNameIndex));
			fileUpdateTimeStructure.setUpdateTime(c.getString(updateTimeIndex));
			fileUpdateTimeStructure.setServerUpdateTime(c.getString(serverUpdateTimeIndex));
			fileUpdateTimeStructure.setServerFileSize(c.getLong(serverFileSizeIndex));
			fileUpdateTimeStructure.setLocal(c.getInt(localIndex));

			fileUpdateTimeStructures.add(fileUpdateTimeStructure);

			c.moveToNext();
		}

		c.close();

		return fileUpdateTimeStructures;
	}

	/**
	 * The returned cursor is still open and may be empty; the caller must check getCount and close
	 * it.
	 */
	public Cursor getUpdateTime(String fileName)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("UpdateTimes");

		String selection = "file_name=?";
		String selectionArgs[] = {fileName};

		Cursor c = qb.query(
				readableDatabase,
				Columns.UPDATE_TIMES_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);
		try
		{
			c.moveToFirst();
		}
		catch (Exception e)
		{

		}

		return c;
	}

	/**
	 * Returns null when no row exists for fileName, which must be the already joined folder and
	 * file path.
	 */
	public FileUpdateTimeStructure getUpdateTimeAsStructure(String fileName)
	{
		Cursor cursor = getUpdateTime(fileName);
		FileUpdateTimeStructure fileUpdateStructure = null;

		if (cursor.getCount() != 0)
		{
			fileUpdateStructure = new FileUpdateTimeStructure();

			// The query asked for exactly the columns of UPDATE_TIMES_COLUMN_NAMES, so a column's
			// position in that array equals its cursor index; local alone is looked up by name on
			// the cursor.
			fileUpdateStructure.setFileName(
					cursor.getString(SomeMethods.indexOfColumn(
							Columns.UPDATE_TIMES_COLUMN_NAMES,
							"file_name")));
			fileUpdateStructure.setUpdateTime(
					cursor.getString(SomeMethods.indexOfColumn(
							Columns.UPDATE_TIMES_COLUMN_NAMES,
							"update_time")));
			fileUpdateStructure.setServerUpdateTime(
					cursor.getString(SomeMethods.indexOfColumn(
							Columns.UPDATE_TIMES_COLUMN_NAMES,
							"server_update_time")));
			fileUpdateStructure.setServerFileSize(
					cursor.getLong(SomeMethods.indexOfColumn(
							Columns.UPDATE_TIMES_COLUMN_NAMES,
							"server_file_size")));
			fileUpdateStructure.setLocal(
					cursor.getInt(cursor.getColumnIndex("local")));
		}

		cursor.close();

		return fileUpdateStructure;
	}

	/**
	 * The row key is the folder and file name joined by SomeMethods, the same joined form used by
	 * getUpdateTimeAsStructure and removeFileUpdateTime. Only fileName and updateTime are checked
	 * for null. Only update_time is written, so an inserted row leaves the server columns unset.
	 */
	public void changeFileUpdateTime(String folderName, String fileName, String updateTime)
	{
		boolean isEmptyParams = (updateTime == null) | (fileName == null);

		if (!isEmptyParams)
		{
			String fileNameUnion = SomeMethods.pasteTogetherDirAndFileNames(folderName, fileName);
			String tableName = "UpdateTimes";

			ContentValues contentValues = new ContentValues();
			contentValues.put("update_time", updateTime);

			String whereClause = "file_name=?";
			String[] whereArgs = {fileNameUnion};

			int rowCount = writableDatabase.update(tableName, contentValues, whereClause, whereArgs);

			if (rowCount == 0)
			{
				// file_name is added only on the insert path; the update already found the row by
				// it.
				contentValues.put("file_name", fileNameUnion);

				writableDatabase.insert(tableName, null, contentValues);
			}
		}
	}

	/**
	 * Deletes by the same joined key that changeFileUpdateTime writes, so the next lookup of this
	 * file finds no stored time.
	 */
	public void removeFileUpdateTime(String folderName, String fileName)
	{
		String[] whereArgs = new String[1];
		whereArgs[0] = SomeMethods.pasteTogetherDirAndFileNames(folderName, fileName);

		writableDatabase.delete("UpdateTimes", "file_name=?", whereArgs);
	}

	/**
	 * Unlike changeFileUpdateTime, this overload also requires folderName; it joins the path and
	 * hands over to the three-argument version.
	 */
	public void changeServerFileUpdateTime(
			String folderName,
			String fileName,
			String updateTime,
			Long fileSize)
	{
		boolean isEmptyParams =
				(fileName == null) |
						(folderName == null) |
						(updateTime == null);

		if (!isEmptyParams)
		{
			String fileNameUnion = SomeMethods.pasteTogetherDirAndFileNames(folderName, fileName);

			changeServerFileUpdateTime(fileNameUnion, updateTime, fileSize);
		}
	}

	/**
	 * fileName here is already the joined path. A null fileSize leaves any stored server_file_size
	 * untouched on update and unset on insert.
	 */
	public void changeServerFileUpdateTime(
			String fileName,
			String serverUpdateTime,
			Long fileSize)
	{
		boolean isEmptyParams =
				(serverUpdateTime == null) |
						(fileName == null);

		if (!isEmptyParams)
		{
			String tableName = "UpdateTimes";

			ContentValues contentValues = new ContentValues();
			contentValues.put("server_update_time", serverUpdateTime);

			if (fileSize != null)
			{
				contentValues.put("server_file_size", fileSize);
			}

			String whereClause = "file_name=?";
			String[] whereArgs = {fileName};

			int rowCount = writableDatabase.update(
					tableName,
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("file_name", fileName);

				writableDatabase.insert(tableName, null, contentValues);
			}
		}
	}

	/**
	 * Rows are keyed by entry.path exactly as the Dropbox entry gives it, without the joining step
	 * of the single-file methods. Running all upserts in one transaction makes the batch commit in
	 * a single write.
	 */
	public void multipleUpdateServerFileData(List<DropboxAPI.Entry> entries)
	{
		String tableName = "UpdateTimes";

		writableDatabase.beginTransaction();

		for (DropboxAPI.Entry entry : entries)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("server_update_time", entry.modified);
			contentValues.put("server_file_size", entry.bytes);

			String whereClause = "file_name=?";
			String[] whereArgs = {entry.path};

			int rowCount = writableDatabase.update(
					tableName,
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("file_name", entry.path);

				writableDatabase.insert(tableName, null, contentValues);
			}
		}

		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	/**
	 * Same batch upsert for entries from ServerApi, which also carry the local flag for each file.
	 */
	public void multipleUpdateServerFileData(ArrayList<ServerApi.Entry> entries)
	{
		String tableName = "UpdateTimes";

		writableDatabase.beginTransaction();

		for (ServerApi.Entry entry : entries)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("server_update_time", entry.getModified());
			contentValues.put("server_file_size", entry.getBytes());
			contentValues.put("local", entry.getLocal());

			String whereClause = "file_name=?";
			String[] whereArgs = {entry.getPath()};

			int rowCount = writableDatabase.update(
					tableName,
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("file_name", entry.getPath());

				writableDatabase.insert(tableName, null, contentValues);
			}
		}

		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	/**
	 * Only update_time is written, so the server columns of existing rows keep their values.
	 */
	public void multipleUpdateFileData(List<FileUpdateTimeStructure> fileUpdateTimeStructures)
	{
		String tableName = "UpdateTimes";
		String fileName;

		writableDatabase.beginTransaction();

		for (FileUpdateTimeStructure fileUpdateTimeStructure : fileUpdateTimeStructures)
		{
			fileName = fileUpdateTimeStructure.getFileName();

			ContentValues contentValues = new ContentValues();
			contentValues.put("update_time", fileUpdateTimeStructure.getUpdateTime());

			String whereClause = "file_name=?";
			String[] whereArgs = {fileName};

			int rowCount = writableDatabase.update(
					tableName,
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("file_name", fileName);

				writableDatabase.insert(tableName, null, contentValues);
			}
		}

		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	public void simplifiedUpdateFile(String folderName, String fileName) throws DropboxException
	{
		simplifiedUpdateFile(folderName, fileName, null);
	}


	/**
	 * The download is done by the ApiHelper that ApiChooser picks for the stored context, and
	 * DropboxException is passed on to the caller. A null server time from the helper means
	 * nothing is recorded.
	 */
	public void simplifiedUpdateFile(
			String folderName,
			String fileName,
			IProgressListener progressListener) throws DropboxException
	{
		boolean isAbnormal =
				(fileName == null) |
						(folderName == null);

		if (!isAbnormal)
		{
			ApiHelper apiHelper = ApiChooser.getApiHelper(context);

			String serverUpdateTime = apiHelper.simplifiedUpdateFile(
					folderName,
					fileName,
					progressListener);

			// Both the local and the server time are set to the same value, so after a successful
			// call the two stored times for this file match.
			if (serverUpdateTime != null)
			{
				changeFileUpdateTime(folderName, fileName, serverUpdateTime);
				changeServerFileUpdateTime(folderName, fileName, serverUpdateTime, null);
			}
		}
	}

	/**
	 * A DropboxException from the helper is printed and swallowed. The update-time row for the
	 * license file is then removed whether or not the call succeeded.
	 */
	public void updateLicenseFile()
	{
		String dropBoxFolderName = Constants.LICENSES_DIR_NAME;
		String fileName = "sjmediamir-i.lic";

		ApiHelper apiHelper = ApiChooser.getApiHelper(context);

		try
		{
			apiHelper.simplifiedUpdateOutFile(dropBoxFolderName, fileName, "", null);
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
		}

		removeFileUpdateTime(dropBoxFolderName, fileName);
	}

	/* Notifications */

	public Cursor getNotificationCursorById(String id)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Notifications");

		String selection = "id=?";
		String selectionArgs[] = {id};

		Cursor c = qb.query(
				readableDatabase,
				Columns.NOTIFICATIONS_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * Rows whose is_sent is anything other than 1 are left out.
	 */
	public Cursor getSentNotificationsCursor()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Notifications");

		String selection = "is_sent=" + String.valueOf(TRUE);

		Cursor c = qb.query(
				readableDatabase,
				Columns.NOTIFICATIONS_COLUMN_NAMES,
				selection,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * The id column is found by its position in NOTIFICATIONS_COLUMN_NAMES, which matches the
	 * cursor because the query selected exactly those columns.
	 */
	public ArrayList<String> getSentNotificationsIds()
	{
		ArrayList<String> ids = new ArrayList<>();

		Cursor sentNotificationsCursor = getSentNotificationsCursor();

		String id;
		int idTableColumnIndex = SomeMethods.indexOfColumn(Columns.NOTIFICATIONS_COLUMN_NAMES, "id");

		while (!sentNotificationsCursor.isAfterLast())
		{
			id = sentNotificationsCursor.getString(idTableColumnIndex);

			ids.add(id);

			sentNotificationsCursor.moveToNext();
		}

		return ids;
	}

	/**
	 * With no stored row this returns false. With a null period it returns the stored flag.
	 * Otherwise it parses send_time, adds period days, clears the hour and minute fields, and
	 * returns true while that moment is not before now; for example, with period 7 a notification
	 * counts as sent for about a week after its last send and false afterwards. A parse failure is
	 * printed and gives false.
	 */
	public boolean isNotificationSent(String id, Integer period)
	{
		boolean isSent = false;

		Cursor notificationCursor = getNotificationCursorById(id);

		if (notificationCursor.getCount() != 0)
		{
			int isSentColumnIndex = SomeMethods.indexOfColumn(Columns.NOTIFICATIONS_COLUMN_NAMES, "is_sent");
			int isSentInt = notificationCursor.getInt(isSentColumnIndex);

			if (period == null)
			{
				isSent = isSentInt == TRUE;
			}
			else
			{
				int sendTimeColumnIndex = SomeMethods.indexOfColumn(Columns.NOTIFICATIONS_COLUMN_NAMES, "send_time");
				String sendTimeStr = notificationCursor.getString(sendTimeColumnIndex);

				DateFormatter dateFormatter = new DateFormatter();

				try
				{
					// The pattern must stay the same as the one setNotificationSent uses when it
					// writes send_time.
					dateFormatter.setDate(sendTimeStr, "HH:mm dd-MM-yyyy");
					Date lastSendDate = dateFormatter.getDate();

					Calendar lastSendCalendar = Calendar.getInstance();
					lastSendCalendar.setTime(lastSendDate);
					lastSendCalendar.add(Calendar.DAY_OF_YEAR, period);
					lastSendCalendar.set(Calendar.HOUR, 0);
					lastSendCalendar.set(Calendar.MINUTE, 0);

					isSent = !lastSendCalendar.before(Calendar.getInstance());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
		}

		return isSent;
	}

	/**
	 * The row is deleted and inserted again, so it is replaced as a whole. When isSent is false,
	 * send_time is left out and the new row has none, which makes a later period check in
	 * isNotificationSent fail to parse.
	 */
	public void setNotificationSent(String id, boolean isSent)
	{
		if (id != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("id", id);
			contentValues.put("is_sent", isSent ? TRUE : FALSE);

			if (isSent)
			{
				DateFormatter dateFormatter = new DateFormatter();
				dateFormatter.setNow();
				contentValues.put("send_time", dateFormatter.getDateStr("HH:mm dd-MM-yyyy"));
			}

			String whereClause = "id=?";
			String[] whereArgs = {id};

			writableDatabase.delete("Notifications", whereClause, whereArgs);
			writableDatabase.insert("Notifications", null, contentValues);
		}
	}

	public void setNotificationSent(String id)
	{
		setNotificationSent(id, true);
	}

	/**
	 * The insert happens only when no row has this id, so an existing notification keeps its sent
	 * state and send time.
	 */
	public void addNewNotification(String id)
	{
		if (id != null)
		{
			int idCount = getNotificationCursorById(id).getCount();

			if (idCount <= 0)
			{
				ContentValues contentValues = new ContentValues();
				contentValues.put("id", id);
				contentValues.put("is_sent", FALSE);

				writableDatabase.insert("Notifications", null, contentValues);
			}
		}
	}

	public void clearNotifications()
	{
		writableDatabase.delete("Notifications", null, null);
	}

	/* Tools */

	public Cursor getAllTools()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		Cursor c = qb.query(
				readableDatabase,
				Columns.TOOLS_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * Returns the first row with this inventory number, or null when there is none.
	 */
	public Tool getTool(String inventoryNumber)
	{
		Tool tool = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		String selection = "inventory_number=?";
		String[] selectionArgs = {inventoryNumber};

		Cursor c = qb.query(readableDatabase,
				Columns.TOOLS_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);

		if (c.getCount() != 0)
		{
			c.moveToFirst();
			tool = getTool(c);
		}

		return tool;
	}

	/**
	 * Reads the cursor's current row by the positions in TOOLS_COLUMN_NAMES; the cursor must come
	 * from a query that selected exactly those columns.
	 */
	private Tool getTool(Cursor c)
	{
		Tool tool = new Tool();

		tool.setName(c.getString(SomeMethods.indexOfColumn(Columns.TOOLS_COLUMN_NAMES, "name")));
		tool.setInventoryNumber(c.getString(SomeMethods.indexOfColumn(Columns.TOOLS_COLUMN_NAMES,
				"inventory_number")));
		tool.setPhotoUrl(c.getString(SomeMethods.indexOfColumn(Columns.TOOLS_COLUMN_NAMES, "photo")));
		tool.setDeleted(c.getInt(SomeMethods.indexOfColumn(Columns.TOOLS_COLUMN_NAMES, "deleted")) == TRUE);
		tool.setNeedToForciblyAddTool(c.getInt(SomeMethods.indexOfColumn(Columns.TOOLS_COLUMN_NAMES,
				"forcibly_added")) == TRUE);
		tool.setNeedToForciblyDeleteTool(c.getInt(SomeMethods.indexOfColumn(Columns.TOOLS_COLUMN_NAMES,
				"forcibly_deleted")) == TRUE);

		return tool;
	}

	/**
	 * The flag is compared as the text "0" bound through selectionArgs; SQLite converts it for the
	 * integer column.
	 */
	public Cursor getNotDeletedTools()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		String selection = "deleted=?";
		String[] selectionArgs = {String.valueOf(FALSE)};

		Cursor c = qb.query(readableDatabase,
				Columns.TOOLS_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * A null or empty list gives no WHERE clause through createOrSelectionFromStrArray, so every
	 * tool is returned.
	 */
	public Cursor getTools(List<String> inventoryNumbers)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		String selection = createOrSelectionFromStrArray("inventory_number", inventoryNumbers);

		Cursor c = qb.query(readableDatabase,
				Columns.TOOLS_COLUMN_NAMES,
				selection,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * The cursor is rewound first, so any position is accepted; it is left open for the caller to
	 * close.
	 */
	public ArrayList<Tool> getToolsArray(Cursor toolsCursor)
	{
		ArrayList<Tool> tools = new ArrayList<>();

		toolsCursor.moveToFirst();

		Tool tool;
		while (!toolsCursor.isAfterLast())
		{
			tool = getTool(toolsCursor);
			tools.add(tool);

			toolsCursor.moveToNext();
		}

		return tools;
	}

	/**
	 * Returns false when no tool has this inventory number.
	 */
	public boolean isToolDeleted(String inventoryNumber)
	{
		boolean isToolDeleted = false;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		String columns[] = {"deleted"};
		String selection = "inventory_number=?";
		String selectionArgs[] = {inventoryNumber};

		Cursor c = qb.query(
				readableDatabase,
				columns,
				selection,
				selectionArgs,
				null,
				null,
				null);

		if (c.getCount() != 0)
		{
			c.moveToFirst();
			isToolDeleted = c.getInt(0) == TRUE;
		}

		return isToolDeleted;
	}

	/**
	 * Reads the stored flag before updateTool overwrites it, so a forced add is acted on only the
	 * first time it appears.
	 */
	private boolean isToolForciblyAdded(String inventoryNumber)
	{
		boolean isForciblyAdded = false;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		String columns[] = {"forcibly_added"};
		String selection = "inventory_number=?";
		String selectionArgs[] = {inventoryNumber};

		Cursor c = qb.query(
				readableDatabase,
				columns,
				selection,
				selectionArgs,
				null,
				null,
				null);

		if (c.getCount() != 0)
		{
			c.moveToFirst();
			isForciblyAdded = c.getInt(0) == TRUE;
		}

		return isForciblyAdded;
	}

	/**
	 * Same check as isToolForciblyAdded for the forced-delete flag.
	 */
	private boolean isToolForciblyDeleted(String inventoryNumber)
	{
		boolean isForciblyDeleted = false;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Tools");

		String columns[] = {"forcibly_deleted"};
		String selection = "inventory_number=?";
		String selectionArgs[] = {inventoryNumber};

		Cursor c = qb.query(
				readableDatabase,
				columns,
				selection,
				selectionArgs,
				null,
				null,
				null);

		if (c.getCount() != 0)
		{
			c.moveToFirst();
			isForciblyDeleted = c.getInt(0) == TRUE;
		}

		return isForciblyDeleted;
	}

	/**
	 * Update only: an inventory number with no row changes nothing and no row is created.
	 */
	public void setToolDeleted(String inventoryNumber, boolean isToolDeleted)
	{
		if (inventoryNumber != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("deleted", isToolDeleted ? TRUE : FALSE);

			String whereClause = "inventory_number=?";
			String[] whereArgs = {inventoryNumber};

			writableDatabase.update("Tools", contentValues, whereClause, whereArgs);
		}
	}

	public void setToolDeleted(String inventoryNumber)
	{
		setToolDeleted(inventoryNumber, true);
	}

	public void setToolsDeleted(ArrayList<String> inventoryNumbers)
	{
		for (String inventoryNumber : inventoryNumbers)
		{
			setToolDeleted(inventoryNumber);
		}
	}

	/**
	 * Upserts a tool by inventory number. The deleted flag is copied from the tool only when
	 * isUsing1C is true; otherwise an existing row keeps its stored value unless a forced flag
	 * newly appears. For example, with stored forcibly_added 0 and a tool that needs a forced add,
	 * deleted becomes 0, forcibly_added becomes 1 and one report with action 5 is queued. The next
	 * call with the same tool finds forcibly_added 1 and queues nothing.
	 */
	public void updateTool(Tool tool, boolean isUsing1C)
	{
		ArrayList<ToolsReport> autoReports = new ArrayList<>();

		String inventoryNumber = tool.getInventoryNumber();
		String photoUrl = tool.getPhotoUrl();

		ContentValues contentValues = new ContentValues();
		contentValues.put("name", tool.getName());
		contentValues.put("inventory_number", inventoryNumber);

		if (isUsing1C)
		{
			// A boolean put is stored as 1 or 0, matching the TRUE and FALSE constants.
			contentValues.put("deleted", tool.isDeleted());
		}

		if (photoUrl != null)
		{
			contentValues.put("photo", photoUrl);
		}

		if (tool.isNeedToForciblyAddTool())
		{
			if (!isToolForciblyAdded(tool.getInventoryNumber()))
			{
				contentValues.put("deleted", FALSE);
				autoReports.add(createOwnerReport(5, tool));
			}

			contentValues.put("forcibly_added", TRUE);
		}
		else
		{
			contentValues.put("forcibly_added", FALSE);
		}

		// The forced-delete check runs after the forced-add one, so if both are new in the same
		// call, deleted ends as 1.
		if (tool.isNeedToForciblyDeleteTool())
		{
			if (!isToolForciblyDeleted(tool.getInventoryNumber()))
			{
				contentValues.put("deleted", TRUE);
				autoReports.add(createOwnerReport(6, tool));
			}

			contentValues.put("forcibly_deleted", TRUE);
		}
		else
		{
			contentValues.put("forcibly_deleted", FALSE);
		}

		String whereClause = "inventory_number=?";
		String[] whereArgs = {inventoryNumber};

		int updatedCount = writableDatabase.update(
				"Tools",
				contentValues,
				whereClause,
				whereArgs);

		if (updatedCount == 0)
		{
			writableDatabase.insert("Tools", null, contentValues);
		}

		// Reports are added only after the tool row is written, and each addReport call inserts a
		// Reports row and starts a report send.
		for (ToolsReport report : autoReports)
		{
			addReport(report);
		}
	}

	public void updateTool(Tool tool)
	{
		updateTool(tool, false);
	}

	/**
	 * Each table row becomes a Tool through Tool.from and is written with isUsing1C false.
	 */
	public void updateTools(Table table)
	{
		ArrayList<TableRowElement> rows = table.getRows();

		if (rows != null)
		{
			for (TableRowElement row : rows)
			{
				Tool tool = new Tool().from(row);

				updateTool(tool);
			}
		}
	}

	public void updateTools(ArrayList<Tool> tools, boolean usingOf1C)
	{
		for (Tool tool : tools)
		{
			updateTool(tool, usingOf1C);
		}
	}

	public void updateTools(ArrayList<Tool> tools)
	{
		updateTools(tools, false);
	}

	/* Tools reports */

	public Cursor getAllReports()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Reports");

		Cursor c = qb.query(
				readableDatabase,
				Columns.REPORTS_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	public Cursor getNotSentReports()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Reports");

		String selection = "is_sent=?";
		String[] selectionArgs = {String.valueOf(FALSE)};

		Cursor c = qb.query(
				readableDatabase,
				Columns.REPORTS_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * For each report with is_sent 0, the comma-joined tools_ids is split and the tools are looked
	 * up in one OR query. Inventory numbers that have no row in Tools do not appear in the
	 * report's tool list.
	 */
	public ArrayList<ToolsReport> getNotSentToolReports()
	{
		Cursor reportsCursor = getNotSentReports();

		ArrayList<ToolsReport> toolsReports = new ArrayList<>();

		ToolsReport toolsReport;
		while (!reportsCursor.isAfterLast())
		{
			toolsReport = new ToolsReport();
			toolsReport.setId(reportsCursor.getInt(SomeMethods.indexOfColumn(Columns.REPORTS_COLUMN_NAMES, "id")));
			toolsReport.setActionId(
					reportsCursor.
							getInt(SomeMethods.indexOfColumn(
									Columns.REPORTS_COLUMN_NAMES,
									"action_id")));
			toolsReport.setOtherPerson(
					reportsCursor.
							getString(SomeMethods.indexOfColumn(
									Columns.REPORTS_COLUMN_NAMES,
									"other_person")));
			toolsReport.setDate(
					reportsCursor.
							getString(SomeMethods.indexOfColumn(
									Columns.REPORTS_COLUMN_NAMES,
									"date")));
			toolsReport.setConfirmed(
					reportsCursor.
							getInt(SomeMethods.indexOfColumn(
									Columns.REPORTS_COLUMN_NAMES,
									"action_confirmed")) == TRUE);

			String toolIdsStr = reportsCursor.getString(SomeMethods.indexOfColumn(
					Columns.REPORTS_COLUMN_NAMES,
					"tools_ids"));

			Cursor toolsCursor = getTools(SomeMethods.splitStringByCommaToStringList(toolIdsStr));
			toolsReport.setTools(getToolsArray(toolsCursor));
			toolsCursor.close();

			toolsReports.add(toolsReport);

			reportsCursor.moveToNext();
		}

		reportsCursor.close();

		return toolsReports;
	}

	/**
	 * Reports built here are marked confirmed, dated now and carry the current user's id as the
	 * other person.
	 */
	private ToolsReport createOwnerReport(int actionId, Tool tool)
	{
		ToolsReport toolsReport = new ToolsReport();
		toolsReport.setActionId(actionId);
		toolsReport.setTool(tool);

		toolsReport.setOtherPerson(TmcUserData.getInstance(context).getUserId());
		toolsReport.setNowDate();

		toolsReport.setConfirmed(true);

		return toolsReport;
	}

	/**
	 * Inventory numbers are joined into one tools_ids string, which getNotSentToolReports later
	 * splits by comma. Every call also records an "ln" answer group and starts a send of reports.
	 */
	public long addReport(ToolsReport toolsReport)
	{
		String toolsIds = SomeMethods.pasteTogetherStrListElements(toolsReport.getInventoryNumbers());
		boolean isConfirmed = toolsReport.isConfirmed();

		ContentValues contentValues = new ContentValues();
		contentValues.put("action_id", toolsReport.getActionId());
		contentValues.put("tools_ids", toolsIds);
		contentValues.put("other_person", toolsReport.getOtherPerson());
		contentValues.put("date", toolsReport.getDate());
		// A boolean put stores 1 or 0, which matches how action_confirmed is read back with == TRUE.
		contentValues.put("action_confirmed", isConfirmed);

		// insert returns -1 when the row cannot be written, and that value is passed back to the
		// caller unchanged.
		long id = writableDatabase.insert("Reports", null, contentValues);

		AnswersGroup answersGroup = new AnswersGroup();
		answersGroup.setGroupType("ln");
		answersGroup.addAnswer("", String.valueOf(toolsIds));
		AnswersStore.getInstance().add(answersGroup);

		NotificationHelper notificationHelper = new NotificationHelper(context);
		notificationHelper.sendReportsWithNotification();

		return id;
	}

	/**
	 * Returns the number of rows changed, which is 0 when no report has this id; a report send is
	 * started either way.
	 */
	public int setReportConfirmed(long id)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("action_confirmed", TRUE);

		String whereClause = "id=?";
		String[] whereArgs = {String.valueOf(id)};

		int count = writableDatabase.update("Reports", contentValues, whereClause, whereArgs);

		NotificationHelper notificationHelper = new NotificationHelper(context);
		notificationHelper.sendReportsWithNotification();

		return count;
	}

	/**
	 * Sets the photo of the tool last recorded in the answers store to the last photo URL recorded
	 * there; nothing changes when either value is null.
	 */
	public void updateLastReportPhoto()
	{
		AnswersStore answersStore = AnswersStore.getInstance();
		String inventoryNumber = answersStore.getLastToolInventoryNumber();

		if (inventoryNumber != null)
		{
			String photoName = answersStore.getLastPhotoUrl();

			if (photoName != null)
			{
				String tableName = "Tools";

				ContentValues contentValues = new ContentValues();
				contentValues.put("photo", photoName);

				String whereClause = "inventory_number=?";
				String[] whereArgs = {inventoryNumber};

				writableDatabase.update(tableName, contentValues, whereClause, whereArgs);
			}
		}
	}

	/**
	 * The ids are quoted as text by createOrSelectionFromStrArray; SQLite converts them when
	 * comparing with the integer id column.
	 */
	public void setReportsSent(ArrayList<String> reportIds)
	{
		if (reportIds != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_sent", TRUE);

			String whereClause = createOrSelectionFromStrArray("id", reportIds);

			writableDatabase.update(
					"Reports",
					contentValues,
					whereClause,
					null);
		}
	}

	/* Notification tags */

	public Cursor getAllSubscriptionTags()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("NotificationTags");

		Cursor c = qb.query(
				readableDatabase,
				Columns.NOTIFICATION_TAGS_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * The cursor is rewound first and left open; columns are read by their positions in
	 * NOTIFICATION_TAGS_COLUMN_NAMES.
	 */
	public ArrayList<SubscriptionTag> convertSubscriptionTagsList(Cursor subscriptionsCursor)
	{
		ArrayList<SubscriptionTag> subscriptionTags = new ArrayList<>();
		subscriptionsCursor.moveToFirst();

		SubscriptionTag subscriptionTag;
		while (!subscriptionsCursor.isAfterLast())
		{
			subscriptionTag = new SubscriptionTag();
			subscriptionTag.setName(subscriptionsCursor.getString(SomeMethods.indexOfColumn(
					Columns.NOTIFICATION_TAGS_COLUMN_NAMES,
					"tag")));
			subscriptionTag.setTitle(subscriptionsCursor.getString(SomeMethods.indexOfColumn(
					Columns.NOTIFICATION_TAGS_COLUMN_NAMES,
					"text")));
			subscriptionTag.setUserChoice(subscriptionsCursor.getInt(SomeMethods.indexOfColumn(
					Columns.NOTIFICATION_TAGS_COLUMN_NAMES,
					"user_choice")));
			subscriptionTags.add(subscriptionTag);

			subscriptionsCursor.moveToNext();
		}

		return subscriptionTags;
	}

	/**
	 * Writes all four columns, so the stored user_choice and date are replaced by the values in
	 * the tag.
	 */
	public void updateSubscriptionTag(SubscriptionTag subscriptionTag)
	{
		String tag = subscriptionTag.getName();

		ContentValues contentValues = new ContentValues();
		contentValues.put("tag", tag);
		contentValues.put("text", subscriptionTag.getTitle());
		contentValues.put("user_choice", subscriptionTag.getUserChoice());
		contentValues.put("date", subscriptionTag.getDateStr());

		String whereClause = "tag=?";
		String[] whereArgs = {tag};

		int count = writableDatabase.update(
				"NotificationTags",
				contentValues,
				whereClause,
				whereArgs);

		if (count == 0)
		{
			writableDatabase.insert("NotificationTags", null, contentValues);
		}
	}

	/**
	 * Writes only tag and text, so an existing row keeps its user_choice and date.
	 */
	public void updateSubscriptionTag(String tagStr, String tagText)
	{
		if (tagStr != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("tag", tagStr);
			contentValues.put("text", tagText);

			String whereClause = "tag=?";
			String[] whereArgs = {tagStr};

			int count = writableDatabase.update(
					"NotificationTags",
					contentValues,
					whereClause,
					whereArgs);

			if (count == 0)
			{
				writableDatabase.insert("NotificationTags", null, contentValues);
			}
		}
	}

	/**
	 * With noTagChoice true, the text-only overload is used so that choices the user already made
	 * are not overwritten.
	 */
	public void updateSubscriptionTags(
			ArrayList<SubscriptionTag> subscriptionTags,
			boolean noTagChoice)
	{
		if (subscriptionTags != null)
		{
			if (noTagChoice)
			{
				for (SubscriptionTag subscriptionTag : subscriptionTags)
				{
					updateSubscriptionTag(subscriptionTag.getName(), subscriptionTag.getTitle());
				}

			}
			else
			{
				for (SubscriptionTag subscriptionTag : subscriptionTags)
				{
					updateSubscriptionTag(subscriptionTag);
				}
			}
		}
	}

	/**
	 * Upsert of user_choice alone; a new row gets only tag and choice.
	 */
	public void updateSubscriptionTagUserChoice(String tag, int userChoice)
	{
		if (tag != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("tag", tag);
			contentValues.put("user_choice", userChoice);

			String whereClause = "tag=?";
			String[] whereArgs = {tag};

			int count = writableDatabase.update(
					"NotificationTags",
					contentValues,
					whereClause,
					whereArgs);

			if (count == 0)
			{
				writableDatabase.insert("NotificationTags", null, contentValues);
			}
		}
	}

	/**
	 * Returns 0 when the tag is null or has no stored row.
	 */
	public int getSubscriptionTagUserChoice(String tag)
	{
		int userChoice = 0;

		if (tag != null)
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("NotificationTags");

			String columns[] = {"user_choice"};
			String selection = "tag=?";
			String selectionArgs[] = {tag};

			Cursor c = qb.query(
					readableDatabase,
					columns,
					selection,
					selectionArgs,
					null,
					null,
					null);

			if (c.getCount() != 0)
			{
				c.moveToFirst();
				userChoice = c.getInt(0);
			}
		}

		return userChoice;
	}

	/**
	 * The tags inside the given object are changed in place, and the same object is returned.
	 */
	public Subscriptions uploadSubscriptionTagUserChoices(Subscriptions subscriptions)
	{
		for (SubscriptionTag subscriptionTag : subscriptions.getSubscriptionTags())
		{
			subscriptionTag.setUserChoice(getSubscriptionTagUserChoice(subscriptionTag.getName()));
		}

		return subscriptions;
	}

	/* Help overlays */

	public void setHelpOverlayShown(String id)
	{
		if (id != null)
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("is_shown", TRUE);

			String whereClause = "id=?";
			String[] whereArgs = {id};

			int rowCount = writableDatabase.update(
					"HelpOverlays",
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("id", id);
				writableDatabase.insert("HelpOverlays", null, contentValues);
			}
		}
	}

	public Cursor getShownHelpOverlays()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("HelpOverlays");

		String selection = "is_shown=?";
		String[] selectionArgs = {String.valueOf(TRUE)};

		Cursor c = qb.query(
				readableDatabase,
				Columns.HELP_OVERLAYS_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/* Sweet tea orders */

	public boolean addSweetTeaOrder(SweetTeaOrder sweetTeaOrder)
	{
		boolean isAdded = false;

		String code = sweetTeaOrder.getCode();
		int dateId = sweetTeaOrder.getDateId();
		String basketId = sweetTeaOrder.getBasketId();
		String departmentId = sweetTeaOrder.getDepartmentId();

		ContentValues contentValues = new ContentValues();
		contentValues.put("id", sweetTeaOrder.getId());
		contentValues.put("name", sweetTeaOrder.getName());
		contentValues.put("price", sweetTeaOrder.getPrice());
		contentValues.put("order_count", sweetTeaOrder.getOrderCount());
		contentValues.put("left_in_shop", sweetTeaOrder.getLeftInShop());
		contentValues.put("order_unit", sweetTeaOrder.getOrderUnit());
		contentValues.put("user_note", sweetTeaOrder.getUserNote());
		contentValues.put("created_and_moved", sweetTeaOrder.getCreatedAndMoved());
		contentValues.put("moved_from_exists", sweetTeaOrder.getMovedFromExists());
		contentValues.put("is_sent", FALSE);

		String whereClause = "code=? AND date=? AND ";
		List<String> whereArgsList = new ArrayList<>();
		whereArgsList.add(code);
		whereArgsList.add(String.valueOf(dateId));

		if (basketId == null)
		{
			whereClause += "basket_id is null";
		}
		else
		{
			whereClause += "basket_id=?";
			whereArgsList.add(basketId);
		}

		whereClause += " AND ";

		if (departmentId == null)
		{
			whereClause += "department_id is null";
		}
		else
		{
			whereClause += "department_id=?";
			whereArgsList.add(departmentId);
		}


		// The arguments were added to the list in the same order as the placeholders in
		// whereClause, which is the order update binds them in.
		String[] whereArgs = new String[whereArgsList.size()];
		for (int i = 0; i < whereArgsList.size(); i++)
		{
			whereArgs[i] = whereArgsList.get(i);
		}

		int updatedCount = writableDatabase.update(
				"SweetTeaOrders",
				contentValues,
				whereClause,
				whereArgs);

		if (updatedCount == 0)
		{
			contentValues.put("code", code);
			contentValues.put("date", dateId);
			contentValues.put("basket_id", basketId);
			contentValues.put("department_id", departmentId);

			// insertOrThrow raises a SQLException instead of returning -1, so a failed insert
			// stops the whole batch in addSweetTeaOrders.
			writableDatabase.insertOrThrow("SweetTeaOrders", null, contentValues);

			isAdded = true;
		}

		return isAdded;
	}

	/**
	 * The finally block always ends the transaction. If any order throws, setTransactionSuccessful
	 * is skipped and all orders of the batch are rolled back.
	 */
	public void addSweetTeaOrders(List<SweetTeaOrder> sweetTeaOrders)
	{
		writableDatabase.beginTransaction();

		try
		{
			for (SweetTeaOrder sweetTeaOrder : sweetTeaOrders)
			{
				addSweetTeaOrder(sweetTeaOrder);
			}

			writableDatabase.setTransactionSuccessful();
		}
		finally
		{
			writableDatabase.endTransaction();
		}
	}

	public Cursor getAllSweetTeaOrders()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("SweetTeaOrders");

		Cursor c = qb.query(
				readableDatabase,
				Columns.SWEET_TEA_ORDERS_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * A null basketId selects dates without a basket, with an empty argument array to match the
	 * clause without placeholders.
	 */
	public Cursor getSweetTeaDatesByBasketId(String basketId)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("SweetTeaDates");

		String whereClause = "basket_id";
		String[] selection;

		if (basketId == null)
		{
			whereClause += " is null";
			selection = new String[0];
		}
		else
		{
			whereClause += "=?";
			selection = new String[1];
			selection[0] = basketId;
		}

		Cursor c = qb.query(
				readableDatabase,
				Columns.SWEET_TEA_DATES_COLUMN_NAMES,
				whereClause,
				selection,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	public Cursor getAllSweetTeaDates()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("SweetTeaDates");

		Cursor c = qb.query(
				readableDatabase,
				Columns.SWEET_TEA_DATES_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * Returns the text date of the SweetTeaDates row with this id, or null when there is none.
	 */
	public String getSweetTeaDateById(int id)
	{
		String date = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("SweetTeaDates");

		String selection = "id=?";
		String[] selectionArgs = {String.valueOf(id)};

		Cursor c = qb.query(
				readableDatabase,
				Columns.SWEET_TEA_DATES_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);

		if (c.getCount() > 0)
		{
			c.moveToFirst();

			date = c.getString(c.getColumnIndex("date"));
		}

		return date;
	}

	/**
	 * dateId -1 selects orders that have not yet been given a date. Orders of every department in
	 * the basket are returned.
	 */
	public Cursor getSweetTeaOrders(int dateId, String basketId)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("SweetTeaOrders");

		String selection = "date=? AND ";
		String[] selectionArgs;
		if (basketId == null)
		{
			selection = selection + "basket_id is null";
			selectionArgs = new String[]{String.valueOf(dateId)};
		}
		else
		{
			selection = selection + "basket_id=?";
			selectionArgs = new String[]{String.valueOf(dateId), basketId};
		}

		Cursor c = qb.query(
				readableDatabase,
				Columns.SWEET_TEA_ORDERS_COLUMN_NAMES,
				selection,
				selectionArgs,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * The cursor is rewound first and left open. Only the columns set here are copied; id,
	 * department_id, created_and_moved and moved_from_exists are not read into the orders.
	 */
	public List<SweetTeaOrder> toSweetTeaOrderList(Cursor cursor)
	{
		List<SweetTeaOrder> sweetTeaOrders = new ArrayList<>();

		cursor.moveToFirst();

		int codeIndex = cursor.getColumnIndex("code");
		int nameIndex = cursor.getColumnIndex("name");
		int priceIndex = cursor.getColumnIndex("price");
		int orderCountIndex = cursor.getColumnIndex("order_count");
		int leftInShopIndex = cursor.getColumnIndex("left_in_shop");
		int orderUnitIndex = cursor.getColumnIndex("order_unit");
		int userNoteIndex = cursor.getColumnIndex("user_note");
		int dateIndex = cursor.getColumnIndex("date");
		int isSentIndex = cursor.getColumnIndex("is_sent");
		int basketIdIndex = cursor.getColumnIndex("basket_id");

		SweetTeaOrder sweetTeaOrder;
		while (!cursor.isAfterLast())
		{
			sweetTeaOrder = new SweetTeaOrder();

			sweetTeaOrder.setCode(cursor.getString(codeIndex));
			sweetTeaOrder.setName(cursor.getString(nameIndex));
			sweetTeaOrder.setPrice(cursor.getDouble(priceIndex));
			sweetTeaOrder.setOrderCount(cursor.getDouble(orderCountIndex));
			sweetTeaOrder.setLeftInShop(cursor.getDouble(leftInShopIndex));
			sweetTeaOrder.setOrderUnit(cursor.getString(orderUnitIndex));
			sweetTeaOrder.setUserNote(cursor.getString(userNoteIndex));
			sweetTeaOrder.setDateId(cursor.getInt(dateIndex));
			sweetTeaOrder.setBasketId(cursor.getString(basketIdIndex));
			sweetTeaOrder.setSent(cursor.getInt(isSentIndex) == TRUE);

			sweetTeaOrders.add(sweetTeaOrder);

			cursor.moveToNext();
		}

		return sweetTeaOrders;
	}

	/**
	 * Inserts a SweetTeaDates row for the basket, reads back its id and moves every order of that
	 * basket still at date -1 onto it. If no order moved, the new date row is deleted again.
	 * Returns -1 when the date insert fails, otherwise the number of orders moved; for example,
	 * three waiting orders in basket "B" and a new date id 12 give those orders date 12 and a
	 * result of 3.
	 */
	public int setDateToUnsentOrders(
			String date,
			String basketName)
	{
		int updatedCount;

		ContentValues contentValues = new ContentValues();
		contentValues.put("date", date);
		contentValues.put("basket_id", basketName);

		long rowId = writableDatabase.insert(
				"SweetTeaDates",
				null,
				contentValues);

		if (rowId == -1)
		{
			updatedCount = -1;
		}
		else
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("SweetTeaDates");

			// id is declared INTEGER PRIMARY KEY, which SQLite makes an alias of rowid, so looking
			// up by rowid finds the row just inserted.
			String selection = "rowid=?";
			String[] selectionArgs = {String.valueOf(rowId)};

			Cursor c = qb.query(
					readableDatabase,
					Columns.SWEET_TEA_DATES_COLUMN_NAMES,
					selection,
					selectionArgs,
					null,
					null,
					null);
			c.moveToFirst();

			int updatedDateId = c.getInt(c.getColumnIndex("id"));

			contentValues.clear();
			// In SweetTeaOrders the date column holds the id of a SweetTeaDates row, not the date
			// text.
			contentValues.put("date", updatedDateId);

			String whereClause;
			String[] whereArgs;
			whereClause = "date=? AND ";

			if (basketName == null)
			{
				whereClause += "basket_id is null";
				whereArgs = new String[1];
				whereArgs[0] = String.valueOf(-1);
			}
			else
			{
				whereClause += "basket_id=?";
				whereArgs = new String[2];
				whereArgs[0] = String.valueOf(-1);
				whereArgs[1] = basketName;
			}

			updatedCount = writableDatabase.update(
					"SweetTeaOrders",
					contentValues,
					whereClause,
					whereArgs);

			if (updatedCount == 0)
			{
				String[] deleteArgs = {String.valueOf(updatedDateId)};
				// The id doubles as the rowid, so this removes the date row added above when it
				// would have no orders.
				writableDatabase.delete("SweetTeaDates", "rowid=?", deleteArgs);
			}
		}

		return updatedCount;
	}

	/**
	 * rowid here is the implicit row number of SweetTeaOrders, not its text id column.
	 */
	public int deleteSweetTeaOrder(long id)
	{
		String selection = "rowid=?";
		String[] selectionArgs = {String.valueOf(id)};

		return writableDatabase.delete("SweetTeaOrders", selection, selectionArgs);
	}

	/* Photo Infos */

	private PhotoInfo toPhotoInfo(Cursor photoInfoCursor)
	{
		PhotoInfo photoInfo = new PhotoInfo();
		photoInfo.setId(photoInfoCursor.getInt(photoInfoCursor.getColumnIndex("id")));
		photoInfo.setName(photoInfoCursor.getString(photoInfoCursor.getColumnIndex("name")));
		photoInfo.setComment(photoInfoCursor.getString(photoInfoCursor.getColumnIndex("comment")));
		photoInfo.setTags(
				SomeMethods.splitStringByCommaToStringList(
						photoInfoCursor.getString(photoInfoCursor.getColumnIndex("tag"))));
		photoInfo.setAgeFromStringStore(photoInfoCursor.getString(photoInfoCursor.getColumnIndex("age")));

		photoInfo.setLocation(
				new LocationInfo(
						photoInfoCursor.getString(photoInfoCursor.getColumnIndex("location_name")),
						photoInfoCursor.getDouble(photoInfoCursor.getColumnIndex("latitude")),
						photoInfoCursor.getDouble(photoInfoCursor.getColumnIndex("longitude"))
				));

		try
		{
			photoInfo.setChildInfo(
					getChildInfoById(
							photoInfoCursor.getInt(photoInfoCursor.getColumnIndex("child_id"))));
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return photoInfo;
	}

	/**
	 * Reads the date of birth with the same "dd.MM.yyyy" pattern used when writing it; a parse
	 * failure is printed and the other fields are still filled.
	 */
	private ChildInfo toChildInfo(Cursor childInfoCursor)
	{
		ChildInfo childInfo = new ChildInfo();
		childInfo.setId(childInfoCursor.getInt(childInfoCursor.getColumnIndex("id")));
		childInfo.setName(childInfoCursor.getString(childInfoCursor.getColumnIndex("name")));
		try
		{
			childInfo.setDateOfBirth(
					childInfoCursor.getString(childInfoCursor.getColumnIndex("date_of_birth")),
					"dd.MM.yyyy");
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		childInfo.setParentId(childInfoCursor.getString((childInfoCursor.getColumnIndex("parent_id"))));

		return childInfo;
	}

	/**
	 * Returns null when name is null or no photo info has this name.
	 */
	public PhotoInfo getPhotoInfoByName(String name)
	{
		PhotoInfo photoInfo = null;

		if (name != null)
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("PhotoInfos");

			String[] selectionArgs = {name};

			Cursor c = qb.query(
					readableDatabase,
					Columns.PHOTO_INFOS_COLUMN_NAMES,
					"name=?",
					selectionArgs,
					null,
					null,
					null);

			if (c.getCount() != 0)
			{
				c.moveToFirst();
				photoInfo = toPhotoInfo(c);

				c.close();
			}
		}

		return photoInfo;
	}

	/**
	 * Returns null when no child has this id.
	 */
	public ChildInfo getChildInfoById(int id)
	{
		ChildInfo childInfo = null;

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("ChildrenInfos");

		String[] selectionArgs = {String.valueOf(id)};

		Cursor c = qb.query(
				readableDatabase,
				Columns.CHILDREN_INFOS_COLUMN_NAMES,
				"id=?",
				selectionArgs,
				null,
				null,
				null);

		if (c.getCount() != 0)
		{
			c.moveToFirst();
			childInfo = toChildInfo(c);

			c.close();
		}

		return childInfo;
	}

	/**
	 * String.valueOf turns a null parentId into the text "null", which is then searched for
	 * literally. An empty list is returned when nothing matches.
	 */
	public List<ChildInfo> getChildrenByParentId(String parentId)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("ChildrenInfos");

		String[] selectionArgs = {String.valueOf(parentId)};

		Cursor c = qb.query(
				readableDatabase,
				Columns.CHILDREN_INFOS_COLUMN_NAMES,
				"parent_id=?",
				selectionArgs,
				null,
				null,
				null);

		List<ChildInfo> childInfos = new ArrayList<>();

		if (c.getCount() != 0)
		{
			c.moveToFirst();

			while (!c.isAfterLast())
			{
				childInfos.add(toChildInfo(c));

				c.moveToNext();
			}

			c.close();
		}

		return childInfos;
	}

	/**
	 * Upserts by photo name. Location columns are written only when a location is present, so an
	 * absent location keeps any stored one. A present child is also upserted into ChildrenInfos
	 * and linked through child_id.
	 */
	public void updatePhotoInfo(PhotoInfo photoInfo)
	{
		if (photoInfo != null)
		{
			ContentValues contentValues = new ContentValues();
			String tableName = "PhotoInfos";
			String name = photoInfo.getName();

			contentValues.put("comment", photoInfo.getComment());
			contentValues.put("tag", SomeMethods.pasteTogetherStrListElements(photoInfo.getTags()));
			contentValues.put("age", photoInfo.getAgeForStringStore());

			LocationInfo locationInfo = photoInfo.getLocation();

			if (locationInfo != null)
			{
				contentValues.put("location_name", locationInfo.getLocationName());
				contentValues.put("latitude", locationInfo.getLatitude());
				contentValues.put("longitude", locationInfo.getLongitude());
			}

			ChildInfo childInfo = photoInfo.getChildInfo();

			if (childInfo != null)
			{
				contentValues.put("child_id", childInfo.getId());

				updateChildInfo(childInfo);
			}

			String whereClause = "name=?";
			String[] whereArgs = {name};

			int rowCount = writableDatabase.update(
					tableName,
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("name", name);

				writableDatabase.insert(tableName, null, contentValues);
			}
		}
	}

	/**
	 * Plain insert with the child's own id; the id column is the primary key, so an existing id
	 * makes the insert fail rather than replace the row.
	 */
	public void addChildInfo(ChildInfo childInfo)
	{
		if (childInfo != null)
		{
			String tableName = "ChildrenInfos";

			ContentValues contentValues = new ContentValues();
			contentValues.put("id", childInfo.getId());
			contentValues.put("name", childInfo.getName());
			contentValues.put("date_of_birth", childInfo.getDateOfBirth("dd.MM.yyyy"));
			contentValues.put("parent_id", String.valueOf(childInfo.getParentId()));

			writableDatabase.insert(tableName, null, contentValues);
		}
	}

	/**
	 * Upsert by id; on insert the id is added so the new row keeps the child's id instead of
	 * getting a generated one.
	 */
	public void updateChildInfo(ChildInfo childInfo)
	{
		if (childInfo != null)
		{
			ContentValues contentValues = new ContentValues();
			String tableName = "ChildrenInfos";
			int id = childInfo.getId();

			contentValues.put("name", childInfo.getName());
			contentValues.put("date_of_birth", childInfo.getDateOfBirth("dd.MM.yyyy"));
			contentValues.put("parent_id", String.valueOf(childInfo.getParentId()));

			String whereClause = "id=?";
			String[] whereArgs = {String.valueOf(id)};

			int rowCount = writableDatabase.update(
					tableName,
					contentValues,
					whereClause,
					whereArgs);

			if (rowCount == 0)
			{
				contentValues.put("id", id);

				writableDatabase.insert(tableName, null, contentValues);
			}
		}
	}

	public int deleteChildInfo(int childId)
	{
		String tableName = "ChildrenInfos";

		String[] deleteArgs = {String.valueOf(childId)};

		return writableDatabase.delete(tableName, "id=?", deleteArgs);
	}

	/**
	 * The table is cleared and refilled inside one transaction, so the delete and all the inserts
	 * commit together. A null list changes nothing.
	 */
	public void rewriteChildInfos(List<ChildInfo> childInfos)
	{
		if (childInfos != null)
		{
			writableDatabase.beginTransaction();

			writableDatabase.delete("ChildrenInfos", null, null);

			for (ChildInfo childInfo : childInfos)
			{
				updateChildInfo(childInfo);
			}

			writableDatabase.setTransactionSuccessful();
			writableDatabase.endTransaction();
		}
	}

	/* ItemInfo */

	private ItemInfo toItemInfo(Cursor itemInfoCursor)
	{
		ItemInfo itemInfo = new ItemInfo();
		itemInfo.setId(itemInfoCursor.getString(itemInfoCursor.getColumnIndex("item_id")));
		itemInfo.setXmlName(itemInfoCursor.getString(itemInfoCursor.getColumnIndex("xml_name")));
		itemInfo.setHasHover(itemInfoCursor.getInt(itemInfoCursor.getColumnIndex("has_hover")) == TRUE);

		return itemInfo;
	}

	public Cursor getAllItemsInfo()
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("ItemsInfo");

		Cursor c = qb.query(
				readableDatabase,
				Columns.ITEMS_INFO_COLUMN_NAMES,
				null,
				null,
				null,
				null,
				null);
		c.moveToFirst();

		return c;
	}

	/**
	 * Returns null when xmlName is null, otherwise a list that may be empty. hasHover is matched
	 * as 1 or 0.
	 */
	public ArrayList<ItemInfo> getItemsInfo(String xmlName, boolean hasHover)
	{
		ArrayList<ItemInfo> itemsInfo = null;

		if (xmlName != null)
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ItemsInfo");

			Cursor c = qb.query(
					readableDatabase,
					Columns.ITEMS_INFO_COLUMN_NAMES,
					"has_hover=? AND xml_name=?",
					new String[]{String.valueOf(hasHover ? TRUE : FALSE), xmlName},
					null,
					null,
					null);

			c.moveToFirst();

			itemsInfo = new ArrayList<>();

			while (!c.isAfterLast())
			{
				itemsInfo.add(toItemInfo(c));

				c.moveToNext();
			}

			c.close();
		}

		return itemsInfo;
	}

	/**
	 * Returns null when id or xmlName is null; otherwise the first row with both values is read.
	 */
	public ItemInfo getItemInfo(String id, String xmlName)
	{
		ItemInfo itemInfo = null;
		boolean isNullable = (id == null) | (xmlName == null);

		if (!isNullable)
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("ItemsInfo");

			Cursor c = qb.query(
					readableDatabase,
					Columns.ITEMS_INFO_COLUMN_NAMES,
					"item_id=? AND xml_name=?",
					new String[]{id, xmlName},
					null,
					null,
					null);

			c.moveToFirst();

			itemInfo = toItemInfo(c);

			c.close();
		}

		return itemInfo;
	}

	/**
	 * The key columns are already in contentValues, so updateOrInsert needs no extra values for
	 * the insert.
	 */
	public void updateItemInfo(ItemInfo itemInfo)
	{
		ContentValues contentValues = new ContentValues();

		String id = itemInfo.getId();

		if (id != null)
		{
			String xmlName = itemInfo.getXmlName();

			contentValues.put("has_hover", itemInfo.isHasHover());
			contentValues.put("item_id", id);
			contentValues.put("xml_name", xmlName);

			updateOrInsert(
					"ItemsInfo",
					contentValues,
					null,
					"item_id=? AND xml_name=?",
					new String[]{id, xmlName});
		}
	}

	/**
	 * Matches on item_id alone, so the update changes has_hover on every row with that id whatever
	 * its xml_name. An inserted row has no xml_name.
	 */
	public void updateItemInfoById(ItemInfo itemInfo)
	{
		ContentValues contentValues = new ContentValues();

		String id = itemInfo.getId();

		if (id != null)
		{
			contentValues.put("has_hover", itemInfo.isHasHover());
			contentValues.put("item_id", id);

			updateOrInsert(
					"ItemsInfo",
					contentValues,
					null,
					"item_id=?",
					new String[]{id});
		}
	}

	/**
	 * All item upserts commit in one transaction.
	 */
	public void updateItemInfosById(List<ItemInfo> itemInfos)
	{
		writableDatabase.beginTransaction();

		for (ItemInfo itemInfo : itemInfos)
		{
			updateItemInfoById(itemInfo);
		}

		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	/* Photo Info Fields */

	public void updateFieldInfoLine(
			String fileName,
			String fieldId,
			int consecutiveNumber,
			String type,
			String value
	)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("value", value);

		ContentValues extraContentValues = new ContentValues();
		extraContentValues.put("file_name", fileName);
		extraContentValues.put("field_id", fieldId);
		extraContentValues.put("consecutive_number", consecutiveNumber);
		extraContentValues.put("type", type);

		String[] selectionArgs = {
				fileName,
				fieldId,
				String.valueOf(consecutiveNumber),
				type};

		updateOrInsert(
				"FieldsInfo",
				contentValues,
				extraContentValues,
				"file_name=? AND field_id=? AND consecutive_number=? AND type=?",
				selectionArgs);
	}

	/**
	 * Rebuilds the fields of a photo from its FieldsInfo rows. Rows with a null type are skipped,
	 * and each other row is handed to PhotoInfoTypeSwitcher, which calls the action for its type.
	 * Multi-row types are collected piece by piece using consecutive_number. The locals are copied
	 * into final variables because the anonymous class can only use final values.
	 */
	public PhotoInfoFields toPhotoInfoFields(Cursor cursor, final String photoName)
	{
		final PhotoInfoFields photoInfoFields = new PhotoInfoFields(photoName);

		int fieldIdIndex = cursor.getColumnIndex("field_id");
		int consecutiveNumberIndex = cursor.getColumnIndex("consecutive_number");
		int valueIndex = cursor.getColumnIndex("value");
		int typeIndex = cursor.getColumnIndex("type");

		cursor.moveToFirst();
		String type;
		while (!cursor.isAfterLast())
		{
			type = cursor.getString(typeIndex);

			if (type != null)
			{
				final String fieldId = cursor.getString(fieldIdIndex);
				final String value = cursor.getString(valueIndex);
				final int consecutiveNumber = cursor.getInt(consecutiveNumberIndex);
				final String finalType = type;

				PhotoInfoTypeSwitcher photoInfoTypeSwitcher = new PhotoInfoTypeSwitcher();
				photoInfoTypeSwitcher.doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface()
				{
					@Override
					public void onTypeText()
					{
						photoInfoFields.add(new PhotoInfoField(fieldId, finalType, value));
					}

					// The stored value is a child id; text that is not a number is printed and
					// that field is skipped.
					@Override
					public void onTypeChooseChild()
					{
						try
						{
							int childId = Integer.parseInt(value);
							photoInfoFields.add(
									new PhotoInfoField(
											fieldId,
											finalType,
											getChildInfoById(childId)));
						}
						catch (NumberFormatException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onTypeTags()
					{
						photoInfoFields.addToStringList(fieldId, finalType, value, consecutiveNumber);
					}

					@Override
					public void onTypeChoosePosition()
					{
						photoInfoFields.addToLocationInfo(fieldId, finalType, value, consecutiveNumber);
					}

					@Override
					public void onTypeSetAge()
					{
						photoInfoFields.addToAgeInfo(fieldId, finalType, value, consecutiveNumber);
					}

					// Rows with an unknown type are ignored.
					@Override
					public void onDefault()
					{

					}
				});
			}

			cursor.moveToNext();
		}

		return photoInfoFields;
	}

	/**
	 * Returns null when fileName is null, otherwise a set that may be empty.
	 */
	public PhotoInfoFields getPhotoInfoFields(String fileName)
	{
		PhotoInfoFields photoInfoFields = null;

		if (fileName != null)
		{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("FieldsInfo");

			String[] selectionArgs = {fileName};

			Cursor c = qb.query(
					readableDatabase,
					Columns.FIELDS_INFO_COLUMN_NAMES,
					"file_name=?",
					selectionArgs,
					null,
					null,
					null);

			photoInfoFields = toPhotoInfoFields(c, fileName);

			c.close();
		}

		return photoInfoFields;
	}

	/**
	 * Splits one field into FieldsInfo rows, mirroring how toPhotoInfoFields reads them back. Text
	 * and child id use position 0, tags use one row per list element, a location uses 0 for
	 * latitude, 1 for longitude and 2 for name, and age uses 0 and 1. For example, tags ["a", "b"]
	 * become rows 0 "a" and 1 "b". Nothing is written when the value or the type is null.
	 */
	public void updatePhotoInfo(final String photoName, final PhotoInfoField photoInfoField)
	{
		final String type = photoInfoField.getType();
		final String fieldId = photoInfoField.getId();
		Object fieldValue = photoInfoField.getValue();

		boolean isCorrect =
				(fieldValue != null) &
						(type != null);

		if (isCorrect)
		{
			PhotoInfoTypeSwitcher typeSwitcher = new PhotoInfoTypeSwitcher();
			typeSwitcher.doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface()
			{
				@Override
				public void onTypeText()
				{
					updateFieldInfoLine(
							photoName,
							fieldId,
							0,
							type,
							photoInfoField.getStringValue());
				}

				@Override
				public void onTypeChooseChild()
				{
					ChildInfo childInfo = photoInfoField.getChildInfoValue();
					updateFieldInfoLine(
							photoName,
							fieldId,
							0,
							type,
							String.valueOf(childInfo.getId()));
				}

				@Override
				public void onTypeTags()
				{
					List<String> strList = photoInfoField.getStringListValue();
					for (int i = 0; i < strList.size(); i++)
					{
						updateFieldInfoLine(
								photoName,
								fieldId,
								i,
								type,
								strList.get(i));
					}
				}

				@Override
				public void onTypeChoosePosition()
				{
					LocationInfo locationInfo = photoInfoField.getLocationInfoValue();
					updateFieldInfoLine(
							photoName,
							fieldId,
							0,
							type,
							String.valueOf(locationInfo.getLatitude()));
					updateFieldInfoLine(
							photoName,
							fieldId,
							1,
							type,
							String.valueOf(locationInfo.getLongitude()));
					updateFieldInfoLine(
							photoName,
							fieldId,
							2,
							type,
							locationInfo.getLocationName());
				}

				@Override
				public void onTypeSetAge()
				{
					int[] age = photoInfoField.getIntArrayValue();
					updateFieldInfoLine(
							photoName,
							fieldId,
							0,
							type,
							String.valueOf(age[0]));
					updateFieldInfoLine(
							photoName,
							fieldId,
							1,
							type,
							String.valueOf(age[1]));
				}

				@Override
				public void onDefault()
				{

				}
			});
		}
	}

	/**
	 * All fields of the photo are written in one transaction, so they commit together.
	 */
	public void updatePhotoInfo(PhotoInfoFields photoInfoFields)
	{
		writableDatabase.beginTransaction();

		String photoName = photoInfoFields.getPhotoName();

		for (PhotoInfoField photoInfoField : photoInfoFields)
		{
			updatePhotoInfo(photoName, photoInfoField);
		}

		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}

	/* Remains */

	public ElectronRemain toElectronRemain(Cursor cursor)
	{
		int codeIndex = cursor.getColumnIndex("code");
		int productIndex = cursor.getColumnIndex("product");
		int priceIndex = cursor.getColumnIndex("price");
		int measureIndex = cursor.getColumnIndex("measure");
		int countIndex = cursor.getColumnIndex("count");
		int storeIndex = cursor.getColumnIndex("store");
		int descriptionIndex = cursor.getColumnIndex("description");
		int categoryIdIndex = cursor.getColumnIndex("category_id");
		int categoryNameIndex = cursor.getColumnIndex("category_name");

		ElectronRemain electronRemain = new ElectronRemain();

		electronRemain.setCode(cursor.getString(codeIndex));
		electronRemain.setProduct(cursor.getString(productIndex));
		electronRemain.setPrice(cursor.getDouble(priceIndex));
		electronRemain.setMeasure(cursor.getString(measureIndex));
		electronRemain.setCount(cursor.getDouble(countIndex));
		electronRemain.setStore(cursor.getString(storeIndex));
		electronRemain.setDescription(cursor.getString(descriptionIndex));
		electronRemain.setCategoryId(cursor.getString(categoryIdIndex));
		electronRemain.setCategoryName(cursor.getString(categoryNameIndex));

		return electronRemain;
	}

	/**
	 * A null categoryId returns every remain. The rows are read from the first one onward.
	 */
	public List<ElectronRemain> getElectronRemainsByCategoryId(String categoryId)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Remains");

		Cursor c;

		if (categoryId != null)
		{
			c = qb.query(
					readableDatabase,
					Columns.REMAINS_COLUMN_NAMES,
					"category_id=?",
					new String[]{categoryId},
					null,
					null,
					null);
		}
		else
		{
			c = qb.query(
					readableDatabase,
					Columns.REMAINS_COLUMN_NAMES,
					null,
					null,
					null,
					null,
					null);
		}

		List<ElectronRemain> remains = new ArrayList<>();

		c.moveToFirst();

		while (!c.isAfterLast())
		{
			remains.add(toElectronRemain(c));

			c.moveToNext();
		}

		return remains;
	}

	/**
	 * The first row with this code is read and the cursor is closed.
	 */
	public ElectronRemain getElectronRemain(String code)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("Remains");

		Cursor c = qb.query(
				readableDatabase,
				Columns.REMAINS_COLUMN_NAMES,
				"code=?",
				new String[]{code},
				null,
				null,
				null);

		c.moveToFirst();

		ElectronRemain electronRemain = toElectronRemain(c);

		c.close();

		return electronRemain;
	}

	public void cleanElectronRemainsTable()
	{
		writableDatabase.delete("Remains", null, null);
	}

	/**
	 * Upsert keyed by code; since Remains has no primary key, the update changes every row that
	 * shares the code.
	 */
	public void updateElectronRemain(ElectronRemain electronRemain)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("code", electronRemain.getCode());
		contentValues.put("product", electronRemain.getProduct());
		contentValues.put("price", electronRemain.getPrice());
		contentValues.put("measure", electronRemain.getMeasure());
		contentValues.put("count", electronRemain.getCount());
		contentValues.put("store", electronRemain.getStore());
		contentValues.put("description", electronRemain.getDescription());
		contentValues.put("category_id", electronRemain.getCategoryId());
		contentValues.put("category_name", electronRemain.getCategoryName());

		String[] selectionArgs = {electronRemain.getCode()};

		updateOrInsert(
				"Remains",
				contentValues,
				null,
				"code=?",
				selectionArgs);
	}

	/**
	 * All remains are written in one transaction, so the batch commits at once.
	 */
	public void updateElectronRemains(List<ElectronRemain> electronRemains)
	{
		writableDatabase.beginTransaction();

		for (ElectronRemain electronRemain : electronRemains)
		{
			updateElectronRemain(electronRemain);
		}

		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}
}
