/*
 * Holds one OpenAPI server entry, a required url plus an optional map of named ServerVariable
 * objects, and converts it to and from an IData document. getAsData writes the url under "url" and
 * the variables under ServerVariable.KEY, and setFromData reads the same keys back, so the two
 * form a round trip. The static helpers apply these conversions across lists of servers.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class used to represent OpenAPI Server object
 */
public class Server extends BaseModel {

    public static final String KEY = "servers";
    public static final String URL_KEY = "url";
    private String url;
    private Map<String, ServerVariable> variables;

    /**
     * Constructor for Server object
     */
    public Server(String url) throws ServiceException {
        this(url, null);
    }

    /**
     * Constructor for Server object
     */
    public Server(String url, Map<String, ServerVariable> variables) throws ServiceException {
        // Only the url is required; a null one raises bundle message 101 naming "Server", while
        // variables may be null and stay null until one is added.
        if (url == null) {
            throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{"Server"});
        }
        this.url = url;
        this.variables = variables;
    }

    /**
     * Create an instance from backing IData document
     */
    public Server(IData values) {
        // A null document makes setFromData return at once, so this path can leave url null,
        // unlike the checked constructors.
        setFromData(values);
    }

    @Override
    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor cursor = values.getCursor();
        cursor.insertAfter(URL_KEY, this.url);
        // The variables key is written only when a map is set, so reading the document back finds
        // no key and leaves variables null rather than an empty map.
        if (variables != null) {
            cursor.insertAfter(ServerVariable.KEY, ServerVariable.getVariableMapAsIData(this.variables));
        }
        return values;
    }

    @Override
    public void setFromData(IData values) {
        if (values == null) {
            return;
        }
        super.setFromData(values);
        this.url = IDataUtil.getString(values.getCursor(), URL_KEY);
        this.variables = ServerVariable.buildVariableMapFromIData(
                IDataUtil.getIData(values.getCursor(), ServerVariable.KEY));
    }

    /**
     * This static method able to create IData array from given Server object list
     */
    public static IData[] getServerListAsIData(List<Server> servers) {
        // The array is sized from the list and filled in iteration order; a null list or a null
        // element throws NullPointerException.
        IData[] pairs = new IData[servers.size()];
        int i = 0;
        for (Server server: servers) {
            pairs[i] = server.getAsData();
            i++;
        }
        return pairs;
    }

    /**
     * This static method able to create a list of Server objects from IData Array
     */
    public static List<Server> buildServerListFromIData(IData[] servers) {
        List<Server> tags = new ArrayList<>();
        for (IData server: servers) {
            tags.add(new Server(server));
        }
        return tags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, ServerVariable> getVariables() {
        return variables;
    }

    public void setVariables(Map<String, ServerVariable> variables) {
        this.variables = variables;
    }

    /**
     * The map is created lazily as a HashMap on first add, and keys already present are replaced
     * by the incoming entries.
     */
    public void addVariables(Map<String, ServerVariable> variables) {
        if (this.variables == null) {
            this.variables = new HashMap<>();
        }
        this.variables.putAll(variables);
    }

    public void addVariable(String key, ServerVariable variable) {
        if (variables == null) {
            this.variables = new HashMap<>();
        }
        this.variables.put(key, variable);
    }
}
