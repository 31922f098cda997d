/*
 * Covers the update-time rows that DatabaseHelper keeps for each file, and the fetch pass of
 * AllFilesUpdater against a stub server. AsyncDelta must finish first so that server times and
 * sizes reach the database. Only then is an updater created, and it reports the total bytes to
 * fetch through its progress listener once done equals all. The third test blocks every pool
 * thread so that the update's file tasks are still queued when cancel() is called, and shows their
 * bytes still count. Each server test clears the server URL property in its finally block.
 */
package com.telvozo.sjmediamir.tools.server;

import android.app.Activity;
import android.app.Application;

import com.telvozo.sjmediamir.TestContent;
import com.telvozo.sjmediamir.async_tasks.AsyncDelta;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The update times that DatabaseHelper keeps for each file, and the files AllFilesUpdater fetches
 * after comparing them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUpdateTimesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        TestContent.start();
        db = DatabaseHelper.getInstance(app);
    }

    @Test
    public void localAndServerTimesOfAFileShareOneRow() {
        // Rows are keyed by folder and file joined with "/", so "xml/a.xml" finds the row and
        // "a.xml" alone finds none.
        db.changeServerFileUpdateTime("xml", "a.xml", "server 1", 10L);
        db.changeFileUpdateTime("xml", "a.xml", "local 1");
        // The second server time replaces the first, but its null size keeps the earlier 10, and
        // the local time set in between stays.
        db.changeServerFileUpdateTime("xml", "a.xml", "server 2", null);
        FileUpdateTimeStructure row = db.getUpdateTimeAsStructure("xml/a.xml");
        assertEquals("local 1", row.getUpdateTime());
        assertEquals("server 2", row.getServerUpdateTime());
        assertEquals(10L, (long) row.getServerFileSize());
        assertEquals(1, row.getLocal());
        assertNull(db.getUpdateTimeAsStructure("a.xml"));
    }

    @Test
    public void updaterFetchesChangedFilesUnderFiveMegabytes() throws Exception {
        File xml = folder.newFolder("sjmediamir", "xml");
        Files.write(new File(xml, "new.xml").toPath(), "<new/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(xml, "same.xml").toPath(), "<same/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(xml, "empty.xml").toPath(), new byte[0]);
        try (RandomAccessFile big = new RandomAccessFile(new File(xml, "big.xml"), "rw")) {
            // Exactly 5 MiB, which is not under the five-megabyte limit the test name gives.
            big.setLength(5 * 1024 * 1024);
        }
        // Serving the temporary root makes the files under sjmediamir/xml appear as the server's
        // files.
        StubServer server = StartApp.serve(folder.getRoot());
        try {
            boolean[] delta = {false};
            // The error callback fails the test, and success sets the flag the wait polls.
            new AsyncDelta(app, () -> delta[0] = true, (code, text) -> fail(text)).execute();
            StartApp.waitFor(() -> delta[0], 20000);
            FileUpdateTimeStructure same = db.getUpdateTimeAsStructure("xml/same.xml");
            // "<same/>" is 7 bytes, so the recorded size matches the server file.
            assertEquals(7L, (long) same.getServerFileSize());
            assertEquals(2, same.getLocal());
            // Setting the local time to the server time makes same.xml count as up to date.
            db.changeFileUpdateTime("xml", "same.xml", same.getServerUpdateTime());

            // same.xml is up to date, empty.xml and big.xml are never fetched
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // 6 is the length of "<new/>", the only file fetched here.
            assertEquals(6, update(activity, false));
            assertEquals("<new/>", new FileManager(app, "xml").getFileContent("new.xml"));
            FileUpdateTimeStructure fetched = db.getUpdateTimeAsStructure("xml/new.xml");
            // After a fetch, the local time is set to the server time.
            assertEquals(fetched.getServerUpdateTime(), fetched.getUpdateTime());
            assertFalse(new FileManager(app, "xml").getFileFromCard("same.xml").exists());

            // with the length check the up-to-date file without its local copy is fetched too
            assertEquals(7, update(activity, true));
        } finally {
            server.stop();
            System.clearProperty("sjmediamir.server.url");
        }
    }

    @Test
    public void filesCancelledInTheQueueStillCount() throws Exception {
        File xml = folder.newFolder("sjmediamir", "xml");
        Files.write(new File(xml, "a.xml").toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(xml, "b.xml").toPath(), "<b/>".getBytes(StandardCharsets.UTF_8));
        StubServer server = StartApp.serve(folder.getRoot());
        try {
            boolean[] delta = {false};
            new AsyncDelta(app, () -> delta[0] = true, (code, text) -> fail(text)).execute();
            StartApp.waitFor(() -> delta[0], 20000);
            AllFilesUpdater updater = AllFilesUpdater.newInstance(Robolectric.buildActivity(Activity.class).setup().get());
            // -1 marks that the listener has not reported a finished total yet.
            long[] total = {-1};
            updater.setProgressListener((done, all) -> {
                if (done == all)
                    total[0] = all;
            });

            // every pool thread waits; one is let go to run the update, which queues its files behind a task that
            // holds that thread until the update is cancelled
            ThreadPoolExecutor pool = ThreadPoolManager.getInstance().getThreadPoolExecutor();
            // Waits for an idle pool so that every thread is free to take a blocker.
            StartApp.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 20000);
            CountDownLatch busy = new CountDownLatch(pool.getMaximumPoolSize());
            CountDownLatch one = new CountDownLatch(1);
            CountDownLatch rest = new CountDownLatch(1);
            CountDownLatch queued = new CountDownLatch(1);
            for (int i = 0; i < pool.getMaximumPoolSize(); i++) {
                // The first blocker waits on one and all others on rest, so exactly one thread can
                // be freed first.
                CountDownLatch latch = i == 0 ? one : rest;
                pool.execute(() -> {
                    busy.countDown();
                    await(latch);
                });
            }
            // Every pool thread is now held by a blocker, so the update's own work can only queue.
            assertTrue(busy.await(20, TimeUnit.SECONDS));
            updater.update(2, false);
            // Queued after the update's task, this holder runs on the freed thread once the update
            // has queued its files, and queued then tells the test that point is reached.
            pool.execute(() -> {
                queued.countDown();
                await(rest);
            });
            one.countDown();
            assertTrue(queued.await(20, TimeUnit.SECONDS));
            updater.cancel();
            rest.countDown();

            StartApp.waitFor(() -> total[0] >= 0 && !updater.isBusy(), 20000);
            // 8 is the 4 bytes of "<a/>" plus the 4 of "<b/>", so the cancelled files still count
            // in the total.
            assertEquals(8, total[0]);
            assertFalse(updater.isBusy());
            // a.xml was never written, so cancel() did stop the fetch.
            assertFalse(new FileManager(app, "xml").getFileFromCard("a.xml").exists());
        } finally {
            server.stop();
            System.clearProperty("sjmediamir.server.url");
        }
    }

    /**
     * The 30-second bound keeps a latch that is never released from holding a pool thread forever;
     * on interrupt the flag is set again for the pool to see.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // the bytes to fetch, as the updater reports them when it is done
    private static long update(Activity activity, boolean considerFileLength) throws Exception {
        // -1 marks that no finished total has been reported yet.
        long[] total = {-1};
        AllFilesUpdater updater = AllFilesUpdater.newInstance(activity);
        updater.setProgressListener((done, all) -> {
            if (done == all)
                total[0] = all;
        });
        updater.update(2, considerFileLength);
        // Polls until the listener has seen done equal to all.
        StartApp.waitFor(() -> total[0] >= 0, 20000);
        return total[0];
    }
}
