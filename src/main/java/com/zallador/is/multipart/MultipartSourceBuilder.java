package com.zallador.is.multipart;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.net.mime.MimeData;
import com.wm.net.mime.MimeDataException;
import com.wm.net.mime.MimeDataUtil;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeUtility;

/**
 * Builds a multipart body: set its content type, add the parts in order, then build. A
 * multipart/form-data or multipart/mixed body (buildSource) names each part in a
 * Content-Disposition header (with the file name of a file part); a multipart/related body
 * (buildSourceForMultipartRelatedContent) names each part in its Content-ID. The result is the
 * MIME document of the body: its bytes, or for content too large to hold, the message itself;
 * its content type carries the boundary.
 */
public class MultipartSourceBuilder
{
    private String contentType;
    /**
     * Parts go into the body in the order they were added.
     */
    private final List<MultipartSinglePart> parts = new ArrayList<MultipartSinglePart>();

    private MultipartSourceBuilder()
    {
    }

    public static MultipartSourceBuilder create()
    {
        return new MultipartSourceBuilder();
    }

    /**
     * Sets the content type of the body, for example "multipart/form-data".
     */
    public MultipartSourceBuilder setContentType(String contentType)
    {
        // Rejects null and "" here; checkSubType checks again because a build may come without
        // this call.
        RequiredParam.notNullOrEmpty(contentType, new String[] { "Content type" }, CoderExceptionBundle.MULTIPART_MISSING_INPUT);
        this.contentType = contentType;
        return this;
    }

