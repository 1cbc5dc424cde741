package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesManagerHolder;
import com.zallador.is.dynamicvariables.IDynamicVariablesEncryptor;
import com.zallador.is.dynamicvariables.IDynamicVariablesManager;
import com.zallador.is.dynamicvariables.IDynamicVariablesProcessor;
import com.zallador.is.dynamicvariables.ProcessorInfo;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataXMLCoder;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * AbstractDynamicVariablesProcessor
 * =================================
 * Base class for processors that replace dynamic variables in configuration files.
 *
 */
public abstract class AbstractDynamicVariablesProcessor implements IDynamicVariablesProcessor {
    
    /**
     * Both collaborators are fetched once per instance at construction, so later changes in the
     * holder are not seen by an existing processor.
     */
    protected IDynamicVariablesManager dynamicVariablesManager = DynamicVariablesManagerHolder.getDynamicVariablesManager();
    protected IDynamicVariablesEncryptor dynamicVariablesEncryptor = DynamicVariablesManagerHolder.getDynamicVariablesEncryptor();


    public static final String TEMPLATE_DIR = "com/wm/app/b2b/server/dynamicvariables/templates/";
    public static final String EMAIL_TEMPLATE = "Email_Template.xml";
    public static final String FILEPOLLING_TEMPLATE = "Filepolling_Template.xml";
    public static final String JDBCPOOL_TEMPLATE = "JDBCPool_Template.xml";
    public static final String JMS_TEMPLATE = "JMS_Template.xml";
    public static final String JNDI_TEMPLATE = "JNDI_Template.properties";
    public static final String KEYSTORE_TEMPLATE = "KeyStore_Template.xml";    
    public static final String MESSAGING_UM_TEMPLATE = "Messaging_UM_Template.xml";
    public static final String MESSAGING_BROKER_TEMPLATE = "Messaging_Broker_Template.xml";
    public static final String MESSAGING_DISPATCH_TEMPLATE = "Messaging_Dispatch_Template.xml";
    public static final String PROXYSERVERALIAS_TEMPLATE = "ProxyServerAlias_Template.xml";    
    public static final String REMOTESERVERALIAS_TEMPLATE = "RemoteServerAlias_Template.xml";
    public static final String SFTPSERVERALIASES_TEMPLATE = "sftpServerAliases_Template.xml";
    public static final String SFTPUSERALIASES_TEMPLATE = "sftpUserAliases_Template.xml";
    public static final String TRUSTSTORE_TEMPLATE = "TrustStore_Template.xml";
    public static final String GLOBALVARIABLES_TEMPLATE = "GlobalVariables_Template.xml";
    public static final String LDAP_TEMPLATE = "LDAP_Template.xml";
    public static final String USER_TEMPLATE = "User_Template.xml";
    public static final String CONSUL_TEMPLATE = "Consul_Template.xml";
    public static final String ACL_TEMPLATE = "ACL_Template.xml";
    public static final String GROUP_TEMPLATE = "Group_Template.xml";
    
	protected ProcessorInfo processorInfo;

	/**
	 * Constructor
	 */
    protected AbstractDynamicVariablesProcessor() 
    {
    }
    
    
    // Protected Methods
    
    /**
     * Checks if the given string contains a dynamic variable
     */
    protected boolean containsDynamicVariable(String content) {
        return dynamicVariablesManager.containsDynamicVariable(content);
    }
    
    /**
     * Replaces the dynamic variables contained in the string content
     */
    protected String replaceDynamicVariable(String content) {
        return dynamicVariablesManager.replaceDynamicVariable(content);
    }
    
    
    // IDynamicVariablesProcessor methods
    
    @Override
    public void setProcessorInfo(ProcessorInfo processorInfo) {
        this.processorInfo = processorInfo;
    }
    @Override
    public ProcessorInfo getProcessorInfo() {
        return processorInfo;
    }

    
    /**
     * Processes entry value and checks if it contains any dynamic variables
     * @param content
     * @return a DynamicVariable object with all the needed information after processing
     */
    protected DynamicVariable processVariable(String content) {
        // When no dynamic variable is present, the DynamicVariable is built from the raw content
        // alone.
        if (containsDynamicVariable(content)) {
            return new DynamicVariable(content, replaceDynamicVariable(content), true);
        }
        else {
            return new DynamicVariable(content);
        }
    }

    /**
     * Returns a Properties list of tags for password and folder types whose values needs to get encrypted.
     * @return Properties
     */
    protected Properties getPasswordFields() {
        // Override this method and add tags that needs password encryption
        return new Properties();
    }
    
    /**
     * Returns the infix for the password handle stored in the password manager
     * @return
     */
    protected String getPasswordHandleInfix() {
        // Override this method to return the appropriate value
        return "";
    }
    /**
     * Creates a password handle from the infix and the alias data joined with dots
     * @param aliasData
     * @return A handle for the password handle
     */
    protected String getNewPasswordHandle(String... aliasData) {
        // The alias parts are joined with dots before the infix is applied; for example, parts "a"
        // and "b" give "a.b".
        return dynamicVariablesEncryptor.createNewHandle(getPasswordHandleInfix(), String.join(".", aliasData));
    }
    
    
    /**
     * Replaces the password handle in the given data with a new handle for the key
     * @param templateData
     * @param key
     * @param passwordHandleKey
     * @param properties
     * @throws DynamicVariablesException
     */
    protected void setPasswordHandle(IData templateData, String key, String passwordHandleKey, Properties properties) throws DynamicVariablesException {
        IDataCursor templateCursor = templateData.getCursor();
        // The handle is replaced only if the template already holds passwordHandleKey; otherwise
        // the data is left as is. The properties argument is not used.
        if (templateCursor.first(passwordHandleKey)) {
            templateCursor.setValue(getNewPasswordHandle(key));
        }
        templateCursor.destroy();
    }
    
