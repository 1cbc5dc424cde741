package com.wm.xmldata;

public class XmlDataTypeTag extends XmlDataTag {
	
	static public final XmlDataTypeTag STRING = new XmlDataTypeTag("*string");
	static public final XmlDataTypeTag COMPLEXTYPE = new XmlDataTypeTag("*complex");
	static public final XmlDataTypeTag ANY = new XmlDataTypeTag("*any");
	
	// Unqualified tags are accepted.
	
	public XmlDataTypeTag( String ncTag) {
		super( ncTag );
	}
	
	public XmlDataTypeTag( String ncTag, String nsTag ) {
		super( ncTag, nsTag);
	}
	
	private XmlDataTypeTag( boolean mod, String fullTag) {
		super( mod, fullTag);
	}
	
	static public XmlDataTypeTag createFromFullName( String fname) {
		XmlDataTypeTag item = new XmlDataTypeTag( true, fname );
		return item;
	}
	
	/** Input: could be a prefix:name pair or a fully qualified {ns}:name pair */
	static public XmlDataTypeTag createFromFullName( String xml, XmlNamespaceMap nsDecls ) {
		
		// A "#" marks an already qualified name, which is passed through whole without prefix
		// resolution.
		if (xml.contains("#")) {
			return createFromFullName(xml);
		}
		
		// A braced {ns}:name pair carries its namespace directly.
		if (xml.startsWith("{")) {
			int cb = xml.indexOf("}");
			if (cb > 0 && xml.startsWith(":", cb + 1)) {
				return new XmlDataTypeTag( xml.substring(cb + 2), xml.substring(1, cb));
			}
		}
		
        // Resolve a prefix:name pair against the given declarations
        int px = xml.indexOf(":"); 
        // A name with no prefix is taken as it stands and needs no declarations.
        if (px < 0 ) {
            return createFromFullName(xml);
        }
        String pxn = xml.substring( 0, px);
        if (nsDecls == null) {
            throw new XmlDataException.TagSyntaxError(xml);
        }
        String ns = nsDecls.get(pxn);
        // An undeclared prefix is a syntax error rather than an unqualified name.
        if (ns == null) {
            throw new XmlDataException.TagSyntaxError(xml);
        }
        // Only the part after the first colon is kept as the local name, bound to the resolved
        // namespace.
        return new XmlDataTypeTag( xml.substring(px+1), ns);
     }

	
	/** Input: could be a prefix:name pair or a fully qualified {ns}:name pair */
	static public XmlDataTypeTag createFromFullName( String s, String prefixDecls) {
		// The declarations are a space-separated "prefix namespace" list, for example "a urn:x b
		// urn:y"; a null or blank list yields an empty map.
		return createFromFullName( s, XmlNamespaceMap.createFromPairs( prefixDecls) );
	}
	
	public String getNcName() {
		return super.getNcName();
	}
	
	public String getXmlNs() {
		return super.getXmlNs();
	}
	
	public String getFullName() {
		return super.getFullName();
	}
	
	
}
