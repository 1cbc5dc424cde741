package com.wm.xmldata;

/**
 * A tag equivalent to an element tag but capable of supporting substitution references.
 */
public class XmlDataSubstitutionTag extends XmlDataContentTag
{
    /**
     * Qualifier: either an element tag or an iterator tag; getContentName returns only the element
     * case.
     */
    private XmlDataContentTag contentName = null;
    
    /**
     * A tag representing a substitution specification.
     * @param ncName a no-namespace NCName that follows the conventions for XML/Pipeline element tags.
     */
    public XmlDataSubstitutionTag(String ncName)
    {
	// The name is stored with the "*substitution-" prefix; getBaseTag strips it again.
	super("*substitution-"+ncName,1);
	// The check runs after super, so a leading "{" in the name is rejected here.
	if (ncName.contains("*")||ncName.startsWith("{")) throw new IllegalArgumentException(ncName);
    }

    /**
     * A tag representing a substitution specification with an XML namespace.
     * @param ncName a no-namespace NCName that follows the conventions for XML/Pipeline element tags.
     * @param xmlNs an XML namespace string.
     */
    public XmlDataSubstitutionTag(String ncName, String xmlNs)
    {
	super("*substitution-"+ncName,xmlNs,1);
	if (ncName.contains("*")||ncName.startsWith("{")) throw new IllegalArgumentException(ncName);
    }

    /**
     * A tag representing a substitution specification with a unique particle ID.
     * @param ncName a no-namespace NCName that follows the conventions for XML/Pipeline element tags.
     * @param uniq a unique particle ID referenced to a corresponding unique ID of the parent document.
     */
    public XmlDataSubstitutionTag(String ncName, int uniq)
    {
	super("*substitution-"+ncName,uniq);
	if (ncName.contains("*")||ncName.startsWith("{")) throw new IllegalArgumentException(ncName);
    }

    /**
     * A tag representing a substitution specification with an XML namespace and a unique particle ID.
     * @param ncName a no-namespace NCName that follows the conventions for XML/Pipeline element tags.
     * @param uniq a unique particle ID referenced to a corresponding unique ID of the parent document.
     * @param xmlNs an XML namespace ID string.
     */
    public XmlDataSubstitutionTag(String ncName, String xmlNs,  int uniq)
    {
	super("*substitution-"+ncName,xmlNs,uniq);
	if (ncName.contains("*")||ncName.startsWith("{")) throw new IllegalArgumentException(ncName);
    }

    /**
     * A tag representing a substitution specification with an XML namespace and a unique particle ID and a literal index value.
     * @param ncName a no-namespace NCName that follows the conventions for XML/Pipeline element tags.
     * @param xmlNs an XML namespace ID string.
     * @param uniq a unique particle ID referenced to a corresponding unique ID of the parent document.
     * @param index a literal index value.
     */
    public XmlDataSubstitutionTag(String ncName, String xmlNs,  int uniq, int index)
    {
	super("*substitution-"+ncName,xmlNs,uniq,index);
	if (ncName.contains("*")||ncName.startsWith("{")) throw new IllegalArgumentException(ncName);
    }

    /**
     * A tag representing a substitution specification with an XML namespace and a unique particle ID and an indexing iteration.
     * @param ncName a no-namespace NCName that follows the conventions for XML/Pipeline element tags.
     * @param xmlNs an XML namespace ID string.
     * @param uniq a unique particle ID referenced to a corresponding unique ID of the parent document.
     * @param iter an iteration structure for this element
     */
    public XmlDataSubstitutionTag(String ncName, String xmlNs,  int uniq, XmlDataIteratorTag iter)
    {
	super("*substitution-"+ncName,xmlNs,uniq,iter);
	if (ncName.contains("*")||ncName.startsWith("{")) throw new IllegalArgumentException(ncName);
    }

    /**
     * Construct a new substitution tag to match an existing element; inheriting all qualifications of the element.
     * @param tag an element tag.
     */
    public XmlDataSubstitutionTag(XmlDataElementTag tag)
    {
	// Copies the element's name, namespace, particle and index; an iterator is copied only when
	// there is one.
	super("*substitution-"+tag.getNcName(),tag.getXmlNs(),tag.getParticleId(),tag.getIndex());
	if (tag.getIndexIterator()!=null) this.iterator = tag.getIndexIterator();
    }