    // Methods for common checks and operations
    
    protected void checkIfFileExists(File cfgFile) throws DynamicVariablesException
    {
        if (!cfgFile.exists()) {
            String name = cfgFile.getAbsolutePath();
            throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(4, new Object[] {name}));
        }
    }
    
    /**
     * Checks if the given configuration file exists, otherwise an empty configuration will be created
     * @param cfgFile
     * @throws DynamicVariablesException
     */
    protected void checkAndRecreateFile(File cfgFile) throws DynamicVariablesException
    {
        // A zero-length file counts as missing, so an existing but empty file is overwritten with
        // an empty configuration.
        if (!cfgFile.exists() || cfgFile.length() == 0) {
            createEmptyConfig(cfgFile);
        }
    }

    protected void checkAndCreateFolder(File parentFolder, String folderName) throws DynamicVariablesException
    {
        File newFolder = new File(parentFolder, folderName);
        if (!newFolder.exists()) {
            // mkdir creates only the last folder level, so parentFolder must already exist or this
            // throws.
            if (!newFolder.mkdir()) {
                throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(41, new Object[] {newFolder.getAbsolutePath()}));
            }
        }
    }


    /**
     * Creates an empty configuration file at the provided location.
     * Method must be implemented by the deployer
     * @param cfgFile
     * @throws DynamicVariablesException
     */
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException {
        // Needs to be implemented by the deployer
    }
    
    /**
     * Gets the properties template for the processor.
     * @return Properties
     */
    @Override
    public Properties getTemplateProperties() {
        return new Properties();
    }
    
    
    /**
     * Gets a mapping for the properties of the configuration file to the defined template.
     * @return Map of key,value pairs
     */
    @Override
    public Map<String, String> getTemplatePropertyMappings() {
        return new HashMap<>();
    }
    
    /**
     * Gets the IData template for the processor, which will be used to fill the properties of the configuration file
     * @param templateName
     * @return IData
     */
    protected IData getIDataTemplate(String templateName) throws DynamicVariablesException {
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;
            // Find the resource
            ClassLoader loader = AbstractDynamicVariablesProcessor.class.getClassLoader();
            InputStream stream = loader.getResourceAsStream(templateFilePath);
            // A missing resource is logged and yields null rather than an exception, so callers
            // must check for null.
            if (stream == null) {
                DynamicVariablesLogger.logError(15, new Object[] {templateFilePath});
                return null;
            }
    
            // Decode the Template file
            IDataXMLCoder coder = new IDataXMLCoder();
            try {
                IData template = coder.decode(stream);
                return template;
            } catch (Exception ex) {
                // Decode failures are wrapped here, and the outer catch wraps everything else,
                // including this exception once more.
                throw new DynamicVariablesException(ex);
            }
        }
        catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }
    
    /**
     * Gets an IData object from a XML file resource (usually at ".../com/wm/app/b2b/server/dynamicvariables/templates/")
     * @param templateName
     * @return IData
     */
    protected IData getXMLDataTemplate(String templateName) throws DynamicVariablesException {
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;
            // Find the resource
            ClassLoader loader = AbstractDynamicVariablesProcessor.class.getClassLoader();
            InputStream stream = loader.getResourceAsStream(templateFilePath);
            // A missing resource is logged and yields null rather than an exception, so callers
            // must check for null.
            if (stream == null) {
                DynamicVariablesLogger.logError(15, new Object[] {templateFilePath});
                return null;
            }
    
            // Decode the Template file
            XMLCoder coder = new XMLCoder();
            try {
                // XMLCoder is used here instead of IDataXMLCoder, so the template must be in the
                // XMLCoder format.
                IData template = coder.decode(stream);
                return template;
            } catch (Exception ex) {
                throw new DynamicVariablesException(ex);
            }
        }
        catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }
    
    
    /**
     * Gets the properties template for the processor.
     * @param templateName
     * @return Properties
     */
    protected Properties getPropertiesTemplate(String templateName)  throws DynamicVariablesException {
        try {
            String templateFilePath = TEMPLATE_DIR + templateName;
            // Find the resource
            ClassLoader loader = AbstractDynamicVariablesProcessor.class.getClassLoader();
            InputStream stream = loader.getResourceAsStream(templateFilePath);
            if (stream == null) {
                // Unlike the IData loaders, a missing properties template yields an empty
                // Properties rather than null.
                DynamicVariablesLogger.logError(15, new Object[] {templateFilePath});
                return new Properties();
            }
    
            Properties prop = new Properties();
            prop.load(stream);
            
            return prop;
        }
        catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }

    protected IData getTemplateRecordData(DynamicVariablesConfig config) throws DynamicVariablesException {
        // A missing template returns null from getIDataTemplate, which makes this line throw a
        // NullPointerException.
        IData templateData = getIDataTemplate(config.getTemplateFileName());
        IDataCursor templateCursor = templateData.getCursor();
        templateCursor.first(config.getArrayKey());
        // Only the first record of the array under getArrayKey is used; an empty array or a
        // missing key throws.
        IData templateRecordData = ((IData[])templateCursor.getValue())[0];
        return templateRecordData;
    }
}
