/*
 * Checks an IData value tree against an NSRecord schema whose fields carry OpenAPIProperties,
 * collecting each violation in the workspace and returning them through createResult. validate
 * starts at the root. validateNSRecord handles record values and record lists.
 * validateSingleRecord walks the declared fields and sends each one to validateNSRecordRef, back
 * to validateNSRecord, or to validateNSField, which picks a checkOpenAPIConstraints overload from
 * the runtime class. allOf, anyOf, oneOf and not are checked by a fresh validator built on a
 * one-field or looked-up record; its isValid flag and errors list are then copied or summarised
 * here. Named records are resolved through the inherited _ns, so setNamespace must run before
 * validate whenever a schema names records.
 */
package com.wm.lang.ns.openapi.validator;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.openapi.OpenAPIProperties;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.Validator;
import com.wm.lang.schema.resources.ValidationMessageBundle;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.JavaWrapperType;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedMessage;
import com.wm.util.Strings;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Builds on Validator, which supplies _workspace, _ns, setNamespace, createResult and
 * getObjectClass. An instance holds one value tree and the record that describes it.
 */
public class OpenAPIServiceValidator extends Validator{
	
	/**
	 * Each instance gets its own ValidationWorkspace. Errors from a temporary validator therefore
	 * stay apart until checkComposed decides whether to copy them. The namespace is not set here,
	 * which is why every temporary validator in this class calls setNamespace right after
	 * construction.
	 */
	public OpenAPIServiceValidator(IData rtObject,NSRecord nsr) {
		this._workspace= new ValidationWorkspace();
		this._nsr=nsr;
		this.root=rtObject;
	}
	/**
	 * Value to check. It may be an IData, an IData[] or null, and is passed on as a plain Object.
	 */
	IData root;
	NSRecord _nsr;
	
	/**
	 * Starts with an empty location and an empty name, so top-level field errors have plain field
	 * names as their paths. checkComposed reads the result through its "isValid" and "errors"
	 * keys, and each error through "pathName" and "errorMessage".
	 */
	public IData validate() throws WMDocumentException {
		validateNSRecord(_nsr, root, "", "");
		return createResult(this._workspace.valid, this._workspace.getErrors(), this._workspace.maximumErrors, null);
	}
	
	/**
	 * Shared entry for record values, whether they come from the root, from a nested record field
	 * or from a resolved reference. A null value gets only the nullability check and stops there.
	 */
	private void validateNSRecord(NSRecord record,Object o,String location,String recordNameStr){
		checkGeneralConstraints(record, o, location, recordNameStr);
		if(o==null){
			return;
		}
		// checkType reports a shape mismatch, such as a list where a single record is declared.
		// The two dimension tests below then stop the walk, so a mismatched value never gets
		// field-level errors on top of the type error.
		checkType(record, o, location, recordNameStr);
		if(record.getDimensions()==0&&!(o instanceof IData)){
			return;
		}
		if(record.getDimensions()==1&&!(o instanceof IData[])){
				return;
		}
			// A value that reaches this point is a single IData or an IData[] whose shape fits the
			// dimension. A composed record goes only to checkComposed, so its own required fields
			// and additionalProperties are not checked on this path.
			if(o instanceof IData){
				if(isComposed(record)){
					checkComposed(record,(IData)o,location,recordNameStr);
				}
				else{
					validateSingleRecord(record, (IData)o,location,recordNameStr);
				}
			}
			else if(o instanceof IData[]){
				// Item-count and uniqueness rules apply to the list as a whole before any element
				// is checked.
				checkArrays(record,o,location,recordNameStr);
				int index =0;
				// Each element is named "name[i]". Null elements are skipped without a nullability
				// check, but the index still counts them: for [a, null, b] the checked names are
				// "items[0]" and "items[2]".
				for(IData s:(IData[])o){
					String fieldNameStr = recordNameStr + "[" + index + "]";
                    index += 1;
                    if(s!=null){
                		if(isComposed(record)){
        					checkComposed(record,s,location,fieldNameStr);
        				}
        				else{
        					validateSingleRecord(record, s,location,fieldNameStr);
        				}
                    }
				}
			}
	}
	
