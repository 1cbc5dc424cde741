package com.wm.data;

import com.wm.data.resources.DataExceptionBundle;
import com.wm.util.BasisException;

/**
 * Reports a failed cursor operation on an IData, such as a read or write on an unpositioned shared
 * cursor. The id names a message in DataExceptionBundle.
 */
public class DataException extends BasisException {

    private static final long serialVersionUID = 1L;

    /**
     * The bundle is passed by class name with the id, so the id must be a key of that bundle.
     */
    public DataException(String id) {
        super(id, DataExceptionBundle.class.getName());
    }
}
