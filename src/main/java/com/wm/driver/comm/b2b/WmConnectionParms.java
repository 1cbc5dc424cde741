package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.comm.LinkParameters;

/**
 * The settings of a connection to a server: what the server told about itself when the
 * connection was made (for example "$version") and the parameters of the link (host, port,
 * user, secure, locale).
 */
public class WmConnectionParms
{
    private final LinkParameters linkInfo;
    private final IData serverInfo;

    public WmConnectionParms(LinkParameters linkInfo, IData serverInfo)
    {
        this.linkInfo = linkInfo;
        this.serverInfo = serverInfo;
    }

    /**
     * Returns the named setting as text, or dflt when there is none: what the server told
     * first, then the link's host, port, user, secure and locale.
     */
    public String getArg(String name, String dflt)
    {
        if (serverInfo != null) {
            IDataCursor c = serverInfo.getCursor();
            try {
                // A value from the server wins over a link parameter of the same name. A key
                // present with a null value falls through to the link.
                if (c.first(name) && c.getValue() != null)
                    return c.getValue().toString();
            } finally {
                c.destroy();
            }
        }
        if (linkInfo != null) {
            switch (name) {
            case "host":
                return linkInfo.getHost();
            case "port":
                // Port and secure are always turned into text, so they never give dflt.
                return Integer.toString(linkInfo.getPort());
            case "user":
                // Only user falls back to dflt; host and locale may come back null.
                return (linkInfo.getUser() == null) ? dflt : linkInfo.getUser();
            case "secure":
                return Boolean.toString(linkInfo.isSecure());
            case "locale":
                return linkInfo.getLocale();
            default:
                break;
            }
        }
        return dflt;
    }
}