	/**
	 * Walks the declared fields of one IData. Keys that are present but not declared are left to
	 * checkAdditionalProperties.
	 */
	private void validateSingleRecord(NSRecord record, IData iData,String location,String recordNameStr) {
		IDataMap rootMap = new IDataMap(iData);
		// Called with the incoming location, before it is extended below. Errors about extra
		// properties are therefore filed at the parent location under this record's name.
		checkAdditionalProperties(record, iData,location,recordNameStr);
		NSField[] fields = record.getFields();
		// Builds the child location as location + "/" + name. For example, "/order" with
		// "items[1]" gives "/order/items[1]", and "" with "a" gives "/a". An empty name leaves the
		// location unchanged.
		StringBuilder recLocation=new StringBuilder();
		if(!Strings.isEmpty(location)){
			recLocation.append(location);
		}
		if(!Strings.isEmpty(recordNameStr)){
			recLocation.append("/");
			recLocation.append(recordNameStr);
		}
		location=recLocation.toString();
		for(NSField field:fields){
			// An absent key and a key with a null value are different cases. Absence is an error
			// only for non-optional fields. A null value continues on and meets the nullability
			// check of the matching validator.
			if(!rootMap.containsKey(field.getName())){
				if(!field.isOptional()){
					_workspace.addError(location, field.getName(), CODE_REQUIRED, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_TAG_IS_ABSENT, null));
				}
				continue;	
			}
			else {
				// The type code picks the route. Code 4 is cast to NSRecordRef, code 2 to
				// NSRecord, and all others go to the leaf path. Both record routes receive the
				// extended location, because location was reassigned above.
				if(field.getType() == 4)
					validateNSRecordRef((NSRecordRef)field, rootMap.get(field.getName()),location, field.getName());
				else if(field.getType() == 2)
					validateNSRecord((NSRecord)field, rootMap.get(field.getName()), recLocation.toString(), field.getName());
				else {
					// Leaf fields assume field.getJsonSchemaProperties() returns
					// OpenAPIProperties, since the casts below would fail otherwise.
					Object fieldValue = rootMap.get(field.getName());
					// A type-3 field with no OpenAPI type but a "not" record name is checked only
					// against that record. Such a field skips validateNSField, so it gets no
					// nullability, type or range checks here.
					if(field.getType() == 3 && Strings.isEmpty(((OpenAPIProperties)field.getJsonSchemaProperties()).getType())){
						OpenAPIProperties openAPIProperties = (OpenAPIProperties) field.getJsonSchemaProperties();
						if(!Strings.isEmpty(openAPIProperties.getNot())) {
							
							// The "not" name is looked up in the namespace. If the name is not
							// found or is not a record, nothing is reported for this field.
							final NSNode node = _ns.getNode(NSName.create(openAPIProperties.getNot()));
					        if (node != null && node instanceof NSRecord) {
					        	IData notData = null;
					        	NSRecord notRecord = null;
					            notRecord = (NSRecord) node;
					            // The "not" record describes the value as its first field, so the
					            // raw value goes under that field's name. The value can then be
					            // validated like a one-entry record.
					            notData = IDataFactory.create(new Object[][] { {notRecord.getField(0).getName(),fieldValue} });
								OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(notData, notRecord);
								tempValidator.setNamespace(_ns);
								IData result;
								try {
									result = tempValidator.validate();
									// If the temporary validation passes, the value matches the
									// forbidden schema. If it fails, nothing is reported.
									final boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
									// the value must not match the "not" schema
									if(tempIsValid) {
										_workspace.addError(location, field.getName(), CODE_NOT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NOT, null));							
									}
								} catch (WMDocumentException e) {
									// When the temporary validator throws, the error is logged and
									// no CODE_NOT error is added for this field.
									JournalLogger.logError(Integer.parseInt("0"),166, e);
								}
							}
					
						}
						else {
							// A type-3 field with no type and no "not" name is still checked as a
							// leaf. Because its type is empty, validateNSField skips checkType for
							// it.
							validateNSField(field, fieldValue,location, field.getName());
						}
					}
					else {
						// Typed type-3 fields and all other leaf type codes land here.
						validateNSField(field, fieldValue,location, field.getName());
					}
				}
					
			}
		}
	}

	/**
	 * Returns true when at least one of allOf, anyOf or oneOf has an entry, or "not" is non-empty.
	 * A record without OpenAPIProperties is never composed.
	 */
	private boolean isComposed(NSRecord record) {
		OpenAPIProperties	openAPIProperties = (OpenAPIProperties)record.getJsonSchemaProperties();
		if(openAPIProperties==null)
		{
			return false;
		}
		String[] allOf = openAPIProperties.getAllOf();
		String[] anyOf = openAPIProperties.getAnyOf();
		String[] oneOf = openAPIProperties.getOneOf();
		String not = openAPIProperties.getNot();
		if((allOf!=null&&allOf.length>0)||(anyOf!=null&&anyOf.length>0)||(oneOf!=null&&oneOf.length>0)||(!Strings.isEmpty(not))){
			return true ; 
		}
		return false;
		
	}
	
	/**
	 * The four keywords are checked one after another, and each can add errors independently.
	 * Every allOf, anyOf and oneOf entry must name a field of this record. That field is copied
	 * into a fresh record, named like this one, that holds nothing else, and the fresh record is
	 * validated by a new validator.
	 */
	private void checkComposed(NSRecord record, IData o,String location,String fieldNameStr) {
		IData wrapperData = null;
		NSField allOfField;
		// No null check is needed here, because this method runs only after isComposed returned
		// true, which requires the properties to exist.
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)record.getJsonSchemaProperties();
		String[] allOf = openAPIProperties.getAllOf();
		String[] anyOf = openAPIProperties.getAnyOf();
		String[] oneOf = openAPIProperties.getOneOf();
		String not = openAPIProperties.getNot();
		// allOf: every listed member is validated on its own. The errors of each failing member
		// are copied in with CODE_ALL_OF and their original messages.
		if(allOf!=null&&allOf.length>0){
			Map<String,IData> results = new HashMap<String,IData>(); 
			for(String s: allOf){
				allOfField = record.getFieldByName(s);
				Object obj = IDataUtil.get(o.getCursor(), s);
				// A missing member that is a record is replaced by an empty IData. Its required
				// fields are then reported as absent instead of the whole member passing silently.
				if(obj==null&&allOfField instanceof NSRecord){
					wrapperData = IDataFactory.create(new Object[][]{ {s, IDataFactory.create()} });
				}
				else{
					wrapperData = IDataFactory.create(new Object[][]{ {s, obj} });					
				}
				// Dimension 0 makes the wrapper a single record. validateSingleRecord then checks
				// only the one member field inside wrapperData.
				NSRecord tempRoot = new NSRecord(_ns,record.getName(),0);
				tempRoot.addField(allOfField);
				OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
				tempValidator.setNamespace(_ns);
				IData result;
				try {
					result = tempValidator.validate();
		    		final boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
		    		if(!tempIsValid){
		    			results.put(s, result);
		    		}
				} catch (WMDocumentException e) {
					JournalLogger.logError(Integer.parseInt("0"),166, e);
				}
			}
        	// The copied path is fieldNameStr followed by the sub-validator's pathName. A member
        	// error therefore stays attached to this record's name.
        	int noOfInvalids= results.size();
      		int noOfFields= allOf.length;
      		if(noOfInvalids>0){
        		for(Map.Entry<String,IData> entry : results.entrySet()){
        			IData result = entry.getValue();
        			IDataMap resultMap = new IDataMap(result);
        			IData[] errors = resultMap.getAsIDataArray("errors");
					for(IData error: errors){
						IDataMap errorMap = new IDataMap(error);
						_workspace.addError(location, fieldNameStr+errorMap.getAsString("pathName"), CODE_ALL_OF,errorMap.getAsString("errorMessage"));
					}
        		}
            }
		}
		// oneOf: a key absent from the data counts as a failed alternative without being
		// validated. Present keys are validated against the whole data object, not a wrapper.
		if(oneOf!=null&&oneOf.length>0){
			Map<String,IData> results = new HashMap<String,IData>(); 
			int missingFields = 0;
			IDataMap keyMap = new IDataMap(o);
			for(String s:oneOf){
				if(!keyMap.containsKey(s)){
					missingFields++;
				}
				
				else{
					NSRecord tempRoot = new NSRecord(_ns,record.getName(),0);
					tempRoot.addField(record.getFieldByName(s));
					// The fresh record declares only the one alternative, but o is the full data.
					// The other keys are extra for the fresh record, and they raise errors only if
					// that record's own OpenAPIProperties ask for it.
					OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(o, tempRoot);
					tempValidator.setNamespace(_ns);
					IData result;
					try {
						result = tempValidator.validate();
			    		final boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
			    		if(!tempIsValid){
			    			results.put(s, result);
			    		}
					} catch (WMDocumentException e) {
						JournalLogger.logError(Integer.parseInt("0"),166, e);
					}
				}
			}
			// Valid alternatives equal the number listed minus failures and absences. With [cat,
			// dog, bird] and only a valid cat, that is 3 - (0 + 2) = 1, which passes. With cat and
			// dog both present and valid, 3 - 1 = 2, which fails.
			int noOfInvalids= results.size()+missingFields;
      		int noOfFields= oneOf.length;
      		// exactly one alternative has to be present and valid
      		if((noOfFields - noOfInvalids) != 1){
	      		// If no present alternative failed, meaning several matched, one generic
	      		// CODE_ONE_OF error is filed. Otherwise only the errors of the failing
	      		// alternatives are copied, even when more than one alternative passed.
	      		if(results.size()==0){
	      			_workspace.addError(location, fieldNameStr, CODE_ONE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ONE_OF,null));
	      		}
	      		else{
		        		for(Map.Entry<String,IData> entry : results.entrySet()){
		        			IData result = entry.getValue();
		        			IDataMap resultMap = new IDataMap(result);
		        			IData[] errors = resultMap.getAsIDataArray("errors");
							for(IData error: errors){
								IDataMap errorMap = new IDataMap(error);
								_workspace.addError(location, fieldNameStr+errorMap.getAsString("pathName"), CODE_ONE_OF,errorMap.getAsString("errorMessage"));
							}
		        		}
	      		}
      		}
		}
		// anyOf: every alternative is validated, and a missing one is replaced by an empty IData
		// whatever its field type.
		if(anyOf!=null&&anyOf.length>0){
			Map<String,IData> results = new HashMap<String,IData>(); 
			for(String s: anyOf){
				Object obj = IDataUtil.get(o.getCursor(), s);
				if(obj==null){
					wrapperData = IDataFactory.create(new Object[][]{ {s, IDataFactory.create()} });
				}
				else{
					wrapperData = IDataFactory.create(new Object[][]{ {s, obj} });					
				}
				NSRecord tempRoot = new NSRecord(_ns,record.getName(),0);
				tempRoot.addField(record.getFieldByName(s));
				OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(wrapperData, tempRoot);
				tempValidator.setNamespace(_ns);
				IData result;
				try {
					result = tempValidator.validate();
		    		final boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
		    		if(!tempIsValid){
		    			results.put(s, result);
		    		}
				} catch (WMDocumentException e) {
					JournalLogger.logError(Integer.parseInt("0"),166, e);
				}
			}
			int noOfInvalids= results.size();
      		int noOfFields= anyOf.length;
      		// errors are only reported when no alternative is valid
      		if((noOfFields - noOfInvalids) == 0){
					for(Map.Entry<String,IData> entry : results.entrySet()){
						IData result = entry.getValue();
						IDataMap resultMap = new IDataMap(result);
						IData[] errors = resultMap.getAsIDataArray("errors");
						for(IData error: errors){
							IDataMap errorMap = new IDataMap(error);
							_workspace.addError(location, fieldNameStr+errorMap.getAsString("pathName"), CODE_ANY_OF,new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ANY_OF,null));
						}
					}
			}
		}
		// not: the whole record value is validated against the named record. If that validation
		// passes, the value matches the forbidden schema and CODE_NOT is filed under this record's
		// name.
		if(!Strings.isEmpty(not)) {
			
			// As with field-level "not", a name that is unknown or not a record causes no check
			// and no error.
			final NSNode notNode = _ns.getNode(NSName.create(not));
	        if (notNode != null && notNode instanceof NSRecord) {
        		OpenAPIServiceValidator tempValidator = new OpenAPIServiceValidator(o, (NSRecord) notNode);
	    		tempValidator.setNamespace(_ns);
	    		IData result;
				try {
					result = tempValidator.validate();
		    		final boolean tempIsValid = IDataUtil.getBoolean(result.getCursor(), "isValid");
		    		if(tempIsValid){
		    			_workspace.addError(location, fieldNameStr, CODE_NOT, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_NOT,null));
		    		}
				} catch (WMDocumentException e) {
				}
	        }
	}
		
	}

	/**
	 * Handles extra keys, meaning keys in iData that the record does not declare. The mode comes
	 * from the additionalProperties string: "true" applies count limits, "false" forbids extras,
	 * and any other non-empty text names a record that each extra value must satisfy. Without
	 * properties or a setting, nothing is checked.
	 */
	private void checkAdditionalProperties(NSRecord record, IData iData, String location, String fieldNameStr) {
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)record.getJsonSchemaProperties();
		if(openAPIProperties == null)
			return;
		String additionalProps = openAPIProperties.getAdditionalProperties();
		if(Strings.isEmpty(additionalProps))
			return;
		// With "true", minProperties and maxProperties count only the undeclared keys, not all
		// keys. With declared fields id and name and data keys id, x and y, the count is 2, so
		// maxProperties 1 fails and minProperties 2 passes.
		if("true".equals(additionalProps)){
			Integer minProp = openAPIProperties.getMinProperties();
			Integer maxProp = openAPIProperties.getMaxProperties();
			// With "true" and neither limit set, extra keys are allowed without any check.
			if(minProp != null || maxProp != null){
				int count = 0;
				IDataMap map = new IDataMap(iData);
				for (String key:  map.keySet()){
				   if(record.getFieldByName(key) == null){
				      	count++;
				   }
				}
				if(minProp != null && count < minProp.intValue()){
					_workspace.addError(location, fieldNameStr, CODE_ADDITIONAL_PROPERTIES_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ADDITIONAL_PROPERTIES_MINIMUM, null, new Object[]{count, minProp.intValue()}));
				}
				if(maxProp != null && count > maxProp.intValue()){
					_workspace.addError(location, fieldNameStr, CODE_ADDITIONAL_PROPERTIES_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ADDITIONAL_PROPERTIES_MAXIMUM, null, new Object[]{count, maxProp.intValue()}));
				}
			}
		}
		else if("false".equals(additionalProps)){
			// With "false", each undeclared key adds its own error. All of them sit at the same
			// location and name, the record's, not the offending key, so two extra keys give two
			// identical-looking errors.
			IDataMap map = new IDataMap(iData);
			for (String key:  map.keySet()){
			   if(record.getFieldByName(key) == null){
			      _workspace.addError(location, fieldNameStr, CODE_ADDITIONAL_PROPERTIES_EXTRA, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ADDITIONAL_PROPERTIES_FALSE, null));
			   }
			}
		}
		else {
			// additionalProperties names a record describing the extra properties
			final NSNode node = _ns.getNode(NSName.create(additionalProps));
	        // The named record is resolved through _ns. An unknown name, or a name that is not a
	        // record, leaves extra keys unchecked.
	        if (node != null && node instanceof NSRecord) {
	        	NSRecord nodeRecord = (NSRecord) node;
	        	IDataMap dataMap = new IDataMap(iData);
	        	for (Map.Entry<String, Object> entry  : dataMap.entrySet()){
	        		// Only undeclared keys are checked against the named record. Declared keys are
	        		// checked by validateSingleRecord.
	        		NSField recField = record.getFieldByName(entry.getKey());
	        		if(recField == null){
	        			Object value = entry.getValue();
	        			Object addData = value;
	        			// A plain value is placed under the named record's first field name so it
	        			// can be checked as a record. IData and IData[] values are passed on
	        			// unchanged.
	        			if(!(value instanceof IData)&&!(value instanceof IData[]))
	        				 addData = IDataFactory.create(new Object[][] { {nodeRecord.getField(0).getName(),value} });
	        			// Extra values are filed under location + "/" + record name, using the key
	        			// as the name. For example, key "x" in record "meta" at "" gives location
	        			// "/meta" and name "x".
	        			if(nodeRecord instanceof NSRecord)
	        				validateNSRecord(nodeRecord, addData, location+"/"+fieldNameStr, entry.getKey());
	        			else if(nodeRecord instanceof NSRecordRef)
	        				validateNSRecordRef((NSRecordRef)nodeRecord, value, location+"/"+fieldNameStr, entry.getKey());
	        			else validateNSField(nodeRecord, value, location+"/"+fieldNameStr, entry.getKey());
	        		}
	        	}
	        }
		}
	}

	/**
	 * Resolves the reference to its record. A list value with a list-dimension reference is
	 * checked element by element, and each element gets the same name with no [i] suffix. Null
	 * elements reach validateNSRecord and meet its nullability check. Any other value, including
	 * null, is passed over whole.
	 */
	private void validateNSRecordRef(NSRecordRef recRef,Object o,String location,String fieldNameStr){
		NSRecord rec = recRef.getNSRecord();
		if (o instanceof IData[] && recRef.getDimensions() == 1)
		{
			for(IData data: (IData[])o)
				validateNSRecord(rec, data, location, fieldNameStr);
		}
		else
			validateNSRecord(rec, o, location, fieldNameStr);
	}
	
	/**
	 * Checks a leaf value. Null gets only the nullability check. Otherwise the runtime class picks
	 * the rule set, and a class not listed below, for example a primitive int[], gets no further
	 * checks.
	 */
	private void validateNSField(NSField field,Object o, String location,String recordNameStr){
		checkGeneralConstraints(field, o, location, recordNameStr);
		if(o==null){
			return;
		}
			// The type check runs only when the OpenAPI type is set. An untyped type-3 field that
			// reaches this method is therefore never checked for shape.
			if(!Strings.isEmpty(((OpenAPIProperties)field.getJsonSchemaProperties()).getType()))
				checkType(field, o, location, recordNameStr);
			// Each array branch follows the same pattern. checkArrays runs on the whole array,
			// then each non-null element is checked under the name "fieldName[i]". That name is
			// built from the field's own name, not from recordNameStr.
			if(o instanceof String){
			checkOpenAPIConstraints(field, (String)o,location,recordNameStr);
			}
			else if(o instanceof String[]){
			checkArrays(field, o,location,recordNameStr);
			int index =0;
			for(String s:(String[])o){
	            String fieldNameStr = field.getName() + "[" + index + "]";
                index += 1;
                if(s!=null){
                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
                }
			}
			}
			else if(o instanceof Date){
				checkOpenAPIConstraints(field, (Date)o,location,recordNameStr);
			}
			else if(o instanceof Date[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(Date s:(Date[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
				}
			else if(o instanceof Integer){
				checkOpenAPIConstraints(field, (Integer)o,location,recordNameStr);
			}
			else if(o instanceof Integer[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(Integer s:(Integer[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
			else if(o instanceof Long){
				checkOpenAPIConstraints(field, (Long)o,location,recordNameStr);
			}
			else if(o instanceof Long[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(Long s:(Long[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
			else if(o instanceof BigInteger){
				checkOpenAPIConstraints(field, (BigInteger)o,location,recordNameStr);
			}
			else if(o instanceof BigInteger[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(BigInteger s:(BigInteger[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
			else if(o instanceof Float){
				checkOpenAPIConstraints(field, (Float)o,location,recordNameStr);
			}
			else if(o instanceof Float[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(Float s:(Float[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
			else if(o instanceof Double){
				checkOpenAPIConstraints(field, (Double)o,location,recordNameStr);
			}
			else if(o instanceof Double[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(Double s:(Double[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
			else if(o instanceof BigDecimal){
				checkOpenAPIConstraints(field, (BigDecimal)o,location,recordNameStr);
			}
			else if(o instanceof BigDecimal[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(BigDecimal s:(BigDecimal[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
			else if(o instanceof Boolean){
				checkOpenAPIConstraints(field, (Boolean)o,location,recordNameStr);
			}
			else if(o instanceof Boolean[]){
				checkArrays(field, o,location,recordNameStr);
				int index =0;
				for(Boolean s:(Boolean[])o){
		            String fieldNameStr = field.getName() + "[" + index + "]";
	                index += 1;
	                if(s!=null){
	                	checkOpenAPIConstraints(field, s,location,fieldNameStr);
	                }
				}
			}
		}
	
	/**
	 * Item counts are inclusive bounds on the array length. For example, minItems 2 rejects length
	 * 1 but accepts length 2. The properties must be present, since they are cast and used without
	 * a null check.
	 */
	private void checkArrays(NSField field, Object o,String location,String fieldNameStr) {
		Integer maxItems;
		Integer minItems;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		int arrayLength = Array.getLength(o);
		if(openAPIProperties.getMinItems()!=null){
			minItems = openAPIProperties.getMinItems();
			if(arrayLength < minItems){
				_workspace.addError(location, fieldNameStr, CODE_MIN_ITEMS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_MINIMUM_ITEMS,"", new Object[]{minItems,arrayLength}));
			}	
		}
		if(openAPIProperties.getMaxItems()!=null){
			maxItems = openAPIProperties.getMaxItems();
			if(arrayLength > maxItems){
				_workspace.addError(location, fieldNameStr, CODE_MAX_ITEMS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_MAXIMUM_ITEMS, "", new Object[]{maxItems,arrayLength}));
			}	
		}
		if(openAPIProperties.getUniqueItems()!=null&&openAPIProperties.getUniqueItems()){
			// Uniqueness is decided through a HashSet, so it uses the elements' equals and
			// hashCode. [1, 2, 2] has length 3 and a set size of 2, which is an error. Two nulls
			// also collapse to one entry. The cast requires an object array, which every caller
			// here passes.
			List list = Arrays.asList((Object[])o);
			int uniqueCount = new HashSet<Object>(list).size();
			if(uniqueCount!=arrayLength){
				_workspace.addError(location, fieldNameStr, CODE_UNIQUE_ITEMS, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_UNIQUE_ITEMS, ""));
			}
		}
	}

	/**
	 * Booleans carry no numeric or length rules, so only the enum list applies.
	 */
	private void checkOpenAPIConstraints(NSField field,Boolean o, String location,String fieldNameStr){
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}

	/**
	 * Double rules. multipleOf uses the floating-point remainder and needs an exact zero: 7.5 with
	 * 2.5 passes, and 7.0 with 2.5 leaves 2.0 and fails. Bounds are converted to double before
	 * comparing.
	 */
	private void checkOpenAPIConstraints(NSField field,Double o, String location,String fieldNameStr){
		Double value = o;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if(multipleOf!=null){
			if(value%(multipleOf.doubleValue()) != 0){
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,"", new Object[]{Double.toString(multipleOf.doubleValue()), o.toString()}));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if(maximum!=null){
			double maxValue = maximum.doubleValue();
			// exclusiveMaximum set to true makes the bound itself invalid. With maximum 10, a
			// value of 10 passes normally but fails when the bound is exclusive. A null flag
			// counts as inclusive. The minimum block below mirrors this.
			if(exclusiveMaximum!=null&&exclusiveMaximum){
				if(value>=maxValue){
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE,"", new Object[]{Double.toString(maxValue), o.toString()}));
				}
			}
			else if(value > maxValue){
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE,"", new Object[]{Double.toString(maxValue), o.toString()}));
			}
		}
		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if(minimum!=null){
			double minValue = minimum.doubleValue();
			if(exclusiveMinimum!=null&&exclusiveMinimum){
				if(value<=minValue){
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE,"", new Object[]{Double.toString(minValue), o.toString()}));
				}
			}
			else if(value < minValue){
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE,"", new Object[]{Double.toString(minValue), o.toString()}));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}

	/**
	 * Same rules as the Double overload, computed in float precision. The message arguments are
	 * the float values themselves rather than strings.
	 */
	private void checkOpenAPIConstraints(NSField field,Float o, String location,String fieldNameStr){
		Float value = o;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if(multipleOf!=null){
			if(value%(multipleOf.floatValue()) != 0){
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,"", new Object[]{multipleOf.floatValue(), value}));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if(maximum!=null){
			float maxValue = maximum.floatValue();
			if(exclusiveMaximum!=null&&exclusiveMaximum){
				if(value>=maxValue){
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE,"", new Object[]{maxValue, value}));
				}
			}
			else if(value > maxValue){
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE,"", new Object[]{maxValue, value}));
			}
		}
		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if(minimum!=null){
			float minValue = minimum.floatValue();
			if(exclusiveMinimum!=null&&exclusiveMinimum){
				if(value<=minValue){
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE,"", new Object[]{minValue, value}));
				}
			}
			else if(value < minValue){
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE,"", new Object[]{minValue, value}));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}
	
	/**
	 * For BigInteger, multipleOf and both bounds are cut to integers with toBigInteger. A maximum
	 * of 9.5 becomes 9, so 9 passes an inclusive check and fails an exclusive one.
	 */
	private void checkOpenAPIConstraints(NSField field,BigInteger o, String location,String fieldNameStr){
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if(multipleOf!=null){
			BigInteger rem =o.remainder(multipleOf.toBigInteger());
			if(rem.compareTo(BigInteger.ZERO) != 0){
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,"", new Object[]{multipleOf, o}));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if(maximum!=null){
			// compareVal is bound.compareTo(value). Here -1 means the value is above the maximum
			// and 0 means it equals the maximum, which only the exclusive form rejects.
			int compareVal= maximum.toBigInteger().compareTo(o);
			if(exclusiveMaximum!=null&&exclusiveMaximum){
				if(compareVal== -1 || compareVal==0){
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE,"", new Object[]{maximum, o}));
				}
			}
			else if(compareVal== -1){
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE,"", new Object[]{maximum, o}));
			}
		}
		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if(minimum!=null){
			// For the minimum the signs flip: 1 means the value is below the bound. With minimum
			// 5, a value of 4 gives 1 and fails both forms, and a value of 5 gives 0 and fails
			// only the exclusive form.
			int compareVal = minimum.toBigInteger().compareTo(o);
			if(exclusiveMinimum!=null&&exclusiveMinimum){
				if(compareVal== 1 || compareVal==0){
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE,"", new Object[]{minimum, o}));
				}
			}
			else if(compareVal== 1){
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE,"", new Object[]{minimum, o}));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}

	/**
	 * BigDecimal keeps full precision. The remainder is exact and compareTo ignores scale, so 7.5
	 * with multipleOf 2.5 leaves 0.0, which counts as zero. A maximum of 2.00 against a value of
	 * 2.0 counts as equal.
	 */
	private void checkOpenAPIConstraints(NSField field,BigDecimal o, String location,String fieldNameStr){
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if(multipleOf!=null){
			BigDecimal rem = o.remainder(multipleOf);
			if(rem.compareTo(BigDecimal.ZERO) != 0){
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,"", new Object[]{multipleOf.toString(), o.toString()}));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if(maximum!=null){
			long longMaxValue = maximum.longValue();
			// Same sign convention as the BigInteger overload, but without truncation. A maximum
			// of 9.5 rejects 9.6 and accepts 9.5 unless the bound is exclusive.
			int compareVal= maximum.compareTo(o);
			if(exclusiveMaximum!=null&&exclusiveMaximum){
				if(compareVal== -1 || compareVal==0){
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE,"", new Object[]{maximum.toString(), o.toString()}));
				}
			}
			else if(compareVal== -1){
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE,"", new Object[]{maximum.toString(), o.toString()}));
			}
		}
		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if(minimum!=null){
			int compareVal = minimum.compareTo(o);
			if(exclusiveMinimum!=null&&exclusiveMinimum){
				if(compareVal== 1 || compareVal==0){
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE,"", new Object[]{minimum.toString(), o.toString()}));
				}
			}
			else if(compareVal== 1){
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE,"", new Object[]{minimum.toString(), o.toString()}));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}
	
	/**
	 * For Long, multipleOf and the bounds are cut with longValue before comparing. A maximum of
	 * 9.9 becomes 9, so a value of 10 fails and a value of 9 passes.
	 */
	private void checkOpenAPIConstraints(NSField field,Long o, String location,String fieldNameStr){
		Long value = o;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if(multipleOf!=null){
			if(value%(multipleOf.longValue()) != 0){
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,"", new Object[]{multipleOf.longValue(), value}));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if(maximum!=null){
			long maxValue = maximum.longValue();
			if(exclusiveMaximum!=null&&exclusiveMaximum){
				if(value>=maxValue){
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE,"", new Object[]{maxValue, value}));
				}
			}
			else if(value > maxValue){
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE,"", new Object[]{maxValue, value}));
			}
		}
		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if(minimum!=null){
			long minValue = minimum.longValue();
			if(exclusiveMinimum!=null&&exclusiveMinimum){
				if(value<=minValue){
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE,"", new Object[]{minValue, value}));
				}
			}
			else if(value < minValue){
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE,"", new Object[]{minValue, value}));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}

	/**
	 * Integer rules match the Long overload, using intValue. A minimum of 2.5 becomes 2, so a
	 * value of 2 passes an inclusive minimum.
	 */
	private void checkOpenAPIConstraints(NSField field,Integer o, String location,String fieldNameStr){
		Integer value = o;
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		BigDecimal multipleOf = openAPIProperties.getMultipleOf();
		if(multipleOf!=null){
			if(value%(multipleOf.intValue()) != 0){
				_workspace.addError(location, fieldNameStr, CODE_MULTIPLE_OF, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MULTIPLE_OF,"", new Object[]{multipleOf.intValue(), value}));
			}
		}
		BigDecimal maximum = openAPIProperties.getMaximum();
		Boolean exclusiveMaximum = openAPIProperties.getExclusiveMaximum();
		if(maximum!=null){
			int maxValue = maximum.intValue();
			if(exclusiveMaximum!=null&&exclusiveMaximum){
				if(value>=maxValue){
					_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_EXCLUDE,"", new Object[]{maxValue, value}));
				}
			}
			else if(value > maxValue){
				_workspace.addError(location, fieldNameStr, CODE_MAXIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXIMUM_INCLUDE,"", new Object[]{maxValue, value}));
			}
		}
		BigDecimal minimum = openAPIProperties.getMinimum();
		Boolean exclusiveMinimum = openAPIProperties.getExclusiveMinimum();
		if(minimum!=null){
			int minValue = minimum.intValue();
			if(exclusiveMinimum!=null&&exclusiveMinimum){
				if(value<=minValue){
					_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_EXCLUDE,"", new Object[]{minValue, value}));
				}
			}
			else if(value < minValue){
				_workspace.addError(location, fieldNameStr, CODE_MINIMUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINIMUM_INCLUDE,"", new Object[]{minValue, value}));
			}
		}
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}
	
	/**
	 * Length counts UTF-16 units as String.length does, and both limits are inclusive. With
	 * minLength 3, "ab" fails and "abc" passes. Pattern and enum are checked as well, so one value
	 * can collect several errors.
	 */
	private void checkOpenAPIConstraints(NSField field,String o, String location,String fieldNameStr){
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		int length = o.length();
		if(openAPIProperties.getMinLength()!=null&&length<openAPIProperties.getMinLength()){
			_workspace.addError(location, fieldNameStr, CODE_MINLENGTH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MINLENGTH,"", new Object[]{openAPIProperties.getMinLength(), length}));
		}
		if(openAPIProperties.getMaxLength()!=null&&length>openAPIProperties.getMaxLength()){
			_workspace.addError(location, fieldNameStr, CODE_MAXLENGTH, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_MAXLENGTH,"", new Object[]{openAPIProperties.getMaxLength(), length}));
		}
		checkPattern(fieldNameStr, openAPIProperties.getPattern(), o, location);
		checkEnum(fieldNameStr, openAPIProperties.getEnumProperty(), o, location);
	}
	
	/**
	 * Date values are checked only against the enum list, which holds strings. When the format is
	 * "date", each entry is parsed as an ISO local date at the start of that day in the system
	 * default zone. Otherwise it is parsed as an ISO date-time with offset. Each entry is cast to
	 * CharSequence, so every entry must be a string in the matching format.
	 */
	private void checkOpenAPIConstraints(NSField field,Date o, String location,String fieldNameStr){
		OpenAPIProperties openAPIProperties = (OpenAPIProperties)field.getJsonSchemaProperties();
		List enumProperty = openAPIProperties.getEnumProperty();
		if(enumProperty!=null&&!enumProperty.isEmpty()){
			boolean isDate = "date".equals(openAPIProperties.getFormat());
			boolean matches = false;
			for (Object enumObj : enumProperty) {
	            Date enumDate=null;
				if(isDate){
					LocalDate localDate = LocalDate.parse((CharSequence) enumObj, 
							DateTimeFormatter.ISO_LOCAL_DATE) ;
					enumDate = Date.from(Instant.from(localDate.atStartOfDay(ZoneId.systemDefault())));
				}
				else{
					ZonedDateTime zonedDateTime = ZonedDateTime.parse((CharSequence) enumObj, 
							DateTimeFormatter.ISO_OFFSET_DATE_TIME);
					enumDate = Date.from( zonedDateTime.toInstant() );
				}
	            
	            // Date.equals compares exact milliseconds. A value at local midnight of a listed
	            // day matches, but the same day one hour later does not.
	            if( enumDate.equals(o) ) {
	                matches = true;
	            }
	        }	
			if(!matches){
				// The rejected value is formatted through OpenAPIProperties.dateToString for the
				// message, together with the whole list.
				_workspace.addError(location, fieldNameStr, CODE_ENUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ENUM,"", new Object[]{OpenAPIProperties.dateToString(o, isDate), enumProperty.toString()}));
			}
		}
	}
	
	/**
	 * An absent or empty list means no restriction. Otherwise at least one entry must match
	 * through compareWithEnum, and one error names the value and the full list.
	 */
	private void checkEnum(String name,List enumProperty,Object o,String location) {
		if(enumProperty!=null&&!enumProperty.isEmpty()){
				long count = enumProperty.stream().filter(enumValue -> compareWithEnum(enumValue,o)).count();
		        if(count<1){
					_workspace.addError(location, name, CODE_ENUM, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ENUM,"", new Object[]{o, enumProperty.toString()}));
				}
		}
	}
	/**
	 * Entries of the same class as the value are compared with compareTo, so BigDecimal 2.0
	 * matches 2.00. Any other pair falls back to equals, so an Integer value of 5 does not match a
	 * Long entry of 5. The value is never null here, because callers skip null values and
	 * elements.
	 */
	private boolean compareWithEnum(Object enumVal,Object o) {
		if(enumVal instanceof Comparable){
			if(enumVal.getClass() == o.getClass()){
			return((Comparable)enumVal).compareTo(o)==0;
			}
		}
		return o.equals(enumVal);
	}

	/**
	 * An empty or absent pattern adds no constraint. String.matches must match the whole value, so
	 * "[0-9]+" rejects "12a" rather than finding "12" inside it.
	 */
	private void checkPattern(String name,String pattern, String o, String location){
		if(!Strings.isEmpty(pattern)){
			if(!o.matches(pattern)){
				_workspace.addError(location, name, CODE_PATTERN, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_PATTERN,"", new Object[]{pattern, o}));
			}
		}
	}
	
	/**
	 * Checks the value's shape by type code. Code 1 expects String or String[]. Code 2 expects
	 * IData or IData[]. Code 3 compares the runtime class with the declared wrapper class and then
	 * checks the array shape. Other codes, such as 4, get no check here.
	 */
	void checkType(NSField field,Object o, String location,String fieldNameStr) {
		if(field.getType() == 1) {
			if((field.getDimensions() == 0 && !(o instanceof String)) || (field.getDimensions() == 1 && !(o instanceof String[])))
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_STRING_EXPECTED, null));
		}
		
		if(field.getType() == 3) {
			Class[] wrapper_type_class = JavaWrapperType.getClasses();
			Class clazz = getObjectClass(o);
			// A wrapper type of 0 skips the class comparison. Otherwise getObjectClass(o) must be
			// the class at the declared wrapper index in JavaWrapperType.getClasses().
			if(field.getJavaWrapperType()!=0&&clazz != wrapper_type_class[field.getJavaWrapperType()])
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_WRAPPER_TYPE_EXPECTED, "", new Object[]{field.getJavaWrapperTypeString(), clazz.getName()}));
			// When the object class equals the entry at index 10, the value must be byte[] for
			// dimension 0. For dimension 1 it must be byte[][], or an Object[] whose elements are
			// each byte[]. Each element that breaks this adds its own error.
			if(clazz == wrapper_type_class[10]) {
				if(field.getDimensions() == 0 && o.getClass()!= byte[].class)
					_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
				else if(field.getDimensions() == 1 && !(o instanceof byte[][])){
					if(o instanceof Object[]){
						for(Object obj: (Object[])o){
							if(obj.getClass()!= byte[].class)
								_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
						}
					}
					else
						_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
				}
			}
			else if((field.getDimensions() == 1 && !o.getClass().isArray()) || (field.getDimensions() == 0 && o.getClass().isArray()))
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_ARRAY_EXPECTED, ""));
			
		}
		
		if(field.getType() == 2) {
			if((field.getDimensions() == 0 && !(o instanceof IData)) || (field.getDimensions() == 1 && !(o instanceof IData[])))
				_workspace.addError(location, fieldNameStr, CODE_TYPE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUES_EXPECTED, null));
		}
		
		
	}
	
	/**
	 * Only nillability is checked here. A null value on a nillable field passes without error, and
	 * the callers then stop, so no other rule sees it.
	 */
	private void checkGeneralConstraints(NSField field,Object o, String location,String fieldNameStr) {
			if(!field.isNillable() && o == null)
				_workspace.addError(location, fieldNameStr, CODE_NULLABLE, new LocalizedMessage(ValidationMessageBundle.class, ValidationMessageBundle.MESSAGE_VALUE_IS_NULL, null));
	}

	/**
	 * Error codes stored with each workspace error, one per kind of rule. allOf, anyOf, oneOf and
	 * not each have their own code, so copied sub-validator errors stay distinguishable.
	 */
	static final String CODE_REQUIRED = "OAS-001";
	static final String CODE_NULLABLE = "OAS-002";
	static final String CODE_TYPE = "OAS-003";
	static final String CODE_MINLENGTH = "OAS-004";
	static final String CODE_MAXLENGTH = "OAS-005";
	static final String CODE_PATTERN = "OAS-006";
	static final String CODE_ENUM = "OAS-007";
	static final String CODE_MULTIPLE_OF = "OAS-008";
	static final String CODE_MAXIMUM = "OAS-009";
	static final String CODE_MINIMUM = "OAS-010";
	static final String CODE_MAX_ITEMS = "OAS-011";
	static final String CODE_MIN_ITEMS = "OAS-012";
	static final String CODE_UNIQUE_ITEMS = "OAS-013";
	static final String CODE_ADDITIONAL_PROPERTIES_EXTRA = "OAS-014";
	static final String CODE_ADDITIONAL_PROPERTIES_MINIMUM = "OAS-015";
	static final String CODE_ADDITIONAL_PROPERTIES_MAXIMUM = "OAS-016";
	static final String CODE_ALL_OF = "OAS-017";
	static final String CODE_ANY_OF = "OAS-018";
	static final String CODE_ONE_OF = "OAS-019";
	static final String CODE_NOT = "OAS-020";
	
}
