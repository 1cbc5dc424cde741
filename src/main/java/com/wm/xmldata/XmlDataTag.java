package com.wm.xmldata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Information about basic element names: this class represents a name token in an XML
 * namespace.
 *
 */
public class XmlDataTag implements Cloneable
{
    private String ncName;
    private String fullName;
    private String xmlNamespace;
    private int particleId;

    /**
     * Characters that force percent-encoding in getPathName.
     */
    static Pattern pathChars = Pattern.compile("[\\[\\]/%]");
    
    /**
     * Clone this object; i.e. create a shallow copy.
     * @return a copy of this tag.
     */
    public XmlDataTag clone()
    {
	// Shallow copy; the class is Cloneable, so this catch does not run in practice.
	try { return (XmlDataTag)super.clone(); }
        catch (Exception ignored) { return null; }
    }

    /**
     * Create a tag representing a name in some unspecified XML namespace.
     * @param ncName an NCName.
     */
    public XmlDataTag(String ncName)
    {
	this.ncName = ncName;
	if (this.ncName.startsWith("{")) throw new IllegalArgumentException();
    }

    /**
     * Create a tag representing a name in some unspecified XML namespace, with a particle ID.
     * @param ncName an NCName.
     */
    protected XmlDataTag(String ncName, int particleId)
    {
	this.ncName = ncName;
	this.particleId = particleId;
	// A particle ID below 1 is rejected here, whereas the three-argument constructor maps negative
	// values to 1.
	if (this.particleId<1) throw new IllegalArgumentException(String.valueOf(particleId));
	if (this.ncName.startsWith("{")) throw new IllegalArgumentException(this.ncName);
    }

    /**
     * Create a tag representing a name in an XML namespace.
     * @param ncName an NCName.
     * @param xmlNamespace an XML namespace.
     */
    protected XmlDataTag(String ncName, String xmlNamespace)
    {
	this.ncName = ncName;
	this.xmlNamespace = xmlNamespace;
	// An empty namespace is stored as null, so it adds no "#" suffix.
	if (xmlNamespace!=null && xmlNamespace.isEmpty()) this.xmlNamespace = null;
	if (this.ncName.startsWith("{")) throw new IllegalArgumentException();
    }

    /**
     * Create a tag representing a name in an XML namespace with a particle ID.
     * @param ncName an NCName.
     * @param xmlNamespace an XML namespace.
     * @param particleId a particle ID.
     */
    protected XmlDataTag(String ncName, String xmlNamespace, int particleId)
    {
	this.ncName = ncName;
	this.xmlNamespace = xmlNamespace;
	if (xmlNamespace!=null && xmlNamespace.isEmpty()) this.xmlNamespace = null;
	this.particleId = particleId;
	// Zero is kept, and getFullName then omits the "{n}" prefix.
	if (this.particleId<0) this.particleId = 1;
	if (this.ncName.startsWith("{")) throw new IllegalArgumentException();
    }

    /**
     * Create a tag complete with XML namespace information.
     * @param ncName an NCName followed optionally by &quot;<code>#</code>&quot; and then an
     * XML namespace (string value of the namespace URI).
     */
    protected XmlDataTag(boolean internal, String ncName)
    {
	// Only fullName is set; ncName stays null, and getNcName, getXmlNs and getParticleId parse
	// this string on first use.
	if (XmlData.isIntern()) fullName = ncName.intern();
	else fullName = ncName;
    }

    public static XmlDataTag createFromFullName(String name)
    {
	if (name==null) return null;
        return new XmlDataTag(true,name);
    }

    public static XmlDataTag createInstanceFromFullName(String name, boolean forElement, XmlNamespaceMap nsDecls)
    {
     if (name==null) return null;
     // The order matters: the keyword checks come first, and "{1}!" is tested before the general
     // "{" element case.
     if (name.contains("*group")) return XmlDataGroupTag.createFromPath(name);
     else if (name.contains("*any")) return XmlDataAnyTag.createFromPath(name,nsDecls);
     else if (name.contains("*substitution")) return XmlDataSubstitutionTag.createFromPath(name,nsDecls);
     else if (name.equals("*simple") || name.equals("*instance") || name.equals("*namespace")) {
         return createFromFullName(name);
         }
     else if (name.startsWith("!") || name.startsWith("{1}!")) return XmlDataIteratorTag.createFromPath(name,nsDecls);
     else if (name.startsWith("{")) return XmlDataElementTag.createFromPath(name,nsDecls);
     else {
	 if (forElement) return XmlDataElementTag.createFromPath(name,nsDecls);
	 else return XmlDataAttributeTag.createFromFullName(name);
     }
    }
    
    public static XmlDataTag createInstanceFromFullName(String name, boolean forElement)
    {
	return createInstanceFromFullName(name,forElement,null);
    }
    
    /**
     * Get the tag name without an XML namespace suffix.
     */
    public String getNcName()
    {
        // Lazy parse; for example "{2}a#urn" gives particle 2, name "a", namespace "urn".
        if (ncName == null)
        {
            String qname;
            int i;
            i = fullName.indexOf("}");
            if (i>0) {
        	qname = fullName.substring(i+1);
        	// A non-numeric prefix throws NumberFormatException.
        	particleId = Integer.valueOf(fullName.substring(1,i));
            }
            else qname = fullName;
            i = qname.indexOf("#");
            if (i<0) ncName = qname;
            else
            {
               ncName = qname.substring(0,i);
               xmlNamespace = qname.substring(i+1);
            }
        }
        return ncName;
    }

