package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.pluggable.WmIDataList;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Reads, writes and deletes the value one WmPath item addresses inside a document.
 * <p>
 * The entry is found by name (the first entry of that name), by absolute position (path type 1,
 * the entry must carry the name) or as the n-th entry of that name (path type 2). A fixed array
 * index, and a table index after it, select an element of the list held there; an index given
 * as a variable is read from the source pipeline. Writing to an index past the end grows the
 * list; INDEX_APPEND adds at the end.
 * <p>
 * A converting processor (the last item of a target path) converts the values it writes to the
 * item's dimension and type and to the Java class set for the target.
 */
public class WmPathItemProcessor
{
    WmPathItem item;
    String className;
    boolean convert;
    boolean bestEffort;

    public WmPathItemProcessor(WmPathItem item)
    {
        // The plain processor does no class or dimension conversion, and best effort is on.
        this(item, null, false, true);
    }

    public WmPathItemProcessor(WmPathItem item, String className, boolean convert, boolean bestEffort)
    {
        this.item = item;
        this.className = className;
        this.convert = convert;
        this.bestEffort = bestEffort;
    }

    /** True when the document holds an entry for the item (whatever its value). */
    public boolean find(IData parent)
    {
        if (parent == null)
            return false;
        IDataCursor c = parent.getCursor();
        boolean found = seek(c);
        c.destroy();
        return found;
    }

    /** The addressed value, the element at the fixed indices included; null when missing. */
    public Object get(IData parent, IData source)
    {
        if (parent == null)
            return null;
        IDataCursor c = parent.getCursor();
        Object value = seek(c) ? c.getValue() : null;
        c.destroy();
        int index = getArrayIndex(source);
        // A table index is used only after an array index. On its own it is ignored.
        if (index != WmPathItem.INDEX_NONE)
        {
            value = element(value, index);
            int table = getTableIndex(source);
            if (table != WmPathItem.INDEX_NONE)
                value = element(value, table);
        }
        return value;
    }

    /**
     * Writes the value; with overwrite false an entry (or element) that already holds a value
     * is left as it is.
     */
    public void put(IData parent, Object value, boolean overwrite, IData source)
    {
        if (parent == null)
            return;
        // Conversion comes before any change to the document, so an IllegalArgumentException
        // leaves the parent untouched.
        if (convert)
            value = convert(value);
        IDataCursor c = parent.getCursor();
        boolean found = seek(c);
        int index = getArrayIndex(source);
        if (index == WmPathItem.INDEX_NONE)
        {
            // Even with overwrite off, an entry that holds null is filled.
            if (!found)
                insert(c, value);
            else if (overwrite || c.getValue() == null)
                c.setValue(value);
            c.destroy();
            return;
        }
        Object list = found ? c.getValue() : null;
        // A table is changed in place, so the entry keeps the same table object.
        if (list instanceof WmIDataList && value instanceof IData)
        {
            // a table keeps its own rows
            WmIDataList l = (WmIDataList) list;
            // Here APPEND means the slot after the last row, while element() reads APPEND as the
            // last row itself.
            int at = index == WmPathItem.INDEX_APPEND ? l.getSize() : index;
            try
            {
                // Whether a write past the end grows the table is up to putItemAt. Any failure is
                // swallowed.
                if (overwrite || at >= l.getSize() || l.getItemAt(at) == null)
                    l.putItemAt((IData) value, at);
            }
            catch (Exception e)
            {
                // the position is out of the table's range: nothing is written
            }
            c.destroy();
            return;
        }
        int table = getTableIndex(source);
        Object newList;
        if (table == WmPathItem.INDEX_NONE)
            newList = setElement(list, index, value, overwrite);
        else
        {
            // APPEND with a table index starts a new row, e.g. [[a,b]] with table index 1 becomes
            // [[a,b],[null,v]].
            Object row = index == WmPathItem.INDEX_APPEND ? null : element(list, index);
            Object newRow = setElement(row, table, value, overwrite);
            // If the row array was changed in place, the list already holds it. Otherwise the
            // grown row replaces the old one at the same index, hence overwrite true.
            newList = row == newRow && list != null ? list : setElement(list, index, newRow, true);
        }
        if (!found)
            insert(c, newList);
        else if (newList != list)
            c.setValue(newList);
        c.destroy();
    }

    /** Removes the entry, or the element at the fixed indices. */
    public void delete(IData parent, IData source)
    {
        if (parent == null)
            return;
        IDataCursor c = parent.getCursor();
        if (seek(c))
        {
            int index = getArrayIndex(source);
            if (index == WmPathItem.INDEX_NONE)
                c.delete();
            else
            {
                Object list = c.getValue();
                int table = getTableIndex(source);
                if (table == WmPathItem.INDEX_NONE)
                {
                    Object newList = removeElement(list, index);
                    if (newList != list)
                        c.setValue(newList);
                }
                else
                {
                    Object row = element(list, index);
                    Object newRow = removeElement(row, table);
                    // The shortened row is stored back at the same index of the outer list.
                    if (newRow != row)
                        setElement(list, index, newRow, true);
                }
            }
        }
        c.destroy();
    }

