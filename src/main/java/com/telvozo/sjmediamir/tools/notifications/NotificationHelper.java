/*
 * Posts status-bar notifications for two background jobs: uploading unsent tool reports, and
 * downloading one file with live progress. Report sending gathers the photo paths and a freshly
 * built CSV file into one upload list. It shows an ongoing notification, then replaces it with a
 * result notification under the same id when the upload callback fires. A download posts progress
 * under a per-file id, switches to a tappable "done" notification when progress reaches the
 * maximum, and gives each progress notification a delete intent. Dismissing it runs
 * CancelIntentService, which cancels the task registered in a static field shared across
 * instances.
 */
package com.telvozo.sjmediamir.tools.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.async_tasks.AsyncUploadFiles;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.tool.Tool;
import com.telvozo.sjmediamir.models.tool.ToolsReport;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.SomeMethods;
import com.telvozo.sjmediamir.tools.Toaster;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;
import com.telvozo.sjmediamir.tools.internet.InternetConnection;
import com.telvozo.sjmediamir.tools.reporters.ToolsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class NotificationHelper {

    private Context context;
    /**
     * Shared by the ongoing and the result report notifications, so the result replaces the
     * progress notification instead of adding a second one.
     */
    private static final int TMC_REPORT_NOTIFICATION_ID = 928342;
    private NotificationManager notificationManager;
    /**
     * Static, so it guards against a second concurrent upload across every helper instance in the
     * process; it is cleared only in the upload callback.
     */
    private static boolean areReportsUploading =false;
    /**
     * Process-wide map from file name to notification id, kept as a list of pairs and searched
     * linearly; entries are never removed.
     */
    private static ArrayList<Pair<String,Integer>> notificationIds = new ArrayList<>();

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void sendReportsWithNotification(){
        if (InternetConnection.hasInternetConnectivity(context)) {
            final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            final ArrayList<ToolsReport> reports = databaseHelper.getNotSentToolReports();
            // With no unsent reports nothing is built and no notification appears.
            if (reports.size()==0)  {
                return;
            }
            File csvFile = new ToolsReporter(context).createCsvFile(reports);

            ArrayList<String> dirAndFileNames = new ArrayList<>();
            dirAndFileNames.addAll(getPhotoNames(reports));
            // The CSV path is appended after all photo paths, so it is the last entry handed to
            // the uploader.
            dirAndFileNames.add(SomeMethods.pasteTogetherDirAndFileNames("output/csv",csvFile.getName()));

            // This is posted before the guard below, so a call made while an upload is running
            // reposts the ongoing notification but starts no second task.
            createOnLoadingNotification();

            if (!areReportsUploading){
                areReportsUploading =true;
                AsyncUploadFiles asyncUploadFiles = new AsyncUploadFiles(context, dirAndFileNames, success -> {
                    areReportsUploading =false;
                    createAfterLoadingNotification(success);
                    if (success){
                        ArrayList<String> reportIds = new ArrayList<>();
                        for (ToolsReport r : reports){
                            reportIds.add(String.valueOf(r.getId()));
                        }
                        // Reports are marked sent only on success; after a failure they stay
                        // unsent, so the next call picks them up again from the database.
                        databaseHelper.setReportsSent(reportIds);
                    }
                });
                asyncUploadFiles.execute();
            }

        }
    }

    /**
     * Collects an "output/photo" path for every tool photo, silently skipping a null report list,
     * reports with no tools and tools with no photo URL.
     */
    private ArrayList<String> getPhotoNames(ArrayList<ToolsReport> reports) {
        ArrayList<String> fileDirAndNames = new ArrayList<>();
        if (reports != null){
            for (ToolsReport report : reports){
                ArrayList<Tool> tools = report.getTools();
                if (tools != null){
                    for (Tool tool : tools){
                        String photoUrl = tool.getPhotoUrl();
                        if (photoUrl != null) {
                            fileDirAndNames.add(SomeMethods.pasteTogetherDirAndFileNames("output/photo",photoUrl));
                        }
                    }
                }
            }
        }
        return fileDirAndNames;
    }

    /**
     * Indeterminate, ongoing progress, so the user cannot swipe it away while the upload runs.
     */
    private void createOnLoadingNotification() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Build the notification using NotificationCompat.Builder
        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        //Build the notification
        notificationBuilder
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Идет отправление отчетов на сервер")
                .setSmallIcon(R.drawable.ic_upload)
                .setProgress(0,0,true)
                .setOngoing(true);
        //Send the notification
        notificationManager.notify(TMC_REPORT_NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * The manager is set by the caller's earlier call to the loading notification; the null check
     * keeps the callback from failing if that never happened.
     */
    private void createAfterLoadingNotification(boolean success) {
        if (notificationManager !=null){
            //Build the notification using NotificationCompat.Builder
            android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            //Build the notification
            notificationBuilder
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(success ? "Отчеты отправлены" : "Сбой при отправлении отчетов")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0,0,false);
            //Send the notification
            notificationManager.notify(TMC_REPORT_NOTIFICATION_ID, notificationBuilder.build());
        }

    }

    /**
     * Does nothing but show an error toast when the name is null or there is no connectivity.
     */
    public void loadVideoWithNotification(String fileDirName, String fileName, long fileSize, IFileUpdateListener fileUpdateListener) {
        if (fileName != null && InternetConnection.hasInternetConnectivity(context)) {

            String[] array = fileName.split("/");
            fileName = array[array.length - 1];// FILENAME would be mir.jpg

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            //Build the notification using NotificationCompat.Builder
            android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            //Build the notification
            notificationBuilder.setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Идет загрузка файла " + fileName)
                    .setSmallIcon(R.drawable.ic_download)
                    .setOngoing(false)
                    .setDeleteIntent(getCancelIntent());

            // Looking the id up by name means a repeated download of the same file reuses, and so
            // replaces, its earlier notification.
            int currentNotificationId = getNotificationId(fileName);
            // Posts a 0 of fileSize progress before the task starts, so the notification appears
            // at once.
            changeNotificationProgress(notificationBuilder,fileName,currentNotificationId,fileSize,0);

            final String fileNameFinal = fileName;
            // Progress callbacks repost the same builder under the same id, updating one
            // notification in place.
            asyncUpdateFile = new AsyncUpdateFile(context, fileDirName, fileName, fileUpdateListener).setProgressListener((progress, max) -> {
                changeNotificationProgress(notificationBuilder,fileNameFinal,currentNotificationId, max, progress);
                // When progress reaches max, the finished notification is posted under the same id
                // and replaces the progress bar.
                if (progress == max) {
                    showDownloadedNotification(fileNameFinal,currentNotificationId,true);
                }
            });
            asyncUpdateFile.execute();

        } else {
            new Toaster(context).toastLong("Ошибка при загрузке видео");
        }
    }

    /**
     * Matching ignores case, so "Mir.MP4" and "mir.mp4" share one id; a new name gets a random id
     * from 1000 to 1999, e.g. nextInt giving 437 yields 1437.
     */
    private int getNotificationId(String fileName) {
        for (Pair<String, Integer> fileNotificationId : notificationIds) {
            if (fileName.equalsIgnoreCase(fileNotificationId.first)){
                return fileNotificationId.second;
            }
        }
        Random random = new Random();
        int randValue = random.nextInt(1000) + 1000;
        notificationIds.add(new Pair<>(fileName,randValue));
        return randValue;
    }

    /**
     * Divides by 1024 twice, so 5242880 bytes gives "5.00"; the default locale decides the decimal
     * separator.
     */
    private String toMegaBytesStr(long bytesCount) {
        float mb = (float) bytesCount / 1024 / 1024;
        return String.format("%.2f", mb);
    }

    private void changeNotificationProgress(NotificationCompat.Builder notificationBuilder,
                                            String fileName,
                                            int currentNotificationId, long max, long progress) {
        // The same text goes into the big-text style so long file names are not cut off.
        String description = "Идет загрузка файла " + fileName + " (" + toMegaBytesStr(progress) + "/" + toMegaBytesStr(max) + " МБ)";
        //Replace notification with a progress bar
        notificationBuilder
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setProgress(100, (int) (progress * 100 / max), false)
                .setDeleteIntent(getCancelIntent());
        //Send the notification
        notificationManager.notify(currentNotificationId, notificationBuilder.build());
    }

    /**
     * Auto-cancel removes the notification once tapped, and a zero progress range clears the bar
     * left by the progress notification.
     */
    private void showDownloadedNotification(String fileName, int currentNotificationId, boolean downloaded) {
        //Build the notification using NotificationCompat.Builder
        android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(context);

        notificationBuilder
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(downloaded ? "Файл " + fileName + " загружен" : "Ошибка загрузки файла " + fileName)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setProgress(0, 0, false);
        Notification notification = notificationBuilder.build();

        // item of type 15 opens the downloaded video
        Item item = new Item();
        item.setTitle(fileName);
        item.setType(Item.TYPE_VIDEO);
        item.setFileName(fileName);

        Intent intent = new OnClickHelper(context, item).getTypedIntent();
        // Request code 0 with FLAG_ONE_SHOT lets the pending intent be sent only once.
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);//0 is requestCode, PendingIntent.FLAG_ONE_SHOT is flag

        notificationManager.notify(currentNotificationId, notification);
    }

    /**
     * Read by getCancelIntent; when the first progress notification is posted it still holds the
     * previous task, because it is assigned only after that post.
     */
    private AsyncUpdateFile asyncUpdateFile;

    private PendingIntent getCancelIntent() {
        CancelIntentService.setAsyncUpdateFile(asyncUpdateFile);
        Intent intent = new Intent(context, CancelIntentService.class);
        // Every call uses the same service intent and request code 0, so all download
        // notifications share one pending intent and FLAG_UPDATE_CURRENT just refreshes it.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static class CancelIntentService extends IntentService {

        /**
         * Static, because the system creates the service itself and this field is the only link
         * back to the running download.
         */
        private static AsyncUpdateFile asyncUpdateFile;

        public CancelIntentService(String name) {
            super(name);
        }

        public CancelIntentService() {
            super("cancel service");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            cancelUpdating();
        }

        private static void cancelUpdating() {
            if (asyncUpdateFile !=null) {
                asyncUpdateFile.cancel();
            }
        }

        /**
         * Registering a different task first cancels the one registered before, so only one
         * download stays cancellable at a time.
         */
        public static void setAsyncUpdateFile(AsyncUpdateFile asyncUpdateFile) {
            if (CancelIntentService.asyncUpdateFile != asyncUpdateFile)
                cancelUpdating();
            CancelIntentService.asyncUpdateFile = asyncUpdateFile;
        }


    }
    
}
