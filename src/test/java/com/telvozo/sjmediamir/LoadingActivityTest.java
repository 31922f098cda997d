/*
 * Runs the loading screen under Robolectric against a stub server fed from a temporary copy of
 * stubs/content. The tests check three things: a first launch copies the server's menu file into
 * the app, and a newer server copy replaces it on the next start. A menu that cannot be parsed
 * brings up a dialog whose OK downloads it again. A stored licence end in the past stops at an
 * error dialog. setUp copies and serves the folder before each test, and tearDown stops the server
 * and clears the sjmediamir.server.url property so the next test starts from nothing.
 */
package com.telvozo.sjmediamir;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private File content;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        content = temporaryFolder.newFolder("content");
        StartApp.copy(new File("stubs/content"), content);
        server = StartApp.serve(content);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("sjmediamir.server.url");
    }

    @Test
    public void launchSyncsTheContentFolderAndAChangedFileOnTheNextStart() throws Exception {
        StartApp app = new StartApp();
        assertTrue(app.launchApp() instanceof MainActivity);
        // FileManager resolves the downloaded menu in the app's xml folder; its bytes must match
        // the served file after the first launch.
        File localMenu = new File(new FileManager(RuntimeEnvironment.getApplication(), "xml").makeUriFromStr("main.xml").getPath());
        File serverMenu = new File(content, "sjmediamir/xml/main.xml");
        assertEquals(new String(Files.readAllBytes(serverMenu.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(localMenu.toPath()), StandardCharsets.UTF_8));

        String changed = "<root menu_type=\"standard\"><menu><item id=\"one\" title=\"Only item\" type=\"4\">"
                + "<phone number=\"1\"/></item></menu></root>";
        Files.write(serverMenu.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        // Moving the modified time a minute ahead makes the server copy newer than the downloaded
        // one, so the second launch has a changed file to fetch.
        serverMenu.setLastModified(System.currentTimeMillis() + 60000);

        assertTrue(new StartApp().launchApp() instanceof MainActivity);
        assertEquals(changed, new String(Files.readAllBytes(localMenu.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aMenuThatCanNotBeReadIsFetchedAgainOnOk() throws Exception {
        File serverMenu = new File(content, "sjmediamir/xml/main.xml");
        byte[] menu = Files.readAllBytes(serverMenu.toPath());
        // The original bytes are kept, and a truncated root tag is written so the download
        // succeeds but the menu cannot be parsed.
        Files.write(serverMenu.toPath(), "<root menu_type=".getBytes(StandardCharsets.UTF_8));
        StartApp app = new StartApp();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        // Loading runs off the test thread, so the test polls up to 30 seconds for the dialog to
        // be showing instead of asserting at once.
        StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_need_to_download), message.getText().toString());

        // The valid menu goes back with a newer time before OK is pressed, so the retry downloads
        // it and the app can reach MainActivity.
        Files.write(serverMenu.toPath(), menu);
        serverMenu.setLastModified(System.currentTimeMillis() + 60000);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitForNextScreen(60000);
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void anExpiredLicenceStopsTheApp() throws Exception {
        // The licence end date is stored before launch so that the loading screen reads it on its
        // first run.
        new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).writeString("license_end_date", "31.12.2019");
        new StartApp().launch(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 30000);

        // No started activity means the app stayed on the loading screen and went no further than
        // the dialog.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_license), message.getText().toString());
    }
}
