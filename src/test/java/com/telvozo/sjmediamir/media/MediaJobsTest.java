/*
 * Tests the media jobs of the "Media" sub-menu in Robolectric against one stub server that serves
 * a temporary copy of stubs/content for the whole class. Before each test the server's address
 * goes into the "sjmediamir.server.url" property, MediaDevices puts a camera, a camera app, a
 * gallery app and a fresh media store on the device, and the app is started and moved to the
 * sub-menu. Tests open screens by tapping their text, answer camera, gallery, scanner and video
 * requests through MediaDevices, and check both the screens and the files the server received in
 * its content copy. Several steps only work in order: a screen must have made its request before a
 * MediaDevices call answers it.
 */
package com.telvozo.sjmediamir.media;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.abhi.barcode.frag.libv2.BarcodeFragment;
import com.google.zxing.BarcodeFormat;

import com.telvozo.sjmediamir.GalleryActivity;
import com.telvozo.sjmediamir.HtmlActivity;
import com.telvozo.sjmediamir.NewToolActivity;
import com.telvozo.sjmediamir.PhotoActivity;
import com.telvozo.sjmediamir.PhotoInfoActivity;
import com.telvozo.sjmediamir.QrInputActivity;
import com.telvozo.sjmediamir.QrOutputActivity;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.TestContent;
import com.telvozo.sjmediamir.VideoActivity;
import com.telvozo.sjmediamir.models.answers_store.AnswersGroup;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.notifications.VideoIntentService;
import com.telvozo.sjmediamir.tools.stores.LruCacheWithTimer;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media jobs driven from the main screen's "Media" sub-menu, against the stub server serving a
 * copy of the shipped content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MediaJobsTest {

    // one server for the class; each test starts a new run of the app on it
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server's content root; tests look here for uploaded photos, CSV reports and films, so
     * they see exactly what the server stored.
     */
    private static File content;
    private static StubServer server;
    /**
     * JUnit creates a new test instance for each test method, so each test drives its own StartApp
     * while sharing the static server.
     */
    private final StartApp app = new StartApp();

    @BeforeClass
    public static void startServer() throws Exception {
        // Lives under the class rule's temporary folder, which JUnit removes after the class has
        // run.
        content = folder.newFolder("content");
        // Served from a copy so uploads made by the tests never land in stubs/content itself.
        StartApp.copy(new File("stubs/content"), content);
        server = new StubServer(content);
        // The tests never assume a port; they read the address back with getUrl.
        server.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Cleared so later test classes in the same JVM don't pick up the address of a server that
        // is no longer running.
        System.clearProperty("sjmediamir.server.url");
    }

    @Before
    public void openMedia() throws Exception {
        TestContent.start();
        // Set before launchApp so that the app run started below can read the address.
        System.setProperty("sjmediamir.server.url", server.getUrl());
        // Registers a new media store provider with no rows on each run; the picture counter in
        // MediaDevices is static and never reset, so file names keep counting up across tests.
        MediaDevices.install();
        app.launchApp();
        app.tap("Media");
        app.waitForNextScreen(5000);
    }

    /**
     * Taps the text, waits up to five seconds for a new screen and returns it; callers cast the
     * result, so landing on an unexpected screen fails there with a ClassCastException.
     */
    private Activity open(String text) throws Exception {
        app.tap(text);
        app.waitForNextScreen(5000);
        return app.current();
    }

    /**
     * Waits up to ten seconds for an alert dialog, clicks the DialogInterface button given
     * (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL) and idles so the work posted by the
     * click has run before the caller checks anything.
     */
    private static void chooseInDialog(int button) throws InterruptedException {
        StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        StartApp.idle();
    }

    /**
     * Null until a bitmap is set, and for any other drawable, which lets waits poll until an image
     * has been decoded.
     */
    private static Bitmap bitmapOf(ImageView imageView) {
        return imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
    }

    @Test
    public void galleriesShowPreviewsAndPictures() throws Exception {
        GalleryActivity gallery = (GalleryActivity) open("City gallery");
        ListView previews = gallery.findViewById(R.id.gallery_previews);
        Bitmap notFound = BitmapFactory.decodeResource(gallery.getResources(), R.drawable.file_not_found);
        // Previews load in the background, so this waits until both rows exist and the last image
        // of the second row has a bitmap.
        StartApp.waitFor(() -> previews.getChildCount() == 2
                && bitmapOf(((ViewGroup) previews.getChildAt(1)).getChildAt(1).findViewById(R.id.image)) != null, 20000);
        // two rows of two; the empty picture that can't be read shows file_not_found
        ViewGroup lastRow = (ViewGroup) previews.getChildAt(1);
        assertEquals(2, lastRow.getChildCount());
        // sameAs compares pixels, so this holds only if the preview shows the file_not_found
        // resource itself.
        assertTrue(notFound.sameAs(bitmapOf(lastRow.getChildAt(1).findViewById(R.id.image))));
        assertFalse(notFound.sameAs(bitmapOf(lastRow.getChildAt(0).findViewById(R.id.image))));

        View third = lastRow.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down event at (1, 1) reaches the preview before the click, as a finger touching it
        // would.
        third.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        third.performClick();
        View pager = gallery.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, previews.getVisibility());
        assertNotNull(StartApp.find(pager, "Morning", false));

        // The first back only swaps the slider for the previews and leaves the activity open; the
        // second leaves the gallery.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, previews.getVisibility());
        assertFalse(gallery.isFinishing());
        gallery.onBackPressed();
        app.waitForNextScreen(5000);

        // a slide show only gallery has no previews, and back leaves it
        GalleryActivity slideShow = (GalleryActivity) open("Sea slide show");
        View slider = slideShow.findViewById(R.id.slider);
        StartApp.waitFor(() -> StartApp.find(slider, "Noon at sea", false) != null, 10000);
        assertEquals(View.GONE, slideShow.findViewById(R.id.gallery_previews).getVisibility());
        assertNotNull(StartApp.find(slider, "Noon at sea", false));
        slideShow.onBackPressed();
        assertTrue(slideShow.isFinishing());

        // the picture cache's misses share its one timer thread
        ThreadGroup group = new ThreadGroup("cache");
        // A new thread joins its creator's thread group, so any thread the cache starts inside
        // this runnable is counted in group.
        Thread misses = new Thread(group, () -> {
            LruCacheWithTimer<String, Bitmap> cache = new LruCacheWithTimer<>(10);
            for (String key : new String[]{"a", "b", "c"})
                cache.get(key);
        });
        misses.start();
        misses.join();
        // After join the misses thread is dead, so the one active thread is the one left running
        // by the three cache misses together.
        assertEquals(1, group.activeCount());
    }

    @Test
    public void photoTakenForANewToolIsUploadedWithTheReport() throws Exception {
        PhotoActivity photoActivity = (PhotoActivity) open("Photo of a new tool");
        // The capture request names an output file here, so the camera writes the picture into it
        // and returns no data.
        MediaDevices.takePhoto(photoActivity);
        app.waitForNextScreen(5000);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        NewToolActivity newTool = (NewToolActivity) app.current();

        // the photo taken again from the new tool's own screen
        ShadowToast.reset();
        MediaDevices.takePhoto(open("Photo"));
        app.waitForNextScreen(5000);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(newTool, app.current());
        String photoName = AnswersStore.getInstance().getLastPhotoUrl();
        // The photo is kept under the app's external "output/photo" folder, named by the store's
        // last photo entry.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("output/photo"), photoName);
        assertTrue(photo.length() > 0);

        ((EditText) newTool.findViewById(R.id.new_tool_name)).setText("Drill");
        open("Add");
        File uploaded = new File(content, "sjmediamir/output/photo/" + photoName);
        File csvFolder = new File(content, "sjmediamir/output/csv");
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 20 seconds for exactly one notification carrying this text; the upload and
        // the report run in the background.
        StartApp.waitFor(() -> shadowOf(notifications).size() == 1 && "Отчеты отправлены".equals(
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text")), 20000);
        assertEquals("Отчеты отправлены",
                shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());
        // The server's copy must match the device's photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploaded.toPath()));
        boolean reported = false;
        // Passes when any CSV file contains both the tool name followed by ";" and the photo name
        // between semicolons.
        for (File csv : csvFolder.listFiles()) {
            String lines = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
            reported |= lines.contains("Drill;") && lines.contains(";" + photoName + ";");
        }
        assertTrue(reported);
    }

    @Test
    public void pictureChosenInTheGalleryGoesToItsFormAndACancelledOrMissingCameraSavesNothing() throws Exception {
        PhotoActivity photoActivity = (PhotoActivity) open("Photo of the day");
        // Item 1 of the chooser starts the GET_CONTENT request that pickPicture answers; item 0,
        // used further down, starts the capture request.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        StartApp.idle();
        // The gallery stores a new picture file in Pictures, enters it in the media store and
        // returns its content address; the "url" extra checked below is a file path, which the app
        // takes from the store row.
        MediaDevices.pickPicture(photoActivity);
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoInfoActivity.class.getName(), form.getComponent().getClassName());
        File picture = new File(form.getStringExtra("url"));
        assertTrue(picture.length() > 0);
        assertEquals(picture.getName(), AnswersStore.getInstance().getLastPhotoUrl());
        app.waitForNextScreen(5000);

        // a new photo from the same chooser, from a camera app that keeps only a small picture without a file
        photoActivity = (PhotoActivity) open("Photo of the day");
        // This capture request gives no EXTRA_OUTPUT, so the camera returns only a 160 by 120
        // bitmap in "data", and the non-empty file checked below comes from the app writing that
        // bitmap itself.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        StartApp.idle();
        MediaDevices.takePhoto(photoActivity);
        form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoInfoActivity.class.getName(), form.getComponent().getClassName());
        assertTrue(new File(form.getStringExtra("url")).length() > 0);
        app.waitForNextScreen(5000);

        // a picture from a provider that gives no file path is not saved
        MediaDevices.MediaStoreProvider documents = new MediaDevices.MediaStoreProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
                cursor.addRow(new Object[]{"picture.jpg"});
                return cursor;
            }
        };
        documents.attachInfo(RuntimeEnvironment.getApplication(), null);
        ShadowContentResolver.registerProviderInternal("com.example.documents", documents);
        photoActivity = (PhotoActivity) open("Photo of the day");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        StartApp.idle();
        // The chooser's request is answered directly, pointing at the provider registered above.
        shadowOf(photoActivity).receiveResult(shadowOf(photoActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.documents/picture/1")));
        assertTrue(photoActivity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photoActivity).getResultCode());
        app.waitForNextScreen(5000);

        // Cleared so the null check below shows that the cancel stored no photo, rather than some
        // earlier one.
        AnswersStore.getInstance().clear();
        photoActivity = (PhotoActivity) open("Photo of a new tool");
        shadowOf(photoActivity).receiveResult(shadowOf(photoActivity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(photoActivity.isFinishing());
        assertEquals(null, AnswersStore.getInstance().getLastPhotoUrl());
        app.waitForNextScreen(5000);

        // With no camera feature the photo screen finishes during its start with a toast, so open
        // returns the menu screen again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, false);
        Activity menu = app.current();
        // the photo screen closes at once, back to the menu
        assertEquals(menu, open("Photo of a new tool"));
        assertEquals("The camera cannot be used", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filmNotYetThereStreamsOrIsFetchedFirstAndALostOneIsReported() throws Exception {
        // online: the film's share address is streamed
        VideoActivity video = (VideoActivity) open("Long film");
        ShadowVideoView player = Shadow.extract(video.findViewById(R.id.video_view));
        // The positive button streams the film from the server; the negative one, used below,
        // downloads it first.
        chooseInDialog(android.content.DialogInterface.BUTTON_POSITIVE);
        StartApp.waitFor(() -> player.getVideoURIString() != null, 10000);
        assertTrue(player.getVideoURIString(), player.getVideoURIString().startsWith(server.getUrl()));
        // The decoder reads the MP4 header over HTTP from the stub server and calls the prepared
        // listener, which is what hides the progress bar.
        MediaDevices.decodeVideos(video);
        assertEquals(View.GONE, video.findViewById(R.id.progress_bar).getVisibility());
        video.finish();
        app.waitForNextScreen(5000);

        // download: fetched with its notification, then played from the device
        VideoActivity again = (VideoActivity) open("Long film");
        VideoView videoView = again.findViewById(R.id.video_view);
        ShadowVideoView localPlayer = Shadow.extract(videoView);
        chooseInDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        StartApp.waitFor(() -> localPlayer.getVideoURIString() != null, 20000);
        File film = new File(again.getExternalFilesDir(""), "media_film.mp4");
        // The whole file arrived: its length matches the server's copy.
        assertEquals(new File(content, "sjmediamir/media_film.mp4").length(), film.length());
        assertEquals(android.net.Uri.fromFile(film).toString(), localPlayer.getVideoURIString());
        NotificationManager notifications = (NotificationManager) again.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification loaded = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Файл media_film.mp4 загружен", loaded.extras.getCharSequence("android.text").toString());
        // a tap on it plays the film
        Intent play = shadowOf(loaded.contentIntent).getSavedIntent();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("media_film.mp4", play.getStringExtra("file_name"));
        MediaDevices.decodeVideos(again);
        // Taken from the movie header of the local file as duration * 1000 / timescale; for
        // example a duration of 95 000 units at a timescale of 1000 gives 95 000 ms.
        assertEquals(95000, videoView.getDuration());
        again.findViewById(R.id.ib_play).performClick();
        assertEquals(ShadowVideoView.START, localPlayer.getCurrentVideoState());
        again.finish();
        app.waitForNextScreen(5000);

        // a video the server doesn't have
        VideoActivity lost = (VideoActivity) open("Lost film");
        // A film missing on the server ends in this dialog; its neutral button closes the video
        // screen.
        StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Could not play the video".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);
        chooseInDialog(android.content.DialogInterface.BUTTON_NEUTRAL);
        assertTrue(lost.isFinishing());

        // the video service hands the film it is given on to the video screen
        Intent toService = new Intent(lost, VideoIntentService.class).putExtra("file_name", "media_clip.mp4");
        // startCommand is called with flags 0 and start id 1; the screen is started later, so the
        // test waits up to five seconds for it instead of checking at once.
        Robolectric.buildService(VideoIntentService.class, toService).create().startCommand(0, 1);
        StartApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("media_clip.mp4", started.getStringExtra("file_name"));
    }

    @Test
    public void handOverCodeIsScannedByTheReceiverAndConfirmedWithItsNumber() throws Exception {
        // the tools chosen in a tools table, handed by user 101 to Boris (102)
        AnswersGroup tools = new AnswersGroup();
        // An inventory-number group whose answer pairs inventory number "7" with the name "Drill".
        tools.setGroupType(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER);
        tools.addAnswer("7", "Drill");
        AnswersStore.getInstance().add(tools);
        TmcUserData user = TmcUserData.getInstance(app.current());
        user.setUserId("101");
        Item scan = null;
        // The last menu item titled "Receive tools" in media.xml wins; it is used to build the
        // intent that opens the scan screen.
        for (Item item : new XmlReader(app.current()).getMenuStructure("media.xml").getItems())
            if ("Receive tools".equals(item.getTitle()))
                scan = item;
        QrOutputActivity output = (QrOutputActivity) open("Hand over to Boris");
        // The code is read back from the pixels shown on screen, as another phone's camera would
        // read it.
        String qrText = MediaDevices.readQrCode(bitmapOf(output.findViewById(R.id.qr_image)));
        // The QR text is URL encoded in windows-1251; decoded, it gives the tool, the receiver as
        // p and the current user as o.
        String report = URLDecoder.decode(qrText, "windows-1251");
        assertTrue(report, report.startsWith("i:7~Drill;p:102;o:101;d:"));

        // Boris scans it; a code for someone else is refused and the scanner reads on
        user.setUserId("102");
        app.launch(new OnClickHelper(output, scan).getTypedIntent());
        // ":" is encoded as "%3A", so this swaps the receiver 102 for 103 in the encoded text;
        // true only means a scanner was reading, and the refusal is the toast below.
        assertTrue(BarcodeFragment.scan(qrText.replace("p%3A102", "p%3A103"), BarcodeFormat.QR_CODE));
        StartApp.idle();
        assertEquals("Could not verify the code", ShadowToast.getTextOfLatestToast());
        assertTrue(BarcodeFragment.scan(qrText, BarcodeFormat.QR_CODE));
        app.waitForNextScreen(5000);
        assertTrue(app.current() instanceof HtmlActivity);
        String number = app.current().getIntent().getStringExtra("verification_code");
        // The number the receiver is shown is the store's hash of the decoded report.
        assertEquals(AnswersStore.getHashCodeAsString(report), number);

        // back with user 101: a wrong number is refused, Boris' number confirms the hand-over
        user.setUserId("101");
        EditText field = output.findViewById(R.id.verification_code);
        // A wrong number is chosen to differ from the real one even when that happens to be
        // "0000".
        field.setText("0000".equals(number) ? "1111" : "0000");
        output.findViewById(R.id.ok).performClick();
        assertEquals("The verification number is not correct", ShadowToast.getTextOfLatestToast());
        field.setText(number);
        output.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("media_handed_over.html", next.getStringExtra("file_name"));

        // a scan screen whose menu file can't be read stays open
        app.launch(new OnClickHelper(output, scan).getTypedIntent().putExtra("file_name", "media_qr_missing.xml"));
        app.waitForNextScreen(3000);
        assertTrue(app.current() instanceof QrInputActivity);
        assertFalse(app.current().isFinishing());
    }

    @Test
    public void handOverIsSentByPhotoWhenTheReceiverCannotScan() throws Exception {
        AnswersGroup tools = new AnswersGroup();
        tools.setGroupType(AnswersGroup.GROUP_TYPE_INVENTORY_NUMBER);
        tools.addAnswer("8", "Saw");
        AnswersStore.getInstance().add(tools);
        Tool saw = new Tool();
        saw.setInventoryNumber("8");
        saw.setName("Saw");
        // The saw is also entered in the database under inventory number "8", next to the answer
        // group above.
        DatabaseHelper.getInstance(app.current()).updateTool(saw);
        TmcUserData.getInstance(app.current()).setUserId("102");

        QrOutputActivity output = (QrOutputActivity) open("Hand over to Anna");
        PhotoActivity photoActivity = (PhotoActivity) open("Send by photo");
        MediaDevices.takePhoto(photoActivity);
        assertTrue(photoActivity.isFinishing());
        // The result is delivered to the hand-over screen by hand, using the photo screen's own
        // intent as the request and its result code with no data.
        shadowOf(output).receiveResult(photoActivity.getIntent(), shadowOf(photoActivity).getResultCode(), null);

        String photoName = AnswersStore.getInstance().getLastPhotoUrl();
        File uploaded = new File(content, "sjmediamir/output/photo/" + photoName);
        StartApp.waitFor(() -> uploaded.length() > 0, 20000);   // the server creates the file, then writes it
        assertTrue(uploaded.length() > 0);
        // The hand-over screen closes once the photo has been sent.
        assertTrue(output.isFinishing());
    }
}