    /**
     * Construct a new substitution tag to match an existing element and indirectly qualified
     * by reference to another element.
     * @param tag an element tag.
     * @param qualifier an optional tag reference, indicating which element is being indirectly referenced.
     */
    public XmlDataSubstitutionTag(XmlDataElementTag tag, XmlDataElementTag qualifier)
    {
	this(tag);
	this.contentName = qualifier;
    }

    /**
     * Construct a new substitution tag to match an existing element and indirectly qualified
     * by reference to another element.
     * @param tag an element tag.
     * @param name an optional iterator, indicating which element is being indirectly referenced.
     */
    public XmlDataSubstitutionTag(XmlDataElementTag tag, XmlDataIteratorTag name)
    {
	this(tag);
	this.contentName = name;
    }

    private XmlDataSubstitutionTag(boolean dummy, String tmpElementName, int index, XmlDataElementTag tag)
    {
	// Full-name form; the name, particle and namespace are parsed lazily from tmpElementName.
	super(dummy, tmpElementName);
	this.index = index;
	contentName = tag;
    }

    private XmlDataSubstitutionTag(boolean dummy, String tmpElementName, XmlDataIteratorTag iter, XmlDataElementTag tag)
    {
	super(dummy, tmpElementName);
	this.iterator = iter;
	contentName = tag;
    }

    private XmlDataSubstitutionTag(boolean dummy, String tmpElementName, int index, XmlDataIteratorTag iter)
    {
	super(dummy, tmpElementName);
	this.index = index;
	contentName = iter;
    }

    private XmlDataSubstitutionTag(boolean dummy, String tmpElementName, XmlDataIteratorTag iter, XmlDataIteratorTag qualIter)
    {
	super(dummy, tmpElementName);
	this.iterator = iter;
	contentName = qualIter;
    }

    /**
     * Get the normal XML data tag for this substitution tag.
     */
    public XmlDataElementTag getBaseTag()
    {
	String name = getNcName();
	if (!name.startsWith("*substitution")) throw new XmlDataException.FormatError();
	// The +1 skips the "-" after "*substitution"; for "*substitution-foo" this yields "foo".
	return new XmlDataElementTag(name.substring("*substitution".length()+1),getXmlNs(),getParticleId());
    }

    public static XmlDataSubstitutionTag createFromPath(String path)
    {
	return createFromPath(path,(XmlNamespaceMap)null);
    }
    
    public static XmlDataSubstitutionTag createFromPath(String path, String nsPairs)
    {
	return createFromPath(path,XmlNamespaceMap.createFromPairs(nsPairs));
    }
    
    /**
     * Parse order: trailing "{qual}", then "[index]", then the "{n}" particle, then the prefix and
     * namespace; each strip shortens path for the next step.
     */
    public static XmlDataSubstitutionTag createFromPath(String path, XmlNamespaceMap nsDecls)
    {
	if (path==null) return null;
	String token = path;
	String qual = null;
	if (path.endsWith("}"))
	{
	    int j = lastMatchingOpen(path,path.length()-1);
	    qual = path.substring(j+1,path.length()-1);
	    path = path.substring(0,j);
	}
	int index = -1;
	XmlDataIteratorTag iter = null;
	if (path.endsWith("]"))
	{
	    int i = path.lastIndexOf("[");
	    // token keeps the original input, so the error reports the whole unparsed string.
	    if (i<0) throw new XmlDataException.TagSyntaxError(token);
	    String ix = path.substring(i+1,path.length()-1);
	    if (ix.startsWith("!")) iter = new XmlDataIteratorTag(ix);
	    else index = Integer.parseInt(ix);
	    path = path.substring(0,i);
	}
	else if (path.contains("["))
	{
	    throw new XmlDataException.TagSyntaxError(token);
	}
	// Particle defaults to 1 when no "{n}" prefix is given.
	int particle = 1;
	if (path.startsWith("{"))
	{
	    int i = path.indexOf("}");
	    if (i<0) throw new IllegalArgumentException();
	    particle = Integer.parseInt(path.substring(1,i));
	    path = path.substring(i+1);
	}
	if (!path.startsWith("*substitution-")) throw new XmlDataException.TagSyntaxError(token);
        // path still starts with "*substitution-" at this point, so this check cannot fire.
        if (path.isEmpty()) throw new XmlDataException.TagSyntaxError(token);
	// 14 is the length of "*substitution-".
	path = path.substring(14);
	// Without a map, a percent-encoded name is decoded; with a map, "px:name" becomes
	// "name#namespaceURI".
	if (path.contains("%") && nsDecls==null)
	{
	    path = pathDecode(path);
	}
	else
	{
	    int h = path.indexOf("#");
	    int p = (h<0 ? path : path.substring(0,h)).indexOf(":");
	    if (p>=0)
	    {
		String px = path.substring(0,p);
		if (nsDecls==null) throw new XmlDataException.TagSyntaxError(token);
		String ns = nsDecls.get(px);
		// An unknown prefix is an error, not a name with no namespace.
		if (ns==null) throw new XmlDataException.TagSyntaxError(token);
		path = path.substring(p+1);
	        if (path.isEmpty()) throw new XmlDataException.TagSyntaxError(token);
		path = path + "#" + ns;
	    }
	}
	// Rebuilt into the full-name form, for example "{1}*substitution-name#ns".
	path = "{"+particle+"}"+"*substitution-"+path;
	if (qual!=null)
	{
	    XmlDataTag temp = XmlDataTag.createInstanceFromFullName(qual,true,nsDecls);
	    if (temp instanceof XmlDataElementTag)
	    {
	        if (iter==null) return new XmlDataSubstitutionTag(true,path,index,(XmlDataElementTag)temp);
	        return new XmlDataSubstitutionTag(true,path,iter,(XmlDataElementTag)temp);
	    }
	    else
	    if (temp instanceof XmlDataIteratorTag)
	    {
	        if (iter==null) return new XmlDataSubstitutionTag(true,path,index,(XmlDataIteratorTag)temp);
	        return new XmlDataSubstitutionTag(true,path,iter,(XmlDataIteratorTag)temp);
	    }
	    else throw new IllegalArgumentException(qual);
	}
	else
	{
	    // The null cast selects the element-qualifier constructor, leaving no qualifier.
	    if (iter==null) return new XmlDataSubstitutionTag(true,path,index,(XmlDataElementTag)null);
	    return new XmlDataSubstitutionTag(true,path,iter,(XmlDataElementTag)null);
	}
    }