    /**
     * Converts a value to the Java class set for the target, then to the item's dimension (a
     * single value becomes a list of one, a list written to a single value gives its first
     * element) and a number or boolean written to a string item to its text. A value that cannot
     * be converted is returned as it is with best effort, otherwise IllegalArgumentException is
     * thrown.
     */
    public Object convert(Object value)
    {
        if (value == null)
            return null;
        if (className != null && className.length() > 0)
            value = toClass(value);
        int dim = item.getDimension();
        // Primitive arrays count as single values, so they are never reduced to one element or
        // wrapped.
        if (dim == 0 && value.getClass().isArray() && !value.getClass().getComponentType().isPrimitive())
        {
            if (!bestEffort)
                throw new IllegalArgumentException("A list cannot be written to " + item.getDisplayString());
            // Best effort keeps the first element, and an empty list becomes null.
            value = Array.getLength(value) > 0 ? Array.get(value, 0) : null;
        }
        else if (dim > 0 && !value.getClass().isArray())
        {
            // A single value becomes a one-element String[], IData[] or Object[]. For dimension 2
            // it becomes the only row, e.g. "x" gives [["x"]].
            Object list = Array.newInstance(componentFor(value), 1);
            Array.set(list, 0, value);
            value = dim == 2 ? wrapRow(list) : list;
        }
        else if (dim == 2 && value.getClass().isArray() && !value.getClass().getComponentType().isArray())
            value = wrapRow(value);
        // Only a single Number or Boolean becomes text. The elements of a list keep their type.
        if (item.getType() == NSField.FIELD_STRING && (value instanceof Number || value instanceof Boolean))
            value = value.toString();
        return value;
    }

    private Object toClass(Object value)
    {
        // Elements are converted one by one. The new array takes their common class, or Object
        // when the classes differ or all elements are null, e.g. ["1","2"] to Integer gives
        // Integer[]{1,2}.
        if (value.getClass().isArray())
        {
            int len = Array.getLength(value);
            Object[] out = new Object[len];
            Class type = null;
            for (int i = 0; i < len; i++)
            {
                Object element = Array.get(value, i);
                out[i] = element == null ? null : toClass(element);
                if (out[i] != null)
                    type = type == null || type == out[i].getClass() ? out[i].getClass() : Object.class;
            }
            Object typed = Array.newInstance(type == null ? Object.class : type, len);
            System.arraycopy(out, 0, typed, 0, len);
            return typed;
        }
        try
        {
            Class cls = Class.forName(className);
            if (cls.isInstance(value))
                return value;
            // Conversion goes through the text form, e.g. a Long 5 becomes valueOf("5") of the
            // target class.
            String text = value.toString();
            try
            {
                Method valueOf = cls.getMethod("valueOf", String.class);
                return valueOf.invoke(null, text);
            }
            catch (NoSuchMethodException e)
            {
                return cls.getConstructor(String.class).newInstance(text);
            }
        }
        catch (Exception e)
        {
            // Any failure ends here: an unknown class, a missing constructor, or an exception
            // thrown by valueOf or the constructor.
            if (bestEffort)
                return value;
            throw new IllegalArgumentException("Cannot convert " + value + " to " + className);
        }
    }

    private static Object wrapRow(Object row)
    {
        Object table = Array.newInstance(row.getClass(), 1);
        Array.set(table, 0, row);
        return table;
    }

    private static Class componentFor(Object value)
    {
        if (value instanceof String)
            return String.class;
        if (value instanceof IData)
            return IData.class;
        return Object.class;
    }

    /** Positions the cursor on the entry of the item; false when there is none. */
    boolean seek(IDataCursor c)
    {
        String name = item.getName();
        int pos = item.getPosition();
        // An unnamed item that carries a position is looked up by position even without path type
        // 1.
        if (item.getPathType() == WmPathItem.PATH_POSITION || (pos >= 0 && name.length() == 0))
        {
            if (pos < 0 || !c.first())
                return false;
            for (int i = 0; i < pos; i++)
            {
                if (!c.next())
                    return false;
            }
            // Positions count every entry whatever its key, e.g. position 2 is the third entry,
            // and it matches a named item only if it has that name.
            return name.length() == 0 || name.equals(c.getKey());
        }
        if (!c.first(name))
            return false;
        // Path type 2 counts only entries of the name: position 0 is the first of them, and
        // position 1 the second.
        if (item.getPathType() == WmPathItem.PATH_COMBO && pos > 0)
        {
            for (int i = 0; i < pos; i++)
            {
                if (!c.next(name))
                    return false;
            }
        }
        return true;
    }

    /** Adds the entry: at its position for a positional item, at the end otherwise. */
    private void insert(IDataCursor c, Object value)
    {
        int pos = item.getPosition();
        // An empty document, or an item that is not positional, gets the entry at the end.
        if (item.getPathType() == WmPathItem.PATH_POSITION && pos >= 0 && c.first())
        {
            for (int i = 0; i < pos; i++)
            {
                if (!c.next())
                {
                    // The document has fewer entries than the position, so the entry goes at the
                    // end.
                    c.last();
                    c.insertAfter(item.getName(), value);
                    return;
                }
            }
            // Inserting before the entry now at the position gives the new entry that position.
            c.insertBefore(item.getName(), value);
            return;
        }
        c.last();
        c.insertAfter(item.getName(), value);
    }

