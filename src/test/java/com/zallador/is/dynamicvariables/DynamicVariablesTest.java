/*
 * Resolves $env{...} placeholders in a properties template and checks how the results are grouped,
 * masked, listed and written into an existing configuration file. The template reader loads and
 * resolves the template. A DynamicVariablesManager wrapping the reader is put into a static
 * holder, which the static DynamicVariablesHelper methods read, so those calls must come after
 * setDynamicVariablesManager. The second test installs a manager with no reader, and placeholders
 * it cannot resolve stay as written.
 */
package com.zallador.is.dynamicvariables;

import static org.junit.jupiter.api.Assertions.*;

import com.zallador.is.dynamicvariables.processors.PropertiesDynamicVariablesProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job K7: dynamic variables in configuration templates. */
class DynamicVariablesTest
{
    @TempDir
    File tmp;

    /** An environment variable that is set, with a value that is plain text. */
    private static Map.Entry<String, String> someEnv()
    {
        // The first environment entry is used whose name has only letters and underscores and
        // whose value has only letters, digits and _/.:-, so the resolved value can be compared as
        // plain text.
        for (Map.Entry<String, String> e : System.getenv().entrySet())
            if (e.getKey().matches("[A-Za-z_]+") && e.getValue().matches("[A-Za-z0-9_/.:-]+"))
                return e;
        // The test cannot run without such a variable.
        throw new IllegalStateException("no usable environment variable");
    }

    @Test
    void k7TemplateValuesAreResolvedGroupedAndWrittenToConfigFiles() throws Exception
    {
        Map.Entry<String, String> env = someEnv();
        File template = new File(tmp, "application.properties");
        // The template holds one placeholder, a password entry, and a key with a doubled dot.
        Files.write(template.toPath(), ("jndi.alias1.url=$env{" + env.getKey() + "}/x\n"
            + "jndi.alias1.password=secret\nweird..name.key=v\n").getBytes(StandardCharsets.ISO_8859_1));
        DynamicVariablesTemplateReader reader = new DynamicVariablesTemplateReader(
            "K7_TEMPLATE_VARIABLE_NOT_SET", template, new File(tmp, "none.properties"));
        // processTemplate must return true before the manager is built from the reader.
        assertTrue(reader.processTemplate());
        DynamicVariablesManager manager = new DynamicVariablesManager(reader);
        DynamicVariablesManagerHolder.setDynamicVariablesManager(manager);

        // The first single dot separates the group from the key, and a doubled dot stands for one
        // literal dot in the group name.
        Map<String, Properties> groups = DynamicVariablesHelper.groupProperties(manager.getTemplateProperties());
        // jndi.alias1.url goes to group jndi under the key alias1.url, with the placeholder
        // resolved.
        assertEquals(env.getValue() + "/x", groups.get("jndi").getProperty("alias1.url"));
        // weird..name.key goes to group weird.name under the key key.
        assertEquals("v", groups.get("weird.name").getProperty("key"));
        // maskProperties replaces the password entry's value with PASSWORD_MASK.
        assertEquals(DynamicVariablesHelper.PASSWORD_MASK,
            DynamicVariablesHelper.maskProperties(reader.getProperties()).getProperty("jndi.alias1.password"));
        // getDynamicVariables maps each resolved variable name to its value, here the one
        // environment variable that was used.
        assertEquals(env.getValue(), DynamicVariablesHelper.getDynamicVariables().get(env.getKey()));

        File cfg = new File(tmp, "jndi.cnf");
        // The existing file has a url that must be replaced and an entry b that must be kept.
        Files.write(cfg.toPath(), "url=old\nb=keep\n".getBytes(StandardCharsets.ISO_8859_1));
        // The anonymous processor has type jndi, and its process writes the given properties into
        // cfg through processProperties.
        PropertiesDynamicVariablesProcessor processor = new PropertiesDynamicVariablesProcessor()
        {
            public String getType() { return "jndi"; }
            public void process(Properties p) throws DynamicVariablesException { processProperties(cfg, p); }
        };
        Properties dyn = new Properties();
        // The placeholder is passed unresolved; the saved file shows that processProperties
        // resolves it while writing.
        dyn.setProperty("url", "$env{" + env.getKey() + "}/x");
        processor.process(dyn);
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(cfg))
        {
            saved.load(in);
        }
        assertEquals(env.getValue() + "/x", saved.getProperty("url"));
        assertEquals("keep", saved.getProperty("b"));
        String text = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.ISO_8859_1);
        // The raw text shows that the updated url now comes after the kept entry b, although the
        // file first had url before b.
        assertTrue(text.indexOf("b=") < text.indexOf("url="), text);
    }

    @Test
    void unresolvableVariablesStayAsWritten()
    {
        // The helper calls below reach this manager, built with a null reader, through the holder.
        DynamicVariablesManagerHolder.setDynamicVariablesManager(new DynamicVariablesManager(null));
        String s = "a $env{K7_NOT_DEFINED_ANYWHERE} b $secret{K7_NO_SECRET}";
        // Neither an unknown environment variable nor an unknown secret is replaced, so the whole
        // string comes back unchanged.
        assertEquals(s, DynamicVariablesHelper.replaceDynamicVariable(s));
        // Text without placeholders is returned as it is.
        assertEquals("plain", DynamicVariablesHelper.replaceDynamicVariable("plain"));
    }
}
