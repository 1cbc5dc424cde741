package com.wm.data.obsolete;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.xmldata.XmlDataAttributeTag;
import com.wm.xmldata.XmlDataContentTag;
import com.wm.xmldata.XmlDataElementTag;
import com.wm.xmldata.XmlDataException;
import com.wm.xmldata.XmlDataGroupTag;
import com.wm.xmldata.util.XmlDataUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class XmlDataCursorImpl implements XmlDataCursor {

	/*
	 * Reserved keys that are skipped when moving the cursor over elements.
	 */
	public static final String INSTANCE  = "*instance";
	public static final String NAMESPACE = "*namespace";
	
	/* default */ IDataCursor curCursor;
	/* default */ IData document;

	/*
	 * Construct a cursor at the top of a document.
	 * 
	 * @param root reference to the IData tree containing the data.
	 * 
	 */
	/* default */ XmlDataCursorImpl(IData root) {
		super();
		this.document = root;
        this.curCursor = root.getCursor();
	}
	
	/*
	 * Construct a cursor at a specific node.
	 *
	 * @param document reference to the IData tree containing the data.
	 * @param curCursor cursor positioned on the node.
	 */
	@SuppressWarnings("hiding")
	/* default */ XmlDataCursorImpl(IData document, IDataCursor curCursor) {
		super();
		this.document = document;
        this.curCursor = curCursor;
	}
	
	//
	// API Methods
	//
	
	//
	// XmlDataCursor APIs
	//
	
	public int count() {
		if (isHome()) {
			return 0;
		}
		
		Object o = curCursor.getValue();
		if (o == null) {
			return 0;
		}
		if (!(o instanceof Object[])) {
			return 1;
		}
		
		Object[] oa = (Object[]) o;
		
		return oa.length;
	}
	
	public boolean delete(int ... optionalIndex) {
		if (isHome()) {
			throw new XmlDataException.UnpositionedCursor();
		}
		
		if (optionalIndex.length == 0) {
			return curCursor.delete();
		}
		int index = optionalIndex[0];
		
		Object o = curCursor.getValue();
		if (o == null) {
			return curCursor.delete();
		}

		// If the object is an Array, delete just the indexed element.
        if (o instanceof Object[]) {
            Object[] oa = (Object[]) o;
            int oalen = oa.length;
            if (index >= oalen) {
            	throw new XmlDataException.IndexOutOfRange(index);
            }
            // A negative index selects the last element; any negative value is treated as -1 here.
            if (index < 0) {
            	index = oa.length - 1;
            }

            // Removing the only element deletes the key itself instead of leaving an empty array.
            if (oa.length == 1) {
            	// last one delete the whole tag
            	return curCursor.delete();
            	}
            
            // The new array keeps the old component type, so a String[] stays a String[]. For
            // length 4 and index 1, elements 0, 2 and 3 are copied into a length-3 array.
            Object[] na = (Object[]) Array.newInstance(oa.getClass().getComponentType(), oalen - 1);
            if (index > 0) {
            	// copy from before the first deleted node
	            System.arraycopy(oa, 0, na, 0, index);
            }
            if (index < (oa.length - 1)) {
            	// copy from the last deleted node to the end
	            System.arraycopy(oa, (index + 1), na, index, (oa.length - index - 1));
            }
            curCursor.setValue(na);
            
        } else {
        	if (index == 0) { 
        		curCursor.delete();
        	} else {
        		throw new XmlDataException.IndexOutOfRange(index);
        	}
        }
		// The indexed paths return false even when an element was removed; only the whole-key
		// deletes pass on the result of the underlying delete.
		return false;
	}
	
	public void destroy() {
		curCursor.destroy();
	}
	
	public boolean first() {
		// Works on a clone, so when no ordinary key is found the cursor keeps its old position.
		IDataCursor tCursor = curCursor.getCursorClone();
		if (!tCursor.first()) {
			return false;
		}
		do {
			// The reserved *instance and *namespace keys are skipped, so they are never seen as
			// elements.
			if (tCursor.getKey().equals(INSTANCE) || tCursor.getKey().equals(NAMESPACE)) {
				continue;
			}
			curCursor = tCursor;
			return true;
		} while (tCursor.next());
		return false;
	}
		
	/**
	 * Searches from the top by homing and then stepping forward; the saved clone puts the position
	 * back when the key is absent.
	 */
	public boolean first(XmlDataContentTag key) {
		IDataCursor tCursor = curCursor.getCursorClone();
		// Homing is needed so next(key) also looks at the first entry.
		curCursor.home();
		if (next(key)) {
			return true;
		}
		curCursor = tCursor;
		return false;
	}
	
	public XmlDataAttributeTag[] getAttributeNames(int ... optionalIndex) {
		IData ats = findAttributes(optionalIndex);
		if (ats == null) {
			return null;
		}
		IDataCursor idc = ats.getCursor();
		ArrayList<XmlDataAttributeTag> list = new ArrayList<XmlDataAttributeTag>();
        while(idc.next()) {
        	XmlDataAttributeTag tag = XmlDataAttributeTag.createFromFullName(idc.getKey());
        	list.add(tag);
        }
        if (list.size() == 0) {
            return null;
        }
        return list.toArray(new XmlDataAttributeTag[list.size()]);
	}

    public IData getAttributes (int ... optionalIndex) {
        return findAttributes(optionalIndex);
    }

	public String getAttributeValue(XmlDataAttributeTag attribute, int ... optionalIndex) {
		if (isGroup()) {
			return null;
		}
		IData ats = findAttributes(optionalIndex);
		if (ats == null) {
			return null;
		}
        return XmlDataUtil.getAttributeValue(ats, attribute);
	}
	
	public Object getContent(int ... optionalIndex) {
		Object o = getValue(optionalIndex);
		return XmlData.getContent(o);
	}

	/**
	 * The copy shares the same underlying cursor object, so moving one copy moves the other.
	 */
	public XmlDataCursor getCopy() {
		return new XmlDataCursorImpl(document, curCursor);
	}
	
	public XmlDataContentTag getKey() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
		return XmlDataElementTag.createFromPath(curCursor.getKey());
	}

	public Object getObject(int ... optionalIndex) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        if (optionalIndex.length == 0) {
            return curCursor.getValue();
        }
        int index = optionalIndex[0];
        Object o = curCursor.getValue();

        // If the object is an Array, select which one to return.
        if (o instanceof Object[]) {
            Object[] oa = (Object[]) o;
            if (index >= oa.length) {
            	throw new XmlDataException.IndexOutOfRange(index);
            }
            if (index == -1) {
            	index = oa.length - 1;
            }
            // A negative index other than -1 reaches the array access and fails there, not through
            // IndexOutOfRange.
            return oa[index];
        }
        
        // If the object is not an array, then -1 or 0 are the only valid values.
        if ((index > 0) || (index < -1)) {
        	throw new XmlDataException.IndexOutOfRange(index);
        }
        return o;
	}
	
	public Object getValue(int ... optionalIndex) {
		Object o = getObject(optionalIndex);
        // A repeating value needs an index here, because the any and substitution unwrapping works
        // on one IData.
        if (o instanceof Object[]) {
            throw new XmlDataException.IndexRequired();
        }
        
        // For a substitution or any element, return the real value.
        if (isSubstitution()) {
        	return XmlData.getSubstitutionValue((IData) o);
        }
        if (isAny()) {
        	return XmlData.getAnyValue((IData) o);
        }
        return o;
	}
	
	public XmlDataElementTag getValueKey(int ... optionalIndex) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        
		// If the object is an Array, select which one to return.
		Object o = getObject(optionalIndex);
		
        // For an 'any' element, return the element name in the value.        	
		if (isAny()) {
			if (o == null) {
				return null;
			}
			if (!(o instanceof IData)) {
				throw new XmlDataException.FormatError();
			}
			IData doc = (IData) o;
			IDataCursor idc = doc.getCursor();
			// An any value without *ncName gives no key; *namespace is optional and stays null
			// when it is absent.
			if (!idc.first("*ncName")) {
				return null;
			}
			String name = (String) idc.getValue();
			String namespace = null;
			if (idc.first("*namespace")) {
				namespace = (String) idc.getValue();
			}
			XmlDataElementTag tag = new XmlDataElementTag(name, namespace);
			idc.destroy();
			return tag;
		}
		
		// For a substitution element, return the element name in the substitution.
		if (isSubstitution()) { 
			if (o == null) {
				return null;
			}
			if (!(o instanceof IData)) {
				throw new XmlDataException.FormatError();
			}
            IData doc = (IData) o;
            
            XmlDataCursor xdc = XmlData.getXmlDataCursor(doc);
            if (!xdc.first()) {
            	return null;
            }
            XmlDataElementTag tag = (XmlDataElementTag) xdc.getKey();
            xdc.destroy();
            return tag;
		}
		
		// For all other elements, we need the whole key. 
		return (XmlDataElementTag) getKey();
	}
	
	public boolean hasAttributes(int ... index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        
        // All of the objects are scanned.
        if (index.length == 0) {
	        Object o = getObject(index);
	        if (o instanceof IData) {
	        	return itemHasAttributes((IData) o);
	        }
	        if ((!(o instanceof IData[])) && (!(o instanceof Object[]))) {
	        	return false;
	        }
	        Object[] oa = (Object[]) o;
	        for (Object obj : oa) {
	        	if (!(obj instanceof IData)) {
	        		continue;
	        	}
	        	if (itemHasAttributes((IData) obj)) {
	        		return true;
	        	}
	        }
        }

		// Only a specific item is scanned.
		Object o = getObject(index);
		if (!(o instanceof IData)) {
			return false;
		}
		return itemHasAttributes((IData) o);
        	
	}
	
	public void home() {
		curCursor.home();
	}
	
	public void insertAfter(XmlDataContentTag key, Object value) {
		// Strings are refused for any, substitution and group keys because those take IData
		// content; other values must be IData, IData[] or exactly Object[].
		if (!(value instanceof String) && !(value instanceof String[])) {
			if (!(value instanceof IData) && !(value instanceof IData[]) && !(value.getClass() == Object[].class)) {
                throw new XmlDataException.TagAndContentConflict();
			}
		} else if (key.isAny() || key.isSubstitution() || key.isGroup()){
			throw new XmlDataException.TagAndContentConflict();
		}

		curCursor.insertAfter(key.getFullName(), value); 
	}
	
	public void insertBefore(XmlDataContentTag key, Object value) {
		if (!(value instanceof String) && !(value instanceof String[])) {
			if (!(value instanceof IData) && !(value instanceof IData[]) && !(value.getClass() == Object[].class)) {
                throw new XmlDataException.TagAndContentConflict();
			}
		} else if (key.isAny() || key.isSubstitution() || key.isGroup()){
			throw new XmlDataException.TagAndContentConflict();
		}
		curCursor.insertBefore(key.getFullName(), value); 
	}
	
	public void insertValueAfter(Object value, int index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }

        Object obj = getObject();
		boolean valString = (value instanceof String);
		boolean valIData = (value instanceof IData);
		
        // The new value must be either a String or an IData.
        if (!valString && !valIData) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }

        if (!(obj instanceof Object[])) {
        	// If the current object is not an array, then we are limited to -1 and 0.
        	if (index < -1 || index > 0) {
        		throw new XmlDataException.IndexOutOfRange(index);
        	}
        	// The object is not an array, so check to ensure the new value does not create
        	// an array in a member conflict.
            boolean objString = (obj instanceof String);
            boolean objIData = (obj instanceof IData);

        	// A null current value counts as matching either type, so a String next to null forms
        	// a String[] and an IData next to null forms an IData[].
        	if (obj == null && valString ||
            	objString && value == null ||
            	(valString && objString)) 
            {
            	// The new value always goes after the existing one, so index 0 and -1 give the
            	// same result.
            	String[] nsa = new String[2];
            	nsa[0] = (String) obj;
            	nsa[1] = (String) value;
            	curCursor.setValue(nsa);
            } else if (obj == null && valIData ||
            		objIData && value == null ||
            		(valIData && objIData)) 
            	{
            		IData[] nia = new IData[2];
            		nia[0] = (IData) obj;
            		nia[1] = (IData) value;
            		curCursor.setValue(nia);
            } else {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            return;
        }
        // Normalize the index and check for validity.
        Object[] oa = (Object[]) obj;
        if (index < -1) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        // -1 means after the last element; valid indexes then run from 0 to length - 1, and the
        // new value lands at index + 1.
        if (index < 0) {
            index = oa.length - 1;
        }
        if (index > (oa.length - 1)) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        
        if (oa instanceof String[]) {
            if (!valString && value != null) {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            String[] nsa = new String[oa.length + 1];
            // For length 3 and index 0, element 0 is copied, elements 1 and 2 move to 2 and 3, and
            // the value goes into slot 1.
            System.arraycopy(oa, 0, nsa, 0, index + 1);
            System.arraycopy(oa, index + 1, nsa, index + 2, oa.length - index - 1);
            nsa[index + 1] = (String) value;
            curCursor.setValue(nsa);
        } else if (oa instanceof IData[]) {
            if (!valIData && value != null) {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            IData[] nia = new IData[oa.length + 1];
            System.arraycopy (oa, 0, nia, 0, index + 1);
            System.arraycopy (oa, index + 1, nia, index + 2, oa.length - index - 1);
            nia[index + 1] = (IData) value;
            curCursor.setValue(nia);
        } else {
            Object[] noa = new Object[oa.length + 1];
            System.arraycopy(oa, 0, noa, 0, index + 1);
            System.arraycopy(oa, index + 1, noa, index + 2, oa.length - index - 1);
            noa[index + 1] = value;
            curCursor.setValue(noa);
            curCursor.setValue(noa);
        }        
	}
	
	public void insertValueBefore(Object value, int index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }

        Object obj = getObject();
		boolean valString = (value instanceof String);
		boolean valIData = (value instanceof IData);
		
        // The new value must be either a String or an IData.
        if (!valString && !valIData) {
            throw new XmlDataException.UnsupportedType(typeString(value));
        }

        if (!(obj instanceof Object[])) {
        	// If the current object is not an array, then we are limited to -1, 0 and 1.
        	if (index > 1 || index < -1) {
        		throw new XmlDataException.IndexOutOfRange(index);
        	}
        	// The object is not an array, so check to ensure the new value does not create
        	// an array in a member conflict.
            boolean objString = (obj instanceof String);
            boolean objIData = (obj instanceof IData);

        	if (obj == null && valString ||
            	objString && value == null ||
            	(valString && objString)) 
            {
            	String[] nsa = new String[2];
            	if (index < 1) {
            		nsa[0] = (String) value;
            		nsa[1] = (String) obj;
            	} else {
            		nsa[1] = (String) value;
            		nsa[0] = (String) obj;
            	}
            	curCursor.setValue(nsa);
            } else if (obj == null && valIData ||
            		objIData && value == null ||
            		(valIData && objIData)) 
            	{
            		IData[] nia = new IData[2];
            		if (index < 1) {
            			nia[0] = (IData) value;
            			nia[1] = (IData) obj;
            		} else {
            			nia[1] = (IData) value;
            			nia[0] = (IData) obj;
            		}
            		curCursor.setValue(nia);
            } else {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            return;
        }
        // Normalize the index and check for validity.
        Object[] oa = (Object[]) obj;
        if (index < -1) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        // -1 maps to length - 1, so it inserts before the last element, not at the end; index
        // equal to length appends.
        if (index < 0) {
            index = oa.length - 1;
        }
        if (index > oa.length) {
            throw new XmlDataException.IndexOutOfRange(index);
        }
        
        if (oa instanceof String[]) {
            if (!valString && value != null) {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            String[] nsa = new String[oa.length + 1];
            System.arraycopy(oa, 0, nsa, 0, index);
            // For length 3 and index 1, element 0 stays, elements 1 and 2 move to 2 and 3, and the
            // value goes into slot 1.
            System.arraycopy(oa, index, nsa, index + 1, oa.length - index);
            nsa[index] = (String) value;
            curCursor.setValue(nsa);
        } else if (oa instanceof IData[]) {
            if (!valIData && value != null) {
                throw new XmlDataException.MemberConflict(typeString(value));
            }
            IData[] nia = new IData[oa.length + 1];
            System.arraycopy (oa, 0, nia, 0, index);
            System.arraycopy (oa, index, nia, index + 1, oa.length - index);
            nia[index] = (IData) value;
            curCursor.setValue(nia);
        } else {
            Object[] noa = new Object[oa.length + 1];
            System.arraycopy (oa, 0, noa, 0, index);
            System.arraycopy (oa, index, noa, index + 1, oa.length - index);
            noa[index] = value;
            curCursor.setValue(noa);
        }        
	}

	public boolean isAny() {
        return getKey().getNcName().equals("*any");
    }
	
	public boolean isGroup() {
        return getKey().getNcName().equals("*group");
	}
	
	/**
	 * The cursor is at home, before any element, when the underlying key is null; most accessors
	 * then throw UnpositionedCursor.
	 */
	public boolean isHome() {
		return (curCursor.getKey() == null);
	}
	
	public boolean isRepeating() {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }

        Object o = curCursor.getValue();
		return (o instanceof Object[]);
	}

	public boolean isSubstitution() {
        // A prefix match is used, so any key whose local name starts with *substitution counts.
        return getKey().getNcName().startsWith("*substitution");
    }
	
	public boolean last() {
		IDataCursor tCursor = curCursor.getCursorClone();
		if (!tCursor.last()) {
			return false;
		}
		do {
			if (tCursor.getKey().equals(INSTANCE) || tCursor.getKey().equals(NAMESPACE)) {
				continue;
			}
			curCursor = tCursor;
			return true;
		} while (tCursor.previous());
		return false;
	}
	
	/**
	 * Homing before previous(key) makes the search wrap round to the end of the document, so the
	 * last match is found.
	 */
	public boolean last(XmlDataContentTag key) {
		IDataCursor tCursor = curCursor.getCursorClone();
		curCursor.home();
		if (previous(key)) {
			return true;
		}
		curCursor = tCursor;
		return false;
	}
	
	public boolean next() {
		IDataCursor tCursor = curCursor.getCursorClone();
		if (!tCursor.next()) {
			return false;
		}
		do {
			if (tCursor.getKey().equals(INSTANCE) || tCursor.getKey().equals(NAMESPACE)) {
				continue;
			}
			curCursor = tCursor;
			return true;
		} while (tCursor.next());
		return false;
	}
	
	public boolean next(XmlDataContentTag key) {
		IDataCursor tCursor = curCursor.getCursorClone();
		// Matches on the partial name only and, unlike next(), does not skip the reserved keys.
		while (tCursor.next()) {
			String tKey = tCursor.getKey();
            XmlDataElementTag tTag = XmlDataElementTag.createFromPath(tKey);
			if (tTag.getPartialName().equals(key.getPartialName())) {
				curCursor = tCursor;
				return true;
			}
		}
		return false;
	}
	
	public boolean previous() {
		IDataCursor tCursor = curCursor.getCursorClone();
		if (!tCursor.previous()) {
			return false;
		}
		do {
			if (tCursor.getKey().equals(INSTANCE) || tCursor.getKey().equals(NAMESPACE)) {
				continue;
			}
			curCursor = tCursor;
			return true;
		} while (tCursor.previous());
		return false;
	}
	
	public boolean previous(XmlDataContentTag key) {
		IDataCursor tCursor = curCursor.getCursorClone();
		while (tCursor.previous()) {
			String tKey = tCursor.getKey();
            XmlDataElementTag tTag = XmlDataElementTag.createFromPath(tKey);
			if (tTag.getPartialName().equals(key.getPartialName())) {
				curCursor = tCursor;
				return true;
			}
		}
		return false;
	}

	public boolean removeAttribute(XmlDataAttributeTag attribute, int ... optionalIndex) {
        IData ats = findAttributes(optionalIndex);
		if (ats == null) {
			return false;
		}
		IDataCursor idc = ats.getCursor();
		if (idc.first(attribute.getFullName())) {
			idc.delete();
			idc.destroy();
			return true;
		}
		idc.destroy();
		return false;
	}
	
	public void setAttributes(IData attributes, int ... index) {
		// This also rejects null, because null is never an instance of IData.
		if (!(attributes instanceof IData)) {
            throw new XmlDataException.UnsupportedType(typeString(attributes));
		}
		// Makes sure the value has an *attributes entry before it is looked up and replaced.
		createAttributes(index);
		IData top = (IData) getObject(index);
		IDataCursor idc = top.getCursor();
		idc.first("*attributes");
		idc.setValue(attributes);
	}

	public void setAttributeValue(XmlDataAttributeTag attribute, String value, int ... optionalIndex) {
		if (!(value instanceof String)) {
            throw new XmlDataException.UnsupportedType(typeString(value));
		} 
		IData ats = createAttributes(optionalIndex);
        XmlDataUtil.setAttributeValue(ats, attribute, value);
	}

    public void setContent(Object content, int ... optionalIndex) {
        Object o = getObject(optionalIndex);
        if (o instanceof Object[]) {
            throw new XmlDataException.IndexRequired();
        }

        // If this level is an any element, go to the next deeper level
        // to set the content value.
        if (curCursor.getKey().contains("*any")) {
            getValue(optionalIndex);
            IData doc = null;
            if ((o == null) || !(o instanceof IData)) {
                o = IDataFactory.create();
                setObject(o, optionalIndex);
            }
            doc = (IData) o;
            IDataCursor idc = doc.getCursor();
            if (!idc.first("*content")) {
            	idc.home();
            	idc.insertBefore("*content", content);
            } else {
            	idc.setValue(content);
            }
            idc.destroy();
            return;
        }

        // If this level is a substitution element, go to the next deeper level
        // to set the content value.
        if (curCursor.getKey().contains("*substitution")) {
            IData doc = null;
            if ((o == null) || (! (o instanceof IData))) {
            	doc = IDataFactory.create();
            } else {
            	doc = (IData) o;
            }
            XmlDataCursor xdc = XmlData.getXmlDataCursor(doc);
            // If there is no substitution, return without setting the value.
            if (!xdc.first()) {
            	return;
            }
            // Set the value of the substitution
            xdc.setObject(content);
            xdc.destroy();
            return;
        } 
        
        // If there is no object or a String at this level, set the object to the new value.
        // Otherwise, set the simple or group content of the IData.
        if ((o != null) && !(o instanceof String)) {
            if (o instanceof IData) {
                IData doc = (IData) o;
                String contentKey = XmlData.getContentKey(doc);
                if (contentKey == null) {
                    // No simple or group content, just set the object.
                    setObject(content, optionalIndex);
                } else {
                    // simple or group content found.
                    IDataCursor idc = doc.getCursor();
                    idc.first(contentKey);
                    // If simple content is replaced by an IData, retag it as a group.
                    if (contentKey.equals("*simple") && (content instanceof IData)) {
                    	idc.setKey((new XmlDataGroupTag()).getFullName());
                    	idc.setValue(content);
                    }

                    // If a group is supposed to contain a simple content, change the
                    // key to *simple
                	if ((contentKey.equals((new XmlDataGroupTag()).getFullName())) && !(content instanceof IData)) {
                		idc.setKey("*simple");
                		idc.setValue(content);
                	} else {
                		// Otherwise, no key changes but set the value;
						idc.setValue(content);
                	}
                }
            } else {
                throw new XmlDataException.MemberConflict(typeString(content));
            }
        } else {
            // If there is no object at the current level, just set the object to
            // the new content value.
            setObject(content, optionalIndex);
        }
    }
	
    public void setKey(XmlDataContentTag key) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
		curCursor.setKey(key.getFullName()); 
	}

	@SuppressWarnings("null")
	public void setObject(Object value, int ... optionalIndex) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }

        if (optionalIndex.length == 0) {
        	// An array value replaces the whole node and must be non-empty and of type String[],
        	// IData[] or exactly Object[]; a String[] is not allowed on group, substitution or any
        	// keys.
        	if (value instanceof Object[]) {
        	    // if there are no entries in this array, then it shouldn't get set.
        	    if (((Object[]) value).length == 0) {
        	        throw new XmlDataException.UnsupportedType(typeString(value));
        	    }
        	    
        		if (value instanceof String[]) {
                    // If this tagged as a group or substitution tag, we have a single value.
                    if (isGroup() || isSubstitution() || isAny()) {
                        throw new XmlDataException.TagAndContentConflict();
                    }
        		}
        		if (!(value instanceof String[]) && !(value instanceof IData[]) && !(value.getClass() == Object[].class)) {
                    throw new XmlDataException.UnsupportedType(typeString(value));
        		} 
        		curCursor.setValue(value);
                return;
            }
        	if (value instanceof String) {
                // If this tagged as a group or substitution tag, we have a single IData for
        		// the value of the child or substituted element.
                if (isGroup() || isSubstitution() || isAny()) {
                    throw new XmlDataException.TagAndContentConflict();
                }
        	}
            
        	if (!(value instanceof String || value instanceof IData)) {
                throw new XmlDataException.UnsupportedType(typeString(value));
        	}
        	curCursor.setValue(value);
        	return;
        }
        int index = optionalIndex[0];
        
        // Only String and IData are supported from within an array of values, mixed content
        // is not supported.
        if (!(value instanceof String) && !(value instanceof IData)) {
        	throw new XmlDataException.UnsupportedType(typeString(value));
        }
        
        if (value instanceof Object[]) {
            throw new XmlDataException.MemberConflict(typeString(value));
        }
        Object o = curCursor.getValue();
        Object[] oa = null;
        // Use the current array or instantiate an array.
        if (o instanceof Object[]) {
        	oa = (Object[]) o;
        	if (index < oa.length) {
        		// If index is in range, check to ensure no one expects to get a 
        		// non-string into a string array set to null, etc.
        		if (oa instanceof IData[]) {
        			if (!(value instanceof IData)) {
                        throw new XmlDataException.MemberConflict(typeString(value));
        			}
        		} else if (oa instanceof String[]) {
        			if (!(value instanceof String)) {
                        throw new XmlDataException.MemberConflict(typeString(value));
        			}
        		}
        		
        		// Writes into the current array in place, so no setValue is needed for an index
        		// that is in range.
        		oa[index] = value;
        	} else {
        	    // Index is past the end; grow the array.
                Object[] newOa = null;
                
        	    if (oa instanceof String[]) {
        	        if (!(value instanceof String)) {
                        throw new XmlDataException.MemberConflict(typeString(value));
        	        }
        	        // Growing to index + 1 leaves the slots between the old end and index as null;
        	        // with length 2 and index 4 the array gets length 5 and slots 2 and 3 stay
        	        // null.
        	        newOa = new String[index + 1];
        	        System.arraycopy(oa,  0, newOa, 0, oa.length);
        	        newOa[index] = (String) value;
        	    } else if (oa instanceof IData[]) {
                    if (!(value instanceof IData)) {
                        throw new XmlDataException.MemberConflict(typeString(value));
                    }
                    newOa = new IData[index + 1];
                    System.arraycopy(oa,  0, newOa, 0, oa.length);
                    newOa[index] = (IData) value;
        	    } else if (oa.getClass() == Object[].class) {
        	        newOa = new Object[index + 1];
        	        System.arraycopy(oa,  0, newOa, 0, oa.length);
        	        newOa[index] = value;
        	    } else {
                    // The array is the wrong type and can't be made larger.
                    throw new XmlDataException.MemberConflict(typeString(value));
                }
        	    // The grown array replaces the whole value through the no-index path, which checks
        	    // the array type and rejects empty arrays.
        	    setObject(newOa);
        	}
        	return;
        } else if (o instanceof IData) {
        	// We have a value that is one IData, but it is replacing an element.
        	if ((value instanceof IData)){
        		oa = new IData[index + 1];
        	} else {
                throw new XmlDataException.MemberConflict(typeString(value));
        	}
    	} else if (o instanceof String) {
    		if (value instanceof String) {
    			oa = new String[index + 1];
    		} else {
                throw new XmlDataException.MemberConflict(typeString(value));
    		}
    	} else {
            // o is not an object, or array of objects (String|IData)
    		if (o == null) {
    			// o is null, we have no information to set the array based on prior values
        		if (value instanceof String) {
        			oa = new String[index + 1];
        		} else if (value instanceof IData) {
        			oa = new IData[index + 1];
        		} else {
                    throw new XmlDataException.MemberConflict(typeString(value));
        		}
    		}
        }
        
        // Slot 0 keeps the old single value and slot index takes the new one; slots in between
        // stay null. With a String old value and index 3 the result is {old, null, null, new}.
        oa[0] = o;
        oa[index] = value;
        setObject(oa);
	}

	/*
	 * Set the value of the node addressed by this cursor. For *any and
	 * *substitution elements the value is set inside the wrapper.
	 */
	public void setValue(Object value, int ... optionalIndex) {
        Object o = getObject(optionalIndex);
        if (o instanceof Object[]) {
            throw new XmlDataException.IndexRequired();
        }

        // For an any element, put the value into the content.        	
		if (isAny()) {
			IData doc = null;
			if ((o == null) || !(o instanceof IData)) {
				doc = IDataFactory.create();
				setObject(doc, optionalIndex);
			} else {
				doc = (IData) o;
			}
			IDataCursor idc = doc.getCursor();
			if (!idc.first("*content")) {
				idc.home();
            	idc.insertBefore("*content", value);
			} else {
				idc.setValue(value);
			}
			idc.destroy();
			return;
		}
		
		// For a substitution element, set the value in the substitution element, without
		// changing the substitution.
		if (isSubstitution()) { 
			IData doc = null;
			if ((o == null) || (! (o instanceof IData))) {
				doc = IDataFactory.create();
				setObject(doc, optionalIndex);
			} else {
				doc = (IData) o;
			}

			XmlDataCursor xdc = XmlData.getXmlDataCursor(doc);
            // A substitution wrapper with no element inside is left unchanged.
            if (!xdc.first()) {
            	return;
            }
			xdc.setObject(value);
			xdc.destroy();
			return;
		}
		
		// Otherwise, set the object.
	    setObject(value, optionalIndex);
	}
		
	/*
	 * Set the key of the node addressed by this cursor. The keys of
	 * *any and *substitution elements are left unchanged.
	 */
	public void setValueKey(XmlDataContentTag key, int ... index) {
        if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
        }
        // Any and substitution keys are left as they are, because their element name lives inside
        // the value.
        if (!isAny() && !isSubstitution()) {
        	setKey(key);
        }
	}

	/*
	 * Print a logical representation of this cursor.
	 * 
	 * @return a String containing the logical layout.
	 * 
	 */
	@Override
	public String toString() {
		if (curCursor == null) {
			return "uninitialized";
		}
		return curCursor.toString();
	}

	
	//
	// Private Methods
	//
	
	private IData createAttributes(int ... optionalIndex) {
        Object obj = getObject(optionalIndex);
        if (obj instanceof Object[]) {
            throw new XmlDataException.IndexRequired();
        }
		
		// For substitution and any elements the bag is created on the inner element, not on the
		// wrapper itself.
		if (isSubstitution()) {
            if (!(obj instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            XmlDataCursor x = XmlData.getXmlDataCursor((IData) obj);
            if (!x.first()) {
            	throw new XmlDataException.FormatError();
            }
            obj = x.getObject();
            return createSingleAttributeBag(obj, x);
		} else if (isAny()) {
            if (!(obj instanceof IData)) {
                throw new XmlDataException.FormatError();
            }
            XmlDataCursor x = XmlData.getXmlDataCursor((IData) obj);
            if (!x.first(new XmlDataContentTag("*content"))) {
            	throw new XmlDataException.FormatError();
            }
            obj = x.getObject();
            return createSingleAttributeBag(obj, x);
		}
        return createSingleAttributeBag(obj, this, optionalIndex);
	}

	/**
	 * Wraps obj so it carries an attribute bag and returns that bag; xdc and index say where the
	 * rewritten value is stored back. A null value becomes a new IData holding only an empty bag.
	 */
	private IData createSingleAttributeBag(Object obj, XmlDataCursor xdc, int ... index) {
		// If there is no value, set a new IData holding an empty attribute bag.
		if (obj == null) {
			IData id = XmlData.newData();
			xdc.setObject(id, index);
			IDataCursor idc = id.getCursor();
			IData id2 = XmlData.newData();
			idc.insertAfter("*attributes", id2);
			idc.destroy();
			return id2;
		}
		
		// If there is no structure, instantiate one that looks like:
		// <*attributes> ... </*attributes><*simple>value</*simple>
		if (!(obj instanceof IData)) {
			IData id = XmlData.newData();
			IDataCursor idc = id.getCursor();
			IData id2 = XmlData.newData();
			idc.insertAfter("*attributes", id2);
			// A non-IData value is kept as *simple content after the bag, so the original value
			// survives the rewrite.
			idc.insertAfter("*simple", obj);
			xdc.setObject(id, index);
			idc.destroy();
			return id2;
		}
		
		// Return the existing attribute bag, if any.
		IDataCursor idc = ((IData) obj).getCursor();
		// An existing bag is returned as is, so repeated calls add nothing new; the value is read
		// after destroy, as the cursor still holds its position.
		if (idc.first("*attributes")) {
			idc.destroy();
			return (IData) idc.getValue();
		}
		
		// Look for a reserved key (containing '*') among the children.
		idc.home();
		boolean found;
		// Stops at the first child key containing '*'; found is false only when every child is an
		// ordinary element name.
		while ((found = idc.next()) && !idc.getKey().contains("*"))
			;
		// If no reserved key was found, wrap the IData in a group next to a new attribute bag.
		if (found == false) {
			IData id = XmlData.newData();
			idc = id.getCursor();
			IData id2 = XmlData.newData();
			idc.insertAfter("*attributes", id2);
			idc.insertAfter("{" + 1 + "}*group", obj);
			xdc.setObject(id, index);
			idc.destroy();
			return id2;
		}
		// A reserved key is present, so the bag goes in front of all existing children at this
		// same level.
		idc.home();
		IData id2 = XmlData.newData();
		idc.insertBefore("*attributes", id2);
		idc.destroy();
		return id2;
	}

	private IData findAttributes(int ... optionalIndex) {
        IData obj = getComplexContent(optionalIndex);
        if (obj == null) {
			return null;
        }
        IDataCursor idc = obj.getCursor();
        if (idc.first("*attributes")) {
            idc.destroy();
            return (IData) idc.getValue();
        }
        idc.destroy();
        return null;
	}
	
	private IData getComplexContent(int ... optionalIndex) {
		
		if (isHome()) {
            throw new XmlDataException.UnpositionedCursor();
		}
		// Group entries carry no attributes, so attribute lookups on them give null.
		if (isGroup()) { // No attributes on a group.
			return null;
		}
		
		Object o = getObject(optionalIndex);
        if (o instanceof Object[]) {
            throw new XmlDataException.IndexRequired();
        }

		// If this level is an any element, go to the next deeper level
		// to find the simple or complex contents.
        if (curCursor.getKey().contains("*any")) {
			if (o == null) {
				return null;
			}
			if (!(o instanceof IData)) {
				throw new XmlDataException.FormatError();
			}
            IData doc = (IData) o;
			IDataCursor idc = doc.getCursor();
			// An any value without *ncName, or with non-IData *content, has no complex content.
			if (!idc.first("*ncName")) {
				return null;
			}
			o = null;
			if (idc.first("*content")) {
				o = idc.getValue();
			}
			idc.destroy();
			// Only IData content can hold attributes.
			if (!(o instanceof IData)) {
				return null;
			}
            return (IData) o;
        }
        
		// If this level is a substitution element, go to the next deeper level
		// to find the simple or complex contents.
        if (curCursor.getKey().contains("*substitution")) {
			if (o == null) {
				return null;
			}
			if (!(o instanceof IData)) {
				throw new XmlDataException.FormatError();
			}
            IData doc = (IData) o;
            
            XmlDataCursor xdc = XmlData.getXmlDataCursor(doc);
            if (!xdc.first()) {
            	return null;
            }
            o = xdc.getObject();
            xdc.destroy();
			if (!(o instanceof IData)) {
				return null;
			}
            return (IData) o;
        } 
        
		// Anything other than an IData has no complex content.
		if (!(o instanceof IData)) {
			return null;
		}

		IData doc = (IData) o;
		return doc;
	}
	
	private boolean itemHasAttributes(IData item) {
        IDataCursor ac = item.getCursor();
        // An item has attributes only when its *attributes bag holds at least one entry; a bag
        // that is not an IData is a format error.
        if (!ac.first("*attributes")) {
            ac.destroy();
            return false;
        }
        Object ats = ac.getValue();
        ac.destroy();
        
        if (ats == null) {
        	return false;
        }
        if (!(ats instanceof IData)) {
            throw new XmlDataException.FormatError();
        }
        item = (IData) ats;
        ac = item.getCursor();
		boolean present = ac.first();
		ac.destroy();
        return present;
	}
	
    /**
     * Names the type in exception messages, using "null" for a missing value.
     */
    private String typeString (Object o) {
    	if (o == null) {
    		return "null";
    	}
    	return o.getClass().getName();
    }
}
