/*
 * Applies property values to configuration data held as IData, updating entries that already exist
 * and adding new records built from a template file. processIDataXML picks one of two layouts. In
 * the array layout, records are elements of an IData[] under the array key and are matched by
 * their record key field. In the non-array layout, records are nested IData, found by alias or by
 * searching a field. Each matched record goes to processVariables, which writes each property
 * through a cursor, sends password properties to the encryptor, and reports whether anything
 * changed.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class provides templatized implementations for
 * processing configuration information for configuration variables containing
 * dynamic variables.
 * <p>
 * processVariables method updates the incoming XML file or IData with the
 * incoming Properties based on configuration variables containing dynamic
 * variables.
 * <p>
 */
public abstract class XMLDynamicVariablesProcessor extends
		AbstractDynamicVariablesProcessor {

	/**
	 * process XML Data
	 * 
	 * @param xmlData        the IData containing the details of the XML file
	 * @param dynamicProperties    the Properties containing the name/value pairs
	 *                       that will be used as values
	 * @param fileName       the name of the config file
	 * @return true or false depending on whether the IData was modified
	 */
	protected boolean processVariables(IData xmlData, Properties dynamicProperties, String fileName)
			throws DynamicVariablesException {
		IDataCursor xmlCursor = xmlData.getCursor();
		Set<String> keys = dynamicProperties.stringPropertyNames();

		boolean modified = false;
		// Maps a property key to the name of the field that holds its password handle; such keys
		// go to handlePassword and are never written into the IData themselves.
		Properties passwordFields = getPasswordFields();

		for (String key : keys) {
			String value = dynamicProperties.getProperty(key, "");
			if (passwordFields.containsKey(key)) {
				handlePassword(passwordFields, key, value, xmlCursor);
			} else {
				// first(key) positions the cursor on the first entry with that key; keys not
				// already present are logged and skipped, so this method never adds entries.
				if (!xmlCursor.first(key)) {
					DynamicVariablesLogger.logError(
							DynamicVariablesMsgBundle.XML_KEY_NOT_FOUND, new Object[] {key, fileName});
				} else {
					Object oldValue = xmlCursor.getValue();
					// The property text is resolved through processVariable and then checked
					// against the old value's type; a null result or one equal to the old value
					// leaves the entry untouched, e.g. old "8080" and property "8080" logs nothing
					// and keeps modified false.
					DynamicVariable dynVariable = processVariable(value);
					Object newValue = DynamicVariablesHelper.checkDynamicVariablesType(
							dynVariable.getValue(), oldValue);
					if ((newValue != null) && !newValue.equals(oldValue)) {
						xmlCursor.setValue(newValue);
						modified = true;
						// Masked keys log asterisks for both the old and new values so neither
						// appears in the log.
						if (DynamicVariablesHelper.isKeyMasked(key)) {
							DynamicVariablesLogger.logInfo(
									DynamicVariablesMsgBundle.PROPERTY_CHANGED,
									new Object[] {fileName, "******", "******", key});						
						} else {
							DynamicVariablesLogger.logInfo(
									DynamicVariablesMsgBundle.PROPERTY_CHANGED,
									new Object[] {fileName, oldValue, newValue, key});
						}
					}
				}
			}
		}
		xmlCursor.destroy();
		return modified;
	}
	
	protected boolean processIDataXML(IData iDataForXml,DynamicVariablesConfig dynamicVariablesConfig) throws DynamicVariablesException{
		if (dynamicVariablesConfig.isArray())
			return processArrayIDataXML(iDataForXml,dynamicVariablesConfig);
		return processNonArrayIDataXML(iDataForXml,dynamicVariablesConfig);
	}
	
	/*
	 * Any subclass requiring to transform the key should override this method
	 */
	protected String transformKey(String passedKey) {
		// Used by getExistingConfig on each element's record key value before comparing it with
		// the record alias, so an override changes which array elements count as existing.
		return passedKey;
	}
	
	/**
	 * Scans each top-level value of the data; values that are not IData or lack the search key are
	 * skipped, and the first whose search key value equals the record's value is returned wrapped
	 * as Values, or null when none matches.
	 */
	private Values searchIData(DynamicVariablesConfig dynamicVariablesConfig,Values dataValues,DynamicVariablesRecord dynamicVariablesRecord ) {
		IData inputData = dataValues.getIData();
		String searchKey = dynamicVariablesConfig.getSearchKey();
		Values values = null;
		IDataCursor idc = inputData.getCursor();
		while(idc.next()) {
			Object  valueObj = idc.getValue();
			if(!(valueObj instanceof IData)) continue;
			IData value = (IData)valueObj;
			IDataCursor vDC=value.getCursor();
			if(!vDC.first(searchKey)) continue;
			String alias = (String)vDC.getValue();
			if(!alias.equals(dynamicVariablesRecord.getRecordValue())) continue;
			values = Values.use(value);
			break;
		}
		return values;
	}
	
	private IData getExistingConfig(IData[] arraysConfig, String recordKey,String key) {
		// Elements without the record key field are skipped; the first element whose transformed
		// field value equals the alias wins, and null means the alias must be created.
		return Arrays.stream(arraysConfig).filter(t-> {
			IDataCursor iDataCursor = t.getCursor();
			return iDataCursor.first(recordKey) && transformKey(iDataCursor.getValue().toString()).equals(key);
			
		}).findFirst().orElse(null);
	}
	
	private boolean processArrayIDataXML(IData iDataForXml,DynamicVariablesConfig dynamicVariablesConfig) throws DynamicVariablesException{
	
		boolean modified=false;
		IDataCursor idc = iDataForXml.getCursor();
		IData[] arraysConfig;
		// When the array key is absent, an empty array is inserted so the cursor rests on that key
		// for the final setValue.
		if(!idc.first(dynamicVariablesConfig.getArrayKey())) {
			arraysConfig = new IData[0];
			idc.insertAfter(dynamicVariablesConfig.getArrayKey(),arraysConfig);
		}
		else {
			arraysConfig = (IData[])idc.getValue();
			if(arraysConfig==null) arraysConfig = new IData[0];
		}
		// A mutable copy lets new elements be appended, while existing elements stay the same
		// IData objects, so in-place edits by processVariables land in them directly.
		List<IData> resultConfigs =  Arrays.stream(arraysConfig).collect(Collectors.toList());
		String recordKey = dynamicVariablesConfig.getRecordKey();
		if(dynamicVariablesConfig.getDynamicVariablesRecords() !=null) {
			Set<String> keys = dynamicVariablesConfig.getDynamicVariablesRecords().keySet();
			for(String aKey:keys) {
				DynamicVariablesRecord dynamicVariablesRecord = dynamicVariablesConfig.getDynamicVariablesRecord(aKey);
				Properties properties = dynamicVariablesRecord.getProperties();
				if(properties == null) continue  ;
				// Lookups use the original array, so records added earlier in this loop are never
				// matched by later aliases.
				IData existingConfig = getExistingConfig(arraysConfig,recordKey,aKey);		
				if(existingConfig!=null) {
					if(processVariables(existingConfig,properties,dynamicVariablesConfig.getConfigFile().getName()))
							modified = true;	
				}else {
					// Without a template file an unmatched alias is dropped without a log entry.
					if (dynamicVariablesConfig.getTemplateFileName() !=null ) {
						IData  arrayElementTemplate = getTemplateRecordData(dynamicVariablesConfig);
						// Adds the alias under the record key unless the properties already supply
						// one; this changes the record's own Properties object.
						properties.putIfAbsent(dynamicVariablesConfig.getRecordKey(),aKey);
						if(dynamicVariablesConfig.getPasswordHandleKey()!=null)
							setPasswordHandle(arrayElementTemplate, aKey,dynamicVariablesConfig.getPasswordHandleKey(),properties);
						IData resultData  = DynamicVariablesHelper.substituteRequiredValues(arrayElementTemplate, properties);
						// The result is ignored because adding the element already counts as a
						// modification.
						processVariables(resultData,properties,dynamicVariablesConfig.getConfigFile().getName());
						resultConfigs.add(resultData);
						modified=true;
					}
				}
			}
		}
		// The cursor still sits on the array key, whether it was found or inserted, so this
		// replaces the array with the merged list.
		idc.setValue(resultConfigs.toArray(new IData[0]));
		idc.destroy();
		return modified;
	}
	
	private boolean processNonArrayIDataXML(IData iDataForXml,DynamicVariablesConfig dynamicVariablesConfig) throws DynamicVariablesException{
		boolean modified = false;
		Values values = Values.use(iDataForXml);
		// Records live under a nested IData at the record key; if that is missing, nothing is
		// changed and false is returned.
		if(dynamicVariablesConfig.isIData()) {
			values = values.getValues(dynamicVariablesConfig.getRecordKey());
			if(values == null) return false;
		}
		Map<String,DynamicVariablesRecord> records = dynamicVariablesConfig.getDynamicVariablesRecords();
		Set<String> keys = records.keySet();
		for(String key:keys) {
			DynamicVariablesRecord record = records.get(key);
			Values aliasValue;
			if(dynamicVariablesConfig.isSearchIData())
				aliasValue = searchIData(dynamicVariablesConfig,values,record);
			else
				aliasValue = values.getValues(key);
			// Both missing means nothing to update or create; a missing entry with a record goes
			// to template creation, otherwise the existing entry is updated.
			if(aliasValue == null && record == null) continue;
			if(aliasValue == null) {
				if(processNewNonArrayEntry(dynamicVariablesConfig,record,key,values))
					modified = true;
			}
			else {
				Properties dynamicProperties = record.getProperties();
				if(processVariables(aliasValue, dynamicProperties, dynamicVariablesConfig.getConfigFile().getName()))
					modified = true;
			}
		}
		
		return modified;
	}	
		
	private boolean processNewNonArrayEntry(DynamicVariablesConfig dynamicVariablesConfig,DynamicVariablesRecord record,String key,Values dataValues)  throws DynamicVariablesException{
		boolean modified = false;

		// New entries need a template; without one, nothing is added and false is returned.
		if (dynamicVariablesConfig.getTemplateFileName() !=null ) {							
			IData  topLevelTemplate = getXMLDataTemplate(dynamicVariablesConfig.getTemplateFileName());	
			IDataCursor dc = topLevelTemplate.getCursor();
			// The template's first entry is the record body; its value gets the password handle
			// before substitution, and the same position in the substituted copy is processed and
			// inserted.
			dc.first();
			Properties properties = record.getProperties();
			properties.putIfAbsent(dynamicVariablesConfig.getRecordKey(),key);
			if(dynamicVariablesConfig.getPasswordHandleKey()!=null)
				setPasswordHandle((IData)dc.getValue(), key,dynamicVariablesConfig.getPasswordHandleKey(),properties);
			IData result = DynamicVariablesHelper.substituteRequiredValues(topLevelTemplate, properties);
			IDataCursor rDC = result.getCursor();
			rDC.first();
			processVariables((Values)rDC.getValue(),properties,dynamicVariablesConfig.getConfigFile().getName());
			modified = true;
			IData valData = dataValues.getIData();
			// The new entry is inserted under the alias into the container that was searched,
			// either the top level or the nested record IData.
			IDataCursor valCursor = valData.getCursor();
			// The inserted value is the substituted, processed result read through rDC.
			valCursor.insertAfter(key, rDC.getValue());
			valCursor.destroy();
			dc.destroy();
			rDC.destroy();
		}
	
		return modified;
	}

	private void handlePassword(Properties passwordFields, String key, String value, IDataCursor xmlCursor)
			throws DynamicVariablesException {
		String handleField = passwordFields.getProperty(key);
		// A password is only stored when its handle field exists in the record; any encryptor
		// failure is wrapped in DynamicVariablesException and stops processing.
		if (xmlCursor.first(handleField)) {
			try {
				this.dynamicVariablesEncryptor.updatePasswordInPassMan((String) xmlCursor.getValue(), value);
			} catch (Exception exp) {
				throw new DynamicVariablesException(exp);
			}
		}
	}

}
