package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.util.Strings;
import com.wm.util.Table;
import com.wm.util.coder.IDataCodable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static helpers that build, merge and clone NSRecord field trees; every method is static and none
 * keeps state between calls.
 */
public class NSRecordUtil
{
	/**
	 * creates a NSField based on the type and dim parameters.
	 * Type 1 is a string, 2 a record, 3 an object and 4 a record reference.
	 * When creating a record reference, we need additional info to create
	 * the ns object (nsName). Since this function needs to be used without
	 * NS info parameter, we have to pass in ns and nsName even for primitive types.
	 * @param 
	 *     nsName don't pass null for a record reference, otherwise a plain
	 *     record is created.
	 */
	public static NSField createField(String name, int type, int dim, Namespace ns, String nsName)
	{
		NSField field = null;
		
		switch(type)
		{
			case(1):
				field = new NSField(ns, NSNode.NODE_UNKNOWN_TYPE, name, 1, dim);
				break;
			// Type 4 only builds a record reference when both ns and nsName are given; otherwise
			// control falls into case 2 and a plain record with the same name and dimension is
			// made.
			case(4):
				if (ns != null && nsName != null)
				{
					NSRecord src = (NSRecord) ns.getNode(NSName.create(nsName));
					if (src != null)
					{
						// The referenced record is deep-cloned so the new reference never shares
						// nodes with the record held in the namespace.
						NSRecord target = (NSRecord) src.deepClone();
						field = new NSRecordRef(ns, name, target, dim);
					}
					else
					{
						// When the name does not resolve yet, the reference keeps only the name,
						// so the target can be found later.
						field = new NSRecordRef(ns, name, NSName.create(nsName), dim);
					}
					break;
				}
				// without namespace info, fall through and create a plain record
			case(2):
				field = new NSRecord(ns);
				field.setName(name);
				field.setDimensions(dim);
				break;
			case(3):
				field = new NSField(ns, NSNode.NODE_UNKNOWN_TYPE, name, 3, dim);
				break;
			// Any type other than 1 to 4 gives null, so callers must check the result before using
			// it.
			default:
				field = null;
		}
		return field;
	}
	
	/**
	 * this function is called when it's determined that there's a new
	 * NSRecord that should be merged with an existing one.
	 *
	 * to merge, it loops through the fields of the existing NSRecord object,
	 * and if the new object has a field of the same name, replaces or adds
	 * to the existing one.
	 *
	 * It calls itself recursively if there are nested record fields.
	 *
	 * This function assumes the new one is correct!
	 *
	 *
	 * @param parent the parent NSRecord being merged with
	 * @param record the new record
	 */
	public static void merge(NSRecord record, NSRecord parent)
	{
		merge(record, parent, true);
	}
	/**
	 * With overwrite true, a matching field of the same name replaces the parent's field in place;
	 * with false, the parent keeps its own fields and only gains missing ones or merges nested
	 * records.
	 */
	public static void merge(NSRecord record, NSRecord parent, boolean overwrite)
	{		
		if (parent == null || record == null)
			return;
		// An empty new record changes nothing, so the parent is left untouched.
		if (record.getFieldCount() < 1)
			return;

		// clone the new 'record' because we want to do destructive
		// stuff on it. 
		NSRecord clone = (NSRecord) record.clone();
		// Taken once before the loop, because removeField and insertFieldAt below change the
		// parent's field list while it is walked.
		NSField[] oldFieldsArray = parent.getFieldNodes(); //do this out of
														   // the loop
														   // because we are
														   // changing
														   // the structure of
														   // the record
		int length = oldFieldsArray.length;
		for (int i=0;i<length;i++)
		{
			NSField find = clone.getFieldByName(oldFieldsArray[i].getName());
			if (find != null)
			{
				if (overwrite)
				{
					// we found the new field, delete the old and insert the new
					parent.removeField(oldFieldsArray[i]);
					// Inserting at i keeps the replaced field at the old field's position; this
					// relies on the removal shifting later fields back by one.
					parent.insertFieldAt(find, i);
				}
				else
				{
					// don't overwrite whatever's in the cache, but add
					// missing stuff
					if ( !(find.getType() == 2 && oldFieldsArray[i].getType() == 4))
					{
						// same type and dimension: merge nested records,
						// otherwise add the new field as well
						if ( find.getType() == oldFieldsArray[i].getType() && find.getDimensions() == oldFieldsArray[i].getDimensions() )
						{
							// Record references are checked first because a reference is also an
							// NSRecord and would otherwise be merged into.
							if (oldFieldsArray[i] instanceof NSRecordRef)
							{
								// record refs are left untouched
							}
							else if (oldFieldsArray[i] instanceof NSRecord)
							{
								merge( (NSRecord) find, (NSRecord) oldFieldsArray[i], overwrite);
							}
						}
						else
						{
							// A field that has the same name but a different type or dimension is
							// added next to the old one, so the parent then holds two fields with
							// that name.
							parent.addField(find);
						}
					}
				}
				// remove that field from the new object. just our little way of getting an index
				clone.removeField(find);  
			}
		}
		// Everything matched, so nothing is left to append.
		if (clone.getFieldCount()<1)
		{
			return;
		}
		oldFieldsArray = clone.getFieldNodes();
		length = oldFieldsArray.length;
		for (int i=0;i<length;i++) // loop over the remainder
			parent.addField(oldFieldsArray[i]);
	}
	/*
	 *
	 * merge the fields of r1 into r2. If a field of r1 does not exist in r2,
	 * just add it into r2. if a non-record field exists in both records, r2 keeps its own.
	 * if a record field exists in both records, do the merge on those records, too.
	 *
	 */

