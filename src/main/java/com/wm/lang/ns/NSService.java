/*
 * Models a namespace node for an invocable service and converts its settings to and from two
 * key/value forms, Values and IData. getValues and getAsData write the fields under the KEY_NSS_*
 * keys. setValues and setFromData read them back after first calling init, so the audit settings
 * and the context policy start fresh on each load. Through the setters, a service carries either a
 * specification name or its own signature, not both, and getSignature resolves the name through
 * the namespace. Circuit breaker and concurrency limit configs are stamped with the node's full
 * name whenever they are loaded. Subclasses supply the two invoke methods.
 */
package com.wm.lang.ns;

import com.zallador.g11n.util.iContext;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.IntEnum;
import com.wm.util.QName;
import com.wm.util.Values;

public abstract class NSService extends NSNode implements AuditableNSNode, UniversalNamedNSNode, Modifiable, HasOriginURI {
    public static final String TYPE_KEY = "service";
    public static final NSType TYPE = NSType.create("service");
    /**
     * getValues and getAsData call setValues/setData on this without a check, so it must be set
     * before either runs.
     */
    protected NSServiceType svcType;
    /**
     * Name of a specification node whose signature this service uses instead of its own;
     * setSpecification clears sig when storing it, and setSignature clears this in turn.
     */
    protected NSName spec;
    protected QName universalName;
    protected String urlInvokeAlias;
    /**
     * Context policy; init sets it to a placeholder policy, and the loaders rebuild it from the
     * icontext_policy string.
     */
    public iContext giContext;
    /**
     * Own signature, returned by getSignature only when spec is null or does not resolve to a spec
     * service.
     */
    protected NSSignature sig;
    /**
     * Holds one of the SIG_JAVA_* codes, or -1 when the stored label is not found in sigtypeEnum.
     */
    protected int svcSigtype;
    protected String originURI;
    /**
     * Kept as the text "true" or "false" rather than as a boolean, so a missing value (null) can
     * be told apart; isModifiable reads null as modifiable.
     */
    protected String modifiable;
    /**
     * Holds NO_VALIDATION or DEFAULT_VALIDATION once loaded; the serialisers skip any other value,
     * such as the 0 a fresh instance starts with.
     */
    protected int inValidatorOptions;
    protected int outValidatorOptions;
    public static final int NO_PIPELINE = 1;
    public static final int SAVE_PIPELINE = 2;
    public static final int RESTORE_PIPELINE_NO_MERGE = 3;
    public static final int RESTORE_PIPELINE_MERGE = 4;
    /**
     * One of the four pipeline codes above; both loaders default it to NO_PIPELINE when the key is
     * absent.
     */
    protected int pipelineOption;
    protected String pipelineFileName;
    protected CircuitBreakerConfig circuitBreakerSettings;
    protected ConcurrentRequestLimitConfig concurrentRequestLimitSettings;
    public static final int NO_VALIDATION = 1;
    public static final int DEFAULT_VALIDATION = 2;
    /**
     * Maps the validator option names to NO_VALIDATION and DEFAULT_VALIDATION; the static block at
     * the end of the class fills it.
     */
    static final IntEnum vOptionEnum = new IntEnum(0);
    public static final int SIG_JAVA_UNKNOWN = -1;
    public static final int SIG_JAVA_ANCIENT = 1;
    public static final int SIG_JAVA_2_x = 2;
    public static final int SIG_JAVA_3_0 = 3;
    public static final int SIG_JAVA_3_5 = 4;
    /**
     * Audit level, which setAuditOption keeps in the range 0 to 2; init sets it to 0.
     */
    protected int auditOption;
    protected AuditSettings auditSettings;
    /**
     * Rows of {field path, alias}; the setters fill a blank alias from the path's last segment.
     */
    protected String[][] inputAuditFields;
    protected String[][] outputAuditFields;
    /**
     * Maps the "java ..." labels to the SIG_JAVA_* codes for the svc_sigtype entry.
     */
    static final IntEnum sigtypeEnum = new IntEnum(0);
    public static final String KEY_NSS_CIRCUIT_BREAKER_SETTINGS = "circuitbreakersettings";
    public static final String KEY_NSS_CONCURRENT_REQUEST_LIMIT_SETTINGS = "concurrentrequestlimitsettings";
    public static final String KEY_NSS_TYPE = "svc_type";
    public static final String KEY_NSS_SUBTYPE = "svc_subtype";
    public static final String KEY_NSS_SIGTYPE = "svc_sigtype";
    public static final String KEY_NSS_SPEC = "svc_spec";
    public static final String KEY_NSS_SIG = "svc_sig";
    public static final String KEY_NSS_IN_VALIDATOR_OPTIONS = "svc_in_validator_options";
    public static final String KEY_NSS_OUT_VALIDATOR_OPTIONS = "svc_out_validator_options";
    public static final String KEY_NSS_PIPELINE_OPTION = "pipeline_option";
    public static final String KEY_NSS_PIPELINE_FILENAME = "pipeline_filename";
    public static final String KEY_NSS_AUDIT_OPTION = "auditoption";
    public static final String KEY_NSS_AUDIT_SETTINGS = "auditsettings";
    public static final String KEY_NSS_AUDIT_FLDS_INPUT = "auditfields_input";
    public static final String KEY_NSS_AUDIT_FLDS_OUTPUT = "auditfields_output";
    public static final String KEY_NSS_ICONTEXT_POLICY = "icontext_policy";
    public static final String KEY_NSS_ORIGIN_URI = "originURI";
    public static final String KEY_NSS_MODIFIABLE = "modifiable";
    public static final String SVC_INVK_URL_ALIAS = "svcInvkURLAlias";

