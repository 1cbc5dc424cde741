package com.wm.lang.ns;

/**
 * Represents an item in the WmPathInfo's internal array.
 */
public class WmPathItem {
		
	public static final int PATH_NAME = 0;		// pipeline field name access
	public static final int PATH_POSITION = 1;	// pipeline field position access
	public static final int PATH_COMBO = 2;		// pipeline field name/position combination (most accurate)
	public static final int PATH_COMPLEX = 3;	// run-time type set (visualpath editor/rename refactoring public API)
	
	public static final int TYPE_ANY = -1;
	public static final int DIMENSION_ANY = -1;
    public static final int INDEX_NONE = -1;
    /**
     * INDEX_APPEND uses Integer.MAX_VALUE so that it can never collide with a real index;
     * getVisualIndex shows it as "end".
     */
    public static final int INDEX_APPEND = Integer.MAX_VALUE;
    /**
     * INDEX_VAR marks an index held by name in varArrayIndex or varTableIndex instead of in the
     * int field.
     */
    public static final int INDEX_VAR = -2;
	public static final String INDEX_NONE_VIS = "none";
    public static final String INDEX_APPEND_VIS = "end";
    
	String name;
    String nsName;
    int position;
    int arrayIndex;
    int tableIndex;
    String varArrayIndex;
    String varTableIndex;
    int type;
    protected int subType;
    int recordType;
	int dim;
	int pathType;

    /**
    * Internal initialization method.
    *
    * @param name		the id for the path item. This takes precedence over position
    * @ param position	the position of the item represented
    * @ param arrayIndex the value of the index for an array dimension
    * @ param tableIndex the value of the index for a table dimension
    * @ param type		will be one of TYPE_STRING, TYPE_NUMBER, etc.
    * @ param dim		indicates if its a scalar or an array (horizontal or vertical) @see TreeNode
    */
    public WmPathItem(String name, String nsName, int position, int arrayIndex, int tableIndex, int type, int dim)
    {
        this.name = name;
        this.nsName = nsName;
        this.position = position;
        this.arrayIndex = arrayIndex;
        this.tableIndex = tableIndex;
        this.type = type;
        this.dim = dim;
		// Subtype defaults to 0, which toString treats as absent and getJavaType reports as a
		// non-Java type.
		this.subType = 0;
		
		// type will be single if POSITION or NAME but not BOTH
        if (name == null || position <= -1)
		{
			// Only a missing name with a valid position gives PATH_POSITION; a named item with a
			// negative position stays PATH_NAME.
			if (name == null && position > -1)
				pathType = PATH_POSITION;
			else
				pathType = PATH_NAME;
        }
        else	 
            pathType = PATH_COMBO;        	       
    }
    
    /**
    * Internal initialization method with new Dynamic Path fields for variable array/table indexes.
    *
    * @param name		the id for the path item. This takes precedence over position
    * @ param position	the position of the item represented
    * @ param arrayIndex the value of the index for an array dimension
    * @ param tableIndex the value of the index for a table dimension
    * @ param type		will be one of TYPE_STRING, TYPE_NUMBER, etc.
    * @ param dim		indicates if its a scalar or an array (horizontal or vertical) @see TreeNode
    */
    public WmPathItem(String name, String nsName, int position, int arrayIndex, String varArrayIndex, int tableIndex, String varTableIndex, int type, int dim)
    {
    	this(name, nsName,position, arrayIndex, tableIndex, type, dim);
		this.varArrayIndex = varArrayIndex;
		this.varTableIndex = varTableIndex;   
    }
    
	public WmPathItem(String name, String nsName, int position, int arrayIndex, String varArrayIndex, int tableIndex, String varTableIndex, int type, int subType, int dim)
	{
		this(name, nsName, position, arrayIndex, varArrayIndex, tableIndex, varTableIndex, type, dim);
		this.subType = subType;
	}

	/**
	* Returns the name assigned to the path item.
	*/
	public String getName()
	{
		// A null name reads back as an empty string, but the field itself keeps null, so
		// getPathType still reflects the absence.
		return name == null ? "" : name;
	}
	
	/**
	* Returns the namespace name for the item.
	*/
	public String getNSName()
	{
		return nsName;
	}
		
	/**
	* Returns the position of the path item. Note that  a position is made relative 
	* 0 in the internal array but the actual value of the pipeline field is 
	* returned.
	*/
	public int getPosition()
	{
		return position;
	}
	
	/**
	* Returns the value of the index for an array dimension.
	*/
	public int getArrayIndex()
	{
		return arrayIndex;
	}
 
	/**
	* Returns the value of the index for a table dimension.
	*/
	public int getTableIndex()
	{
		return tableIndex;
	}
	
	/**
	* Returns the variable name for the index for an array dimension.
	*/
	public String getVarArrayIndex()
	{
		return varArrayIndex;
	}
 
	/**
	* Returns the value of the variable name for a table dimension.
	*/
	public String getVarTableIndex()
	{
		return varTableIndex;
	}

