package com.telvozo.sjmediamir;

import android.graphics.BitmapFactory;

import com.pushbots.push.Pushbots;
import com.telvozo.sjmediamir.async_tasks.AsyncXmlSearch;
import com.telvozo.sjmediamir.models.answers_store.AnswersStore;
import com.telvozo.sjmediamir.models.user_data.SummaryUserData;
import com.telvozo.sjmediamir.models.user_data.TmcUserData;
import com.telvozo.sjmediamir.services.SweetTeaPasswordChange;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.ActivitiesStack;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.notifications.NotificationHelper;
import com.telvozo.sjmediamir.tools.server.AllFilesUpdater;
import com.telvozo.sjmediamir.tools.stores.AllUpdateTimesStore;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.web.CustomWebViewClient;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;

/**
 * Test content (src/test/resources/test_content/) put where the app reads it, and a fresh start for the app's
 * singletons, which Robolectric keeps from one test to the next while it gives each test a new
 * application, database and files.
 */
public final class TestContent {

    /**
     * The class only holds static helpers and is never instantiated.
     */
    private TestContent() {
    }

    /** Resets what the app keeps in static fields and copies the named files into the app's xml folder. */
    public static void start(String... xmlNames) throws Exception {
        // the test before may have left tasks running: they end, and what they post to the main looper runs, before
        // the singletons that they set (with that test's context and files) are reset
        StartApp.waitFor(StartApp::appIdle, 10000);
        // These are the classes whose static state would otherwise carry one test's context and
        // files into the next.
        for (Class<?> type : new Class<?>[]{DatabaseHelper.class, MenuStore.class, AllUpdateTimesStore.class,
                AllFilesUpdater.class, ActivitiesStack.class, TmcUserData.class, SummaryUserData.class,
                AsyncXmlSearch.class, CustomWebViewClient.class, SweetTeaPasswordChange.class, PhotoInfoActivity.class,
                NotificationHelper.class, AnswersStore.class, Pushbots.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()))
                    continue;
                field.setAccessible(true);
                // Collections are cleared in place, so final ones are emptied too. Final fields
                // that are not collections keep their value.
                if (field.get(null) instanceof Collection)
                    ((Collection<?>) field.get(null)).clear();
                else if (!Modifier.isFinal(field.getModifiers()))
                    field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        // the native graphics set themselves up on first use: done here on the main thread, not first on one of the
        // app's background picture loaders, where their set-up was seen to abort the JVM or deadlock
        try {
            BitmapFactory.decodeFile("stubs/content/sjmediamir/pic/icon_pages.png");
        } catch (RuntimeException e) {
            // closing the file may fail without --add-opens java.base/java.io; the decoding is done by then
        }
        // With no names given, only the reset and the graphics set-up are done.
        for (String name : xmlNames) {
            // FileManager gives the path in the "xml" folder where the app looks for the name.
            File file = new File(new FileManager(RuntimeEnvironment.getApplication(), "xml").makeUriFromStr(name).getPath());
            file.getParentFile().mkdirs();
            // A name that is missing under test_content gives a null stream, and the copy then
            // fails.
            try (InputStream in = TestContent.class.getResourceAsStream("/test_content/" + name)) {
                // This overwrites a file left by an earlier copy.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
