package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.util.coder.Codable;
import com.wm.util.pluggable.WmIDataList;
import com.wm.util.pluggable.WmIndexException;
import com.wm.util.pluggable.resources.PluggableExceptionBundle;

import java.util.Vector;

/**
 * A named table holding the names of its columns, optional column sizes and
 * all of its rows, represented by a Vector of Object arrays. The rows can also
 * be set from an array of Values objects.
 */

final public class Table implements Codable, IDataPortable, WmIDataList {

	/**
	 * The name of the table
	 */
	public String name;

	/**
	 * The column names in the table
	 */
	public String[] cols;

	/**
	 * The widths of the columns in the table (specified in pixels or '*' for
	 * 1/nth unused space)
	 */
	public String[] sizes;

	/**
	 * The rows (each element item is an Object[])
	 */
	public Vector rows = new Vector();	
	
	public Table() {}
	
	/**
	 * Constructor that takes in names of columns
	 */
	public Table(String[] cols) {
		this.cols = cols;
	}

	/**
	 * Constructor that takes in table name, column names
	 */
	public Table(String name, String[] cols) {
		this(cols);
		this.name = name;
	}

	/**
	 * Constructor that takes in table name, column names and column sizes
	 */
	public Table(String name, String[] cols, String[] sizes) {
		this(name, cols);
		this.sizes = sizes;
	}

	/**
	 * Adds a new row to the table by translating the column values eith this
	 * table's column names
	 */
	public void addRow(Values v) {
		// A null Values is ignored: no row is added and no exception is thrown.
		if (v == null) return;	//NOTE: Need data to proceed
		// The new row always has cols.length slots in column order, and columns missing from v
		// stay null. For example, cols {"a","b"} with v holding only "b" gives {null, v.get("b")}.
		Object[] row = createRow(v);
		rows.add(row);
	}

	/**
	 * Adds a new row to the table using the supplied raw 'Object[]'
	 */	
	public void addRow(Object[] o) {
		// The array is stored as given, and its length is not checked against cols. getRow and
		// getItemAt read row[j] for every column, so a shorter array fails there.
		if(o==null) return;
		rows.add(o);
	}

	/**
	 * Removes the specified row from this table
	 * 
	 * @param idx
	 *            the 0-offset number of the row to remove
	 */
	public void deleteRow(int idx) {
		rows.remove(idx);
	}

	/**
	 * Updates the specified row in this table based on the specified column to
	 * value mappings
	 * 
	 * @param idx
	 *            the 0-offset number of the row to update
	 * @param v
	 *            the values object containing a map of column names to values
	 */
	public void updateRow(int idx, Values v) {

		if (v == null) return;	//NOTE: Need data to proceed

		Object[] row = createRow(v);
		// set only replaces, so idx must name an existing row. Unlike putItemAt, this never
		// appends.
		rows.set(idx, row);
	}

	/**
	 * Inserts a row into the table at the specified row index based on the
	 * specified column to value mappings
	 * 
	 * @param idx
	 *            the 0-offset number of row to insert
	 * @param v
	 *            the values object containing a map of column names to values
	 */
	public void insertRow(int idx, Values v) {

		if (v == null) return;	//NOTE: Need data to proceed

		Object[] row = createRow(v);
		// idx may equal getRowCount(), which appends the row at the end.
		rows.add(idx, row);
	}

	/**
	 * Returns the set of column names in this table
	 * 
	 * @return the set of column names in this table
	 */
	public String[] getColumnNames() {
		return cols;
	}

	/**
	 * Returns this row as an array of column name to value mappings
	 * represented by a Values object
	 * 
	 * @param idx
	 *            the 0-offset number of row to return
	 * @return this row as an array of column name to value mappings
	 *         represented by a Values object
	 */
	public Values getRow(int idx) {
		// Needs cols to be set. Keys are put in cols order.
		Object[] row = (Object[]) rows.get(idx);
		Values vrow = new Values();
		for (int j = 0; j < cols.length; j++) {
			vrow.put(cols[j], row[j]);
		}
		return vrow;
	}

	/**
	 * Returns an array of value mappings (each element of the array contains a
	 * set of column name to value mappings)
	 * 
	 * @return an array of value mappings (each element of the array contains a
	 *         set of column name to value mappings)
	 */
	public Values[] getValues() {
		int len = rows.size();
		Values[] result = new Values[len];
		for (int i = 0; i < len; i++) {
			result[i] = getRow(i);
		}
		return result;
	}

