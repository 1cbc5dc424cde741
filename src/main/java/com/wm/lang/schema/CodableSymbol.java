package com.wm.lang.schema;

import com.wm.util.coder.IDataCodable;
import com.wm.util.coder.ValuesCodable;

/**
 * A schema symbol (element, attribute, type or option set) that can be written to and read back
 * from its Values and IData forms. Symbols are kept in name-keyed maps of this type.
 */
public interface CodableSymbol extends ValuesCodable, IDataCodable
{
}