	public static void mergeRecord(NSRecord r1, NSRecord r2)
	{
		if (r2 == null || r1 == null)
			return;

		NSField[] aFields = r1.getFieldNodes();
		if (aFields == null || aFields.length == 0)
			return;
		int length = aFields.length;
		for (int i=0;i<length;i++)
			mergeField(aFields[i] , r2, r2);
	}

	public static void mergeField(NSField f1, NSRecord r2)
	{
		mergeField(f1, r2, r2);
	}
	/**
	 * possibleRecursiveRecord is the record the merge started from; a nested field that is that
	 * same record stops the descent, which keeps a self-containing record from recursing forever.
	 */
	public static void mergeField(NSField f1, NSRecord r2, NSRecord possibleRecursiveRecord)
	{
		// A match needs the same name, type and dimension; a field that differs in any of these is
		// added as a new field.
		NSField f2 = r2.getField(f1.getName(), f1.getType(), f1.getDimensions());
		if (f2 == null) // field does not exist
			r2.addField(f1);
		else if (f2 instanceof NSRecordRef)
			return;
		else if (f2 instanceof NSRecord && f1 instanceof NSRecord)
		{
			NSRecord f1Raw = null;
			if (f1 instanceof NSRecordRef)
				f1Raw = ((NSRecordRef)f1).getNSRecord();
			else
				f1Raw = (NSRecord) f1;
			if (f1Raw.isIdenticalTo(possibleRecursiveRecord))
				return;
				
			// This reads the fields of f1 itself, not of f1Raw, so a reference contributes its own
			// field nodes.
			NSField[] aFields = ((NSRecord)f1).getFieldNodes();
			if ( aFields != null)
			{
				int length = aFields.length;
				for (int k=0;k<length;k++)
					mergeField(aFields[k], (NSRecord)f2, possibleRecursiveRecord);
			}
		}
	}
	
	public static NSField createFromSample(Object o)
	{
		return createFromSample((Namespace) null, o, (String) null);
	}
	
	public static NSField createFromSample(Object o, String name)
	{
		return createFromSample((Namespace) null, o, name);
	}
	
