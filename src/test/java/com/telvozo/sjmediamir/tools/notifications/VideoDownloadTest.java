package com.telvozo.sjmediamir.tools.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.VideoActivity;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.start.StartApp;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Video download" item of tools.xml. A video of 5 MB or more is left on the server by the sync,
 * so the item offers to watch it online (through the sync server's share link) or to download it
 * with a progress notification.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    private static final int VIDEO_SIZE = 6000000;

    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final StartApp start = new StartApp();

    @Test
    public void aLargeVideoPlaysOnlineOrIsDownloadedWithItsNotification() throws Exception {
        File content = temporaryFolder.newFolder("content");
        StartApp.copy(new File("stubs/content"), content);
        try (RandomAccessFile video = new RandomAccessFile(new File(content, "sjmediamir/tools_clip.mp4"), "rw")) {
            video.setLength(VIDEO_SIZE);
        }
        StubServer server = StartApp.serve(content);
        try {
            start.launchApp();
            tapAndWait("Tools");

            tapAndWait("Video download");
            start.tap(app.getString(R.string.video_variant_online));
            assertEquals(server.getUrl() + "files/sjmediamir/tools_clip.mp4?dl=1", waitForVideoUri());
            tapAndWait("<back>");

            tapAndWait("Video download");
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // the pool's threads wait, so the download waits until its first notification is seen
            CountDownLatch hold = new CountDownLatch(1);
            for (int i = 0; i < 16; i++)
                ThreadPoolManager.getInstance().execute(() -> awaitQuietly(hold));
            start.tap(app.getString(R.string.video_variant_load));
            StartApp.idle();
            assertEquals("Идет загрузка файла tools_clip.mp4 (0.00/0.00 МБ)", latestText(manager));
            hold.countDown();

            File local = new File(new FileManager(app, "").makeUriFromStr("tools_clip.mp4").getPath());
            StartApp.waitFor(() -> "Файл tools_clip.mp4 загружен".equals(latestText(manager)), 60000);
            assertEquals("Файл tools_clip.mp4 загружен", latestText(manager));
            assertEquals(1, shadowOf(manager).size());
            assertEquals(VIDEO_SIZE, local.length());
            assertEquals(local.getPath(), Uri.parse(waitForVideoUri()).getPath());
            Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
            assertEquals(VideoActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("tools_clip.mp4", tap.getStringExtra("file_name"));
        } finally {
            server.stop();
        }
    }

    private void tapAndWait(String text) throws Exception {
        start.tap(text);
        start.waitForNextScreen(5000);
        if (start.current() instanceof VideoActivity)
            StartApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
    }

    private String waitForVideoUri() throws InterruptedException {
        VideoView videoView = start.current().findViewById(R.id.video_view);
        StartApp.waitFor(() -> shadowOf(videoView).getVideoURIString() != null, 60000);
        return shadowOf(videoView).getVideoURIString();
    }

    private static String latestText(NotificationManager manager) {
        List<Notification> all = shadowOf(manager).getAllNotifications();
        return all.isEmpty() ? null : String.valueOf(shadowOf(all.get(0)).getContentText());
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
