package com.wm.lang.ns;

import com.wm.app.b2b.client.ServiceException;
import com.wm.lang.ns.resources.NSExceptionBundle;

import java.io.UnsupportedEncodingException;

/**
 * This class represents a Insight Annotation.
 */

public final class Annotation {
    
    /**
     * <tt>EVENTID</tt> is the name of constant.
     * <p>
     * 
     */
    public static final String EVENTID = "EventId";

    /**
     * <tt>EVENTTIME</tt> is the name of constant.
     * <p>
     * 
     */
    public static final String EVENTTIME = "EventTime";

    /**
     * <tt>EVENTID_TYPE</tt> is the type of constant.
     * <p>
     * 
     */
    public static final String EVENTID_TYPE = "String";

    /**
     * <tt>EVENTTIME_TYPE</tt> is the type of constant.
     * <p>
     * 
     */    public static final String EVENTTIME_TYPE = "java.util.Date";
    
    /** The <tt>String</tt> name of this annotation (e.g., EventId). */
    private String _name;
    
    /** The <tt>String</tt> type of this annotation (e.g., String). */
    private String _type;
    
    /** The <tt>String</tt> value of this annotation. */
    private String _value;
    
    /** NSRecord that owns this Annotation. */
    private NSRecord  _nsr;


    /**
     * Creates an instance of an Annotation.
     */
    public Annotation(NSRecord nsr, String name) {
        // Only "EventId" and "EventTime" get a type and a value; any other name leaves both null.
        _nsr = nsr;
        _name = name;
        EventDescription ed=null;
        if (nsr!=null) {
          ed = nsr.getEventDescription();
        }
        if (EVENTID.equals(name)) {
          _type = "String";
          if (ed!=null) 
            _value = ed.getEventId();
        }
        if (EVENTTIME.equals(name)) {
          _type = "java.util.Date";
          if (ed!=null)
            _value = ed.getEventTime();
        }
    }
    
    /**
     * Get the name of this annotation.
     */
    public String getName() {
      return _name;
    }
    
    /**
     * Get the type of this annotation.
     */
    public String getType() {
      return _type;
    }
    
    /**
     * Get the value of this annotation.
     */
    public String getValue() {
      return _value;
    }
    
    /**
     * Set the field for the eventId or eventTime
     */
    public void setValue(String data) throws ServiceException{

      EventDescription ed=null;
      if (_nsr==null) {
        throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_NSR_NOT_SPECIFIED, "");  
      }
      ed = _nsr.getEventDescription();
      if (ed==null) { 
        throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_NSR_NOT_PUBLISHABLE, "");               
      }
        
      // The field is looked up before blank data is turned to null; findField already returns null
      // for a blank name, so the result is the same.
      NSField nsf = findField(data);
      // Blank or whitespace-only data clears the annotation instead of naming a field.
      if (data!=null && data.trim().isEmpty()) {
        data=null;
      }
      // A null nsf is allowed only when data is null, so the type checks below never dereference a
      // null field when data is non-null.
      if (nsf==null && data!=null) {
        throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_NOT_FOUND, "", new String[]{_name, data});       
      } 
 
      if (EVENTID.equals(_name)) {
        // field must be a string
        if (data != null && nsf.getType() != 1)
          throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_NOT_VALID, "", new String[]{_name, data});
          

        ed.setEventId(data);
        _value = data;
      }
      if (EVENTTIME.equals(_name)) {
        // field must be an object wrapping a date/time
        if (data != null && (nsf.getType() != 3 || nsf.getJavaWrapperType() != 9))
          throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_NOT_VALID, "", new String[]{_name, data});
          
        ed.setEventTime(data);
        _value = data;
      }      
      
    }
    
    /**
     * Resolves a slash-separated path such as "a/b/c" through nested records and record
     * references. Returns null for a null or blank name.
     */
    private NSField findField(String name) throws ServiceException { 
        // Guard against obvious bad parameters
        NSRecord theRecord = _nsr;
        if( name != null && name != null ) {
            if( name.trim().length() < 1 ) return null;
        } else {
            return null;
        }        

        // Validate the fields names for UTF-8 encoding and for errors
        // where the field name should be invalid.   This check is here
        // because the field name can be a full path that contains
        // colons, "_env", etc.

        // Check that the first char is not a number.
        if(  Character.isDigit( name.charAt(0) ) ) {
            throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_INVALID_NAME, "", new String[]{_name, name});    
        }

        // Each character must be a letter or digit that encodes to one UTF-8 byte, or one of '_',
        // ':' or '/'; for example "é" is rejected because it takes two bytes.
        char[] charArr = name.toCharArray();
        for( int i = 0; i < charArr.length; i++ ) {
            // Do this here becase these chars are not alpha-numeric somtimes
            if(  charArr[i] == '_' || charArr[i] == ':' || charArr[i] == '/'  ) {
                continue;
            }
            if(  !Character.isLetterOrDigit( charArr[i] ) ) {
              throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_INVALID_NAME, "", new String[]{_name, name});  
            } else {
                String c_string = Character.toString( charArr[i] );
                try {
                    byte[] c_byte_array = c_string.getBytes("UTF-8");
                    if(  c_byte_array.length > 1 ) {
                      throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_INVALID_NAME, "", new String[]{_name, name});               
                    }
                } catch( UnsupportedEncodingException e ) {
                    // Do nothing
                }
            }
        }

        // Make sure the field specified is not duplicated
        NSField[] dupes = _nsr.getFieldsByName( name );
        // The duplicate check uses the whole name against the top-level record only, not each path
        // segment.
        if (dupes != null) {
          if( dupes.length > 1 ) {
            throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_DUPLICATE_NAME, "", new String[]{_name, name});       
          } 
        }
        
        // Any "_env" segment is refused wherever it appears in the path.
        String[] parts = name.split("/");
        for (int i=0;i<parts.length;i++) {
            if( parts[i].equals("_env") ) {
                throw new ServiceException(NSExceptionBundle.class, NSExceptionBundle.ANNOTATION_FIELD_ENV, "", new String[]{_name, name});     
            }
            NSField theField = theRecord.getFieldByName( parts[i] );
            if( i == parts.length - 1 ) {
                return theField;
                
            } 
            // Continue looking. Assume composite
            else {
                // If an intermediate segment is neither a record nor a reference, theRecord is
                // left as it was and the next segment is looked up there.
                if( theField instanceof NSRecord ) {
                    theRecord = (NSRecord)theField;
                } else if( theField instanceof NSRecordRef ) { 
                    theRecord = ((NSRecordRef)theField).getNSRecord();
                }
            }    
        }
        return null;
    }
    
    
    
}
