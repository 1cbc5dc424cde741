package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codes IData as the XML files in which configuration and class lists are kept. The format is
 * that of XMLCoder (record, value, array, number ... elements) under the root element
 * IDataXMLCoder, written in UTF-8.
 */
public class IDataXMLCoder extends IDataCoder {

    /** The root element of the files. */
    public static final String ROOT_TAG = "IDataXMLCoder";

    public IDataXMLCoder() {
    }

    public String getContentType() {
        return "text/xml";
    }

    /**
     * Writes the IData as an XML document; null writes an empty record.
     */
    public void encode(OutputStream os, IData data) throws IOException, InvalidDatatypeException {
        newCoder().encode(os, Values.use(data));
    }

    /**
     * Reads an XML document written by encode; the result is a Values.
     */
    public IData decode(InputStream is) throws IOException, InvalidDatatypeException {
        return newCoder().decode(is);
    }

    /**
     * A new XMLCoder for each call, so encodes and decodes share no coder state; the root tag
     * makes every file open with the IDataXMLCoder element.
     */
    private static XMLCoder newCoder() {
        XMLCoder coder = new XMLCoder(true);
        coder.setRootTag(ROOT_TAG);
        return coder;
    }
}