    /**
     * Get the string identifying the XML namespace for this tag.
     */
    public String getXmlNs()
    {
	if (ncName == null) getNcName();
	return xmlNamespace;
    }

    /**
     * Get the particle ID, if specified; zero if not.
     */
    protected int getParticleId()
    {
	if (ncName == null) getNcName();
	return particleId;
    }

    /**
     * Compare two tags using their full names.
     */
    public boolean equals(Object obj)
    {
        boolean result = false;
        if (obj != null)
        {
           if (obj instanceof XmlDataTag)
           {
               result = getFullName().equals(((XmlDataTag)obj).getFullName());
           }
        }
        return result;
    }

    /**
     * Hash code consistent with equals, based on the full name.
     */
    public int hashCode()
    {
        return getFullName().hashCode();
    }

    /**
     * Compare two tags using their partial names (NC name and XML namespace, without particle ID).
     */
    public boolean nameEquals(XmlDataTag anotherTag)
    {
	if (anotherTag == null) return false;
	return this.getPartialName().equals(anotherTag.getPartialName());
    }

    /**
     * Compare two tags using their full path names, which incorporate any particle IDs.
     */
    public boolean pathEquals(XmlDataTag anotherTag)
    {
	if (anotherTag == null) return false;
	return this.getPathName().equals(anotherTag.getPathName());
    }

    /**
     * Get the full name for this tag, including a trailing &quot;#&quot; then
     * an XML namespace string, if the tag belongs to an XML namespace.
     */
    public String getFullName()
    {
	if (fullName == null)
	{
	    if (particleId>0)
	    {
		// The full name is cached after the first call, so later changes to the fields are not
		// reflected in it.
		fullName = "{"+String.valueOf(particleId)+"}" + ncName + (xmlNamespace==null ? "" : "#"+xmlNamespace);
	    }
	    else
	    {
	        fullName = ncName + (xmlNamespace==null? "" : "#"+xmlNamespace);
	    }
	    // Interned strings let equal names share one instance when XmlData.isIntern is on.
	    if (XmlData.isIntern()) fullName = fullName.intern();
	}
	return fullName;
    }
    
    /**
     * Get the name for this tag without particle ID, including a trailing &quot;#&quot; then
     * an XML namespace string, if the tag belongs to an XML namespace.
     */
    public String getPartialName()
    {
	String name = getNcName();
	String ns = getXmlNs();
	if (ns==null || ns.isEmpty()) return name;
	return name + '#' + ns;
    }
    
    public String toString()
    {
	return getPathName();
    }
    
    /**
     * Get a string that can be used as a path element specification in an
     * XPath-like path.
     */
    public String getPathName()
    {
	String s = getFullName();
        Matcher m = pathChars.matcher(s);
        if (m.find()) s = pathEncode(s);
	return s;
    }
    
    /**
     * Get a string that can be used as a path element specification in an
     * XPath-like path.
     */
    public String getPathName(XmlNamespaceMap nsMap)
    {
	String ns = getXmlNs();
	String name = getNcName();
	if (ns != null)
	{
	    // nsMap must not be null when the tag has a namespace, and the namespace must already have
	    // a prefix in it.
	    String px = nsMap.getKey(ns);
	    if (px == null) throw new XmlDataException.TagSyntaxError(getPathName());
	    name = px + ":" + name;
	}
	// The particle prefix is always written here, even when it is 0.
	name = "{"+getParticleId()+"}" + name;
	return name;
    }

    /**
     * Get a string that can be used as a path element specification in an
     * XPath-like path.
     */
    public String getPathName(String nsPairs)
    {
	XmlNamespaceMap nsMap = XmlNamespaceMap.createFromPairs(nsPairs);
	return getPathName(nsMap);
    }

    /**
     * Scans backwards from start and returns the index of the "{" that balances the "}" at start,
     * or -1 if there is none.
     */
    static int lastMatchingOpen(String path, int start)
    {
	int nct = 0;
	for (int j=start;j>=0;j--)
	{
	    char c = path.charAt(j);
	    if (c == '}') nct++;
	    else
	    if (c == '{')
	    {
		nct--;
		if (nct==0) return j;
	    }
	}
	return -1;
    }

    static String pathEncode(String text)
    { 
	StringBuilder sb = new StringBuilder();
	for (int i=0;i<text.length();i++)
	{   
	    char c = text.charAt(i);
	    if      (c == '/') sb.append("%2F"); 
	    else if (c == '[') sb.append("%5B"); 
	    else if (c == ']') sb.append("%5D"); 
	    else if (c == '%') sb.append("%25"); 
	    else sb.append(c);
	}   
	return sb.toString();
    } 

    static String pathDecode(String text)
    {
	StringBuilder sb = new StringBuilder();
	for (int i=0;i<text.length();i++)
	{
	    char c = text.charAt(i);
	    if (c == '%')
	    {
		// A "%" with fewer than two characters after it ends decoding, and the rest of the string
		// is dropped.
		if (text.length()-i < 3) break;
		String subs = text.substring(i+1,i+3);
		if (subs.equalsIgnoreCase("2F")) sb.append('/');
		else if (subs.equalsIgnoreCase("5B")) sb.append('[');
		else if (subs.equalsIgnoreCase("5D")) sb.append(']');
		else if (subs.equalsIgnoreCase("25")) sb.append('%');
		// Unknown escapes are skipped silently; the two hex characters are consumed either way.
		i += 2;
	    }
	    else sb.append(c);
	}   
	return sb.toString();
    }
}
