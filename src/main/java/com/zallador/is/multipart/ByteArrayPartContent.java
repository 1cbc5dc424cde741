package com.zallador.is.multipart;

import com.wm.util.ValidationsUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 *  Implementation using a static array of bytes to refer to the content of the part 
 * 
 */
public class ByteArrayPartContent extends AbstractPartContent {
    /**
     * default content type
     */
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

	/**
	 * Name of the file provided
	 */
	String fileName;
	
	/**
	 * data content of the part
	 */
    byte[] partContent;

    /**
     * Creates a ByteArrayContent, populated with the provided byte array, name and filename 
     */
    public ByteArrayPartContent(byte[] partContent, String fileName, ContentType contentType) {
    	super(contentType);
    	// A missing name gets a unique "tmp_" name from nanoTime, so every part has a file name.
    	if( ValidationsUtil.isNullOREmpty(fileName) ) {
    		fileName = "tmp_" + System.nanoTime();
    	}
    	this.fileName = fileName;

        // The array is stored as it is given, so later changes by the caller show through.
        this.partContent = partContent;
    }

    /**
     * Creates a ByteArrayContent, populated with the provided byte array, name and filename 
     */
    public ByteArrayPartContent(byte[] partContent, String fileName) {
    	// An empty type falls back to application/octet-stream in the delegated constructor.
    	this( partContent, fileName, "");
    }

	/**
     * Creates a new instance of ByteArrayContent, populated with the provided byte array, name, filename and contentType
     */
    public ByteArrayPartContent(byte[] partContent, String fileName, String contentType) {
    	super( ValidationsUtil.isNullOREmpty(contentType)?DEFAULT_CONTENT_TYPE:contentType );
    	
    	this.fileName = fileName;
    	if (ValidationsUtil.isNullOREmpty( this.fileName) ) {
    		this.fileName = "tmp_" + System.nanoTime();
    	}

        this.partContent = partContent;
    }

    /**
     * Method to get the fileName
     * @return the fileName
     */
    @Override
    public String getFileName() {
        return fileName;
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public long getContentLength() {
        // Throws NullPointerException when the content array is null.
        return partContent.length;
    }

    /**
     * {@inheritDoc} 
     */
	@Override
	public InputStream getStream()
	{
		// Each call returns a new stream over the same bytes, so the content can be read more than
		// once.
		return new ByteArrayInputStream( partContent );
	}
}