    /**
     * Builds a new service from scratch: unlike the two loading constructors, it runs init and
     * marks the node modifiable.
     */
    protected NSService(Namespace ns, NSPackage pkg, NSName nsName, NSServiceType svcType) {
        super(ns, pkg, nsName, TYPE);
        this.svcType = svcType;
        init();
        this.modifiable = "true";
    }

    /**
     * Runs only the superclass constructor; init is not called directly here.
     */
    protected NSService(Namespace ns, IData values) {
        super(ns, values);
    }

    protected NSService(Namespace ns, Values values) {
        super(ns, values);
    }

    /**
     * Resets the state every load starts from: audit option 0, a new empty AuditSettings, and a
     * placeholder context policy. setValues and setFromData call this first, so these values are
     * not carried over from an earlier load. Fields this method does not touch, such as the
     * circuit breaker config and the signature, are carried over.
     */
    protected void init() {
        this.auditOption = 0;
        this.auditSettings = new AuditSettings();
        this.giContext = new iContext("$null");
    }

    /**
     * Returns false when no config is attached, so a service loaded without circuitbreakersettings
     * reports the breaker as off.
     */
    public boolean isCircuitBreakerEnabled() {
        return this.circuitBreakerSettings == null?false:this.circuitBreakerSettings.isEnabled();
    }

    public CircuitBreakerConfig getCircuitBreakerSettings() {
        return this.circuitBreakerSettings;
    }

    public void setCircuitBreakerSettings(CircuitBreakerConfig settings) {
        this.circuitBreakerSettings = settings;
    }

    public void enableCircuitBreaker(CircuitBreakerConfig cbConfig) {
    }

    public void disableCircuitBreaker() {
    }

    public ConcurrentRequestLimitConfig getConcurrentRequestLimitSettings() {
        return this.concurrentRequestLimitSettings;
    }

    public void setConcurrentRequestLimitSettings(ConcurrentRequestLimitConfig concurrentRequestLimitSettings) {
        this.concurrentRequestLimitSettings = concurrentRequestLimitSettings;
    }

    /**
     * Follows the same null rule as isCircuitBreakerEnabled: no config means no limit is reported.
     */
    public boolean isConcurrentRequestLimitEnabled() {
        return this.concurrentRequestLimitSettings == null?false:this.concurrentRequestLimitSettings.isConcurrentRequestLimitEnabled();
    }

    @Override
    public String toString() {
        return this.getNSName().toString();
    }

    public NSServiceType getServiceType() {
        return this.svcType;
    }

    public NSName getSpecification() {
        return this.spec;
    }

    @Override
    public QName getUniversalName() {
        return this.universalName;
    }

    public String getUrlInvokeAlias() {
        return this.urlInvokeAlias;
    }

    /**
     * Never returns null: with no policy set, it hands out a fresh placeholder policy.
     */
    public iContext getIContextPolicy() {
        return this.giContext == null?new iContext("$null"):this.giContext;
    }

