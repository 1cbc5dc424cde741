package com.wm.net.email;

import com.wm.net.email.resources.EmailExceptionBundle;
import com.wm.util.Config;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Sends a message that is already a MIME document over SMTP (RFC 5321) without parsing it:
 * the caller writes the header lines to getOutputStream and gives the rest of the document as
 * an input stream. sendMessage then talks to the mail host: EHLO (HELO for older servers), MAIL
 * FROM, one RCPT TO per recipient and DATA, sending the headers and the body with every line
 * ended by CRLF and a leading '.' doubled. The mail host and port come from the system
 * properties mail.smtp.host and mail.smtp.port, else from watt.server.smtpServer and
 * watt.server.smtpServerPort; the defaults are localhost and 25.
 */
public class SmtpStream
{
    private String from;
    private String to;
    private InputStream body;
    private final StringWriter headerText = new StringWriter();
    private final PrintWriter headerWriter = new PrintWriter(headerText);

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    /** Sets the sender; an address list whose first address is used. */
    public void from(String from)
    {
        this.from = from;
    }

    /** Sets the recipients, a comma separated address list. */
    public void to(String to)
    {
        this.to = to;
    }

    /** Sets the rest of the MIME document, which follows the header lines. */
    public void setInputStream(InputStream body)
    {
        this.body = body;
    }

    /** Returns the writer the header lines (and the empty line after them) go to. */
    public PrintWriter getOutputStream()
    {
        return headerWriter;
    }

    /**
     * Connects to the mail host and sends the message.
     */
    public void sendMessage() throws IOException, EmailException
    {
        InternetAddress[] recipients;
        InternetAddress sender;
        try {
            InternetAddress[] senders = InternetAddress.parse(from == null ? "" : from, false);
            if (senders.length == 0)
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "", "From");
            sender = senders[0];
            recipients = InternetAddress.parse(to == null ? "" : to, false);
        } catch (AddressException e) {
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_TO_FIELD, "", to);
        }
        if (recipients.length == 0)
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_RECIPIENT_FIELD, "", to);

        open();
        expect(null, 220);
        String me = localName();
        if (reply("EHLO " + me) / 100 != 2)
            expect("HELO " + me, 250);
        expect("MAIL FROM:<" + sender.getAddress() + ">", 250);
        for (InternetAddress rcpt : recipients)
            expectOneOf("RCPT TO:<" + rcpt.getAddress() + ">", 250, 251);
        expect("DATA", 354);

        headerWriter.flush();
        DotStuffer data = new DotStuffer(out);
        data.write(headerText.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = body.read(buf)) != -1)
                data.write(buf, 0, n);
        }
        data.end();
        out.flush();
        expect(null, 250);
    }

    /**
     * Says goodbye to the mail host and closes the connection.
     */
    public void close() throws IOException
    {
        if (socket == null)
            return;
        try {
            reply("QUIT");
        } finally {
            socket.close();
            socket = null;
        }
    }

    private void open() throws IOException
    {
        String host = System.getProperty("mail.smtp.host", Config.getProperty("localhost", "watt.server.smtpServer"));
        int port = Integer.parseInt(System.getProperty("mail.smtp.port", Config.getProperty("25", "watt.server.smtpServerPort")).trim());
        int timeout = Integer.parseInt(System.getProperty("mail.smtp.timeout", "0").trim());
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeout);
        socket.setSoTimeout(timeout);
        in = new BufferedInputStream(socket.getInputStream());
        out = new BufferedOutputStream(socket.getOutputStream());
    }

    private static String localName()
    {
        try {
            return java.net.InetAddress.getLocalHost().getCanonicalHostName();
        } catch (IOException e) {
            return "localhost";
        }
    }

    private void expect(String cmd, int code) throws IOException, EmailException
    {
        expectOneOf(cmd, code, code);
    }

    private void expectOneOf(String cmd, int code1, int code2) throws IOException, EmailException
    {
        StringBuilder text = new StringBuilder();
        int code = reply(cmd, text);
        if (code != code1 && code != code2)
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_COMMAND_FAILED, "",
                    new Object[] { cmd == null ? "(connect)" : cmd, text.toString() });
    }

    private int reply(String cmd) throws IOException
    {
        return reply(cmd, new StringBuilder());
    }

    /**
     * Sends the command (when not null) and reads the reply, all lines of a multi-line one;
     * returns its code and puts its text into text.
     */
    private int reply(String cmd, StringBuilder text) throws IOException
    {
        if (cmd != null) {
            out.write((cmd + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        while (true) {
            String line = readLine();
            if (line.length() < 3)
                throw new IOException("Malformed SMTP reply: " + line);
            text.append(line).append(' ');
            if (line.length() == 3 || line.charAt(3) != '-') {
                try {
                    return Integer.parseInt(line.substring(0, 3));
                } catch (NumberFormatException e) {
                    throw new IOException("Malformed SMTP reply: " + line);
                }
            }
        }
    }

    private String readLine() throws IOException
    {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r')
                sb.append((char) c);
        }
        if (c == -1 && sb.length() == 0)
            throw new IOException("The mail server closed the connection");
        return sb.toString();
    }

    /**
     * Writes message data for DATA: every line end becomes CRLF and a '.' that starts a line is
     * doubled; end writes the terminating "." line.
     */
    private static final class DotStuffer
    {
        private static final byte[] CRLF = { '\r', '\n' };
        private final OutputStream out;
        private boolean lineStart = true;
        private boolean pendingCR;

        DotStuffer(OutputStream out)
        {
            this.out = out;
        }

        void write(byte[] b) throws IOException
        {
            write(b, 0, b.length);
        }

        void write(byte[] b, int off, int len) throws IOException
        {
            for (int i = off; i < off + len; i++) {
                int c = b[i] & 0xff;
                if (pendingCR) {
                    pendingCR = false;
                    out.write(CRLF);
                    lineStart = true;
                    if (c == '\n')
                        continue;
                }
                if (c == '\r') {
                    pendingCR = true;
                } else if (c == '\n') {
                    out.write(CRLF);
                    lineStart = true;
                } else {
                    if (lineStart && c == '.')
                        out.write('.');
                    out.write(c);
                    lineStart = false;
                }
            }
        }

        void end() throws IOException
        {
            if (pendingCR || !lineStart)
                out.write(CRLF);
            out.write(new byte[] { '.', '\r', '\n' });
        }
    }
}
