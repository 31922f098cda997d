package com.telvozo.sjmediamir.tools.mailer;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through an SMTP server over SSL (port 465), logging in with the given account.
 * A "mail.smtp.*" System property replaces the value set here, e.g. mail.smtp.host and
 * mail.smtp.port to send through another server.
 */
public class MailSender extends Authenticator {

    /**
     * SMTPS port: with ssl.enable the connection is encrypted from the start rather than upgraded
     * by STARTTLS.
     */
    private static final String SMTP_PORT = "465";

    private String user;
    private String password;
    private Session session;

    public MailSender(String user, String password, String host) {
        this.user = user;
        this.password = password;

        Properties properties = new Properties();
        properties.setProperty("mail.transport.protocol", "smtp");
        properties.setProperty("mail.smtp.host", host);
        properties.setProperty("mail.smtp.port", SMTP_PORT);
        properties.setProperty("mail.smtp.auth", "true");
        properties.setProperty("mail.smtp.ssl.enable", "true");
        // Copied after the defaults, so a System property wins; a mail.smtp.host set there
        // replaces the host argument.
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("mail.smtp.")) {
                properties.setProperty(name, System.getProperty(name));
            }
        }

        // getInstance rather than getDefaultInstance, so each sender gets its own session with its
        // own account.
        session = Session.getInstance(properties, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // The session asks for this at each send because mail.smtp.auth is true.
        return new PasswordAuthentication(user, password);
    }

    /**
     * Sends a plain text mail in UTF-8 with the files attached (attachments may be null).
     * recipients may hold several addresses separated by commas.
     */
    public void sendMail(String subject, String body, String sender, String recipients, File[] attachments)
            throws MessagingException, IOException {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        // A malformed address list throws AddressException; an empty string gives no recipients,
        // and the send then fails.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject, "UTF-8");

        Multipart multipart = new MimeMultipart();

        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText(body, "UTF-8");
        multipart.addBodyPart(textPart);

        if (attachments != null) {
            for (File attachment : attachments) {
                MimeBodyPart filePart = new MimeBodyPart();
                // The file's name becomes the attachment's name.
                filePart.attachFile(attachment);
                multipart.addBodyPart(filePart);
            }
        }

        message.setContent(multipart);
        Transport.send(message);
    }
}
