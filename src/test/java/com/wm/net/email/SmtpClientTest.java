/*
 * Runs SmtpClient against MailServer, a one-session SMTP stub on loopback that records every
 * command line and the DATA body from its own thread. Each test starts a server, sends with the
 * client, then joins the server thread before it reads the records, so the session is over by
 * then. server() picks the transport for each TLS mode, and serverTls() supplies the server key
 * for both the STARTTLS upgrade and the implicit TLS listener. The assertions check envelope
 * commands, MIME headers, base64, dot-stuffing, TLS use and SASL PLAIN login.
 */
package com.wm.net.email;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.security.keystore.TestKeyStores;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sending mail over SMTP (job C7) to a small SMTP server on localhost: a message built by the
 * client with a text/csv part and an attachment, with STARTTLS and implicit TLS, and a ready MIME
 * document sent as a stream with the client's settings.
 */
class SmtpClientTest
{
    /** An SMTP server for one session; it keeps the commands and the data it received. */
    static final class MailServer implements AutoCloseable
    {
        /**
         * A plain or SSL listening socket with a backlog of 1, because only one session is served.
         */
        final ServerSocket server;
        /**
         * Written by the server thread and read by the test thread, so the list has to be
         * thread-safe.
         */
        final List<String> commands = new CopyOnWriteArrayList<String>();
        /**
         * Holds the lines of the DATA body, each ended by \n; the test reads it only after joining
         * the server thread.
         */
        final StringBuilder data = new StringBuilder();
        final Thread thread;
        /**
         * Volatile because server() sets it after the constructor has already started the thread;
         * null means STARTTLS is not offered.
         */
        volatile SSLContext tls;

        MailServer() throws IOException
        {
            this(new ServerSocket(0, 1, InetAddress.getLoopbackAddress()));
        }

        MailServer(ServerSocket server)
        {
            this.server = server;
            // Starting the thread in the constructor means accept is already waiting before the
            // client connects.
            thread = new Thread(this::serve);
            thread.setDaemon(true);
            thread.start();
        }

        int port()
        {
            return server.getLocalPort();
        }

