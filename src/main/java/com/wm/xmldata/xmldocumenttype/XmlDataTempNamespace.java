/*
 * In-memory Namespace that keeps nodes in a map keyed by NSName. putNode and the register methods
 * store a node and then call its register method, deleteNode removes a node and unregisters it,
 * and makeNode adds a node only if its name is absent. Package, service, interface and root
 * operations throw UnsupportedOperationException, and getPackage returns null.
 */
package com.wm.xmldata.xmldocumenttype;

import com.wm.data.IData;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.Values;

import java.util.Comparator;
import java.util.TreeMap;

public class XmlDataTempNamespace extends Namespace {
	
	 /**
	  * Keys are compared by their toString text, so two NSName objects with the same text address
	  * the same entry.
	  */
	 TreeMap<NSName, Object> nodes = new TreeMap<NSName, Object>(
	            new Comparator<NSName>() {
	                public int compare(NSName n1, NSName n2) {
	                    String s1 = n1.toString();
	                    String s2 = n2.toString();
	                    return s1.compareTo(s2);
	                }
	            }
	        );
	
	

	@Override
	public void putNode(NSNode node) {
		if ( node == null )
			return;
		nodes.put(node.getNSName(),node);
		node.register();
	}

	@Override
	public void putNode(NSNode node, boolean unlock) {
		putNode(node);
	}

	@Override
	public boolean nodeExists(NSName name) {
		
		if (nodes.containsKey(name) ) {
			return true;
		}
		return false;
	}

	@Override
	public NSPackage getPackage(String name) {
		return null;
	}

	@Override
	public NSPackage createPackage(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NSPackage[] getAllPackages() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean registerSchema(NSSchema schema) throws NSException {
		putNode( schema );
		return true;
	}

	@Override
	public boolean registerRecord(NSRecord record) throws NSException {
		putNode(record);
		return true;
	}

	@Override
	public boolean registerField(NSField field) throws NSException {
		putNode(field);
		return true;
	}

	@Override
	public IData makeNode(NSNode node) throws NSException {
		if ( node==null )
			return null;
		if ( this.nodeExists(node.getNSName()) ) {
			System.out.println("++++++++++ >>>>>>  node exists >>>> " + node.getNSName().getFullName());
			throw new NSException(NSExceptionBundle.class,NSExceptionBundle.NODE_EXISTS,"");
		}
		else {
			putNode(node);
		}
		return null;
	}

	@Override
	public void deleteNode(NSNode node) throws NSException {
		if ( node!=null && this.nodeExists(node.getNSName() ) ){
			nodes.remove(node.getNSName());
			node.unregister();
		}
	}

	@Override
	public NSInterface getRootNode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public NSService createService(NSPackage pkg, NSName name,
			NSServiceType serviceType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NSNode getNode(NSName name) {
		if ( name==null )
			return null;
		NSNode n =  (NSNode) nodes.get(name);
		
		return n;
	}

	@Override
	public Values invoke(NSService svc, Values input) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public IData invoke(NSService svc, IData pipeline) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public NSInterface createInterface(NSPackage pkg, NSName name) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Returns the live map, so changes made through it skip register and unregister.
	 */
	public TreeMap<NSName,Object> getNodes () {
		return nodes;
	}

}
