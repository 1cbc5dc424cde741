/*
 * Declares a generator bound to an NSRESTDescriptor through createInstance, then returning
 * descriptor text.
 */
package com.wm.lang.ns.rsd;

import com.wm.lang.ns.NSRESTDescriptor;

public interface RESTDescriptorGenerator {

	public RESTDescriptorGenerator createInstance(NSRESTDescriptor restNSResource) ;
	public String getRESTDescriptor() throws Exception;
}