    /**
     * Resolves the stored policy to the context to use. A user-default policy is returned as
     * stored. A server-default policy is swapped for the global iContext.getDefault(). Any other
     * policy is returned as stored.
     */
    public iContext getIContext() {
        if(this.giContext.isUserDefault()) {
            return this.giContext;
        } else {
            if(this.giContext.isServerDefault()) {
                return iContext.getDefault();
            }

            return this.giContext;
        }
    }

    /**
     * Follows spec to the node it names. If that node is another NSService whose type is a spec
     * service, it returns that service's getSignature, which can in turn follow that service's own
     * spec. The snode != this check stops a service that names itself from calling back into
     * itself. When spec is unset, unresolved, or points at something else, the service's own sig
     * is returned; that is null after setSpecification.
     */
    public NSSignature getSignature() {
        if(this.spec != null) {
            NSNode snode = this.getNamespace().getNode(this.spec);
            if(snode != this && snode instanceof NSService) {
                NSService svc = (NSService)snode;
                if(svc.getServiceType().isSpecService()) {
                    return svc.getSignature();
                }
            }
        }

        return this.sig;
    }

    /**
     * Returns the stored signature directly, without resolving spec.
     */
    public NSSignature getSig() {
        return this.sig;
    }

    public int getInputValidatorOptions() {
        return this.inValidatorOptions;
    }

    public int getOutputValidatorOptions() {
        return this.outValidatorOptions;
    }

    public int getPipelineOption() {
        return this.pipelineOption;
    }

    public boolean isSavePipeline() {
        return this.pipelineOption == 2;
    }

    /**
     * True for both restore modes, 3 (no merge) and 4 (merge); mergePipeline narrows this to 4
     * only.
     */
    public boolean isRestorePipeline() {
        return this.pipelineOption == 4 || this.pipelineOption == 3;
    }

    public boolean mergePipeline() {
        return this.pipelineOption == 4;
    }

    /**
     * Gives "true" only for RESTORE_PIPELINE_MERGE, and "false" for every other code.
     */
    public String getMergePipelineAsString() {
        return String.valueOf(this.mergePipeline());
    }

    /**
     * Derives a file name from the node's full name by replacing each colon with a dot and adding
     * ".xml"; for example, "a.b:svc" becomes "a.b.svc.xml". Returns an empty string when the node
     * has no name.
     */
    public String getDefaultPipelineFileName() {
        String fileName = "";
        if(this.getNSName() != null) {
            fileName = this.getNSName().getFullName();
            if(fileName != null) {
                fileName = fileName.replace(":", ".") + ".xml";
            }
        }

        return fileName;
    }

    /**
     * A name made only of spaces counts as absent, so "  " is neither reported here nor written by
     * getValues or getAsData.
     */
    public boolean hasPipelineFileName() {
        return this.pipelineFileName == null?false:this.pipelineFileName.trim().length() > 0;
    }

    public String getPipelineFileName() {
        return this.pipelineFileName;
    }

    public void setServiceType(NSServiceType svcType) {
        this.svcType = svcType;
    }

    /**
     * Ignores null, so it cannot be used to clear spec. Storing a name drops the own signature,
     * because getSignature and the serialisers then go through spec.
     */
    public void setSpecification(NSName spec) {
        if(spec != null) {
            this.sig = null;
            this.spec = spec;
        }

    }

    @Override
    public void setUniversalName(QName qname) {
        this.universalName = qname;
    }

    /**
     * Stores null for an empty string, so the serialisers only have to test one "no alias" value.
     */
    public void setUrlInvokeAlias(String urlInvokeAlias) {
        if(urlInvokeAlias != null && !urlInvokeAlias.equals("")) {
            this.urlInvokeAlias = urlInvokeAlias;
        } else {
            this.urlInvokeAlias = null;
        }

    }

    /**
     * Replaces null with a placeholder policy, so giContext stays non-null for getIContext and the
     * serialisers.
     */
    public void setIContextPolicy(iContext ic) {
        if(ic == null) {
            ic = new iContext("$null");
        }

        this.giContext = ic;
    }

    /**
     * Mirrors setSpecification: null is ignored, and a non-null signature clears spec so that this
     * signature is the one used.
     */
    public void setSignature(NSSignature sig) {
        if(sig != null) {
            this.spec = null;
            this.sig = sig;
        }

    }

