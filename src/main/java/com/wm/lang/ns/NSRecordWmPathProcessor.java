package com.wm.lang.ns;

import com.wm.lang.ns.resources.NSExceptionBundle;
import com.wm.util.LocalizedExceptionInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * <p>
 * A general purpose class. This class provide methods for doing WmPath specific
 * things to a NSRecord object.
 * </p>
 * 
 * <p>
 * Path types: 0 naming, 1 positional, 2 mixed, 3 indexed (not supported yet).
 * </p>
 */
public class NSRecordWmPathProcessor
{
	/**
	 * The resource bundle used for the not-supported message of indexed path items.
	 */
	public static final String NS_EXCEPTION_BUNDLE_BASE_NAME = "com.wm.lang.ns.resources.NSExceptionBundle";
	/**
	 * <p>
	 * Get the field pointed to by the WmPathItem.
	 * 
	 * <p>
	 * All we are doing in this method is picking out the matching field, but
	 * even though we found a Record, we are not checking it against
	 * the subsequent path items.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathItem
	 *            a single WmPath item
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField get(NSRecord record, WmPathItem pathItem)
    {
		return get(record, pathItem, true);
    }   
    
	/**
	 * The path type picks the lookup: 0 is by name, 1 by absolute position, 2 by nth field with
	 * that name, and 3 is indexed, which is not supported and only prints a stack trace. For
	 * naming items, checkTypeAndDim set to false returns the first field with the name, whatever
	 * its type.
	 */
	public static NSField get(NSRecord record, WmPathItem pathItem, boolean checkTypeAndDim)
    {
		if (record == null || pathItem == null)
		    return null;
        
		if ( pathItem.getPathType() == 0 )
		{
			if (!checkTypeAndDim)
				return record.getFieldByName(pathItem.getName());
		    
			NSField [] fields = record.getFieldsByName(pathItem.getName());
			if (fields == null)
			    return null;
			List<NSField> nsFieldRefs = new ArrayList<NSField>();	
			for (int i = 0; i < fields.length; i++)
		    {
				NSField field = fields[i];				
				if (typeCheck(field, pathItem) && dimCheck(field, pathItem))
				{
					// record references (type 4) are collected and chosen below
					if (pathItem.getType() != 4)
						return field;
					else
					{
						nsFieldRefs.add(field);
					}
				}                
			}            
            
			// For record references, prefer the one whose target name matches
			// the item's NS name, then one whose target exists, else the first.
            if (!nsFieldRefs.isEmpty())
            {
                for (NSField nsField :nsFieldRefs)
                {
                    String itemName = pathItem.getNSName();
                    NSName targetNSName = ((NSRecordRef)nsField).getTargetName();
                    String targetName = null;
                    if (targetNSName != null)
                    	targetName = targetNSName.getFullName();
                    
                    // The first choice is a reference whose target name equals the item's NS name
                    // and whose target exists.
                    if (itemName != null && itemName.equals(targetName) && ((NSRecordRef) nsField).targetExists())
                    return nsField;
                }
                
                for (NSField nsField :nsFieldRefs)
                {
                	if (((NSRecordRef) nsField).targetExists())
                	{
                        return nsField;
                	}

                    // A target found only in the namespace is also accepted. If none resolve, the
                    // first candidate is returned, so a reference with a missing target can still
                    // come back.
                    if (((NSRecordRef) nsField).targetReallyExistsInNamespace())
                    {
                        return nsField;
                    }
                }
                return nsFieldRefs.get(0);
            }
			return null;
		}
		else
			if ( pathItem.getPathType() == 1 )
			{
				// Position is absolute across all fields, and the field also has to match by name.
				if (pathItem.getPosition() < 0)
		        	return null;
		    	
				NSField field = record.getField(pathItem.getPosition());                    
				if (nameCheck(field, pathItem) && typeCheck(field, pathItem) && dimCheck(field, pathItem))
					return field;
			}
			else
				if ( pathItem.getPathType() == 2 )
				{
					NSField [] fields = record.getFieldsByName(pathItem.getName());
					if (fields == null)
						return null;
		    
					int pos = pathItem.getPosition();
					// For mixed items the position counts only fields with this name. For example,
					// position 1 means the second field named like the item.
					if (pos < 0 || pos > fields.length-1)
						return null;
                    
					NSField field = fields[pos];
					if (typeCheck(field, pathItem) && dimCheck(field, pathItem))
						return field;
				}
				else
					if ( pathItem.getPathType() == 3 )
					{
						LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NS_EXCEPTION_BUNDLE_BASE_NAME,
										NSExceptionBundle.NOT_SUPPORTED_YET, null);												
						new Exception(lei.formatMsgOnly()).printStackTrace();											
					}
					
