package com.wm.net.mime;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataUtil;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.tspace.ReservationInputStream;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

/***********************************************************************
 * A utility class used to create and access the internal data structure
 * for mime data.
 *
 ***********************************************************************/
public class MimeDataUtil {

    public static final String CTYPE_HDR = "content-type";
    public static final String CID_HDR = "content-id";
    public static final String ENCODING_HDR = "content-transfer-encoding";

    public static final String CDISP_HDR = "content-disposition";
    public static final String CDESCRIPTION = "content-description";

    /**********************************************************************
     * Create an empty mime object to receive body parts to form resulting
     * mime message
     *
     * @param   is        The mime message in an inputstream
     * @param   headers   The mime headers, may be null (encoded headers expected)
     *
     * @return            A handle to a mime message
     *
     * @throws            MimeDataException
     **********************************************************************/
    public static Object createMimeMessage(InputStream is, String subType, IData headers)
    throws MimeDataException {
        return createMimeData(is, subType, headers, null);
    }


    /**********************************************************************
     * Create an empty mime object to receive body parts to form resulting
     * mime message.  If decodeHdrs is non-null, then the headers will be decoded.
     *
     * @param   is        The mime message in an inputstream
     * @param   headers   The mime headers, may be null (encoded headers expected)
     * @param   decodeHdrs   The name of the header to decode the value
     *
     * @return            A handle to a mime message
     *
     * @throws            MimeDataException
     **********************************************************************/
    public static Object createMimeMessage(InputStream is, String subType, IData headers, String decodeHdrs)
    throws MimeDataException {
        return createMimeData(is, subType, headers, decodeHdrs);
    }

    /**********************************************************************
     * Create an empty mime object to receive body parts to form resulting
     * mime message
     *
     * @param   mimeMessage        The mime message as a MimeMessage
     *
     * @return            A handle to a mime message
     **********************************************************************/
    public static Object createMimeData(MimeMessage mimeMessage) {
        MimeData mimeData = null;
        if(mimeMessage != null)
          mimeData = new MimeData(mimeMessage);
        return mimeData;
    }

    private static Object createMimeData(InputStream is, String subType, IData headers, String decodeHdrs)
    throws MimeDataException {
        MimeData md;
        if (is != null) {
            if (decodeHdrs == null)
                md = new MimeData(is);
            else
                md = new MimeData(is, decodeHdrs);
        }
        else {
            md = new MimeData();
            md.setSubType(subType, headers);
            addMimeHeader(md, headers);
        }

        return md;
    }

    /**********************************************************************
     * addMimeHeader Add additional headers to a mime data object already
     * created.
     *
     * @param   mh_in    The mime data or part object to add headers to
     * @param   headers  The headers to add. May be null.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static void addMimeHeader(Object mh_in, IData headers)
    throws MimeDataException {
        if (headers == null)
            return;

        validateObject(mh_in);

        IData hdrData = getMimeHeader(mh_in);

        IDataCursor idcT = hdrData.getCursor();
        idcT.last();

        IDataCursor idcS = headers.getCursor();
        try {
            while (idcS.hasMoreData()) {
                idcS.next();
                String key = idcS.getKey();
                String value = (String) idcS.getValue();
                idcT.insertAfter(key, value);
            }
        }
        finally {
            idcS.destroy();
            idcT.destroy();
        }
    }

    /**********************************************************************
     * addBodyPart Used to build up a mime document by adding body parts
     * to an existing Mime message.
     *
     * @param   mh_in     The mime message to add a part to.
     * @param   object_in The input source either as an InputStream or a
     *                    MimeData object to be added to the root mime document.
     * @param   ctype     The content-type mime header
     * @param   encoding  The content-transfer-encoding header to use on the
     *                    mime part.
     * @param   description The mime part description, may be null.
     * @param   multipart Not used.
     * @param   replace   Not used.
     * @param   hdr       Mime header to be used with the body part.  If neither
     *                    ctype nor a Content-Type in this header is given, the
     *                    content-type is assumed to be text/plain.
     * @param   isEnvStream Indicate if the object_in is the envelope stream. Currently
     *                    used to add signed/encrypted content.  In this case any
     *                    Content-Type from ctype or hdr is dropped and the stream
     *                    is read as a complete mime document.
     *
     *****************************************************************************/
    public static void addBodyPart(MimeData mh_in, Object object_in, String ctype,
                                  String encoding, String description,
                                  boolean multipart, boolean replace,
                                  IData hdr, boolean isEnvStream)
    throws MimeDataException {
       // Envelope streams are parsed as a complete mime document, so any caller-supplied content
       // type is cleared here and every Content-Type entry is removed from hdr before delegating.
       if (isEnvStream) {
          ctype = null;
             // need to delete any Content-Type headers
          if (hdr != null) {
             // Matching is case-insensitive, so "Content-Type" and "content-type" are both
             // removed. After each delete the cursor is destroyed and a fresh one is taken from
             // the start, so duplicates are all removed without relying on cursor position after a
             // delete.
             IDataHashCursor idhc = hdr.getHashCursor();
             while (idhc.next()) {
                if (idhc.getKey().equalsIgnoreCase(CTYPE_HDR)) {
                    idhc.delete();
                    idhc.destroy();
                    idhc = hdr.getHashCursor();
                }
             }
             idhc.destroy();
          }
       }
       else if (ctype == null) {
          ctype = getHeaderValue(hdr, CTYPE_HDR);
          if (ctype == null) {
             ctype = "text/plain";
          }
       }

       addBodyPart(mh_in, object_in, ctype, encoding, description, multipart, replace, hdr);
    }