	/**
	 * creates a NSField or NSRecord from a sample object.
	 * supported types include:
	 * object-level sample:
	 *   String, String[], String[][]
	 *   IData, IData[]
	 *   IDataCodable, IDataCodable[]
	 *   IDataPortable, IDataPortable[]
	 *   Table
	 * IData-level sample:
	 *   Object -> NSField (String, OBJECT or type extracted from Object),
	 *   IData -> NSRecord.
	 * A null sample with a name gives a string field.
	 * Type and dimension are deduced for you.
	 */
	public static NSField createFromSample(Namespace ns, Object o, String name)
	{
		// A null sample gives a scalar string field; the wrapper type is set to 0 because the
		// sample is null.
		if(o == null && name != null)
		{
			int type = 1;
			int dim = 0;
			NSField field = new NSField(null, NSNode.NODE_UNKNOWN_TYPE, name, type, dim);
			setJavaWrapperType(o, field);
			return field;
		}
		
				
		// just handle some common/external types and convert them into IData
		if(o instanceof Table)
			o = ((Table)o).getItems();
		else if(!(o instanceof IData) && (o instanceof IDataCodable))
			o = ((IDataCodable)o).getIData();
		else if(!(o instanceof IData[]) && (o instanceof IDataCodable[]))
		{
			IDataCodable[] idca = (IDataCodable[]) o;
			IData[] ida = new IData[idca.length];
			for(int i=0; i<idca.length; i++)
				ida[i] = idca[i].getIData();
			o = ida;
		}
		else if(!(o instanceof IData) && (o instanceof IDataPortable))
			o = ((IDataPortable)o).getAsData();
		else if(!(o instanceof IData[]) && (o instanceof IDataPortable[]))
		{
			IDataPortable[] idca = (IDataPortable[]) o;
			IData[] ida = new IData[idca.length];
			for(int i=0; i<idca.length; i++)
				ida[i] = idca[i].getAsData();
			o = ida;
		}	
		int type = typeFromSample(o);
		int dim = dimFromSample(o);
		
		// type 2 is a record
		if(type == 2)
		{
			NSRecord record = new NSRecord(ns, name, dim);
			IData values = null;
			// For an IData array, the field list comes from all elements and not only the first;
			// an empty array gives a record with no fields.
			if(dim == 1)
			{
				if(((IData[])o).length == 0)
					return record;
				else
					values = ((IData[])o)[0];
				createFromSample((IData[]) o, record);
				return record;
			}
			else
			{
				values = (IData) o;
				IDataCursor cursor = values.getCursor();
				// recursively create the record fields
				NSField field = null;
				while(cursor.next())
				{
					// Nested values are built without ns, so a nested record never resolves
					// references against the namespace.
					field = createFromSample(cursor.getValue(), cursor.getKey());
					if(field != null) record.addField(field);
				}
				// The cursor is released once the fields are read.
				cursor.destroy();
			}
			return record;
		}	
		else
		{
			NSField field = new NSField(null, NSNode.NODE_UNKNOWN_TYPE, name, type, dim);
			// if java type, need set wrapper class
			if(type == 3)
				setJavaWrapperType(o, field);
			return field;
		}
	}
	
