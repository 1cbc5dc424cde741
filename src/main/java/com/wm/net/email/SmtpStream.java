package com.wm.net.email;

import com.sun.mail.smtp.SMTPMessage;
import com.wm.net.email.resources.EmailExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Sends a message that is already a MIME document over SMTP: the caller writes the header
 * lines to getOutputStream and gives the rest of the document as an input stream; sendMessage
 * hands the document as it stands to the SMTP transport of JavaMail, with the sender and the
 * recipients given here as its envelope. It sends with the session and the URL (host, port and
 * login) of the client that made it, so the client's TLS mode and other settings apply.
 */
public class SmtpStream
{
    private final Session session;
    private final URLName url;
    private String from;
    private String to;
    private InputStream body;
    /**
     * Header lines are buffered in memory and become the start of the document in sendMessage.
     */
    private final StringWriter headerText = new StringWriter();
    private final PrintWriter headerWriter = new PrintWriter(headerText);

    private Transport transport;

    /** Makes a stream that sends through the session, connecting to the host of url as its user. */
    public SmtpStream(Session session, URLName url)
    {
        this.session = session;
        this.url = url;
    }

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
     * Connects to the mail host and sends the message; a failure closes the connection.
     */
    public void sendMessage() throws MessagingException, EmailException
    {
        InternetAddress sender;
        InternetAddress[] recipients;
        try {
            // A null sender is parsed as an empty list and refused below. Parsing is not strict.
            InternetAddress[] senders = InternetAddress.parse(from == null ? "" : from, false);
            if (senders.length == 0)
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "", "From");
            // Only the first address becomes the envelope sender. The From header in the document
            // stays as written.
            sender = senders[0];
            recipients = InternetAddress.parse(to == null ? "" : to, false);
        } catch (AddressException e) {
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_TO_FIELD, "", to);
        }
        // An empty recipient list is refused before any connection is made.
        if (recipients.length == 0)
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_RECIPIENT_FIELD, "", to);

        // Flushes so every line written through the PrintWriter is in headerText before it is
        // read.
        headerWriter.flush();
        // Each char becomes one byte. Characters outside ISO-8859-1 turn into '?', so header
        // values must be ASCII or already encoded.
        InputStream doc = new ByteArrayInputStream(headerText.toString().getBytes(StandardCharsets.ISO_8859_1));
        // Without a body, the document is the header lines alone.
        if (body != null)
            doc = new SequenceInputStream(doc, body);
        SMTPMessage msg = new SMTPMessage(session, doc);
        // MAIL FROM comes from the parsed sender, not from the headers inside the document.
        msg.setEnvelopeFrom(sender.getAddress());
        // Kept in a field so close can end the session after a successful send; a successful send
        // leaves it open.
        transport = session.getTransport(url);
        try {
            transport.connect();
            transport.sendMessage(msg, recipients);
        } catch (MessagingException | RuntimeException e) {
            // A failure while closing must not hide the send failure, which is rethrown below.
            try {
                close();
            } catch (MessagingException closing) {
                // the failure of the send is the one to report
            }
            throw e;
        }
    }

    /**
     * Says goodbye to the mail host and closes the connection.
     */
    public void close() throws MessagingException
    {
        // Does nothing before sendMessage or after an earlier close.
        if (transport == null)
            return;
        try {
            transport.close();
        } finally {
            // Cleared even when close throws, so a second call does nothing.
            transport = null;
        }
    }
}
