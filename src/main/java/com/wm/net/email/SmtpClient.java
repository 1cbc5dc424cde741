/*
 * Builds one email with JavaMail and sends it over SMTP, either as a message assembled through
 * setters or as a raw MIME stream passed through almost unchanged. The constructor turns system
 * properties, caller properties, TLS mode, host, port, timeout and credentials into a new Session
 * and a URLName, then creates the MimeMessage, empty or parsed from a stream. The address, subject
 * and mailer setters encode with the header charset; setComment, addBodyPart and setContent fill
 * the body or a lazily created multipart. setMimeObject switches send() onto the SmtpStream path,
 * and it reads _from, _to and _subject, so the matching setters must run before it.
 */
package com.wm.net.email;

import com.wm.net.email.resources.EmailExceptionBundle;
import com.wm.net.mime.MimeStreamHandler;
import com.wm.net.resources.ListenerBundle;
import com.wm.security.SSLTrustManager;
import com.wm.security.cert.wmChainVerifier;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.URLName;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.SSLSocketFactory;

/**
 * Each instance carries the state of a single message: the flags, remembered header values,
 * multipart and open attachment streams are only ever added to or set, and send() reads them all.
 */
public class SmtpClient {
    static {
        // Runs once when the class loads, before any SmtpClient is constructed.
        MimeStreamHandler.register();
    }

    /**
     * Holds the value last passed to setMimeObject; only an InputStream value starts the raw
     * stream path.
     */
    private Object mimeObject = null;

    private Session session = null;

    /**
     * Credentials from setAuth; when both are non-null, send() uses them in place of the ones
     * stored in urlName.
     */
    private String smtpUser = null;
    private String smtpPass = null;

    /**
     * Protocol "smtp", host, port, user and password or bearer token; used by both send paths to
     * open the transport.
     */
    private URLName urlName = null;

    private MimeMessage msg;

    /**
     * Created on the first setComment or addBodyPart call; when non-null, send() installs it as
     * the message content.
     */
    private MimeMultipart mp = null;
    /**
     * Non-null only after setMimeObject received an InputStream, and that is what makes send()
     * take the raw stream path.
     */
    private SmtpStream smtpstream = null;
    private InternetHeaders streamheaders = null;

    /**
     * Becomes true together with the creation of mp; addFile and addContent then build a new
     * MimeBodyPart instead of writing straight into msg.
     */
    private boolean multipart = false;
    /**
     * True when the constructor parsed msg from a stream; send() then keeps the parsed headers and
     * only sets MIME-Version instead of calling saveChanges().
     */
    private boolean useMimeStream = false;

    /**
     * charset is for body parts and hdrCharSet for headers and address display names; both hold
     * IANA names.
     */
    private String charset = null;
    private String hdrCharSet = null;

    /**
     * Record whether the caller supplied CC, BCC or mailer, so send() knows whether to apply its
     * defaults.
     */
    private boolean setcc = false;
    private boolean setbcc = false;
    private boolean setmailer = false;

    /**
     * Caller-supplied header values, kept so checkHeader can prefer them over the headers found in
     * a raw MIME stream.
     */
    private String _from = null;
    private String _to = null;
    private String _subject = null;

    protected String trustStore = null;

    private SSLTrustManager trustManager = null;

    private final String dot = ".";

    /**
     * Package-private; with a null host the session relies on whatever mail.smtp.host the system
     * properties carry.
     */
    SmtpClient() throws MessagingException, ServerException {
        this(null, null, null);
    }

    public SmtpClient(String mailhost) throws MessagingException, ServerException {
        this(mailhost, null, null);
    }

    public SmtpClient(String mailhost, InputStream mimeStream) throws MessagingException, ServerException {
        this(mailhost, null, mimeStream);
    }

    public SmtpClient(String mailhost, String port) throws MessagingException, ServerException {
        // A timeout of -1 means no mail.smtp.timeout is set, because the main constructor only
        // adds positive values.
        this(mailhost, port, -1);
    }

    public SmtpClient(String mailhost, String port, String user, String pass) throws MessagingException, ServerException {
        this(mailhost, port, null, -1, user, pass);
    }

    public SmtpClient(String mailhost, String port, String user, String pass, Properties userprops) throws MessagingException, ServerException {
        this(mailhost, port, null, -1, user, pass, userprops);
    }

