/*
 * Holds one OpenAPI server variable, a required default value and an optional list of allowed
 * values, and converts it to and from an IData document under the keys "_default" and "_enum". The
 * static helpers map a name-to-variable Map onto an IData whose keys are the variable names and
 * whose values are each variable's own document, which is how Server stores its variables.
 */
package com.wm.lang.ns.openapi.models;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.rest.resources.RESTV2Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * This class used to represent OpenAPI ServerVariable object
 */
public class ServerVariable extends BaseModel {

    public static final String KEY = "variables";
    private static final String DEFAULT_KEY = "_default";
    private static final String ENUM_KEY = "_enum";

    private String _default;
    private List<String> _enum;

    /**
     * Constructor for ServerVariable object
     */
    public ServerVariable(String _default) throws ServiceException {
        this(_default, null);
    }

    /**
     * Constructor for ServerVariable object
     */
    public ServerVariable(String _default, List<String> _enum) throws ServiceException {
        // Only the default is required; a null one raises bundle message 101 naming
        // "ServerVariable".
        if (_default == null) {
            throw new ServiceException(RESTV2Bundle.class, "101", null, new Object[]{"ServerVariable"});
        }
        this._default = _default;
        this._enum = _enum;
    }

    /**
     * Create an instance from backing IData document
     */
    public ServerVariable(IData values) {
        setFromData(values);
    }

    @Override
    public IData getAsData() {
        IData values = super.getAsData();
        IDataCursor cursor = values.getCursor();
        cursor.insertAfter(DEFAULT_KEY, this._default);
        // The list is written as a String array, and only when set, so a later read finds no key
        // and keeps _enum null.
        if (_enum != null) {
            cursor.insertAfter(ENUM_KEY, this._enum.toArray(new String[0]));
        }
        return values;
    }

    @Override
    public void setFromData(IData values) {
        if (values == null) {
            return;
        }
        super.setFromData(values);
        this._default = IDataUtil.getString(values.getCursor(), DEFAULT_KEY);
        String[] enums = IDataUtil.getStringArray(values.getCursor(), ENUM_KEY);
        // A missing array leaves _enum as it was, while a present one is copied into a new list.
        if (enums != null) {
            this._enum = Arrays.stream(enums).collect(Collectors.toList());
        }
    }

    /**
     * Create a IData document from given Map of ServerVariable Object
     */
    public static IData getVariableMapAsIData(Map<String, ServerVariable> variables) {
        IData pairs = IDataFactory.create();
        IDataCursor cursor = pairs.getCursor();
        // A null map gives an empty document, not null, and each entry is written as a nested
        // document under the variable's name.
        if (variables != null) {
            for (Map.Entry<String, ServerVariable> entry : variables.entrySet()) {
                cursor.insertAfter(entry.getKey(), entry.getValue().getAsData());
            }
        }
        return pairs;
    }

    /**
     * Create a Map containing ServerVariable Objects from given IData document
     */
    public static Map<String, ServerVariable> buildVariableMapFromIData(IData variables) {
        if (variables == null) {
            return null;
        }
        Map<String, ServerVariable> map = new HashMap<>();
        IDataCursor cursor = variables.getCursor();
        // Every value must be an IData document or the cast throws ClassCastException; a repeated
        // key keeps the last value read.
        while (cursor.next()) {
            map.put(cursor.getKey(), new ServerVariable((IData) cursor.getValue()));
        }
        return map;
    }

    public String getDefault() {
        return _default;
    }

    public void setDefault(String _default) {
        this._default = _default;
    }

    public List<String> getEnum() {
        return _enum;
    }

    public void setEnum(List<String> _enum) {
        this._enum = _enum;
    }

    /**
     * The list is created lazily as an ArrayList, so additions work on a variable built with no
     * enum.
     */
    public void addEnum(List<String> _enum) {
        if (this._enum == null) {
            this._enum = new ArrayList<>();
        }
        this._enum.addAll(_enum);
    }

    public void addEnum(String _enum) {
        if (this._enum == null) {
            this._enum = new ArrayList<>();
        }
        this._enum.add(_enum);
    }
}
