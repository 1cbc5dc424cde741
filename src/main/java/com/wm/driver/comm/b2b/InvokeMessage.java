package com.wm.driver.comm.b2b;

import com.wm.data.IData;

/**
 * A request that invokes a service of the remote end: SERVICE names it and BODY is its input;
 * the reply's BODY is its output.
 */
public class InvokeMessage extends WmMessage
{
    protected InvokeMessage()
    {
        // Null makes the base class create a fresh envelope for fill to populate. Being protected,
        // messages come from createMessage.
        super(null);
    }

    /**
     * Creates the invocation of service with the input body; see WmMessage.createMessage.
     */
    public static WmMessage createMessage(String id, String service, IData body, String correlationId, int type, IData properties)
    {
        InvokeMessage msg = new InvokeMessage();
        msg.fill(id, service, body, correlationId, type, properties);
        return msg;
    }
}
