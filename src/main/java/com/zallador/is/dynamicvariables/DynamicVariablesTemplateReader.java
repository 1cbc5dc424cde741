/*
 * Loads template properties from one of two sources and records whether any template was found. If
 * the named environment variable is set, its value is read as a comma-separated list of files and
 * directories, which are all loaded and merged in order. Otherwise the primary file is loaded, or
 * else the secondary one. processTemplate stays false when no file was read.
 */
package com.zallador.is.dynamicvariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Properties;

public class DynamicVariablesTemplateReader {

	private Properties properties;
	private boolean processTemplate;

	/**
	 * Constructor to read the properties from environment variables and/or property
	 * file.
	 *
	 * @param envVariable Environment variable name
	 * @param primaryFile Primary file where you will get the template properties for
	 *                    IS instance
	 * @param secondaryFile Secondary file where you will get the template properties for
	 *                    IS instance
	 * @throws IOException if problem occurs during loading of properties.
	 */
	public DynamicVariablesTemplateReader(String envVariable, File primaryFile, File secondaryFile)
			throws IOException {
		this.properties = new Properties();

		String templateFile = System.getenv(envVariable);
		if (templateFile == null || templateFile.isEmpty()) {
			// The primary file wins; the secondary is read only when the primary does not exist,
			// and the two are never merged.
			if (primaryFile.exists()) {
				DynamicVariablesLogger.logInfo(16, primaryFile.getAbsolutePath());
				FileInputStream fs = new FileInputStream(primaryFile);
				this.processTemplate = true;
				try {
					this.properties.load(fs);
				} finally {
					fs.close();
				}
			} else if (secondaryFile.exists()) {
				DynamicVariablesLogger.logInfo(16, secondaryFile.getAbsolutePath());
				FileInputStream fs = new FileInputStream(secondaryFile);
				this.processTemplate = true;
				try {
					this.properties.load(fs);
				} finally {
					fs.close();
				}
			}
		} else {
			File[] files = getPropertiesFiles(templateFile);
			DynamicVariablesLogger.logDebug(114, "");
			for (int i = 0; i < files.length; i++) {
				FileInputStream fs = new FileInputStream(files[i]);
				Properties prop = new Properties();
				try {
					DynamicVariablesLogger.logDebug(113, files[i].getAbsolutePath());
					prop.load(fs);
					// Duplicates are checked before putAll, so the check sees only earlier files.
					// The later file's value then overwrites: a=1 in the first file and a=2 in the
					// second leaves a=2 and logs message 112.
					checkForDupes(this.properties, prop);
					this.properties.putAll(prop);
					this.processTemplate = true;
				} finally {
					fs.close();
				}
			}
			// An environment value naming only missing paths or directories without .properties
			// files yields no files; this is logged as critical and leaves the template
			// unprocessed.
			if (files.length == 0) {
				DynamicVariablesLogger.logCritical(15, templateFile);
				this.processTemplate = false;
			}
			DynamicVariablesLogger.logDebug(115, "");
		}
	}

	/**
	 * Property getter for properties
	 */
	public Properties getProperties() {
		return properties;
	}

	public boolean processTemplate() {
		return processTemplate;
	}

	private File[] getPropertiesFiles(String template){
		ArrayList<File> propFiles = new ArrayList<File>();
		// Entries are not trimmed, so spaces around commas become part of the path. Missing paths
		// are warned about and skipped, and plain files keep their listed order.
		String[] fname = template.split(",");
		for(int i=0;i < fname.length;i++) {
			File f = new File(fname[i]);
			if(!f.exists()) {
				DynamicVariablesLogger.logWarning(111, f.getAbsolutePath());
				continue;
			}
			else if(f.isDirectory()) {
				processDirectory(propFiles,f);
			} else {
				propFiles.add(f);
			}
		}
		return propFiles.toArray(new File[0]);
	}

	/**
	 * Adds only the .properties files directly inside the directory, not the contents of
	 * subdirectories. They are sorted by absolute path so that the load order, and hence which
	 * duplicate wins, is predictable.
	 */
	private void processDirectory(ArrayList<File> propFiles, File dir) {
		File[] dirFiles = dir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.endsWith(".properties")) {
					return true;
				}
				return false;
			}
		});
		ArrayList<File> newFiles = new ArrayList<File>();
		for(int i=0;i < dirFiles.length;i++) {
			if(!dirFiles[i].isDirectory())
				newFiles.add(dirFiles[i]);
		}
		//All props files added in alphabetical order
		newFiles.sort(new Comparator<File>() {
			public int compare(File o1, File o2) {
				String fname1 = o1.getAbsolutePath();
				String fname2 = o2.getAbsolutePath();
				return fname1.compareTo(fname2);
			}
		});
		propFiles.addAll(newFiles);
	}

	/**
	 * Only reports clashes; neither Properties object is changed.
	 */
	private void checkForDupes(Properties allProps, Properties newProps){
		Enumeration<?> keys = newProps.keys();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String allVal = allProps.getProperty(key);
			if(allVal!=null) {
				String newVal = newProps.getProperty(key);
				DynamicVariablesLogger.logInfo(112, new Object[] { key, allVal, newVal });
			}
		}
	}
}
