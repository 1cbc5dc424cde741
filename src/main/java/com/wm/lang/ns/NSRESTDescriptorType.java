/*
 * Defines the namespace type for REST descriptors; each instance carries the "restDescriptor" key
 * and comes from create().
 */
package com.wm.lang.ns;

public class NSRESTDescriptorType extends NSType
{
	public static final String KEY_TYPE = "restDescriptor";
	public static final String KEY_SUB_TYPE_RESTV2 = "restv2Descriptor";
	public static final String KEY_SUB_TYPE_CONSUMER = "consumerDescriptor";

	/**
	 * Private, so create() is the only way to get an instance.
	 */
	private NSRESTDescriptorType() {
		super(KEY_TYPE);
	}
	public static NSRESTDescriptorType create()
	{
		return new NSRESTDescriptorType();
	}
}
