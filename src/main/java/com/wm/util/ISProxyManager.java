package com.wm.util;

import java.util.StringTokenizer;

/**
 * The proxy server aliases known to the server. Each alias is described by settings (see
 * {@link Config}): "watt.net.proxy.aliases" lists the aliases, separated by commas, and
 * "watt.net.proxy.&lt;alias&gt;." followed by protocol (http, https, ftp or socks), host, port,
 * username, password, status (Enabled or Disabled, default Enabled), isDefault (Y or N, default N),
 * ftpType and socksVersion gives its details.
 */
public final class ISProxyManager
{
    /** Setting that lists the proxy aliases. */
    private static final String ALIASES = "watt.net.proxy.aliases";
    private static final String PREFIX = "watt.net.proxy.";
    private static final String HANDLE_PREFIX = "wm.is.admin.proxy.";

    private ISProxyManager()
    {
    }

    private static String setting(String alias, String field)
    {
        return Config.getProperty(PREFIX + alias + "." + field);
    }

    /**
     * Returns the details of every alias, keyed by alias, or null when no alias is defined.
     */
    public static Values getProxyServers()
    {
        String list = Config.getProperty(ALIASES);
        if (list == null)
            return null;
        Values all = new Values();
        // Commas and spaces both separate aliases, so "a, b" and "a,b" give a and b, and empty
        // entries are skipped.
        StringTokenizer st = new StringTokenizer(list, ", ");
        while (st.hasMoreTokens())
        {
            String alias = st.nextToken();
            Values details = getProxyDetails(alias);
            // Aliases without a host are left out. When none has a host, the result is null rather
            // than empty.
            if (details != null)
                all.put(alias, details);
        }
        return all.size() == 0 ? null : all;
    }

    /**
     * Returns the details of alias (proxyAlias, protocol, host, port as an Integer, username,
     * handle, status, isDefault, ftpType, socksVersion), or null when the alias has no host.
     */
    public static Values getProxyDetails(String alias)
    {
        if (alias == null)
            return null;
        // The host is the only required setting.
        String host = setting(alias, "host");
        if (host == null)
            return null;
        Values v = new Values();
        v.put("proxyAlias", alias);
        // The default comes first in this overload, so the protocol defaults to http.
        v.put("protocol", Config.getProperty("http", PREFIX + alias + ".protocol"));
        v.put("host", host);
        String port = setting(alias, "port");
        if (port != null)
        {
            try
            {
                // The port is trimmed and stored as an Integer.
                v.put("port", Integer.valueOf(port.trim()));
            }
            catch (NumberFormatException nfe)
            {
                // an unusable port counts as none, so the protocol's default applies
            }
        }
        if (setting(alias, "username") != null)
            v.put("username", setting(alias, "username"));
        // The details carry only the handle, never the password. getProxyPassword resolves it.
        v.put("handle", getPasswordHandle(alias));
        v.put("status", Config.getProperty("Enabled", PREFIX + alias + ".status"));
        v.put("isDefault", Config.getProperty("N", PREFIX + alias + ".isDefault"));
        if (setting(alias, "ftpType") != null)
            v.put("ftpType", setting(alias, "ftpType"));
        if (setting(alias, "socksVersion") != null)
            v.put("socksVersion", setting(alias, "socksVersion"));
        return v;
    }

    /** Returns the handle under which the password of alias is kept. */
    public static String getPasswordHandle(String alias)
    {
        // For example, alias p1 gives handle wm.is.admin.proxy.p1.
        return alias == null ? null : HANDLE_PREFIX + alias;
    }

    /** Returns the password kept under handle, or null when there is none. */
    public static String getProxyPassword(String handle)
    {
        // Only handles with the prefix are accepted. The prefix is stripped to get the alias back,
        // and its password setting is read.
        if (handle == null || !handle.startsWith(HANDLE_PREFIX))
            return null;
        return setting(handle.substring(HANDLE_PREFIX.length()), "password");
    }
}
