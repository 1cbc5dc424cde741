/*
 * Turns one Params annotation into a namespace field for Processor.getParams. Strings and objects
 * get their optional flag and pick list. They join the most recently built record when recordName
 * matches its name, so a RECORD parameter must come before its member fields. Record references
 * are closed and pointed at recordRefNSName. The latest field and record sit in static fields
 * shared by all calls, so each result depends on earlier calls.
 */
package com.wm.data.annotations;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;

class NSFieldFactory {

	private volatile static NSField nsField = null;
	private volatile static NSRecord rec = null;
	
	private NSFieldFactory(){
		
	}
	public static  NSField buildNSField(Params parameters){
		Constants.FieldType fieldType = parameters.fieldType();
		switch (fieldType) {
		case STRING:
			// field type 1: string
			nsField = new NSField(null,parameters.fieldName(), 1,
					parameters.field().value);
			SetNSFieldValues(parameters);
			break;
		case OBJECT:
			// field type 3: object
			nsField = new NSField(null,parameters.fieldName(), 3,
					parameters.field().value);
			SetNSFieldValues(parameters);
			break;
		case RECORDREF:
			NSRecordRef nsRecRef = new NSRecordRef(null,parameters.fieldName (), new NSRecord(null, null, 0), parameters.field().value);
			setRecordRefValues(parameters, nsRecRef);
			nsField = nsRecRef;
			break;
		case RECORD:
			rec = new NSRecord(null,parameters.fieldName(), parameters.field().value);
			nsField = rec;
			// Records are made optional here directly because they do not pass through
			// SetNSFieldValues.
			if (!parameters.required( )){
				nsField.setOptional(true);
			}
			break;
		default:
			break;
		}
		return nsField;
	}
	private static void SetNSFieldValues(Params params) {
		if (!params.required( )){
			nsField.setOptional(true);
		}
		// The default pick list has one empty entry, so only lists of two or more entries are
		// applied, trimmed and with duplicates removed by pickListBuilder.
		if (params.pickList() .length >1){
			String[] pickListArray = Processor.pickListBuilder(params.pickList());
			 nsField.setStringOptions(pickListArray);
		}
		if (!params.recordName().isEmpty()){
			// rec is the record built by the latest RECORD call, which may come from an earlier
			// parameter list.
			if(rec != null && rec.getName().equals (params.recordName( ))){
				rec.addField(nsField);
			}
		}
	}
	private static void setRecordRefValues(Params parameters, NSRecordRef nsRecRef) {
		nsRecRef.setRecRef (NSName.create (parameters.recordRefNSName()));
		nsRecRef.setClosed(true);

		IData data	= IDataFactory.create();
		IData dataHints = IDataFactory.create();
		IDataUtil.put(dataHints.getCursor(), "field_largerEditor", "false");
		IDataUtil.put(dataHints.getCursor(), "field_password", "false");
		IDataUtil.put(data.getCursor(), "node_hints", dataHints);
		nsRecRef.setHints(dataHints);
		nsRecRef.setComment("");
	}
}