    int getArrayIndex(IData source)
    {
        return resolve(item.getArrayIndex(), item.getVarArrayIndex(), source);
    }

    int getTableIndex(IData source)
    {
        return resolve(item.getTableIndex(), item.getVarTableIndex(), source);
    }

    /**
     * A variable index is an expression such as %i% whose variables are read from the source
     * pipeline (a bare name is the path of the variable); a result that is missing or not an
     * integer addresses nothing (-3).
     */
    private static int resolve(int index, String var, IData source)
    {
        if (index != WmPathItem.INDEX_VAR)
            return index;
        if (var == null || source == null)
            return -3;
        String[] parts = MapSet.parseVars(var);
        Object value;
        if (parts != null)
            value = MapSet.substituteVars(MapSet.processPath(parts), source);
        else
        {
            MapWmPathInfo varPath = MapWmPathInfo.create(var);
            value = varPath == null ? null : IDataWmPathProcessor.getNode(source, varPath.getPathItems());
        }
        try
        {
            // Spaces around the result are trimmed, e.g. " 4 " gives 4.
            return value == null ? -3 : Integer.parseInt(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return -3;
        }
    }

    /** The element at the index of a list (an array or a table), or null. */
    static Object element(Object list, int index)
    {
        if (list instanceof WmIDataList)
        {
            WmIDataList l = (WmIDataList) list;
            // APPEND reads the last element, so a value just appended is read back.
            int at = index == WmPathItem.INDEX_APPEND ? l.getSize() - 1 : index;
            try
            {
                return at >= 0 && at < l.getSize() ? l.getItemAt(at) : null;
            }
            catch (Exception e)
            {
                return null;
            }
        }
        // A null value, a value that is not a list, or a primitive array yields null.
        if (list == null || !list.getClass().isArray() || list.getClass().getComponentType().isPrimitive())
            return null;
        int len = Array.getLength(list);
        int at = index == WmPathItem.INDEX_APPEND ? len - 1 : index;
        return at >= 0 && at < len ? Array.get(list, at) : null;
    }

    /**
     * Sets the element in the list, growing it as needed; returns the list holding the element,
     * which is a new array when the old one was missing, too short or of a narrower type.
     */
    static Object setElement(Object list, int index, Object value, boolean overwrite)
    {
        // Negative indices other than APPEND write nothing and return the list unchanged.
        if (index < 0 && index != WmPathItem.INDEX_APPEND)
            return list;
        // A value that is not an Object[], primitive arrays included, is treated as no list and
        // replaced.
        Object[] old = list instanceof Object[] ? (Object[]) list : null;
        int len = old == null ? 0 : old.length;
        int at = index == WmPathItem.INDEX_APPEND ? len : index;
        // With overwrite off, only a non-null element blocks the write. Null slots and slots past
        // the end are filled.
        if (old != null && at < len && old[at] != null && !overwrite)
            return list;
        Class type = old != null ? old.getClass().getComponentType() : value == null ? Object.class : componentFor(value);
        // A value that does not fit widens the array type: to IData when the value is an IData and
        // the old type is an IData type, otherwise to Object, e.g. a String[] given an Integer
        // becomes an Object[].
        if (value != null && !type.isInstance(value))
            type = value instanceof IData && IData.class.isAssignableFrom(type) ? IData.class : Object.class;
        Object[] result = old;
        // The old array is reused only when it is long enough and its type is unchanged. Callers
        // detect a new array by identity.
        if (old == null || at >= len || type != old.getClass().getComponentType())
        {
            // Growing pads the array with nulls, e.g. index 5 on a list of 2 gives length 6 with
            // elements 2 to 4 null.
            result = (Object[]) Array.newInstance(type, Math.max(len, at + 1));
            if (old != null)
                System.arraycopy(old, 0, result, 0, len);
        }
        result[at] = value;
        return result;
    }

    private static Object removeElement(Object list, int index)
    {
        if (!(list instanceof Object[]))
        {
            if (list instanceof WmIDataList)
            {
                try
                {
                    ((WmIDataList) list).deleteItemAt(index);
                }
                catch (Exception e)
                {
                    // out of range: nothing to delete
                }
            }
            return list;
        }
        Object[] old = (Object[]) list;
        // APPEND removes the last element.
        int at = index == WmPathItem.INDEX_APPEND ? old.length - 1 : index;
        if (at < 0 || at >= old.length)
            return list;
        // Later elements shift down by one, e.g. removing index 1 from [a,b,c] gives [a,c].
        Object[] result = (Object[]) Array.newInstance(old.getClass().getComponentType(), old.length - 1);
        System.arraycopy(old, 0, result, 0, at);
        System.arraycopy(old, at + 1, result, at, old.length - at - 1);
        return result;
    }
}