    public SmtpClient(String mailhost, String port, int timeout) throws MessagingException, ServerException {
        this(mailhost, port, null, timeout);
    }

    public SmtpClient(String mailhost, String port, InputStream mimeStream) throws MessagingException, ServerException {
        this(mailhost, port, mimeStream, -1);
    }

    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout) throws MessagingException,
            ServerException {
        this(mailhost, port, mimeStream, timeout, null, null);
    }

    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass)
            throws MessagingException, ServerException {
        this(mailhost, port, mimeStream, timeout, user, pass, null);
    }

    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass,
            Properties userprops) throws MessagingException, ServerException {

        // Defaults the TLS mode to "None", which turns STARTTLS and SSL off, and supplies no trust
        // store.
        this(mailhost, port, mimeStream, timeout, user, pass, userprops, "None", null);
    }

    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String user, String pass,
            Properties userprops, String tlsSettings, String trustStore) throws MessagingException, ServerException {
        // Defaults to "Basic" authentication with no access token, so user and pass go into the
        // URLName.
        this(mailhost, port, mimeStream, timeout, "Basic", user, pass, null, userprops, tlsSettings, trustStore);
    }

    /**
     * Main constructor that every other one delegates to; it fills the session properties in a
     * fixed order, so later steps override earlier ones.
     */
    public SmtpClient(String mailhost, String port, InputStream mimeStream, int timeout, String authenticationType,
            String user, String pass, String accessToken, Properties userprops, String tlsSettings, String trustStore)
            throws MessagingException, ServerException {
        // Copies the JVM properties into a fresh Properties so the settings below change only this
        // session; entries whose value is not a String come back null from getProperty and are
        // skipped, as Properties rejects null values.
        Properties allProperties = System.getProperties();
        Properties props = new Properties();

        String tokenizedCipherList = "";

        Enumeration propsKeys = allProperties.keys();
        while (propsKeys.hasMoreElements()) {
            String key = (String) propsKeys.nextElement();
            String value = allProperties.getProperty(key);
            if (value != null) {
                props.put(key, value);
            }
        }

        // Caller properties override system properties, and the TLS, host, port, timeout and auth
        // settings below override both.
        if (userprops != null) {
            props.putAll(userprops);
        }
        String type = "smtp";

        // Disable start TLS ( STARTTLS ) and SSL in case of NONE
        if (EMailTLSType.None.toString().equalsIgnoreCase(tlsSettings)) {
            // With tlsSettings null neither TLS block runs, so STARTTLS and SSL behaviour comes
            // from whatever the copied properties already say.
            props.setProperty("mail.smtp.starttls.required", "false");
            // explicitly disable TLS using SSL
            props.setProperty("mail.smtp.ssl.enable", "false");
        }

        // Any TLS mode other than NONE needs a dedicated SSLSocketFactory
        if (tlsSettings != null && !EMailTLSType.None.toString().equalsIgnoreCase(tlsSettings)) {

            // Trust Store settings in Environment
            if (!wmChainVerifier.getDefault().trustByDefault()) {
                String TRUST_STORE_ALIAS_PROP = "watt.security.trustStoreAlias";
                String serverWideTrustStore = Config.getProperty("watt.security.trustStoreAlias");
                // When the chain verifier does not trust by default, at least one of the per-call
                // trust store and the server-wide alias must be non-blank; for example trustStore
                // "  " with the alias unset throws ServerException before any socket is built.
                if ((trustStore == null || trustStore.trim().length() == 0) && (serverWideTrustStore == null || serverWideTrustStore.trim().length() == 0)) {
                    throw new ServerException(ListenerBundle.class, "50", null);
                }
            }

            // The trust store alias is passed to the socket factory only when non-empty; otherwise
            // the factory receives an empty context.
            Values context = new Values();
            if (!Strings.isEmpty(trustStore)) {
                context.put("trustStore", trustStore);
            }

            // Anonymous subclass that captures tlsSettings, so the kind of unconnected socket it
            // hands to JavaMail follows the chosen TLS mode.
            final SSLSocketFactory sslSocketFactory = new EmailSSLSocketFactory(context, trustManager) {
                @Override
                public Socket createSocket() throws IOException {
                    // explicit STARTTLS starts on a plain socket; implicit mode uses a secure one
                    if (EMailTLSType.Explicit.toString().equalsIgnoreCase(tlsSettings)) {
                        return new java.net.Socket();
                    } else {
                        return super.createSocket();
                    }
                }
            };

            // Any non-None value other than "Explicit" (compared case-insensitively), for example
            // "Implicit" or an unknown string, falls into the implicit SSL branch.
            if (EMailTLSType.Explicit.toString().equalsIgnoreCase(tlsSettings)) {
                // Explicit START TLS option ( with -- STARTTLS after upgrade )
                props.setProperty("mail.smtp.starttls.required", "true");
                // SSL must stay off at connect time here, because the upgrade happens later
                // through STARTTLS on the plain socket.
                props.setProperty("mail.smtp.ssl.enable", "false");

                // Fallback lets JavaMail use a plain socket if the custom factory cannot create
                // one.
                props.setProperty("mail.smtp.socketFactory.fallback", "true");
            } else {
                // Implicit TLS
                props.setProperty("mail.smtp.starttls.required", "false");

                // Implicit TLS wraps the connection in SSL from the first byte, with no plain
                // fallback.
                props.setProperty("mail.smtp.ssl.enable", "true");
                props.setProperty("mail.smtp.socketFactory.fallback", "false");
            }

            // Common to TLS/SSL
            props.put("mail.smtp.ssl.socketFactory", sslSocketFactory);
        }

        if (mailhost != null) {
            // Stored as mail.smtp.host only when given, so a null host keeps any value from the
            // copied properties.
            props.put("mail.smtp.host", mailhost);
        }
        int intPort = -1;
        // An empty or null port leaves intPort at -1, which URLName treats as no port and JavaMail
        // replaces with its default; a non-numeric port such as "abc" throws NumberFormatException
        // here.
        if (port != null && !"".equals(port)) {
            props.put("mail.smtp.port", port);
            intPort = Integer.parseInt(port);
        }
        if (timeout > 0) {
            props.put("mail.smtp.timeout", String.valueOf(timeout));
        }
        // Authentication is switched on only when both user and password are non-null; a user
        // alone does not enable it.
        if (user != null && pass != null) {
            props.put("mail.smtp.auth", "true");
        }
        // Bearer mode enables auth and restricts JavaMail to the XOAUTH2 mechanism, whether or not
        // a password was given.
        if (!com.wm.util.text.Strings.isEmpty(authenticationType) && "Bearer".equalsIgnoreCase(authenticationType)) {
            props.put("mail.smtp.auth", "true");
            props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        }

        // Session.getInstance builds a new, unshared Session from these properties; no
        // Authenticator is attached, so credentials reach the server only through connect().
        session = Session.getInstance(props, null);

        // Session debug output is switched on only when the journal log level is 6 or higher.
        if (JournalLogger.getLevel() >= 6) {
            session.setDebug(true);
        }
        if (!com.wm.util.text.Strings.isEmpty(authenticationType) && "Bearer".equalsIgnoreCase(authenticationType)) {
            // In Bearer mode the access token occupies the password slot of the URLName, so send()
            // passes it to connect() as the password unless setAuth supplied other credentials.
            urlName = new URLName(type, mailhost, intPort, null, user, accessToken);
        } else {
            urlName = new URLName(type, mailhost, intPort, null, user, pass);
        }

        // A constructor stream is parsed here, at construction, into msg's headers and content;
        // this is separate from the raw stream that setMimeObject takes.
        if (mimeStream == null) {
            useMimeStream = false;
            msg = new MimeMessage(session);
        } else {
            useMimeStream = true;
            msg = new MimeMessage(session, mimeStream);
        }
        // Setting the body charset here also sets hdrCharSet, because hdrCharSet is still null, so
        // after construction it is never null again.
        this.setCharset(Config.getProperty("watt.server.email.charset"));
    }

    /**
     * Rejects a parsed header whose trimmed name contains a space, whose value is null or empty,
     * or whose value equals its name; for example "X Custom: a" fails the first rule and "From:
     * From" fails the last.
     */
    private final static void validateHeaders(InternetHeaders hdrs) throws Exception {
        Header h;
        Enumeration e = hdrs.getAllHeaders();
        while (e.hasMoreElements()) {
            h = (Header) e.nextElement();
            if (h.getName().trim().indexOf(" ") != -1) {
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "",
                        h.getName());
            }
            if (h.getValue() == null || h.getValue().length() == 0) {
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "",
                        h.getName());
            }
            if (h.getName().equals(h.getValue())) {
                // then there is no value for this header
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "",
                        h.getName());
            }
        }
    }

    private final String checkHeader(String name, String value, InternetHeaders headers) throws Exception {
        if (value == null || value.length() == 0) {
            value = headers.getHeader(name, null);
            if (value == null || value.length() == 0) {
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_HEADER, "",
                        name);
            }
        } else {
            headers.removeHeader(name);
            headers.setHeader(name, MimeUtility.encodeText(value, hdrCharSet, "B"));
        }
        return value;
    }

    /**
     * Writes every header line and then one empty line, which ends the header block so the body
     * that SmtpStream sends next follows it.
     */
    private final void outputHeaders(InternetHeaders headers, PrintWriter out) {
        if (headers == null || out == null)
            return;
        Enumeration e = headers.getAllHeaderLines();
        while (e.hasMoreElements()) {
            out.println((String) e.nextElement());
        }
        out.println("");
    }

    /**
     * Sets the charset used for headers, stored by its IANA name.
     * 
     * @param _hdrCharset
     */
    public void setHeaderCharset(String _hdrCharset) {
        // A null or empty argument keeps the current header charset.
        if (_hdrCharset == null || _hdrCharset.length() == 0) {
            // do nothing, keep the old header charset
        } else {
            hdrCharSet = EncodingNames.getIANAName(_hdrCharset);
        }
    }

    /**
     * Sets the charset used for the body, stored by its IANA name.
     * 
     * @param _charset
     */
    public void setCharset(String _charset) {
        // A null or empty argument falls back to the watt.server.email.charset property and then
        // to "utf-8"; the recursion always stops after one step, since each recursive call
        // receives a non-empty name.
        if (_charset == null || _charset.length() == 0) {
            String e_charset = Config.getProperty("watt.server.email.charset");
            if (e_charset != null && e_charset.length() != 0) {
                setCharset(e_charset);
            } else {
                setCharset("utf-8");
            }
        } else {
            // store internal, ANSI/IANA name for this encoded string
            charset = EncodingNames.getIANAName(_charset);
            // hdrCharSet is filled only while it is null, so once the constructor has run, later
            // setCharset calls change only the body charset.
            if (hdrCharSet == null)
                hdrCharSet = charset;
        }
    }

    /**
     * returns the charset encoding used by the email
     * 
     * @return -- charset
     */
    public String getCharset() {
        return charset;
    }

    /**
     * Array form: null entries are skipped, and each address is parsed strictly by the
     * InternetAddress constructor, which throws AddressException on bad syntax. It does not set
     * _to, so setMimeObject takes To from the stream instead.
     */
    public void setTo(String[] to) throws AddressException, MessagingException, EmailException,
            UnsupportedEncodingException {
        if (to == null)
            return;
        Vector list = new Vector();
        for (int i = 0; i < to.length; i++) {
            if (to[i] == null)
                continue;
            InternetAddress address = new InternetAddress(to[i]);
            // Re-sets the display name so it is encoded with the header charset when the message
            // is written.
            address.setPersonal(address.getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
            list.addElement(address);
        }
        InternetAddress[] recipients = new InternetAddress[list.size()];
        list.copyInto(recipients);
        msg.setRecipients(Message.RecipientType.TO, recipients);
    }

    public void setTo(String to) throws AddressException, MessagingException, EmailException,
            UnsupportedEncodingException {
        // A blank argument is accepted only when msg already has recipients, for example from a
        // stream parsed by the constructor; otherwise SMTP_INVALID_RECIPIENT_FIELD is thrown.
        if (to == null || to.trim().length() == 0) { // pre-defined mimeheaders in a raw mimestream
            Address[] _reciepient_addr = msg.getAllRecipients();
            if (_reciepient_addr == null || _reciepient_addr.length == 0 || _reciepient_addr[0] == null) {
                throw new EmailException(EmailExceptionBundle.class,
                        EmailExceptionBundle.SMTP_INVALID_RECIPIENT_FIELD, "", "null");
            } else {
                // Do nothing, i.e. the "To" field has been set within raw
                // mimestream
            }
        } else {
            // Non-strict parsing of a comma-separated list; the whole list replaces any earlier TO
            // recipients.
            InternetAddress[] recipients = InternetAddress.parse(to, false);
            if (recipients == null) {
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_TO_FIELD, "",
                        to);
            }
            for (int i = 0; i < recipients.length; i++) {
                recipients[i].setPersonal(recipients[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
            }
            msg.setRecipients(Message.RecipientType.TO, recipients);
            _to = to; // used for header-checking with header from stream data
        }
    }

    public void setSubject(String subject) throws MessagingException {
        // A null or empty subject leaves both the message subject and _subject as they were.
        if (subject == null || subject.length() == 0) {
        } else {
            _subject = subject; // used for header-checking with header from
            // stream data
            msg.setSubject(subject, MimeUtility.mimeCharset(hdrCharSet));
        }
    }

    public void setFrom(String from) throws AddressException, MessagingException, UnsupportedEncodingException {
        // For a blank argument the session property mail.smtp.from takes priority; without it, an
        // existing From header is kept, and if there is none, setFrom() fills in JavaMail's
        // default local address for the session.
        if (from == null || from.trim().length() == 0) { // check overwrite from
                                                         // mail.smtp.from in
                                                         // session properties
            if (session.getProperty("mail.smtp.from") != null) {
                _from = session.getProperty("mail.smtp.from");
                InternetAddress _from_addr = new InternetAddress(_from);
                _from_addr.setPersonal(_from_addr.getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
                msg.setFrom(_from_addr);
            } else {
                Address[] _from_addr = msg.getFrom();
                if (_from_addr == null || _from_addr[0] == null) {
                    msg.setFrom(); // to avoid InternetAddress Exception
                }
            }
        } else {
            // Unlike the property branch, which sets _from from mail.smtp.from, this branch stores
            // the caller's raw string.
            _from = from; // used for header-checking with header from stream
                          // data
            InternetAddress _from_addr = new InternetAddress(from);
            _from_addr.setPersonal(_from_addr.getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
            msg.setFrom(_from_addr);
        }
    }

    public void setCC(String cc) throws AddressException, MessagingException, EmailException,
            UnsupportedEncodingException {
        // A blank CC changes nothing and leaves setcc false; otherwise the parsed list replaces
        // earlier CC recipients.
        if (cc != null && !cc.trim().isEmpty()) {

            InternetAddress[] ccaddress = InternetAddress.parse(cc, false);
            if (ccaddress == null) {
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CC_FIELD, "",
                        cc);
            }
            for (int i = 0; i < ccaddress.length; i++) {
                ccaddress[i].setPersonal(ccaddress[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
            }
            msg.setRecipients(Message.RecipientType.CC, ccaddress);
            setcc = true;
        }
    }

    /**
     * Stores credentials only; they are used in send() on the assembled-message path and override
     * the constructor's user and password when both are non-null.
     */
    public void setAuth(String user, String pass) {
        smtpUser = user;
        smtpPass = pass;
    }

    public void setBCC(String bcc) throws AddressException, MessagingException, EmailException,
            UnsupportedEncodingException {
        // Mirrors setCC: a blank value is ignored and setbcc stays false.
        if (bcc == null || bcc.trim().length() == 0) {
        } else {
            InternetAddress[] bccaddress = InternetAddress.parse(bcc, false);
            if (bccaddress == null) {
                throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_BCC_FIELD, "",
                        bcc);
            }
            for (int i = 0; i < bccaddress.length; i++) {
                bccaddress[i].setPersonal(bccaddress[i].getPersonal(), MimeUtility.mimeCharset(hdrCharSet));
            }
            msg.setRecipients(Message.RecipientType.BCC, bccaddress);
            setbcc = true;
        }
    }

    /**
     * The flag is set even for a null mailer, which stops send() from adding the default "sendmsg"
     * header and leaves X-Mailer unset.
     */
    public void setMailer(String mailer) throws MessagingException, EmailException {
        setmailer = true;
        try {
            if (mailer != null) {
                msg.setHeader("X-Mailer", MimeUtility.encodeText(mailer, hdrCharSet, "B"));
            }
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is reported as SMTP_INVALID_CHARSET with the body charset in the
            // message.
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CHARSET, "",
                    charset);
        }
    }

    /**
     * The first call switches the message to multipart even when the comment is empty; a non-empty
     * comment becomes a text part added before any later parts.
     */
    public void setComment(String comment) throws MessagingException {
        if (mp == null) {
            multipart = true;
            mp = new MimeMultipart();
        }
        if (comment != null && comment.length() > 0) {
            MimeBodyPart firstPart = new MimeBodyPart();

            firstPart.setText(comment, MimeUtility.mimeCharset(charset));
            mp.addBodyPart(firstPart);
        }
    }

    /**
     * Only an InputStream value does anything: its header block is parsed, validated and
     * reconciled with the caller's From, To and Subject, and the remaining stream becomes the body
     * that SmtpStream sends.
     */
    public void setMimeObject(Object value) throws Exception {
        mimeObject = value;
        // throw exception if an illegal format stream is encountered.
        // for now it only checks the from/to/subject headers.
        String from = null;
        String subject = null;
        String to = null;
        if (mimeObject instanceof InputStream) {
            InputStream mimeStream = (InputStream) mimeObject;
            // The stream used for header parsing is also the one handed to SmtpStream, so the body
            // is read from where the header block ended.
            if (!(mimeStream instanceof ByteArrayInputStream) && !(mimeStream instanceof BufferedInputStream)) {
                mimeStream = new BufferedInputStream(mimeStream);
            }
            streamheaders = new InternetHeaders(mimeStream);
            validateHeaders(streamheaders);

            // From and To are required: each must come from the matching setter or from the
            // stream, otherwise checkHeader throws.
            from = checkHeader("From", _from, streamheaders);
            to = checkHeader("To", _to, streamheaders);
            // deliberately ignore subject error

            try {
                subject = checkHeader("Subject", _subject, streamheaders);
            } catch (Exception e) {
                // Subject is not a required header.
            }

            // Uses the same session and URLName as the normal path, so host, TLS and credentials
            // match.
            smtpstream = new SmtpStream(session, urlName);
            // encode the from and to address using the header charset.

            smtpstream.from(MimeUtility.encodeText(from, MimeUtility.mimeCharset(hdrCharSet), "B"));
            // Addresses are B-encoded with the header charset's MIME name; a plain ASCII address
            // passes through encodeText unchanged.
            smtpstream.to(MimeUtility.encodeText(to, MimeUtility.mimeCharset(hdrCharSet), "B"));

            smtpstream.setInputStream(mimeStream);
        }
    }

    /**
     * Plain content with no file name; the full overload fills in text/plain and 7bit.
     */
    public void addBodyPart(Object content) throws MessagingException, FileNotFoundException, EmailException {
        addBodyPart(content, null); // default to text/plain
    }

    public void addBodyPart(Object content, String filename) throws MessagingException, FileNotFoundException,
            EmailException {
        addBodyPart(content, filename, null); // default to text/plain.
    }

    public void addBodyPart(Object content, String filename, String contenttype) throws MessagingException,
            FileNotFoundException, EmailException {
        addBodyPart(content, filename, contenttype, null, null);
    }

    /**
     * Defaults are text/plain and 7bit; a null content with a file name attaches that file, with
     * no default charset applied, while a non-null content takes the body charset when none is
     * given.
     */
    public void addBodyPart(Object content, String filename, String contenttype, String encoding, String ccharset)
            throws MessagingException, FileNotFoundException, EmailException {
        if (mp == null) {
            multipart = true;
            mp = new MimeMultipart();
        }
        if (contenttype == null || contenttype.length() == 0) {
            contenttype = "text/plain"; // default to text/plain.
        }
        if (encoding == null || encoding.length() == 0) {
            encoding = "7bit";
        }
        // File attachment path: ccharset stays as the caller gave it, so a null value adds no
        // charset parameter in addFile.
        if (content == null && filename != null) {
            addFile(filename, contenttype, encoding, ccharset);
        } else if (content == null) {
            // Neither content nor a file name was supplied.
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_NO_FILE_CONTENT, "");
        } else {
            if (ccharset == null || ccharset.length() == 0) {
                ccharset = this.getCharset();
            }
            addContent(content, filename, contenttype, encoding, ccharset);
        }
    }

    public void setContent(Object content, String contenttype) throws EmailException, FileNotFoundException {
        setContent(content, contenttype, null, null);
    }

    /**
     * Never creates a multipart: the content goes straight into msg unless setComment or
     * addBodyPart already created one, in which case it is added as another part.
     */
    public void setContent(Object content, String contenttype, String encoding, String ccharset) throws EmailException,
            FileNotFoundException {
        if (contenttype == null || contenttype.trim().length() == 0) {
            contenttype = "text/plain"; // default to text/plain.
        }
        if (encoding == null || encoding.trim().length() == 0) {
            encoding = "7bit";
        }
        if (ccharset == null || ccharset.trim().length() == 0) {
            ccharset = charset;
        }
        try {
            addContent(content, null, contenttype, encoding, ccharset);
        } catch (MessagingException e) {
            // intentionally ignored
        }
    }

    /**
     * Fills the CC, BCC and mailer defaults, then sends either the assembled message through a
     * JavaMail Transport or the raw stream through SmtpStream, and in every case finishes with
     * trust manager cleanup.
     */
    public void send() throws Exception {
        // With a null argument setCC and setBCC change nothing, so only setMailer("sendmsg")
        // alters the message here.
        if (setcc == false)
            setCC(null);
        if (setbcc == false)
            setBCC(null);
        if (setmailer == false)
            setMailer("sendmsg");
        try {
            // smtpstream exists only after setMimeObject received an InputStream, which makes this
            // the choice between the two send paths.
            if (smtpstream == null) {

                // set the sent date field on the message.
                msg.setSentDate(new Date());

                // The collected multipart replaces any content set directly on msg.
                if (mp != null)
                    msg.setContent(mp);
                Transport transport = session.getTransport(urlName);
                if (useMimeStream == false) {
                    // saveChanges() recomputes headers such as Message-ID and Content-Type from
                    // the content; a constructor-parsed stream keeps its own headers and only
                    // gains MIME-Version.
                    msg.saveChanges();
                // Using stream expect the end use to craft the entire message
                } else {
                    msg.setHeader("MIME-Version", "1.0");
                }

                try {
                    // Both branches connect to the host stored in urlName; only the user and
                    // password differ.
                    if (smtpUser != null && smtpPass != null) {
                        transport.connect(urlName.getHost(), smtpUser, smtpPass);
                    } else {
                        transport.connect(urlName.getHost(), urlName.getUsername(), urlName.getPassword());
                    }
                    // getAllRecipients() returns TO, CC and BCC together, so every recipient is
                    // delivered in this single send.
                    transport.sendMessage(msg, msg.getAllRecipients());
                } finally {
                    // Closing in finally releases the connection even when connect or sendMessage
                    // throws.
                    transport.close();
                }
                // close all the attached files of the mail.
                closeFiles();
            } else {
                // Raw path: the possibly rewritten stream headers are written first, then
                // sendMessage sends the rest of the stream as the body.
                PrintWriter outstream = smtpstream.getOutputStream();
                outputHeaders(streamheaders, outstream);
                smtpstream.sendMessage();
                smtpstream.close();
            }
        } finally {
            // A ServerException from cleanup is swallowed so it cannot replace the result or
            // exception of the send itself.
            try {
                if(trustManager != null) {
                    trustManager.cleanup();
                }
            } catch(ServerException ex) {
                // ignore this exception
            }
        }
    }

    //holds all the FileInputStream data of all attachments.
    private Vector attachedFiles = new Vector();

    //function to close all the attachments' files.
    private void closeFiles() {
        // Closes each attachment stream opened by addFile; an IOException on one stream does not
        // stop the others from closing.
        for (int i = 0; i < attachedFiles.size(); i++) {
            FileInputStream fis = (FileInputStream) attachedFiles.elementAt(i);
            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Attaches a file from disk. It must exist, a file that is not ASCII switches to base64, a
     * charset parameter is added only for a non-null ccharset, and the open stream is recorded so
     * closeFiles can close it after sending.
     */
    private void addFile(String filename, String contenttype, String encoding, String ccharset)
            throws MessagingException, FileNotFoundException, EmailException {
        Object content = null;
        File file = new File(filename);
        Object part = null;
        MimePart nextPart = null;
        // In single-part mode the file becomes the whole message body; otherwise a new part is
        // built and appended to mp at the end.
        if (multipart == true) {
            part = new MimeBodyPart();
        } else {
            part = msg;
        }
        if (!file.exists()) {
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_NO_FILE_CONTENT, "");
        }
        if (EncUtil.isAscii(file) == false)
            encoding = "base64";
        if (ccharset != null) {
            contenttype = contenttype + "; charset=" + MimeUtility.mimeCharset(ccharset);
        }
        // The stream is opened here and stays open until closeFiles runs after a successful send.
        content = new FileInputStream(filename);
        try {

            // keep the stream so closeFiles() can close it after sending.
            attachedFiles.addElement(content);

            ((MimePart) part).setContent(content, contenttype);
            ((MimePart) part).setHeader("Content-Transfer-Encoding", encoding);

            // Strips the directory using the platform separator; for example "/tmp/out/report.txt"
            // on Unix gives the file name "report.txt".
            int last = filename.lastIndexOf(System.getProperty("file.separator"));
            String disposition;
            if (last >= 0)
                disposition = filename.substring(last + 1);
            else
                disposition = filename;
            ((MimePart) part).setFileName(MimeUtility.encodeText(disposition, ccharset, "B"));
        } catch (UnsupportedEncodingException e) {
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CHARSET, "",
                    ccharset);
        }
        // mp is non-null exactly when multipart is true, so the cast to MimeBodyPart matches the
        // part built above.
        if (mp != null) {
            mp.addBodyPart((MimeBodyPart) part);
        }
    }

    /**
     * Sets content on a new part or directly on msg, and always appends the charset to the content
     * type. Text types read an InputStream fully into a String; non-ASCII String content switches
     * the transfer encoding to base64 for both text and other types.
     */
    private void addContent(Object content, String filename, String contenttype, String encoding, String ccharset)
            throws MessagingException, FileNotFoundException, EmailException {
        MimePart nextPart = null;
        Object part = null;
        if (multipart == true) {
            part = new MimeBodyPart();
        } else {
            part = msg;
        }
        // Add the charset to the body content type
        contenttype = contenttype + "; charset=" + MimeUtility.mimeCharset(ccharset);
        // The check runs on the full type with the charset appended; for example "Text/HTML"
        // becomes "text/html; charset=utf-8" once lowercased and takes the text branch.
        if (contenttype.toLowerCase().startsWith("text")) {
            if (content instanceof String) {
                ((MimePart) part).setContent(content, contenttype);
                if (!EncUtil.isAscii((String) content))
                    encoding = "base64";
            } else if (content instanceof InputStream) {
                // The whole stream is read into memory as text before it is set, so the part holds
                // a String and no open stream.
                String text = EncUtil.getString((InputStream) content);
                ((MimePart) part).setContent(text, contenttype);
                if (!EncUtil.isAscii(text))
                    encoding = "base64";
            } else
                ((MimePart) part).setContent(content, contenttype);
        } else { // other than text content type file
            if (content instanceof String) {
                if (!EncUtil.isAscii((String) content))
                    encoding = "base64";
            }
            ((MimePart) part).setContent(content, contenttype);
        }
        try {
            if (filename != null && filename.length() > 0)
                ((MimePart) part).setFileName(MimeUtility.encodeText(filename, ccharset, "B"));
            // Callers always pass a non-empty encoding, so this header is set on every part;
            // encodeText leaves ASCII values such as "7bit" or "base64" unchanged.
            if (encoding != null && encoding.length() > 0)
                ((MimePart) part).setHeader("Content-Transfer-Encoding",
                        MimeUtility.encodeText(encoding, ccharset, "B"));
            if (mp != null) {
                mp.addBodyPart((MimeBodyPart) part);
            }
        } catch (UnsupportedEncodingException e) {
            // Raised when the part's charset is unknown to the encoding of the file name or
            // transfer-encoding value.
            throw new EmailException(EmailExceptionBundle.class, EmailExceptionBundle.SMTP_INVALID_CHARSET, "",
                    ccharset);
        }
    }
}
