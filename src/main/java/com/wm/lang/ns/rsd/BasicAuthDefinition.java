/*
 * A security scheme definition of type "basic" whose IData form holds only type, name and
 * description. getAsData builds fresh IData instead of extending BaseModel's data. setFromData
 * reads the three keys without calling the parent's setFromData or checking for null.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

public class BasicAuthDefinition extends AbstractSecuritySchemeDefinition {

    private static final long serialVersionUID = 1L;
    public static final String DEFAULT_KEY_TYPE = "basic";

    public BasicAuthDefinition(String type, String name) {
        // The type argument is ignored and "basic" is passed instead. setFromData or setType can
        // still replace it later.
        super(DEFAULT_KEY_TYPE, name);
    }
    
    public BasicAuthDefinition(IData restSecrityBasicIdata) {
        setIData(restSecrityBasicIdata);
    }

    @Override
    public IData getAsData() {
        IData data = IDataFactory.create();
        IDataCursor ic = data.getCursor();
        ic.insertAfter(KEY_TYPE, type);
        ic.insertAfter(KEY_NAME, name);
        ic.insertAfter("description", description);
        ic.destroy();

        return data;

    }

    @Override
	public void setFromData(IData idata) {
        IDataMap dataMap = new IDataMap(idata);
        this.type = dataMap.getAsNonEmptyString(KEY_TYPE);
        this.name = dataMap.getAsNonEmptyString(KEY_NAME);
        this.description = dataMap.getAsString("description");
    }

    @Override
    public String toString() {
        // With type basic and name myAuth, this yields "type : basicname : myAuth".
        StringBuilder sb = new StringBuilder(100);
        sb.append("type : ");
        sb.append(type);
        sb.append("name : ");
        sb.append(name);
        return sb.toString();
    }

}
