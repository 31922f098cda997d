/*
 * Checks AsyncSendMail against a GreenMail SMTP server started for each test on a free port.
 * Before each test, the mail.smtp.* System properties point at that server with SSL off; after
 * each, they are cleared and the server stopped. send() runs the task and polls until the callback
 * sets sent, which stays null until a result arrives. One test reads back the subject, sender,
 * recipients, text and attachment; the other stops the server first and expects a failure to be
 * reported.
 */
package com.telvozo.sjmediamir.async_tasks;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.telvozo.sjmediamir.start.StartApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * AsyncSendMail sends through the SMTP server that the mail.smtp.* System properties name, here
 * GreenMail on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncSendMailTest {

    /**
     * Holds the attachment file for the test.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * dynamicPort lets the system pick a free port, so the test does not depend on a fixed SMTP
     * port.
     */
    private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
    /**
     * Boxed so that null means the task has not reported yet.
     */
    private Boolean sent;

    @Before
    public void pointTheMailAtGreenMail() {
        greenMail.start();
        // the account AsyncSendMail logs in with
        greenMail.setUser("sender@mailer.example", "YOUR_MAIL_PASSWORD");
        // The mail session reads these properties, so they must be set before any send.
        System.setProperty("mail.smtp.host", greenMail.getSmtp().getBindTo());
        System.setProperty("mail.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
    }

    @After
    public void tearDown() {
        // Cleared so the SMTP settings do not reach other tests in the same JVM.
        System.clearProperty("mail.smtp.host");
        System.clearProperty("mail.smtp.port");
        System.clearProperty("mail.smtp.ssl.enable");
        greenMail.stop();
    }

    @Test
    public void aMailArrivesWithItsSubjectTextAndAttachment() throws Exception {
        File report = temporaryFolder.newFile("order 7.csv");
        Files.write(report.toPath(), "Код;Количество\n007;2\n".getBytes(StandardCharsets.UTF_8));

        // Both recipients come in one comma-separated string.
        send("Заказ 7", "Два товара, отчет во вложении", "shop@example.com, office@example.com", new File[]{report});

        assertTrue(sent);
        MimeMessage message = greenMail.getReceivedMessages()[0];
        // GreenMail stores one copy per recipient, so two addresses give two messages; the first
        // copy is inspected.
        assertEquals(2, greenMail.getReceivedMessages().length);
        assertEquals("Заказ 7", message.getSubject());
        assertEquals("sender@mailer.example", message.getFrom()[0].toString());
        assertEquals("shop@example.com", message.getAllRecipients()[0].toString());
        assertEquals("office@example.com", message.getAllRecipients()[1].toString());
        Multipart parts = (Multipart) message.getContent();
        // The text is part 0 and the file is part 1.
        assertEquals(2, parts.getCount());
        assertEquals("Два товара, отчет во вложении", parts.getBodyPart(0).getContent());
        BodyPart attachment = parts.getBodyPart(1);
        assertEquals("order 7.csv", attachment.getFileName());
        assertEquals("Код;Количество\n007;2\n", read(attachment.getInputStream()));
    }

    @Test
    public void aMailThatCannotBeSentIsReportedAsNotSent() throws Exception {
        // With nothing listening on the port, the send fails, and the callback must get false
        // rather than never being called.
        greenMail.stop();

        send("Заказ 8", "Без вложений", "shop@example.com", null);

        assertFalse(sent);
    }

    private void send(String title, String text, String to, File[] attachments) throws InterruptedException {
        new AsyncSendMail(title, text, to, attachments, isSent -> sent = isSent).execute();
        // Up to 30 seconds, since the task runs asynchronously.
        StartApp.waitFor(() -> sent != null, 30000);
    }

    private static String read(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1)
            bytes.write(buffer, 0, read);
        // Reads the stream in 1 KB chunks to its end, then decodes the bytes as UTF-8 for
        // comparison.
        return bytes.toString("UTF-8");
    }
}