	/**
	* Returns the type of the node.
	* 
	* @see com.wm.lang.ns.TreeNode#getNodeType()
	*/
	public int getType()
	{
		return type;
	}
		
	/**
	* Returns the Java type of the node. Returns 0 for non-Java types.
	*/
	public int getJavaType()
	{
		return subType;
	}
	
	/**
	* Returns the RecordType of the node.
	* 
	* @see com.wm.lang.ns.TreeNode#getNodeType()
	*/
	public int getRecordType()
	{
		// Java type and record type share the subType field, so setting one overwrites the other.
		return subType;
	}

	/**
	* Indicates whether its a scalar or an array (see com.wm.lang.ns.TreeNode)
	* 
	* @return the result of getNodeDimension
	*/
	public int getNodeDimension()
	{
		return dim;
	}

	/**
	 * Sets the name assigned to the path item.
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Sets the namespace name assigned to the path item.
	 * 
	 * @param nsName
	 */
	public void setNSName(String nsName)
	{
		this.nsName = nsName;
	}
	
	/**
	 * Sets the position of the path item. Note that a position is made relative 0 in
	 * the internal array but the actual value of the pipeline field is set.
	 * 
	 * @param position
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	/**
	 * Sets the value of the index for an array dimension.
	 * 
	 * @param arrayIndex
	 */
	public void setArrayIndex(int arrayIndex)
	{
		this.arrayIndex = arrayIndex;
	}
	
	/**
	 * Sets the value of the index for a table dimension.
	 * 
	 * @param tableIndex
	 */
	public void setTableIndex(int tableIndex)
	{
		this.tableIndex = tableIndex;
	}
	
	/**
	* Sets the variable name for the index for an array dimension.
	*/
	public void setVarArrayIndex(String varArrayIndex)
	{
	    this.varArrayIndex = varArrayIndex;
	}
 
	/**
	* Sets the variable name for the index for a table dimension.
	*/
	public  void setVarTableIndex(String varTableIndex)
	{
	    this.varTableIndex = varTableIndex;
	}
	
	/**
	 * Sets the type of the node.
	 * 
	 * @see com.wm.lang.ns.TreeNode#getNodeType()
	 * @param type
	 */
	public void setType(int type)
	{
		this.type = type;
	}
	
	public void setJavaType(int type)
	{
		this.subType = type;
	}
	
	public void setRecordType(int type)
	{
		this.subType = type;
	}
	
	/**
	 * Indicates whether its a scalar or an array
	 * 
	 * @see com.wm.lang.ns.TreeNode
	 * @param dimension
	 */
	public void setNodeDimension(int dimension)
	{
		this.dim = dimension;
	}
	
	/**
	 * Returns the value of the index for an array dimension, in a visual representation
	 * of the WmPathItem internal array index.
	 */
	public String getVisualArrayIndex()
	{
		return getVisualIndex(arrayIndex);
	}
	
	/**
	 * Returns the value of the index for a table dimension, in a visual representation
	 * of the WmPathItem internal array index.
	 */
	public String getVisualTableIndex()
	{
		return getVisualIndex(tableIndex);
	}
	
	/**
	 * Sets the value of the index array dimension, using a visual representation
	 * of the WmPathItem internal array index.
	 */
	public void setArrayIndex(String number) throws Exception
	{
		arrayIndex = getIndex(number);
	}
	
	/**
	 * Sets the value of the index table dimension, using a visual representation
	 * of the WmPathItem internal array index.
	 */
	public void setTableIndex(String number) throws Exception
	{
		tableIndex = getIndex(number);
	}
	
	/**
	 * Returns the value of the index, in a visual representation
	 * of the WmPathItem internal array index.
	 * @param index
	 */
	String getVisualIndex(int index)
	{
		// This is the inverse of getIndex, so "end" and "none" round-trip; other values, INDEX_VAR
		// included, print as plain numbers.
		if (index == INDEX_APPEND)
			return INDEX_APPEND_VIS;
		if (index == INDEX_NONE)
			return INDEX_NONE_VIS;
		else
			return Integer.toString(index);
	}

	/**
	 * Converts a visual representation of an index into the
	 * WmPathItem internal index value.
	 */
	int getIndex(String number) throws Exception
	{
		// Null and "none" both map to INDEX_NONE, and "end" maps to INDEX_APPEND; any other text
		// must parse as an int or NumberFormatException propagates.
		if (number == null || INDEX_NONE_VIS.equals(number))
			return INDEX_NONE;		
		else if (INDEX_APPEND_VIS.equals(number))
			return INDEX_APPEND;		
		else
			return Integer.parseInt(number);

	}

	public int getPathType()
	{
		return pathType;
	}
	
	public void setPathType(int type)
	{
		pathType = type;
	}
	
