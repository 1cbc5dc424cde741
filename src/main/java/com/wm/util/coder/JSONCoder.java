package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The JSONCoder class is used to do the encoding and decoding with the JSON
 * format.
 * 
 */
public class JSONCoder extends Coder {

    /**
     * All calls are delegated to this single IDataJSONCoder, so settings changed through the
     * setters apply to every later encode and decode.
     */
    IDataJSONCoder coder = new IDataJSONCoder();

    /**
     * Function to encode IData to JSON string
     * 
     * @param os
     *            OutputStream that the encoded object will be written to.
     * @param data
     *            Values that will be encoded into JSON.
     * @throws IOException
     *             if an error occurs during encoding
     */
    @Override
    public void encode(OutputStream os, Values data) throws IOException, InvalidDatatypeException {
        coder.encode(os, data);
    }

    /**
     * Function to decode JSON string to IData.
     * 
     * @param is
     *            InputStream to read from.
     * @return Values IData content.
     * @throws IOException
     *             if an error occurs during decoding.
     */
    @Override
    public Values decode(InputStream is) throws IOException, InvalidDatatypeException {
        IData data = coder.decode(is);
        // The decoded IData is wrapped with Values.use for callers of the Values-based Coder API.
        return Values.use(data);
    }

    /**
     * Function to get the content type of this coder.
     * 
     * @return ContentType of this coder.
     */
    @Override
    public String getContentType() {
        return coder.getContentType();
    }

    public void setEncoding(IDataJSONCoder.JSON_ENCODING encoding) {
        coder.setEncoding(encoding);
    }

    public void setDecodeRealAsDouble(boolean value) {
        coder.setDecodeRealAsDouble(value);
    }

    public void setDecodeIntegerAsLong(boolean value) {
        coder.setDecodeIntegerAsLong(value);
    }

    public void setDecodeRealAsString(boolean value) {
        coder.setDecodeRealAsString(value);
    }

    public void setPrettyPrint(boolean prettyPrint) {
        coder.setPrettyPrint(prettyPrint);
    }

    public void setDateEncoding(String encodeAs) {
        coder.setDateEncoding(encodeAs);
    }
}