    public void setInputValidatorOptions(int validatorOptions) {
        this.inValidatorOptions = validatorOptions;
    }

    public void setOutputValidatorOptions(int validatorOptions) {
        this.outValidatorOptions = validatorOptions;
    }

    public void setPipelineOption(int option) {
        this.pipelineOption = option;
    }

    public void setPipelineFileName(String fileName) {
        this.pipelineFileName = fileName;
    }

    public void setServiceSigtype(int svcSigtype) {
        this.svcSigtype = svcSigtype;
    }

    /**
     * Passes -1 (SIG_JAVA_UNKNOWN) as the fallback for labels that sigtypeEnum does not hold.
     */
    public void setServiceSigtype(String sSigtype) {
        this.svcSigtype = sigtypeEnum.getInt(sSigtype, -1);
    }

    /**
     * Passes "unknown" as the fallback for codes with no label, such as -1.
     */
    public String getServiceSigtypeString() {
        return sigtypeEnum.getString(this.svcSigtype, "unknown");
    }

    public int getServiceSigtype() {
        return this.svcSigtype;
    }

    public abstract Values invoke(Values values) throws Exception;

    public abstract IData invoke(IData data) throws Exception;

    /**
     * Adds this class's entries to the superclass map. Exactly one of svc_spec and svc_sig is
     * written, chosen by whether spec is set, so the svc_sig entry may hold null. Validator
     * options are written only for the values 1 and 2, so a fresh instance with 0 writes neither,
     * and a later setValues reads each back as 1. svc_sigtype, icontext_policy, auditoption,
     * pipeline_option and modifiable are always written; the remaining entries appear only when
     * set.
     */
    @Override
    public Values getValues() {
        Values values = super.getValues();
        this.svcType.setValues(values);
        if(this.spec != null) {
            values.put("svc_spec", this.spec);
        } else {
            values.put("svc_sig", this.sig);
        }

        values.put("svc_sigtype", sigtypeEnum.getString(this.getServiceSigtype(), "unknown"));
        if(this.inValidatorOptions == 1 || this.inValidatorOptions == 2) {
            values.put("svc_in_validator_options", vOptionEnum.getString(this.getInputValidatorOptions(), "none"));
        }

        if(this.outValidatorOptions == 1 || this.outValidatorOptions == 2) {
            values.put("svc_out_validator_options", vOptionEnum.getString(this.getOutputValidatorOptions(), "none"));
        }

        // Always writes the policy through toString here, whereas getAsData writes the abstract
        // key for abstract policies.
        values.put("icontext_policy", this.giContext.toString());
        if(this.universalName != null) {
            values.put("svc_universal_name", this.universalName.getValues());
        }

        // Writes the audit option as a string; for example, 2 becomes "2", which setValues parses
        // back with Integer.parseInt.
        values.put("auditoption", Integer.toString(this.auditOption));
        if(this.auditSettings != null) {
            values.put("auditsettings", this.auditSettings.getAsData());
        }

        CircuitBreakerConfig cbConfig = this.getCircuitBreakerSettings();
        if(cbConfig != null) {
            values.put("circuitbreakersettings", cbConfig.getAsData());
        }

        ConcurrentRequestLimitConfig concurrentRequestLimitConfig = this.getConcurrentRequestLimitSettings();
        if(concurrentRequestLimitConfig != null) {
            values.put("concurrentrequestlimitsettings", concurrentRequestLimitConfig.getAsData());
        }

        if(this.inputAuditFields != null) {
            values.put("auditfields_input", this.inputAuditFields);
        }

        if(this.outputAuditFields != null) {
            values.put("auditfields_output", this.outputAuditFields);
        }

        values.put("pipeline_option", this.getPipelineOption());
        if(this.hasPipelineFileName()) {
            values.put("pipeline_filename", this.getPipelineFileName());
        }

        if(this.urlInvokeAlias != null && !this.urlInvokeAlias.equals("")) {
            values.put("svcInvkURLAlias", this.urlInvokeAlias);
        }

        if(this.originURI != null) {
            values.put("originURI", this.originURI);
        }

        values.put("modifiable", this.modifiable);
        return values;
    }

