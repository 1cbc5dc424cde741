/*
 * Holds a security scheme's type, name and description and converts them to and from IData under
 * the keys "type", "name" and "description", on top of the conversion BaseModel does for its own
 * keys. The description field comes from BaseModel. The public constructors reject an empty name
 * and store it trimmed. setFromData and setName apply neither rule.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.openapi.models.BaseModel;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.util.Strings;

import java.io.Serializable;

public abstract class AbstractSecuritySchemeDefinition extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String KEY_NAME = "name";
    public static final String KEY_TYPE = "type";

    protected String type;
    protected String name;

    protected AbstractSecuritySchemeDefinition() {
        super();
    }
 
    public AbstractSecuritySchemeDefinition(String type, String name) {
    		// sneakyThrow lets the checked ServiceException, identified by key "39" of
    		// RESTV2Bundle, leave a constructor that declares no throws clause.
    		if(Strings.isEmpty(name))
    			sneakyThrow(new ServiceException(RESTV2Bundle.class, "39", null));
        this.name = name.trim();
        this.type = type;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
        // The cast to T is unchecked and erased at run time, so the same exception object is
        // thrown while the compiler lets callers treat T as unchecked.
        throw (T) e;
    }

    public AbstractSecuritySchemeDefinition(String type, String name, String description) {
		if(Strings.isEmpty(name))
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "39", null));
  
		this.name = name.trim();
		this.type = type;
		
		// An empty description leaves the value inherited from BaseModel as it is.
		if(!Strings.isEmpty(description))
			this.description = description;
    }
	
	@Override
	  public void setFromData( IData data){
		 if(null == data)
			 return;
		 
		  // BaseModel reads its own keys first, then the three fields here are assigned from the
		  // same map.
		  super.setFromData(data);
		  IDataMap dataMap = new IDataMap(data);
		  this.type = dataMap.getAsNonEmptyString(KEY_TYPE);
		  this.name = dataMap.getAsNonEmptyString(KEY_NAME);
		  this.description = dataMap.getAsString("description");
	  }
	
	@Override
	public IData getAsData() {
		
		IData data = super.getAsData();
		  IDataCursor ic = data.getCursor();
		  ic.insertAfter(KEY_TYPE, type);
		  ic.insertAfter(KEY_NAME, name);
		  ic.insertAfter("description", description);
		  ic.destroy();
		  return data;
	}


   public void setName(String name) {
       this.name = name;
   }


   public String getName() {
       return this.name;
   }


   public String getType() {
       return this.type;
   }


   public void setType(String type) {
       this.type = type;
   }

}
