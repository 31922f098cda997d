/*
 * Drives the app through StartApp against stub servers to check the menu features end to end. Each
 * test serves a fresh temporary copy of a content folder, launches, then taps titles and waits for
 * screens through the open and back helpers. Screens are read with texts, which walks only visible
 * views depth first and skips empty and editable text, so assertions compare the titles a user
 * sees in screen order. serve sets the server field, and stopServer stops it and clears the server
 * url property after each test; squareSideMenuShowsEveryItemTwoInARow needs no server and leaves
 * the field null.
 */
package com.telvozo.sjmediamir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.telvozo.sjmediamir.adapters.BlocksVerticalListAdapter;
import com.telvozo.sjmediamir.adapters.BlocksVerticalPagerAdapter;
import com.telvozo.sjmediamir.adapters.SlidingMenuListAdapter;
import com.telvozo.sjmediamir.async_tasks.AsyncXmlSearch;
import com.telvozo.sjmediamir.media.LocationDevice;
import com.telvozo.sjmediamir.models.help_overlays.HelpOverlays;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.MainSlidePager;
import com.telvozo.sjmediamir.ui.VerticalViewPager;
import com.telvozo.sjmediamir.ui.notification_alert_dialog.NotificationAlertDialog;
import com.telvozo.sjmediamir.ui.web.WebAppInterface;
import com.telvozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The menu jobs from the start: main menu types, side menu, sub-menus, html pages, phone, search,
 * push alert, new-password dialog and help overlays, on stubs/content and src/test/resources (blocks, side_menu).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MenuJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so each test gets its own StartApp and screen
     * tracking does not carry over.
     */
    private final StartApp app = new StartApp();
    /**
     * Null until serve runs, which is why stopServer checks it.
     */
    private StubServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        System.clearProperty("sjmediamir.server.url");
    }

    @Test
    public void mainMenuOpensSubMenuPagesAndPhones() throws Exception {
        serve("stubs/content");
        MainActivity main = (MainActivity) app.launchApp();
        assertEquals(7, texts(main).size());

        HelpOverlays overlays = MenuStore.getInstance(main).getHelpOverlays();
        assertEquals(2, overlays.size());
        assertEquals("pages_list", overlays.get(1).getId());
        // reading which overlays were shown leaves no cursor open
        overlays.fromDb(main);
        // gc and runFinalization give CloseGuard the chance to report objects dropped without
        // close; the loop fails if any reported stack names HelpOverlays.
        System.gc();
        System.runFinalization();
        for (Throwable leak : ShadowCloseGuard.getErrors())
            assertFalse(Log.getStackTraceString(leak).contains("HelpOverlays"));

        MainSlidePager slider = main.findViewById(R.id.pager);
        assertEquals(2, slider.getChildCount());
        // The slider starts on page 0 and only its timer moves it, so the test polls up to 8
        // seconds for page 1.
        StartApp.waitFor(() -> slider.getCurrentItem() == 1, 8000);
        assertEquals("the timer turns the slider", 1, slider.getCurrentItem());

        SubMenuActivity pages = (SubMenuActivity) open("Pages");
        // Sub-menu items arrive asynchronously; waiting for Shop, the last title checked, means
        // the whole list is in place.
        StartApp.waitFor(() -> texts(pages).contains("Shop"), 10000);
        assertTrue(texts(pages).containsAll(listOf("About us", "Site news", "Search", "Phones", "Office", "Shop")));

        HtmlActivity about = (HtmlActivity) open("About us");
        WebView webView = about.findViewById(R.id.web_view);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("sells lamps"));
        // Reporting 100 percent progress to the chrome client is what hides bottom_line on the
        // page.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, about.findViewById(R.id.bottom_line).getVisibility());
        // links of the page: another local page, loaded by the client itself, and a phone number to dial
        String aboutUrl = shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl;
        // Replacing about with delivery in the base url points at a sibling local page; true means
        // the client handled the link itself, and the loaded data then holds the delivery text.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, aboutUrl.replace("about", "delivery")));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("within two days"));
        // A tel link is not loaded into the view; it starts an activity carrying the same uri.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+15550100");
        assertEquals("tel:+15550100", shadowOf(about).getNextStartedActivity().getDataString());

        // a page's order button marks its item in the list as ordered
        ((WebAppInterface) shadowOf(webView).getJavascriptInterface("SJ"))
                .sweetTeaOnOrder("L-100", "Desk lamp Luna", 24.5, 1, 12, "pcs", "");
        // The order call finishes the page; its result intent is handed to the pages activity with
        // receiveResult so the list can mark the ordered row.
        assertTrue(about.isFinishing());
        shadowOf(pages).receiveResult(about.getIntent(), Activity.RESULT_OK, shadowOf(about).getResultIntent());
        app.waitForNextScreen(5000);
        StartApp.waitFor(() -> row(pages, "About us") != null
                && row(pages, "About us").findViewById(R.id.icon_hover).isShown(), 5000);
        // Only the ordered row shows icon_hover; Delivery in the same list stays GONE.
        assertEquals(View.VISIBLE, row(pages, "About us").findViewById(R.id.icon_hover).getVisibility());
        assertEquals(View.GONE, row(pages, "Delivery").findViewById(R.id.icon_hover).getVisibility());

        HtmlActivity site = (HtmlActivity) open("Site news");
        String url = shadowOf((WebView) site.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Site news is loaded by url from the server's files path rather than as local data.
        assertEquals("http://server.example/files/sjmediamir/html/site_news.html", url);
        // a page at the device's position: the coordinates join the address's own parameters
        LocationDevice.install();
        // A last known GPS fix is set on the location manager, so the geo item has coordinates to
        // add.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(56.85);
        here.setLongitude(53.2);
        shadowOf((LocationManager) site.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Item weather = new Item();
        weather.setType(Item.TYPE_EXTERNAL);
        weather.setFileName("http://server.example/weather.html?city=izhevsk");
        weather.setGeoLocation("true");
        // The item is built by hand with geo location on, and OnClickHelper turns it into the
        // typed intent; the expected url shows lat and lon appended with & after the address's own
        // city parameter.
        HtmlActivity geo = (HtmlActivity) app.launch(new OnClickHelper(site, weather).getTypedIntent()).get();
        assertEquals("http://server.example/weather.html?city=izhevsk&lat=56.85&lon=53.2",
                shadowOf((WebView) geo.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The first back leaves the geo page and the second leaves Site news, returning to the
        // pages list where Office is.
        back();
        back();

        app.tap("Office");
        // A phone item starts a dial intent with the number rather than calling it.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
    }

    @Test
    public void searchFindsItemsAndGroupsOfTheMenuFiles() throws Exception {
        serve("stubs/content");
        app.launchApp();
        Activity pages = open("Pages");
        StartApp.waitFor(() -> texts(pages).contains("Search"), 10000);
        SearchActivity search = (SearchActivity) open("Search");
        SearchView searchView = search.findViewById(R.id.search);
        ListView interim = search.findViewById(R.id.interim_results);
        ListView results = search.findViewById(R.id.list);

        // typed text shows titles of matches once it is 3 letters long; group names only count on submit
        searchView.setQuery("ca", false);
        // Two letters are below the three-letter threshold, so the interim list stays hidden.
        assertEquals(View.GONE, interim.getVisibility());
        // Upper-case CALL still matches Office and Shop, so the typed match ignores case.
        searchView.setQuery("CALL", false);
        StartApp.waitFor(() -> texts(interim).contains("Shop"), 10000);
        assertEquals(listOf("Office", "Shop"), texts(interim));
        searchView.setQuery("phones", false);
        // Phones is only a group name, so typed text finds no item; the wait is for the adapter to
        // exist, after which its count is 0.
        StartApp.waitFor(() -> interim.getAdapter() != null, 10000);
        assertEquals(0, interim.getAdapter().getCount());

        // Submitting runs the full search, where group names count: the Phones group comes first,
        // then each of its items followed by its second line.
        searchView.setQuery("phones", true);
        StartApp.waitFor(() -> texts(results).contains("Office"), 10000);
        assertEquals(listOf("Phones", "Office", "Monday to Friday, 9 to 18", "Shop", "Every day, 10 to 20"),
                texts(results));
        searchView.setQuery("lamps", true);
        StartApp.waitFor(() -> texts(results).contains("In stock"), 10000);
        assertEquals(listOf("In stock", "Lamps left in the shop"), texts(results));
        // A query with no match yields a single Nothing found row rather than an empty list.
        searchView.setQuery("nowhere", true);
        StartApp.waitFor(() -> texts(results).contains("Nothing found"), 10000);
        assertEquals(listOf("Nothing found"), texts(results));

        // an empty query searches nothing and hands on an empty result
        AtomicReference<Menu> found = new AtomicReference<>();
        // The search task is run directly with the callback storing its Menu, and the test waits
        // for that callback to fire.
        new AsyncXmlSearch(search, "", found::set).execute();
        StartApp.waitFor(() -> found.get() != null, 10000);
        assertTrue(found.get().isMenuEmpty());
    }

    @Test
    public void stockListsTheServersRemainsAndKeepsThemWhenItHasNone() throws Exception {
        File content = serve("stubs/content");
        app.launchApp();
        Activity pages = open("Pages");
        StartApp.waitFor(() -> texts(pages).contains("In stock"), 10000);
        open("In stock");
        // Without a stored login the stock list is not shown; only a toast appears, polled for up
        // to 10 seconds, and back returns to the pages list.
        StartApp.waitFor(() -> "Вы не авторизированы!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        back();
        // The login and the md5 hash of the password are stored before reopening; the password is
        // kept hashed.
        SummaryUserData.getInstance(pages).setLogin("buyer");
        SummaryUserData.getInstance(pages).setPassword(SomeMethods.md5Hash("green"));

        SubMenuActivity stock = (SubMenuActivity) open("In stock");
        StartApp.waitFor(() -> texts(stock).contains("Desk lamp Luna"), 10000);
        assertTrue(texts(stock).containsAll(listOf("Desk lamp Luna", "White, 40 W", "Floor lamp Sol")));
        assertFalse("remains of other categories are left out", texts(stock).contains("Bulb E27"));

        HtmlActivity lamp = (HtmlActivity) open("Floor lamp Sol");
        // The item's page text is built from its remains row: code, price, count left and place.
        assertTrue(shadowOf((WebView) lamp.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("Code L-200, 89 a piece; 3 pcs left in City centre."));
        back();
        back();

        // Deleting remains.json from the served folder leaves the server with nothing to send; the
        // reopened list still shows the lamps from the first load.
        assertTrue(new File(content, "electron/remains.json").delete());
        SubMenuActivity again = (SubMenuActivity) open("In stock");
        StartApp.waitFor(() -> texts(again).contains("Desk lamp Luna"), 10000);
        assertTrue(texts(again).contains("Floor lamp Sol"));
    }

    @Test
    public void blocksMenuPagesItsItemsByBlockCounts() throws Exception {
        serve("src/test/resources/blocks");
        MainActivity main = (MainActivity) app.launchApp();
        LinearLayout container = main.findViewById(R.id.slider_button_container);
        // The first child of the container is the vertical pager, and each of its children is one
        // block page.
        VerticalViewPager blocks = (VerticalViewPager) container.getChildAt(0);
        // The blocks folder's block counts split the five items three to the first page and two to
        // the second.
        assertEquals(listOf("About us", "Delivery", "Office"), texts(blocks.getChildAt(0)));
        assertEquals(listOf("Shop", "Site news"), texts(blocks.getChildAt(1)));

        assertTrue(open("Delivery") instanceof HtmlActivity);
        back();
        app.tap("Shop");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:+15550123", dial.getDataString());

        // a menu without block counts is split five items to a page or row
        Menu unsplit = new Menu();
        // The items are copied into a Menu without block counts, and the second item, Delivery, is
        // added again to make six. Six items at five a page give 5 on page 0 and only the repeated
        // Delivery on page 1.
        for (Item item : MenuStore.getInstance(main).getMainMenu().getItems())
            unsplit.addItem(item);
        unsplit.addItem(unsplit.getItems().get(1));
        FrameLayout parent = new FrameLayout(main);
        BlocksVerticalPagerAdapter pages = new BlocksVerticalPagerAdapter(main, unsplit);
        // instantiateItem with a plain FrameLayout parent builds the page view directly, without a
        // pager.
        assertEquals(5, texts((View) pages.instantiateItem(parent, 0)).size());
        assertEquals(listOf("Delivery"), texts((View) pages.instantiateItem(parent, 1)));
        // The list adapter splits the same menu the same way: five items in row 0 and one in row
        // 1.
        BlocksVerticalListAdapter rows = new BlocksVerticalListAdapter(main, unsplit);
        assertEquals(5, texts(rows.getView(0, null, parent)).size());
        assertEquals(listOf("Delivery"), texts(rows.getView(1, null, parent)));
    }

    @Test
    public void slidingMenuOpensWithItsToggle() throws Exception {
        serve("src/test/resources/side_menu");
        MainActivity main = (MainActivity) app.launchApp();
        // Delivery is only in the side menu, which is hidden until its toggle is tapped.
        assertFalse(texts(main).contains("Delivery"));

        app.tap("Menu");
        StartApp.waitFor(() -> texts(main).contains("Office"), 5000);
        assertEquals(listOf("About us", "Who we are", "Delivery", "How an order comes to you", "Phones", "Office"),
                texts(main));
        // back closes the side menu before it leaves the app
        main.onBackPressed();
        assertFalse(texts(main).contains("Office"));
        assertFalse(main.isFinishing());
        app.tap("Menu");
        StartApp.waitFor(() -> texts(main).contains("Office"), 5000);
        HtmlActivity delivery = (HtmlActivity) open("Delivery");
        assertTrue(shadowOf((WebView) delivery.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("within two days"));
    }

    @Test
    public void squareSideMenuShowsEveryItemTwoInARow() {
        // A bare activity is enough because the adapter is only given a context, a menu and a
        // number; no server is served.
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        Menu menu = new Menu();
        for (String title : new String[]{"About us", "Delivery", "Office"}) {
            Item item = new Item();
            item.setTitle(title);
            menu.addItem(item);
        }
        SlidingMenuListAdapter adapter = new SlidingMenuListAdapter(activity, menu, 300);
        // Three items two to a row give two rows, the second with one item.
        assertEquals(2, adapter.getCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup row = (ViewGroup) adapter.getView(i, null, null);
            for (int j = 0; j < row.getChildCount(); j++)
                if (row.getChildAt(j).getVisibility() == View.VISIBLE)
                    shown.addAll(texts(row.getChildAt(j)));
        }
        assertEquals(listOf("About us", "Delivery", "Office"), shown);
    }

    @Test
    public void launchExtrasShowThePushAlertAndATemporaryPasswordAsksForANewOne() throws Exception {
        serve("stubs/content");
        // The temporary-password flag is set before launch so that the start shows the
        // new-password dialog.
        SummaryUserData.getInstance(RuntimeEnvironment.getApplication()).setTemporaryPassword(true);
        // The extras carry the alert's title and description plus a target, a submenu from
        // news.xml titled News, which the alert's OK opens.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("pb_n_id", "17").putExtra("alert_title", "Spring sale")
                .putExtra("alert_description", "Every lamp is cheaper").putExtra("url", "news.xml")
                .putExtra("type", "submenu").putExtra("title", "News");
        app.launch(launch);
        app.waitForNextScreen(60000);

        AlertDialog password = null;
        NotificationAlertDialog alert = null;
        // Both dialogs are shown together; they are told apart by class and by the
        // password_confirmation field.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NotificationAlertDialog)
                alert = (NotificationAlertDialog) dialog;
            else if (dialog instanceof AlertDialog && dialog.findViewById(R.id.password_confirmation) != null)
                password = (AlertDialog) dialog;
        }
        assertNotNull(password);
        ((EditText) password.findViewById(R.id.password)).setText("abc");
        // A three-letter password is refused: the dialog stays open and the
        // temporary_password_message toast appears.
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("a short password is refused", password.isShowing());
        assertEquals(app.current().getString(R.string.temporary_password_message), ShadowToast.getTextOfLatestToast());
        // Cancelling the password dialog leaves the push alert to be handled.
        password.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertNotNull(alert);
        List<String> alertTexts = texts(alert.getWindow().getDecorView());
        // Only the first two texts of the alert, its title and description, are checked; any texts
        // after them are ignored.
        assertEquals(listOf("Spring sale", "Every lamp is cheaper"), alertTexts.subList(0, 2));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitForNextScreen(5000);
        // A new shop is open comes from news.xml, so seeing it shows that OK opened the submenu
        // from the extras.
        StartApp.waitFor(() -> texts(app.current()).contains("A new shop is open"), 10000);
        assertTrue(texts(app.current()).contains("A new shop is open"));
    }

    /** Serves a copy of the folder, as the start does. */
    private File serve(String folder) throws Exception {
        // A new temporary folder on each call, so content changed by one serve cannot leak into
        // another.
        File content = temp.newFolder();
        StartApp.copy(new File(folder), content);
        server = StartApp.serve(content);
        return content;
    }

    private Activity open(String text) throws Exception {
        // Waiting for the next screen after the tap makes the returned activity the one just
        // opened.
        app.tap(text);
        app.waitForNextScreen(10000);
        return app.current();
    }

    private void back() throws Exception {
        app.tap("<back>");
        // The wait lets the closing screen go, so later taps act on the screen underneath.
        app.waitForNextScreen(5000);
    }

    /** The list row showing the title, or null. */
    private static View row(Activity activity, String title) {
        // Walks up from the view showing the title until it reaches the view whose parent is a
        // ListView, which is the row. It returns null if the title is not found or no ListView
        // encloses it.
        for (View v = StartApp.find(activity.getWindow().getDecorView(), title, false); v != null; v = (View) v.getParent())
            if (v.getParent() instanceof ListView)
                return v;
        return null;
    }

    private static List<String> texts(Activity activity) {
        // android.R.id.content holds the activity's own layout, so texts outside it are not
        // counted.
        return texts(activity.findViewById(android.R.id.content));
    }

    /** The shown texts under the view, in order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // EditText is skipped, so typed input such as a search query does not count as a shown
        // title.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && !(view instanceof EditText))
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static List<String> listOf(String... texts) {
        // Arrays.asList gives a fixed-size list whose equals compares element by element with the
        // ArrayList from texts.
        return java.util.Arrays.asList(texts);
    }

}
