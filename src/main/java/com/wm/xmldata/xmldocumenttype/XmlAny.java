/*
 * Models an XML Schema wildcard element and turns it into a record with anyMode, process and
 * namespace-list settings. The constructor sorts the namespace arguments into a mode and a
 * space-separated list. getField then checks that pair again, rewrites special tokens and adds
 * three child fields for the matched element's name, namespace and content.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;

public class XmlAny implements XmlModelItem {
	
	private static final String PROPERTY_USE_DEPRECATED =
			"watt.core.xmldata.useDeprecatedAnyFormat";
	
	XmlDataWorkspace ws;

	int min;
	int max;
	String process;
	String mode;
	String namespaces;

	/**
	 * namespaces[0] picks the mode: "##other" needs exactly one more entry and "##any" allows
	 * none. Anything else is joined with spaces into an explicit list, in which
	 * "##targetNamespace" is rejected. With no arguments the mode is "##any" and the list is null.
	 */
	public XmlAny(XmlDataWorkspace ws, int min, int max, String process, String...namespaces) {
		this.ws = ws;
		this.min = min;
		this.max = max;
		this.process = process;
		
		String names = null;
		String mode = null;

		if (namespaces.length > 0) {
			
			if (namespaces[0].equals("##other")) {
				mode = "##other";
				if (namespaces.length != 2)
					throw new IllegalArgumentException();

				mode = "##other";
				names = namespaces[1];

			} else if (namespaces[0].equals("##any")) {
				mode = "##any";

				if (namespaces.length > 1)
					throw new IllegalArgumentException();

			} else {
				mode = "list";
				names = "";

				for (int i = 0; i < namespaces.length; i++) {
					if (i == 0)
						names = namespaces[i];
					else
						names += " " + namespaces[i];

					if (namespaces[i].equals("##targetNamespace"))
						throw new IllegalArgumentException();
				}
			}
		}

		// default
		if (mode == null) {
			mode = "##any";
		}

		this.mode = mode;
		this.namespaces = names;
	}

	public NSField getField() {
		NSRecord rec = new NSRecord(ws.getNs(), "*any",0);

		rec.setRole(NSField.ROLE_ANY);
		ws.setProps(rec);
		rec.setModelType(8);

		byte proc;

		// The process string is matched case-insensitively; any value other than skip, lax or
		// strict throws IllegalArgumentException.
		if (process.equalsIgnoreCase("skip")) {
			NSField.PC_SKIP = 0x01;
			proc = NSField.PC_SKIP;
		} 
		else if (process.equalsIgnoreCase("lax"))
			proc = NSField.PC_LAX;
		else if (process.equalsIgnoreCase("strict"))
			proc = NSField.PC_STRICT;
		else
			throw new IllegalArgumentException(process);

		rec.setProcess(proc);

		// the same variable now carries the any mode
		if (mode.equals("##any")) {
			proc = 1;

			if (namespaces != null && !namespaces.trim().isEmpty())
				throw new IllegalArgumentException(namespaces);
			
		} else if (mode.equals("##other")) {
			// Example: ("##other", "urn:a") gives anyMode 2 with the URI list "urn:a
			// $$unqualified", while the list ("urn:a", "##local") gives anyMode 3 with the same
			// URI list after ##local is replaced.
			if (namespaces == null || namespaces.trim().isEmpty())
				throw new IllegalArgumentException(namespaces);

			proc = 2;
			namespaces = namespaces.trim() + " $$unqualified";
		} else if (mode.equals("list")) {
			if (namespaces == null || namespaces.trim().isEmpty())
				throw new IllegalArgumentException(namespaces);
			
			if (namespaces.contains("##targetNamespace"))
				throw new IllegalArgumentException(namespaces);
			
			proc = 3;
			namespaces = namespaces.replace("##local", "$$unqualified");
		} else {
			throw new IllegalArgumentException(mode);
		}

		rec.setAnyMode(proc);

		if (namespaces != null && !namespaces.trim().isEmpty())
			rec.setAnyURIList(namespaces);
		
		NSField name = new NSField(ws.getNs(), "*ncName", 1, 0);
		ws.setProps(name);
		name.setRole((byte) 13);
		rec.addField(name);
		
		name = new NSField(ws.getNs(), "*namespace", 1, 0);
		ws.setProps(name);
		name.setRole((byte) 13);
		rec.addField(name);
		
		// The property is read on every call, and only the exact string "true" names the content
		// field "*content" instead of "*value".
		boolean useDeprecatedAny = System.getProperty(
				PROPERTY_USE_DEPRECATED, "false").equals("true");
		
		NSField content = new NSField(ws.getNs(), 
				useDeprecatedAny ? "*content" : "*value", 
						3,0);

		ws.setProps(content);
		content.setRole((byte) 13);
		rec.addField(content);
		
		return rec;
	}
}
