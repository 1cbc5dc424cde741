/*
 * Static helpers that add one MultipartSinglePart to a MimeData message through
 * MimeDataUtil.addBodyPart, passing the part's MIME type string, stream and headers. addBodyPart
 * adds a form-data Content-Disposition built from the part name and optional file name, while
 * addMultipartRelatedBodyPart sets Content-ID to the part name instead. A MimeDataException from
 * the library is rethrown as MultipartBuilderException.
 */
package com.zallador.is.multipart;

import com.zallador.util.IDataMap;
import com.wm.net.mime.MimeData;
import com.wm.net.mime.MimeDataException;
import com.wm.net.mime.MimeDataUtil;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.resources.CoderExceptionBundle;

import java.io.InputStream;
import java.util.Map;

class MimeDataUtilWrapper {
    
	public static final String CONTENT_DISPOSITION = "Content-Disposition";

	public static final String FORM_DATA = "form-data; name=";

	private MimeDataUtilWrapper() {
	}

	public static void addBodyPart(MultipartSinglePart part, MimeData mimeData, String boundary) {
		// Delegate to MimeDataUtil to write the body part out
		String mimeType = part.getContent().getMimeTypeString();
		InputStream inStream = part.getContent().getStream();

		Map<String, String> headers = part.getHeaders();
		// The part headers go into an IDataMap, so one more header can be added before it is
		// handed over as IData.
		IDataMap headersMap = new IDataMap(headers);

		String fileName = part.getContent().getFileName();
		//Adding body part and the content disposition header
		headersMap.put( MimeDataUtilWrapper.CONTENT_DISPOSITION, getCDHeader(part.content.getName(), fileName ) );
		try {
		    com.wm.net.mime.MimeDataUtil.addBodyPart( mimeData, inStream, mimeType, null, null, true, true, headersMap.getIData(), false );
        } catch( MimeDataException e ) {
			// MultipartBuilderException needs no throws clause on this method, so the checked
			// library failure leaves it unchecked.
			throw new MultipartBuilderException( CoderExceptionBundle.MULTIPART_BUILDER_FAILED, e );
        }
	}

	public static void addMultipartRelatedBodyPart(MultipartSinglePart part, MimeData mimeData, String boundary) {
		// Delegate to MimeDataUtil to write the body part out
		String mimeType = part.getContent().getMimeTypeString();
		InputStream inStream = part.getContent().getStream();

		Map<String, String> headers = part.getHeaders();
		// Content-ID carries the part name in place of a Content-Disposition header.
		IDataMap headersMap = new IDataMap(headers);

		//Adding body part and the Content-ID header
		headersMap.put( "Content-ID", part.content.getName() );
		try {
			com.wm.net.mime.MimeDataUtil.addBodyPart( mimeData, inStream, mimeType, null, null, true, true, headersMap.getIData(), false );
		} catch( MimeDataException e ) {
			throw new MultipartBuilderException( CoderExceptionBundle.MULTIPART_BUILDER_FAILED, e );
		}
	}

	/**
	 * The name must pass RequiredParam.notNullOrEmpty first. For name "doc" and file "a.txt" the
	 * result is "form-data; name=doc; filename=a.txt", with both values inserted exactly as given;
	 * an empty file name leaves out the filename parameter.
	 */
	private static String getCDHeader(String name, String fileName) {
		RequiredParam.notNullOrEmpty(name, new String[] { "part name" }, CoderExceptionBundle.MULTIPART_PART_MISSING_INPUT);
		if (!ValidationsUtil.isNullOREmpty(fileName)) {
			String fileHeader = "; filename=".concat(fileName);
			return FORM_DATA.concat(name).concat(fileHeader);
		} else {
			return FORM_DATA.concat(name);
		}
	}

}
