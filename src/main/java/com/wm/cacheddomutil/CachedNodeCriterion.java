package com.wm.cacheddomutil;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.XmlName;
import com.wm.util.Name;
import com.wm.util.Values;

import org.w3c.dom.Node;

public class CachedNodeCriterion
{
  static final Name   NAME_ASTERISK = Name.create("*");

  /**
   * Holds a prefix, a local name, or the shared "*" Name; those are compared by reference to
   * NAME_ASTERISK.
   */
  XmlName             name;	      // name with nsPrefix      
  Name                namespaceUri;
                                              
	public CachedNodeCriterion (String pattern, Values nsDecls)  
					throws WMDocumentException
	{
		// parse, validate and store matching criteria name
		name = new XmlName(pattern);
    
		// resolve namespace name if relative (ie with a prefix)
		if (name.nsPrefix != null && 
				name.nsPrefix != NAME_ASTERISK &&
				nsDecls != null)
		{
			// see if prefix declared and get namespace
			namespaceUri = (Name)nsDecls.get(name.nsPrefix.toString());
		}
	}
	
	public boolean isSatisfiedBy(CachedNodeImpl node)
	{
		// only elements can match
		if (node.getNodeType() != Node.ELEMENT_NODE) return false;
		
		// verify ncname portion
		if (name.localName != NAME_ASTERISK &&
				!name.localName.toString().equals(node.getLocalName())) 
					return false;
		
		// check namespace 
		if (namespaceUri != null)
		{
			// explicit uri 
			if (!namespaceUri.toString().equals(node.getNamespaceURI()))
				return false;
		}
		else
		{
			// always true for "*:name"
			if (name.nsPrefix != NAME_ASTERISK)
			{
				// verify prefixes are the same. note: null is legit
				if (name.nsPrefix == null)
				{
          if (node.getPrefix() != null) return false;
				}
				else
				{
          if (!name.nsPrefix.toString().equals(node.getPrefix()))
          return false;
				}
			}
		}
		return true;
	}
	
}
