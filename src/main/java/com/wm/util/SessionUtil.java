package com.wm.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * This class is used for the property "maskSessionID.properties" It provides
 * methods to return sessionID masking and masked value of the sessionID
 */

public class SessionUtil {

	/**
	 * -1 means not yet loaded, 1 masking on, 0 off. Loading happens once and is not synchronized,
	 * so concurrent first calls may each read the file.
	 */
	private static int sessionMaskingPropValue = -1;
	private static final String MASK_SESSION_FILE = "maskSessionID.properties";
	private static final String MASK_SESSION_PROPERTY = "maskSessionID";
	private static final String ROOT_DIR = "watt.server.homeDir";
	private static final String MASK_SESSION_FILE_PATH = "security/session";
	private static final String CONFIG_DIR = "config";


	/**
	 * Method to load the "maskSessionID.properties" file
	 */
	private static void loadSessionMaskingProperty() {
		FileInputStream inputStream = null;
		try {
			String maskSessionPropFilePath = getMaskSessionResourceDir() + File.separator + MASK_SESSION_FILE;
			File maskSessionPropFile = new File(maskSessionPropFilePath);
			// Throws FileNotFoundException for a missing file before exists() is checked, so the
			// else branch is reached only if the file vanishes between the two calls.
			inputStream = new FileInputStream(maskSessionPropFile);
			if(maskSessionPropFile.exists()) {
				Properties prop = new Properties();
				prop.load(inputStream);
				String value = prop.getProperty(MASK_SESSION_PROPERTY);

				// Only "true", in any case, enables masking; any other or missing value disables
				// it.
				if (null != value && "true".equalsIgnoreCase(value)) {
					sessionMaskingPropValue = 1;
				}
				else {
					sessionMaskingPropValue = 0;
				}
			} else { //file does not exist
				sessionMaskingPropValue = 0;
			}
		}catch (FileNotFoundException fe) {
			sessionMaskingPropValue = 0;
			//log error code
			JournalLogger.logError(9998, 48, fe);

		}catch (IOException ie) {
			sessionMaskingPropValue = 0;
			//log error code
			JournalLogger.logError(9998, 48, ie);
		}catch (Exception e){
			// Any failure disables masking, so it is not retried on later calls.
			sessionMaskingPropValue = 0;
			//log error code
			JournalLogger.logError(9998, 48, e);
		}
		finally{
			if(null!=inputStream){
				try {
					inputStream.close();
				} catch (IOException ioe) {
					//log error code
					JournalLogger.logError(9998, 48, ioe);
				} 
			}
		}

	}

	/**
	 * Method to return the value for key "maskSessionID" in the
	 * maskSessionID.properties file
	 * 
	 * @return 1 when value is "true" or 0 when value is "false" for the key
	 *         "maskSessionID"
	 */

	public static int getSessionMaskingProperty() {
		if (sessionMaskingPropValue == -1) {
			loadSessionMaskingProperty();
		}
		return sessionMaskingPropValue;
	}

	/**
	 * Method to return the masked session id for the given session id string
	 * 
	 * @param sessionID
	 * @return String with each character of sessionID replaced by '*'
	 */

	public static String getMaskedSessionID(String sessionID) {
		String maskedSessionID = null;
		if (null != sessionID && sessionID.length() > 0) {
			// The regex "." skips line terminators, so for example "ab\ncd" becomes "**\n**". Null
			// or empty input returns null.
			maskedSessionID = sessionID.replaceAll(".", "*");

		}
		return maskedSessionID;
	}
	
	private static File getFile(File base, String path)
    {
        return new File(base, path.replace('/', File.separatorChar));
    }
	private static File getMaskSessionResourceDir() {
		File configDir = getConfigDir();
		File maskSessionResourceDir = getFile(configDir, MASK_SESSION_FILE_PATH);
		return maskSessionResourceDir;
	}
	 private static File getConfigDir()
	    {
		 	File rootDir = getRootDir();
		 	File configDir =   getDir(rootDir, CONFIG_DIR);
	        return configDir;
	    }
	 
	 private static File getDir(File base, String path)
	    {
	        File  f = getFile(base, path);
	        if(f.exists())
	        	return f;
	        if(!f.exists()){
	        	// Looking up the file creates the config directory if it is missing.
	        	f.mkdirs();
	        }
	    	return f;
	    }
	 private static File getRootDir()
	    {
	      // Fails with NullPointerException if the home directory property is unset; caught by the
	      // loader's general handler.
	      String rootDirStr = Config.getProperty(ROOT_DIR);
	      File rootDir = new File(rootDirStr);
	      if(!rootDir.exists()){
	    	  rootDir.mkdirs();
	      }
	      return rootDir;
	    }

}
