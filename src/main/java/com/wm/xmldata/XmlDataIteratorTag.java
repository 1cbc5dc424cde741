package com.wm.xmldata;

/**
 * This class is used to name a tag known by an &quot;iterator&quot; (positional value) instead
 * of a name. The character sequence &quot;<code>!</code>&quot; is used by convention to
 * indicate a tag that is specified by position. An iterator can be a literal number, which is
 * paired with a document to yield the actual positional index of the corresponding element.
 * It can also be a named sub-element in the pipeline, which when resolved yields an integer value
 * that can be used as a positional index.
 * <p>
 * An iterator also can be used in an iteration template, which is a class for which only some of its properties
 * are instantiated. The non-instantiated properties are used as identifying templates to select
 * other documents as representatives of the same iterated data.
 * </p>
 */
public class XmlDataIteratorTag extends XmlDataContentTag
{
    /**
     * Optional template qualifier; when set, getPathName appends its path name inside braces after
     * the iterator's own path name.
     */
    private XmlDataContentTag contentName = null;

    /**
     * Construct a new iterator based on a text string.
     * @param iteratorName a string starting with &quot;<code>!</code>&quot;;
     * e.g., &quot;<code>!10</code>&quot;.
     */
    public XmlDataIteratorTag(String iteratorName)
    {
       // The super constructor runs before these checks, so a name with "*" or without a leading
       // "!" is still passed up before being rejected here.
       super(iteratorName, null, 1);
       if (iteratorName.contains("*"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
       if (!iteratorName.startsWith("!"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
    }

    /**
     * Construct an iterator based on a numeric value.
     * @param index a value greater than zero.
     */
    public XmlDataIteratorTag(String iteratorName, int index)
    {
       super(iteratorName, null, 1, index);
       if (iteratorName.contains("*"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
       if (!iteratorName.startsWith("!"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
    }
    
    /**
     * Construct an iterator based on a numeric value for instantiation against a document data; with
     * an additional XML tag reference to be used as a template to identify other documents of interest.
     * @param index a value greater than zero.
     * @param qualifyingTemplate a qualifier to be used in templated instantiation.
     */
    public XmlDataIteratorTag(String iteratorName, int index, XmlDataContentTag qualifyingTemplate)
    {
       super(iteratorName, null, 1, index);
       if (iteratorName.contains("*"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
       if (!iteratorName.startsWith("!"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
       contentName = qualifyingTemplate;
    }

    /**
     * Construct a new iterator based on a text string naming the starting iterator value.
     * @param iteratorName a string starting with &quot;<code>!</code>&quot;;
     * @param iterator refers to a named tag representing a positional index into an array.
     */
    public XmlDataIteratorTag(String iteratorName, XmlDataIteratorTag iterator)
    {
       super(iteratorName, null, 1, iterator);
       if (iteratorName.contains("*"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
       if (!iteratorName.startsWith("!"))
       {
          throw new IllegalArgumentException(iteratorName);
       }
    }
    
    /**
     * Construct an iterator based on another iterator for instantiation against a document data; with
     * an additional XML tag reference to be used as a template to identify other documents of interest.
     * @param iteratorName a string starting with &quot;<code>!</code>&quot; or &quot;<code>{1}!</code>&quot;;
     * @param iter refers to a named tag representing a positional index into an array.
     * @param contentName a qualifier to be used in templated instantiation.
     */
    public XmlDataIteratorTag(String iteratorName, XmlDataIteratorTag iter, XmlDataContentTag contentName)
    {
	// The boolean argument picks the private full-name constructors, which accept a "{1}!" prefix
	// as well as a bare "!".
	this(true, iteratorName, iter, contentName);
    }

    /**
     * Full-name form: the super constructor stores the raw string as the full name, so the name,
     * particle and namespace are parsed later, from that string.
     */
    private XmlDataIteratorTag(boolean dummy, String iterator, int index, XmlDataContentTag qualifier)
    {
	super(dummy, iterator);
	this.index = index;
	// Unlike the public constructors, "*" is not rejected here, and "{1}!" is accepted because
	// createFromPath always adds that prefix.
	if (!iterator.startsWith("!") && !iterator.startsWith("{1}!")) throw new IllegalArgumentException(iterator);
	contentName = qualifier;
    }

    private XmlDataIteratorTag(boolean dummy, String iterator, XmlDataIteratorTag iter, XmlDataContentTag qualifier)
    {
	super(dummy, iterator);
	this.iterator = iter;
	contentName = qualifier;
	// Validation runs after the fields are set, so a bad name still throws before the object is
	// returned.
	if (!iterator.startsWith("!") && !iterator.startsWith("{1}!")) throw new IllegalArgumentException(iterator);
    }
    
    public static XmlDataIteratorTag createFromPath(String token)
    {
	return createFromPath(token,(XmlNamespaceMap)null);
    }
    
    /**
     * Parses a path token such as "!i[3]{qual}" or "{1}!i[!j]"; returns null for a null token, and
     * throws if the token does not start with "!" or "{1}!".
     */
    public static XmlDataIteratorTag createFromPath(String token, XmlNamespaceMap nsDecls)
    {
	if (token==null) return null;
	if (!(token.startsWith("!")||token.startsWith("{1}!"))) throw new IllegalArgumentException();
	XmlDataContentTag qualTag = null;
	int index = -1;
	// The brace qualifier is peeled off first, from the end, so brackets inside it are not taken
	// as the index; for "!a[2]{x}" the qualifier is "x" and "!a[2]" remains.
	if (token.endsWith("}"))
	{
	    // lastMatchingOpen balances nested braces, so a qualifier that holds its own "{n}" prefix
	    // stays whole.
	    int j = lastMatchingOpen(token,token.length()-1);
	    String qual = token.substring(j+1,token.length()-1);
	    qualTag = (XmlDataContentTag)XmlDataTag.createInstanceFromFullName(qual,true,nsDecls);
	    token = token.substring(0,j);
	}
	XmlDataIteratorTag iter = null;
	if (token.endsWith("]"))
	{
	    int i = token.lastIndexOf("[");
	    if (i>=0)
	    {
		String ix = token.substring(i+1,token.length()-1);
		// An index starting with "!" becomes a nested iterator; anything else must parse as an int
		// or NumberFormatException is thrown.
		if (ix.startsWith("!")) iter = new XmlDataIteratorTag(ix);
		else index = Integer.parseInt(ix);
		token = token.substring(0,i);
	    }
	}
	// Adds particle prefix 1 when missing, so "!a" and "{1}!a" give the same full name and compare
	// equal.
	if (!token.startsWith("{")) token = "{1}"+token;
	XmlDataIteratorTag item;
	if (iter == null) {
		// index stays -1 when no bracket was present.
		if (qualTag==null) item = new XmlDataIteratorTag(true,token,index,null);
        else item = new XmlDataIteratorTag(true,token,index,qualTag);
	}
	else {
	    if (qualTag==null) item = new XmlDataIteratorTag(true,token,iter,null);
	    else item = new XmlDataIteratorTag(true,token,iter,qualTag);
	}
	return item;
    }

    /**
     * A qualifying template item associated with an iterator, for resolving templated iteration.
     * @return a wrapped data name; or null if this iterator does not have a template qualifier.
     */
    public XmlDataContentTag getIndirectQualifier() {
	return contentName;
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
	if (contentName == null) return ttag;
	return ttag + "{" + contentName.getPathName(nsDecls) + "}";
    }
    
    
    /**
     * Get the full name for this tag; for an iterator this is its NCName.
     */
    public String getFullName() {
        // getNcName parses the stored full name, stripping any "{n}" prefix and "#namespace"
        // suffix.
        return getNcName();
    }
 
    public boolean equals(Object obj)
    {
	if (obj==null) return false;
	if (!(obj instanceof XmlDataIteratorTag)) return false;
	// Equality uses only getFullName, so the qualifier and index do not take part in it.
	return getFullName().equals(((XmlDataIteratorTag)obj).getFullName());
    }
}