    /**
     * Appends object_in as the last "part" entry of mh_in. A stream is parsed as a full mime
     * document only when no content type is known; otherwise it is wrapped as a MimePartData with
     * the given headers. A MimeData is inserted as is; any other type raises INVALID_OBJECT.
     */
    public static void addBodyPart(MimeData mh_in, Object object_in, String ctype,
                                  String encoding, String description,
                                  boolean multipart, boolean replace, IData hdr)
    throws MimeDataException {
        if (object_in == null)
            throw new MimeDataException(MimeExceptionBundle.class,
                MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");

        // Positioning at the last entry makes insertAfter append, so parts keep the order in which
        // they were added.
        IDataHashCursor idhc = mh_in.getHashCursor();
        idhc.last();

        try {
            if (object_in instanceof InputStream) {

                try {
                    // The exception is thrown on purpose. With a known content type the stream is
                    // raw content, so control jumps to the catch branch that wraps it as a
                    // MimePartData. The stream travels inside the exception.
                    if (ctype != null || getHeaderValue(hdr, CTYPE_HDR) != null) {
                        MimeDataException mde = new MimeDataException("");
                        mde.setInputStream((InputStream)object_in);
                        throw mde;
                    }

                    InputStream is = (InputStream) object_in;
                    // With no content type, the stream is read as a complete mime document. A
                    // MimeDataException thrown from here that reports isSMime carries the parsed
                    // headers and content of signed/encrypted data, which the else branch stores.
                    MimeData mdp = new MimeData(is);
                    idhc.insertAfter("part", mdp);
                }
                catch (MimeDataException mde) { // Handle signed/encrypted content
                    // This branch is reached both from the deliberate throw above and from a parse
                    // failure of the MimeData constructor that is not S/MIME. In the latter case
                    // the stream is taken from the exception as well.
                    if (!mde.isSMime()) {
                        InputStream is = mde.getInputStream();
                        // A fresh header object is created here because setHeaderValue cannot hand
                        // back one it creates itself.
                        if (hdr == null)
                            hdr = IDataFactory.create();

                        MimePartData mpd = MimePartData.create();
                        setHeaderValue(hdr, CTYPE_HDR, ctype);
                        setHeaderValue(hdr, CDESCRIPTION, description);
                        // Encoding precedence is: explicit argument, then the header's own value,
                        // then the default of a new MimePartData. The result is always written
                        // back so the header and the part agree.
                        String encodingInMimeHeader = getHeaderValue(hdr, ENCODING_HDR);
                        if (encodingInMimeHeader == null && encoding == null)
                           encoding = mpd.encoding; // use default encoding
                        if (encodingInMimeHeader != null && encoding == null)
                           encoding = encodingInMimeHeader;
                        setHeaderValue(hdr, ENCODING_HDR, encoding);
                        // If the ctype or the Content-Type Mime Header in the hdr
                        // is not set, then throw an exception
                        if (getContentType(hdr) == null)
                           throw new MimeDataException(MimeExceptionBundle.class,
                                                MimeExceptionBundle.INVALID_BODY_PART, "");

                        mpd.setHeaders(hdr);
                        mpd.setContent(is);

                        idhc.insertAfter("part", mpd);
                    }
                    else {
                        MimePartData mpd = MimePartData.create();
                        IData hdrs       = mde.getHeaders();
                        mpd.setHeaders(hdrs);
                        Object content = mde.getContent();
                        mpd.setContent(content);
                        mpd.setSMime(true); // Mark as signed/encrypted
                        idhc.insertAfter("part", mpd);
                    }
                }
            }
            else if (object_in instanceof MimeData) {
                MimeData mdp = (MimeData)object_in;
                idhc.insertAfter("part", mdp);
            }
            else
               throw new MimeDataException(MimeExceptionBundle.class,
                                MimeExceptionBundle.INVALID_OBJECT, "", object_in.getClass().getName());
        }
        finally {
            idhc.destroy();
        }
    }

    /**
     * Sets every case-insensitive match of name to value, or appends name when none matches. A
     * null value leaves hdr untouched. If hdr is null, the object created here is local and the
     * update is lost to the caller.
     */
    private static void setHeaderValue(IData hdr, String name, String value) {

        if (value == null)
            return;

        if (hdr == null)
           hdr = IDataFactory.create();

        boolean found = false;
        IDataHashCursor idhc_hdr = hdr.getHashCursor();
        while (idhc_hdr.next()) {
           if (idhc_hdr.getKey().equalsIgnoreCase(name)) {
               idhc_hdr.setValue(value);
               found = true;
           }
        }

        if (!found) {
            idhc_hdr.last();
            idhc_hdr.insertAfter(name, value);
        }
        idhc_hdr.destroy();
    }

    /**********************************************************************
     * Remove all body parts from a mime message.
     *
     * @param   object_in   The mime message to remove body parts from.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static void removeAllBodyParts(Object object_in)
    throws MimeDataException {
        // Deletes every "part" entry and keeps "headers". The cursor is restarted after each
        // delete, as in addBodyPart.
        validateObject(object_in);

        if (object_in instanceof MimeData) {
            MimeData md = (MimeData)object_in;

            IDataHashCursor idhc = md.getHashCursor();
            while (idhc.next("part")) {
                if (!idhc.getKey().equalsIgnoreCase("headers")) {
                    idhc.delete();
                    idhc.destroy();
                    idhc = md.getHashCursor();
                }
            }
            idhc.destroy();
        }
    }


    /**********************************************************************
     * getMimeHeader Retrieve the mime headers associated with a mime
     * message or body part.
     *
     * @param   object_in   The body part or mime message to retrieve
     *                      headers from.
     *
     * @return  The headers of the mime message or body part or null if
     *          no headers are specified.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static IData getMimeHeader(Object object_in)
    throws MimeDataException {
        // Returns the "headers" entry of a MimeData (null when absent), the headers of a
        // MimePartData, or the argument itself when it is already an IData. Any other type,
        // including null, throws.
        IData headers = null;

       if (object_in instanceof MimeData) {
          MimeData md = (MimeData)object_in;
          IDataHashCursor idhc = md.getHashCursor();
          if (idhc.first("headers"))
              headers = (IData)idhc.getValue();
      }
       else if (object_in instanceof MimePartData) {
          MimePartData mpd = (MimePartData)object_in;
          headers = mpd.getHeaders();
      }
        else if (object_in instanceof IData) {
            headers = (IData)object_in; // already mime headers object
            return headers;
        }
        else {
           MimeDataException mde = new MimeDataException("Invalid mime object");
           throw mde;
      }

        return headers;
    }

    /**********************************************************************
     * getBodyPartContent Returns the content of the requested body part.
     * Signed or encrypted parts are returned as an envelope stream.
     *
     * @param   object_in   The mime message to retrieve a part from.
     * @param   index       The 0-based index indicating a specific body part
     *                      to retrieve. If the cid is specified, this must
     *                      be the index value of -1.
     * @param   cid         The content id of the body part to be retrieved.
     *                      If the cid is specified, then the index must be
     *                      set to -1.
     *
     * @return  The contents of the body part or null if the body part is not found.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static Object getBodyPartContent(Object object_in, int index, String cid)
    throws MimeDataException {
        return getBodyPartContent(object_in, index, cid, true);
    }

    /**********************************************************************
     * getBodyPartContent Returns the content of the requested body part.
     *
     * @param   object_in   The mime message to retrieve a part from.
     * @param   index       The 0-based index indicating a specific body part
     *                      to retrieve. If the cid is specified, this must
     *                      be the index value of -1.
     * @param   cid         The content id of the body part to be retrieved.
     *                      If the cid is specified, then the index must be
     *                      set to -1.
     * @param  sstream      Indicated if the signed/enveloped content should
     *                      be returned as a stream or part object
     *
     * @return  The contents of the body part as an object (either a string
     *          or inputstream) or null if the body part is not found.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static Object getBodyPartContent(Object object_in, int index, String cid, boolean sstream)
    throws MimeDataException {
        validateObject(object_in);

        // A bare part ignores index and cid. With sstream set, signed, encrypted and certs-only
        // parts come back as a serialised envelope instead of raw content.
        if (object_in instanceof MimePartData) {
            MimePartData mpd = (MimePartData) object_in;
            if (sstream && (isEncrypted(mpd) || isSigned(mpd) ||
                              isCertsOnly(mpd)))
                return getEnvelopeStream(mpd);
            return mpd.getContent();
        }
        else if (object_in instanceof MimeData) {
           MimeData md = (MimeData)object_in;
            // A cid lookup compares the content-id header case-insensitively and returns the first
            // matching part. index is ignored in that case.
            if (cid != null) {
                IDataHashCursor idhc = md.getHashCursor();
                while (idhc.next("part")) {
                    Object part = idhc.getValue();
                    IData hdrs  = getMimeHeader(part);
                    String current_cid = getHeaderValue(hdrs, CID_HDR);
                    if (current_cid != null) {
                        if (cid.equalsIgnoreCase(current_cid)) {
                            if (part instanceof MimePartData) {
                                if (sstream && (isEncrypted(part) || isSigned(part) ||
                                                  isCertsOnly(part)))
                                    return getEnvelopeStream((MimePartData) part);
                                // The recursive call with sstream false returns the raw content of
                                // the matched part.
                                return getBodyPartContent(part, -1, null, false);
                            }
                            else // MimeData
                                return part;
                        }
                    }
                }
            }
            else {
               // A negative index is treated as the first part.
               if (index < 0)
                  index = 0;

                IDataIndexCursor idxc = md.getIndexCursor();
                // "headers" is stored as an entry of the MimeData, so part positions are shifted
                // by one when it exists. Index 0 then maps to cursor position 1.
                if (hasHeaders(md)) // May have headers we need to bump past
                    index++;

                if (seek(idxc, index)) {
                    Object part = idxc.getValue();
                    if (part instanceof MimePartData) {
                        if (sstream && (isEncrypted(part) || isSigned(part) ||
                                          isCertsOnly(part)))
                            return getEnvelopeStream((MimePartData) part);
                        return getBodyPartContent(part, -1, null, false);
                    }
                    else // MimeData
                        return part;
                }
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return null;
    }

    /**
     * Mirrors getBodyPartContent's lookup but reports the part's S/MIME flag. Nested MimeData and
     * parts that are not found both give false.
     */
    private static boolean isBodyPartSMime(Object object_in, int index, String cid)
    throws MimeDataException {
        validateObject(object_in);

        if (object_in instanceof MimePartData) {
           MimePartData mpd = (MimePartData) object_in;
           return mpd.isSMime();
        }
        else if (object_in instanceof MimeData) {
           MimeData md = (MimeData)object_in;
            if (cid != null) {
                IDataHashCursor idhc = md.getHashCursor();
                while (idhc.next("part")) {
                    Object part = idhc.getValue();
                    IData hdrs  = getMimeHeader(part);
                    String current_cid = getHeaderValue(hdrs, CID_HDR);
                    if (current_cid != null) {
                        if (cid.equalsIgnoreCase(current_cid)) {
                            if (part instanceof MimePartData) {
                                MimePartData mpd = (MimePartData) part;
                                return mpd.isSMime();
                            }
                            else // MimeData
                                return false;
                        }
                    }
                }
            }
            else {
               if (index < 0)
                  index = 0;

                IDataIndexCursor idxc = md.getIndexCursor();
                if (hasHeaders(md)) // May have headers we need to bump past
                    index++;

                if (seek(idxc, index)) {
                    Object part = idxc.getValue();
                    if (part instanceof MimePartData) {
                        MimePartData mpd = (MimePartData) part;
                        return mpd.isSMime();
                    }
                    else // MimeData
                        return false;
                }
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return false;
    }

    private static boolean hasHeaders(MimeData md) {
       IDataHashCursor idhc = md.getHashCursor();
       boolean value = idhc.first("headers");
       idhc.destroy();
       return value;
    }

    /**********************************************************************
     * getNumParts returns the number of body parts for the mime message.
     *
     * @param   object_in  The mime message to get the number of
     *                     body parts from.
     *
     * @return  The number of body parts contained in the mime message.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static int getNumParts(Object object_in)
    throws MimeDataException {
        validateObject(object_in);

        if (object_in instanceof MimePartData)
            return 1;

        if (object_in instanceof MimeData) {
           MimeData md = (MimeData)object_in;
            int count = 0;

            IDataHashCursor idhc = md.getHashCursor();
            // Counts every entry except "headers". Part entries are assumed to be the only other
            // keys.
            while (idhc.next()) {
                if (!idhc.getKey().equalsIgnoreCase("headers"))
                    count++;
            }
            idhc.destroy();

            return count;
        }

        return 0;
    }

    /**********************************************************************
     * getBodyPartHeader returns the headers for the requested body part.
     *
     * @param   object_in   The mime message to retrieve a part from.
     * @param   index       The 0-based index indicating a specific body part
     *                      to retrieve. If the cid is specified, this must
     *                      be the index value of -1.
     * @param   cid         The content id of the body part to be retrieved.
     *                      If the cid is specified, then the index must be
     *                      set to -1.
     *
     * @return  The headers for the body part as an IData object or
     *          null if the body part or header is not found.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static IData getBodyPartHeader(Object object_in, int index, String cid)
        throws MimeDataException {
        return getBodyPartHeader(object_in, index, cid, false);
    }

    public static IData getBodyPartHeader(Object object_in, int index, String cid, boolean decodeHdrs)
        throws MimeDataException {
        IData rtn = null;
        validateObject(object_in);

        if (object_in instanceof MimePartData) {
            MimePartData mpd = (MimePartData) object_in;
            rtn = mpd.getHeaders();
        }
        else if (object_in instanceof MimeData) {
           MimeData md = (MimeData)object_in;
            // With duplicate content ids, the last matching part wins, unlike getBodyPartContent,
            // which returns the first.
            if (cid != null) {
                IDataHashCursor idhc = md.getHashCursor();
                while (idhc.next("part")) {
                    Object part = idhc.getValue();
                    IData hdrs  = getMimeHeader(part);
                    String current_cid = getHeaderValue(hdrs, CID_HDR);
                    if (current_cid != null) {
                        if (cid.equalsIgnoreCase(current_cid))
                            rtn = hdrs;
                    }
                }
            }
            else {
               if (index < 0)
                  index = 0;

                IDataIndexCursor idxc = md.getIndexCursor();
                if (hasHeaders(md)) // May have headers we need to bump past
                    index++;

                if (seek(idxc, index)) {
                    Object part = idxc.getValue();
                    rtn = getMimeHeader(part);
                }
            }
        }
        else {
           MimeDataException mde = new MimeDataException("Invalid mime object");
           throw mde;
       }

        // Decoding works on a clone, so the stored headers keep their encoded form.
        if (rtn != null && decodeHdrs) {
            return decodeHeaders(rtn);
        }

        return rtn;
    }

    /**
     * Every value is cast to String, so non-string header values would raise ClassCastException.
     */
    public static IData decodeHeaders(IData src) {
        if (src == null) return null;
        IData decodedHdrs = IDataUtil.clone(src);
        IDataCursor idc = decodedHdrs.getCursor();
        try {
            while (idc.hasMoreData()) {
                idc.next();
                String value = (String)idc.getValue();
                value = decodeHeader(value);
                idc.setValue(value);
            }
            return decodedHdrs;
        }
        finally {
            idc.destroy();
        }
    }

    /**
     * Returns the first value whose key matches name case-insensitively, or null when hdrs is null
     * or has no match.
     */
    public static String getHeaderValue(IData hdrs, String name) {
        if (hdrs == null) return null;
        String key;
        IDataCursor idc = hdrs.getCursor();
        try {
            while (idc.hasMoreData()) {
                idc.next();
                // The key is cast to String without a check, so a null key would fail in
                // toLowerCase.
                key = idc.getKey().toLowerCase();
                if (key.equalsIgnoreCase(name)) {
                    return (String)idc.getValue();
                }
            }
        }
        finally {
            idc.destroy();
        }
        return null;
    }

    /**********************************************************************
     * getContentType returns the base type of the content-type header
     * found in the given mime headers.
     *
     * @param   hdrs    The mime headers, may be null.
     *
     * @return  The base type of the content-type header, or text/plain
     *          if no content-type header is set.
     *
     * @throws  MimeDataException  The content-type header can't be parsed.
     **********************************************************************/
    public static String getContentType(IData hdrs)
        throws MimeDataException {

        String content_type = getHeaderValue(hdrs, CTYPE_HDR);

        try
        {
           if (content_type != null) {
              ContentType ct     = new ContentType(content_type);
              return ct.getBaseType();
           }
        }
        catch (ParseException pe)
        {
           MimeDataException mde = new MimeDataException("Invalid content-type header " + content_type);
           throw mde;
        }
        // A missing header defaults to text/plain, so this method never returns null. A header
        // that cannot be parsed throws instead.
        return new String("text/plain"); // default
    }

    // Get the contentType header as a ContentType object
    private static ContentType getContentTypeAsContentType(IData hdrs)
    throws MimeDataException {

        String content_type = getHeaderValue(hdrs, CTYPE_HDR);

        try
        {
           if (content_type != null) {
              ContentType ct     = new ContentType(content_type);
              return ct;
           }
           return new ContentType("text/plain"); // default
        }
        catch (ParseException pe)
        {
           MimeDataException mde = new MimeDataException("Invalid content-type header " + content_type);
           throw mde;
        }
    }

    /**********************************************************************
     * Return the content-type header for the specified mime data object as
     * a ContentType object
     *
     * @param md          The mime data object
     *
     * @return            The ContentType object or null if the value
     *                    doesn't exist.
     *
     * @throws            MimeDataException
     **********************************************************************/
    public static ContentType getContentTypeAsContentType(MimeData md)
        throws MimeDataException {
        IDataHashCursor idhc  = md.getHashCursor();
        try {
            if (idhc.first("headers")) {
                IData hdrs      = (IData)idhc.getValue();
                return getContentTypeAsContentType(hdrs);
            }
            return null;
        }
        finally {
            if (idhc != null)
                idhc.destroy();
        }
    }

    /**********************************************************************
     * Return the content-type header for the specified mime data object.
     *
     * @param md          The mime data object
     *
     * @return            The contentType or null if the value doesn't exist.
     *
     * @throws            MimeDataException
     **********************************************************************/
    public static String getContentType(MimeData md)
        throws MimeDataException {
        IDataHashCursor idhc  = md.getHashCursor();
        try {
            if (idhc.first("headers")) {
                IData hdrs      = (IData)idhc.getValue();
                return getContentType(hdrs);
            }
            return null;
        }
        finally {
            if (idhc != null)
                idhc.destroy();
        }
    }

   /**************************************************************************
    * Return the primary content-type header for the specified mime data object.
    *
    * @param object_in   The mime data object
    *
    * @return            The contentType primary value or null if the value
    *                    doesn't exist.
    *
    * @throws            MimeDataException
    **************************************************************************/
   public static String getPrimaryContentType(Object object_in)
      throws MimeDataException {

      // getContentType can return null for a MimeData without headers. ContentType(null) then
      // fails, and the failure is reported as CONTENT_TYPE_NULL_MISSING.
      String ctype = getContentType(object_in);

      try {
         return new ContentType(ctype).getPrimaryType();
      }
      catch (ParseException pe)
      {
          throw new MimeDataException(MimeExceptionBundle.class,
                MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");
      }
   }

   /*****************************************************************************
    * Return the subtype of the content-type header for the specified mime data object.
    *
    * @param object_in   The mime data object
    *
    * @return            The contentType subtype or null if the value
    *                    doesn't exist.
    *
    * @throws            MimeDataException
    *****************************************************************************/
   public static String getSubContentType(Object object_in)
      throws MimeDataException {

      String ctype = getContentType(object_in);

     try {
        return new ContentType(ctype).getSubType();
      }
      catch (ParseException pe)
      {
          throw new MimeDataException(MimeExceptionBundle.class,
                MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");
      }
   }

    /***********************************************************************
     * Return the content-type header for the specified mime part object.
     *
     * @param mpd         The mime part object
     *
     * @return            The contentType or text/plain if the value doesn't exist.
     *
     * @throws            MimeDataException
     *
     ***********************************************************************/
    public static String getContentType(MimePartData mpd)
    throws MimeDataException {
        IData hdrs = mpd.getHeaders();
        return getContentType(hdrs);
    }


    /************************************************************************
     * Return the content-type header for the specified mime object.  The
     * incoming object must be a MimePartData or MimeData object or an
     * Exception is thrown.
     * @param object_in   The object to get the content-type header for
     *
     * @return            The contentType or null if the value doesn't exist.
     *
     * @throws            MimeDataException
     *
     ***********************************************************************/
    public static String getContentType(Object object_in)
        throws MimeDataException {
        validateObject(object_in);

        if (object_in instanceof MimePartData)
            return getContentType((MimePartData) object_in);
        else
            return getContentType((MimeData) object_in);
    }

    /**********************************************************************
     * getEnvelopeStream converts any body part or even the whole document
     * (no part specified) into a full blown mime document where the envelope
     * stream (mime headers) are returned in an inputstream.  The output
     * stream returned by the method may be inserted into a Mime document or
     * used to write a Mime document to a network service.
     *
     * @param   index       The 0-based index indicating a specific body part
     *                      to retrieve headers from. The document itself is
     *                      returned when index is negative and cid is null.
     * @param   cid         A content id. Lookup by content id is not
     *                      supported; with a negative index, null is returned.
     *
     * @return  An inputstream that contains the headers AND body part of the
     *          complete mime message.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static InputStreamDataSource getEnvelopeStream(Object object_in, int index, String cid)
        throws MimeDataException {

        return getEnvelopeStream(object_in, index, cid, null);
    }

    /**********************************************************************
     * getEnvelopeStream converts any body part or even the whole document
     * (no part specified) into a full blown mime document where the envelope
     * stream (mime headers) are returned in an inputstream.  The output
     * stream returned by the method may be inserted into a Mime document or
     * used to write a Mime document to a network service.
     *
     * @param   index       The 0-based index indicating a specific body part
     *                      to retrieve headers from. The document itself is
     *                      returned when index is negative and cid is null.
     * @param   cid         A content id. Lookup by content id is not
     *                      supported; with a negative index, null is returned.
     * @param   ignoreList   An array of headers that should be left out of the
     *                      the stream.
     *
     * @return  An inputstream that contains the headers AND body part of the
     *          complete mime message.
     *
     * @throws  MimeDataException  Problem encountered during operation.
     **********************************************************************/
    public static InputStreamDataSource getEnvelopeStream(Object object_in, int index,
                                             String cid, String[] ignoreList)
        throws MimeDataException {

        return getEnvelopeStream(object_in, index, cid, ignoreList, false);
    }

    /**
     * Moves idc to the entry at 0-based position index. Returns false on an empty cursor or when
     * index is past the end. A negative index always returns false.
     */
    protected static boolean seek(IDataCursor idc, int index) {
        int x = 0;
        if (!idc.first())
            return false;

        do {
            if (x == index)
                return true;
            x++;
        }
        while (idc.next());

        return false;
    }

    public static InputStreamDataSource getEnvelopeStream(Object object_in, int index,
                                String cid, String[] ignoreList, boolean createMultipart)
      throws MimeDataException {
        validateObject(object_in);

        if (object_in instanceof MimePartData) {
            MimePartData mpd = (MimePartData) object_in;
            return getEnvelopeStream(mpd);
        }
        else if (object_in instanceof MimeData) {
            MimeData md = (MimeData)object_in;
            // With index set and no "headers" entry, index maps directly to a cursor position. A
            // part that is neither MimePartData nor MimeData falls through to null.
            if (index >= 0) {
                IDataCursor idc = md.getCursor();

                if (hasHeaders(md)) // May have headers we need to bump past
                    index++;

                if (seek(idc, index)) {
                    Object part = idc.getValue();
                    if (part instanceof MimePartData) {
                        MimePartData mpd = (MimePartData) part;
                        return getEnvelopeStream(mpd);
                    }
                    else if (part instanceof MimeData) {
                        MimeData md1 = (MimeData) part;
                        InputStreamDataSource is = getEnvelopeStream(md1);
                        return is;
                    }
                }
            }
            else {
               // A cid lookup is not implemented, so a negative index with a cid yields null. A
               // negative index with a null cid serialises the whole document.
               if (cid != null) {
                  return null;
               }
               else
                  return getEnvelopeStream(md, ignoreList, createMultipart);
            }
        }
        else {
            MimeDataException mde = new MimeDataException("Invalid mime object");
            throw mde;
        }

        return null;
    }

    /**********************************************************************
     * Return a Mime document for the entire mime data object.
     *
     * @param md          The mime data object retrieve documents from
     *
     * @return            An inputstream that contains the converted mime
     *                    documents.
     *
     * @throws            MimeDataException
     **********************************************************************/
    public static InputStreamDataSource getEnvelopeStream(MimeData md)
    throws MimeDataException {
        return getEnvelopeStream(md, null);
    }

    /**********************************************************************
     * Return a Mime document for the entire mime data object.  The headers
     * in ignoreList are left out of the stream.
     *
     * @param md          The mime data object retrieve documents from
     * @param ignoreList  A string array of headers to leave out of the
     *                    stream
     *
     * @return            An inputstream that contains the converted mime
     *                    documents.
     *
     * @throws            MimeDataException
     **********************************************************************/
    public static InputStreamDataSource getEnvelopeStream(MimeData md, String[] ignoreList)
    throws MimeDataException {
        return getEnvelopeStream(md, ignoreList, false);
    }

    /**
     * Serialises md as a complete MIME message. A single part that is not multipart is written as
     * the message body itself; otherwise a multipart is built from each part's envelope. Content
     * held in ReservationInputStreams is not buffered; the MimeMessage itself is returned instead.
     */
    public static InputStreamDataSource getEnvelopeStream(MimeData md, String[] ignoreList,boolean createMultipart)
    throws MimeDataException {

        try {
            Properties props = System.getProperties();
            Session sess = Session.getDefaultInstance(props, null);
            MimeMessage mmsg = new MimeMessage(sess);

            boolean containsLargeData = false;
            int count = getNumParts(md);
            // createMultipart forces the multipart path even for one part, so the output always
            // has a multipart body.
            if (count ==1 && !createMultipart) {
                Object o = MimeDataUtil.getBodyPartContent(md, 0, null, false);
                // A single nested MimeData is still wrapped in a one-part multipart carrying its
                // subtype, so its own boundary structure is kept.
                if( o instanceof MimeData )
                {
                  InputStreamDataSource in = getEnvelopeStream((MimeData)o);
                  MimeMultipart_WM mp;
                  MimeData mdtmp = (MimeData)o ;
                  String subtype = mdtmp.getSubType();
                  if(subtype != null) {
                    mp = new MimeMultipart_WM(subtype);
                  } else {
                    mp  = new MimeMultipart_WM();
                  }
                  MimeBodyPart mimeData;
                  // A null byte array means the nested envelope is stream-backed. The part is then
                  // built from the message's own data handler, or from a data handler over a fresh
                  // reservation stream, instead of from parsed bytes.
                  if (in.getMimeMessage() != null) {
                      mimeData = createBodyPart(in.getMimeMessage());
                  } else if (in.getBytes() == null) {
                      mimeData = new MimeBodyPart();
                      mimeData.setDataHandler(new DataHandler(new InputStreamDataSource(in.getInputStream(),in.getContentType(),in.getHeaderMap())));
                  } else {
                       mimeData = new MimeBodyPart(new ByteArrayInputStream(in.getBytes()));
                  }
                  mp.addBodyPart(mimeData);
                  mmsg.setContent(mp);
                  setHeaders(mmsg, md);
                }
                else
                {
                  IData bhdr = getBodyPartHeader(md, 0, null);

                  String ctype = getContentType(bhdr);
                  if (ctype == null)
                      ctype = "text/plain";

                  // S/MIME content is set as text/smime so the content handler passes the envelope
                  // bytes through unchanged.
                  if (isBodyPartSMime(md, 0, null))
                      mmsg.setContent(o, "text/smime"); // Needs special care
                  else
                      mmsg.setContent(o, ctype);

                  if(o instanceof ReservationInputStream){
                    containsLargeData = true;
                  }

                  // A part without a transfer-encoding header is written as 7bit.
                  String encoding = getHeaderValue(bhdr, ENCODING_HDR);
                  if (encoding == null)
                      encoding = "7bit";

                  mmsg.setHeader(ENCODING_HDR, encoding);
                  // Message headers are applied first and part headers second, so a body-part
                  // header overrides a message header of the same name. For example, the part's
                  // Content-Type replaces the message's.
                  setHeaders(mmsg, md);
                  if (bhdr != null) {
                      IDataHashCursor idhc = bhdr.getHashCursor();
                      while (idhc.next()) {
                          String name = idhc.getKey();
                          String value = (String) idhc.getValue();
                          if (name != null && value != null)
                              mmsg.setHeader(name, value);
                      }
                      idhc.destroy();
                  }
                }

            }
            else {
               Multipart mp = null;
                // The parent's subtype and parameters, including any boundary, are reused so the
                // rebuilt multipart matches the original structure.
                ParameterList pl = md.getParameterList();
                if (md.getSubType() != null)
                    mp = new MimeMultipart_WM(md.getSubType(), pl);
                else
                    mp = new MimeMultipart_WM();

                for (int i = 0; i < count; i++) {
                    // Each part is serialised through the index overload, which skips the
                    // "headers" entry. i therefore runs from 0 to count-1 over body parts only.
                    InputStreamDataSource is = getEnvelopeStream(md, i, null);
                    MimeBodyPart mbp;
                    // Stream-backed parts have no byte form. Their headers are copied onto the
                    // body part by hand, because the data handler carries only the content.
                    if (is.getMimeMessage() != null) {
                        mbp = createBodyPart(is.getMimeMessage());
                        containsLargeData = true;
                    }
                    else if (is.getBytes() == null) {
                        mbp = new MimeBodyPart();
                        mbp.setDataHandler(new DataHandler(is));

                        Map<String,String> headers = is.getHeaderMap();

                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            mbp.addHeader(header.getKey(), header.getValue());
                        }

                        containsLargeData = true;
                    }
                    else {
                        mbp = new MimeBodyPart(new ByteArrayInputStream(is.getBytes()));
                    }

                    mp.addBodyPart(mbp);
                }

                mmsg.setContent(mp);
                // On the multipart path, the parent's Content-Type and any non-multipart transfer
                // encoding are filtered out, because they would conflict with the multipart body.
                setHeaders(mmsg, md, true);
            }

            // saveChanges sets boundary and MIME headers. The Mime-Version header it adds is then
            // replaced with the spelling "MIME-Version".
            mmsg.saveChanges();
            mmsg.removeHeader("Mime-Version");
            mmsg.setHeader("MIME-Version", "1.0");

            // Ignored headers are removed from the parts here and also skipped at the top level by
            // writeTo. For stream-backed results, only the part-level removal applies.
            if (ignoreList != null) {
                Object o = mmsg.getContent();
                if (o instanceof MimeMultipart) {
                    MimeMultipart mp = (MimeMultipart)o;
                    for (int i = 0; i < mp.getCount(); i++) {
                        MimeBodyPart mbp = (MimeBodyPart)mp.getBodyPart(i);
                        for (int j = 0; j < ignoreList.length; j++)
                            mbp.removeHeader(ignoreList[j]);
                    }
                }
            }

            // Large content is returned as the message itself instead of being written into memory
            if(containsLargeData) {
                JournalLogger.logDebugPlus(3, 9999, 0, "Returning MimeMessage");
                return new InputStreamDataSource(mmsg);
            }else {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                mmsg.writeTo(ba, ignoreList);
                JournalLogger.logDebugPlus(3, 9999, 0, "Returning ByteArrayOutputStream");
                return new InputStreamDataSource(ba.toByteArray(),mmsg.getContentType());
            }

       } catch (IOException ioe) {
           throw new MimeDataException(ioe.getMessage());
       } catch (MessagingException me) {
           String err = me.getMessage();
           if (err == null)
               err = "Invalid mime object passed to getEnvelopeStream";
           throw new MimeDataException(err);
       }
    }

    /**
     * A DataSource that holds one of three forms: a reservation stream with headers, a finished
     * MimeMessage, or serialised bytes. Callers test getBytes for null to choose how to read it.
     */
    static public class InputStreamDataSource implements DataSource {

        private ReservationInputStream _inputStream = null;
        private String _contentType = null;
        private Map<String,String> headerMap = null;
        private byte[] bytes;

        public InputStreamDataSource(ReservationInputStream inputStream, String contentType) {
            this(inputStream, contentType,new HashMap<String, String>());
        }

        public InputStreamDataSource(ReservationInputStream inputStream, String contentType, Map<String,String> headerMap) {
            this._inputStream = inputStream;
            this._contentType = contentType;
            this.headerMap = headerMap;
        }

        private MimeMessage mimeMessage;

        // Used for messages holding large content
        public InputStreamDataSource(MimeMessage mimeMsg) {
          this.mimeMessage = mimeMsg;
        }

        public InputStreamDataSource(byte[] byteArray, String contentType) {
          bytes = byteArray;
          _contentType = contentType;
        }

        @Override
        public String getContentType() {
            // Null content type falls back to application/octet-stream, so the DataSource contract
            // always gets a value.
            if(_contentType == null){
                return "application/octet-stream";
            }
            return _contentType;
        }

        public byte[] getBytes() {
            return bytes;
        }

        public void setBytes(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Each call opens a new stream from the reservation, so the data can be read more than
         * once. It fails with NullPointerException when this source was built from bytes or a
         * MimeMessage.
         */
        @Override
        public ReservationInputStream getInputStream() throws IOException {
            return _inputStream.getReservation().getInputStream();
        }

        public void setInputStream(ReservationInputStream inputStream) {
            this._inputStream = inputStream;
        }

        @Override
        public String getName() {
            return "InputStreamDataSource";
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("Not Supported");
        }

        public Map<String, String> getHeaderMap() {
            return headerMap;
        }

        public void setHeaderMap(Map<String, String> headerMap) {
            this.headerMap = headerMap;
        }

        public MimeMessage getMimeMessage() {
            return mimeMessage;
        }

        public void setMimeMessage(MimeMessage mimeMessage) {
            this.mimeMessage = mimeMessage;
        }
    }

    private static void setHeaders(MimeMessage msg, Object md)
        throws MimeDataException, MessagingException {

        setHeaders(msg, md, false);
    }

    /**
     * With isMultiPart set, headers that would conflict with a multipart body are filtered through
     * isMultipartHeaderValid. Later entries replace earlier ones of the same name.
     */
    private static void setHeaders(MimeMessage msg, Object md, boolean isMultiPart)
        throws MimeDataException, MessagingException {

        IData hdrs = getMimeHeader(md);
        if (hdrs != null) {
            IDataHashCursor idhc = hdrs.getHashCursor();
            while (idhc.next()) {
                String name = idhc.getKey();
                String value = (String) idhc.getValue();
                if (name != null && value != null) {
                    if (!isMultiPart ||
                           isMultipartHeaderValid(name, value)) {
                       msg.setHeader(name, value);
                    }
                }
            }
            idhc.destroy();
        }
    }

    // Need to check if the headers are valid for a multipart or not
    private static boolean isMultipartHeaderValid(String name, String value) {

       boolean ret = true;
       if (name == null) {
          ret = false;
       }
       else if (name.equalsIgnoreCase(CTYPE_HDR)) {
          ret =  false;
       }
       else if (name.equalsIgnoreCase(ENCODING_HDR)) {
          if (value == null)
             ret =  false;
          else {
             String enc     = value.trim().toLowerCase();
             if (!isValidMultiPartEncoding(enc))
                ret = false;
          }
       }

       return ret;
    }

    private static boolean isValidMultiPartEncoding (String s) {
       if (s == null)
          return false;

       s = s.trim();

       if (s.equalsIgnoreCase("7bit") ||
           s.equalsIgnoreCase("8bit") ||
           s.equalsIgnoreCase("binary")) {
          return true;
       }

          // Use the first atom of the value as the encoding
       HeaderTokenizer h = new HeaderTokenizer(s, HeaderTokenizer.MIME);
       try {
          while (true) {
             HeaderTokenizer.Token tk = h.next();
             int tkType = tk.getType();
             if (tkType == HeaderTokenizer.Token.EOF)
                break;
             else if (tkType == HeaderTokenizer.Token.ATOM) {
                s = tk.getValue();
                break;
             }
          }
          if (s.equalsIgnoreCase("7bit") ||
              s.equalsIgnoreCase("8bit") ||
              s.equalsIgnoreCase("binary")) {
             return true;
          }
       }
       catch (javax.mail.internet.ParseException pe) {
          return false;
       }

       return false;
    }

    /**
     * Serialises one part with its headers. Content backed by a ReservationInputStream is passed
     * on as a stream together with the header map; anything else is written to bytes.
     */
    public static InputStreamDataSource getEnvelopeStream(MimePartData mpd)
        throws MimeDataException {
        try {
            // The part starts with empty headers, so only the stored headers, copied after
            // setContent, end up on it. Stored headers therefore override anything setContent
            // added.
            MimeBodyPart mbp   = new MimeBodyPart(new InternetHeaders(), null);

            IData hdrs         = mpd.getHeaders();
            String ctype       = getContentType(hdrs);

            if (ctype == null)
                throw new MimeDataException(MimeExceptionBundle.class,
                    MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");

            Object content     = mpd.getContent();
            IDataHashCursor idhc = hdrs.getHashCursor();

            if (mpd.isSMime())   // Special handling of signed/encrypted
                mbp.setContent(content, "text/smime");
            else
                mbp.setContent(content, ctype);

            while (idhc.next())
                mbp.setHeader(idhc.getKey(), (String)idhc.getValue());

            InputStreamDataSource dataSource = null;
            if(mbp.getContent() instanceof ReservationInputStream){
                InputStream is = (InputStream) mbp.getContent();

                Enumeration<Header> headerEnumeration = mbp.getAllHeaders();

                Map<String, String> headerMap = getHeaderMap(headerEnumeration);

                dataSource = new InputStreamDataSource((ReservationInputStream)is, ctype, headerMap);
            }else {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                mbp.writeTo(ba);
                dataSource = new InputStreamDataSource(ba.toByteArray(),ctype);
            }
            return dataSource;

        } catch (IOException ioe) {
           throw new MimeDataException(ioe.getMessage());
       } catch (MessagingException me) {
           throw new MimeDataException(me.getMessage());
       }
    }

    /**
     * Header names are used as map keys, so a repeated header keeps only its last value.
     */
    private static Map<String,String> getHeaderMap(Enumeration<Header> headerEnumeration) {
        Map<String,String> headerMap = new HashMap<String,String>();
        while (headerEnumeration.hasMoreElements()) {
            Header header = headerEnumeration.nextElement();

            headerMap.put(header.getName(), header.getValue());
        }

        return headerMap;
    }

    private static MimeBodyPart createBodyPart(MimeMessage msg) throws MessagingException {
        MimeBodyPart mbp = new MimeBodyPart();
        mbp.setDataHandler(msg.getDataHandler());
        Enumeration<Header> headerEnumeration = msg.getAllHeaders();
        while (headerEnumeration.hasMoreElements()) {
            Header header = headerEnumeration.nextElement();
            mbp.addHeader(header.getName(), header.getValue());
        }
        return mbp;
    }

    private static InputStream getEnvelopeInputStream(InputStreamDataSource ds)
        throws MimeDataException {
        try {
            if (ds.getBytes() != null)
                return new ByteArrayInputStream(ds.getBytes());
            if (ds.getMimeMessage() != null) {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                ds.getMimeMessage().writeTo(ba);
                return new ByteArrayInputStream(ba.toByteArray());
            }
            return ds.getInputStream();
        } catch (IOException ioe) {
            throw new MimeDataException(ioe.getMessage());
        } catch (MessagingException me) {
            throw new MimeDataException(me.getMessage());
        }
    }

    /***********************************************************************
     * Indicates if the Mime document is encrypted or not
     *
     * @param mimedata   The mime document
     *
     * @return  true if the Mime Data is of enveloped type false otherwise
     *
     **********************************************************************/
    public static boolean isEncrypted(Object mimedata) throws MimeDataException {
        IData headers  = getMimeHeader(mimedata);
        String content_type = getHeaderValue(headers, CTYPE_HDR);

         try
         {
            if (content_type == null)
                return false;

            ContentType ct     = new ContentType(content_type);
            String primType    = (ct.getPrimaryType()).toLowerCase();
            String subType     = (ct.getSubType()).toLowerCase();
            String bt          = ct.getBaseType();

            // pkcs7-mime is encrypted only when smime-type says enveloped-data. If the parameter
            // is absent, the content itself is parsed as a fallback, and any parse failure counts
            // as not encrypted.
            if (bt != null && primType.equalsIgnoreCase("application") &&
                 subType.length() > 0 && subType.lastIndexOf("pkcs7-mime") >= 0) {
                ParameterList pl = ct.getParameterList();
                String stype = (pl == null) ? null : pl.get("smime-type");
                if (stype != null && stype.equalsIgnoreCase("enveloped-data"))
                    return true;

                if (stype != null)   // Some other S/MIME type
                    return false;

                try {
                    InputStreamDataSource is = getEnvelopeStream(mimedata, -1, null);
                    String ctype             = getSMimeContentType(getEnvelopeInputStream(is));
                    if (ctype != null && ctype.equalsIgnoreCase("enveloped-data"))
                        return true;
                }
                catch (Exception e) {
                    return false;
                }
            }
            else if (bt.equalsIgnoreCase("application/octet-stream")) {
                ParameterList pl = ct.getParameterList();
                String name = pl == null ? null : pl.get("name");
                // Octet-stream parts are treated as S/MIME when the name or the disposition
                // filename ends in p7m, p7s or p7c. The match is case-sensitive.
                if (name != null && (name.endsWith("p7m") || name.endsWith("p7s") || name.endsWith("p7c")))
                    return true;

                // Get the content-disposition and check the filename
                String content_disp = getHeaderValue(headers, CDISP_HDR);
                if (content_disp != null) {
                    HeaderTokenizer h = new HeaderTokenizer(content_disp, HeaderTokenizer.MIME);
                    // Skips the disposition type token, so the remainder parses as a parameter
                    // list.
                    h.next();
                    String rem = h.getRemainder();
                    pl = new ParameterList(rem);
                    name = pl.get("filename");
                    if (name != null && (name.endsWith("p7m") || name.endsWith("p7s") || name.endsWith("p7c")))
                        return true;
                }
            }
        }
        catch (ParseException pe)
        {
           throw new MimeDataException(pe.getMessage());
        }

        return false;
    }

    /**********************************************************************
     * Indicates if the Mime document is signed or not
     *
     * @param mimedata   The mime document
     *
     * @return  true if the Mime Data is of signed type false otherwise
     *
     **********************************************************************/
    public static boolean isSigned(Object mimedata) throws MimeDataException {
        IData headers  = getMimeHeader(mimedata);
        if (headers == null)
            return false;
        String content_type = getHeaderValue(headers, CTYPE_HDR);
        if (content_type == null)
            return false;

         try
         {
            ContentType ct     = new ContentType(content_type);
            String bt          = ct.getBaseType();
            if (bt != null &&
                   bt.equalsIgnoreCase("multipart/signed"))
                return true;

            if (bt != null &&
                  bt.equalsIgnoreCase("application/pkcs7-mime")) {
                ParameterList pl = ct.getParameterList();
                String stype = (pl == null) ? null : pl.get("smime-type");
                if (stype != null) {
                    if (stype.equalsIgnoreCase("signed-data"))
                        return true;
                    else
                        return false; // Encrypted perhaps
                }

                // Without smime-type, the envelope is parsed. Unlike in isEncrypted, failures here
                // propagate as MimeDataException.
                InputStreamDataSource is = getEnvelopeStream(mimedata, -1, null);
                String ctype             = getSMimeContentType(getEnvelopeInputStream(is));
                if (ctype != null && ctype.equalsIgnoreCase("signed-data"))
                    return true;
            }
            return false;
        }
        catch (ParseException pe)
        {
           throw new MimeDataException(pe.getMessage());
        }
    }

    /**********************************************************************
     * Indicates if the Mime Data is of type Certs only
     *
     * @param mimedata   The mime document
     *
     * @return  true if the Mime Data is of Certs only type false otherwise
     *
     **********************************************************************/
    public static boolean isCertsOnly(Object mimedata) throws MimeDataException {
        IData headers  = getMimeHeader(mimedata);
        if (headers == null)
            return false;
        String content_type = getHeaderValue(headers, CTYPE_HDR);
        if (content_type == null)
            return false;

         try
         {
            ContentType ct     = new ContentType(content_type);
            String bt          = ct.getBaseType();

            if (bt != null &&
                  bt.equalsIgnoreCase("application/pkcs7-mime")) {
                ParameterList pl = ct.getParameterList();
                String stype = (pl == null) ? null : pl.get("smime-type");
                if (stype != null && stype.equalsIgnoreCase("certs-only"))
                    return true;
            }
            return false;
        }
        catch (ParseException pe)
        {
           throw new MimeDataException(pe.getMessage());
        }
    }

    /**********************************************************************
     * getSMimeContentType returns the content type specified for the S/MIME part
     *
     * @param obj    contains the S/MIME document as an InputStream
     *
     * @return  The smime content type or null if none is found
     *
     **********************************************************************/
    public static final String getSMimeContentType(Object obj)
        throws MimeDataException {

        Object content = null;
        Part smime_part;
        String contentType = null;

        // The full message with headers is tried first, and a bare body part second. Both parsers
        // read the same stream, so the second attempt sees only what the first left unread.
        if (obj != null && (obj instanceof InputStream)) {
            InputStream in_stream = (InputStream) obj;
            Properties props = System.getProperties();
            Session session  = Session.getDefaultInstance(props, null);

            // Try the full mime document with headers first
            try {
                smime_part = new MimeMessage(session, in_stream);
            }
            catch (Exception me) {
                try {
                    smime_part = new MimeBodyPart(in_stream);
                }
                catch (Exception e) {
                    throw new MimeDataException(MimeExceptionBundle.class,
                        MimeExceptionBundle.INPUT_DATA_BAD, "");
                }
            }

            try {
                content = smime_part.getContent();
            }
            catch (Exception e) {
                throw new MimeDataException(MimeExceptionBundle.class,
                    MimeExceptionBundle.COULD_NOT_GET_CONTENT, "");
            }

            // Signed content reports its own S/MIME type. Encrypted content always maps to
            // enveloped-data. Any other content gives null.
            if (content instanceof SignedContent) {
                SignedContent sc = (SignedContent) content;
                contentType = sc.getSMimeType();
            }
            else if (content instanceof EncryptedContent)
                contentType = "enveloped-data";
        }
        else
            throw new MimeDataException(MimeExceptionBundle.class,
                    MimeExceptionBundle.INVALID_OBJECT, "", obj.getClass().getName());

        return contentType;
    }
    /**********************************************************************
     * validateObject is used to validate a Mime Object  type
     *
     * @param object_in   The object to be checked for validity
     *
     * @throws MimeDataException    Problem encountered during operation
     *
     **********************************************************************/
    private static void validateObject(Object object_in) throws MimeDataException {

        if (object_in == null)
            throw new MimeDataException(MimeExceptionBundle.class,
                MimeExceptionBundle.NULL_MIME_OBJECT, "");

        if (!(object_in instanceof MimePartData) &&
             !(object_in instanceof MimeData))
            throw new MimeDataException(MimeExceptionBundle.class,
                MimeExceptionBundle.INVALID_OBJECT, "", object_in.getClass().getName());
    }

    public static String decodeHeader(String rawvalue) {
        if (rawvalue == null)
            return null;

            // Check to see if the data needs to be decoded
        if (rawvalue.indexOf("=?") == -1) {
            return rawvalue;
        } else {
            try {
                return EncUtil.decodeText(rawvalue);
            } catch (UnsupportedEncodingException ex) {
                return rawvalue;
            }
        }
    }

    public static void dumpIData(String msg, IData idata) {
        System.err.println("");
        System.err.println(msg);
        IDataCursor idhc = idata.getCursor();
        while (idhc.hasMoreData()) {
            idhc.next();
            String key = idhc.getKey();
            String value = (String) idhc.getValue();
            System.err.println(key + " : " + value);
        }
        idhc.destroy();
    }

    /**
     * Releases the TSpace reservation held by the content of the given body part.
     * @param object_in - the incoming mime data object
     * @return true if the reservation was released
     */
     public static boolean releaseReferenceInTSpace(Object object_in, int index, String cid) throws MimeDataException {

          validateObject(object_in);

          // Uses the default sstream, so an S/MIME part returns an envelope data source, not a
          // stream, and nothing is released.
          Object o = getBodyPartContent(object_in, index, cid);

          boolean deleted = false;

          // Content that is not a stream, or a part that is not found, returns false without
          // error. A plain InputStream throws INVALID_OPERATION_NOT_TSPACE.
          if(o instanceof InputStream){
              InputStream inputStream = (InputStream)o;
              if(inputStream instanceof ReservationInputStream) {
                   ((ReservationInputStream) inputStream).getReservation().removeReference();

                   try {
                        inputStream.close();
                   } catch (IOException e) {
                        throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.EXCEPTION, e.getLocalizedMessage());
                   }
                   deleted = ((ReservationInputStream) inputStream).getReservation().releaseResource();
                   if (!deleted) {
                        JournalLogger.logError(3, 9999, 0, MimeExceptionBundle.TSPACE_NOT_RELEASED);
                        throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.EXCEPTION, MimeExceptionBundle.TSPACE_NOT_RELEASED);
                   }
                   JournalLogger.logDebugPlus(3, 9999, 0, "Cleared reference in TSpace");
              }else{
                   JournalLogger.logError(9999, 0, MimeExceptionBundle.INVALID_OPERATION_NOT_TSPACE);
                   throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.EXCEPTION, MimeExceptionBundle.INVALID_OPERATION_NOT_TSPACE);
              }
          }
          return deleted;
     }
}
