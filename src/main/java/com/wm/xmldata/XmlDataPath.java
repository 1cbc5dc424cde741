package com.wm.xmldata;

import java.util.ArrayList;

/**
 * This class represents an absolute or relative XPath path against an XML data structure.
 */
public class XmlDataPath
{
    
    /**
     * Create an XML data path from a string. The XPath may contain tag specifications for positional iterators;
     * and for indirect references to iteration structures.
     * @param path the XPath-like expression.
     * @param ns an optional list of namespaces to use in the specific XPath.
     * @return an array of data tags; which may include array iterators or indirect addresses.
     */
    public static XmlDataContentTag[] createFromString(String path, String ns) 
    {
	// Builds the namespace map from the ns string and then parses with it.
	XmlNamespaceMap nsMap = XmlNamespaceMap.createFromPairs(ns);
	return createFromString(path,nsMap);
    }

    public static XmlDataContentTag[] createFromString(String path, XmlNamespaceMap nsMap)
    {
	if (path==null) return null;
	// A blank path gives an empty array, while a null path gives null.
	if (path.trim().isEmpty()) return new XmlDataContentTag[0];
	// Only absolute paths are accepted; the leading "/" is removed before splitting.
	if (!path.startsWith("/")) throw new IllegalArgumentException(path);
	path = path.substring(1);
	ArrayList<XmlDataContentTag> steps = new ArrayList<XmlDataContentTag>();
	// Splitting on "/" means a "/" inside a tag name must be percent-encoded; "//" yields an empty
	// step, which is passed to the tag factory.
	String[] items = path.trim().split("/");
	for (String item : items)
	{
	    XmlDataContentTag step = (XmlDataContentTag)XmlDataTag.createInstanceFromFullName(item,true,nsMap);
	    steps.add(step);
	}
	return steps.toArray(new XmlDataContentTag[steps.size()]);
    }

    public static XmlDataContentTag[] createFromString(String path)
    {
	path = path.trim();
	XmlNamespaceMap nsMap = null;
	// A leading "{...}" holds namespace pairs; for example "{p=u}/p:a" gives the map, then "/p:a".
	if (path.startsWith("{"))
	{
	    int i;
	    i = path.indexOf("}");
	    // Rejects "{}" and a string with no closing brace (indexOf -1), since both give an index
	    // below 2.
	    if (i<2) throw new IllegalArgumentException(path);
	    nsMap = XmlNamespaceMap.createFromPairs(path.substring(1,i));
	    path = path.substring(i+1);
	}
	return createFromString(path,nsMap);
    }

    public static String getAsString(XmlDataContentTag[] path, XmlNamespaceMap nsMap)
    {
	String text = "";
	for (XmlDataContentTag tag : path)
	{
	    // Each step is written in its prefixed form, so any namespace missing from nsMap throws
	    // TagSyntaxError.
	    text += "/" + tag.getPathName(nsMap);
	}
	return text;
    }

    public static String getAsStringWithMap(XmlDataContentTag[] path)
    {
	XmlNamespaceMap nsMap = new XmlNamespaceMap();
	String text = getAsStringWithMap(path,nsMap);
	// The declaration is read after the path is built, from the same map object the path was
	// written with.
	return nsMap.getAsDeclaration() + text;
    }
    
    public static String getAsStringWithMap(XmlDataContentTag[] path, XmlNamespaceMap nsMap)
    {
	// Without a map there is no declaration, but getAsString still needs a map for tags that have
	// a namespace.
	if (nsMap!=null) return nsMap.getAsDeclaration() + getAsString(path,nsMap);
	return getAsString(path,nsMap);
    }
    
    public static boolean equals (XmlDataContentTag[] path1, XmlDataContentTag[] path2)
    {
	if (path1==path2) return true;
	if (path1==null || path2==null) return false;
	if (path1.length!=path2.length) return false;
	for (int i=0;i<path1.length;i++)
	{
	    // Steps are compared with each tag's own equals, so a null step in path1 throws.
	    if (!path1[i].equals(path2[i])) return false;
	}
	return true;
    }
    
    /**
     * Get a path without the last tag.
     * @param path source tag list.
     * @return new tag list containing n-1 items where n is the number of tags in the source list.
     */
    public static XmlDataContentTag[] removeLeaf(XmlDataContentTag[] path)
    {
	// An empty path gives a negative array size and throws NegativeArraySizeException.
	XmlDataContentTag[] newtags = new XmlDataContentTag[path.length-1];
	System.arraycopy(path,0,newtags,0,newtags.length);
	return newtags;
    }
}