        private void serve()
        {
            try (Socket s = server.accept()) {
                Socket sock = s;
                // ISO-8859-1 maps each byte to one char, so the bytes of the session come through
                // unchanged.
                BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.ISO_8859_1));
                OutputStream out = sock.getOutputStream();
                say(out, "220 test ESMTP");
                String line;
                while ((line = in.readLine()) != null) {
                    commands.add(line);
                    String cmd = line.toUpperCase();
                    if (cmd.startsWith("EHLO")) {
                        say(out, "250-test\r\n" + (tls != null && !(sock instanceof SSLSocket) ? "250-STARTTLS\r\n" : "") + "250 AUTH PLAIN");
                    } else if (cmd.equals("STARTTLS")) {
                        say(out, "220 go ahead");
                        // Wraps the connected socket with autoClose true and takes the server
                        // role; the 220 goes out first because the client starts its handshake
                        // only after reading it.
                        SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(sock, "localhost", sock.getPort(), true);
                        ssl.setUseClientMode(false);
                        ssl.startHandshake();
                        sock = ssl;
                        in = new BufferedReader(new InputStreamReader(ssl.getInputStream(), StandardCharsets.ISO_8859_1));
                        out = ssl.getOutputStream();
                    } else if (cmd.startsWith("AUTH")) {
                        // Any AUTH is accepted; only the recorded command line tells the test what
                        // was sent.
                        say(out, "235 welcome");
                    } else if (cmd.equals("DATA")) {
                        say(out, "354 end with .");
                        // Lines are stored as received until the lone dot, so dot-stuffed lines
                        // keep their doubled dot, and CRLF becomes \n.
                        while (!(line = in.readLine()).equals("."))
                            data.append(line).append('\n');
                        say(out, "250 queued");
                    } else if (cmd.equals("QUIT")) {
                        say(out, "221 bye");
                        break;
                    } else {
                        // MAIL, RCPT and any other command get a plain 250.
                        say(out, "250 ok");
                    }
                }
            } catch (IOException e) {
                // the test sees what was received
            }
        }

        private static void say(OutputStream out, String text) throws IOException
        {
            out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }

        public void close() throws Exception
        {
            // Closing the listener ends a pending accept with an exception, so the thread can
            // finish within the join.
            server.close();
            thread.join(5000);
        }
    }

    /** The TLS side of the server, with the key of the test key store (CN=localhost). */
    static SSLContext serverTls() throws Exception
    {
        TestKeyStores.init();
        // The same password opens both the store and its key.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream f = new FileInputStream(TestKeyStores.serverKs)) {
            ks.load(f, TestKeyStores.PW.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TestKeyStores.PW.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given; the server socket never asks the client for a certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    /** A server for the TLS mode: STARTTLS offered for Explicit, TLS from the first byte for Implicit. */
    static MailServer server(EMailTLSType mode, SSLContext tls) throws IOException
    {
        // Implicit mode gets a listener that speaks TLS itself while tls stays null, so STARTTLS
        // is not offered; Explicit gets a plain listener that offers STARTTLS; any other mode gets
        // a plain server with no TLS.
        if (mode == EMailTLSType.Implicit)
            return new MailServer(tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress()));
        MailServer mail = new MailServer();
        mail.tls = mode == EMailTLSType.Explicit ? tls : null;
        return mail;
    }

    @Test
    void sendsAMessageBuiltByTheClient(@TempDir Path dir) throws Exception
    {
        // Four bytes, the last one 255, so the attachment is not text; in base64 they become
        // AAEC/w==.
        Path file = Files.write(dir.resolve("data.bin"), new byte[] { 0, 1, 2, (byte) 255 });
        try (MailServer mail = new MailServer()) {
            SmtpClient client = new SmtpClient("127.0.0.1", Integer.toString(mail.port()));
            client.setFrom("ann@example.com");
            client.setTo("bob@example.com, Carl <carl@example.com>");
            client.setSubject("greetings");
            // The line that starts with a dot must arrive with the dot doubled.
            client.addBodyPart("hello\n.leading dot");
            client.addBodyPart("a,b\n1,2", null, "text/csv");
            client.addBodyPart(null, file.toString(), "application/octet-stream");
            client.send();
            // The join comes before data is read, because the StringBuilder is filled by the
            // server thread and the join makes those writes visible.
            mail.thread.join(5000);
            assertTrue(mail.commands.contains("MAIL FROM:<ann@example.com>"), mail.commands.toString());
            // The display-name form given to setTo must still produce the bare address in RCPT.
            assertTrue(mail.commands.contains("RCPT TO:<carl@example.com>"), mail.commands.toString());
            String text = mail.data.toString();
            assertTrue(text.contains("Subject: greetings"), text);
            assertTrue(text.contains("hello\n..leading dot"), text);
            assertTrue(text.contains("Content-Type: text/csv; charset=UTF-8\nContent-Transfer-Encoding: 7bit\n\na,b\n1,2\n"), text);
            assertTrue(text.contains("filename=data.bin\n\nAAEC/w==\n"), text);
        }
    }

    @Test
    void sendsOverStartTlsAndImplicitTls() throws Exception
    {
        SSLContext tls = serverTls();
        for (EMailTLSType mode : new EMailTLSType[] { EMailTLSType.Explicit, EMailTLSType.Implicit }) {
            try (MailServer mail = server(mode, tls)) {
                // The host is localhost, the name in the server certificate; ts1 is the same name
                // the factory test stores under trustStore.
                SmtpClient client = new SmtpClient("localhost", Integer.toString(mail.port()), null, 10000, null, null, null,
                        mode.toString(), "ts1");
                client.setFrom("ann@example.com");
                client.setTo("bob@example.com");
                client.setContent("secret", "text/plain");
                client.send();
                mail.thread.join(5000);
                // Explicit mode must upgrade with STARTTLS, while Implicit is encrypted from the
                // start and is never offered it.
                assertEquals(mode == EMailTLSType.Explicit, mail.commands.contains("STARTTLS"), mail.commands.toString());
                // Data is recorded after decryption, so the body text is visible in both modes.
                assertTrue(mail.data.toString().contains("secret"), mode + ": " + mail.commands);
            }
        }
    }

    @Test
    void socketFactoryChecksTheServerWithTheGivenTrustManager() throws Exception
    {
        try (MailServer mail = server(EMailTLSType.Implicit, serverTls())) {
            com.wm.util.Values context = new com.wm.util.Values();
            context.put("trustStore", "ts1");
            EmailSSLSocketFactory factory = new EmailSSLSocketFactory(context, new com.wm.security.SSLTrustManager("tsOld"));
            try (Socket s = factory.createSocket("localhost", mail.port())) {
                // createSocket returns before any handshake, and an SSL socket shakes hands on its
                // first I/O, so the expected failure appears as an IOException on read. The test
                // expects the trust manager passed in, not the trustStore entry, to reject the
                // server.
                assertThrows(IOException.class, () -> s.getInputStream().read());
            }
        }
    }

    @Test
    void sendsAReadyMimeDocumentAsAStream() throws Exception
    {
        SSLContext tls = serverTls();
        // Covers every TLS mode, including those for which server() builds a plain server.
        for (EMailTLSType mode : EMailTLSType.values()) {
            try (MailServer mail = server(mode, tls)) {
                // A user and password are given, so the client has to log in with AUTH.
                SmtpClient client = new SmtpClient("127.0.0.1", Integer.toString(mail.port()), null, 10000, "ann", "pw", null,
                        mode.toString(), "ts1");
                // setTo is never called, so the recipient has to come from the To header; the .dot
                // line checks dot-stuffing of a streamed document.
                String doc = "From: ann@example.com\r\nTo: bob@example.com\r\nSubject: raw\r\n\r\nbody line\r\n.dot\r\n";
                client.setMimeObject(new ByteArrayInputStream(doc.getBytes(StandardCharsets.US_ASCII)));
                client.send();
                mail.thread.join(5000);
                assertEquals(mode == EMailTLSType.Explicit, mail.commands.contains("STARTTLS"), mail.commands.toString());
                // The expected argument is the base64 SASL PLAIN message built from the user ann
                // and the password pw.
                assertTrue(mail.commands.contains("AUTH PLAIN YW5uAGFubgBwdw=="), mail.commands.toString());
                assertTrue(mail.commands.contains("RCPT TO:<bob@example.com>"), mail.commands.toString());
                // The server stores the CRLF line ends of the document as \n.
                assertTrue(mail.data.toString().contains("Subject: raw\n\nbody line\n..dot\n"), mail.data.toString());
            }
        }
    }

    @Test
    void refusesAStreamWithoutRecipient()
    {
        EmailException e = assertThrows(EmailException.class, () -> {
            SmtpClient client = new SmtpClient("127.0.0.1", "25");
            // The stream has a From header but no To, so the exception message is expected to name
            // the missing To.
            client.setMimeObject(new ByteArrayInputStream("From: a@b.c\r\n\r\nx".getBytes(StandardCharsets.US_ASCII)));
        });
        assertTrue(e.getMessage().contains("To"), e.getMessage());
    }
}
