/*
 * Exposes an IAIK ASN.1 Name through the Name interface, looking up the common name, organization,
 * organizational unit and country attributes by their object IDs, either as a single value or as
 * every value.
 */
package com.wm.ext.jsse;

import com.wm.cert.Name;

import iaik.asn1.ObjectID;

/**
 * JSSE X500Name wrapper class.
 *
 * 
 */

public class IAIKName implements Name
{
	/**
	 * Stays null after the no-argument constructor, so every accessor needs the one-argument
	 * constructor first.
	 */
	protected iaik.asn1.structures.Name gName;

	// Constructor
	public IAIKName() {
	}

	public IAIKName(iaik.asn1.structures.Name name) {
		gName = name;
	}

	public String getName() {
		return gName.getName();
	}

	public String getCommonName() {
		return gName.getRDN(ObjectID.commonName);
	}

	public String[] getCommonNames() {
		return gName.getRDNs(ObjectID.commonName);
	}

	public String getOrgName() {
		return gName.getRDN(ObjectID.organization);
	}

	public String[] getOrgNames() {
		return gName.getRDNs(ObjectID.organization);
	}

	public String getOrgUnit() {
		return gName.getRDN(ObjectID.organizationalUnit);
	}

	public String[] getOrgUnits() {
		return gName.getRDNs(ObjectID.organizationalUnit);
	}

	public String getCountry() {
		return gName.getRDN(ObjectID.country);
	}

	public String[] getCountries() {
		return gName.getRDNs(ObjectID.country);
	}

	public String toString() {
		return(gName.toString());
	}
}
