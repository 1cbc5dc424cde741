package com.wm.app.b2b.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.Vector;

/**
 * One field of a query document: the pipeline name its result is bound to, the kind of result
 * ("String", "String[]", "Record[]", "Object" ...), the query language and query, what to do
 * with a null result, and the child fields bound against each result.
 */
public class QueryBindField {

	/** name the result is bound to ("name") */
	public String fieldName;
	/** result type ("resultType") */
	public String fieldType;
	/** query language ("queryType") */
	public String queryType;
	/** query text ("query") */
	public String query;
	/** -1: a null result is an error; 1: a non-null result is an error; otherwise both pass ("onnull") */
	public int onnull;
	/** child fields ("fields"), or null */
	public IData[] fields;

	private QueryBindField() {
	}

	public static QueryBindField create(IData val) {
		QueryBindField f = new QueryBindField();
		// A null value gives a field with every member unset and onnull 0.
		if (val == null)
			return f;
		IDataCursor c = val.getCursor();
		try {
			if (c.first("name"))
				f.fieldName = (String) c.getValue();
			if (c.first("resultType"))
				f.fieldType = (String) c.getValue();
			if (c.first("queryType"))
				f.queryType = (String) c.getValue();
			if (c.first("query"))
				f.query = (String) c.getValue();
			// The value may be a Number or text. Text that is not an integer counts as 0, so both
			// results pass.
			if (c.first("onnull"))
				f.onnull = toInt(c.getValue());
			if (c.first("fields"))
				f.fields = toIDataArray(c.getValue());
		} finally {
			// The cursor is destroyed even when a value has the wrong type and the cast throws.
			c.destroy();
		}
		return f;
	}

	private static int toInt(Object o) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		try {
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static IData[] toIDataArray(Object o) {
		if (o instanceof IData[])
			return (IData[]) o;
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			IData[] out = new IData[v.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = (IData) v.elementAt(i);
			return out;
		}
		return null;
	}
}
