package com.wm.app.b2b.util;

import com.wm.lang.ns.NSSignature;
import com.wm.util.Values;

/**
 * What a node manifest records about one Java service method: its name and signature, the
 * specification it implements, whether it is stateless, its service subtype and signature type,
 * and whether its input is encoded in UTF-8. The settings other than name and signature come
 * from existing node values (keys "svc_spec", "stateless", "svc_subtype", "svc_sigtype").
 */
public class MethodInfo {

	private final String name;
	private NSSignature signature;
	private final String specification;
	private final boolean stateless;
	private final String serviceSubtype;
	private final String serviceSigtype;
	private boolean encodeUtf8;

	/**
	 * @param name method name
	 * @param signature input and output records, or null
	 * @param nodeValues node values of an existing service, or null
	 */
	public MethodInfo(String name, NSSignature signature, Values nodeValues) {
		this.name = name;
		this.signature = signature;
		// A missing node stands for an existing service with no settings, so none of the reads
		// below find a key.
		Values v = nodeValues != null ? nodeValues : new Values();
		this.specification = v.getString("svc_spec");
		String sl = v.getString("stateless");
		// "yes" or "true", in any case, marks the method stateless. Any other value, null
		// included, leaves it stateful.
		this.stateless = "yes".equalsIgnoreCase(sl) || "true".equalsIgnoreCase(sl);
		this.serviceSubtype = v.getString("svc_subtype");
		this.serviceSigtype = v.getString("svc_sigtype");
	}

	public String getName() {
		return name;
	}

	public NSSignature getSignature() {
		return signature;
	}

	public void setSignature(NSSignature signature) {
		this.signature = signature;
	}

	public String getSpecification() {
		return specification;
	}

	public boolean isStateless() {
		return stateless;
	}

	public String getServiceSubtype() {
		return serviceSubtype;
	}

	public String getServiceSigtype() {
		return serviceSigtype;
	}

	public void setEncodeUtf8(boolean encodeUtf8) {
		this.encodeUtf8 = encodeUtf8;
	}
}
