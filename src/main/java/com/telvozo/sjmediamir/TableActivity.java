/*
 * Shows a table screen built from an XML table description, fills its rows from tools or sweet-tea
 * orders in the local database, and sends or copies the chosen rows. onCreate reads the structure
 * from the file named by getFileNameByIntent and starts a background update of the trade-points
 * file, and onFileUpdate rebuilds the table when an updated file arrives. refreshTable is the
 * shared rebuild path: it sets up the OK button, loads rows by table type, recreates one TableLine
 * per row and recomputes the price total. The OK button dispatches on the table type to tools
 * answers, a CSV upload, a JSON server order, or a copy of the orders back into the basket. The
 * order cursor field is shared by row loading, totals, reports and item updates, and only
 * checkAndCreateTableCursor reopens it.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvozo.sjmediamir.async_tasks.AsyncServerQuery;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.async_tasks.AsyncUploadFiles;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.IServerQueryListener;
import com.telvozo.sjmediamir.listeners.ITableElementListener;
import com.telvozo.sjmediamir.listeners.IUploadFilesListener;
import com.telvozo.sjmediamir.models.answers_store.Answer;
import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.items_info.ItemInfo;
import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.sweet_tea.SweetTeaOrder;
import com.telvozo.sjmediamir.models.table.Table;
import com.telvozo.sjmediamir.models.table.TableRowElement;
import com.telvozo.sjmediamir.models.table.TableTitleElement;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.trade_points.TradePoints;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.FormulaeHelper;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.reporters.SweetTeaReporter;
import com.telvozo.sjmediamir.ui.HorizontalNumberPicker;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;
import com.telvozo.sjmediamir.ui.delivery_info.DeliveryInfoView;
import com.telvozo.sjmediamir.ui.table.TableLine;
import com.telvozo.sjmediamir.ui.table.TableTitle;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableActivity extends ActionBarActivity implements IFileUpdateListener
{
	/**
	 * Parsed table description. Its type string selects the row source, the delete rule and the OK
	 * action, and refreshTable replaces its rows with database rows for the database-backed types.
	 */
	private Table table;
	/**
	 * One view per table row, in row order, rebuilt on every refreshTable; getToolsAnswers reads
	 * the entered counts back from it.
	 */
	private ArrayList<TableLine> tableLines;
	private Button okButton;
	private Cursor tableCursor;
	private final static String TRADE_POINTS_XML = "sweet_tea_trade_points.xml";
	/**
	 * Report time id from the intent, or -1 when none was given. With -1 a successful send stamps
	 * the unsent orders with the current time; any other id reads that stored report's time and
	 * leaves dates unchanged.
	 */
	private int intentReportTimeId;
	private LinearLayout bottomLine;
	private TableTitle tableTitle;
	private DatabaseHelper databaseHelper;
	private Toaster toaster;
	private TextView twSum;
	private TextView twAdditionalPrice;
	private TextView twTotalPrice;
	private TextView twDescription;

	/**
	 * Shared by every TableLine, so any picker change recomputes the sum over all rows.
	 */
	private ITableElementListener priceListElementListener = new ITableElementListener() {
		@Override
		public void onCurrentValueChange(HorizontalNumberPicker numberPicker) {
			updateTotalText();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_table);

		tableTitle = (TableTitle) findViewById(R.id.table_title);
		okButton = (Button) findViewById(R.id.ok);
		twSum = (TextView) findViewById(R.id.sum);
		twAdditionalPrice = (TextView) findViewById(R.id.additional_price);
		twTotalPrice = (TextView) findViewById(R.id.total);
		twDescription = (TextView) findViewById(R.id.description);
		bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
		bottomLine.setVisibility(View.VISIBLE);

		databaseHelper = DatabaseHelper.getInstance(this);
		toaster = new Toaster(this);

		Intent intent = getIntent();
		intentReportTimeId = intent.getIntExtra("sweet_tea_report_time_id", -1);

		String fileName = getFileNameByIntent();
		table = new XmlReader(this).getTableStructure(fileName);
		// When the local file parses, the table is shown at once; otherwise the progress bar stays
		// until onFileUpdate delivers a table.
		if (table != null) {
			refreshTable();
			findViewById(R.id.progress_bar).setVisibility(View.GONE);
			findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
		}
		// Starts a background refresh of the trade-points file that onSweetTeaJsonSendClick reads
		// later.
		new AsyncUpdateFile(this, "xml", TRADE_POINTS_XML, null).execute();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-enables the OK button that onToolsSendClick disables, so returning to this screen
		// allows another send.
		okButton.setClickable(true);
		updateScreenRootXml(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (tableCursor != null) {
			tableCursor.close();
		}
	}

	@Override
	public void onFileUpdate(String dirName, String fileName, Date date)
	{
		// Reparses the structure from the file named by the callback, replacing the current table
		// even when the result is null.
		table = new XmlReader(this).getTableStructure(fileName);
		bottomLine.setVisibility(View.GONE);

		// On a failed parse the old views stay in place and an error dialog is shown.
		if (table == null) {
			new UserInterfaceHelper(this).showErrorDialog("Не удалось загрузить необходимые данные");
		} else {
			boolean areTools = "tools".equalsIgnoreCase(table.getType());
			// For tool tables the parsed rows are written to the database first, because
			// refreshTable then replaces them with the not-deleted tools read back from it.
			if (areTools) databaseHelper.updateTools(table);
			refreshTable();
			findViewById(R.id.progress_bar).setVisibility(View.GONE);
			findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
		}
	}

	private void refreshTable()
	{
		// Skips the rebuild when there is no structure or the activity is closing.
		if (table == null | isFinishing()) return;

		String okButtonText = table.getOkButtonText();
		// An empty or missing button text hides the OK button entirely.
		if (okButtonText != null && okButtonText.length() > 0) {
			okButton.setText(okButtonText);
		} else {
			okButton.setVisibility(View.GONE);
		}
		tableTitle.configure(table.getTitles());
					
		String tableType = table.getType();
		if (tableType != null) {
			// Only these types take rows from the database; any other type keeps the rows parsed
			// from XML.
			switch (tableType) {
			case "tools":
				table.setRows(getToolsListFromDb());
				break;
			case "sweet_tea_order":
			case "sweet_tea_order_json":
			case "sweet_tea_order_copy":
				// Opens a fresh cursor, so rows deleted since the last build disappear.
				table.setRows(getSweetTeaOrderListFromDb());
				break;
			}
		}

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onOkButtonClick();
			}
		});

		LinearLayout priceListTable = (LinearLayout) findViewById(R.id.price_list_table);
		// Cleared first so that a rebuild does not append a second set of lines.
		priceListTable.removeAllViews();
		// Runs after the rows are replaced, so the total reflects the database rows.
		updateTotalText();
		String description = table.getDescription();
		if (description != null) {
			twDescription.setVisibility(View.VISIBLE);
			twDescription.setText(description);
		} else {
			twDescription.setVisibility(View.GONE);
		}

		int i;
		tableLines = new ArrayList<>();
		if (table.getRowsCount() != 0) {
			for (i = 0; i < table.getRows().size(); i++) {
				TableLine tableLine = new TableLine(this);
				// Each listener captures its row index, which stays valid because every deletion
				// is followed by a full rebuild.
				tableLine.setOnDeleteClickListener(createOnDeleteListener(i));
				tableLine.configure(table, i);
				tableLine.setPriceListElementListener(priceListElementListener);
				tableLines.add(tableLine);
				priceListTable.addView(tableLine);
			}
		}
	}

	/**
	 * Builds the delete handler for one row. Only the two sweet-tea order types delete, other
	 * types show a refusal toast, and a null type does nothing. Deletion asks for confirmation,
	 * removes the order by row id, writes an item info for the row's item id, and then rebuilds
	 * the table.
	 */
	private View.OnClickListener createOnDeleteListener(final int index)
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type = table.getType();
				if (type != null) {
					switch (type) {
					case "sweet_tea_order":
					case "sweet_tea_order_json":
						final ArrayList<TableRowElement> rows = table.getRows();
						if (rows == null) {
							toaster.toastLong(R.string.error_on_deleting);
						} else {
							new AlertDialog.Builder(TableActivity.this).setTitle(R.string.attention)
									.setMessage(R.string.question_confirm_deletion)
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												TableRowElement rowElement = rows.get(index);
												databaseHelper.deleteSweetTeaOrder(rowElement.getRowId());

												ItemInfo itemInfo = new ItemInfo(rowElement.getId(), false);
												databaseHelper.updateItemInfoById(itemInfo);

												toaster.toastLong(R.string.is_deleted);
											} catch (IndexOutOfBoundsException e) {
												e.printStackTrace();
												toaster.toastLong(R.string.error_on_deleting);
											}
											// Rebuilds after both success and an out-of-range
											// index, so the list matches the database.
											refreshTable();
										}
									}).show();
						}
						break;
					default:
						toaster.toastLong("Удаление невозможно!");
					}
				}
			}
		};
	}

	/**
	 * Converts each not-deleted tool from the database into a table row, keeping the order the
	 * database returns.
	 */
	private ArrayList<TableRowElement> getToolsListFromDb()
	{
		ArrayList<Tool> tools = databaseHelper.getToolsArray(databaseHelper.getNotDeletedTools());
		ArrayList<TableRowElement> rowElements = new ArrayList<>();
		for (Tool tool : tools) {
			rowElements.add(tool.toRowElement());
		}
		return rowElements;
	}

	/**
	 * Reads every order row from a freshly opened cursor. Each title that has a database column
	 * name present in the cursor fills the cell at that title's index. Titles without one leave
	 * their cell unset. The rowid is kept for deletion and the id for item info updates.
	 */
	private ArrayList<TableRowElement> getSweetTeaOrderListFromDb()
	{
		ArrayList<TableRowElement> rowElements = new ArrayList<>();
		ArrayList<TableTitleElement> titles = table.getTitles();
		checkAndCreateTableCursor(true);
		int rowIdIndex = tableCursor.getColumnIndex("rowid");
		int idIndex = tableCursor.getColumnIndex("id");
		// On an empty cursor isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		tableCursor.moveToFirst();
		while (!tableCursor.isAfterLast()) {
			TableRowElement rowElement = new TableRowElement();
			for (int i = 0; i < titles.size(); i++) {
				TableTitleElement tableTitleElement = titles.get(i);
				if (tableTitleElement == null) continue;
				String dbColumnName = tableTitleElement.getDbColumnName();
				if (dbColumnName == null) continue;
				int columnIndex = tableCursor.getColumnIndex(dbColumnName);
				if (columnIndex == -1) continue; //если нет такой колонки
				rowElement.addString(i, tableCursor.getString(columnIndex), dbColumnName);
			}
			rowElement.setRowId(tableCursor.getLong(rowIdIndex));
			rowElement.setId(tableCursor.getString(idIndex));
			rowElements.add(rowElement);
			tableCursor.moveToNext();
		}
		return rowElements;
	}

	/**
	 * Shows the total only when the table has a price formula and an order cursor is open. Tool
	 * tables never open the cursor, so for them it stays hidden.
	 */
	private void updateTotalText()
	{
		String priceSum = table.getPriceSum();
		View totalLayout = findViewById(R.id.total_layout);
		if (priceSum != null && priceSum.length() > 0 && tableCursor != null) {
			totalLayout.setVisibility(View.VISIBLE);
			double totalPrice = getTotalPrice(priceSum);
			twSum.setText(toRubles(totalPrice));
			Integer additionalPrice = table.getAdditionalPrice();
			Integer limit = table.getLimit();
			// The surcharge applies only to a positive total that is below the limit, or to any
			// positive total when no limit is set. Example: total 800, surcharge 150 and limit
			// 1000 show +150.00 and =950.00. A total of 1000 or of 0 hides both.
			if (totalPrice > 0 && additionalPrice != null && (limit==null || limit > totalPrice)) {
				twAdditionalPrice.setVisibility(View.VISIBLE);
				twTotalPrice.setVisibility(View.VISIBLE);
				twAdditionalPrice.setText("+" + toRubles((double) additionalPrice));
				twTotalPrice.setText("=" + toRubles(additionalPrice + totalPrice));
			} else {
				twAdditionalPrice.setVisibility(View.GONE);
				twTotalPrice.setVisibility(View.GONE);
			}
		} else {
			totalLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Formats with two fixed decimals, no grouping and the default locale's decimal separator:
	 * 1234.5 becomes 1234.50 followed by the currency suffix.
	 */
	private String toRubles(Double price)
	{
		NumberFormat numberFormat = new DecimalFormat("#0.00");
		return numberFormat.format(price) + " руб.";
	}

	/**
	 * Evaluates the price formula once per row and sums the results. Each formula variable is
	 * bound to the row cell in the column whose database name equals the variable name. Example: a
	 * formula multiplying two columns, with cells 12.5 and 2 in one row and 3 and 1 in another,
	 * sums to 28.0. An empty row list gives 0.
	 */
	private double getTotalPrice(String priceSum)
	{
		double sum = 0;
		FormulaeHelper formulaHelper = new FormulaeHelper();
		Set<String> variableNames = formulaHelper.getVariableNames(priceSum);
		// Built once and reused; every variable is set again for each row before evaluate.
		Expression expression = new ExpressionBuilder(priceSum).variables(variableNames).build();

		List<Pair<String, Integer>> indexes = new ArrayList<>();
		for (String variableName : variableNames) {
			indexes.add(new Pair<>(variableName, table.getColumnIndexByDbColumnName(variableName)));
		}

		List<TableRowElement> rows = table.getRows();
		for (TableRowElement row : rows) {
			for (Pair<String, Integer> index : indexes) {
				// A value that does not parse counts as 0 for this row.
				try {
					expression.setVariable(index.first, Double.parseDouble(row.getString(index.second)));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					expression.setVariable(index.first, 0);
				}
			}
			sum += expression.evaluate();
		}
		return sum;
	}

	/**
	 * Dispatches the OK action by table type; null or unknown types do nothing.
	 */
	public void onOkButtonClick()
	{
		String tableType = table.getType();
		if (tableType != null) {
			switch (tableType) {
			case "tools":
				onToolsSendClick();
				break;
			case "sweet_tea_order":
				onSweetTeaSendClick();
				break;
			case "sweet_tea_order_json":
				onSweetTeaJsonSendClick();
				break;
			case "sweet_tea_order_copy":
				onSweetTeaJsonCopyClick();
				break;
			}
		}
	}

	/**
	 * CSV path: asks for the user's last name in a dialog prefilled with the last saved one. An
	 * empty table only shows a toast.
	 */
	public void onSweetTeaSendClick()
	{		
		if (table.getRows().size() == 0) {
			toaster.toastLong(R.string.error_order_list_is_empty);			
		} else {
			final SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this);
			final UserInterfaceHelper userInterfaceHelper = new UserInterfaceHelper(this);
			final EditText etUserName = new UserInterfaceHelper(this).getEditTextForAlertDialog();

			String userName = sharedPreferencesHelper.readString("sweet_tea_last_user_name");
			etUserName.setText(userName);
			// The positive button gets a null listener here and its real one after show(), so the
			// dialog stays open when the name is empty.
			AlertDialog.Builder dialogBuilder = userInterfaceHelper.createDialog(getString(R.string.attention),
					getString(R.string.enter_your_last_name), getString(R.string.send), null,
					getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}, null);
			dialogBuilder.setView(etUserName);

			final AlertDialog alertDialog = dialogBuilder.show();
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taken once before the upload, so the CSV and the later date stamping use the
					// same value.
					final String time = getSweetTeaReportTime();
					String userName = etUserName.getText().toString();
					// Saved before the length check, so even an empty name replaces the stored
					// one.
					sharedPreferencesHelper.writeString("sweet_tea_last_user_name", userName);
					if (userName.length() > 0) {
						SweetTeaReporter sweetTeaReporter = new SweetTeaReporter(TableActivity.this);
						// Reuses the cursor the table was built from unless it is missing or
						// closed.
						checkAndCreateTableCursor();
						File csvFile = sweetTeaReporter.createCsvFile(tableCursor, userName, time,
								table.getOutputDir(), table.getReportVersion());
						// The upload starts only for a file that exists and is not empty.
						if (csvFile != null && csvFile.exists() && csvFile.length() > 0) {
							ArrayList<String> dirAndFileNames = new ArrayList<>();
							dirAndFileNames.add(sweetTeaReporter.getLastDirAndFileName());
							new AsyncUploadFiles(TableActivity.this, dirAndFileNames, new IUploadFilesListener() {
								@Override
								public void onUpload(boolean success) {
									// The upload can finish after the dismiss below, so it cancels
									// only while the dialog is still showing.
									if (alertDialog.isShowing()) alertDialog.cancel();
									if (success) {
										onSweetTeaOrderSuccess(time);
									} else {
										toaster.toastLong(R.string.error_order_is_not_sent);
									}
								}
							}).execute();
						} else {
							toaster.toastLong(R.string.error_order_is_not_created);
						}
						// Dismisses right after starting the upload or after a creation failure;
						// the upload result arrives later through onUpload.
						alertDialog.dismiss();
					} else {
						toaster.toastLong(R.string.error_text_length_is_too_short);
					}
				}
			});
		}
	}

	/**
	 * JSON path: asks the server for the user's group and looks it up in the trade-points file.
	 * When found, a delivery dialog opens whose OK button and done control both go through
	 * onDeliveryDialogOkClicked. With no trade points or an unknown group, the order is sent
	 * without an address or date.
	 */
	private void onSweetTeaJsonSendClick()
	{
		if (table.getRowsCount() == 0) {
			new Toaster(this).toastLong("Ничего не выбрано!");
		} else {
			final TradePoints tradePoints = new XmlReader(this).getTradePointsStructure(TRADE_POINTS_XML);
			new AsyncServerQuery(this, null, AsyncServerQuery.QueryType.GET_USER_GROUP, new IServerQueryListener() {
				@Override
				public void onQuery(int code, String message, Object outputObject) {
					Group group = null;
					if (tradePoints != null) {
						// The result object is cast to String and used as the group id.
						String groupId = (String) outputObject;
						group = tradePoints.getGroupById(groupId);
					}
					if (group != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TableActivity.this);
						DeliveryInfoView deliveryInfoView = new DeliveryInfoView(TableActivity.this);
						deliveryInfoView.configureRadioButtons(group);
						builder.setView(deliveryInfoView);
						final AlertDialog alertDialog = builder.setTitle("Укажите параметры доставки")
								.setNegativeButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create();
						alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
								(DialogInterface.OnClickListener) null);
						alertDialog.show();
						// The OK button gets its listener after show(), so that an empty choice
						// keeps the dialog open.
						alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								onDeliveryDialogOkClicked(alertDialog, deliveryInfoView);
							}
						});
						deliveryInfoView.setOnDoneClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								onDeliveryDialogOkClicked(alertDialog, (DeliveryInfoView) view);
							}
						});
					} else {
						sendSweetTeaJson(null, null);
					}
				}
			}).execute();
		}
	}

	/**
	 * Copies the orders under the current cursor into the basket by setting each date id to -1 and
	 * adding them as new orders. It then either closes non-main activities and opens the table's
	 * associated item, or goes back. Any exception ends in a single error toast.
	 */
	private void onSweetTeaJsonCopyClick()
	{
		try {
			List<SweetTeaOrder> sweetTeaOrders = databaseHelper.toSweetTeaOrderList(tableCursor);
			for (SweetTeaOrder order : sweetTeaOrders) {
				order.setDateId(-1);
			}
			databaseHelper.addSweetTeaOrders(sweetTeaOrders);
			toaster.toastLong("Заказ перенесен в корзину");

			Item associatedItem = table.getAssociatedItem();
			if (associatedItem != null) {
				ActivitiesStack.getInstance().finishNotMainActivities();
				new OnClickHelper(this, associatedItem, Intent.FLAG_ACTIVITY_CLEAR_TOP).doListenerActions();
			} else {
				onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			toaster.toastLong("Не удалось скопировать данные");
		}
	}

	/**
	 * Accepts only a non-empty delivery choice: it saves the choice, dismisses the dialog and
	 * sends. A null view or an empty choice keeps the dialog open and shows a warning toast.
	 */
	private void onDeliveryDialogOkClicked(AlertDialog alertDialog, DeliveryInfoView deliveryInfoView)
	{
		if (deliveryInfoView != null) {
			String checkedText = deliveryInfoView.getCheckedText();
			if (checkedText.length() > 0) {
				deliveryInfoView.savePreferences();
				String time = deliveryInfoView.getDeliveryDate();
				alertDialog.dismiss();
				sendSweetTeaJson(checkedText, time);
				return;
			}
		}
		new Toaster(this).toastLong("Не указано место доставки!");
	}

	/**
	 * Builds the request body from the current cursor rows. With org.json, put with a null value
	 * removes the key, so a send without a group omits address and delivery_date.
	 */
	private void sendSweetTeaJson(String address, String deliveryDate) {
		JSONArray jsonArray = new SweetTeaReporter(this).createJsonArray(tableCursor);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("data", jsonArray);
			jsonObject.put("address", address);
			jsonObject.put("delivery_date", deliveryDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new AsyncServerQuery(this, jsonObject, AsyncServerQuery.QueryType.SEND_SWEET_TEA_ORDER_JSON, new IServerQueryListener() {
			@Override
			public void onQuery(int code, String message, Object object) {
				switch (code) {
					case CODE_ALL_RIGHT:
						onSweetTeaOrderSuccess(getSweetTeaReportTime());
						break;
					// Not authenticated: shows the server message, logs out, closes non-main
					// activities and opens an authorization item.
					case CODE_NOT_AUTH:
						toaster.toastLong(message);
						SummaryUserData.getInstance(TableActivity.this).logout();
						ActivitiesStack.getInstance().finishNotMainActivities();
						Item item = new Item();
						item.setTitle("Авторизация");
						item.setType(Item.TYPE_AUTH);
						new OnClickHelper(TableActivity.this, item).doListenerActions();
						break;
					default:
						toaster.toastLong(message);
						break;
				}
			}
		}).execute();
	}

	/**
	 * Completes a successful send. Only a basket opened without a report time gets its unsent
	 * orders stamped with the send time. Item hover flags are then cleared and the screen closes.
	 */
	private void onSweetTeaOrderSuccess(String time)
	{
		if (intentReportTimeId == -1) {
			databaseHelper.setDateToUnsentOrders(time, table.getBasketId());
		}
		updateItemInfos();
		toaster.toastLong(R.string.order_is_sent);
		finish();
	}

	/**
	 * Clears the hover flag of every item id present in the order cursor in one database update.
	 */
	private void updateItemInfos() {
		checkAndCreateTableCursor();
		// Rewinds the cursor, because earlier reads leave it past its last row.
		tableCursor.moveToFirst();
		int codeIndex = tableCursor.getColumnIndex("id");
		List<ItemInfo> itemInfos = new ArrayList<>();
		while (!tableCursor.isAfterLast()) {
			ItemInfo itemInfo = new ItemInfo();
			itemInfo.setId(tableCursor.getString(codeIndex));
			itemInfo.setHasHover(false);
			itemInfos.add(itemInfo);
			tableCursor.moveToNext();
		}
		DatabaseHelper.getInstance(this).updateItemInfosById(itemInfos);
	}

	/**
	 * An existing report returns its stored time by id. A new send formats the current time with
	 * dashes instead of colons between hours, minutes and seconds.
	 */
	private String getSweetTeaReportTime()
	{
		String time;
		if (intentReportTimeId != -1) {
			time = databaseHelper.getSweetTeaDateById(intentReportTimeId);
		} else {
			DateFormatter dateFormatter = new DateFormatter();
			dateFormatter.setNow();
			time = dateFormatter.getDateStr("yyyy-MM-dd HH-mm-ss");
		}
		return time;
	}

	/**
	 * Tools send: collects the non-zero counts, disables OK until onResume, runs the associated
	 * item's action, and then stores the answers as a group titled with the screen title. An empty
	 * list only shows a toast.
	 */
	public void onToolsSendClick()
	{
		ArrayList<Answer> answers = getToolsAnswers();
		if (answers.size() == 0) {
			Toast.makeText(this, getString(R.string.error_list_is_empty), Toast.LENGTH_LONG).show();
		} else {
			okButton.setClickable(false);
			new OnClickHelper(this, table.getAssociatedItem()).doListenerActions();
			// добавим полученные "ответы" в "хранилище ответов"
			AnswersGroup answersGroup = new AnswersGroup();
			answersGroup.setGroupTitle(getTitle().toString());
			answersGroup.setAnswers(answers);
			answersGroup.setGroupType("i");
			AnswersStore.getInstance().add(answersGroup);
		}
	}

	/**
	 * Each line with a non-zero count, including a negative one, gives an answer made of that
	 * count and the text of its column 1 view. A line whose view there throws, for example by not
	 * being a TextView, is skipped silently.
	 */
	private ArrayList<Answer> getToolsAnswers()
	{
		ArrayList<Answer> answers;
		if (tableLines == null) {
			answers = new ArrayList<>();
		} else {
			answers = new ArrayList<>();
			for (TableLine tableLine : tableLines) {
				int count = tableLine.getCount();
				if (count != 0) {
					try {
						answers.add(new Answer(String.valueOf(count), // number
								((TextView) tableLine.getLineView(1)).getText().toString())); // name
					} catch (Exception e) { }
				}
			}
		}
		return answers;
	}

	/**
	 * Opens a cursor only when none is usable and otherwise keeps the current one.
	 */
	private void checkAndCreateTableCursor()
	{
		checkAndCreateTableCursor(false);
	}

	/**
	 * Reopens the order cursor when asked, or when none is open or it was closed. Rebuilding the
	 * rows passes true, so deletions show up. Report, copy and item updates pass false and read
	 * the same cursor the table was built from. The old cursor is closed when it is replaced, and
	 * onDestroy closes the last one.
	 */
	private void checkAndCreateTableCursor(boolean refresh) {
		if (refresh || tableCursor == null || tableCursor.isClosed()) {
			if (tableCursor != null) tableCursor.close();
			tableCursor = databaseHelper.getSweetTeaOrders(intentReportTimeId, table.getBasketId());
		}
	}
}