    /**
     * Rebuilds the service from a Values map after init has reset the audit and policy state; a
     * null map leaves only that reset. Validator options are read before the signature because the
     * empty-record step below depends on them. Missing keys fall back to defaults: validator
     * options and pipeline option to 1, sigtype to -1, audit option to 0.
     */
    @Override
    public void setValues(Values values) {
        this.init();
        if(values != null) {
            super.setValues(values);
            this.setServiceType(NSServiceType.create(values));
            this.setInputValidatorOptions(vOptionEnum.getInt(values.getString("svc_in_validator_options"), 1));
            this.setOutputValidatorOptions(vOptionEnum.getInt(values.getString("svc_out_validator_options"), 1));
            // A non-empty svc_spec wins over any svc_sig in the same map; an empty string counts
            // as no spec.
            String spec = values.getString("svc_spec");
            if(spec != null && spec.length() > 0) {
                this.setSpecification(NSName.create(spec));
            } else {
                // svc_sig may hold a ready NSSignature object, which is used as is, or nested
                // Values, from which NSSignature.create builds one.
                Object sig = values.get("svc_sig");
                if(sig instanceof NSSignature) {
                    this.setSignature((NSSignature)sig);
                } else {
                    NSSignature svcSig = NSSignature.create(this.getNamespace(), values.getValues("svc_sig"));
                    if(svcSig != null) {
                        // default validation needs an (empty) record to validate against
                        if(this.getInputValidatorOptions() == 2 && svcSig.getInput() == null) {
                            svcSig.setInput(new NSRecord(this.getNamespace()));
                        }

                        if(this.getOutputValidatorOptions() == 2 && svcSig.getOutput() == null) {
                            svcSig.setOutput(new NSRecord(this.getNamespace()));
                        }
                    }

                    // setSignature ignores a null result from create, which leaves the signature
                    // from before this load in place.
                    this.setSignature(svcSig);
                }
            }

            // Converts the sigtype label back to its code, so an unrecognised label becomes -1.
            this.setServiceSigtype(sigtypeEnum.getInt(values.getString("svc_sigtype"), -1));
            this.setPipelineOption(values.getInt("pipeline_option", 1));
            this.setPipelineFileName(values.getString("pipeline_filename"));
            String icpol = values.getString("icontext_policy");
            // Passes the string as read, with no default substituted when the key is absent.
            this.giContext = new iContext(icpol);
            Values temp = values.getValues("svc_universal_name");
            if(temp != null) {
                this.universalName = QName.create(temp);
            }

            // Parses and stores the audit option directly, not through setAuditOption; for
            // example, "1" gives 1, and a missing or empty entry gives 0. A non-numeric entry
            // makes Integer.parseInt throw NumberFormatException.
            String aOption = values.getString("auditoption");
            if(aOption != null && aOption.length() > 0) {
                this.auditOption = Integer.parseInt(aOption);
            } else {
                this.auditOption = 0;
            }

            // Copies the settings into the AuditSettings object that init just created, rather
            // than storing a new reference.
            IData as = (IData)values.get("auditsettings");
            if(as != null && this.auditSettings != null) {
                this.auditSettings.setFromData(as);
            }

            // Reuses and updates an existing config object from the data, or creates one, and in
            // either case sets its service name to this node's full name. When the entry is
            // absent, a config kept from before still has its name refreshed.
            IData cb = (IData)values.get("circuitbreakersettings");
            if(cb != null) {
                if(this.circuitBreakerSettings == null) {
                    this.circuitBreakerSettings = new CircuitBreakerConfig();
                }

                this.circuitBreakerSettings.setFromData(cb);
                if(this.getNSName() != null) {
                    this.circuitBreakerSettings.setServiceName(this.getNSName().getFullName());
                }
            } else if(this.circuitBreakerSettings != null && this.getNSName() != null) {
                this.circuitBreakerSettings.setServiceName(this.getNSName().getFullName());
            }

            // Applies the same create-or-update and naming steps as the circuit breaker block.
            IData concurrentRequestLimitConfigIData = (IData)values.get("concurrentrequestlimitsettings");
            if(concurrentRequestLimitConfigIData != null) {
                if(this.concurrentRequestLimitSettings == null) {
                    this.concurrentRequestLimitSettings = new ConcurrentRequestLimitConfig();
                }

                this.concurrentRequestLimitSettings.setFromData(concurrentRequestLimitConfigIData);
                if(this.getNSName() != null) {
                    this.concurrentRequestLimitSettings.setServiceName(this.getNSName().getFullName());
                }
            } else if(this.concurrentRequestLimitSettings != null && this.getNSName() != null) {
                this.concurrentRequestLimitSettings.setServiceName(this.getNSName().getFullName());
            }

            // The setters fill blank aliases; a missing entry sets the field to null.
            this.setInputAuditFields((String[][])values.get("auditfields_input"));
            this.setOutputAuditFields((String[][])values.get("auditfields_output"));
            // A missing or empty alias leaves urlInvokeAlias as it was rather than clearing it.
            String alias = (String)values.get("svcInvkURLAlias");
            if(alias != null && !alias.equals("")) {
                this.urlInvokeAlias = alias;
            }

            // Always assigns originURI here, whereas setFromData touches it only when the key is
            // present. modifiable takes whatever getNonEmptyString returns, and isModifiable
            // treats a null result as true.
            this.originURI = values.getString("originURI");
            this.modifiable = values.getNonEmptyString("modifiable");
        }
    }

