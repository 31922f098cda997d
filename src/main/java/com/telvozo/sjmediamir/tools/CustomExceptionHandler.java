package com.telvozo.sjmediamir.tools;

import android.content.Context;

/**
 * Writes the stack trace of an uncaught exception to "exceptions/crash <date>.txt" in the app's
 * folder, then hands the exception on to the handler that was the default before.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CustomExceptionHandler(Context context) {
        this.context = context;
        // Captured here, so this object must be built before it is installed as the default;
        // otherwise it would capture whatever handler was installed at that point.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        DateFormatter dateFormatter = new DateFormatter();
        dateFormatter.setNow();
        FileManager fileManager = new FileManager(context, "exceptions");
        // Hyphens replace colons in the time because many file systems don't allow colons in
        // names; two crashes in the same second get the same name.
        String path = fileManager.makeUriFromStr(
                "crash " + dateFormatter.getDateStr("yyyy-MM-dd HH-mm-ss") + ".txt").getPath();
        FileWriter fileWriter = new FileWriter();
        fileWriter.writeReport(path, fileWriter.createExceptionReport(throwable, false));

        // Handed on only after the report is written, since the previous handler may end the
        // process.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
