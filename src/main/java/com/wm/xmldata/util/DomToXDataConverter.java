/*
 * Turns the children of a DOM document or element into an XData tree, recursing into elements with
 * richer content. Each child becomes an item with a role number: 1 for elements, 2 for body text,
 * 3 for processing instructions and 4 for comments. The attributes, xsi values and namespace
 * declarations of an element attach to the element just inserted. selectContent and
 * selectMixedText set fields that the next convert call reads.
 */
package com.wm.xmldata.util;

import com.wm.data.BasicXData;
import com.wm.data.IData;
import com.wm.data.XData;
import com.wm.data.XDataCursor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class DomToXDataConverter {

	
	/**
	 * COMBINED merges text into one body item and folds consecutive same-named elements into one
	 * item. DISTINCT keeps each text node separately. CANONICAL also keeps comments and processing
	 * instructions.
	 */
	int content = COMBINED;
	static public final int COMBINED = 0;
	static public final int DISTINCT = 1;
	static public final int CANONICAL = 2;
	
	/**
	 * ALL keeps all text, NONS drops whitespace-only text, and NONE drops all text.
	 */
	int mixedText = ALL;
	static public final int ALL = 0;
	static public final int NONS = 1;
	static public final int NONE = 2;
	
	NSRecord rootRec;
	Namespace ns;
	
	
	
	public DomToXDataConverter() {	
	}
	
	public DomToXDataConverter( Namespace ns, NSRecord rootRec) {
		this.ns = ns;
		this.rootRec = rootRec;
	}
	
	public void selectContent( int x) {
		content = x;
	}
	
	public void selectMixedText( int x) {
		mixedText = x;
	}
	
	/** In order to match namespace prefixes, we need a context, 
	 * which may not be what we have generated!
	 */
	public void setRootRecord( NSRecord rec) {
		rootRec = rec;
	}
	
	// Node is either a document or an element, but must contain children
	public XData convert( Node node) {
		XData d = new BasicXData();
		NodeList nl = node.getChildNodes();
		XDataCursor cc = d.getXDataCursor();
		// Index of the last value folded into the current same-name run. It stays -1 outside
		// COMBINED, so each element then gets its own item.
		int recur = -1;
		int curType =  -1;
		StringBuilder agText = null;
		QName lastName = null;
		QName curName = null;
		
		for ( int i=0; i<nl.getLength(); i++) {
			Node n = nl.item(i);
			curType = n.getNodeType();
			switch( curType) {
			case Node.TEXT_NODE:
			case Node.CDATA_SECTION_NODE:
				// Possible space cleanup
				String stuff = ((Text)n).getData();
				if (mixedText == NONE || 
					(mixedText == NONS && stuff.trim().isEmpty())) {
					break;
				}

				if (content != COMBINED) {
					cc.insertItemAfter(2, "*body", n.getNodeValue());
				} else {
					if (agText == null) agText = new StringBuilder();
					agText.append( stuff);
				}
				break;
			case Node.ELEMENT_NODE:
				// lastName changes only on elements, so text or comments between two same-named
				// elements do not break a run.
				lastName = curName;
				curName = makeKey(n);

				// handle children
				NamedNodeMap attrs = n.getAttributes();
				NodeList nl2 = n.getChildNodes();
				Object nv = "";
				boolean simple = false;
				// An element with no children, or with one text child, becomes a string value.
				// Anything else, including a lone CDATA child, is converted recursively.
				if (nl2.getLength() == 0) simple = true;
				else if (nl2.getLength() == 1 && nl2.item(0).getNodeType() == Node.TEXT_NODE) {
					simple = true;
					nv = nl2.item(0).getNodeValue();
				}

				if (content == COMBINED) {
					// For <a>1</a><a>2</a>, the first a leaves recur at -1 and inserts item a with
					// "1". The second sets recur to 0 and appends "2" to that item.
					if (curName.equals(lastName)) recur ++;
					else recur = -1;
				}
				if (simple) {
					if (recur >= 0 && content == COMBINED) {
						cc.insertValueAfter(nv, recur);
					} else {
						cc.insertItemAfter( 1, makeKey(n), nv);
					}
				} else {
					XData xml = convert( n );
					if (recur >= 0 && content == COMBINED) {
						cc.insertValueAfter(xml, recur);
					} else {
						cc.insertItemAfter( 1, makeKey(n), xml);
					}
				}

				int na = attrs.getLength();
				if (na > 0) {
					for ( int j=0; j < attrs.getLength(); j++) {
						Attr attr = (Attr) attrs.item(j);
						if (XMLSIURI.equals( attr.getNamespaceURI() )) {
							if (recur < 0) {
								cc.setXsiValue(attr.getLocalName(), attr.getValue());
							} else {
								// Within a run, attributes go to the value just appended, at
								// position recur+1, for example 1 for the second a.
								cc.setXsiValue(attr.getLocalName(), attr.getValue(), recur+1);
							}
						} else if (XMLNSURI.equals( attr.getNamespaceURI() )) {
							String prefix = attr.getLocalName();
							// A bare xmlns attribute declares the default namespace and is stored
							// with an empty prefix.
							if (prefix.equals( XMLNS)) prefix = "";
							if (recur < 0) {
								cc.setNsDeclaration(prefix, attr.getValue());
							} else {
								cc.setNsDeclaration(prefix, attr.getValue(), recur+1 );
							}
						} else {
							if (recur < 0) {
								cc.setAttributeValue( makeKey(attr) , attr.getValue() );
							} else {
								cc.setAttributeValue( makeKey(attr) , attr.getValue(), recur+1 );	
							}

						}
					}
				}
				break;
			case Node.COMMENT_NODE:
				// continue moves to the next child, so these nodes are dropped unless the mode is
				// CANONICAL.
				if (content != CANONICAL) continue;
				cc.insertItemAfter(4, "*comment", n.getNodeValue());
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				if (content != CANONICAL) continue;
				cc.insertItemAfter(3, "*comment", new String[] {n.getNodeName(), n.getNodeValue()} );
				break;
			default:
				// Any other node type, such as a doctype or an entity reference, is skipped.
				break;
			}
		}
		if (content == COMBINED && agText != null) {
			cc.insertTextAfter("*body", agText.toString());
		}
		
	    return d;
	}

	static QName makeKey(Node n) {
		if (n.getNamespaceURI() == null) {
			// The single-argument and two-argument QName constructors leave the prefix empty.
			return new QName(n.getLocalName());
		}
		String prefix = n.getPrefix();
		if (prefix == null) {
			return new QName(n.getNamespaceURI(), n.getLocalName());
		}
		return new QName(n.getNamespaceURI(), n.getLocalName(), prefix);
	}
	
	public IData convertToIData( Node node) {
		
		return null;
	}
	
	static String XMLNSURI = "http://www.w3.org/2000/xmlns/";
	static String XMLSIURI = "http://www.w3.org/2001/XMLSchema-instance";
	static String XMLNS = "xmlns";
	
}
