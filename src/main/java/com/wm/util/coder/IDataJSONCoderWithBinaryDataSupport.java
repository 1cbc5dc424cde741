/*
 * Moves binary values out of the JSON text during encode and back in during decode. Encode stores
 * each byte array, stream or reader as an InputStream in binaryContentMap under an id built from
 * its JSON path, and writes "cid:" plus that id. Decode replaces such strings with the mapped
 * stream. The map must hold the content before decode, either from an earlier encode on this coder
 * or through setBinaryContentMap.
 */
package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonGenerator;
import com.zallador.is.util.IOUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.input.ReaderInputStream;

public class IDataJSONCoderWithBinaryDataSupport extends IDataJSONCoder{
	
	/**
	 * Insertion order follows the order in which encode meets binary values.
	 */
	private Map<String, InputStream> binaryContentMap = new LinkedHashMap<String, InputStream>();
	
	public Map<String, InputStream> getBinaryContentMap() {
		return binaryContentMap;
	}
	
	public void setBinaryContentMap(Map<String, InputStream> contentMap) {
		this.binaryContentMap = contentMap;
	}

	@Override
	protected Object handleStringDataDuringDecode(String valueString) throws IOException {
		 Object newString = null;
		 // A "cid:" string with no mapped content falls back to escaping like any other string.
		 if (valueString.startsWith("cid:")) {
			newString = getAssociatedBinaryContent(valueString);
		 }
		 /*
		  * If there was no mapped content, still do this
		  */
		 return null != newString ? newString : escapeSpecialChars(valueString);
	}
	
	protected InputStream getAssociatedBinaryContent(String ref) throws IOException {
		String contentID = ref.replaceFirst("cid:", "");
		return getBinaryContentMap().get(contentID);
	}

	@Override
	protected void handleBinaryDataDuringEncode(Object value, JsonGenerator jg) throws IOException {
	     Object is=null;
	     if(value instanceof byte[]){
	        ByteArrayInputStream bis = new ByteArrayInputStream((byte[])value);
	        is = IOUtil.copyStream(bis);
	     }else if(value instanceof InputStream){
	        is=(InputStream)value;
	     }else if(value instanceof BufferedReader){
	    	BufferedReader br=(BufferedReader) value;
	    	is=new ReaderInputStream(br, Charsets.UTF_8);
	     }
		 // For path /order/items/0 the id is "_order_items_0".
		 String contentId = jg.getOutputContext().pathAsPointer(false).toString().replaceAll("/", "_");
		 ((Map) binaryContentMap).put(contentId, is);
		 jg.writeString("cid:"+contentId);
	}
}