    /**
     * Writes the same settings as getValues into the superclass's IData through a single cursor,
     * which is destroyed before returning. Two things differ from getValues: modifiable is written
     * only when non-null, and an abstract context policy is stored by its key.
     */
    @Override
    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor ic = values.getCursor();
        // svcType writes its own entries through the same cursor.
        this.svcType.setData(ic);
        if(this.spec != null) {
            ic.insertAfter("svc_spec", this.spec);
        } else {
            ic.insertAfter("svc_sig", this.sig);
        }

        IDataUtil.put(ic, "svc_sigtype", sigtypeEnum.getString(this.getServiceSigtype(), "unknown"));
        if(this.inValidatorOptions == 1 || this.inValidatorOptions == 2) {
            ic.insertAfter("svc_in_validator_options", vOptionEnum.getString(this.getInputValidatorOptions(), "none"));
        }

        if(this.outValidatorOptions == 1 || this.outValidatorOptions == 2) {
            ic.insertAfter("svc_out_validator_options", vOptionEnum.getString(this.getOutputValidatorOptions(), "none"));
        }

        ic.insertAfter("pipeline_option", this.getPipelineOption());
        if(this.hasPipelineFileName()) {
            ic.insertAfter("pipeline_filename", this.getPipelineFileName());
        }

        // Stores abstract policies by their abstract key rather than their full text, so the key
        // is what setFromData later passes to the iContext constructor.
        if(this.giContext.isAbstract()) {
            ic.insertAfter("icontext_policy", this.giContext.getAbstractKey());
        } else {
            ic.insertAfter("icontext_policy", this.giContext.toString());
        }

        if(this.universalName != null) {
            ic.insertAfter("svc_universal_name", this.universalName.getAsData());
        }

        ic.insertAfter("auditoption", String.valueOf(this.auditOption));
        if(this.auditSettings != null) {
            ic.insertAfter("auditsettings", this.auditSettings.getAsData());
        }

        if(this.inputAuditFields != null) {
            ic.insertAfter("auditfields_input", this.inputAuditFields);
        }

        if(this.outputAuditFields != null) {
            ic.insertAfter("auditfields_output", this.outputAuditFields);
        }

        if(this.originURI != null) {
            ic.insertAfter("originURI", this.originURI);
        }

        // Leaves modifiable out when null, so setFromData will later default it to "true".
        if(this.modifiable != null) {
            ic.insertAfter("modifiable", this.modifiable);
        }

        if(this.urlInvokeAlias != null && !this.urlInvokeAlias.equals("")) {
            ic.insertAfter("svcInvkURLAlias", this.urlInvokeAlias);
        }

        CircuitBreakerConfig cbConfig = this.getCircuitBreakerSettings();
        if(cbConfig != null) {
            ic.insertAfter("circuitbreakersettings", cbConfig.getAsData());
        }

        ConcurrentRequestLimitConfig concurrentRequestLimitConfig = this.getConcurrentRequestLimitSettings();
        if(concurrentRequestLimitConfig != null) {
            ic.insertAfter("concurrentrequestlimitsettings", concurrentRequestLimitConfig.getAsData());
        }

