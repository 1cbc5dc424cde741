/*
 * Collects the string names used as keys for business data elements, user attributes, message
 * context properties and table elements in SOAP handler processing. The class is final and every
 * member is a static final String set from a literal. Each value is therefore a compile-time
 * constant that the compiler copies into calling classes, so a changed value takes effect only in
 * callers that are recompiled.
 */
package com.wm.soap.handler;

public final class HandlerConstants{
	/*
	 * business data Elements.
	 */
	public static final String OUTPUT_BODY_DOCUMENT = "outputBodyDocument";
	/**
	 * Unlike the other keys in this group, this value is a dotted name rather than a single
	 * camel-case word.
	 */
	public static final String WMROOT_IFC = "wm.server.soap";
	public static final String QNAME = "QName";
	public static final String HEADERDOCUMENT = "headerDocument";
	public static final String OUTPUTHEADERDOCUMENT = "outputHeaderDocument";
	public static final String DOCUMENTTYPE = "documentType";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String STATUS = "status";
	public static final String SOAPMESSAGE = "SOAPMessage";
	public static final String INITIAL_SOAPMESSAGE = "initialSOAPMessage";
	public static final String DESCRIPTIVENAME = "descriptiveName";
	public static final String QNAMELIST = "QNameList";
	public static final String NAMESPACENAME = "namespaceName";
	public static final String LOCALNAME = "localName";
	public static final String INDEX = "index";
	
	
	/*
	 * User Attributes
	 */
	public static final String INTERNAL_NSRECORD_NAME    = "$$nsRecordName";
	/**
	 * These three names start with a double dollar sign, so they cannot collide with any of the
	 * plain key names in this class.
	 */
	public static final String INTERNAL_NAMESPACE_NAME   = "$$namespaceName";
	public static final String INTERNAL_LOCAL_NAME       = "$$localName";
	
	/*
	 * Message context properties
	 */
	public static final String HANDLER_TYPE = "handlerType";
	
	public static final String BODY_DOCUMENT = "bodyDocument";
	public static final String INPUT_HEADER_BLOCK = "inputHeaderBlock";
	public static final String OUTPUT_HEADER_BLOCK = "outputHeaderBlock";
	/**
	 * The constant name mixes case as it stands; its value follows the same camel-case style as
	 * its neighbours.
	 */
	public static final String HEADER_BLOCK_QNames = "headerBlockQNames";
	public static final String WSDL_URL = "wsdlURL";
	public static final String WSDL_STRING = "wsdlString";
	public static final String TARGET_PACKAGE_NAME = "targetPackageName";
	public static final String TARGET_FOLDER_NAME = "targetFolderName";
	public static final String OPERATIONS = "operations";
	public static final String SERVICE_PIPELINE	= "servicePipeline";
		
	public static final String HAS_FAULT_MESSAGE = "hasFaultMessage";
	public static final String SOAP_ACTION = "soapAction";
	public static final String BINDER_NAME = "binderName";
	
	public static final String BINDING = "binding";	
	public static final String PORT_TYPE = "portType";
	
	public static final String INBOUND = "inbound";
		
	public static final String SOAP_VERSION	= "soapVersion";
		
	/*
	 * table elements
	 */
	
	public static final String MESSAGE_CONTEXT = "messageContext";
	public static final String OPERATION_QNAME = "operationQName";
}
