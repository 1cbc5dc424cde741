package com.wm.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encoder Proxy. Holds a list of template encoders looked up by name.
 */
public class EncoderProxy {
	
	// A simple name to encoder lookup
	private Map<String, ITemplateEncoder> encoderList = new ConcurrentHashMap<String, ITemplateEncoder>();
	
	/**
	 * Private Constructor; registers the built-in encoder as the templates' default ("esapi").
	 */
	private EncoderProxy() {
		setEncoder("esapi", new TemplateEncoder());
	}
	
	/**
	 * For getting a specific encoder
	 * @param name	The name of the cached encoder
	 * @return	A reference to the encoder
	 */
	public ITemplateEncoder getEncoder(String name) {
		// Returns null when no encoder is registered under the name.
		return encoderList.get(name);
	}
	
	/**
	 * To set a specific encoder.
	 * @param name	The name of the encoder to set
	 * @param encoder	The encoder to insert
	 */
	public void setEncoder(String name, ITemplateEncoder encoder) {
		// Null names or encoders are skipped without error; a repeated name replaces the earlier
		// encoder.
		if (name != null && encoder != null) {
			encoderList.put(name, encoder);
		}
	}
	
	/**
	 * Lazily initialized holder of the single instance.
	 */ 
	private static class Holder
	{
	     /**
	      * The holder class is not initialized until getInstance first touches it, which gives
	      * lazy creation that is thread-safe without locking.
	      */
	     private static final EncoderProxy instance = new EncoderProxy();
	}
	 
	/**
	 * Returns the shared instance.
	 * @return	the shared instance
	 */
	public static EncoderProxy getInstance()
	{
	    return Holder.instance;
	}
}