    /**
     * Adds a part holding text, with extra headers (may be null). The text is written in the
     * charset mimeType names, else in UTF-8; mimeType itself is kept as given ("text/plain;
     * charset=UTF-8" when none is given).
     */
    public MultipartSourceBuilder addStringPart(String name, String value, String mimeType, Map<String, String> headers)
    {
        RequiredParam.notNullOrEmpty(name, new String[] { "Part name" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
        RequiredParam.notNull(value, new String[] { "Part content" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
        // Null or "" falls back to UTF-8 text; a given type without a charset is kept as it is,
        // while its text is still written in UTF-8.
        ContentType ct = ContentType.parse(mimeType == null || mimeType.isEmpty() ? "text/plain; charset=UTF-8" : mimeType);
        Charset cs = (ct.getCharSet() == null) ? StandardCharsets.UTF_8 : ct.getCharSet();
        // The bytes are encoded once, here: "héllo" in UTF-8 gives 6 bytes, and the part reports
        // that length.
        add(new FieldContent(name, value.getBytes(cs), ct), headers);
        return this;
    }

    /**
     * Adds a part with the data of the stream, which is read here.
     */
    public MultipartSourceBuilder addStreamPart(String name, InputStream content, String mimeType)
    {
        RequiredParam.notNullOrEmpty(name, new String[] { "Part name" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
        RequiredParam.notNull(content, new String[] { "Part content" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
        // Without a type the part is "application/octet-stream".
        ContentType ct = ContentType.parse(mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType);
        // The whole stream is read into memory now and left open; an IOException becomes a
        // MultipartBuilderException.
        add(new FieldContent(name, readAll(content), ct), null);
        return this;
    }

    /**
     * Adds a file: a part with the data and the file name it is sent under.
     */
    public MultipartSourceBuilder addFilePart(String name, String fileName, byte[] content, String mimeType)
    {
        RequiredParam.notNullOrEmpty(name, new String[] { "Part name" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
        RequiredParam.notNull(content, new String[] { "Part content" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
        // Only the name and the data are checked; fileName and mimeType are passed on as given,
        // null included.
        ByteArrayPartContent file = new ByteArrayPartContent(content, fileName, mimeType);
        file.setName(name);
        add(file, null);
        return this;
    }

    private void add(PartContent content, Map<String, String> headers)
    {
        parts.add(new MultipartSinglePart(content, headers));
    }

    /**
     * Builds a multipart/form-data or multipart/mixed body.
     */
    public MimeDataUtil.InputStreamDataSource buildSource()
    {
        String subType = checkSubType();
        // subType is already lower case, so "multipart/Form-Data" is accepted as "form-data".
        if (!subType.equals("form-data") && !subType.equals("mixed"))
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_INVALID_SUBTYPE, subType);
        MimeData mimeData = newDocument(subType);
        // The boundary is the one given in contentType, so every part is written with the value
        // the body's header announces.
        String boundary = MultiPartProcessorUtils.getCDParams(contentType).get("boundary");
        for (MultipartSinglePart part : parts)
            MimeDataUtilWrapper.addBodyPart(part, mimeData, boundary);
        return build(mimeData);
    }

    /**
     * Builds a multipart/related body whose type is application/vnd.zallador.json+binary.
     */
    public MimeDataUtil.InputStreamDataSource buildSourceForMultipartRelatedContent()
    {
        String subType = checkSubType();
        // Besides the subtype, the type parameter must be one isSupportedMultipartRelatedType
        // accepts.
        if (!subType.equals("related") || !MultiPartProcessorUtils.isSupportedMultipartRelatedType(contentType))
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_RELATED_UNSUPPORTED_TYPE);
        MimeData mimeData = newDocument(subType);
        String boundary = MultiPartProcessorUtils.getCDParams(contentType).get("boundary");
        for (MultipartSinglePart part : parts)
            MimeDataUtilWrapper.addMultipartRelatedBodyPart(part, mimeData, boundary);
        return build(mimeData);
    }

    /**
     * Checks the content type first, then that parts exist, then the "multipart/" prefix, and
     * reports the first that fails.
     */
    private String checkSubType()
    {
        RequiredParam.notNullOrEmpty(contentType, new String[] { "Content type" }, CoderExceptionBundle.MULTIPART_MISSING_INPUT);
        if (parts.isEmpty())
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_MISSING_INPUT, new String[] { "Parts" });
        // "Multipart/Mixed ; boundary=ab" gives "multipart/mixed", from which the subtype "mixed"
        // is returned.
        String base = contentType.split(";")[0].trim().toLowerCase(Locale.ROOT);
        if (!base.startsWith("multipart/"))
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_INVALID_SUBTYPE, base);
        return base.substring("multipart/".length());
    }

    private MimeData newDocument(String subType)
    {
        IData headers = IDataFactory.create();
        IDataCursor c = headers.getCursor();
        // The header holds the full contentType as given, parameters and boundary included.
        c.insertAfter("Content-Type", contentType);
        c.destroy();
        try {
            return (MimeData) MimeDataUtil.createMimeMessage(null, subType, headers);
        } catch (MimeDataException e) {
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_BUILDER_FAILED, e);
        }
    }

    private static MimeDataUtil.InputStreamDataSource build(MimeData mimeData)
    {
        try {
            MimeDataUtil.InputStreamDataSource source = MimeDataUtil.getEnvelopeStream(mimeData, -1, null, null, true);
            // the Content-Type comes folded from the MIME header; it is wanted on one line
            if (source.getBytes() != null)
                return new MimeDataUtil.InputStreamDataSource(source.getBytes(), MimeUtility.unfold(source.getContentType()));
            // Without bytes the source is returned as it came, its Content-Type left folded.
            return source;
        } catch (MimeDataException e) {
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_BUILDER_FAILED, e);
        }
    }

    private static byte[] readAll(InputStream in)
    {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new MultipartBuilderException(CoderExceptionBundle.MULTIPART_BUILDER_FAILED, e);
        }
    }

    /**
     * A part that is a plain field: it has no file name.
     */
    private static final class FieldContent extends AbstractPartContent
    {
        private final byte[] data;

        /**
         * The name goes into the field inherited from AbstractPartContent.
         */
        FieldContent(String name, byte[] data, ContentType contentType)
        {
            super(contentType);
            this.name = name;
            this.data = data;
        }

        public String getFileName()
        {
            return null;
        }

        public long getContentLength()
        {
            // Counts encoded bytes, not characters.
            return data.length;
        }

        public InputStream getStream()
        {
            // A new stream on each call, so the data can be read more than once.
            return new java.io.ByteArrayInputStream(data);
        }
    }
}
