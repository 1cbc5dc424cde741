package com.zallador.is.dynamicvariables;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Resolves dynamic variables ("$env{NAME}", "$secret{NAME}" and those of any other provider in the
 * {@link DynamicVariablesProviderRegistry}) and holds the template properties read by a
 * {@link DynamicVariablesTemplateReader}. The server creates one and puts it in the
 * {@link DynamicVariablesManagerHolder}, where the processors find it.
 */
public class DynamicVariablesManager implements IDynamicVariablesManager
{
    private final DynamicVariablesTemplateReader reader;

    /**
     * @param reader the template properties to work on (null for none)
     */
    public DynamicVariablesManager(DynamicVariablesTemplateReader reader)
    {
        this.reader = reader;
    }

    /** True when content holds the prefix of a registered provider. */
    public boolean containsDynamicVariable(String content)
    {
        if (content == null)
            return false;
        // A prefix found anywhere counts, even when no well-formed variable follows it.
        for (String prefix : DynamicVariablesProviderRegistry.instance().getDynamicVariablesPrefix())
            if (content.contains(prefix))
                return true;
        return false;
    }

    /** Lets every registered provider replace its variables in content. */
    public String replaceDynamicVariable(String content)
    {
        if (content == null)
            return null;
        String value = content;
        // The text passes through the providers one after another, so each provider sees the
        // replacements made before it.
        for (IDynamicVariablesProvider provider : DynamicVariablesProviderRegistry.instance().getProviders().values())
            if (value.contains(provider.getDynamicVariablePrefix()))
                value = provider.replaceDynamicVariable(value);
        return value;
    }

    /** Returns every variable looked up so far with its value, over all providers. */
    public Map<String, String> getDynamicVariables()
    {
        Map<String, String> all = new HashMap<String, String>();
        for (IDynamicVariablesProvider provider : DynamicVariablesProviderRegistry.instance().getProviders().values())
            all.putAll(provider.getDynamicVariables());
        return all;
    }

    /** Returns the template properties as read. */
    public Properties getOriginalProperties()
    {
        // The result is a new Properties each call, so changing it leaves the reader's properties
        // unchanged. With no reader it is empty.
        Properties p = new Properties();
        if (reader != null)
            p.putAll(reader.getProperties());
        return p;
    }

    public DynamicVariablesTemplateReader getDynamicVariablesTemplateReader()
    {
        return reader;
    }

    /** Returns the template properties with their dynamic variables replaced. */
    public Properties getTemplateProperties()
    {
        Properties p = getOriginalProperties();
        // stringPropertyNames is a snapshot, so setting properties inside the loop is allowed, and
        // only entries with String keys and values are replaced.
        for (String key : p.stringPropertyNames())
            p.setProperty(key, replaceDynamicVariable(p.getProperty(key)));
        return p;
    }
}
