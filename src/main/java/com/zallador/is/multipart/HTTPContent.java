/*
 * Reads the parts of an HTTP multipart request one at a time. The constructor validates the
 * content type, declared size and boundary. It then either wraps the request stream in a
 * SourceInputStream that scans for the boundary or, with useMime, leaves parsing to a MIME message
 * that MimeDataUtil builds later. Callers call load repeatedly: load uses skipToNextContent to
 * advance, and skipToNextContent calls prepareMultipartContent to turn the part headers into a
 * MultipartContent. The fields content, isTraversed and endOfPart and the part counters carry the
 * cursor between calls, so one instance makes a single forward pass over one request.
 */
package com.zallador.is.multipart;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.net.mime.MimeDataUtil;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * This class provides support for reading HTTP multipart/* Content
 * 
 */
public class HTTPContent {

//variables
	/**
	 * The maximum content length and the maximum header buffer size are used to guard against Denial of Service Attack. 
	 * These values are in Bytes and configurable.
	 * If the content length property is not specified then there will be no check for the size of the request.
	 */
	
	private static final String MAX_ALLOWED_CONTENT_LENGTH = "watt.server.multipart.request.maxContentAllowed";
	/**
	 * With the default of 0 the size check in the constructor is skipped, because that check
	 * requires maxSize > 0.
	 */
	private static final int MAX_ALLOWED_CONTENT_LENGTH_DEFAULT = 0;
	private int maxSize = Config.getPositiveIntProperty(MAX_ALLOWED_CONTENT_LENGTH_DEFAULT, MAX_ALLOWED_CONTENT_LENGTH);
	
	private static final String MAX_ALLOWED_HEADER_LENGTH = "watt.server.multipart.request.maxHeaderBuffer";
	private static final int MAX_ALLOWED_HEADER_LENGTH_DEFAULT = 40 * 1024;
	/**
	 * Caps the bytes readHeaderString may consume for one part's headers. The default is 40 * 1024
	 * = 40960 bytes.
	 */
	private int maxHeaderBuffer = Config.getPositiveIntProperty(MAX_ALLOWED_HEADER_LENGTH_DEFAULT, MAX_ALLOWED_HEADER_LENGTH);

    private String headerEncoding = EncUtil.getNetEncoding();

    private InputStream parentStream;
	private SourceInputStream partInput = null;
	/**
	 * skipToNextContent polls the first two bytes (the leading CR LF) off this deque and puts them
	 * back in a finally block.
	 */
	private final Deque<Byte> boundary;
	private MultipartContent content;
	/**
	 * isTraversed marks a part that has been prepared and not yet returned by load. Once endOfPart
	 * is set, skipToNextContent returns false at once.
	 */
	private boolean isTraversed, endOfPart, useMime;
	private String contentType;

    Object mimeMessage;
    /**
     * Part count of the MIME message, set only on the useMime path. It stays 0 on the stream path,
     * so the limit check in load is skipped there.
     */
    int noOfParts;
    /**
     * Index of the part that prepareMultipartContent reads from the MIME message.
     */
    int noOfPartsTraversed;

