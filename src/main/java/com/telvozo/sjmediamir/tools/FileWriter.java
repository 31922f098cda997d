/*
 * Writes strings to files, overwriting any earlier content, and turns a throwable's stack trace
 * into a string for reports.
 */
package com.telvozo.sjmediamir.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

public class FileWriter {

    /**
     * Returns true only after write and flush complete without IOException; text uses the platform
     * default charset.
     */
    public boolean writeToFile(File file, String content) {
        boolean isPass = false;
        try(OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(new FileOutputStream(file, false))){
            outputStreamWriter.write(content);
            outputStreamWriter.flush();
            isPass = true;
        }catch (IOException e) {
            e.printStackTrace();
        }
        return isPass;
    }

    /**
     * The path is used as given, not resolved through FileManager's folder.
     */
    public boolean writeReport(String filePath, String report) {
        File file = new File(filePath);
        return writeToFile(file, report);
    }

    /**
     * printStackTrace additionally prints the trace to standard error; the returned string holds
     * the trace either way.
     */
    public String createExceptionReport(Throwable e, boolean printStackTrace) {
        if(printStackTrace)
            e.printStackTrace();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String report = sw.toString();
        try {
            sw.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return report;
    }

    /**
     * Defaults to also printing the trace to standard error.
     */
    public String createExceptionReport(Throwable exception) {
        return createExceptionReport(exception, true);
    }

}
