/*
 * Runs a full app launch with system properties pointing the sync at a local folder that plays the
 * Dropbox account, while the stub server serves an empty folder. The account's main.xml is
 * rewritten and dated a minute ahead so that it must replace the local menu. A licence file is
 * also placed in the account to check that no licence end date is taken from it. The @After hook
 * clears the properties so later tests sync with the server again.
 */
package com.telvozo.sjmediamir.tools.server;

import com.telvozo.sjmediamir.MainActivity;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.stubserver.StubServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The launch sync through DropBoxApiHelper (sjmediamir.useDropbox): the Dropbox account's folder is
 * mirrored, while the app server has no files.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxSyncTest {

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Clears every property the launch may have used, including the server URL, which this test
     * does not set itself.
     */
    @After
    public void useTheServerAgain() {
        System.clearProperty("sjmediamir.useDropbox");
        System.clearProperty("sjmediamir.dropbox.dir");
        System.clearProperty("sjmediamir.server.url");
    }

    @Test
    public void launchSyncsTheAccountFolderButNotItsLicence() throws Exception {
        File account = temporaryFolder.newFolder("dropbox");
        // Fills the account folder with the stub content before one file is changed.
        StartApp.copy(new File("stubs/content"), account);
        File accountMenu = new File(account, "sjmediamir/xml/main.xml");
        String menu = "<root menu_type=\"standard\"><menu><item id=\"one\" title=\"Only item\" type=\"4\">"
                + "<phone number=\"1\"/></item></menu></root>";
        Files.write(accountMenu.toPath(), menu.getBytes(StandardCharsets.UTF_8));
        // A time a minute ahead makes the account's menu newer than any local copy.
        accountMenu.setLastModified(System.currentTimeMillis() + 60000);
        File licence = new File(account, "licenses/sjmediamir-i.lic");
        licence.getParentFile().mkdirs();
        Files.write(licence.toPath(), "31.12.2019".getBytes(StandardCharsets.UTF_8));
        StubServer server = StartApp.serve(temporaryFolder.newFolder("server"));
        System.setProperty("sjmediamir.useDropbox", "true");
        System.setProperty("sjmediamir.dropbox.dir", account.getPath());
        try {
            // Reaching MainActivity means the launch with its sync finished; the local menu must
            // then equal the account's text exactly.
            assertTrue(new StartApp().launchApp() instanceof MainActivity);
            File localMenu = new File(new FileManager(RuntimeEnvironment.getApplication(), "xml").makeUriFromStr("main.xml").getPath());
            assertEquals(menu, new String(Files.readAllBytes(localMenu.toPath()), StandardCharsets.UTF_8));
            assertNull(new SharedPreferencesHelper(RuntimeEnvironment.getApplication()).readString("license_end_date"));
        } finally {
            // The server is stopped even when an assert fails, so its port is not left open for
            // later tests.
            server.stop();
        }
    }
}
