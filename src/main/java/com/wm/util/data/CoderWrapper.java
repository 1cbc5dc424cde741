package com.wm.util.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;

/**
 * Wraps a coded object and exposes it as IData
 * under the CODEDOBJECT field.
 */
public class CoderWrapper implements IDataPortable {

    private Object _object;

    public CoderWrapper() {}

    public CoderWrapper(Object object) {
        _object=object;
    }

    public IData getAsData() {
        IData data=new Mem();
        IDataCursor c=data.getCursor();
        // The field is inserted even when the wrapped object is null.
        c.insertAfter("CODEDOBJECT", _object);
        c.destroy();
        return data;
    }

    /**
     * Restores the coded object from the CODEDOBJECT field, if present.
     * @param data IData to restore into this object
     */
    public void setFromData(IData data) {
        IDataCursor c=data.getCursor();
        // When the CODEDOBJECT field is absent, the previously held object is kept unchanged.
        if (c.first("CODEDOBJECT")) {
            _object=c.getValue();
        }
        c.destroy();
    }

    /**
     * setFromData accepts any value type, so this cast throws ClassCastException unless the stored
     * object is a byte array.
     */
    public byte[] getObject() { return (byte[])_object; }
    public void setObject(byte[] _object) { this._object = _object; }
}