	/**
	 * Returns a representation of this table as a Values object (containing a
	 * table name, data values, and column names as well as column sizes)
	 * 
	 * @return representation of this table as a Values object (containing a
	 *         table name, data values, and column names as well as column
	 *         sizes)
	 */
	public Values toValues() {
		Values result = new Values();
		result.put("name", name);
		// "data" holds one Values per row. getIData stores the raw Vector under "rows" instead,
		// and setIData and setValue accept either key.
		result.put("data", getValues());
		result.put("cols", cols);
		result.put("sizes", sizes);
		return result;
	}

	/**
	 * Appends the each of the value mappings in the array to this tables row
	 * 
	 * @param v
	 *            the array of column name/value mappings to append to this
	 *            table
	 */
	public void appendRows(Values[] v) {
		if (v == null) return;	//NOTE: Need data to proceed
		for (int i = 0; i < v.length; i++) {
			addRow(v[i]);
		}
	}

	/**
	 * Sets the rows of this table to be the array of value mappings provided
	 * (each element contains a set of column name to value mappings)
	 * 
	 * @param v
	 *            the array of column name/value mappings used to set the value
	 *            of the rows in this table
	 */
	public void setRows(Values[] v) {
		// Replaces the Vector rather than clearing it, so a Vector obtained earlier through
		// getValue("rows") keeps the old rows.
		rows = new Vector();
		appendRows(v);
	}

	/**
	 * Returns the total number of rows in this table
	 * 
	 * @return the total number of rows in this table
	 */
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Helper method that retrieves the value for each of the column names in
	 * this table from the specified Values and stores it in an Objects array
	 * 
	 * @param v
	 *            the Values object containing a set of column to value mappings
	 */
	private Object[] createRow(Values v) {
		// cols must be set before any Values row is added, or this throws NullPointerException.
		int len = cols.length;
		Object[] row = new Object[len];
		for (int i = 0; i < len; i++) {
			Object o = v.get(cols[i]);
			if (o != null) row[i] = o;
		}
		return row;
	}

	private Object[] createRow(IData v) {
		int len = cols.length;
		Object[] row = new Object[len];
		IDataCursor idc = v.getCursor();
		for (int i = 0; i < len; i++) {
			// first(key) positions on the first entry with that key, so a duplicate key later in v
			// is never read.
			if (idc.first(cols[i])) {
				row[i] = idc.getValue();
			}
		}
		// The cursor is released before returning, as with every cursor in this class.
		idc.destroy();
		return row;
	}

	public String toString() {

		// Tolerates null cols and rows, so it is usable on a Table built with the no-arg
		// constructor.
		StringBuilder sb = new StringBuilder(29);
		sb.append("com.wm.util.Table " + this.name + " (");

		if (this.cols != null) {
			for (int i = 0; i < this.cols.length; i++) {
				sb.append(this.cols[i]);
				if (i != this.cols.length - 1) {
					sb.append(", ");
				}
			}
		}
		if (this.rows != null) {
			sb.append(") " + this.rows.size() + " rows");
		}
		return sb.toString();
	}

    public com.wm.data.IData getIData() {
        com.wm.data.IData id = com.wm.data.IDataFactory.create();
        com.wm.data.IDataCursor result = id.getCursor ();
        // Positioning at the end makes each insertAfter append, so the keys come out as name,
        // rows, cols, sizes.
        result.last();
        result.insertAfter("name", this.name);
        // Passes the table's own rows Vector, not a Values[] as toValues does.
        result.insertAfter("rows", this.rows);
        result.insertAfter("cols", this.cols);
        result.insertAfter("sizes", this.sizes);
        result.destroy();
        return id;
    }

    public void setIData(com.wm.data.IData id) {
        com.wm.data.IDataCursor result = id.getCursor ();
        if(result.first("name"))
            this.name = com.wm.data.IDataUtil.getString(result);
        if(result.first("cols"))
            this.cols = com.wm.data.IDataUtil.getStringArray(result);
        if(result.first("sizes"))
            this.sizes = com.wm.data.IDataUtil.getStringArray(result);
        // "rows" takes precedence: "data" is read only when "rows" is absent. Keys that are absent
        // leave their fields unchanged.
        if(result.first("rows"))
            this.rows = (Vector) result.getValue();
        else
        if(result.first("data")){
            Values[] data = (Values []) result.getValue();
            for (int i = 0; i < data.length; i++)
                setRows(data);
        }
        result.destroy();
    }

