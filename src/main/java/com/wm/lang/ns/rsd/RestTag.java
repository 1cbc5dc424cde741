package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.openapi.models.BaseModel;
import com.wm.util.Strings;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * RestTag entity.
 */
public class RestTag extends BaseModel implements Serializable{

    private static final long serialVersionUID = 1L;

    // RestTag IData key
    public static final String KEY_TAG_NAME = "name";

    private String name;
    private RestExternalDoc restExternalDoc;

    /**
     * setName runs first, so an empty name throws before the description or external doc are
     * stored.
     */
    public RestTag(String name, String description, RestExternalDoc external) {
        setName(name);
        setDescription(description);
        setRestExternalDoc(external);
    }

    public RestTag(IData responseIData) {
        setIData(responseIData);
    }

    /**
     * A null IData is ignored; a missing or empty name throws IllegalArgumentException.
     */
    public void setFromData(IData idata) {
        if(idata == null) {
            return;
        }

        super.setFromData(idata);
        IDataMap dataMap = new IDataMap(idata);
        setName(dataMap.getAsString(KEY_TAG_NAME));
        setDescription(dataMap.getAsString("description"));
        IData restExternalDocIData = dataMap.getAsIData(RestExternalDoc.KEY_REST_EXTERNAL_DOC);
        if(restExternalDocIData != null) {
            // The nested doc's URL is validated on construction, so a bad URL there fails the
            // whole tag.
            setRestExternalDoc(new RestExternalDoc(restExternalDocIData));
        }
    }

    @Override
    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter(KEY_TAG_NAME, name);
        cursor.insertAfter("description", description);
        if(restExternalDoc != null) {
            cursor.insertAfter(RestExternalDoc.KEY_REST_EXTERNAL_DOC, restExternalDoc.getIData());
        }
        cursor.destroy();
        return data;
    }

    /**
     * Builds the IData representation of the tag name and its corresponding RestTag
     * entity from a map.
     *
     * @param restTags - The Map of tag names and its corresponding RestTag.
     *
     * @return The IData representation of the map.
     */
    public static IData createIData(Map<String, RestTag> restTags) {
        // Keys come from each tag's name, not the map keys, and an empty map gives an empty IData,
        // never null.
        IData iData = IDataFactory.create();
        if(restTags != null && !restTags.isEmpty()) {
            IDataCursor iDataCursor = iData.getCursor();
            for(RestTag restTag : restTags.values()){
                iDataCursor.insertAfter(restTag.getName(), restTag.getIData());
            }
            iDataCursor.destroy();

        }
        return iData;
    }

    /**
     * Builds the Map of tag name and its corresponding RestTag entity form it IData representation
     *
     * <pre>
     * Sample implementation:
     * IData iData = //Object is retrieved from RestTag
     * if(iData != null) {
     *     Map<String, RestTag> restTags = RestTag.createRestTags(iData);
     *  }
     * </pre>
     *
     * @param iData The IData representation of RestTag.
     *
     * @return The Map of tag name and its corresponding RestTag.
     */
    public static Map<String, RestTag> createRestTags(IData iData) {
        // Tags keep their input order; a repeated name keeps only the last tag.
        Map<String, RestTag> restTags = new LinkedHashMap<>();
        if(iData != null) {
            IDataCursor iDataCursor = iData.getCursor();
            while (iDataCursor.next()) {
                RestTag restTag = new RestTag((IData) iDataCursor.getValue());
                restTags.put(restTag.getName(), restTag);
            }
            iDataCursor.destroy();
        }
        return restTags;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Only emptiness is checked here, although the message also mentions blank spaces.
        if(Strings.isEmpty(name)){
            throw new IllegalArgumentException("Tag name cannot be empty or contain blank spaces. Provide a valid tag name.");
        }
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public RestExternalDoc getRestExternalDoc() {
        return restExternalDoc;
    }

    public void setRestExternalDoc(RestExternalDoc restExternalDoc) {
        this.restExternalDoc = restExternalDoc;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder(100);
        // No separator before "Description", so name and label run together.
        builder.append("Name : ").append(name).append("Description : ").append(description);
        builder.append(" External Doc: ");
        if(restExternalDoc != null) {
            builder.append(restExternalDoc.toString());
        }
        return builder.toString();
    }

}
