/*
 * Holds the charset and document type name of an XML coder, exchanging them with CoderConfig
 * through the nameValue parameters shape.
 */
package com.wm.streamprocessing.serialization;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class XMLCoderConfig implements CoderConfig
{
    private String _charsetName = "UTF-8";
    private String _documentTypeName;

    public XMLCoderConfig()
    {
    }

    /**
     * CoderConfig.newInstance may pass null here, which leaves the charset at its default and no
     * document type name.
     */
    XMLCoderConfig (IData typeData)
    {
        setFromData(typeData);
    }

    public XMLCoderConfig(String charsetName, String documentTypeName)
    {
        _charsetName = (charsetName == null || charsetName.length() < 1) ? "UTF-8" : charsetName;
        _documentTypeName = documentTypeName;
    }

    @Override
    public CoderType getCoderType() { return CoderType.XML; }

    @Override
    public IData getTypeData()
    {
        IData data = IDataFactory.create();

        // Two pairs in fixed order. A null documentTypeName makes its pair's value null, which
        // CoderConfig.newInstance skips, so the name reads back as null.
        IData[] nameValue = {IDataFactory.create(), IDataFactory.create()};
        IDataCursor ic = nameValue[0].getCursor();
        IDataUtil.put(ic, "name", "charsetName");
        IDataUtil.put(ic, "value", _charsetName);

        ic = nameValue[1].getCursor();
        IDataUtil.put(ic, "name", "documentTypeName");
        IDataUtil.put(ic, "value", _documentTypeName);

        ic = data.getCursor();
        IDataUtil.put(ic, "nameValue", nameValue);
        ic.destroy();
        return data;
    }

    @Override
    public void setFromData(IData typeData)
    {
        if (typeData != null)
        {
            IDataCursor ic = typeData.getCursor();
            // A missing or empty charsetName falls back to a default, so the charset is never null
            // after a non-null typeData.
            _charsetName = IDataUtil.getString(ic, "charsetName");
            if (_charsetName == null || _charsetName.length() < 1)
                _charsetName = "UTF8";
            // No fallback here: a missing key sets the document type name to null.
            _documentTypeName = IDataUtil.getString(ic, "documentTypeName");
        }
    }

    /**
     * Get the charset to use for serialization.
     * @return The charset name.
     */
    public String getCharsetName() { return _charsetName; }

    /**
     * Get the document type name to include with an XML coder.
     * @return The type name of the document.
     */
    public String getDocumentTypeName() { return _documentTypeName; }
}
