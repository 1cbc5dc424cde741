/*
 * Turns a Values document into a multipart/related message and back. On encode, a JSON coder
 * writes the document as a root JSON part and hands back a map from content ID to binary stream;
 * each entry becomes its own octet-stream part and is also listed in X-href headers on the root
 * part. The built result is either handed on as a MimeMessage through the data or written to the
 * stream as bytes. On decode, the superclass parses the body into a "parts" entry, the first part
 * is checked as the JSON root, and the streams of all parts are given to the JSON coder to resolve
 * its binary references.
 */
package com.wm.util.coder;

import com.zallador.is.multipart.MultipartParsedContent;
import com.zallador.is.multipart.MultipartProcessorException;
import com.zallador.is.multipart.MultipartSourceBuilder;
import com.zallador.util.IDataMap;
import com.wm.net.mime.MimeDataUtil;
import com.wm.util.Values;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

public class MultipartRelatedCoder extends MultipartCoder {

	@Override
	public void encode(OutputStream os, Values data) throws IOException {

		MultipartSourceBuilder msb = MultipartSourceBuilder.create();
		// The type parameter names the MIME type of the root part, matching the content type given
		// to the rootjson part below.
		msb.setContentType("multipart/related;type=application/vnd.zallador.json+binary");

		IDataJSONCoderWithBinaryDataSupport iDataJSONCoder = new IDataJSONCoderWithBinaryDataSupport();
		ByteArrayOutputStream jsonStream = new ByteArrayOutputStream();
		// Encoding must run before getBinaryContentMap below, which reads the map from this same
		// coder instance.
		iDataJSONCoder.encode(jsonStream, data);

		Map<String, InputStream> binaryContentMap = iDataJSONCoder.getBinaryContentMap();
		Map<String, String> cutsomHeaders = createCustomHeadersMap(binaryContentMap);

		// The root part is added first; decode rejects any message whose first part is not
		// rootjson with this content type.
		msb.addStringPart("rootjson", jsonStream.toString(), "application/vnd.zallador.json+binary", cutsomHeaders);
		// One octet-stream part is added per content ID, named by that ID, in the map's iteration
		// order.
		for (String contentId : binaryContentMap.keySet()) {
			msb.addStreamPart(contentId, binaryContentMap.get(contentId), "application/octet-stream");
		}

		MimeDataUtil.InputStreamDataSource output = msb.buildSourceForMultipartRelatedContent();

		if (output != null) {

			MimeMessage mimeMessage = output.getMimeMessage();
			// With a MimeMessage, nothing is written to os; instead the message and a
			// sendChunkedResponse flag are put into an IDataMap built on data.
			if (mimeMessage != null) {
				IDataMap dataMap = new IDataMap(data);
				dataMap.put("sendChunkedResponse", true);
				dataMap.put("mimeMessage", mimeMessage);
			} else if (output.getBytes() != null) {
				os.write(output.getBytes());
			} else {
				throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_RELATED_PROCESSING_ERROR);
			}
		}

		// Also reached when the builder returned null, in which case nothing was written before
		// the flush.
		os.flush();

	}

	
	/**
	 * Builds one header per content ID, keyed X-href for the first and X-href1, X-href2 and so on
	 * after it, each valued as the ID with every underscore turned into a slash, then '=', then
	 * the raw ID. For IDs "doc_file" and "img" this gives X-href "doc/file=doc_file" and X-href1
	 * "img=img"; an empty map gives no headers.
	 */
	private Map<String, String> createCustomHeadersMap(Map<String, InputStream> binaryContentMap){
		
		Map<String, String> headersPart = new LinkedHashMap<String, String>();
		
		int i = 0;
		for (String contentId : binaryContentMap.keySet()) {
			if(i == 0){
				headersPart.put("X-href", contentId.replaceAll("_", "/") + "=" + contentId);
			}else{
				headersPart.put("X-href"+i, contentId.replaceAll("_", "/") + "=" + contentId);
			}
			i++;
		}
		
		return headersPart;
	}
	
	/**
	 * @param is
	 *            - InputStream with the multipart related request
	 * @param contentType
	 *            - Content-Type header from the request
	 * @param contentLength
	 *            - Content-Length header from the request
	 * @return the root JSON part decoded as Values, with binary parts resolved
	 * @throws IOException
	 */
	@Override
	public Values decode(InputStream is, String contentType, int contentLength) throws IOException {
		Values val = super.decode(is, contentType, contentLength);
		IDataMap map = new IDataMap(val);
		MultipartParsedContent multipartParsedContent = (MultipartParsedContent) map.get("parts");
		// Validation guarantees a non-empty list whose first part is rootjson, which the get(0)
		// below relies on.
		validateMultipartRelatedRequest(multipartParsedContent);

		List<MultipartParsedContent.PartContent> partsList = multipartParsedContent.getParts();
		MultipartParsedContent.PartContent firstPart = partsList.get(0);

		// part name -> part content stream, for every part
		Map<String, InputStream> binaryContentMap = new LinkedHashMap<String, InputStream>();

		// The root part is included too; a repeated part name keeps the later stream at the
		// earlier position.
		for (MultipartParsedContent.PartContent partContent : multipartParsedContent.getParts()) {
			binaryContentMap.put(partContent.getPartNameKey(), partContent.getPartContent());
		}
		
		// the first part holds the root JSON, which refers to the binary parts
		InputStream jsonBinaryStream = firstPart.getPartContent();

		IDataJSONCoderWithBinaryDataSupport iDataJSONCoderWithFileHandling = new IDataJSONCoderWithBinaryDataSupport();
		// The map must be set before decode so that references in the JSON can be resolved to part
		// streams.
		iDataJSONCoderWithFileHandling.setBinaryContentMap(binaryContentMap);
		return Values.use(iDataJSONCoderWithFileHandling.decode(jsonBinaryStream));
	}

	private void validateMultipartRelatedRequest(MultipartParsedContent multipartParsedContent) {

		List<MultipartParsedContent.PartContent> partsList = multipartParsedContent.getParts();

		if (partsList == null || partsList.size() == 0) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_RELATED_INVALID_PAYLOAD);
		}

		MultipartParsedContent.PartContent firstPart = partsList.get(0);

		// Name and content type are compared case-insensitively, and the name is checked first, so
		// a wrong name reports the root error even when the type is also wrong.
		if (!firstPart.getPartNameKey().equalsIgnoreCase("rootjson")) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_RELATED_INVALID_ROOT);
		}

		if (!firstPart.getContentType().equalsIgnoreCase("application/vnd.zallador.json+binary")) {
			throw new MultipartProcessorException(CoderExceptionBundle.MULTIPART_RELATED_UNSUPPORTED_ROOT_MIMETYPE);
		}

	}

	@Override
	public String getContentType() {
		// Returns the bare type, without the type parameter that encode sets on the message.
		return "multipart/related";
	}

}
