/*
 * Drives the app's baby album end to end under Robolectric, against a stub server that serves a
 * fresh copy of the stub content for each test. One test adds children through the settings
 * screen, and one describes, sends, reopens, shares and deletes gallery photos through the photo
 * form. A third calls BabyAlbumQueries directly to check its return codes, its error texts and
 * what it writes to the local database. The UI tests share one flow: sign in by saving user data,
 * open a Baby album entry by its text, act on views, then wait on toasts and screen changes. The
 * helpers at the end find form fields, dialogs and views by walking the view tree.
 */
package com.telvozo.sjmediamir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvozo.sjmediamir.async_tasks.server_queries.BabyAlbumQueries;
import com.telvozo.sjmediamir.media.MediaDevices;
import com.telvozo.sjmediamir.models.photo_info.ChildInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfo;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoField;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoFields;
import com.telvozo.sjmediamir.models.user_data.WPUserData;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.GalleryPreview;
import com.telvozo.sjmediamir.ui.PhotoInfoFieldView;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.tag.TagContainer;
import com.telvozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The baby album's jobs as the app joins them: a signed-in parent's children listed and added, and a
 * stored photo described, sent, kept, shared and deleted, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BabyAlbumTest {

    /**
     * Upper bound handed to every waitFor and waitForNextScreen call in this class.
     */
    private static final long WAIT = 15000;

    /**
     * JUnit creates a separate folder for each test and deletes it afterwards, so the copied
     * content never carries over between tests.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so each test gets its own app driver and its own
     * server.
     */
    private final StartApp app = new StartApp();
    private Context context;
    private StubServer server;
    private String apiUrl;

    /** Serves a copy of the stub content. */
    @Before
    public void serve() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File content = temporaryFolder.newFolder("content");
        StartApp.copy(new File("stubs/content"), content);
        server = StartApp.serve(content);
        // Drops the last character of the server URL; this is the form every BabyAlbumQueries here
        // is given.
        apiUrl = server.getUrl().substring(0, server.getUrl().length() - 1);
    }

    @After
    public void stop() {
        server.stop();
        // Clears the server URL property so no value of it carries into the next test.
        System.clearProperty("sjmediamir.server.url");
    }

    @Test
    public void childrenOfTheSignedInParentAreListedAndAdded() throws Exception {
        signIn("1");
        openFromBabyAlbum("Children");
        Activity screen = app.current();
        assertTrue(screen instanceof ChildrenSettingsActivity);
        Spinner spinner = (Spinner) screen.findViewById(R.id.spinner);

        // the name is missing: nothing is sent
        addChild(screen, "", 2021, 4, 9, "Не введено имя ребенка!");
        assertEquals(0, spinner.getCount());

        // The DatePicker month is zero-based: 4 is May, and Boris's 10 is November, which the
        // server gives back as "30.11.2019".
        addChild(screen, "Anna", 2021, 4, 9, "Saved");
        addChild(screen, "Boris", 2019, 10, 30, "Saved");
        // A successful add empties the name field.
        assertEquals("", ((EditText) screen.findViewById(R.id.name)).getText().toString());
        assertEquals(Arrays.asList("Anna", "Boris"), names(spinner));

        // the server lists them after, with their birth dates
        BabyAlbumQueries queries = new BabyAlbumQueries(context, apiUrl, null);
        // A return of 0 is success, and the list is then read from getOutputObject; index 1 is
        // Boris, the second child added.
        assertEquals(0, queries.getAllChildren("1"));
        @SuppressWarnings("unchecked")
        List<ChildInfo> listed = (List<ChildInfo>) queries.getOutputObject();
        assertEquals("Boris", listed.get(1).getName());
        assertEquals("30.11.2019", listed.get(1).getDateOfBirth("dd.MM.yyyy"));
    }

    @Test
    public void storedPhotoIsDescribedSentKeptSharedAndDeleted() throws Exception {
        signIn("1");
        // The children are added straight through the queries so the photo form has two to choose
        // from.
        for (String name : new String[]{"Anna", "Boris"})
            assertEquals(0, new BabyAlbumQueries(context, apiUrl, child(name, "2020-01-15")).addChild("1"));
        MediaDevices.install();
        File dcim = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        // the photos as the gallery lists them, newest first
        List<String> photos = new ArrayList<>();
        for (String name : new String[]{"first.png", "second.png"}) {
            File photo = new File(dcim, name);
            Files.copy(Paths.get("stubs/content/sjmediamir/pic/baby_album_photo.png"), photo.toPath());
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, photo.getPath());
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Inserting at 0 puts second.png before first.png, which is the newest-first order the
            // gallery shows.
            photos.add(0, photo.getPath());
        }
        openFromBabyAlbum("Baby photos");

        // the child is missing: the server is not asked
        Activity form = openPhoto(0);
        clickSend(form);
        StartApp.waitFor(() -> "Не выбран ребенок!".equals(toast()), WAIT);
        assertEquals("Не выбран ребенок!", toast());

        // Child 0 is Anna; 1 year and 2 months must come back as "1 год 2 месяца".
        fill(form, 0, 1, 2, "sea, sun", "First steps");
        sendAndLeave(form);
        fill(openPhoto(1), 1, 0, 7, "park", "In the park");
        // After the first form closes, the gallery shows again; app.current() is the second form,
        // opened for first.png.
        sendAndLeave(app.current());

        // what was sent for the first photo is shown again
        form = openPhoto(0);
        // The place is shown with five decimals, so the 55.75 and 37.62 given in fill read
        // "55.75000, 37.62000".
        assertEquals(Arrays.asList("Anna", "1 год 2 месяца", "First steps", "55.75000, 37.62000"),
                Arrays.asList(text(field(form, "child")), text(field(form, "age")), text(field(form, "comment")),
                        text(field(form, "place"))));
        assertEquals(Arrays.asList("sea", "sun"), ((TagContainer) field(form, "tags")).getTagsList());
        // photos.get(1) is first.png, the photo sent with Boris and "In the park".
        PhotoInfoFields kept = DatabaseHelper.getInstance(context).getPhotoInfoFields(photos.get(1));
        for (PhotoInfoField field : kept) {
            if ("child".equals(field.getId()))
                assertEquals("Boris", field.getChildInfoValue().getName());
            if ("comment".equals(field.getId()))
                assertEquals("In the park", field.getStringValue());
        }
        // Six kept fields match the six field views openPhoto waits for.
        assertEquals(6, kept.size());
        // the form file reported as updated again: the toolbar keeps one set of buttons
        ((PhotoInfoActivity) form).onFileUpdate("xml", form.getIntent().getStringExtra("file_name"), null);
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.photo_info_toolbar)).getChildCount());

        // share: the photo with the share text
        ((EditText) field(form, "share_text")).setText("Our day");
        // Toolbar button 1 shares and button 0 deletes.
        toolbarButton(form, 1).performClick();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // The started intent is a chooser that carries the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Our day", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file://" + photos.get(0)), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete: the file and its media store row go, and the screen closes with OK
        String deleted = photos.get(0);
        ((AlertDialog) opens(toolbarButton(form, 0))).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion's posted work run before the file and the media store are checked.
        StartApp.idle();
        assertFalse(new File(deleted).exists());
        Cursor left = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // Only first.png's row is left.
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(photos.get(1), left.getString(0));
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    @Test
    public void queriesGiveTheCodesAndKeepTheDatabaseTheScreensRestOn() throws Exception {
        // MenuStore is set up here before the database is used, since this test opens no screen.
        MenuStore.getInstance(context);
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        ChildInfo anna = child("Anna", "2021-05-09");

        // nothing is sent without a signed-in user or with an input missing
        BabyAlbumQueries queries = new BabyAlbumQueries(context, apiUrl, anna);
        // No signed-in user gives 7, and a missing name or birth date gives 6, each with its own
        // error text.
        assertEquals(7, queries.addChild(null));
        assertEquals("Вы не авторизированы!", queries.getErrorMessage());
        queries = new BabyAlbumQueries(context, apiUrl, child(null, "2021-05-09"));
        assertEquals(6, queries.addChild("1"));
        assertEquals("Не введено имя ребенка!", queries.getErrorMessage());
        queries = new BabyAlbumQueries(context, apiUrl, child("Anna", null));
        assertEquals(6, queries.addChild("1"));
        assertEquals("Не введена дата рождения ребенка!", queries.getErrorMessage());

        // the server's list replaces the children kept on the device
        assertEquals(0, new BabyAlbumQueries(context, apiUrl, anna).addChild("1"));
        // A child with id 99 exists only on the device, so the server's list must drop it.
        ChildInfo stale = child("Old", "2010-01-01");
        stale.setId(99);
        stale.setParentId("1");
        database.addChildInfo(stale);
        assertEquals(0, new BabyAlbumQueries(context, apiUrl, null).getAllChildren("1"));
        List<ChildInfo> kept = database.getChildrenByParentId("1");
        assertEquals(1, kept.size());
        // Anna's id is the one she got from the addChild call above.
        assertEquals(anna.getId(), kept.get(0).getId());
        assertEquals("09.05.2021", kept.get(0).getDateOfBirth("dd.MM.yyyy"));

        // another parent's child can be neither removed nor described; a photo's fields are kept
        // only once the server has taken them
        assertEquals(-1, new BabyAlbumQueries(context, apiUrl, anna.getId()).removeChild("2"));
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_DCIM), "photo.png");
        Files.copy(Paths.get("stubs/content/sjmediamir/pic/baby_album_photo.png"), photo.toPath());
        PhotoInfoFields fields = new PhotoInfoFields(photo.getPath());
        fields.add(new PhotoInfoField("child", PhotoInfo.TYPE_CHOOSE_CHILD, anna));
        fields.add(new PhotoInfoField("tags", PhotoInfo.TYPE_TAGS, Arrays.asList("sea", "sun")));
        // A refused send leaves no fields stored for the photo; only the accepted send below
        // stores them.
        assertEquals(-1, new BabyAlbumQueries(context, apiUrl, fields).sendPhotoInfo("2"));
        assertTrue(database.getPhotoInfoFields(photo.getPath()).isEmpty());
        assertEquals(0, new BabyAlbumQueries(context, apiUrl, fields).sendPhotoInfo("1"));
        // Index 1 is the tags field, the second one added.
        assertEquals(Arrays.asList("sea", "sun"), database.getPhotoInfoFields(photo.getPath()).get(1).getStringListValue());

        // no server answers
        String closed;
        // Port 0 gets a free port, and try-with-resources closes the socket, so nothing listens at
        // that address afterwards and the query fails with 3.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        }
        queries = new BabyAlbumQueries(context, closed, null);
        assertEquals(3, queries.getAllChildren("1"));
        assertEquals("Ошибка соединения с сервером!", queries.getErrorMessage());
    }

    /**
     * With a null birth date no date is set, which is how the missing-date case is built.
     */
    private static ChildInfo child(String name, String birthDate) throws Exception {
        ChildInfo child = new ChildInfo();
        child.setName(name);
        if (birthDate != null)
            child.setDateOfBirth(birthDate, "yyyy-MM-dd");
        return child;
    }

    /**
     * Saves an authorized user with this id and a token made from it, so the app starts signed in.
     */
    private void signIn(String id) {
        WPUserData user = new WPUserData();
        user.setId(id);
        user.setToken("token-of-" + id);
        user.setFirstName("Olga");
        user.setAuth(true);
        user.save(context);
    }

    /**
     * Each tap is matched by menu text, and each one waits for the screen it opens.
     */
    private void openFromBabyAlbum(String entry) throws Exception {
        app.launchApp();
        app.tap("Baby album");
        app.waitForNextScreen(WAIT);
        app.tap(entry);
        app.waitForNextScreen(WAIT);
    }

    private void addChild(Activity screen, String name, int year, int month, int day, String answer) throws Exception {
        // Clears older toasts so the wait below can only end on the answer to this add.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        DatePickerDialog datePicker = opens(screen.findViewById(R.id.calendar_chooser));
        datePicker.updateDate(year, month, day);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the date dialog posted before Add is tapped.
        StartApp.idle();
        app.tap("Add");
        StartApp.waitFor(() -> answer.equals(toast()), WAIT);
        assertEquals(answer, toast());
    }

    /** Taps the photo's preview in the gallery and waits until its form is built. */
    private Activity openPhoto(int index) throws Exception {
        List<View> previews = new ArrayList<>();
        StartApp.waitFor(() -> {
            previews.clear();
            collect(app.current().getWindow().getDecorView(), GalleryPreview.class, previews);
            return previews.size() > index;
        }, WAIT);
        long now = SystemClock.uptimeMillis();
        previews.get(index).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        previews.get(index).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        app.waitForNextScreen(WAIT);
        Activity form = app.current();
        assertTrue(form instanceof PhotoInfoActivity);
        // The form is built after the screen opens; six field views mean it is ready.
        StartApp.waitFor(() -> fields(form).size() == 6, WAIT);
        return form;
    }

    /** Fills the form: a child from the dialog, an age, tags, a place from the map, a comment. */
    private void fill(Activity form, int child, int years, int months, String tags, String comment) throws Exception {
        // Waits for both children in the local database so the child dialog lists them in order.
        StartApp.waitFor(() -> DatabaseHelper.getInstance(context).getChildrenByParentId("1").size() == 2, WAIT);
        shadowOf((AlertDialog) opens(field(form, "child"))).clickOnItem(child);

        AlertDialog ageDialog = opens(field(form, "age"));
        List<View> pickers = new ArrayList<>();
        // The first NumberPicker shown is years and the second is months.
        collect(ageDialog.getWindow().getDecorView(), NumberPicker.class, pickers);
        ((NumberPicker) pickers.get(0)).setValue(years);
        ((NumberPicker) pickers.get(1)).setValue(months);
        ageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.idle();

        EditText tagText = (EditText) ((ViewGroup) field(form, "tags")).getChildAt(1);
        tagText.setText(tags);
        // The Done action turns the text into tags split at commas: "sea, sun" becomes "sea" and
        // "sun".
        tagText.onEditorAction(EditorInfo.IME_ACTION_DONE);

        // the map is asked for a position and its answer is handed back as Android would
        fieldView(form, "place").performClick();
        // The request is taken from the application's shadow, and the result is fed to the form as
        // an OK result with a latitude and a longitude.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("latitude", 55.75).putExtra("longitude", 37.62));

        ((EditText) field(form, "comment")).setText(comment);
    }

    private void clickSend(Activity form) {
        // Clears older toasts so the caller's wait sees only the answer to this send.
        ShadowToast.reset();
        form.findViewById(R.id.item_btn_save).performClick();
    }

    private void sendAndLeave(Activity form) throws Exception {
        clickSend(form);
        // A successful send shows "Saved" and finishes the form; the wait that follows is for the
        // screen under it.
        StartApp.waitFor(() -> "Saved".equals(toast()) && form.isFinishing(), WAIT);
        assertEquals("Saved", toast());
        app.waitForNextScreen(WAIT);
    }

    /** Clicks the view and hands back the dialog that the click shows. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T opens(View view) {
        // Counts the dialogs shown before the click, so the assertion proves the click opened one.
        // The cast to T is unchecked, so a wrong type fails at the caller.
        int shown = ShadowDialog.getShownDialogs().size();
        view.performClick();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(dialogs.size() > shown);
        return (T) dialogs.get(dialogs.size() - 1);
    }

    /**
     * Every child of the fields container is cast to PhotoInfoFieldView, so any other child makes
     * this throw.
     */
    private static List<PhotoInfoFieldView> fields(Activity form) {
        List<PhotoInfoFieldView> fields = new ArrayList<>();
        ViewGroup container = (ViewGroup) form.findViewById(R.id.fields_container);
        for (int i = 0; i < container.getChildCount(); i++)
            fields.add((PhotoInfoFieldView) container.getChildAt(i));
        return fields;
    }

    /**
     * A linear search by item id that fails the test when no field has that id.
     */
    private static PhotoInfoFieldView fieldView(Activity form, String id) {
        for (PhotoInfoFieldView field : fields(form))
            if (id.equals(field.getItemId()))
                return field;
        throw new AssertionError("No field " + id);
    }

    private static View field(Activity form, String id) {
        // The configured view is the editable part of the field: a TextView, a tag container or a
        // line with an arrow.
        return fieldView(form, id).getConfiguredView();
    }

    /** The shown text of a field: its own, or the chosen value of a line with an arrow. */
    private static String text(View field) {
        // A line with an arrow keeps its chosen value in child 1.
        if (field instanceof TextView)
            return ((TextView) field).getText().toString();
        return ((TextView) ((ViewGroup) field).getChildAt(1)).getText().toString();
    }

    private static View toolbarButton(Activity form, int index) {
        View button = ((ViewGroup) form.findViewById(R.id.photo_info_toolbar)).getChildAt(index);
        // Checks that the child is an UpdatedImage before it is clicked.
        assertTrue(button instanceof UpdatedImage);
        return button;
    }

    private static List<String> names(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Builds each row through the adapter, because a Spinner only inflates the selected
            // row.
            View row = spinner.getAdapter().getView(i, null, spinner);
            names.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    private static String toast() {
        // Null when no toast has been shown since the last reset.
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        // Hidden views and all their children are skipped. The search goes depth first, parent
        // before children, so found views come in layout order.
        if (!view.isShown())
            return;
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }
}
