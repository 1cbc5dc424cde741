/*
 * Validates a JSON document against the record that a field references. It builds a pipeline with
 * conformsTo and jsonDocument and passes it to whichever validator is registered in
 * JsonSchemaValidatorProxy; isJson reads the JSON flag from the field or its referenced record.
 */
package com.wm.lang.schema.json;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

/**
 * Class for validating JSON Document against JSON Schema.
 *
 */
public class JsonDocValidator {

	IData jsonData = null;
	NSRecord nsRec = null;
	NSField[] jsonRecords = null;

	public static IData validate(IData jsonData, NSField jsonRecord) {

		try {
			// Only record references carry a target record to validate against, so any other field
			// type yields null.
			if (jsonRecord.getType() != 4 ) //not a nsrecref, do nothing
				return null;

			//else it is a nsrecref
			NSRecord targetRec = ((NSRecordRef)jsonRecord).getNSRecord();

			String recordName = targetRec.getNSName().toString();
			IData invokePipe = IDataFactory.create();
			IDataMap invokeMap = new IDataMap(invokePipe);
			invokeMap.put("conformsTo", recordName);
			invokeMap.put("jsonDocument", jsonData);
			// A validator must be registered through setValidator first; otherwise the resulting
			// exception is caught below and null is returned.
			IData result = JsonSchemaValidatorProxy.getInstance().getValidator().validate(invokePipe);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean isJson(NSField field) {

		if (field == null) return false;
		
		// type 4 is a record reference, type 2 a record
		if (field.getType() == 4) {
			NSRecord targetRec = ((NSRecordRef)field).getNSRecord();
			if(targetRec.isJson())
				return true;
		}
		else if (field.getType() == 2) {

			// A plain record field answers from its own flag, while a reference defers to the
			// referenced record.
			return field.isJson();
			
		}
		return false;
	}
	
}
