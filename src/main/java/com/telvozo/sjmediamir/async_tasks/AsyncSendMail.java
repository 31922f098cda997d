/*
 * Sends an email with optional attachments in the background over SMTP through MailSender and
 * reports success as a boolean to a listener. The sender account and SMTP host are fixed in
 * doInBackground; the caller supplies subject, body, recipient and files.
 */
package com.telvozo.sjmediamir.async_tasks;

import android.os.AsyncTask;

import com.telvozo.sjmediamir.tools.mailer.MailSender;

import java.io.File;

public class AsyncSendMail extends AsyncTask<Void, Void, Boolean> {

    private String title;
    private String text;
    private String to;
    private File[] attachments;
    private SendMailListener listener;

    public AsyncSendMail(String title, String text, String to, File[] attachments, SendMailListener listener){
        this.title = title;
        this.text = text;
        this.to = to;
        this.attachments = attachments;
        this.listener = listener;
    }


    @Override
    protected Boolean doInBackground(Void... params) {
        final String fromEmail = "sender@mailer.example";
        final String password = "YOUR_MAIL_PASSWORD";
        MailSender sender = new MailSender(fromEmail, password, "smtp.yandex.ru");
        // Any exception from sending, such as an SMTP or network failure, is printed and turned
        // into false; nothing is rethrown.
        try {
            sender.sendMail(title, text, fromEmail, to, attachments);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        super.onPostExecute(sent);
        if (listener != null) {
            listener.onMailSent(sent);
        }
    }

    /**
     * Called on the UI thread with the boolean that doInBackground returned.
     */
    public interface SendMailListener {
        public void onMailSent(boolean isSent);
    }
}
