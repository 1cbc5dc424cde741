/*
 * Maps package names to readable product names through a fixed lookup table built when the class
 * is initialized. The public constants are the package-name keys, and the static block pairs each
 * of them with its formal name in a private map. Callers use doesPackageNameExist to test whether
 * a name is known and getProductName to fetch its formal name. Both lookups are exact and
 * case-sensitive, because they go through String equality in a HashMap. Nothing outside the static
 * block writes to the map, so its contents stay the same after class loading.
 */
package com.zallador.util;

import java.util.HashMap;
import java.util.Map;

public class ProductNameMapper {

	/**
	 * Each constant is a lookup key and must match the package name exactly, character for
	 * character and in the same case; changing a value here changes which package names resolve.
	 */
	public static final String LAYERED_PRODUCT_WMMONITOR_DISPLAYNAME = "WmMonitor";
	public static final String LAYERED_PRODUCT_WMOPTIMIZE_DISPLAYNAME = "WmOptimize";
	public static final String LAYERED_PRODUCT_WMBUSINESSRULES_DISPLAYNAME = "WmBusinessRules";
	public static final String LAYERED_PRODUCT_WMCOMMUNICATE_DISPLAYNAME = "WmCommunicate";
	public static final String LAYERED_PRODUCT_WMMFT_DISPLAYNAME = "WmMFT";
	public static final String LAYERED_PRODUCT_WMEDIINT_DISPLAYNAME = "WmEDIINT";
	public static final String LAYERED_PRODUCT_WMMEDI_DISPLAYNAME = "WmEDI";
	public static final String LAYERED_PRODUCT_WMACH_DISPLAYNAME = "WmACH";
	public static final String LAYERED_PRODUCT_WM1SYNC_DISPLAYNAME = "Wm1SYNC";
	public static final String LAYERED_PRODUCT_WMJDBCADAPTER_DISPLAYNAME = "WmJDBCAdapter";
	public static final String LAYERED_PRODUCT_WMSALESFORCEADAPTER_DISPLAYNAME = "WmSalesforceAdapter";
	public static final String LAYERED_PRODUCT_WMMQADAPTER_DISPLAYNAME = "WmMQAdapter";
	public static final String LAYERED_PRODUCT_WMSAP_DISPLAYNAME = "WmSAP";
	public static final String LAYERED_PRODUCT_WMEJBADAPTER_DISPLAYNAME = "WmEJBAdapter";
	public static final String LAYERED_PRODUCT_WMPEOPLESOFTADAPTER_DISPLAYNAME = "WmPeopleSoftAdapter";
	public static final String LAYERED_PRODUCT_WMSOPERAADAPTER_DISPLAYNAME = "WmSoperaAdapter";
	public static final String LAYERED_PRODUCT_WMTUXEDOADAPTER_DISPLAYNAME = "WmTuxedoAdapter";
	public static final String LAYERED_PRODUCT_WMREMEDYADAPTER_DISPLAYNAME = "WmRemedyAdapter";
	public static final String LAYERED_PRODUCT_WMLOTUSNOTESADAPTER_DISPLAYNAME = "WmLotusNotesAdapter";
	public static final String LAYERED_PRODUCT_WMSIEBELADAPTER_DISPLAYNAME = "WmSiebelAdapter";
	public static final String LAYERED_PRODUCT_PSFTE1ADAPTER_DISPLAYNAME = "PSFT_E1_Adapter";
	public static final String LAYERED_PRODUCT_WMOAADAPTER_DISPLAYNAME = "WmOAAdapter";
	public static final String LAYERED_PRODUCT_WMAS400_DISPLAYNAME = "WmAS400";
	public static final String LAYERED_PRODUCT_WMJMSADAPTER_DISPLAYNAME = "WmJmsAdapter";
	public static final String LAYERED_PRODUCT_WMXI_DISPLAYNAME = "WmXI";
	public static final String LAYERED_PRODUCT_WMMARKETCONNECT_DISPLAYNAME = "WmMarketConnect";
	public static final String LAYERED_PRODUCT_WMXCBL_DISPLAYNAME = "WmxCBL";
	public static final String LAYERED_PRODUCT_WMEBXML_DISPLAYNAME = "WmebXML";
	public static final String LAYERED_PRODUCT_WMROSETTANET_DISPLAYNAME = "WmRosettaNet";
	public static final String LAYERED_PRODUCT_WMCHEM_DISPLAYNAME = "WmChem";
	public static final String LAYERED_PRODUCT_WMPAPINET_DISPLAYNAME = "WmPapinet";
	public static final String LAYERED_PRODUCT_WMFLATFILE_DISPLAYNAME = "WmFlatFile";
	public static final String LAYERED_PRODUCT_WMHL7_DISPLAYNAME = "WmHL7";
	public static final String LAYERED_PRODUCT_WMEDIFORTN_DISPLAYNAME = "WmEDIforTN";
	public static final String LAYERED_PRODUCT_WMDEPLOYER_DISPLAYNAME = "WmDeployer";
	public static final String LAYERED_PRODUCT_WMTASKCLINET_DISPLAYNAME = "WmTaskClient";
	public static final String LAYERED_PRODUCT_WMPRT_DISPLAYNAME = "WmPRT";
	public static final String LAYERED_PRODUCT_WMDESIGNER_DISPLAYNAME = "WmDesigner";
	public static final String LAYERED_PRODUCT_WMAPIGATEWAY_DISPLAYNAME = "WmAPIGateway";
	public static final String LAYERED_PRODUCT_WMTN_DISPLAYNAME = "WmTN";
	public static final String LAYERED_PRODUCT_WMDBO_DISPLAYNAME = "WmDBO";
	/**
	 * Holds one entry per constant above, from package name to formal name. It is private and only
	 * written in the static block, so the two public lookups can only read it.
	 */
	private static final Map<String, String> productFormalNames = new HashMap<String, String>();
	
