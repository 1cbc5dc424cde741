/*
 * Holds the settings of a Java service node and turns them into a Values map keyed by the string
 * constants declared here. Processor creates one instance and copies the method's signature,
 * specification and type details onto it. WriteFrag then calls getNodeValues and encodes the map
 * as node.ndf content. Booleans become "yes"/"no" or "true"/"false" text, and numbers become
 * decimal text.
 */
package com.wm.data.annotations;

import com.wm.data.IData;
import com.wm.lang.ns.AuditSettings;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.IValue;
import com.wm.util.IntEnum;
import com.wm.util.Values;

public class FragJavaService extends NSService {

	/**
	 * Audit level numbers; DEFAULT_AUDIT_LEVEL equals _AUDIT_OFF, so a new service starts at level
	 * 0.
	 */
	public static final int _AUDIT_OFF = 0;
	public static final int _AUDIT_BRIEF = 1;
	public static final int _AUDIT_VERBOSE = 2;
	public static final int DEFAULT_CACHE_EXPIRE = 15;
	public static final int DEFAULT_PREFETCH_LEVEL = 1;
	public static final int DEFAULT_AUDIT_LEVEL = 0;
	public static final String _YES = "yes";
	public static final String _NO = "no";
	/**
	 * Keys of the map built by getNodeValues; changing one of these strings changes the key
	 * written into node.ndf.
	 */
	public static final String _DESCRIPTION = "description";
	public static final String _STATELESS = "stateless";
	public static final String _CACHING = "caching";
	public static final String _CHECK_INTERNAL_ACLS = "check_internal_acls";
	public static final String _CACHETTL = "cache_ttl";
	public static final String _PREFETCH = "prefetch";
	public static final String _PREFETCHLVL = "prefetch_level";
	public static final String _BINDING = "binding";
	public static final String _TEMPLATE = "template";
	public static final String _TEMPTYPE = "template_type";
	public static final String _COMMENT = "node_comment";
	public static final String _AUDIT_LEVEL = "audit_level";
	public static final String _UID = "UID";
	public static final String _SYSTEMSVC = "system_service";
	public static final String _RETRYMAX = "retry_max";
	public static final String _RETRYINTERVAL = "retry_interval";
	public static final String _PARENT_WSD = "parentWsd";
	public static final String _XML_FORMAT = "xml_format";

	public static final String REC_REF = "rec_ref";
	public static final String _TYPE = "svc_type";
    public static final String _SUBTYPE = "svc_subtype";
    public static final String _SIGTYPE = "svc_sigtype";
	public static final String _SPECNODE = "svc_spec";
	public static final String _SIGNATURE = "svc_sig";

	public static final String _VALIDATE_IN = "svc_in_validator_options";
	public static final String _VALIDATE_OUT = "svc_out_validator_options";
	/**
	 * Written under the validator keys: _V_DEFAULT when the validator option is 2, _V_NONE for any
	 * other value.
	 */
	public static final String _V_NONE = "none";
	public static final String _V_DEFAULT = "default";

	public static final String _UNIVERSAL_NAME = "svc_universal_name";
	public static final String _ICONTEXT_POLICY = "icontext_policy";

	public static final String _SVC_INVK_URL_ALIAS = "svcInvkURLAlias";

	public static final String _AUDIT_OPTION = "auditoption";
	public static final String _AUDIT_SETTINGS = "auditsettings";
	public static final String _AUDIT_FIELDS_INPUT = "auditfields_input";
	public static final String _AUDIT_FIELDS_OUTPUT = "auditfields_output";
	public static final String _PIPELINE_OPTION = "pipeline_option";
	public static final String _PIPELINE_FILENAME = "pipeline_filename";

	public static final String _ORIGIN_URI = "originURI"; 

	public static final String _MODIFIABLE = "modifiable"; 
	public static final String _IS_PUBLIC = "is_public";

