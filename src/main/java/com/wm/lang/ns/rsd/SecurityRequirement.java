package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;
import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * <code>SecurityRequirement</code> represents information about security
 * corresponding to a REST Resource operation
 * <p>
 * <code>name</code> is mandatory and is used to lookup the scheme definition
 * corresponding to REST-published services. The <code>scopes</code> field is
 * mandatory for OAuth2 security scheme definitions and should be null for other
 * scheme types.
 */

public class SecurityRequirement implements IDataCodable, Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private List<String> scopes = new ArrayList<String>();

	public static final String KEY_NAME = "name";
	public static final String KEY_SCOPE = "scopes";
	public static final String KEY_TYPE = "type";
	public static final String KEY_REQUIREMENT = "securityMap";

	
	/**
	 * Reads name, type and scopes from IData; scopes stay an empty list when the key is absent.
	 */
	public SecurityRequirement(IData secrityPrams) {
		setIData(secrityPrams);
	}

	public SecurityRequirement(String key, List<String> scopes) {
		if (key == null || key.isEmpty()) {
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[] { key }));
		}
		key = key.trim();
		this.name = key;
		this.scopes = scopes;
	}

	/**
	 * Scopes are kept only for type "OAUTH2" and left null otherwise; a null type throws
	 * NullPointerException.
	 */
	public SecurityRequirement(String key, List<String> scopes, String type) {
		if (key == null || key.isEmpty()) {
			sneakyThrow(new ServiceException(RESTV2Bundle.class, "54", null, new Object[] { key }));
		}
		this.name = key.trim();
		if (type.equals("OAUTH2")) {
			this.scopes = scopes;
		}
		this.type = type;
	}

	@Override
	public IData getIData() {
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getScopes() {
		return scopes;
	}

	public void setScopes(ArrayList<String> scopes) {
		this.scopes = scopes;
	}

	// Introduced this method for sneakyThrows exceptions without declaration in
	// throws clause
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void sneakyThrow(Throwable e) throws T {
		throw (T) e;
	}

	/**
	 * add one scope to scopes list
	 * 
	 * @param scope
	 *            The name of the scope needs to be added to the scope list
	 */
	public void addScope(String scope) {
		if (this.scopes == null) {
			this.scopes = new ArrayList<String>();
		}
		this.scopes.add(scope);
	}

	public static List<SecurityRequirement> createSECURITYParams(IData parametersIData) {
		List<SecurityRequirement> securityparameters = new ArrayList<SecurityRequirement>();

		if (parametersIData != null) {
			IDataCursor cursor = parametersIData.getCursor();
			// Only the "securityMap" entry is read; without it the result is an empty list, never
			// null.
			if (cursor.first(KEY_REQUIREMENT)) {
				IData[] secrityPramsArray = (IData[]) cursor.getValue();
				if (secrityPramsArray != null && secrityPramsArray.length > 0) {
					for (IData secrityPrams : secrityPramsArray) {
						SecurityRequirement parameter = new SecurityRequirement(secrityPrams);
						securityparameters.add(parameter);
					}
				}
			}
			cursor.destroy();
		}
		return securityparameters;
	}

	/**
	 * Builds the IData representation of the list of SecurityRequirement,
	 * stored as an IData array under the security map key.
	 *
	 * @param security The list of SecurityRequirement.
	 *
	 * @return The IData representation of the list.
	 */
	public static IData createIData(List<SecurityRequirement> security) {
		IData data=null, requirementdata;
		int count=0;
		IData[] requiremetMaps=null;
		IDataCursor cursor , rmC;
		data = IDataFactory.create();
		if (security != null && !security.isEmpty()) {
			cursor = data.getCursor();
			// Each requirement becomes one IData with name and, when present, scopes; type is not
			// written, so it is lost on a round trip.
			requiremetMaps = new IData[security.size()];
			for (int i=0; i < security.size(); i++) {
				SecurityRequirement requirement=security.get(i);
				String schemeName=requirement.getName();
				List<String> scopes=requirement.getScopes();
				requirementdata=IDataFactory.create();
				rmC=requirementdata.getCursor();
				rmC.insertAfter(KEY_NAME, schemeName);
				if(scopes != null && !scopes.isEmpty()) {
					rmC.insertAfter(KEY_SCOPE, scopes.toArray(new String[scopes.size()]));
				}
				requiremetMaps[count++]=requirementdata;
			}
			// The array goes under "securityMap", the key createSECURITYParams reads back.
			cursor.insertAfter(KEY_REQUIREMENT,requiremetMaps);
			cursor.destroy();
		}
		return data;
	}

	@Override
	public void setIData(IData securityParam) {
		IDataMap securityParamMap = new IDataMap(securityParam);
		this.name = securityParamMap.getAsNonEmptyString(KEY_NAME);
		this.type = securityParamMap.getAsNonEmptyString(KEY_TYPE);
		
		String[] scopeData = securityParamMap.getAsStringArray(KEY_SCOPE);
		if(scopeData != null) {
			this.scopes = new ArrayList<String>(Arrays.asList(scopeData));
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(100);
		builder.append("name : ").append(this.name);
		builder.append("type : ").append(this.type);
		builder.append(" scopes : ").append(this.scopes);
		return builder.toString();
	}

	public static boolean isSecurityRequirementAvailable(Collection<SecurityRequirement> sr, String name) {
		for (SecurityRequirement s : sr) {
			// Entries with a null name throw NullPointerException here; null entries are skipped.
			if ((s != null) && s.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
