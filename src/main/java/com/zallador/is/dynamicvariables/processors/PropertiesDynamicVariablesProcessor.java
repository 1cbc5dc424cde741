package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.wm.util.SortedPropertiesWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

/**
 * PropertiesDynamicVariablesProcessor
 * ============================
 * Extended Dynamic Processor which reads a configuration file using a default Java Properties class.
 * The processor will provide a specific method to process a list of key/value pair referencing the environment variable,
 * and how they should be transformed.
 *
 */
public abstract class PropertiesDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {

    // Protected methods
    
    /**
     * Saves the properties sorted to the given file
     * @param p the properties to save
     * @param f the target file
     * @throws IOException
     */
    protected void save(Properties p, File f) throws IOException {
        FileOutputStream fos = new FileOutputStream(f);
        SortedPropertiesWriter spw = new SortedPropertiesWriter(p);
        spw.store(fos, "");
        fos.close();
    }
    
    /**
     * Gets a Properties object from a file
     * @param f a file object
     * @return The Properties object of the given file
     * @throws IOException 
     */
    protected Properties getProperties(File f) throws IOException {
            Properties p = new Properties();
            try (FileInputStream fin = new FileInputStream(f)) {
                p.load(fin);
            }
            return p;
    }
    
    protected void processProperties(File f, Properties dynamicProperties) throws DynamicVariablesException {

        try {
            Properties p = getProperties(f);
            
            // Process the properties as desired
            Set<String> names = dynamicProperties.stringPropertyNames();
            boolean modified = false;
            for (String key: names) {
                // Missing keys default to the empty string, so a dynamic property that is absent
                // from the file compares against "".
                String value = dynamicProperties.getProperty(key, ""); 
                String orgValue = p.getProperty(key, "");

                DynamicVariable variable = processVariable(value);
                Object newValue = variable.getValue();
                
                // A null result and an unchanged value both leave the file untouched.
                if (newValue != null && !newValue.equals(orgValue)) {
                    p.put(key, variable.getValue());
                    modified = true;
                    // For masked keys both the old and the new value are logged as "******".
                    if (DynamicVariablesHelper.isKeyMasked(key)) {
                        DynamicVariablesLogger.logInfo(7, new Object[] {f.getAbsolutePath(), "******", "******", key});
                    } else {
                        DynamicVariablesLogger.logInfo(7, new Object[] {f.getAbsolutePath(), orgValue, newValue, key});
                    }
                }
            }

            // If a property has been modified, save the updated properties file
            if (modified) {
                // Writing through SortedPropertiesWriter stores keys in sorted order, so the
                // rewritten file may differ in order from the original.
                save(p, f);
            }
        }
        catch (IOException ex) {
            throw new DynamicVariablesException(ex);
        }
    }
    
    /**
     * Creates an empty configuration file at the provided location.
     * @param cfgFile
     * @throws DynamicVariablesException
     */
    @Override
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException
    {
        try {
            Properties p = new Properties();
            // An existing file is truncated and replaced with a properties file that has no
            // entries.
            FileOutputStream fos = new FileOutputStream(cfgFile);
            SortedPropertiesWriter spw = new SortedPropertiesWriter(p);
            spw.store(fos, "");
            fos.close();
        }
        catch (IOException e) {
            throw new DynamicVariablesException(e);
        }
    }
}
