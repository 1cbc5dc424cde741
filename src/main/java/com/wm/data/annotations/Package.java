/*
 * Lets Processor create an NSPackage from just a package name.
 */
package com.wm.data.annotations;

import com.wm.lang.ns.NSPackage;

class Package extends NSPackage {

	protected Package(String name) {
		super(name);
	}

	
}