				return null;	
    }
    
	/**
	 * <p>
	 * Get the field pointed to by the path. This method is the same in
	 * functionality as get(NSRecord, WmPathItem) except that it accepts a
	 * String path instead of a WmPathItem.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param String
	 *            a single/multiple WmPath items in a string
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField get(NSRecord record, String path)
    {
		WmPathItem [] pathInfo = WmPathInfo.parsePath(path);
		return (pathInfo != null)? get(record, pathInfo) : null;
    }
    
	/**
	 * <p>
	 * Get the field pointed to by the WmPathInfo. This method is the same in
	 * functionality as get(NSRecord, WmPathItem) except that it accepts multiple
	 * WmPath items instead of a single one.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathInfo
	 *            multiple WmPathItems
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField get(NSRecord record, WmPathItem [] pathInfo)
    {
		return get(record, pathInfo, true);
    }
    
	public static NSField get(NSRecord record, WmPathItem [] pathInfo, boolean checkTypeAndDim)
    {
		if (record == null || pathInfo == null || pathInfo.length == 0)
		    return null;
	
		// Every item but the last has to resolve to a record. Those items always get the type and
		// dimension checks; checkTypeAndDim applies only to the last item.
		int len = pathInfo.length-1;
	
		for (int i=0; i<len; i++)
        {
        	NSField field = get(record, pathInfo[i]);
            
			if (field instanceof NSRecord == false)
			    return null;
            
			record = (NSRecord) field;
        }
        
	return get(record, pathInfo[len], checkTypeAndDim);	
    }
    
	/**
	 * <p>
	 * Get the field pointed to by the path, treating every path item as a
	 * naming path item.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param path
	 *            a single/multiple WmPath items in a string
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField getByPathName(NSRecord record, String path)
    {
		if (record == null || path == null || path.length() == 0)
			return null;
	
		WmPathItem [] pathInfo = WmPathInfo.parsePath(path);
		if (pathInfo == null)
			return null;
	
		// The parsed items are changed in place so that all of them are looked up by name.
		for (int i=0; i<pathInfo.length; i++)
			pathInfo[i].setPathType(0);
	
		return NSRecordWmPathProcessor.get(record, pathInfo);
    } 
    
	/**
	 * <p>
	 * Get the absolute positions of the fields pointed by WmPathInfo. Returns an
	 * array the same size as pathInfo. Detailed behavior as follows:
	 * <li>if either record or pathInfo is null, or array is 0 size, return
	 * null</li>
	 * <li>initialize position array to -1</li>
	 * <li>iterate the pathInfo and retrieve each field pointed to by each
	 * WmPathItem, set the index to the array entry positioned the same as the
	 * WmPathItem.
	 * <li>
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathInfo
	 *            multiple WmPathItems
	 * 
	 * @return int array containing absolute positions of fields, or null for
	 *         invalid input parameters or a field not among the record's
	 *         field nodes. No exception is thrown. The remaining elements
	 *         are -1 if a field cannot be located.
	 */
    public static int [] getAbsPosition(NSRecord record, WmPathItem [] pathInfo)
    {
		if (record == null || pathInfo ==null || pathInfo.length == 0)
		    return null;
		
		int pos[] = new int [pathInfo.length];
		for (int i=0; i<pos.length; i++)
			pos[i] = -1;
		
		NSField target = null;
		NSRecord parent = record;
		
		// Lookup stops at the first item that cannot be found, and the later entries stay -1.
		for (int i=0; i<pathInfo.length; i++)
		{
		    if (parent == null)
		        return pos;
		    
		    target = NSRecordWmPathProcessor.get(parent, pathInfo[i]);        
		    if (target == null)
		        return pos;
				        
		    NSField [] fields = parent.getFieldNodes();
		    if (fields != null)
		    {
		        for (int j=0; j<fields.length; j++)
					if (target == fields[j])
					{
			            pos[i] = j;
			            break;
					}
		    }
			// A field found through get but not among the parent's field nodes makes the whole
			// result null, not a partial array.
			if (pos[i] == -1)
			{
				return null;
			}
		    
		    // A non-record target sets the parent to null, so a later item returns the positions
		    // found so far.
		    if (target instanceof NSRecord)
		        parent = (NSRecord) target;
		    else parent = null;
		}
            
		return pos;
    }
	/**
	 * checkTypeAndDim: when false, the type and dimension checks are skipped.
	 */
	public static int getAbsPosition(NSRecord record, WmPathItem pathInfo)
	{
		return getAbsPosition(record, pathInfo, true);
	}
	public static int getAbsPosition(NSRecord record, WmPathItem pathInfo, boolean checkTypeAndDim)
	{
		if (record == null || pathInfo == null)
		{
			return -1;
		}
		NSField targetField = NSRecordWmPathProcessor.get(record,pathInfo, checkTypeAndDim);
		if (targetField == null)
		{
			return -1;
		}
		int len = record.getFieldCount();
		NSField thisField = null;
		for (int j=0; j< len; j++)
		{
			thisField = record.getField(j);
			// The match is by identity, so the result is the index of that exact field object.
			if (targetField == thisField)     
			{
				return j;
			}
		}
		return -1; // not found
	}

	/**
	 * <p>
	 * Delete the field pointed to be WmPathItem. Does nothing if no field is
	 * found.
     * 
	 * <p>
	 * Nothing is deleted from a NSRecordRef.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathInfo
	 *            a single WmPathItem
	 * 
	 * @return void
	 */
    public static void delete(NSRecord record, WmPathItem pathItem)
    {
		if (record == null || pathItem == null)
		    return;
        
        // Fields are never removed directly from a record reference.
        if (record instanceof NSRecordRef)
        	return;
        
		NSField find = get(record, pathItem);
        if (find != null)
        	record.removeField(find);
    }

	/**
	 * <p>
	 * Delete the field pointed to by the path.
	 * Does nothing if no field is found.
     * 
	 * <p>
	 * Nothing is deleted inside a NSRecordRef.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param path
	 *            multiple WmPathItems
	 * 
	 * @return void
	 * 
	 */
    public static void delete(NSRecord record, String path)
    {
		WmPathItem [] pathInfo = WmPathInfo.parsePath(path);
		if (pathInfo == null)
			return;
		NSRecordWmPathProcessor.delete(record, pathInfo);
    }
    
	/**
	 * <p>
	 * Delete the field pointed to by WmPathInfo. Does nothing if no field is
	 * found.
     * 
	 * <p>
	 * Nothing is deleted inside a NSRecordRef.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param WmPathItem []
	 *            multiple WmPathItems
	 * 
	 * @return void
	 */
    public static void delete(NSRecord record, WmPathItem [] pathInfo)
    {
		if (record == null || pathInfo == null || pathInfo.length == 0)
		    return;
	
		int len = pathInfo.length-1;
		for (int i=0; i<len; i++)
        {
        	NSField field = get(record, pathInfo[i]);
            
            // This stops before walking into a reference, so nothing inside a referenced record is
            // deleted.
            if (field instanceof NSRecordRef)
                return;
                
			if (field instanceof NSRecord == false)
			    return;
            
			record = (NSRecord) field;
        }
    
		NSRecordWmPathProcessor.delete(record, pathInfo[len]);
    }

    /**
	 * <p>
	 * Create a field pointed to by the WmPathItem. If the type or dimension
	 * of the item is unknown, an object type and a single element are used.
	 * Returns the existing field if there is one, otherwise the newly created
	 * NSField. Return null for invalid input parameters or if the field
	 * cannot be created or placed.
	 * 
	 * <p>
	 * All we are doing in this method is creating the matching field, no plural
	 * path items!
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathItem
	 *            a single WmPath item
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField create(NSRecord record, WmPathItem pathItem)
    {
        if (record == null || pathItem == null)
		    return null;
        
		// An existing match is returned as it is, so create never makes a duplicate.
		NSField find = get(record, pathItem);
        if (find != null)
        	return find;

		int type = pathItem.getType();
		int dim = pathItem.getNodeDimension();
		// -1 means unknown
		if (type == -1)
		{
			type = 3;
		}
		if ( dim == -1)
		{
			dim = 0;
		}
		NSField field = NSRecordUtil.createField(pathItem.getName(),
										type,
										dim,
										record.getNamespace(),
										pathItem.getNSName());
		// A type 2 item asked for as a reference still gets a setRecordType call here, because
		// this branch tests the numeric type.
		if (type == 3)
		{
			int javaType = pathItem.getJavaType();
			field.setJavaWrapperType(javaType);
		}
		else if (type == 2)
		{
			int recType = pathItem.getRecordType();
			field.setRecordType(recType);	
		}

		// The reference is cloned again before it is placed, so the placed field is a separate
		// copy.
		if (field instanceof NSRecordRef)
			field = (NSField) ((NSRecordRef) field).deepClone();

		return put(record, field, pathItem);
    }
    
	/**
	 * <p>
	 * Insert the specified field into the specified pathInfo. This method allows
	 * the caller to set the attributes of the field, as opposed to "create" 
	 * which provide default values for attributes. 
	 * <p>
	 * If a field is already found for the path item, it is replaced in place.
	 * Otherwise, the path type determines where the field goes:<br>
	 * <li> naming: append the field to the record</li>
	 * <li> positional: append or insert the field at the position specified</li>
	 * <li> mixed: insert the field at the element with the same name and
	 * position, or append it after padding fields with the same name</li>
	 * <li> indexed: not supported yet, returns null</li>
	 * 
	 * <p>
	 * All we are doing in this method is creating the matching field, no plural
	 * path items!
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param field
	 *            field to be inserted
	 * @param pathInfo
	 * 		      WmPathInfo that identifies the insertion position
	 * 
	 * @return field inserted to NSRecord if success, null if fail
	 */
    public static NSField put(NSRecord record, NSField field, WmPathItem pathItem)
    {
        if (record == null || field == null || pathItem == null)
		    return null;
		
		NSField find = get(record, pathItem);
			
		// If a field already exists at the position, we will replace it.	
		if (find != null)
		{
		    // try to keep the position of the original field and replace it
		    NSField[] fields = record.getFieldNodes();
		    if (fields != null)
		    {
		        for (int i = 0; i < fields.length; i++)
		        {
		          if (find == fields[i])
		          {
		              record.removeField(find);
		              record.insertFieldAt(field, i);
		              return field;
		          }
		        }
		    }
		}

		
		if (pathItem.getPathType() == 0)
		    return record.addField(field);
		else if (pathItem.getPathType() == 1)
		{
			if (pathItem.getPosition() < 0)
				return null;
				
			// A position past the end appends the field, so a gap is never left.
			if (pathItem.getPosition() >= record.getFieldCount())
				return record.addField(field);
			else
				return record.insertFieldAt(field, pathItem.getPosition());
				
		}		
		else if (pathItem.getPathType() == 2)
		{
			if (pathItem.getPosition() < 0)
				return null;
				
			NSField [] fields = record.getFieldsByName(pathItem.getName());
			if (fields == null || fields.length <= pathItem.getPosition())
			{
			    // Padding fills the gap up to the wanted position. For example, with one existing field
			    // named like the item and position 3, two padding fields are added and the new
			    // field becomes the fourth with that name. With no existing fields and position 2,
			    // two padding fields are added and the new field becomes the third.
			    int numberOfFieldsThatExist = 0;
			    if (fields != null)
			        numberOfFieldsThatExist = fields.length;
			        
			        
			    int fieldPosition = (pathItem.getPosition()+1);
			    int numberOfFieldsYouNeed = fieldPosition-numberOfFieldsThatExist-1;
				
			    for (int i=1; i<=numberOfFieldsYouNeed; i++)
					record.addField(pathItem.getName(), pathItem.getType(), pathItem.getDimension());
					
			    return record.addField(field);		  
			}
			else
			{
			    // Here a field with this name already exists at that name position, so the new one
			    // is inserted just before it.
			    find = fields[pathItem.getPosition()];
		    	fields = record.getFieldNodes();
		    	if (fields != null)
		    	{
		    	    for (int i = 0; i < fields.length; i++)
	
		    	       if (fields[i] == find) 
						  return record.insertFieldAt(field, i);
		    	}
				return null;
			}            
		}
		else if (pathItem.getPathType() == 3)
		{
			LocalizedExceptionInfo lei = new LocalizedExceptionInfo(NSExceptionBundle.class,
							NSExceptionBundle.NOT_SUPPORTED_YET, null);
			new Exception(lei.formatMsgOnly()).printStackTrace();
		}

		return null;
    }    
    
	/**
	 * <p>
	 * Create the field pointed to by the path. This method is the same in
	 * functionality as create(NSRecord, WmPathItem) except that it accepts a
	 * String path instead of a WmPathItem.
	 * 
	 * @param record	
	 *            toplevel record against which the path is applied
	 * @param String
	 *            a single/multiple WmPath items in a string
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField create(NSRecord record, String path)
    {
		WmPathItem [] pathInfo = WmPathInfo.parsePath(path);
		return (pathInfo != null)? create(record, pathInfo) : null;
    }
    
	/**
	 * <p>
	 * Create the field pointed to by the pathInfo. This method is the same in
	 * functionality as create(NSRecord, WmPathItem) except that it accepts multiple
	 * path items instead of a single one. Nested NSRecords are created if they
	 * don't exist. If an intermediate item is not a record, that field is returned.
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathInfo
	 *            multiple WmPathItems
	 * 
	 * @return NSField if success, null if fail
	 */
    public static NSField create(NSRecord record, WmPathItem [] pathInfo)
    {
		if (record == null || pathInfo == null || pathInfo.length == 0)
		    return null;
		int len = pathInfo.length-1;

		for (int i=0; i<len; i++)
        {
        	NSField field = create(record, pathInfo[i]);
            
			// A non-record step ends the walk, and that step's field is returned in place of the
			// target.
			if (field instanceof NSRecord == false)
			    return field;
            
			record = (NSRecord) field;
        }
          
		return create(record, pathInfo[len]);
    }
	
	/**
	 * <p>
	 * Create the input field in the place pointed to by the pathInfo. This method is
	 * the same in functionality as create(NSRecord, WmPathItem[]) except that it 
	 * will overwrite and replace the NSField that's already there. 
	 * 
	 * @param record
	 *            toplevel record against which the path is applied
	 * @param pathInfo
	 *            multiple WmPathItems
	 * 
	 * @return input NSField if success, null if fail
	 */
    public static NSField put(NSRecord record, NSField field, WmPathItem [] pathInfo)
    {
		if (record == null || field == null ||pathInfo == null || pathInfo.length == 0)
		    return null;
		int len = pathInfo.length-1;

		NSField afield = null;
		for (int i=0; i<len; i++)
        {
        	// Missing records along the path are created on the way, as create does.
        	afield = create(record, pathInfo[i]);
            
			if (afield instanceof NSRecord == false)
				return afield;
            
			record = (NSRecord) afield;
        }
        
        return put(record, field, pathInfo[len]);
    }	

	/**
	 * Always returns null, for any input.
	 */
	public static NSRecord getIntersection(NSRecord r, Object [] paths)
	{
	    return null;
	}

	/**
	 * <p>
	 * Compare the field's name with pathItem's name, Returns true if equal.
	 * 
	 * @param field
	 *            the NSField
	 * @param pathItem
	 *            the WmPathItem
	 * 
	 * @return boolean
	 */
	public static boolean nameCheck(NSField field, WmPathItem pathItem)
	{
	    if (field == null || pathItem == null)
	        return false;
	        
	    if (field.getName() == null || pathItem.getName() == null)
            return false;
	            
	    // The names are compared case-sensitively.
	    return pathItem.getName().equals(field.getName());
	}	

	/**
	 * <p>
	 * Compare the field's type with pathItem's type, Returns true if equal. If
	 * pathItem's type is unknown (-1), then always return true.
	 * 
	 * @param field
	 *            the NSField
	 * @param pathItem
	 *            the WmPathItem
	 * 
	 * @return boolean
	 */	 
	public static boolean typeCheck(NSField field, WmPathItem pathItem)
	{
      	if (field == null || pathItem == null)
      		return false;

	 	if (pathItem.getType() == -1)
            return true;

	    return pathItem.getType() == field.getType();
	}	
	
	/**
	 * <p>
	 * Compare the field's dimension with pathItem's node dimension. Returns true
	 * if the pathItem's dimension is unknown (-1), equal to the field's dimension,
	 * or one less than the field's dimension (element of an array).
	 * 
	 * @param field
	 *            the NSField
	 * @param pathItem
	 *            the WmPathItem
	 * 
	 * @return boolean
	 */	 
	public static boolean dimCheck(NSField field, WmPathItem pathItem)
	{
	    if (field == null || pathItem == null)
	        return false;
    
		if (pathItem.getNodeDimension() == -1)
		    return true;
	
		if (pathItem.getNodeDimension() == field.getDimensions())
		    return true;
		
		// A field one dimension higher also matches. For example, an item with dimension 0 matches
		// a field of dimension 1, so it can address an element of the array.
		return (pathItem.getNodeDimension() == (field.getDimensions()-1));
	}	
}