    /**
     * Static factory method to build part of a substitution tag that does
     * not include the &quot;{n}&quot; prefix element.
     * @param ncName the substitution name.
     */
    static XmlDataSubstitutionTag createFromPartialName(String ncName)
    {
	return createFromPartialName(ncName,null);
    }

    /**
     * Static factory method to build part of a substitution tag that does
     * not include the &quot;{n}&quot; prefix element.
     * @param ncName the substitution name.
     * @param xmlns an optional XML namespace, appended after &quot;#&quot;.
     */
    static XmlDataSubstitutionTag createFromPartialName(String ncName, String xmlns)
    {
	if (ncName==null) return null;
	if (xmlns != null && !xmlns.isEmpty()) ncName += "#"+xmlns;
	// The name has no "{n}" prefix, so createFromPath defaults the particle to 1.
	return createFromPath(ncName);
    }

    /**
     * Get element corresponding to this substitution reference.
     * @return the element tag. May be null if this reference is based on
     * an iterator.
     */
    public XmlDataElementTag getContentName()
    {
	if (contentName instanceof XmlDataElementTag)
	{
	    return (XmlDataElementTag)contentName;
	}
	return null;
    }

    public XmlDataContentTag getIndirectQualifier() {
	return contentName;
    }

    public boolean equals(Object obj)
    {
	if (obj==null) return false;
	if (!(obj instanceof XmlDataSubstitutionTag)) return false;
	// Equality uses full names only, ignoring the qualifier.
	return getFullName().equals(((XmlDataSubstitutionTag)obj).getFullName());
    }
    
    public String getPathName()
    {
	String ttag = super.getPathName();
	if (contentName == null) return ttag;
	return ttag + "{" + contentName.getPathName() + "}";
    }

    public String getPathName(XmlNamespaceMap nsDecls)
    {
	String ttag = super.getPathName(nsDecls);
	if (contentName != null)
	{
	    ttag += "{" + contentName.getPathName(nsDecls) + "}";
	}
	int i = ttag.indexOf("}");
	// Replace {n}namespace:*substitution-name with {n}*substitution-namespace:name
	int j = ttag.indexOf(":*substitution-",i);
	if (j>0)
	{
	    // The j+15 skips ":*substitution-" (15 chars); "{1}p:*substitution-x" becomes
	    // "{1}*substitution-p:x".
	    ttag = ttag.substring(0,i+1) + "*substitution-" + ttag.substring(i+1,j+1)+ttag.substring(j+15);
	}
	return ttag;
    }
}
