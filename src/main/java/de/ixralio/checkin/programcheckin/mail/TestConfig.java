/*
 * Sends one test email through an SMTP server and reports whether the send succeeded. The
 * constructors store the account and server settings; when port, STARTTLS and implicit TLS are not
 * passed, they stay at port 587 with STARTTLS on and implicit TLS off. testConfig builds a
 * JavaMail session from getProperties, with an authenticator that supplies the stored username and
 * password. It then mails a short text from the configured address back to that same address, with
 * an optional CC.
 */
package de.ixralio.checkin.programcheckin.mail;

import android.content.Context;

import de.ixralio.checkin.programcheckin.R;

import java.util.Locale;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class TestConfig {
    private final String email;
    private final String email_cc;
    private final String server;
    private final String username;
    private final String password;
    private final Context context;
    /**
     * Held as a string because it is put straight into the mail properties; the first constructor
     * leaves it at 587.
     */
    private String port = "587";
    private boolean starttls = true;
    private boolean ssltls = false;

    public TestConfig(Context context, final String email, final String email_cc, final String server, final String username, final String password) {
        this.context = context;
        this.email = email;
        this.email_cc = email_cc;
        this.server = server;
        this.username = username;
        this.password = password;
    }

    public TestConfig(Context context, final String email, final String email_cc, final String server, final String port, final String username, final String password) {
        this.context = context;
        this.email = email;
        this.email_cc = email_cc;
        this.server = server;
        this.username = username;
        this.password = password;
        this.port = port;
    }

    public TestConfig(Context context, final String email, final String email_cc, final String server, final String port, final boolean starttls, final boolean ssltls, final String username, final String password) {
        this.context = context;
        this.email = email;
        this.email_cc = email_cc;
        this.server = server;
        this.username = username;
        this.password = password;
        this.port = port;
        this.starttls = starttls;
        this.ssltls = ssltls;
    }

    /**
     * Returns true only when Transport.send completes. A MessagingException from building or
     * sending the message gives false, and any other exception propagates to the caller.
     */
    public boolean testConfig() {
        // Session.getInstance builds a new session each call rather than the shared default one,
        // so each test uses only the settings held by this object.
        Session session = Session.getInstance(getProperties(),
                new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(username, password);
                    }
                });

        try {
            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(email));
            // The sender address is also the only TO recipient, so the test mail lands in the
            // configured account itself.
            message.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(email));
            // CC is set only for a non-empty string; InternetAddress.parse accepts a
            // comma-separated list of addresses.
            if(email_cc!=null && !email_cc.isEmpty()) {
                message.setRecipients(Message.RecipientType.CC,
                        InternetAddress.parse(email_cc));
            }
            message.setSubject(context.getString(R.string.app_name));
            // The test_email resource is a format pattern, and its placeholder is filled with the
            // app name.
            message.setText(String.format(Locale.getDefault(), context.getString(R.string.test_email), context.getString(R.string.app_name)));
            Transport.send(message);

            return true;
        } catch (MessagingException e) {
            return false;
        }

    }

    private Properties getProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.auth", "true");
        // STARTTLS upgrades the plain connection after connecting; it is independent of the
        // implicit TLS switch below.
        props.put("mail.smtp.starttls.enable", !starttls ? "false" : "true");
        props.put("mail.smtp.host", server);
        props.put("mail.smtp.port", port);

        // Implicit TLS opens an SSL socket on the given port and disables fallback to a plain
        // socket.
        if(ssltls) {
            props.put("mail.smtp.socketFactory.port", port);
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            props.put("mail.smtp.socketFactory.fallback", "false");
            // With quitwait off, closing the transport does not wait for the server's reply to
            // QUIT.
            props.setProperty("mail.smtp.quitwait", "false");
        }

        return props;
    }

}
