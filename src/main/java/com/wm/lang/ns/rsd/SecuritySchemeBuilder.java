package com.wm.lang.ns.rsd;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SecurityBuilder provides methods to create IData from Scheme Object and wise-versa. <br>
 * e.g:
 * <li>createIData(Map) : returns idata of supplied Scheme Objects
 * <li>createSecurityDefinitions(IData) : returns Scheme Objects of supplied idata
 */

public class SecuritySchemeBuilder {
	
	
		
	/**
	 * Builds the IData representation of the scheme name and its corresponding Rest Security Definition 
	 * entity from a map.
	 *
	 * @param securityDefinitions - The Map of scheme names and its corresponding AbstractSecuritySchemeDefinition.
	 * 
	 * @return The IData representation of the map.
	 */
	public static IData createIData(Map<String, AbstractSecuritySchemeDefinition> securityDefinitions) {
		IData iData = IDataFactory.create();
		if(securityDefinitions != null && !securityDefinitions.isEmpty()) {
			IDataCursor iDataCursor = iData.getCursor();
			for (Map.Entry<String, AbstractSecuritySchemeDefinition> name : securityDefinitions.entrySet()) {
				// Values are written through getAsData; a null value throws NullPointerException.
				iDataCursor.insertAfter(name.getKey(), name.getValue().getAsData());
			}
			iDataCursor.destroy();
		}
		return iData;
	}
	
	
	/**
	 * Builds the Map of scheme name and its corresponding Rest Security Definition entity form it IData representation
	 * 
	 * <pre>
	 * Sample implementation: 
	 * IData iData = // Object is retrieved from Rest Security Definition
	 * 		if (iData != null) {
	 * 			Map<String, AbstractSecuritySchemeDefinition> restDefs = SecuritySchemeBuilder.createSecurityDefinitions(iData);
	 * 		}
	 * </pre>
	 *
	 * @param iData The IData representation of Rest Security Definition.
	 * 
	 * @return The Map of scheme name and its corresponding Rest Security Definition.
	 */
	public static Map<String, AbstractSecuritySchemeDefinition> createSecurityDefinitions(IData iData) {
		Map<String, AbstractSecuritySchemeDefinition> restDefs = new LinkedHashMap<String, AbstractSecuritySchemeDefinition>();
		if(iData != null) {
			IDataCursor iDataCursor = iData.getCursor();
				while (iDataCursor.next()) {
					IData securityIdata=(IData)iDataCursor.getValue();
					// The factory picks the concrete scheme class; schemes keep their input order,
					// keyed by entry name.
					restDefs.put(iDataCursor.getKey(),SecuritySechemFactory.getScheme(securityIdata));
			}
			iDataCursor.destroy();
		}
		return restDefs;
	}
	
}