	/**
	 * The only xmlFormat values reformatXmlOption lets through; matching is exact and
	 * case-sensitive.
	 */
	public static final String XML_FORMAT_BYTES = "bytes";
	public static final String XML_FORMAT_STREAM = "stream";
	public static final String XML_FORMAT_NODE = "node";
	public static final String XML_FORMAT_ENHANCED = "enhanced";

	/**
	 * getNodeValues looks up the name for gAuditLevel here, passing "off" as the fallback.
	 */
	static final IntEnum auditEnum = new IntEnum(_AUDIT_OFF);
	private static final int DEFAULT_RETRY_MAX = 0;
	private static final int DEFAULT_RETRY_INTERVAL = 0;
	
	String gDescription;
	boolean gStateless;
	boolean gCache;
	/**
	 * Exported as decimal text under cache_ttl, e.g. the default gives "15"; gPrefetchLevel is
	 * written the same way.
	 */
	int gCacheTTL = DEFAULT_CACHE_EXPIRE;
	
	boolean gPrefetch;
	int gPrefetchLevel = DEFAULT_PREFETCH_LEVEL;
	
	String gBinding;
	String gTemplate;
	String gTempType;
	int gAuditLevel = DEFAULT_AUDIT_LEVEL;
	
	
	boolean gSystemService = false;
	/**
	 * Both retry settings start at 0 and are exported through their getters with String.valueOf,
	 * e.g. "0".
	 */
	int gRetryMax 	= DEFAULT_RETRY_MAX;
	long gRetryInterval = DEFAULT_RETRY_INTERVAL;
	



	public void setAvailable(boolean available) {
		this.gAvailable = available;
	}
	
	public void setStateless(boolean stateless)
	{
		this.gStateless = stateless;
	}
	
	public void setDescription(String description)
	{
		this.gDescription = description;	
	}
	public void setBinding(String string) {
		this.gBinding = string;		
	}
	
	public int getRetryMax() {
		return gRetryMax;
	}
	
	public void setRetryMax(int nRetryMax) {
		this.gRetryMax = nRetryMax;
	}
	
	public long getRetryInterval() {
		return gRetryInterval;
	}
	
	public void setRetryInterval(long nRetryInterval) {
		this.gRetryInterval = nRetryInterval;
	}

	/**
	 * Exported as-is under parentWsd; xmlFormat is exported only after reformatXmlOption accepts
	 * it.
	 */
	String gParentWSD;
	String xmlFormat;


	String gLoadErr;

	String gPackageName;

	boolean gAvailable = true;
	boolean gCheckAclsInternallyRequired = false;

