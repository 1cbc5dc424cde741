/*
 * Adapts the JAXP DocumentBuilder interface to the cached DOM. Every parse overload turns its
 * input into a stream, hands it to a fresh CachedDocumentCoderImpl with external-entity and DTD
 * input support switched off, and returns the resulting CachedDocumentImpl. Each parse gives the
 * coder its own new XMLStoreSimpleImpl to hold that document's partitions, not the shared store
 * from XMLStoreSimpleImpl.create(). Any failure, checked or not, is rethrown as a SAXException
 * carrying only the localized message.
 */
package com.wm.cacheddomutil;

import com.wm.cacheddom.CachedDocumentCoderImpl;
import com.wm.cacheddom.CachedDocumentImpl;
import com.wm.cacheddom.CachedDomImplementationImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentBuilderImpl extends DocumentBuilder
{
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;
	
	private DOMImplementation implementation = new CachedDomImplementationImpl();

	private DocumentBuilderFactoryImpl factory;

    public DocumentBuilderImpl (DocumentBuilderFactoryImpl fact)
    {
    	this.factory = fact;
    }
   
	@Override
	public Document parse (InputSource inputSource) throws SAXException, IOException
	{
			// A character stream, when set, takes priority over the byte stream, and the
			// InputSource's encoding is then not used.
			try
			{
					// check for character stream
			    Reader stream = inputSource.getCharacterStream();
					
					// get id
			    String systemID = inputSource.getSystemId();
			    
			    // parse xml into a cached document object
			    CachedDocumentCoderImpl coder = new CachedDocumentCoderImpl();
			    coder.setInputIsSupportingExternalEntities(false);
			    coder.setInputSupportDTD(false);
			    CachedDocumentImpl cdi = null;
			    if (stream != null){
			        cdi = coder.parse(stream, systemID, new XMLStoreSimpleImpl());
			    }
			    else
			    {
			    	   // With no reader, the byte stream goes to the four-argument coder overload
			    	   // together with its declared encoding, which may be null.
			    	   InputStream inStream = inputSource.getByteStream();
			    	   String encoding = inputSource.getEncoding();
			    	   cdi = coder.parse(inStream, encoding, inputSource.getSystemId(), new XMLStoreSimpleImpl());
		    }

			    return cdi;
				}
				catch (Exception exception)
				{
					throw new SAXException(exception.getLocalizedMessage());
				}
	}

	@Override
	public Document parse (String uriString) throws SAXException, IOException
	{
			try
			{
				  // The string must be a well-formed absolute URI: a syntax error, or a relative
				  // URI rejected by toURL, surfaces as a SAXException.
				  URI uri = new URI(uriString);
          URL url = uri.toURL();
      	  CachedDocumentCoderImpl coder = new CachedDocumentCoderImpl();
      	  coder.setInputIsSupportingExternalEntities(false);
      	  coder.setInputSupportDTD(false);
      	  
      	  // The stream opened from the URL is closed once parsed.
      	  try (InputStream urlStream = url.openStream())
      	  {
      	      // No system id is passed here, so the URI string itself is not given to the coder.
      	      CachedDocumentImpl cdi = coder.parse(urlStream, null, new XMLStoreSimpleImpl());
				    return cdi;
      	  }
				}
				catch (Exception exception)
				{
					throw new SAXException(exception.getLocalizedMessage());
				}
	}

	@Override
	public Document parse (InputStream inputStream, String systemID) throws SAXException, IOException
	{
			try
			{
    			 CachedDocumentCoderImpl coder = new CachedDocumentCoderImpl();
    			 coder.setInputIsSupportingExternalEntities(false);
    			 coder.setInputSupportDTD(false);
    			 // The encoding argument is null, so the coder receives only the caller's system
    			 // id.
    			 CachedDocumentImpl cdi = coder.parse(inputStream, null, systemID, new XMLStoreSimpleImpl());
				 return cdi;
				}
				catch (Exception exception)
				{
					throw new SAXException(exception.getLocalizedMessage());
				}
	}

	@Override
	public Document parse (File file) throws SAXException, IOException
	{
			try
			{
			    // The file stream is closed once parsed.
			    try (FileInputStream fis = new FileInputStream(file))
			    {
	    		CachedDocumentCoderImpl coder = new CachedDocumentCoderImpl();
	      		coder.setInputIsSupportingExternalEntities(false);
    			coder.setInputSupportDTD(false);
	    		CachedDocumentImpl cdi = coder.parse(fis, null, new XMLStoreSimpleImpl());
        	    return cdi;
			    }
		    }
			catch (Exception exception)
			{
			    throw new SAXException(exception.getLocalizedMessage());			
			}
	}

	@Override
	public Document parse (InputStream inputStream) throws SAXException, IOException
	{
			try
			{
				// Delegates with a null system id, and any SAXException from that call is caught
				// again and replaced by a new one with the same message.
				return parse (inputStream, null);
    		}
			catch (Exception exception)
			{
			    throw new SAXException(exception.getLocalizedMessage());			
			}
	}
    
	/**
	 * These answers are fixed and do not consult the factory that created this builder.
	 */
	@Override
	public boolean isNamespaceAware ()
	{
		return true;
	}

	@Override
	public boolean isValidating ()
	{
	    return false;
	}

	public boolean isIgnoringElementContentWhitespace ()
	{
    	return false;
	}

	public boolean isIgnoringComments ()
	{
	    return false;
	}

	public boolean isCoalescing ()
	{
        return false;
	}

	@Override
	public void setEntityResolver (EntityResolver entityResolver)
	{
		this.entityResolver = entityResolver;
	}

	@Override
	public void setErrorHandler (ErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	/**
	 * Returns an empty com.wm.lang.xml.Document rather than a CachedDocumentImpl, so a document
	 * built by hand does not pass through the coder or a partition store.
	 */
	@Override
	public Document newDocument ()
	{
		return new com.wm.lang.xml.Document();
	}

    /**
     * The same CachedDomImplementationImpl instance, created with the builder, is returned on
     * every call.
     */
    @Override
	public DOMImplementation getDOMImplementation ()
	{
        return implementation;
	}

 	protected EntityResolver getEntityResolver() {
		return entityResolver;
	}

	protected ErrorHandler getErrorHandler() {
		return errorHandler;
	}
}
