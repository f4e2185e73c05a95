package com.ibm.liberty.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * smtp.example resolves to 127.0.0.1 through the hosts file that surefire hands the JVM.
 */
public class SendEmailTest {

    @Test
    public void mailArrivesWithTheSubjectCut() throws Exception {
        StringBuilder subject = new StringBuilder("Build 20261212 ");
        // Appends words until the length reaches 250, so the subject ends up at least 250
        // characters long.
        while (subject.length() < 250)
            subject.append("failed ");
        Wiser wiser = Wiser.create(SMTPServer.port(25).bindAddress(InetAddress.getByName("127.0.0.1")));
        wiser.start();
        try {
            SendEmail.mail("dev@mail.example", "Build", subject.toString(), "<p>see the log</p>");
        } finally {
            wiser.stop();
        }

        assertEquals(1, wiser.getMessages().size());
        WiserMessage message = wiser.getMessages().get(0);
        assertEquals("build@mail.example", message.getEnvelopeSender());
        assertEquals("dev@mail.example", message.getEnvelopeReceiver());
        // The expected subject is the first 197 characters plus three dots, 200 in all.
        assertEquals(subject.substring(0, 197) + "...", message.getMimeMessage().getSubject());
        String data = new String(message.getData(), "ISO-8859-1");
        // The body is expected to carry the full original subject in a note, then a newline and
        // the HTML passed in.
        assertTrue(data, data.contains("Subject was truncated from '" + subject + "'\n<p>see the log</p>"));
    }
}
