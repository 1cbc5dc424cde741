/*
 * Holds an external documentation link, a URL plus a description, on top of the BaseModel fields.
 * The two-argument constructor, getFromIData and setFromData all set the URL through setUrl, so
 * the URL passes the empty and format checks. getAsData writes it back under the same url and
 * description keys that the readers use.
 */
package com.wm.lang.ns.rsd;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.openapi.models.BaseModel;
import com.wm.util.Strings;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * RestExternalDoc entity.
 */
public class RestExternalDoc extends BaseModel implements Serializable, Cloneable{

    private static final long serialVersionUID = 1L;

    // RestExternalDoc IData key
    public static final String KEY_URL = "url";
    public static final String KEY_REST_EXTERNAL_DOC = "restExternalDoc";

    private String url;

    /**
     * The URL is set first, so an empty or malformed URL throws IllegalArgumentException before
     * the description is assigned.
     */
    public RestExternalDoc(String url, String description) {
        setUrl(url);
        setDescription(description);
    }

    public RestExternalDoc(IData externalDocIData) {
        setIData(externalDocIData);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        if (Strings.isEmpty(url)) {
            throw new IllegalArgumentException("You must provide a URL for External Docs.");
        }
        if (!isValidExternalDocsUrl(url)) {
            throw new IllegalArgumentException("Incorrect URL format provided for External Docs.");
        }
        this.url = url;
    }

    public boolean isValidExternalDocsUrl(String url) {
        try {
            new URL(url).toURI();
        } catch (URISyntaxException | MalformedURLException exception) {
            return false;
        }
        return true;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public static RestExternalDoc getFromIData(IData dataDoc) {

        RestExternalDoc restExternalDoc = null;
        if(dataDoc != null) {
            // Both values go through the two-argument constructor, so a missing or invalid url
            // entry throws instead of returning null.
            restExternalDoc = new RestExternalDoc(IDataUtil.getString(dataDoc.getCursor(), KEY_URL),
                    IDataUtil.getString(dataDoc.getCursor(), "description"));
            if(IDataUtil.get(dataDoc.getCursor(), "extensions") != null) {
                restExternalDoc.setExtentions(buildExtensionsMapFromIData(
                        IDataUtil.getIData(dataDoc.getCursor(), "extensions")));
            }
        }

        return restExternalDoc;
    }

    public void setFromData(IData idata) {
        if(idata == null) {
            return;
        }

        // If the url key is absent or empty, setUrl throws after the base fields have already been
        // read.
        super.setFromData(idata);
        IDataMap dataMap = new IDataMap(idata);
        setUrl(dataMap.getAsString(KEY_URL));
        setDescription(dataMap.getAsString("description"));
    }

    @Override
    public IData getAsData() {
        IData data = super.getAsData();
        IDataCursor cursor = data.getCursor();
        cursor.insertAfter(KEY_URL, url);
        cursor.insertAfter("description", description);

        cursor.destroy();
        return data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(100);
        builder.append("URL : ").append(url).append(" Description : ").append(description);
        return builder.toString();
    }

    @Override
    public Object clone() {
        RestExternalDoc restExternalDoc = null;
        try{
            // Object.clone copies field by field, so reference fields are shared with the
            // original; null is returned if cloning is refused.
            restExternalDoc = (RestExternalDoc)super.clone();

            return restExternalDoc;
        }catch(CloneNotSupportedException e){
            return null;
        }
    }
}