	protected IValue _aclExecute;
	protected IValue gAclRead;
	protected IValue gAclWrite;
	protected IValue gAclBrowse;

	
	/**
	 * Passes null as the first NSService argument and records the package name only when pkg is
	 * non-null; each ACL holder starts as a fresh IValue so none is null after construction.
	 */
	protected FragJavaService(NSPackage pkg, NSName name, NSServiceType svcType) {
		super(null, pkg, name, svcType);
		if (pkg != null) {
			this.gPackageName = pkg.getName();
		}
		this._aclExecute = new IValue();
		this.gAclRead = new IValue();
		this.gAclWrite = new IValue();
		this.gAclBrowse = new IValue();
	}
	/**
	 * Parses the text under keyString as a decimal int: "30" gives 30, while a missing or empty
	 * string gives defaultValue; non-numeric text makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	protected static int getValuesIntOption(Values values, String keyString, int defaultValue) {
		String str = values.getString(keyString);
		return str != null && str.length() > 0 ? Integer.valueOf(str).intValue() : defaultValue;
	}
	
	/**
	 * Builds the map in two stages: a fixed table whose keys are always present even when the
	 * value is null, then put calls, some conditional, for validation, audit, pipeline, origin,
	 * flag and XML-format entries.
	 */
	public Values getNodeValues()
	{
		Values values = new Values(new Object[][] {
				{_TYPE, getServiceType().getType() },
				{_SUBTYPE , getServiceType().getSubtype()},
				{_SIGTYPE, getServiceSigtypeString() },
				{_SPECNODE, getSpecification()},
				{_SIGNATURE, getSig()},
				{_DESCRIPTION, gDescription},
				{_COMMENT, getComment()},
				{_STATELESS, gStateless ? _YES : _NO},
				{_CACHING, gCache ? _YES : _NO},
				{_PREFETCH, gPrefetch ? _YES : _NO},
				{_CACHETTL, Integer.toString(gCacheTTL)},
				{_PREFETCHLVL, Integer.toString(gPrefetchLevel)},
				{_BINDING, gBinding},
				{_TEMPLATE, gTemplate},
				{_TEMPTYPE, gTempType},
				{_AUDIT_LEVEL, auditEnum.getString(gAuditLevel, "off")},
				{_CHECK_INTERNAL_ACLS, this.gCheckAclsInternallyRequired ? _YES : _NO},
				{_UNIVERSAL_NAME, getUniversalName()},
				{_ICONTEXT_POLICY, getIContextPolicy().toString()},
				{_SVC_INVK_URL_ALIAS, getUrlInvokeAlias()},
				{_SYSTEMSVC, gSystemService ? _YES : _NO},
				{_RETRYMAX, String.valueOf(getRetryMax())},
				{_RETRYINTERVAL, String.valueOf(getRetryInterval())},
				{_PARENT_WSD, gParentWSD},
				{"node_hints", getHints() },
		});
		
		
		// validator option 2 is the default validation
		values.put(FragJavaService._VALIDATE_IN, (getInputValidatorOptions() == 2) ? _V_DEFAULT : _V_NONE);
		values.put(FragJavaService._VALIDATE_OUT, (getOutputValidatorOptions() == 2) ? _V_DEFAULT : _V_NONE);
		
		//AUDIT
		values.put(FragJavaService._AUDIT_OPTION, getAuditOption());
		values.put(FragJavaService._AUDIT_FIELDS_INPUT, getInputAuditFields());
		values.put(FragJavaService._AUDIT_FIELDS_OUTPUT, getOutputAuditFields());
		
		AuditSettings auditset = getAuditSettings();
		// The audit settings key is left out, not stored as null, when the service has none.
		if(auditset != null) {
			values.put(FragJavaService._AUDIT_SETTINGS, getAuditSettings().getAsData());
		}
		
		values.put(FragJavaService._PIPELINE_OPTION, getPipelineOption());
		// The pipeline file name key appears only when one is set; the pipeline option is always
		// written.
		if(hasPipelineFileName()) {
			values.put(FragJavaService._PIPELINE_FILENAME, getPipelineFileName());
		}
		
			
		values.put(FragJavaService._ORIGIN_URI, getOriginURI());
		// These two flags use "true"/"false" text, unlike the "yes"/"no" used for the booleans in
		// the table above.
		values.put(FragJavaService._MODIFIABLE, isModifiable() ? "true" : "false");
		values.put(FragJavaService._IS_PUBLIC, isPublic() ? "true" : "false");
		
		// xml_format is added only for an accepted format: "stream" is written, while null or
		// "text" leaves the key out.
		if(reformatXmlOption(xmlFormat) != null)
			values.put(FragJavaService._XML_FORMAT, reformatXmlOption(xmlFormat));
				
		return values;
	}
	/**
	 * Returns xmlFormat unchanged when it exactly equals one of the four XML_FORMAT constants; any
	 * other value, including null, gives null.
	 */
	private String reformatXmlOption(String xmlFormat) {
		if (xmlFormat != null) {
			if (xmlFormat.equals(XML_FORMAT_NODE) || 
				xmlFormat.equals(XML_FORMAT_ENHANCED) ||
				xmlFormat.equals(XML_FORMAT_STREAM) ||
				xmlFormat.equals(XML_FORMAT_BYTES))
				return xmlFormat;
			return null;
		}
		return null;
}

/**
 * Both invoke overloads return null for any input, so calling this service yields no result.
 */
@Override
public IData invoke(IData input) throws Exception {
	return null;
}

@Override
public Values invoke(Values input) throws Exception {
	return null;
}

}