	/**
		Sets the java wrapper type of the field from the class of the sample.
		Parameter NSField can't be null.
	*/
	private static void setJavaWrapperType(Object o, NSField field)
	{
		// No else follows here, so a null still goes on through the checks below, none of which
		// match null.
		if (o==null)
			field.setJavaWrapperType(0);
		
		if (o instanceof Integer || o instanceof Integer[])
			field.setJavaWrapperType(6);
		
		else if (o instanceof Long || o instanceof Long[])
			field.setJavaWrapperType(7);
		
		else if (o instanceof Short || o instanceof Short[])
			field.setJavaWrapperType(8);
		
		else if (o instanceof Float || o instanceof Float[])
			field.setJavaWrapperType(5);
		
		else if (o instanceof Double || o instanceof Double[])
			field.setJavaWrapperType(4);
		
		else if (o instanceof Boolean || o instanceof Boolean[])
			field.setJavaWrapperType(1);
		
		else if (o instanceof Byte || o instanceof Byte[])
			field.setJavaWrapperType(2);
		
		else if (o instanceof Character || o instanceof Character[])
			field.setJavaWrapperType(3);
		
		else if (o instanceof byte[])
			field.setJavaWrapperType(10);
		
		else if (o instanceof Date || o instanceof Date[])
			field.setJavaWrapperType(9);
		
		else if (o instanceof BigInteger || o instanceof BigInteger[])
			field.setJavaWrapperType(12);
		
		else if (o instanceof BigDecimal || o instanceof BigDecimal[])
			field.setJavaWrapperType(11);
	}
	
	
	/**
	 * this assumes you are looking at all the samples that go to this
	 * array of idatas, so it marks fields as optional when they are
	 * not present in all of them
	 */
	public static void createFromSample(IData[] valuesArray, NSRecord record)
	{
		
		// Fields are added in the order they are first seen across the samples. A key missing from
		// any sample after the first, or first seen after sample 0, ends up false in fieldMap, and
		// that field is marked optional. For example, with samples {a,b} and {a}, b is optional;
		// with {a} and {a,c}, c is optional.
		if(valuesArray == null) return;
		
		Map<String, Boolean> fieldMap = new HashMap<String, Boolean>();
		int count;
		for(count=0; count< valuesArray.length; count++)
		{
			IData values = valuesArray[count];
			// Null entries are skipped and do not count as missing any field.
			if (values == null)
				continue;
				
			// 1. add fields
			// 2. check if all present
			IDataCursor cursor = values.getCursor();
			
			// mark the known fields that are missing in this idata
			Iterator<Map.Entry<String, Boolean>> iterator = fieldMap.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, Boolean> oneEntry = iterator.next();
				String key = oneEntry.getKey();
				// cursor.first(key) moves the cursor, so home() resets it before the next lookup
				// and before the next() loop that follows.
				if (!cursor.first(key))
					oneEntry.setValue(false);
				cursor.home();
			}
			
			while (cursor.next())
			{
				String key = cursor.getKey();
				
				// A key already in the map was added from an earlier sample, so its field is not
				// built again.
				if (fieldMap.containsKey(key))
					continue;
					
				// recursively create the record fields
				NSField field = createFromSample(cursor.getValue(), key);
				if(field != null) record.addField(field);
				// Only keys seen in the first non-skipped index 0 sample start as present. A key
				// that first shows up later is optional from the start.
				if (count==0)
					fieldMap.put(key, true);
				else
					fieldMap.put(key, false);
			}
			cursor.destroy();
		}
		// Now put in the optional flag for all the fields that have false
		NSField[] fields = record.getFields();
		for(NSField oneField : fields)
		{
			String name = oneField.getName();
			// This unboxes the map value, so a field in the record whose name is not in fieldMap
			// would throw a NullPointerException here.
			if (!Strings.isEmpty(name) && fieldMap.get(name) == false)
			{
				oneField.setOptional(true);
			}
		}
	}
	
	// 1 = string, 2 = record, 3 = object
	public static int typeFromSample(Object o)
	{
		// String[][] is checked here, but other 2D arrays fall through to type 3 with dimension 2.
		if(o instanceof String || o instanceof String[] || o instanceof String[][])
			return 1;
		else if(o instanceof IData || o instanceof IData[])
			return 2; 
		else if(o instanceof IDataCodable || o instanceof IDataCodable[])
			return 2;
		else if(o instanceof IDataPortable || o instanceof IDataPortable[])
			return 2;
		else
			return 3;
	}
	public static int dimFromSample(Object o)
	{
		// Object[][] has to be tested before Object[], because a 2D array is also an Object[].
		if(o instanceof Object[][])
			return 2;
			
		else if (o instanceof Object[] || o instanceof Table)
			return 1;
		else
			return 0;
	}
	
	/**
	 * True when any enclosing record, not the field itself, is a record reference.
	 */
	public static boolean isRecordRefAncester(NSField field)
	{
		if(field == null) return false;
		NSRecord r = field.getParentRecord();
		// This walks up to the root record; it ends only when a record has no parent.
		while(r != null)
		{
			if(r instanceof NSRecordRef)
				return true;
			r = r.getParentRecord();
		}
		return false;
	}
	/**
	* just a null-safe wrapper for NSRecord.deepClone(boolean).
	*
	*/
	public static NSRecord deepClone(NSRecord r, boolean doLastResolve)
	{
		if(r == null) return null;
		return (NSRecord) r.deepClone(doLastResolve);
	}
	
	/**
	null-safe deep clone, same as deepClone(r, false).
	*/
	public static NSRecord deepClone(NSRecord r)
	{
		if(r == null) return null;
		return (NSRecord) r.deepClone(false);
	}
    /**
     * A fastDeepClone method to deep clone record's structure.
     * Uses clone() of the NSRecord and then clones its fields using clone()
     * except the NSRecords. In case of NSRecords, the fastDeepClone method
     * is called recursively, and the resulted records are added to the new
     * NSRecord.
     * 
     * Record refs are cloned as record refs whose target is cloned
     * with fastDeepClone as well.
     * 
     */
    public static NSRecord fastDeepClone(NSRecord record)
    {
		if(record == null) return null;
        
        // For a reference, the reference object is shallow-cloned and its target is fast-cloned on
        // its own, then linked back to the new reference as its parent.
        if (record instanceof NSRecordRef)
        {
            NSRecordRef rec = (NSRecordRef) record;
            
            NSRecordRef clone = (NSRecordRef) rec.clone();

            clone.target = NSRecordUtil.fastDeepClone(clone.target);
            if (clone.target != null)
                clone.target.setParent(clone);
            
            clone.setDeepClone(true);
            
            return clone;
        }

        // The shallow clone is emptied and then refilled with copies, so the copy shares no field
        // nodes with the original.
        NSRecord clone = (NSRecord) record.clone();
                
        int count = record.getFieldCount();
        
        if (count == 0)
            return clone;
        
		clone.removeAllFields();
        
        for (int i = 0; i < count; i ++)
        {
		    NSField field = record.getField(i);
            
            // Only nested records are cloned deeply. Other fields use clone(), so whatever they
            // reference may still be shared.
            if (field instanceof NSRecord)
                field = NSRecordUtil.fastDeepClone((NSRecord) field);
            else
                field = (NSField) field.clone();
            
            clone.addField(field);
        }
        
        return clone;
    }
	public static void transform(NSRecord record, EventDescription ed)
	{
		record.eventDescription = ed;
	}
}
