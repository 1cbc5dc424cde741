/*
 * Converts a compact, brace-delimited text notation for an XML schema into model objects, all of
 * which are created through an XmlDataWorkspace. parseSchema splits the top level into components
 * such as element{...}, attribute{...}, attributes{...}, complexType{...} and wrappers{...}, and
 * then makes two passes over them. The first pass records substitution-group heads in ws.subs and
 * notes which global elements have simple content. The second pass sends each component to a
 * parseX method, and those methods recurse through sequences, choices, all groups, any wildcards,
 * elements and attribute lists. Prefixed names "p:local" are resolved against a namespace map to
 * "local#uri", and element references and wrappers read the simple-element set filled by the first
 * pass.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataElementTag;
import com.wm.xmldata.XmlDataTypeTag;
import com.wm.xmldata.XmlNamespaceMap;

import java.util.ArrayList;
import java.util.HashSet;

public class XmlDataSchemaConverter {
	
	/**
	 * Workspace supplied by the caller; it creates every model object and holds the
	 * substitution-group map subs.
	 */
	XmlDataWorkspace ws;
	/**
	 * Resolved names of global elements judged simple in the first pass of parseSchema, read later
	 * for ref= elements and wrappers; it is emptied only by the constructor, so it accumulates
	 * across parseSchema calls on one converter.
	 */
	HashSet<String> simpleType = new HashSet<String>();
	
	public XmlDataSchemaConverter ( XmlDataWorkspace ws) {
		this.ws = ws;
		simpleType = new HashSet<String>();
	}
	
	/** parse a specification of an xml schema, using an embedded namespace map
	 * @throws include one or more of the following;
	 * 			IllegalArgumentException
	 *          SchemaConverterException.InvalidComponent
	 *          SchemaConverterException.InvalidProperty
	 *          SchemaConverterException.ConflictingProperty
	 *          SchemaConverterException.UndefinedPrefix
	 */
	public void parseSchema ( String input ) {
		input = input.trim();
		String mapSpec;
		XmlNamespaceMap map = null;
		// A leading brace block carries the prefix map: the text between the first "{" and the
		// first "}" goes to createFromPairs, and the rest is the schema.
		if ( input.startsWith("{") ) {
			int i = input.indexOf("}");
			// i<2 rejects a missing closing brace (i is -1) and an empty block "{}" (i is 1).
			if ( i<2 )
				throw new IllegalArgumentException();
			mapSpec = input.substring(1,i);
			input = input.substring(i+1).trim();

			map = XmlNamespaceMap.createFromPairs(mapSpec);
		}
		// Without a leading block the map stays null, and resolve then returns every name
		// unchanged.
		parseSchema( input, map );
	}
	
	/** parse a specification of an xml schema, using an external namespace map
	 * @throws include one or more of the following;
	 * 			IllegalArgumentException
	 *          SchemaConverterException.InvalidComponent
	 *          SchemaConverterException.InvalidProperty
	 *          SchemaConverterException.ConflictingProperty
	 *          SchemaConverterException.UndefinedPrefix
	 */
	public void parseSchema ( String input, String mapdef ) {
		XmlNamespaceMap map = XmlNamespaceMap.createFromPairs(mapdef);
		parseSchema( input, map );
	}

	/** parse a specification of an xml schema, using an external namespace map
	 * @throws include one or more of the following;
	 * 			IllegalArgumentException
	 *          SchemaConverterException.InvalidComponent
	 *          SchemaConverterException.InvalidProperty
	 *          SchemaConverterException.ConflictingProperty
	 *          SchemaConverterException.UndefinedPrefix
	 */
	public void parseSchema ( String input, XmlNamespaceMap map ) {
		input = input.trim();
		// First pass looks inside elements only; the other known component kinds are accepted
		// without action, and an unknown kind fails before any model object is built.
		String items[] = tokenize( input );
		for ( String item : items ) {
			if ( item.startsWith("element{") ) {
				// Strip "element{" (8 characters) and the closing brace; the first token of the
				// body is the element name.
				String def = item.substring(8,item.length()-1);
				String subItems[] = tokenize(def);
				String eName = subItems[0];
				eName = resolve( eName, map );
				// An element counts as simple unless it has type= or complexType{...}, and a later
				// simpleType{...} resets it, so the last such token wins; "element{p:a type=p:T}"
				// is not simple, while "element{p:a}" is.
				boolean isSimple = true;
				for ( int j=1; j<subItems.length; j++ ) {
					String subItem = subItems[j];
					if ( subItem.startsWith("type=") )
						isSimple = false;
					if ( subItem.startsWith("complexType{") )
						isSimple = false;
					if ( subItem.startsWith("simpleType{") )
						isSimple =  true;
					// head=X adds this element to the set for resolved head X in ws.subs, creating
					// the set on first use; repeats are absorbed by the HashSet.
					if ( subItem.startsWith("head=") ) {
						String head = subItem.substring(5);
						head = resolve(head,map);

						HashSet<String> members = ws.subs.get(head);
						if ( members == null ) {
							members = new HashSet<String>();
							ws.subs.put(head,members);
						}
						members.add(eName);
					}
				}
				if ( isSimple ) {
					simpleType.add(eName);
				}
			}
			else if ( item.startsWith( "attributes{" ) ) {
				;
			}
			else if ( item.startsWith( "attribute{" ) ) {
				;
			}
			else if ( item.startsWith("complexType{") ) {
				;
			}
			else if ( item.startsWith( "wrappers" ) ) {
				;
			}
			else {
				throw new SchemaConverterException.InvalidComponent(item);
			}
		}
		
		// Second pass tokenizes the same input again and builds the objects; the values returned
		// by the parseX calls are not stored here.
		items = tokenize( input );		
		for ( String item : items ) {
			if ( item.startsWith("element{") ) {
				parseGlobalElement(item,map);
			}
			else if ( item.startsWith( "attributes{" ) ) {
				parseGlobalAttributes(item,map);
			}
			else if ( item.startsWith( "attribute{" ) ) {
				parseGlobalAttribute(item,map);
			}
			else if ( item.startsWith("complexType") ) {
				parseComplex(item,map);
			}
			else if ( item.startsWith( "wrappers{" ) ) {
				parseWrappers( item, map );
			}
			else {
				throw new SchemaConverterException.InvalidComponent(item);
			}
		}
	}
	
	/**
	 * Builds an all group from "all{...}" by passing every token to parseElement; no min= or max=
	 * keys are recognized at this level.
	 */
	XmlAll parseAll( String def, XmlNamespaceMap map ) {
		if ( !def.startsWith("all{") )
			throw new RuntimeException("internal error");		
		String newdef = def.substring(4,def.length()-1);
		
		ArrayList<XmlModelItem> items = new ArrayList<XmlModelItem>();
		String parts[] =  tokenize(newdef);
		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			
			// every part is parsed as an element
			items.add(parseElement(part,map));
		}
		
		return ws.all(items.toArray(new XmlModelItem[items.size()]));
	}

	/**
	 * Parses "any{...}": pc= sets the processing mode (default "strict"), min= and max= set
	 * occurrence (default 1, "*" gives -1), and every other token is a namespace entry; for
	 * example, "any{p: max=*}" yields min 1, max -1 and one name, the uri mapped to p.
	 */
	XmlAny parseAny( String def, XmlNamespaceMap map ) {
		if ( !def.startsWith("any{") )
			throw new RuntimeException("internal error");

		String newdef = def.substring(4,def.length()-1);
		
		String parts[] =  tokenize(newdef);
		String pcMode = "strict";
		ArrayList<String> names = new ArrayList<String>();

		int min = 1, max = 1;
		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			if ( part.startsWith("pc=") ) {
				pcMode = part.substring(3);
			}
			else if ( part.startsWith( "min=" ) ) {
				min = parseInt(part.substring(4));
			} 
			else if ( part.startsWith( "max=" ) ) {
				max = parseInt(part.substring(4));
			} 
			else {
				// process list
				if ( part.endsWith(":") ) {
					// a bare prefix stands for its namespace uri
					part = map.get(part.substring(0,part.length()-1));
				}
				names.add(part);
			}
		}
		return ws.any(min,max,pcMode,names.toArray(new String[names.size()]));
	}
	
	/**
	 * Parses a local attribute list whose tokens may be a bare name (optional attribute), ref=name
	 * (optional reference) or a braced group such as {p:id required} or {ref=p:lang required}; it
	 * returns null when the list is empty.
	 */
	XmlAttributeList parseAttributes( String def, XmlNamespaceMap map ) {
		ArrayList<XmlAttributeItem> attribs = new ArrayList<XmlAttributeItem>();

		if ( !def.startsWith("attributes{") )
			throw new RuntimeException("internal error");		

		String newdef = def.substring(11,def.length()-1);
		String parts[] =  tokenize(newdef);

		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			if ( part.startsWith("{") ) {
				part = debrace(part);
				String aparts[] =  tokenize(part);
				String aRef = null;
				String aName = null;
				int ix = 0;
				boolean required = false;
				for ( ; ix<aparts.length; ix++ ) {
					String apart = aparts[ix];
					if ( apart.equals("required") ) {
						required = true;
					}
					else if ( apart.startsWith("ref=") ) {
						aRef = apart.substring(4);
					}
					else if ( ix==0 ) {
						aName = apart;
					}
					else {
						throw new SchemaConverterException.InvalidProperty(part);
					}
				}

				if ( aName!=null ) {
					XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(aName,map));
					XmlAttribute at = ws.attribute(atag,required);
					attribs.add(at);					
				}
				else if ( aRef!=null ) {
					XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(aRef,map));
					XmlAttributeRef ar = ws.attributeRef(atag,required);
					attribs.add(ar);
				}
			}
			else if ( part.startsWith("ref=") ) {
				XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(part.substring(4),map));
				XmlAttributeRef ar = ws.attributeRef(atag,false);
				attribs.add(ar);
			}
			else {
				// attribute name	
				XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(part,map));
				XmlAttribute at = ws.attribute(atag,false);
				attribs.add(at);
			}
		}
		if ( attribs.size()==0 )
			return null;
		return ws.attributeList(attribs.toArray(new XmlAttributeItem[attribs.size()]));
	}


	/**
	 * Parses "choice{...}" with min and max defaulting to 1; particles are braced elements, nested
	 * sequence, choice or any groups, and bare names treated as elements.
	 */
	XmlChoice parseChoice( String def, XmlNamespaceMap map ) {
		if ( !def.startsWith("choice{") )
			throw new RuntimeException("internal error");
		
		String newdef = def.substring(7,def.length()-1);
		
		ArrayList<XmlModelItem> items = new ArrayList<XmlModelItem>();
		
		int min = 1;
		int max = 1;
		String parts[] =  tokenize(newdef);
		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			
			if ( part.startsWith("min=") ) {
				min = parseInt(part.substring(4));
			}
			else if ( part.startsWith("max=") ) {
				max = parseInt(part.substring(4));
			}
			else if ( part.startsWith("{") ) {
				items.add(parseElement(part,map));
			}
			else if ( part.startsWith("sequence{") ) {
				items.add(parseSequence(part,map));
			}
			else if ( part.startsWith("choice{") ) {
				items.add(parseChoice(part,map));
			}
			else if ( part.startsWith("any{") ) {
				items.add(parseAny(part,map) );
			}
			else {
				// an element without braces
				items.add(parseElement(part,map));
			}
		}
		return ws.choice(min,max,items.toArray(new XmlModelItem[items.size()]));
	}

	/**
	 * Parses "complexType{...}"; a first token that is not a keyword names a global type,
	 * otherwise the type is anonymous. Content comes from sequence, choice, all or simpleType{},
	 * and a later content token replaces an earlier one.
	 */
	XmlComplexType parseComplex( String def, XmlNamespaceMap map ) {
		if ( !def.startsWith("complexType{") )
			throw new RuntimeException("internal error");
		
		String newdef = def.substring(12,def.length()-1);
		
		String parts[] =  tokenize(newdef);
		String eName = null;
		XmlAttributeList al = null;
		XmlContent content = null;
		
		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			if ( part.startsWith("attributes{") ) {
				al = parseAttributes(part,map);
			}
			else if ( part.startsWith("sequence{") ) {
				content = parseSequence(part,map);
			}
			else if ( part.startsWith("choice{") ) {
				content = parseChoice(part,map);
			}
			else if ( part.startsWith("all{") ) {
				content = parseAll(part,map);
			}
			else if ( part.equals("simpleType{}") ) {
				content = ws.simpleType();
			}
			else if ( i==0 ) {
				// A name is taken only at position 0; at any other position an unknown token
				// throws InvalidProperty.
				eName = resolve(parts[0],map);
			}
			else {
				// ERROR
				throw new SchemaConverterException.InvalidProperty(part);
			}
		}

		if ( eName==null )
			return ws.complexType(content,al);
		
		return ws.complexType(XmlDataTypeTag.createFromFullName(eName),content,al);
	}

	/**
	 * Parses an element particle in one of three forms: braced "{p:a min=0 max=* type=p:T}",
	 * "ref=p:a", or a bare name. min= and max= are read only in the braced form, so the other two
	 * forms always use 1 and 1.
	 */
	XmlModelItem parseElement( String def, XmlNamespaceMap map ) {
		XmlElement el = null;
		
		int min = 1;
		int max = 1;
		
		String typeref = null;
		
		if ( def.startsWith("{") ) {
			// full eName/namespace{...} case
			def = debrace(def);
			String parts[] =  tokenize(def);
			// Braced content defaults to a simple type; inline complexType{}, simpleType{} or
			// anyType{} replaces it.
			XmlType content =  ws.simpleType();
			String eName = null;
			for ( int i=0; i<parts.length; i++ ) {
				String part = parts[i];
				
				if ( part.startsWith("min=") ) {
					min = parseInt(part.substring(4));
				}
				else if ( part.startsWith("max=") ) {
					max = parseInt(part.substring(4));
				}
				else if ( part.startsWith("type=") ) {
					typeref = part.substring(5);
				}
				else if ( part.startsWith("complexType{") ) {
					content = parseComplex(part,map);
				}
				else if ( part.equals("simpleType{}") ) {
					content = ws.simpleType();
				}
				else if ( part.equals("anyType{}") ) {
					content = ws.anyType();
				}

				else if ( i==0 ) {
					eName = resolve(part,map);
				}
				else {
					// ERROR
					throw new SchemaConverterException.InvalidProperty(part);
				}
			}
			XmlDataElementTag eTag = XmlDataElementTag.createFromPath(eName);
			// A type= reference takes precedence over any inline content parsed above.
			if ( typeref!=null ) {
				// use a type reference
				XmlComplexTypeRef ref = ws.complexTypeRef(XmlDataTypeTag.createFromFullName(resolve(typeref,map)));
				el = ws.element(eTag,ref,min,max);
			}
			else {			
				el = ws.element(eTag,content,min,max);
			}
		}
		else {
			if ( def.startsWith("ref=") ) {
				String eName = resolve(def.substring(4),map);
				
				// The simple flag is looked up by the resolved name, the same form the first pass
				// stored, so both passes use matching keys.
				XmlElementRef er = ws.elementRef(XmlDataElementTag.createFromPath(eName),min,max,simpleType.contains(eName));
				return er;
			}
			else {
				XmlDataElementTag etag = XmlDataElementTag.createFromPath(resolve(def,map));
				// A bare name yields an element with null content.
				el = ws.element(etag,null,min,max);
			}
		}
		return el;
	}

	/**
	 * Top-level attribute list in which each token becomes a plain attribute with no required
	 * flag; braces are only stripped, so {p:a} and p:a give the same result. It returns null when
	 * the list is empty.
	 */
	XmlAttributeList parseGlobalAttributes( String def, XmlNamespaceMap map ) {
		ArrayList<XmlAttribute> attribs = new ArrayList<XmlAttribute>();

		if ( !def.startsWith("attributes{") )
			throw new RuntimeException("internal error");

		String newdef = def.substring(11,def.length()-1);
		String parts[] =  tokenize(newdef);

		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];

			if ( part.startsWith("{") ) {
				part = debrace(part);
				XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(part, map));
				XmlAttribute at = ws.attribute(atag);
				attribs.add(at);
			} else {
				// attribute name
				XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(part, map));
				XmlAttribute at = ws.attribute(atag);
				attribs.add(at);
			}
		}
		if ( attribs.size()==0 )
			return null;
		return ws.attributeList(attribs.toArray(new XmlAttribute[attribs.size()]));
	}

	XmlAttribute parseGlobalAttribute( String def, XmlNamespaceMap map ) {

		if ( !def.startsWith("attribute{") )
			throw new RuntimeException("internal error");

		// The whole body of "attribute{...}" is resolved as a single name.
		String newdef = def.substring(10,def.length()-1);
		XmlDataAttributeTag atag = XmlDataAttributeTag.createFromFullName(resolve(newdef, map));
		XmlAttribute at = ws.attribute(atag);

		return at;
	}
	
	/**
	 * Builds a global element, choosing its content in this order: complexType, then anyType, then
	 * a type= reference, and otherwise a simple type. head= tokens are skipped here because the
	 * first pass has already handled them.
	 */
	XmlElement parseGlobalElement( String item, XmlNamespaceMap map ) {
		if ( !item.startsWith("element{") )
			throw new RuntimeException("internal error");

		String def = item.substring(8,item.length()-1);
		String subItems[] = tokenize(def);
		String eName = subItems[0];
		eName = resolve( eName, map );
		
		String typeref = null;
		XmlComplexType ct = null;
		XmlAnyType at = null;
		XmlSimpleType st = null;
		
		for ( int j=1; j<subItems.length; j++ ) {
			String subItem = subItems[j];
			if ( subItem.startsWith("type=") ) {
				typeref = subItem.substring(5);
			}
			else if ( subItem.startsWith("complexType{") ) {
				// complexType{}
				if ( st!=null )
					throw new SchemaConverterException.ConflictingProperty(subItem);
				ct = parseComplex(subItem,map);
			}
			else if ( subItem.startsWith("simpleType{") ) {
				// simpleType{...}
				if ( ct!=null )
					throw new SchemaConverterException.ConflictingProperty(subItem);
				st = parseSimple(subItem);
			}
			else if ( subItem.equals("anyType{}") ) {
				at = ws.anyType();
			}
			
			else if ( subItem.startsWith("head=") ) {
				// substitution group heads are collected in the first pass of parseSchema
			}
			
			else {
				throw new SchemaConverterException.InvalidProperty(subItem);
			}
		}

		XmlDataElementTag eTag = XmlDataElementTag.createFromPath(eName);
		XmlElement el = null;
		if ( ct!=null ) {
			el = ws.element(eTag, ct);
		}
		else if ( at!=null ) {
			el = ws.element(eTag,at);
		}
		else if ( typeref!=null ){
			XmlComplexTypeRef ref = ws.complexTypeRef(XmlDataTypeTag.createFromFullName(resolve(typeref,map)));
			el = ws.element(eTag,ref);
		}
		else {
			el = ws.element(eTag,ws.simpleType());
		}
		return el;
	}

	/**
	 * Parses "sequence{...}" using the same particle grammar and min/max defaults as parseChoice.
	 */
	XmlSequence parseSequence( String def, XmlNamespaceMap map ) {
		
		if ( !def.startsWith("sequence{") )
			throw new RuntimeException("internal error");
		
		int min = 1;
		int max = 1;
		
		String newdef = def.substring(9,def.length()-1);
		
		ArrayList<XmlModelItem> items = new ArrayList<XmlModelItem>();

		String parts[] =  tokenize(newdef);
		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			
			if ( part.startsWith("min=") ) {
				min = parseInt(part.substring(4));
			}
			else if ( part.startsWith("max=") ) {
				max = parseInt(part.substring(4));
			}
			else if ( part.startsWith("{") ) {
				items.add(parseElement(part,map));
			}
			else if ( part.startsWith("sequence{") ) {
				items.add(parseSequence(part,map));
			}
			else if ( part.startsWith("choice{") ) {
				items.add(parseChoice(part,map));
			}
			else if ( part.startsWith("any{") ) {
				items.add(parseAny(part,map) );
			}
			else {
				// an element without braces
				items.add(parseElement(part,map));
			}
		}
		return ws.sequence(min,max, items.toArray(new XmlModelItem[items.size()]));
	}
	
	XmlSimpleType parseSimple( String def ) {
		return null;
	}
	
	/**
	 * Each token of "wrappers{...}" is resolved and registered as a wrapper, together with the
	 * simple flag recorded for that name in the first pass.
	 */
	void parseWrappers( String def, XmlNamespaceMap map ) {
		if ( !def.startsWith("wrappers{") )
			throw new RuntimeException("internal error");
		
		String newdef = def.substring(9,def.length()-1);

		String parts[] =  tokenize(newdef);
		for ( int i=0; i<parts.length; i++ ) {
			String part = parts[i];
			
			String eName = resolve(part,map);
			ws.wrapper(XmlDataElementTag.createFromPath(eName),simpleType.contains(eName));
		}
	}
	
	/**
	 * "*" maps to -1 (unbounded) and "3" maps to 3, while non-numeric text such as "x" is reported
	 * as InvalidProperty carrying that text.
	 */
	int parseInt( String s ) {
		try {
			if ( s.equals("*") )
				return -1;
			return Integer.valueOf(s);
		}
		catch(NumberFormatException nfe ) {
			throw new SchemaConverterException.InvalidProperty(s);
		}
	}
	
	/**
	 * Splits at the first colon and maps the prefix, so "p:item" with p bound to u gives "item#u".
	 * A name without a colon, or any name when the map is null, is returned unchanged, and an
	 * unbound prefix throws UndefinedPrefix.
	 */
	String resolve( String name, XmlNamespaceMap map ) {
		if ( map == null )
			return name;
		int pos = name.indexOf(":");
		if ( pos<0 )
			return name;
		String px = name.substring(0,pos);
		String uri = map.get(px);
		if ( uri == null )
			throw new SchemaConverterException.UndefinedPrefix(px);
		return name.substring(pos+1)+"#"+uri;
	}
	
	static String debrace( String s ) {
		if ( s==null )
			return null;
		// Drops the first and last characters, assuming the last one is the matching "}", as
		// tokenize produces.
		if ( s.startsWith("{") )
			return s.substring(1,s.length()-1);
		return s;
	}
	
	/**
	 * Splits on space characters at brace depth 0 and keeps brace groups whole, so "a{b c}d" gives
	 * "a{b c}" and "d". Only ' ' separates tokens, so tabs and newlines stay inside them; an
	 * unmatched "}" throws IllegalArgumentException.
	 */
	static String[] tokenize( String s ) {
		if ( s==null )
			return new String[0];
		s = s.trim();
		
		ArrayList<String> items =  new ArrayList<String>();
		
		int start = -1;
		int braces = 0;
		
		for ( int i=0; i<s.length(); i++ ) {
			char c = s.charAt(i);

			// start marks the first non-space character of the current token, and -1 means no
			// token is open.
			if ( c!=' ' && start<0 )
				start = i;
			
			if ( c=='}' ) {
				if ( braces==0 )
					throw new IllegalArgumentException();
				braces--;
				// A "}" that returns the depth to 0 ends the token even when no space follows it.
				if ( braces == 0 ) {
					if ( start>=0 ) {
						String item = s.substring(start, i + 1);
						items.add(item);
						start = -1;
					}
				}
			}
			else if ( c=='{' ) {
				braces++;
			}
			else if ( c==' ' ) {
				if ( braces==0 ) {
					if ( start>=0 ) {
						String item = s.substring(start, i);
						items.add(item);
						start = -1;
					}
				}
			}
		}
		// A final token that is not followed by a space or a closing brace is still kept, as is
		// the remainder after an unclosed "{".
		if ( start>=0 )
			items.add(s.substring(start));
		
		return items.toArray(new String[items.size()]);
	}
}
