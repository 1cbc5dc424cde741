/*
 * Holds one attribute of a REST resource (name, type, optional relationship, reference, wrapper
 * type and an NSField) and flattens it into an IData through getIData, using the KEY_ constants as
 * the entry names. The four-argument constructor leaves field null and objectWrapperType at 0. The
 * six-argument constructor sets every field, and the setters can change any of them afterwards.
 */
package com.wm.lang.ns.rest;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;

import java.io.Serializable;

public class RestResourceAttribute implements Serializable{ 

	private static final long serialVersionUID = 1L;
	/**
	 * These two strings match the display names in relationTypes, but relationshipType is a plain
	 * String and nothing in this class checks it against either one.
	 */
	public static final String ONE_TO_MANY = "OneToMany"; 
	public static final String ONE_TO_ONE = "OneToOne";
	/**
	 * The KEY_ constants are the IData keys that getIData writes each field under.
	 */
	public static final String KEY_ATTR_NAME = "attributeName";
	public static final String KEY_ATTR_TYPE = "attributeType";
	public static final String KEY_RELATION_TYPE = "relationshipType";
	public static final String KEY_REFERENCE = "attributeRef";
	public static final String KEY_OBJECT_WRAPPER_TYPE = "objectWrapperType" ;
	public static final String KEY_FIELD = "actualField";
	
	private String attributeName;
	private String attributeType;
	private String attributeRef;
	private String relationshipType;
	/**
	 * This defaults to 0 with the four-argument constructor, and 0 passes the getIData test, so
	 * the key is still emitted; a value such as -1 leaves it out.
	 */
	private int objectWrapperType;
	private NSField field;
	
	public enum relationTypes {
		
		ONE_TO_ONE("OneToOne"),
		ONE_TO_MANY("OneToMany");
		
		private String displayName;
		
		relationTypes(String displayName) {
			this.displayName = displayName;
		}
		
		public String getDisplayName() {
			return this.displayName;
		}
		
	}
	
	public RestResourceAttribute(String name, String type, String relationType, String reference) {
		attributeName = name;
		attributeType = type;
		relationshipType = relationType;
		attributeRef = reference;
	}
	
	public RestResourceAttribute(String name, String type, String relationType,
			String reference, NSField actualField, int wrapperType) {
		attributeName = name;
		attributeType = type;
		relationshipType = relationType;
		attributeRef = reference;
		field = actualField;
		objectWrapperType = wrapperType;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}

	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getAttributeRef() {
		return attributeRef;
	}

	public void setAttributeRef(String attributeRef) {
		this.attributeRef = attributeRef;
	}
	
	public int getObjectWrapperType() {
		return objectWrapperType;
	}

	public void setObjectWrapperType(int objectWrapperType) {
		this.objectWrapperType = objectWrapperType;
	}

	public NSField getField() {
		return field;
	}

	public void setField(NSField field) {
		this.field = field;
	}
	
	/**
	 * Builds a new IData on each call and inserts entries in a fixed order: name, type, then each
	 * optional entry whose value is set.
	 */
	public IData getIData() {

		IData output = IDataFactory.create();
		IDataCursor outCur = output.getCursor();
		outCur.insertAfter(KEY_ATTR_NAME, attributeName);
		outCur.insertAfter(KEY_ATTR_TYPE, attributeType);
		// A null relationship or reference is skipped, while name and type are inserted whatever
		// their value.
		if (relationshipType != null) {
			outCur.insertAfter(KEY_RELATION_TYPE, relationshipType);
		}
		if (attributeRef != null) {
			outCur.insertAfter(KEY_REFERENCE, attributeRef);
		}
		if (objectWrapperType > -1) {
			outCur.insertAfter(KEY_OBJECT_WRAPPER_TYPE, objectWrapperType);
		}
		if (field != null) {
			// Stores the result of the field's getValues() rather than the NSField itself.
			outCur.insertAfter(KEY_FIELD, field.getValues());
		}
		// Releases the cursor before the finished document is returned.
		outCur.destroy();
		return output;
	} 
}
