package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * IDataXMLCoderDynamicVariablesProcessor
 * ============================
 * Abstract Dynamic Processor which reads a configuration file using the internal IDataXMLCoder class.
 * The processor will provide the method to process an specific key/value pair referencing the environment variable.
 * 
 */
public abstract class IDataXMLCoderDynamicVariablesProcessor extends XMLDynamicVariablesProcessor {

    /**
     * Creates an empty configuration file at the provided location.
     * @param cfgFile
     * @throws DynamicVariablesException
     */
    @Override
	protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException
	{
	        IData data = IDataFactory.create();
	        // An empty IData is written through the same encoder as real data, so the file can be
	        // read back by readConfigFile.
	        save(data, cfgFile);        
	}

    protected void save(IData d, File f) throws DynamicVariablesException {
        try {
            IDataXMLCoder coder = new IDataXMLCoder();
            FileOutputStream fos = new FileOutputStream(f);
            coder.encode(fos, d);
            fos.close();
        } catch (Exception e) {
            throw new DynamicVariablesException(e);
        }
    }
    
    protected void processIDataXML(File f, Properties dynamicProperties) throws DynamicVariablesException {

        // Read the configuration file
        boolean modified = false;
        IData d = readConfigFile(f);
        // The file name is passed on to processVariables, while the full path is not.
        modified = processVariables(d, dynamicProperties, f.getName());
        
        // If modified, save the updated file
        if (modified) {
            // The file is rewritten only when a value changed, so unchanged files keep their
            // timestamp and layout.
            save(d, f);
        }
    }

    protected IData readConfigFile(File f) throws DynamicVariablesException {
        IData d = IDataFactory.create();
        IDataXMLCoder coder = new IDataXMLCoder();
        try {
            FileInputStream fis = new FileInputStream(f);
            // Only IOException is wrapped; the stream is not closed on this path.
            d = coder.decode(fis);
        } catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
        return d;
    }

    protected void processIDataXML(DynamicVariablesConfig config) throws DynamicVariablesException {

        IData data = readConfigFile(config.getConfigFile());
        
        // Process the cfg file
        if (processIDataXML(data, config)) {
            // cfg file has been updated
            save(data, config.getConfigFile());
        }
    }

}