        ic.destroy();
        return values;
    }

    /**
     * Follows the same reset-then-load flow as setValues, but for IData. Here the validator
     * options are read after the signature, and no empty input or output record is added. Most
     * optional entries are applied only when present and non-null, so audit fields, origin, URL
     * alias and the two configs keep their earlier values when absent. modifiable instead defaults
     * to "true".
     */
    @Override
    public void setFromData(IData values) {
        this.init();
        if(values != null) {
            super.setFromData(values);
            IDataCursor ic = values.getCursor();
            this.setServiceType(NSServiceType.create(ic));
            String spec = IDataUtil.getString(ic, "svc_spec");
            if(spec != null && spec.length() > 0) {
                this.setSpecification(NSName.create(spec));
            } else {
                Object sig = IDataUtil.get(ic, "svc_sig");
                if(sig instanceof NSSignature) {
                    this.setSignature((NSSignature)sig);
                } else {
                    this.setSignature(NSSignature.create(this.getNamespace(), IDataUtil.getIData(ic, "svc_sig")));
                }
            }

            this.setServiceSigtype(sigtypeEnum.getInt(IDataUtil.getString(ic, "svc_sigtype"), -1));
            this.setInputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(ic, "svc_in_validator_options"), 1));
            this.setOutputValidatorOptions(vOptionEnum.getInt(IDataUtil.getString(ic, "svc_out_validator_options"), 1));
            this.setPipelineOption(IDataUtil.getInt(ic, "pipeline_option", 1));
            this.setPipelineFileName(IDataUtil.getString(ic, "pipeline_filename"));
            String icpol = IDataUtil.getString(ic, "icontext_policy");
            this.giContext = new iContext(icpol);
            IData temp = (IData)IDataUtil.get(ic, "svc_universal_name");
            if(temp != null) {
                this.universalName = QName.create(temp);
            }

            // ic.first moves the cursor to the key, so getValue returns that entry; the value must
            // be a numeric String, or the cast or the parse throws.
            if(ic.first("auditoption") && ic.getValue() != null) {
                this.auditOption = Integer.parseInt((String)ic.getValue());
            } else {
                this.auditOption = 0;
            }

            IData cb;
            // Unlike setValues, a missing entry leaves an existing config untouched, including its
            // service name.
            if(ic.first("circuitbreakersettings") && ic.getValue() != null) {
                cb = (IData)ic.getValue();
                if(cb != null) {
                    if(this.circuitBreakerSettings == null) {
                        this.circuitBreakerSettings = new CircuitBreakerConfig();
                    }

                    this.circuitBreakerSettings.setFromData(cb);
                    if(this.getNSName() != null) {
                        this.circuitBreakerSettings.setServiceName(this.getNSName().getFullName());
                    }
                } else if(this.circuitBreakerSettings != null && this.getNSName() != null) {
                    this.circuitBreakerSettings.setServiceName(this.getNSName().getFullName());
                }
            }

            // Reuses the variable cb for the concurrency limit data, with the same
            // create-or-update and naming steps.
            if(ic.first("concurrentrequestlimitsettings") && ic.getValue() != null) {
                cb = (IData)ic.getValue();
                if(cb != null) {
                    if(this.concurrentRequestLimitSettings == null) {
                        this.concurrentRequestLimitSettings = new ConcurrentRequestLimitConfig();
                    }

                    this.concurrentRequestLimitSettings.setFromData(cb);
                    if(this.getNSName() != null) {
                        this.concurrentRequestLimitSettings.setServiceName(this.getNSName().getFullName());
                    }
                } else if(this.concurrentRequestLimitSettings != null && this.getNSName() != null) {
                    this.concurrentRequestLimitSettings.setServiceName(this.getNSName().getFullName());
                }
            }

            if(ic.first("auditsettings") && ic.getValue() != null && this.auditSettings != null) {
                this.auditSettings.setFromData((IData)ic.getValue());
            }

            // Audit fields are only replaced when the input has them.
            if(ic.first("auditfields_input") && ic.getValue() != null) {
                this.setInputAuditFields((String[][])ic.getValue());
            }

            if(ic.first("auditfields_output") && ic.getValue() != null) {
                this.setOutputAuditFields((String[][])ic.getValue());
            }

            // A key that is present but null gives null here, while an absent key keeps the
            // current originURI.
            if(ic.first("originURI")) {
                this.originURI = IDataUtil.getString(ic, "originURI");
            }

            // A missing key means modifiable, matching the building constructor.
            if(ic.first("modifiable")) {
                this.modifiable = IDataUtil.getNonEmptyString(ic, "modifiable");
            } else {
                this.modifiable = "true";
            }

            // Treats an empty alias as missing, so the current value is kept.
            if(ic.first("svcInvkURLAlias") && ic.getValue() != null && !ic.getValue().equals("")) {
                this.urlInvokeAlias = (String)ic.getValue();
            }

            ic.destroy();
        }
    }

    @Override
    public boolean register() {
        return true;
    }

    @Override
    public boolean unregister() {
        return true;
    }

    @Override
    public boolean validateUniversalName() {
        boolean valid = true;
        QName universalName = this.getUniversalName();
        if(universalName != null) {
            if(UIDRegistry.find(universalName) != null) {
                valid = false;
            } else if(universalName.getNamespace() != null) {
                NSName name = NSName.create(universalName.getNamespace(), universalName.getNCName());
                if(this.getNamespace().nodeExists(name)) {
                    valid = false;
                }
            }
        }

        return valid;
    }

    @Override
    public int getAuditOption() {
        return this.auditOption;
    }

    /**
     * Out-of-range input falls back to 0 rather than failing; for example, 3 or -1 stores 0.
     */
    @Override
    public void setAuditOption(int option) {
        if(option >= 0 && option <= 2) {
            this.auditOption = option;
        } else {
            this.auditOption = 0;
        }

    }

    @Override
    public AuditSettings getAuditSettings() {
        return this.auditSettings;
    }

    /**
     * Copies the given settings into the existing object and returns what setFromAuditSettings
     * reports.
     */
    @Override
    public boolean setAuditSettings(AuditSettings as) {
        return this.auditSettings.setFromAuditSettings(as);
    }

    public String[][] getInputAuditFields() {
        return this.inputAuditFields;
    }

    /**
     * Takes the last "/" segment of a path and cuts it at the first ";"; for example,
     * "doc/inner/field;1;0" gives "field".
     */
    private String createDefaultAlias(String path) {
        String[] pathTokens = path.split("/");
        String leafNode = pathTokens[pathTokens.length - 1];
        String[] leafNodeTokens = leafNode.split(";");
        String simpleName = leafNodeTokens[0];
        if(simpleName.charAt(0) == '/') {
            simpleName = simpleName.substring(1);
        }

        return simpleName;
    }

    /**
     * Fills each row whose alias (element 1) is null or empty with a default built from its path
     * (element 0). The rows are changed in place and the same array is returned, so the caller's
     * array sees the new aliases. Each row needs at least two elements, and null input passes
     * through as null.
     */
    private String[][] ensureAliasForEachField(String[][] fields) {
        if(fields != null) {
            String[][] fieldArray = fields;
            int count = fields.length;

            for(int i = 0; i < count; ++i) {
                String[] nameAlias = fieldArray[i];
                if(nameAlias[1] == null || nameAlias[1].length() == 0) {
                    nameAlias[1] = this.createDefaultAlias(nameAlias[0]);
                }
            }
        }

        return fields;
    }

    public void setInputAuditFields(String[][] fields) {
        this.inputAuditFields = this.ensureAliasForEachField(fields);
    }

    public String[][] getOutputAuditFields() {
        return this.outputAuditFields;
    }

    public void setOutputAuditFields(String[][] fields) {
        this.outputAuditFields = this.ensureAliasForEachField(fields);
    }

    @Override
    public String getOriginURI() {
        return this.originURI;
    }

    @Override
    public void setOriginURI(String originURI) {
        this.originURI = originURI;
    }

    @Override
    public boolean isModifiable() {
        // Null counts as modifiable; otherwise only the exact text "true" does, so "TRUE" reads as
        // not modifiable.
        return this.modifiable == null || this.modifiable.equals("true");
    }

    @Override
    public void setModifiable(boolean modifiable) {
        this.modifiable = Boolean.toString(modifiable);
    }

    static {
        // Registers the labels the serialisers write and the loaders parse. The numbers match
        // NO_VALIDATION, DEFAULT_VALIDATION and the SIG_JAVA_* constants, and -1 gets no label.
        vOptionEnum.addInt("none", 1);
        vOptionEnum.addInt("default", 2);
        sigtypeEnum.addInt("java ancient", 1);
        sigtypeEnum.addInt("java 2.x", 2);
        sigtypeEnum.addInt("java 3.0", 3);
        sigtypeEnum.addInt("java 3.5", 4);
    }
}