	public Object clone()
	{
	    // The nine-argument constructor recomputes pathType and resets subType to 0, so both are
	    // copied back afterwards to keep the clone equal.
	    WmPathItem pi = new WmPathItem(name, nsName, position, arrayIndex, varArrayIndex, 
	                                   tableIndex, varTableIndex, type, dim);
		pi.setPathType(pathType);
		pi.setJavaType(subType);
		return pi;
	}
	
	
	/**
	* Return the PathItem as a String that is used for the Node ID
	*/
	public String getID()
	{
		StringBuffer buf = new StringBuffer();
		// don't care about type
		buf.append("/").append(WmPathInfo.encodePathName(name));
		
		// Math.max floors pos at -1, so a position of 5 yields 5 and any negative position yields
		// -1, which is left out of the ID.
		int pos = Math.max(position, -1);
		if (pos != -1)
		{
			buf.append("(").append(String.valueOf(pos)).append(")");	
		}
		if (arrayIndex != -1) // also display indices equal to 0
		{
			if (arrayIndex != WmPathItem.INDEX_VAR) {
				buf.append("[");
				buf.append(String.valueOf(arrayIndex));
				buf.append("]");
			} else {
				buf.append("[");
				// An INDEX_VAR index without a variable name falls back to printing -2.
				buf.append(varArrayIndex == null ? String.valueOf(arrayIndex) : varArrayIndex); // check for null
				buf.append("]");
			}
		}
		if (tableIndex != -1) // also display indices equal to 0
		{
			// Like the array index, an INDEX_VAR table index prints its variable name when one is set.
			buf.append("[");
			buf.append(tableIndex == WmPathItem.INDEX_VAR && varTableIndex != null ? varTableIndex : String.valueOf(tableIndex));
			buf.append("]");
		}
		return buf.toString();
	}
	
	/**
	* Dimension of the value node
	*/
	public int getDimension()
	{
		// Each fixed index consumes one dimension; for example dim 2 with an array index set gives
		// 1, and with both indices set gives 0.
		int dataDim = dim;
		
		if (arrayIndex != - 1)
			dataDim--;
		if (tableIndex != -1)
			dataDim--;
		return dataDim;
	}
	
    /**
     * Returns the item as a String.
     */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("/");
		buf.append(WmPathInfo.encodePathName(name));
		if (position >= 0)
		{
			buf.append("(");
			buf.append(String.valueOf(position));
			buf.append(")");
		}
		if (arrayIndex != INDEX_NONE)
		{
			buf.append("[");
			// Variable index names are escaped here because a "/" in them would otherwise read as
			// a path separator in this form.
			buf.append(arrayIndex == INDEX_VAR ? escapeVarString(varArrayIndex) : String.valueOf(arrayIndex)); // check for INDEX_VAR
			buf.append("]");
		}
		if (tableIndex != INDEX_NONE)
		{
			buf.append("[");
			buf.append(tableIndex == INDEX_VAR ? escapeVarString(varTableIndex) : String.valueOf(tableIndex));	 // check for INDEX_VAR
			buf.append("]");
		}
		// Type, subtype, dimension and namespace are appended only when set, for example
		// "/a(1)[0];3.2;1" for type 3, subtype 2 and dim 1.
		if (type != TYPE_ANY)
			buf.append(";").append(Integer.toString(type));
		if (subType != 0)
			buf.append(".").append(Integer.toString(subType));
		if (dim != DIMENSION_ANY)
			buf.append(";").append(Integer.toString(dim));
		if (nsName != null)
			buf.append(";").append(String.valueOf(nsName));
		return buf.toString();
	}
	
	public String getDisplayString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("/" + WmPathInfo.encodePathName(name));
		if (position >= 0)
		{
			buf.append("(");
			buf.append(String.valueOf(position));
			buf.append(")");
		}
		if (arrayIndex != -1)
		{
			buf.append("[");
			// The display form prints variable names raw, without escaping; a null name prints as
			// "null".
			buf.append(arrayIndex == WmPathItem.INDEX_VAR ? varArrayIndex : String.valueOf(arrayIndex)); // check for INDEX_VAR
			buf.append("]");
		}
		if (tableIndex != -1)
		{
			buf.append("[");
			buf.append(tableIndex == WmPathItem.INDEX_VAR ? varTableIndex : String.valueOf(tableIndex));	 // check for INDEX_VAR	
			buf.append("]");
		}
		return buf.toString();
	}

	public static final String ESCAPE_SEPARATOR = "\\";
	public String escapeVarString(String varString)
	{
		 // Each "/" becomes "\/"; for example "a/b" becomes "a\/b". The input must not be null.
		 int index = varString.indexOf("/");
		if (index == -1)
		{
			return varString;
		}
		else
		{
			int start = 0;
			StringBuffer buf = new StringBuffer();
			while (index != -1)
			{
				buf.append(varString.substring(start, index));
				buf.append(ESCAPE_SEPARATOR);
				buf.append("/");
				start = index+1;
				index = varString.indexOf("/", start);
			}
			buf.append(varString.substring(start));
			return buf.toString();
		}
	}
}
