package com.zallador.is.multipart;

import java.nio.charset.Charset;

/**
 * The <b>AbstractPartContent</b> provides an abstract access to the content present in a single part, including its content type along with its binary content.
 * 
 */
public abstract class AbstractPartContent implements PartContent 
{
    /**
     * default charset to be used for charset compatibility during any encoding / decoding operation
     */
	public static final Charset DEFAULT_CHARSET = Charset.forName(System.getProperty("watt.server.netEncoding", "UTF-8"));
	/**
	 * Content type of the file being dealt with
	 */
	ContentType contentType;
	
	/**
	 * Name of the multipart part
	 */
    String name;
    
    /**
     * Method to get the content type
     * @return
     */
    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Method to set the content type
     * @param contentType
     */
    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

	
	/**
	 * Gets the name of the multipart part
	 */
	@Override
	public String getName()
	{
		return name;
	}
	
	/**
	 * Sets the name of the multipart part
	 */
	@Override
    public void setName(String name)
    {
        this.name = name;
    }

    protected AbstractPartContent(ContentType contentType) {
    	this.contentType = contentType;
    }
	
	protected AbstractPartContent(String contentType)
	{
		// A null or empty string gives a ContentType with an empty mime type rather than null.
		this.contentType = ContentType.parse(contentType);
	}

	/**
	 * Returns the MIME type of the content
	 */
	@Override
	public String getMimeType()
	{
		// Throws NullPointerException when the part was built with a null ContentType.
		return this.contentType.getMimeType();
	}

	/**
	 * Returns the string representation of the MIME type, along with parameters applicable such as charset
	 */
	@Override
	public String getMimeTypeString()
	{
		return this.contentType.toString();
	}
	
	@Override
	public String getCharset() {
	    Charset charset = this.contentType.getCharSet();
	    // Null when no charset parameter was given.
	    return charset != null ? charset.name() : null;
	}
	
	/**
	 * Returns the sub type of the mime type of the content. For example, for image/jpeg, the mime type is image and its sub type jpeg; for multipart/form-data, the main type is multipart and sub type is form-data 
	 * @return sub type of the content type
	 */
	public String getSubType() {
		String mimeType = contentType.getMimeType();
		// For "image/jpeg" this returns "jpeg"; a mime type without a slash returns null.
		if( mimeType.indexOf('/') != -1 ) {
			return mimeType.substring( mimeType.indexOf('/' ) + 1);
		}
		return null;
	}
}
