package com.wm.streamprocessing;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.streamprocessing.serialization.CoderConfig;
import com.wm.streamprocessing.serialization.DefaultCoderConfig;

/**
 * Holds one source: an id, a source name (topic), and key and value coders. The name and coders
 * are nested under "source-schema" in the IData form.
 */
public class SourceDefinition {
  
  /**
   * Identifier for the source.
   */
  private String sourceId;
  
  /**
   * The name of the source (topic).
   */
  private String sourceName;
  
  /**
   * The key serializer used by the source.
   */
  private CoderConfig keyCoder;
  
  /**
   * The value serializer used by the source.
   */
  private CoderConfig valueCoder;

  /**
   * Default constructor.
   */
  public SourceDefinition() {
  }
  
  /**
   * Construct from {@link IData}.
   * 
   * @param data the IData used to setup the object.
   */
  public SourceDefinition(IData data) {
    // The null check is repeated in setFromData, so null input leaves all fields null either way.
    if( data != null) {
      setFromData(data);
    }
  }
  
  /**
   * Get the sourceId.
   * 
   * @return sourceId the source identifier.
   */
  public String getSourceId() {
    return sourceId;
  }

  /**
   * Set the sourceId.
   * 
   * @param sourceId the source identifier.
   */
  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  /**
   * Get the sourceName.
   * 
   * @return sourceName the name of the source (topic).
   */
  public String getSourceName() {
    return sourceName;
  }

  /**
   * Set the sourceName.
   * 
   * @param sourceName the source identifier (topic) name.
   */
  public void setSourceName(String sourceName) {
    this.sourceName = sourceName;
  }

  /**
   * Get the keyCoder.
   * 
   * @return keyCoder the coder configuration for the key.
   */
  public CoderConfig getKeyCoder() {
    return keyCoder;
  }

  /**
   * Set the keyCoder.
   * 
   * @param keyCoder the coder configuration for the key.
   */
  public void setKeyCoder(CoderConfig keyCoder) {
    this.keyCoder = keyCoder;
  }

  /**
   * Get the valueCoder.
   * 
   * @return valueCoder the coder confguration for the value.
   */
  public CoderConfig getValueCoder() {
    return valueCoder;
  }

  /**
   * Set the valueCoder.
   * 
   * @param valueCoder the coder configuration for the value.
   */
  public void setValueCoder(CoderConfig valueCoder) {
    this.valueCoder = valueCoder;
  }

  /**
   * Get data representing the object.
   * 
   * @return IData the object as data.
   */
  public IData getAsData() {
    // source-schema
    IData data = IDataFactory.create();     
      // The sourceId sits at the top level; the other fields go into the nested "source-schema"
      // document.
      IDataCursor ic = data.getCursor();
      
      // add the sourceId
      IDataUtil.put(ic, "sourceId", sourceId);
        
      IData topic_schema  = IDataFactory.create(); 
      IDataCursor stream_topicCr = topic_schema.getCursor();
      
      // add the sourceName
      IDataUtil.put(stream_topicCr, "sourceName",sourceName);
      
      // add the keyCoder object
      IData keyCoderData = keyCoder.getAsData();
      // Throws NullPointerException on the line above if keyCoder is null; validate() checks for
      // this.
      if (keyCoderData != null) {
        IDataUtil.put(stream_topicCr, "keyCoder", keyCoderData);
      }
      
      // add the valueCoder object
      IData valueCoderData = valueCoder.getAsData();
      if (valueCoderData != null) {
        IDataUtil.put(stream_topicCr, "valueCoder", valueCoderData);
      }      
      // The cursor is released once the nested document is filled and before it is attached to the
      // parent.
      stream_topicCr.destroy();
      
      IDataUtil.put( ic, "source-schema", topic_schema );
     ic.destroy();
    return data;
  }

  /**
   * Set up the object from data.
   * 
   * @param data the data used to setup the object.
   */
  public void setFromData(IData data) {
    if (data == null) {
      return;
    }
    
    IDataCursor ic = data.getCursor();
    
    sourceId = IDataUtil.getString(ic, "sourceId");
    
    // Without "source-schema", sourceName and both coders keep their previous values and no
    // default coders are applied.
    IData topic_schema = IDataUtil.getIData(ic,"source-schema");
    if (topic_schema != null ) {
      ic = topic_schema.getCursor();
      
      sourceName = IDataUtil.getString(ic, "sourceName");
      IData keySerializer = IDataUtil.getIData(ic, "keyCoder");
      IData valueSerializer = IDataUtil.getIData(ic, "valueCoder");
      
      // If the key coder fails, the value coder is never read. Both then fall back to the default
      // below.
      try {
        keyCoder = CoderConfig.newInstance(keySerializer);
        valueCoder = CoderConfig.newInstance(valueSerializer);
        } catch (Exception e) {
          // skip unknown Coder Config types
        }
      //If Coders are not provided, use the default coder
      if (keyCoder == null ){
        keyCoder = new DefaultCoderConfig();
        }
      if (valueCoder == null) {
        valueCoder = new DefaultCoderConfig();
        }
    } 
  }
  
  /**
   * Validate the source defination, ensuring sourceId is 
   * not null, keyCoder is not null and valueCoder is not null.
   */
  public void validate() {
    // Checks run in this order, so only the first missing field is reported. An empty sourceId or
    // sourceName counts as missing.
    if (sourceId == null || sourceId.length() < 1) {
      throw new IllegalArgumentException("SourceDefinition is invalid. Missing required input: sourceId");
    } else if(sourceName == null || sourceName.length() < 1) {
      throw new IllegalArgumentException("SourceDefinition is invalid. Missing required input: sourceName");
    } else if(keyCoder == null) {
      throw new IllegalArgumentException("SourceDefinition is invalid. Missing required input: keyCoder");
    } else if(valueCoder == null) {
      throw new IllegalArgumentException("SourceDefinition is invalid. Missing required input: valueCoder");
    }
  }
}