	HTTPContent(MultipartRequest multipartCtx, boolean useMime) throws MultipartProcessorException {

		this.useMime = useMime;
		contentType = multipartCtx.getContentType();

		// Checks run in order: multipart at all, then a supported subtype, then the related-type
		// restriction, then size. The first failure decides the exception.
		if (!MultiPartProcessorUtils.isMultipartContent(multipartCtx.getContentType())) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_INVALID_CTYPE, new Object[] { contentType });
		}

		if (MultiPartProcessorUtils.isUnSupportedSubType(multipartCtx.getContentType())) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_UNSUPPORTED_CTYPE, new Object[] { contentType, "multipart/form-data", "multipart/mixed", "multipart/related" });
		}

		if (MultiPartProcessorUtils.isMultipartRelated(multipartCtx.getContentType())
				&& !MultiPartProcessorUtils.isSupportedMultipartRelatedType(multipartCtx.getContentType())) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_RELATED_UNSUPPORTED_TYPE);
		}

		// Uses the declared content length, so maxSize 1000 with a declared length of 1500 fails
		// here before any body bytes are read.
		if (this.maxSize > 0 && multipartCtx.getContentLength() > this.maxSize) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_SIZE_LIMIT_EXCEEDED, new Object[] { multipartCtx.getContentLength(), this.maxSize });
		}

		// A request charset, trimmed, replaces the server net encoding for decoding part headers.
		// A null charset keeps the default.
		this.headerEncoding = Optional.ofNullable(multipartCtx.getCharacterEncoding())
				                      .map(v -> multipartCtx.getCharacterEncoding().trim())
				                      .orElse(this.headerEncoding);

		this.boundary = Optional.ofNullable(MultiPartProcessorUtils.getBoundaryValue(contentType))
				               .orElseThrow(() -> new MultipartProcessorException(CoderExceptionBundle.MULTIPART_NO_BOUNDARY));

		parentStream = multipartCtx.getInputStream();

		// On the useMime path MimeDataUtil reads parentStream, so partInput stays null and the
		// stream-only code below must not run.
		if(!useMime) {
            this.partInput = new SourceInputStream(parentStream, boundary);
        }
	}

	/**
	 * Closes the body of the last prepared part, if any, before the cursor moves on.
	 */
	private void discardPreviousContent() throws IOException {
		if (this.content != null) {
			this.content.getBodyPart().close();
		}
	}

	/**
	 * Returns true when a part is ready. On the stream path it drops CR LF from the boundary and
	 * drains the current segment. It then moves the cursor past the boundary and reads two bytes:
	 * CR LF means a part follows, and any other pair sets endOfPart.
	 */
	public boolean skipToNextContent() throws IOException {
		if (this.endOfPart) {
			return false;
		}

		if (useMime) {
            // The MIME message is built once, on the first call, and its part count then bounds
            // load.
            if (this.mimeMessage == null) {
                this.mimeMessage = com.wm.net.mime.MimeDataUtil.createMimeMessage(this.parentStream, this.contentType, null);
                this.noOfParts = com.wm.net.mime.MimeDataUtil.getNumParts(this.mimeMessage);
            }
            return prepareMultipartContent();

		} else {
			//a part that was prepared but not yet loaded is not skipped
			if (!this.isTraversed) {
				discardPreviousContent();
				byte firstByte, secondByte;
				try {
					// remove the extra \r\n as it should not be considered as the boundary start
					this.boundary.poll();
					this.boundary.poll();
					this.partInput.setBoundaryLength(boundary.size());
					this.discardPreamble();
					// Advances the cursor by the boundary length measured without the CR LF, that
					// is, past the delimiter just reached.
					this.partInput.cr.setCursor(Integer.sum(this.partInput.cr.getCursor(),this.partInput.getBoundaryLength()));
					firstByte = this.partInput.cr.getCurrent();
					secondByte = this.partInput.cr.getCurrent();
				 }  finally {
				 		//restore the leading \r\n of the boundary
					this.partInput.setBoundaryLength(this.boundary.size());
					// CR must end up in front of LF, so LF is pushed first and CR second.
					this.boundary.addFirst((byte) '\n');
					this.boundary.addFirst((byte) '\r');
				 }

                // suspected end of multipart data check
				if( firstByte == '\r' && secondByte == '\n' ) {
					return prepareMultipartContent(); //there is content available
				}
				this.endOfPart = true;
				return false;
			}
			return true;
		}
	}

    private boolean prepareMultipartContent() throws IOException {
        // An AtomicReference lets the lambda below fill the map and lets the stream branch replace
        // it.
        AtomicReference<Map<String,String>> headers = new AtomicReference<>(new HashMap<>());
		InputStream partContent = null;

        if (useMime) {

            IData headersIData = com.wm.net.mime.MimeDataUtil.getBodyPartHeader(this.mimeMessage, this.noOfPartsTraversed, null, false);
            IDataMap values = new IDataMap(headersIData);
            // Only the three names read below are lower-cased, because the later lookups use those
            // exact keys; all other names keep their case.
            values.forEach((key, value) -> {

                if(key != null){
                    if(key.equalsIgnoreCase("content-disposition")){
                        key = "content-disposition";
                    }

                    if(key.equalsIgnoreCase("content-type")){
                        key = "content-type";
                    }

                    if(key.equalsIgnoreCase("content-length")){
                        key = "content-length";
                    }
                }

                headers.get().put(key, value.toString());
            });

            partContent = (InputStream) com.wm.net.mime.MimeDataUtil.getBodyPartContent(this.mimeMessage, this.noOfPartsTraversed, null);

            // The counter advances here only once it is past 0; at 0, load advances it.
            if(this.noOfPartsTraversed > 0){
                this.noOfPartsTraversed++;
            }

        } else {
            headers.set(MultiPartProcessorUtils.getAllHeaders(this.readHeaderString()));
        }

		String contentDisposition = headers.get().get("content-disposition");
        // Every header except disposition, type and length is passed on unchanged as an extra
        // header.
        Map<String, String> unProcessedHeaders = headers.get()
                                                        .entrySet()
                                                        .stream()
                                                        .filter(map -> !map.getKey().equalsIgnoreCase("content-disposition") && !map.getKey().equalsIgnoreCase("content-type") && !map.getKey().equalsIgnoreCase("content-length"))
                                                        .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        String fileName = MultiPartProcessorUtils.getUploadedFileName(contentDisposition);
        String partName = MultiPartProcessorUtils.getSinglePartName(contentDisposition);
		if (partName == null && MultiPartProcessorUtils.isMultipartRelated(this.contentType)) {
			// Looked up with the exact key "Content-ID". Unlike the three names above, this key is
			// not normalised.
			partName = headers.get().get("Content-ID");
		}
		if (partName != null) {
            if(useMime) {
                content = new MultipartContent(fileName, partName, headers.get().get("content-type"), getContentLength(headers.get().get("content-length")), partContent, unProcessedHeaders);
            } else {
                content = new MultipartContent(fileName, partName, headers.get().get("content-type"), getContentLength(headers.get().get("content-length")),this.partInput, unProcessedHeaders);
				// Marks the part as prepared, so the next skipToNextContent returns true without
				// skipping its unread body.
				this.isTraversed = true;
            }
			return true;
		}
		return false;
	}

	/**
	 * Missing or non-numeric values become -1: "42" gives 42, while null or "4x" gives -1.
	 */
	private long getContentLength(String contentLength) {

		try {
			return Long.parseLong(contentLength);

		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Returns the next part, or null when none remain. With useMime it stops once the counter
	 * reaches noOfParts; on the stream path only skipToNextContent ends the sequence.
	 */
	public MultipartContent load() throws IOException {

		if ((this.noOfParts > 0) && (this.noOfPartsTraversed >= this.noOfParts)) {
			return null;
		}

		if ((this.noOfPartsTraversed == 0) && (this.content != null)) {
			this.noOfPartsTraversed++;
			isTraversed = false;
			return this.content;
		}

		if (!skipToNextContent()) {
			return null;
		}

		if (endOfPart) {
			throw new NoSuchElementException(" Stream ended unexpectedly");
		}

		isTraversed = false;
        return this.content;
    }



	/**
	 * Reads the headers of the current part up to and including the empty line that ends them
	 * @return {@link String}
	 * @throws IOException
	 */
	public String readHeaderString() throws IOException {
		@SuppressWarnings("resource")
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int size = 0;
		int i = 0;
		byte[] headerSeparator = { 0x0D, 0x0A, 0x0D, 0x0A };

		// Scans byte by byte for CR LF CR LF and resets the match index on any other byte, so CR
		// LF x resets it to 0. The separator bytes stay in the returned text.
		for (; i < headerSeparator.length;) {
			byte b = this.partInput.cr.getCurrent();
			size++;
			// Every byte counts toward the cap, separator included, and exceeding it throws.
			if (size > maxHeaderBuffer) {
				throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_HEADER_BUFFER_EXCEEDED, new Object[] { maxHeaderBuffer });
			}
			if (b == headerSeparator[i]) {
				i++;
			} else {
				i = 0;
			}
			baos.write(b);
		}

		// With no header encoding the header bytes are still consumed, but an empty string is
		// returned.
		if (ValidationsUtil.isNullOREmpty(this.headerEncoding)) {
			return "";
		}

		// Maps the MIME charset name to its Java name; if there is no match, the JVM default
		// charset is used.
		String encoding = EncodingNames.getJavaName(this.headerEncoding);

		encoding = ValidationsUtil.isNullOREmpty(encoding) ? Charset.defaultCharset().displayName() : encoding;

		return baos.toString(encoding);
	}

	/**
	 * Method to discard the preamble or empty parts present as part of multipart request
	 * @throws IOException
	 */
	private void discardPreamble() throws IOException
	{


		// Reads a PartContentStream over the source in 32 KiB chunks and throws the bytes away;
		// skipToNextContent then measures the boundary from where this stream stopped.
		SourceInputStream.PartContentStream input = this.partInput.new PartContentStream();

		try {
			// skip the stream
			input.resetPartStreamCursor();

			// get the buffer size
			int bufferSize = 1024 * 32;

			if (input.markSupported()) {
				input.mark(0);
			}

			byte[] buffer = new byte[bufferSize];

			while (input.read(buffer) != -1)
				;

			buffer = null;

			// A failure in reset is swallowed, so draining still counts as done.
			if (input.markSupported()) {
				try {
					input.reset();

				} catch (Exception e) {
					// could not obtain buffer
				}
			}
		} finally {
			// Closed in finally, so the stream is released even when a read throws.
			input.close();
			input = null;
		}
	}

}