    /**
     * Keys match exactly and case-sensitively. Unknown keys, including "data", return null, and a
     * null key throws NullPointerException.
     */
    public Object getValue(String key) {
        if (key.equals("cols"))
            return this.cols;
        if (key.equals("rows"))
            return this.rows;
        if (key.equals("name"))
            return this.name;
        if (key.equals("sizes"))
            return this.sizes;
        return null;
    }

    public void setValue(String key, Object value) {
        if (key.equals("cols"))
            this.cols = (String []) value;
        else
        if (key.equals("rows"))
            this.rows = (Vector) value;
        else
        if (key.equals("name"))
            this.name = (String) value;
        else
        if (key.equals("sizes"))
            this.sizes = (String []) value;
        else
        if(key.equals("data")){
            Values[] data = (Values []) value;
            for (int i = 0; i < data.length; i++)
                setRows(data);
        }
    }

    /**
     * Returns the keys understood by getValue.
     */
    public String[] getValueKeys() {
        // "data" is accepted by setValue but is not listed here.
        String[] s = new String[]{"cols", "rows", "name", "sizes"};
        return s;
    }

    public Class getPluggableType() {
        return null;
    }

    /**
     * Always Table.class, since the class is final.
     */
    public Class getBaseType() {
        return getClass();
    }

    public int getDimension() {
        return 1;
    }

    public Class getType() {
    	return null;
    }

    /**
     * A null item is ignored without any index check.
     */
    public void putItemAt(IData item, int idx) throws WmIndexException {
		if (item == null) return;	//NOTE: Need data to proceed
    	Object[] row = createRow(item);
    	// Only a negative idx is rejected. Any idx at or beyond the size appends, so idx 10 on a
    	// 3-row table lands at index 3.
    	if(idx<0) {
			String[] subs = { Integer.toString(idx),Integer.toString(rows.size()) };		
			throw new WmIndexException(PluggableExceptionBundle.class, PluggableExceptionBundle.TABLE_INDEX, "", subs);    		
    	} else if(idx>=rows.size()) {
    		rows.add(row); // insert at end
    	} else {
    		rows.set(idx, row); // replace
    	}
    }

    public IData getItemAt(int idx) throws WmIndexException {
    	// The valid range is 0 to getSize()-1. Anything else throws WmIndexException carrying the
    	// index and the size.
    	if(idx>=0&&idx<rows.size()) {
    		Object[] row = (Object[]) rows.get(idx);
    		IData vrow = IDataFactory.create();
    		IDataCursor idc = vrow.getCursor();
    		for (int j = 0; j < cols.length; j++) {
    			idc.insertAfter(cols[j],row[j]);
    		}
    		idc.destroy();
    		return vrow;
    	} else {
			String[] subs = { Integer.toString(idx),Integer.toString(rows.size()) };
			throw new WmIndexException(PluggableExceptionBundle.class, PluggableExceptionBundle.TABLE_INDEX, "", subs);    		
    	}
    }

    public void putItems(IData[] items) {
    	try {
    		for(int i=0;i<items.length;i++) {
    			// Items are placed from index 0, so existing rows are overwritten in order and
    			// surplus items are appended. With 5 rows and 2 items, rows 0-1 are replaced and
    			// rows 2-4 are kept. Null items leave their row unchanged.
    			putItemAt(items[i],i);
    		}
    	} catch(WmIndexException e) {
    		// should not get thrown...
    	}
    }

    public IData[] getItems() {
    	int len = rows.size();
    	IData[] result = new IData[len];
    	try {
    		for(int i=0;i<len;i++) {
    			result[i]=getItemAt(i);
    		}
    	} catch(WmIndexException e) {
    		// should not get thrown...
    	}
    	return result;
    }

    public void deleteItemAt(int idx) throws WmIndexException {
    	if(idx>=0&&idx<rows.size()) {
            rows.remove(idx);    		
    	} else {
			String[] subs = { Integer.toString(idx),Integer.toString(rows.size()) };		
			throw new WmIndexException(PluggableExceptionBundle.class, PluggableExceptionBundle.TABLE_INDEX, "", subs);    		
    	}
    }

    public int getSize() {
    	return rows.size();
    }

	/* (non-Javadoc)
	 * @see com.wm.data.IDataPortable#getAsData()
	 */
	public IData getAsData() {
		return getIData();
	}

	/* (non-Javadoc)
	 * @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
	 */
	public void setFromData(IData data) {
		setIData(data);
	}

}