	static {		
		// The static block runs once, when the class is initialized and before any static method
		// can read the map. A repeated key here would have its earlier value replaced without
		// warning, because HashMap.put overwrites. A new product therefore needs both a constant
		// and a put.
		productFormalNames.put(LAYERED_PRODUCT_WMMONITOR_DISPLAYNAME, "Monitor");
		productFormalNames.put(LAYERED_PRODUCT_WMOPTIMIZE_DISPLAYNAME,"Optimize Support");
		productFormalNames.put(LAYERED_PRODUCT_WMBUSINESSRULES_DISPLAYNAME,"Rules Engine");
		productFormalNames.put(LAYERED_PRODUCT_WMCOMMUNICATE_DISPLAYNAME, "Communicate");
		productFormalNames.put(LAYERED_PRODUCT_WMMFT_DISPLAYNAME, "ActiveTransfer Server/Gateway");
		productFormalNames.put(LAYERED_PRODUCT_WMEDIINT_DISPLAYNAME, "EDIINT");
		productFormalNames.put(LAYERED_PRODUCT_WMMEDI_DISPLAYNAME, "EDI");
		productFormalNames.put(LAYERED_PRODUCT_WMACH_DISPLAYNAME, "ACH");
		productFormalNames.put(LAYERED_PRODUCT_WM1SYNC_DISPLAYNAME, "1SYNC");
		productFormalNames.put(LAYERED_PRODUCT_WMJDBCADAPTER_DISPLAYNAME, "webMethods Adapter for JDBC");
		productFormalNames.put(LAYERED_PRODUCT_WMSALESFORCEADAPTER_DISPLAYNAME, "Salesforce Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMMQADAPTER_DISPLAYNAME, "Websphere MQ Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMSAP_DISPLAYNAME, "webMethods Adapter for SAP");
		productFormalNames.put(LAYERED_PRODUCT_WMEJBADAPTER_DISPLAYNAME, "EJB Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMPEOPLESOFTADAPTER_DISPLAYNAME, "Peoplesoft Enterprise Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMSOPERAADAPTER_DISPLAYNAME, "Sopera Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMTUXEDOADAPTER_DISPLAYNAME, "Tuxedo Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMREMEDYADAPTER_DISPLAYNAME, "Remedy Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMLOTUSNOTESADAPTER_DISPLAYNAME, "Lotus Notes Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMSIEBELADAPTER_DISPLAYNAME, "Siebel Adapter");
		productFormalNames.put(LAYERED_PRODUCT_PSFTE1ADAPTER_DISPLAYNAME, "Peoplesoft EnterpriseOne Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMOAADAPTER_DISPLAYNAME, "Oracle Applications Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMAS400_DISPLAYNAME, "AS/400 Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMJMSADAPTER_DISPLAYNAME, "JMS Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMXI_DISPLAYNAME, "SAP XI Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMMARKETCONNECT_DISPLAYNAME, "CommerceOne OnRamp Adapter");
		productFormalNames.put(LAYERED_PRODUCT_WMXCBL_DISPLAYNAME, "CommerceOne OnRamp Adapter xCBL");
		productFormalNames.put(LAYERED_PRODUCT_WMEBXML_DISPLAYNAME, "ebXML Module");
		productFormalNames.put(LAYERED_PRODUCT_WMROSETTANET_DISPLAYNAME, "RosettaNet Module");
		productFormalNames.put(LAYERED_PRODUCT_WMCHEM_DISPLAYNAME, "Chem Module");
		productFormalNames.put(LAYERED_PRODUCT_WMPAPINET_DISPLAYNAME, "Papinet Module");
		productFormalNames.put(LAYERED_PRODUCT_WMFLATFILE_DISPLAYNAME, "FlatFile");
		productFormalNames.put(LAYERED_PRODUCT_WMHL7_DISPLAYNAME, "HL7");	
		productFormalNames.put(LAYERED_PRODUCT_WMEDIFORTN_DISPLAYNAME, "EDI Module Trading Networks");
		productFormalNames.put(LAYERED_PRODUCT_WMDEPLOYER_DISPLAYNAME, "Deployer");
		productFormalNames.put(LAYERED_PRODUCT_WMTASKCLINET_DISPLAYNAME, "Task Client Support");	
		productFormalNames.put(LAYERED_PRODUCT_WMPRT_DISPLAYNAME, "Process Runtime");
		productFormalNames.put(LAYERED_PRODUCT_WMDESIGNER_DISPLAYNAME, "Designer");
		productFormalNames.put(LAYERED_PRODUCT_WMAPIGATEWAY_DISPLAYNAME, "API Gateway");
		productFormalNames.put(LAYERED_PRODUCT_WMTN_DISPLAYNAME, "Trading Networks Server");
		productFormalNames.put(LAYERED_PRODUCT_WMDBO_DISPLAYNAME, "Dynamic Business Orchestrator");
		
	}
	
	/**
	 * The constructor is private and throws, so instances can't be made, not even through
	 * reflection. All use goes through the static methods.
	 */
	private ProductNameMapper(){
		throw new IllegalStateException("Utility class");
	}
	
	/**
	 * Tests only the keys of the map, with case-sensitive String equality, so "WmHL7" is found and
	 * "wmhl7" is not. A null argument returns false, because no null key is ever stored.
	 */
	public static boolean doesPackageNameExist(String packageName) {
		return productFormalNames.containsKey(packageName);
	}
	
	/**
	 * Returns the formal name, or null for any name that isn't a key. For example, "WmHL7" yields
	 * "HL7" and an unknown name yields null. Callers must handle null, or call
	 * doesPackageNameExist first, before using the result.
	 */
	public static String getProductName(String packageName) {
		return productFormalNames.get(packageName);
	}
}
