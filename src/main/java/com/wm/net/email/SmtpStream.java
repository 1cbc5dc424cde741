package com.wm.net.email;

import com.wm.net.email.resources.EmailExceptionBundle;
import com.wm.util.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.SequenceInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a message that is already a MIME document over SMTP: the caller writes the header
 * lines to getOutputStream and gives the rest of the document as an input stream; sendMessage
 * hands the document as it stands to the SMTP transport of JavaMail, with the sender and the
 * recipients given here as its envelope. The stream has no mail host or TLS settings of its
 * own: its session is made from the system properties (mail.smtp.host, mail.smtp.port,
 * mail.smtp.starttls.enable, mail.smtp.ssl.enable and the other mail.smtp.* settings), the host
 * and port falling back to watt.server.smtpServer and watt.server.smtpServerPort, then to
 * localhost and 25. Unless those properties ask for TLS, the message travels in the clear.
 */
public class SmtpStream
{
    private String from;
    private String to;
    private InputStream body;
    private final StringWriter headerText = new StringWriter();
    private final PrintWriter headerWriter = new PrintWriter(headerText);

    private Transport transport;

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

        Properties props = new Properties();
        props.putAll(System.getProperties());
        if (props.getProperty("mail.smtp.host") == null)
            props.setProperty("mail.smtp.host", Config.getProperty("localhost", "watt.server.smtpServer"));
        if (props.getProperty("mail.smtp.port") == null)
            props.setProperty("mail.smtp.port", Config.getProperty("25", "watt.server.smtpServerPort"));
        props.setProperty("mail.smtp.from", sender.getAddress());
        Session session = Session.getInstance(props, null);

        headerWriter.flush();
        InputStream doc = new ByteArrayInputStream(headerText.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (body != null)
            doc = new SequenceInputStream(doc, body);
        MimeMessage msg = new MimeMessage(session, doc);
        transport = session.getTransport("smtp");
        try {
            transport.connect();
            transport.sendMessage(msg, recipients);
        } catch (MessagingException | RuntimeException e) {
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
        if (transport == null)
            return;
        try {
            transport.close();
        } finally {
            transport = null;
        }
    }
}
