package de.ixralio.checkin.programcheckin.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.ixralio.checkin.programcheckin.R;
import de.ixralio.checkin.programcheckin.mail.TestConfig;
import de.ixralio.checkin.programcheckin.util.Settings;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MailTest {
    private final Settings s = new Settings(RuntimeEnvironment.getApplication());
    private GreenMail mail;
    private MailActivity a;

    @Before
    public void start() {
        // dynamicPort lets the server take a free port, read back through port().
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        mail.start();
        mail.setUser("me@test.local", "me", "pw");
        a = Robolectric.buildActivity(MailActivity.class).setup().get();
    }

    @After
    public void stop() {
        mail.stop();
    }

    private String port() {
        return String.valueOf(mail.getSmtp().getPort());
    }

    private void fill(String port) {
        // ids and values pair up by index, so both arrays must keep the same order and length.
        int[] ids = {R.id.email, R.id.email_cc, R.id.server, R.id.port, R.id.username, R.id.password};
        String[] v = {"me@test.local", "cc@test.local", "127.0.0.1", port, "me", "pw"};
        for (int i = 0; i < ids.length; i++) text(ids[i]).setText(v[i]);
    }

    private TextView text(int id) {
        return a.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String pressTest() throws Exception {
        // Clearing toasts first lets a null latest toast mean the result has not arrived yet.
        ShadowToast.reset();
        a.findViewById(R.id.test_config).performClick();
        // Polls up to 300 times with 50 ms sleeps, about 15 seconds, idling the main looper each
        // round so a result posted to it can show its toast.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private String scan(String code) {
        // Returns null when handling the result shows no toast, which is what a valid config code
        // must do.
        ShadowToast.reset();
        a.onActivityResult(0x0000c0de, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void testMailReachesServerThenSaveStores() throws Exception {
        // Starting as configured shows that a successful test clears the flag until Save stores it
        // again.
        s.setMailConfigured(true);
        fill(port());
        // Save stays disabled until a test send has succeeded.
        assertFalse(a.findViewById(R.id.save_config).isEnabled());
        assertEquals(a.getString(R.string.test_email_success), pressTest());
        assertFalse(s.isMailConfigured());
        assertTrue(a.findViewById(R.id.save_config).isEnabled());
        // The test mail carries the app name as subject, the form's address as To and the CC field
        // as Cc.
        MimeMessage m = mail.getReceivedMessages()[0];
        assertEquals(a.getString(R.string.app_name), m.getSubject());
        assertEquals("me@test.local", m.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@test.local", m.getRecipients(Message.RecipientType.CC)[0].toString());

        a.findViewById(R.id.save_config).performClick();
        assertTrue(a.isFinishing());
        assertTrue(s.isMailConfigured());
        assertEquals("cc@test.local", s.getEmailCC());
        assertEquals(port(), s.getPort());
        assertEquals("pw", s.getPassword());
        // A new activity must reload server and user name from the stored settings.
        a = Robolectric.buildActivity(MailActivity.class).setup().get();
        assertEquals("127.0.0.1", text(R.id.server).getText().toString());
        assertEquals("me", text(R.id.username).getText().toString());
    }

    @Test
    public void wrongPortShowsErrorAndDisablesSave() throws Exception {
        // Binding port 0 and closing at once yields a port with no listener, so the send must
        // fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        fill(String.valueOf(closed.getLocalPort()));
        // Save is forced on so the test can show that a failed send turns it off.
        a.findViewById(R.id.save_config).setEnabled(true);
        assertEquals(a.getString(R.string.test_email_error), pressTest());
        assertFalse(a.findViewById(R.id.save_config).isEnabled());
    }

    @Test
    public void configCodeFillsFieldsAndTlsSwitchesExcludeEachOther() {
        // The two TLS switches must exclude each other whichever is clicked.
        Checkable starttls = a.findViewById(R.id.starttls), ssl = a.findViewById(R.id.ssltls);
        a.findViewById(R.id.ssltls).performClick();
        assertTrue(ssl.isChecked() && !starttls.isChecked());
        a.findViewById(R.id.starttls).performClick();
        assertTrue(starttls.isChecked() && !ssl.isChecked());

        // A config code with keys e, s, p, ssl, u and pwd fills the form and, with ssl true,
        // selects SSL.
        assertNull(scan("{\"e\":\"x@y.z\",\"s\":\"smtp.y.z\",\"p\":\"2525\",\"ssl\":true,\"u\":\"usr\",\"pwd\":\"sec\"}"));
        assertEquals("x@y.z|smtp.y.z|2525|usr|sec", text(R.id.email).getText() + "|" + text(R.id.server).getText() + "|"
                + text(R.id.port).getText() + "|" + text(R.id.username).getText() + "|" + text(R.id.password).getText());
        assertTrue(ssl.isChecked() && !starttls.isChecked());
        String invalid = a.getString(R.string.invalid_config_code);
        // Text that is not JSON, a JSON array, and an object lacking the keys each show the
        // invalid-code toast.
        assertEquals(invalid, scan("not json{"));
        assertEquals(invalid, scan("[1]"));
        assertEquals(invalid, scan("{\"x\":1}"));
    }

    @Test
    public void portConstructorKeepsCc() throws Exception {
        // Calls testConfig directly on the calling thread; it returns true on a successful send
        // and must keep the CC recipient.
        assertTrue(new TestConfig(a, "me@test.local", "cc@test.local", "127.0.0.1", port(), "me", "pw").testConfig());
        assertEquals("cc@test.local", mail.getReceivedMessages()[0].getRecipients(Message.RecipientType.CC)[0].toString());
    }

    @Test
    public void sslConnectsToTheFormsPort() throws Exception {
        // A bare socket that accepts once but never speaks SMTP: the send fails, yet the accepted
        // flag proves SSL mode connected to the form's port.
        ServerSocket server = new ServerSocket(0);
        AtomicBoolean accepted = new AtomicBoolean();
        new Thread(() -> {
            try (Socket c = server.accept()) {
                accepted.set(true);
            } catch (Exception ignored) { }
        }).start();
        fill(String.valueOf(server.getLocalPort()));
        a.findViewById(R.id.ssltls).performClick();
        assertEquals(a.getString(R.string.test_email_error), pressTest());
        server.close();
        assertTrue(accepted.get());
    }
}
