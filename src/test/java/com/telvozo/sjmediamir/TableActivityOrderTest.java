/*
 * Drives the app through a tea order under Robolectric on a 360x640 dp screen. The first test
 * serves a copy of the shipped content from a stub server, fills the basket from two tea pages
 * through their JavaScript bridge and checks the totals text. It then sends the basket as a table
 * file, copies it back from the sent orders and sends it for delivery, reading both results from
 * the copied content folder. The other two tests call DatabaseHelper directly, on an old schema
 * and on a batch holding a bad order. Every helper reads whatever screen the single StartApp
 * driver shows after the last tap.
 */
package com.telvozo.sjmediamir;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.sweet_tea.SweetTeaOrder;
import com.telvozo.sjmediamir.models.user_data.ElectronUserData;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.ui.RadioEditText;
import com.telvozo.sjmediamir.ui.RadioGroupWithEditText;
import com.telvozo.sjmediamir.ui.web.WebAppInterface;
import com.telvozo.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tea order from the "Price list" menu of the shipped content: teas put in the basket from
 * their pages, the basket's totals, the order sent as a table file (upload) and, ordered again
 * from the sent orders, to the shop with a delivery place (stub server's /sj-api/neworder); and
 * the orders that the database keeps through an upgrade and a failed copy to the basket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TableActivityOrderTest {

    /**
     * A new folder for each test; the first test copies the content here, so the upload and the
     * order JSON are written into the copy and not into the stubs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final StartApp app = new StartApp();

    @Test
    public void basketIsSentAsFileThenOrderedAgainForDelivery() throws Exception {
        File content = temp.newFolder("content");
        StartApp.copy(new File("stubs/content"), content);
        // The returned server is stopped in the finally block, even when an assertion fails.
        StubServer server = StartApp.serve(content);
        try {
            app.launchApp();
            next("Price list");
            putInBasket("Green tea", "T-01", "Green tea Sencha", 120, 2);
            putInBasket("Black tea", "T-02", "Black tea Assam", 90, 1);

            // 2 x 120 + 1 x 90 is under the limit of 500, so delivery adds 100
            next("Basket");
            // Two rows, one per tea, because the two codes differ.
            assertEquals(2, rowsShown());
            // totals() joins the shown sum, extra and total with single spaces, each text carrying
            // its own sign and currency.
            assertEquals("330.00 руб. +100.00 руб. =430.00 руб.", totals());
            next("<back>");

            // a new count for a tea in the basket replaces the old one: 4 x 120 + 90
            putInBasket("Green tea", "T-01", "Green tea Sencha", 120, 4);
            // Only one of the three total views is shown on this screen, so no delivery extra
            // appears: 4 x 120 + 90 = 570.
            next("Basket as a file");
            assertEquals("570.00 руб.", totals());

            // the last name is required
            app.tap("Send as a file");
            // Sending with the last name still empty is refused with a toast, and the dialog stays
            // open for the next line to fill.
            app.tap("Send");
            assertEquals("The text is too short", ShadowToast.getTextOfLatestToast());
            // The dialog's text field is looked up by class alone, with no text to match.
            EditText lastName = StartApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null);
            lastName.setText("Ivanov");
            app.tap("Send");
            // The upload gets 20 seconds, four times the wait of a plain screen change.
            app.waitForNextScreen(20000);
            assertEquals("The order has been sent", ShadowToast.getTextOfLatestToast());
            // The upload leaves exactly one file in the served data folder; only its contents are
            // checked, not its name.
            File[] files = new File(content, "data").listFiles();
            assertEquals(1, files.length);
            String csv = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(csv, csv.contains("Фамилия;Ivanov\n"));
            // Semicolon-separated UTF-8: a header line, then one row per order in basket order.
            // Green tea shows 4, not 2, and the shop-side columns stay 0.0 with an empty
            // department and note.
            assertTrue(csv, csv.endsWith("Код;Название;Заказ;Осталось;Создано новых;Перемещено;Идентификатор отдела;"
                    + "Примечание\nT-01;Green tea Sencha;4.0;0.0;0.0;0.0;;\nT-02;Black tea Assam;1.0;0.0;0.0;0.0;;\n"));

            // the sent order, copied back to the basket
            next("Sent orders");
            // The entry's text starts with a fixed prefix and goes on with data not known in
            // advance, so it is found by that prefix and its full text is tapped.
            next(((TextView) StartApp.find(app.current().getWindow().getDecorView(), "Order of ", true)).getText().toString());
            // The order's rows appear after the screen does, so their count is polled rather than
            // read at once.
            StartApp.waitFor(() -> rowsShown() == 2, 10000);
            next("Order again");
            StartApp.waitFor(() -> rowsShown() == 2, 10000);
            // Copying the order back restores both teas and the same 570 total.
            assertEquals("570.00 руб.", totals());

            // the shop knows the customer's group; its trade points are offered, and one is required
            ElectronUserData user = new ElectronUserData();
            user.setId("17");
            user.setLogin("buyer");
            user.setPasswordMd5(SomeMethods.md5Hash("green"));
            user.setAuth(true);
            // Saving an authorised user makes the buyer known; its id is sent as "uid" in the
            // order JSON.
            user.save(app.current());
            openDeliveryDialog();
            app.tap("OK");
            // idle runs the work that OK posted, so the toast exists before it is read.
            StartApp.idle();
            assertEquals("Не указано место доставки!", ShadowToast.getTextOfLatestToast());
            // Opened again, because the refused OK closed nothing the remaining checks can rely
            // on.
            openDeliveryDialog();
            // a single touch on an address field checks its radio, here and in a RadioEditText
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            touch(StartApp.find(dialog, EditText.class, "Другой адрес..."));
            // After the touch, the group's checked id is 2, the id of the free-address radio.
            assertEquals(2, StartApp.find(dialog, RadioGroupWithEditText.class, null).getCheckedId());
            // A standalone RadioEditText, never added to a window, must react to a touch on its
            // inner edit_text in the same way.
            RadioEditText radioEditText = new RadioEditText(app.current());
            touch(radioEditText.findViewById(R.id.edit_text));
            assertTrue(radioEditText.isChecked());
            // A trade point from the server's list counts as a delivery place, so this OK goes
            // through.
            app.tap("Tea shop, 12 River Street");
            app.tap("OK");
            app.waitForNextScreen(20000);
            assertEquals("The order has been sent", ShadowToast.getTextOfLatestToast());

            // The first new order is stored as order-1.json in the served shop folder.
            JSONObject order = new JSONObject(new String(Files.readAllBytes(
                    new File(content, "shop/orders/order-1.json").toPath()), StandardCharsets.UTF_8));
            assertEquals("17", order.getString("uid"));
            assertEquals("Tea shop, 12 River Street", order.getString("address"));
            // "time" holds the day only, in dd.MM.yyyy form.
            assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), order.getString("time"));
            JSONArray data = order.getJSONArray("data");
            assertEquals(2, data.length());
            assertEquals("T-01", data.getJSONObject(0).getString("code"));
            // Items keep basket order, and counts are doubles compared exactly.
            assertEquals(4.0, data.getJSONObject(0).getDouble("order_count"), 0);
            assertEquals("T-02", data.getJSONObject(1).getString("code"));
            assertEquals(1.0, data.getJSONObject(1).getDouble("order_count"), 0);
        } finally {
            server.stop();
            // The server URL property is cleared so that later tests in this JVM do not reach a
            // stopped server.
            System.clearProperty("sjmediamir.server.url");
        }
    }

    @Test
    public void ordersOfAVersion10DatabaseAreKeptByTheUpgrade() throws Exception {
        // Resets the static singletons, so getInstance builds a helper for this test's
        // application.
        TestContent.start();
        // The old schema is built by hand in its own file: orders keyed by code and date, with no
        // id column.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(temp.newFile("old.db"), null);
        old.execSQL("CREATE TABLE \"SweetTeaOrders\" (\"code\" TEXT NOT NULL, \"name\" TEXT, \"price\" DOUBLE, "
                + "\"order_count\" DOUBLE, \"left_in_shop\" DOUBLE, \"order_unit\" TEXT, \"user_note\" TEXT, "
                + "\"date\" INTEGER DEFAULT (-1), \"is_sent\" INTEGER, PRIMARY KEY (\"code\", \"date\"))");
        old.execSQL("CREATE TABLE \"SweetTeaDates\" (\"id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \"date\" TEXT)");
        // date takes its default of -1, and the price and the other columns stay null.
        old.execSQL("INSERT INTO \"SweetTeaOrders\" (\"code\", \"name\", \"order_count\") VALUES ('T-01', 'Green tea Sencha', 2)");

        // The upgrade runs on this handle, not on the helper's own database. The query below asks
        // for an id column, so it fails unless the upgrade added one.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(old, 10, 17);
        try (Cursor orders = old.rawQuery("SELECT \"code\", \"name\", \"order_count\", \"id\" FROM \"SweetTeaOrders\"", null)) {
            assertEquals(1, orders.getCount());
            orders.moveToFirst();
            assertEquals("T-01", orders.getString(0));
            assertEquals("Green tea Sencha", orders.getString(1));
            // The stored integer 2 comes back as 2.0.
            assertEquals(2.0, orders.getDouble(2), 0);
        }
        old.close();
    }

    @Test
    public void aCopyToTheBasketThatFailsWritesNoneOfItsOrders() throws Exception {
        TestContent.start();
        DatabaseHelper database = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // A valid order, placed first, so a partial write would leave it in the table.
        SweetTeaOrder tea = new SweetTeaOrder("T-01", "Green tea Sencha", 120, 2, 0, "pack", "", null, 0, 0, null);
        SweetTeaOrder noCode = new SweetTeaOrder(null, "Black tea Assam", 90, 1, 0, "pack", "", null, 0, 0, null);
        try {
            database.addSweetTeaOrders(Arrays.asList(tea, noCode));
            // Reached only if the null code is accepted.
            fail();
        } catch (SQLiteConstraintException expected) {
            // an order needs its code
        }
        // The empty table shows that the valid first order was rolled back along with the failing
        // one.
        assertEquals(0, database.getAllSweetTeaOrders().getCount());
    }

    /** Taps the text and waits for the next screen. */
    private void next(String text) throws Exception {
        app.tap(text);
        // Every caller taps something that is expected to open a new screen.
        app.waitForNextScreen(5000);
    }

    /** Opens the tea's page and orders from it as its button's script does. */
    private void putInBasket(String title, String code, String name, double price, double count) throws Exception {
        next(title);
        WebView page = StartApp.find(app.current().getWindow().getDecorView(), WebView.class, null);
        // The page's bridge object registered as "SJ" is called directly, in place of running its
        // button script.
        WebAppInterface sj = (WebAppInterface) shadowOf(page).getJavascriptInterface("SJ");
        // Ordering leaves the tea page, hence the wait that follows.
        sj.sweetTeaOnOrder(code, name, price, count, 0, "pack", "", "tea");
        app.waitForNextScreen(5000);
    }

    private void openDeliveryDialog() throws Exception {
        app.tap("Send order");
        StartApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Ready only once the latest dialog is showing and has its OK button, since a stale or
            // empty dialog would take the taps.
            return dialog != null && dialog.isShowing() && StartApp.find(dialog.getWindow().getDecorView(), "OK", false) != null;
        }, 10000);
    }

    /** A finger's tap: down and up on the view. */
    private static void touch(View view) throws Exception {
        // A down followed by an up at (1, 1), with time 0; the view needs both to see a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the work the touch posted, such as checking the radio, before the caller asserts.
        StartApp.idle();
    }

    private int rowsShown() {
        // One child per basket row in the price_list_table layout.
        return ((LinearLayout) app.current().findViewById(R.id.price_list_table)).getChildCount();
    }

    /** The shown sum, extra and total. */
    private String totals() {
        Activity table = app.current();
        StringBuilder totals = new StringBuilder();
        for (int id : new int[]{R.id.sum, R.id.additional_price, R.id.total}) {
            TextView view = (TextView) table.findViewById(id);
            // Hidden views are skipped, so the string holds only what the screen shows.
            if (view.isShown())
                totals.append(totals.length() > 0 ? " " : "").append(view.getText());
        }
        return totals.toString();
    }
}
