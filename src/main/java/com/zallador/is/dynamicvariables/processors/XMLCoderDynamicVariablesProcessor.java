package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * XMLCoderDynamicVariablesProcessor
 * ============================
 * Abstract Dynamic Processor which reads a configuration file using the internal XMLCoder class, optionally with OIDs.
 * The processor will provide the method to process an specific key/value pair referencing the environment variable.
 * 
 */
public abstract class XMLCoderDynamicVariablesProcessor extends XMLDynamicVariablesProcessor {

    /**
     * The OID setting must match between read and save, because both readConfigFile and save apply
     * it.
     */
    protected boolean useOIDs = false;
    
    /**
     * Creates an empty configuration file at the provided location.
     * @param cfgFile
     * @throws DynamicVariablesException
     */
    @Override
	protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException
	{
	        IData data = IDataFactory.create();
	        save(data, cfgFile);        
	}

    protected void save(IData d, File f) throws DynamicVariablesException {
        try {
            XMLCoder coder = new XMLCoder();
            if (isUseOIDs())
                coder.setUseOIDs(true);
            FileOutputStream fos = new FileOutputStream(f);
            
            // The IData needs to be encoded as Values
            coder.encode(fos, Values.use(d));
    
            fos.close();
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }
    
    protected void processIDataXML(DynamicVariablesConfig config) throws DynamicVariablesException {

        File file = config.getConfigFile();
		// The Values object is kept so that save receives it; it wraps the IData that is edited in
		// place.
		Values values = readConfigFile(file);
        IData iData = values.getIData();
        
        // Process the cfg file
        if (processIDataXML(iData, config)) { 
            // cfg file has been updated
            save(values, config.getConfigFile());
        }
    }

    protected Values readConfigFile(File f) throws DynamicVariablesException {
        Values values;
        try {
            XMLCoder coder = new XMLCoder();
            if (isUseOIDs())
                coder.setUseOIDs(true);
            FileInputStream fsStream = new FileInputStream(f);
            values = coder.decode(fsStream);
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
        return values;
    }

    protected void processIDataXML(File f, Properties dynamicProperties) throws DynamicVariablesException {

        // This reader never applies useOIDs, unlike readConfigFile, although save does apply it.
        XMLCoder coder = new XMLCoder();
        try {
            FileInputStream fis = new FileInputStream(f);
            IData d = coder.decode(fis).getIData();

            // Process the IData object
            boolean modified = processVariables(d, dynamicProperties, f.getName());

            // If modified, save the updated file
            if (modified) {
                save(d, f);
            }
        }
        catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }

    public boolean isUseOIDs() {
        return useOIDs;
    }

    public void setUseOIDs(boolean useOIDs) {
        this.useOIDs = useOIDs;
    }

}
