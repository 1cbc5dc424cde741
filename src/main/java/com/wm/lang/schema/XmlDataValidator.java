/*
 * Checks an IData tree that mirrors an XML document against the field declarations found in a
 * namespace, and stops at the first mismatch. validate() picks the single root key and resolves
 * its declaration through getField. validate(name, depth, value, field) then checks how many times
 * the value occurs, and validateItem either tests leaf text against its content type or walks a
 * record's children according to the record's model type, recursing with depth + 1. All outcomes
 * go to the shared XmlDataWorkspace, so isValid and getErrors only reflect a run after validate()
 * has been called.
 */
package com.wm.lang.schema;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.XmlDataHelper;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.Namespace;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;

import java.util.HashSet;

public class XmlDataValidator extends Validator
{

	/**
	 * Each code is passed to addError together with a localized message, and every addError here
	 * is followed by returning false, so this class itself records at most one code per run.
	 */
	private static final String CODE_MISSING_ROOT = "XV-10";
	private static final String CODE_MULTIPLE_ROOTS = "XV-11";
	private static final String CODE_INCORRECT_ELEMENT = "XV-12";
	private static final String CODE_EXTRANEOUS_ELEMENT = "XV-13";
	private static final String CODE_MISSING_ELEMENT = "XV-14";
	private static final String CODE_DUPLICATE_ATTRIBUTE = "XV-15";
	private static final String CODE_MISSING_ATTRIBUTE = "XV-16";
	private static final String CODE_EXTRANEOUS_ATTRIBUTE = "XV-17";
	private static final String CODE_MISSING_ELEMENT_DECL = "XV-18";
	private static final String CODE_INCORRECT_DIMENSION = "XV-19";

    /**
     * The record given to the constructor; its doctype domain and namespace are what getField
     * resolves element names against.
     */
    NSField _nsf;
    String _doctypeDomain; 
    Namespace _ns;
	/**
	 * Holds the error list, the error limit and the valid flag, receives each element name and
	 * depth through setName, and is passed to content-type checks.
	 */
	XmlDataWorkspace _context;
    IData xmlData;

    public XmlDataValidator(IData rtObject, NSRecord nsr)
	{
	    _context = new XmlDataWorkspace(rtObject);
	    // The same object becomes the base class's workspace, so errors added through either
	    // reference end up in one list.
	    _workspace = _context;
        _nsf = nsr;
        _doctypeDomain = _nsf.getDocTypeDomain();
        _ns = _nsf.getNamespace();
        xmlData = rtObject;
	}

    public IData validate() throws WMDocumentException
	{
	    // Stored so that isValid returns this run's outcome afterwards.
	    _context.valid = validate(xmlData);
        return createResult(_context.valid, _context.getErrors(), _context.maximumErrors, null);
	}

	public Object getErrors()
	{
		return _context.getErrors();
	}

	public boolean isValid()
	{
		return _context.valid;
	}

    public boolean validate(IData xmlData)
    {
	    // Keys *namespace and *instance are skipped, so the first other key is taken as the root;
	    // the loop body always returns once it reaches that key.
	    IDataCursor ic = xmlData.getCursor();
	    while (ic.next())
	    {
		String item = ic.getKey();

	        if (item.equals("*namespace") ||
		    item.equals("*instance")) continue;

	        NSField f = getField(item);
	        if (f == null)
	        {
        	    _context.addError(CODE_MISSING_ELEMENT_DECL,
		        new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
		    return false;
	        }
		// The root is checked at depth 0 against the declaration resolved for its key.
		boolean b = validate(item, 0, ic.getValue(), f);
		if (!b) return false;
		// After a valid root, any further key fails the document as having multiple roots.
		if (!ic.next()) return true;
		_context.addError(CODE_MULTIPLE_ROOTS,
		    new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_MULTIPLE_ROOTS, null));
		return false;
	    }
	    // Reached when the IData is empty or holds only the skipped keys.
	    _context.addError(CODE_MISSING_ROOT,
	        new LocalizedMessage(ValidationMessageBundle.class,
		ValidationMessageBundle.MESSAGE_MISSING_ROOT, null));
	    return false;
    }



