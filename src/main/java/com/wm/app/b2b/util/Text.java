/*
 * Indents or unindents multi-line text. Both methods read every line first to find the leading
 * whitespace the lines share, then rebuild the text with the platform line separator after each
 * line, the last one included.
 */
package com.wm.app.b2b.util;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Vector;

/**
 * Contains utility methods for (un)indenting text blocks.
 */
public class Text
{
	static final String nl = System.getProperty("line.separator");
	
	/**
	 * Returns the smaller of pad and the line's leading whitespace count; empty or whitespace-only
	 * lines leave pad unchanged.
	 */
	static int calcWhiteSpace(int pad, String line)
	{
	    int lpad = pad;
	    for(int i=0;i<line.length();i++)
	    {
		if(!Character.isWhitespace(line.charAt(i)))
		{
		    lpad = i;
		    break;
		}
	    }
	    return Math.min(pad, lpad);
	}

	// Indent with two tabs
	public static String indent(String body)
	{
	    return indent(body, "\t\t");
	}

	// Prefix every line unless all lines are already indented
	public static String indent(String body, String prefix)
	{
	    try
	    {
		if(body == null) return "";
		int plen = body.length();
		BufferedReader in = new BufferedReader(new StringReader(body));
		String line;
		Vector tmp = new Vector(1);
		while((line = in.readLine()) != null)
		{
		    plen = calcWhiteSpace(plen, line);
		    tmp.addElement(line);
		}
		StringBuffer sb = new StringBuffer();
		int tSize = tmp.size();;
		// plen reaches 0 only when some line starts with a non-whitespace character, so "a\n  b"
		// gets the prefix on both lines, while "  a\n\tb" (plen 1) comes back unchanged apart from
		// line endings.
		if(plen <= 0)
		{
		    for(int i=0;i<tSize;i++)
			sb.append(prefix+tmp.elementAt(i)+nl);
		}
		else
		{
		    for(int i=0;i<tSize;i++)
			sb.append(tmp.elementAt(i)+nl);
		}
		return sb.toString();
	    }
	    catch(Exception e)
	    {
		return body;
	    }
	}

	/**
	 * Narrows current to the whitespace prefix it shares with line, or "" when they disagree:
	 * current "\t\t" with line "\tx" gives "\t", while current "  " with line "\tx" gives "".
	 */
	static String calcBeginWhite(String current, String line)
	{
	    if(line == null || line.length() == 0) return current;
	    else if(current != null && line.indexOf(current) == 0)
		return current;
	    String ws = null;
	    for(int i=0;i<line.length();i++)
	    {
		if(!Character.isWhitespace(line.charAt(i)))
		{
		    ws = line.substring(0, i);
		    break;
		}
	    }
	    if(current != null && (ws == null || !current.startsWith(ws)))
		return "";
	    else return ws;
	}

	// Remove the leading whitespace common to all lines
	public static String unindent(String body)
	{
	    try
	    {
		String ws = null;
		BufferedReader in = new BufferedReader(new StringReader(body));
		String line;
		Vector tmp = new Vector(1);
		while((line = in.readLine()) != null)
		{
		    ws = calcBeginWhite(ws,line);
		    tmp.addElement(line);
		}
		int wslen = ws != null ? ws.length() : 0;
		StringBuffer method = new StringBuffer();
		int tSize = tmp.size();;
		for(int i=0;i<tSize;i++)
		{
		    line = (String)tmp.elementAt(i);
		    // Lines shorter than the common prefix are kept as read; for "    a\n  b", ws is "  ",
		    // giving "  a" and "b".
		    if(line.length() >= wslen)
			method.append(((String)tmp.elementAt(i)).substring(wslen)+nl);
		    else method.append(line+nl);
		}
		return method.toString();
	    }
	    catch(Exception e)
	    {
		return body;
	    }
	}
	
}
