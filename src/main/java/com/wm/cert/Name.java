package com.wm.cert;

import java.security.Principal;

/**
 * A distinguished name of a certificate, with its common name, organization, organizational
 * unit and country attributes. The singular getters give one value of the attribute, the plural
 * ones every value.
 */
public interface Name extends Principal {

	/**
	 * With several common names this returns only one; getCommonNames returns all of them.
	 */
	public String getCommonName();

	public String[] getCommonNames();

	public String getOrgName();

	public String[] getOrgNames();

	public String getOrgUnit();

	public String[] getOrgUnits();

	public String getCountry();

	public String[] getCountries();
}
