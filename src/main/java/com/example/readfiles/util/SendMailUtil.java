/*
 * Builds and sends one plain-text mail. The SMTP host, port, sender, recipient and subject come
 * from application.properties on the class path, read as UTF-8, and are copied into the properties
 * of a fresh Session.
 */
package com.example.readfiles.util;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.MimeMessage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class SendMailUtil {
    /**
     * Mails the report text by SMTP, with the mail.* settings of application.properties; a failure is
     * printed, not thrown.
     */
    public static void send(String content) {
        // A missing resource gives a null stream, so the reader constructor throws and the catch
        // prints the error; nothing reaches the caller either way.
        try (InputStream in = SendMailUtil.class.getResourceAsStream("/application.properties")) {
            Properties settings = new Properties();
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            Properties props = new Properties();
            // Properties.put rejects a null value, so a missing mail.host or mail.port also ends
            // in the catch.
            props.put("mail.smtp.host", settings.getProperty("mail.host"));
            props.put("mail.smtp.port", settings.getProperty("mail.port"));
            // Lets the UTF-8 body go as 8-bit text where the server supports it, which keeps the
            // text readable in the server's log.
            props.put("mail.smtp.allow8bitmime", "true");
            MimeMessage message = new MimeMessage(Session.getInstance(props));
            message.setFrom(settings.getProperty("mail.from"));
            // The String form of setRecipients parses an address list, so mail.to may hold several
            // comma-separated addresses.
            message.setRecipients(Message.RecipientType.TO, settings.getProperty("mail.to"));
            message.setSubject(settings.getProperty("mail.subject"), "UTF-8");
            message.setText(content, "UTF-8");
            Transport.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
