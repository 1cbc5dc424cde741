package com.zallador.is.multipart;

import com.wm.util.ValidationsUtil;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 *  The {@code ContentType } class represents the content type of the part.  This class provides access to the mime type as well as additional parameters like the character set.
 * 
 *
 */
class ContentType {
	
	private static final String CHARSET = "charset";
	
	private static final String CONTENT_TYPE = "Content-Type";
	
	/**
	 * Holds the characterset / encoding that is applicable for this single part.
	 */
	Charset characterSet;
	
	/**
	 * the mime type of the part content
	 */
	String mimeType;
	
	/**
	 * Holds the original mime type string used to parse the request
	 */
	String originalMimeType;
	
	/**
	 * Map containing all content type headers other than mime type and charset
	 */
	Map<String,String> additionalParams;
	
	/**
	 * Constructs ContentType with the provided mime type
	 * @param mimeType
	 */
	public ContentType( String mimeType ) {
	    this.mimeType = mimeType;
    }

	/**
	 * Constructs contentType with the provided mime type and character set
	 * @param mimeType
	 * @param characterSet
	 */
	public ContentType( String mimeType, Charset characterSet ) {
	    this.mimeType = mimeType;
	    this.characterSet = characterSet;
    }
	
	public ContentType( String mimeType, Map<String,String> params ) {
        this.mimeType = mimeType;

        if( params != null ) {
            // Charset.forName throws on an unknown or illegal charset name.
            if ( params.get( CHARSET ) != null ) { 
                this.characterSet = Charset.forName( params.get( CHARSET ) );
            }
        }
    }
	
	/**
	 * Constructs content type object by parsing the Map of headers passed followed by the mimetype string
	 * @param params Map of additional parameters like mimeType and characterset
	 * @param originalMimeType the complete mimeType string which contains the parameters
	 */
	public ContentType( Map<String,String> params , String originalMimeType) {
		this.originalMimeType = originalMimeType;
		// An empty map leaves the mime type null, and toString then throws.
		if( params == null || params.isEmpty() ) {
			return;
		}
		if( params.get( CONTENT_TYPE ) != null ) {
			this.mimeType = params.get( CONTENT_TYPE );
		}
		if ( params.get( CHARSET ) != null ) { 
			this.characterSet = Charset.forName( params.get( CHARSET ) );
		}
	}
	
	/**
	 * Returns the mime type of the content, without any additional parameters
	 * @return
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Set the mime type of the content
	 * @param mimeType
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Returns the original mime type string obtained from the content type header obtain while parsing; other than creation no method updates this data
	 * @return
	 */
	public String getMimeTypeString() {
		return originalMimeType;
	}

	/**
	 * Updates the original mime type string obtained from the content type header obtain while parsing
	 */
	public void setMimeTypeString( String originalMimeType) {
		this.originalMimeType = originalMimeType;
	}

	/**
	 * Returns the character set specified as a parameter in the Mime type string
	 * @return
	 */
	public Charset getCharSet() {
		return characterSet;
	}

	/**
	 * Sets the character set for the mime type
	 * @param characterSet
	 */
	public void setCharSet(Charset characterSet) {
		this.characterSet = characterSet;
	}
	
	/**
	 * Gets value of the parameter from the list of additional headers provided if found for the provided parameter
	 * @param name Name of the parameter to be extracted
	 * @return
	 */
	public String getParam( String name ) {
		if( additionalParams == null ) {
			return null;
		}
		return additionalParams.get( name );
	}
	
	@Override
	public String toString() {
		// additionalParams is never filled by the shown constructors, so only the charset from
		// characterSet is appended.
		StringBuilder finalMimeString = new StringBuilder(this.mimeType);
		if( this.characterSet != null ) {
			finalMimeString.append( "; charset=" + this.characterSet.name() );
		} else {
			if( this.additionalParams != null && this.additionalParams.containsKey( CHARSET ) ) {
				finalMimeString.append( "; charset=" + this.additionalParams.get( CHARSET ) );
			}
		}
		return finalMimeString.toString();
	}

	/**
	 * Static method to parse the provided complete content type string 
	 * @param contentType complete mime type string
	 * @return ContentType object containing mime type, charsets and original
	 */
	public static ContentType parse( String contentType) {
		//to perform semicolon based parsing.
		Map<String,String> params = new HashMap<>();
		if( ValidationsUtil.isNullOREmpty(contentType) ) {
			return new ContentType("");
		}
		
		// For "text/plain; charset=UTF-8" this gives mime type "text/plain" and charset "UTF-8".
		String[] parts = contentType.split(";");
		for( String part:parts ) {
			String[] subparts = part.split("=", 2);
			if( subparts.length == 2 ) {
				// Parameter names are lower-cased so that "Charset" matches the "charset" lookup.
				String key = subparts[0].trim().toLowerCase(Locale.getDefault());
				// The regex strips the surrounding double quotes before the trim, so quotes
				// preceded by whitespace survive.
				String value = subparts[1].replaceAll("(^\"+|\"+$)", "").trim();
				params.put(key, value);
			} else { //no equals found
				//Assume first part in mime type description 
				params.put( CONTENT_TYPE, part );
			}
		}
		return new ContentType( params, contentType );
	}
}