    boolean validate(String name, int depth, Object value, NSField f)
    {
	_context.setName(name, depth);

	int min = f.getMin();
	int max = f.getMax();
	// A field allowing several occurrences must arrive as an Object[] whose length lies within
	// [min, max]; with min 1 and max 3, four items fail as extraneous and an empty array fails as
	// missing.
	if (max > 1)
	{
	    if (!(value instanceof Object[]))
	    {
	        _context.addError(CODE_INCORRECT_DIMENSION, 
	            new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_INCORRECT_DIMENSION, null));
		return false;
	    }
            Object[] items = (Object[])value;
            if (max <= 1)
	    {
	        _context.addError(CODE_INCORRECT_DIMENSION, 
                    new LocalizedMessage(ValidationMessageBundle.class, 
		    ValidationMessageBundle.MESSAGE_INCORRECT_DIMENSION, null));
                return false;
            }
            if (items.length < min)
	    {
        	_context.addError(CODE_MISSING_ELEMENT, 
                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
                return false;
            }
	    if (max > 0 && items.length > max)
	    {
                _context.addError(CODE_EXTRANEOUS_ELEMENT, 
                    new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
                return false;
            }
            // Every entry is checked against the same field at the same depth, and the first
            // failing entry ends the loop.
            for (int i = 0; i < items.length; i++)
            {
                boolean b = validateItem(depth, items[i], f);
                if (!b) return false;
            }
            return true;
	}
	return validateItem(depth, value, f);
    }






    boolean validateItem(int depth, Object o, NSField f)
    {
	// A field that is not an NSRecord is a leaf and holds text rather than child elements.
	boolean stop = (f instanceof NSRecord ? false : true);
	IDataCursor idc;
	IData itemData;
	boolean hasNext;

	if (stop)
	{
	    // Nested IData under a leaf means child elements where only content is allowed.
	    if (o instanceof IData)
	    {
		System.out.println("$$$$$$$$$$$$$$$$$$$$ whoa");
		_context.addError(CODE_EXTRANEOUS_ELEMENT,
		    new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
		return false;
	    }

	    ContentType contentType = f.getContentType();
	    if (contentType != null)
	    {
		// A leaf with a content type must hold a single value, which is cast to String and checked
		// by the content type using the shared workspace.
		if (o instanceof Object[])
		{
		    _context.addError(CODE_INCORRECT_DIMENSION,
			new LocalizedMessage(ValidationMessageBundle.class,
			ValidationMessageBundle.MESSAGE_INCORRECT_DIMENSION, null));
		    return false;
		}
		boolean ok = contentType.validate((String)o, _context);
		return ok;
	    }
	    // A leaf without a content type accepts any value that is not an IData.
	    return true;
	}


	NSRecord rec = (NSRecord)f;
	itemData = null;
	idc = null;
	hasNext = false;

	// Leaves idc positioned on the first real child key; a value that is not an IData counts as
	// having no children, and idc stays null.
	if (o instanceof IData)
	{
	    itemData = (IData)o;
	    idc = itemData.getCursor();
	    while (idc.next())
	    {
		String item = idc.getKey();

		if (item.equals("*namespace") ||
		    item.equals("*instance")) continue;
  		hasNext = true;
		break;
	    }
	}
	else
	{
	    hasNext = false;
	}


	int modelType = rec.modelType();

	switch (modelType)
	{

	case 2:
	    // exactly one of the fields
	    boolean found = false;
	    if (hasNext)
	    {
		// Only the first child key is matched against the declared fields, and after a match any
		// further key makes the choice fail.
		String key = idc.getKey();
		for (int i = 0; i < rec.getFieldCount(); i++)
		{
		    if (rec.getField(i).getName().equals(key))
		    {
			boolean isOk = validate(key, depth + 1, idc.getValue(), rec.getField(i));
    			if (!isOk) return false;
			found = true;
			break;
		    }
		}
		if (found)
		{
		    if (idc.next()) return false;
		    return true;
            	}
        	_context.addError(CODE_INCORRECT_ELEMENT,
		    new LocalizedMessage(ValidationMessageBundle.class,
		    ValidationMessageBundle.MESSAGE_INCORRECT_ELEMENT, null));
                return false;
	    }
            // there were no items
	    for (int i = 0; i < rec.getFieldCount(); i++)
	    {
		if (rec.getField(i).getMin() == 0) return true;
	    }
	    return false;




	case 3:
	    // fields in any order, each at most once
	    HashSet<String> haveNames = new HashSet<>();
	    while (hasNext)
	    {
		String key = idc.getKey();
		// A name seen earlier in this record ends the check.
		if (haveNames.contains(key)) return false;
		found = false;
		for (int i = 0; i < rec.getFieldCount(); i++)
		{
		    if (rec.getField(i).getName().equals(key))
		    {
			boolean isOk = validate(key, depth + 1, idc.getValue(), rec.getField(i));
			if (!isOk) return false;
			haveNames.add(key);
			found = true;
			break;
		    }
		}
		if (!found)
		{
		    _context.addError(CODE_MISSING_ELEMENT_DECL, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_MISSING_ELEMENT_DECL, null));
		    return false;
		}
		hasNext = idc.next();
	    }
	    // Every field with min above 0 must have been seen; for example, a required field c with
	    // children a and b fails as missing.
	    for (int i = 0; i < rec.getFieldCount(); i++)
	    {
		NSField field = rec.getField(i);
		if (field.getMin() > 0 && !haveNames.contains(field.getName()))
		{
		    _context.addError(CODE_MISSING_ELEMENT, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
		    return false;
		}
	    }
	    return true;

	case 1:
	case 6:
	    // fields in declared order
	    int i = 0;
	    while (hasNext)
	    {
	    	String key = idc.getKey();
		if (i >= rec.getFieldCount())
		{
		    _context.addError(CODE_EXTRANEOUS_ELEMENT, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_EXTRANEOUS_ELEMENT, null));
		    return false;
		}

		NSField candidate = rec.getField(i);
	        String fname = candidate.getName();
		if (!fname.equals(key))
		{
		    // When a required declared field does not match the current key, the sequence cannot
		    // continue.
		    if (candidate.getMin() > 0)
		    {
			// model 1 fails here without reporting an error
			if (modelType == 1) return false;
		    	// Under model 6, a missing required field that is itself a model-7 record is
		    	// reported as a missing attribute.
		    	if (candidate instanceof NSRecord && ((NSRecord)candidate).modelType() == 7)
		    	{
			    _context.addError(CODE_MISSING_ATTRIBUTE, 
				new LocalizedMessage(ValidationMessageBundle.class, 
				ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null));
			    return false;
		    	}
			_context.addError(CODE_MISSING_ELEMENT, 
                            new LocalizedMessage(ValidationMessageBundle.class, 
			    ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
			return false;
		    }
		    // An optional field that does not match is skipped, and the same key is tried against
		    // the next declared field.
		    i++;
		}
		else
		{
		    boolean isOk = validate(key, depth + 1, idc.getValue(), candidate);
		    if (!isOk) return false;
	            
		    i++;
		    hasNext = idc.next();
		}
	    }
	    // Once the keys run out, every remaining declared field must be optional.
	    for (; i < rec.getFieldCount(); i++)
	    {
		if (rec.getField(i).getMin() > 0)
		{
		    _context.addError(CODE_MISSING_ELEMENT, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_MISSING_ELEMENT, null));
		    return false;
		} 
	    }
	    return true;


	case 7:
	    // attributes
	    haveNames = new HashSet<>();
	    while (hasNext)
	    {
		String key = idc.getKey();
		if (haveNames.contains(key))
		{
		    _context.addError(CODE_DUPLICATE_ATTRIBUTE, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_DUPLICATE_ATTRIBUTE, null));
		    return false;
		}
		found = false;
		for (i = 0; i < rec.getFieldCount(); i++)
		{
		    if (rec.getField(i).getName().equals(key))
		    {
			boolean isOk = validate(key, depth + 1, idc.getValue(), rec.getField(i));
			if (!isOk) return false;
			haveNames.add(key);
			found = true;
			break;
		    }
		}
		if (!found)
		{
		    _context.addError(CODE_EXTRANEOUS_ATTRIBUTE, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_EXTRANEOUS_ATTRIBUTE, null));
		    return false;
		}
		hasNext = idc.next();
	    }
	    for (i = 0; i < rec.getFieldCount(); i++)
	    {
		NSField field = rec.getField(i);
		if (field.getMin() > 0 && !haveNames.contains(field.getName()))
		{
		    _context.addError(CODE_MISSING_ATTRIBUTE, 
			new LocalizedMessage(ValidationMessageBundle.class, 
			ValidationMessageBundle.MESSAGE_MISSING_ATTRIBUTE, null));
		    return false;
		}
	    }
	    return true;

	case 8:
	    // any content, checked against its namespace
	    if (idc != null && idc.first("*namespace"))
	    {
		String nsName = (String)idc.getValue();
		if (nsName != null && nsName.isEmpty()) nsName = null;
		return f.isAny(nsName);
	    }
	    break;

	default:
	    System.out.println("@@@@@@@@@@@ where are we !!");
	    break;

	}
	// Reached by model 8 when there is no *namespace entry or no IData, and by any model type not
	// listed.
	return false;
    }


    NSField getField(String item)
    {
	// Without a doctype domain no name can be resolved, so every root lookup fails.
	if (_doctypeDomain == null) return null;
	// The key is split into its XML namespace and local name, built into a QName, and resolved by
	// the registry within this record's doctype domain to a node name.
	String xmlns = XmlDataHelper.getXmlNamespace(item);
	String ncname = XmlDataHelper.getNCName(item);
	QName qn = QName.create(xmlns, ncname);
	NSName n = SchemaDoctypeRegistry.resolve(qn, _doctypeDomain, 1);
	NSNode nsn = _ns.getNode(n);
	// A node that is missing, or that is not a field, is returned as null, which the caller
	// reports as a missing declaration.
	if (!(nsn instanceof NSField)) return null;
	return (NSField)nsn;
    }

}
