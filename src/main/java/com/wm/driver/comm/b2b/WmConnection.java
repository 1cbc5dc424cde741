package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.http.SessionHTTPLink;
import com.wm.io.comm.CommException;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

/**
 * A connection to a server on the message layer: a session link (SessionHTTPLink) that is
 * kept alive, over which services are invoked with InvokeMessages. Its settings, including
 * what the server told about itself, are in getConnectionParms.
 */
public class WmConnection
{
    private final SessionHTTPLink link;
    private final WmConnectionParms parms;

    /**
     * Connects to the server the parameters name.
     */
    public WmConnection(LinkParameters linkInfo) throws CommException
    {
        link = new SessionHTTPLink(linkInfo);
        // Built after the link exists, because it holds what the server reported when the link was
        // made.
        parms = new WmConnectionParms(linkInfo, link.getEndPointInfo());
    }

    public WmConnectionParms getConnectionParms()
    {
        return parms;
    }

    /**
     * Invokes the service ifc:svc with the input and returns its output. A failure of the link
     * or of the service is thrown as a ServiceException.
     */
    public IData invoke(String ifc, String svc, IData input) throws ServiceException
    {
        // Each call gets a fresh id, and the service is named "ifc:svc". No correlation id or
        // properties are sent.
        WmMessage request = InvokeMessage.createMessage(UUID.generate(), ifc + ":" + svc, input, null, WmMessage.TYPE_REQUEST, null);
        try {
            return link.request(request).getData();
        } catch (CommException e) {
            // Only a CommException from the link is converted. initCause keeps the link failure
            // and its stack trace.
            ServiceException se = new ServiceException(e.getMessage());
            se.initCause(e);
            throw se;
        }
    }

    /**
     * Ends the session with the server.
     */
    public void disconnect()
    {
        link.disconnect();
    }
}
