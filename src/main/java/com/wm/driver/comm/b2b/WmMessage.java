package com.wm.driver.comm.b2b;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.io.comm.CommException;

/**
 * A message of the message layer, exchanged with a server over a link. It is kept as one IData,
 * the envelope, which is what travels: ID (the message's id), CORRELATION_ID (for a reply, the
 * id of the request it answers), SERVICE ("folder:service" the message is for), TYPE (a
 * request expecting a reply, or a reply), BODY (the data) and, in a reply
 * the remote end could not serve, ERROR (its message and errorType). A failure of the link
 * itself is attached to the reply with setError and does not travel.
 */
public class WmMessage
{
    public static final String ID = "ID";
    public static final String CORRELATION_ID = "CORRELATION_ID";
    public static final String SERVICE = "SERVICE";
    public static final String TYPE = "TYPE";
    public static final String BODY = "BODY";
    public static final String PROPERTIES = "PROPERTIES";
    public static final String ERROR = "ERROR";

    /** A reply to a request. */
    public static final int TYPE_REPLY = 2;
    /** A request that expects a reply. */
    public static final int TYPE_REQUEST = 3;

    /**
     * Never null after construction.
     */
    protected final IData envelope;
    /**
     * Kept outside the envelope, so it does not travel with the message.
     */
    private CommException error;

    protected WmMessage(IData envelope)
    {
        // A fresh IData stands in for a null envelope, so fill and get always have one to work on.
        this.envelope = (envelope == null) ? IDataFactory.create() : envelope;
    }

    /**
     * Creates a message.
     *
     * @param id the message's id
     * @param service "folder:service" the message is for
     * @param body the data, may be null
     * @param correlationId the id of the message this one answers, null for none
     * @param type TYPE_REQUEST or TYPE_REPLY
     * @param properties further settings for the remote end, may be null
     */
    public static WmMessage createMessage(String id, String service, IData body, String correlationId, int type, IData properties)
    {
        WmMessage msg = new WmMessage(null);
        msg.fill(id, service, body, correlationId, type, properties);
        return msg;
    }

    /**
     * Wraps an envelope that arrived, such as a reply.
     */
    public static WmMessage createMessage(IData envelope)
    {
        return new WmMessage(envelope);
    }

    /**
     * Creates the reply to msg, carrying body.
     */
    public static WmMessage createCorelatedMessage(WmMessage msg, IData body)
    {
        WmMessage reply = new WmMessage(null);
        // The reply takes msg's service, and msg's id as its correlation id. A null msg gives a
        // reply with a null service and no correlation id.
        reply.fill(com.wm.util.text.UUID.generate(), msg == null ? null : msg.getService(), body,
                msg == null ? null : msg.getId(), TYPE_REPLY, null);
        return reply;
    }

    /**
     * Throws the error the remote end reported in the reply, if any.
     */
    public static void checkForError(WmMessage reply) throws CommException
    {
        if (reply == null)
            throw new CommException("No reply");
        // ERROR must hold an IData, or this cast throws a ClassCastException.
        IData err = (IData) reply.get(ERROR);
        if (err != null) {
            IDataCursor c = err.getCursor();
            // A missing message reads "Remote error". With errorType "T" and message "m" the text
            // is "T: m".
            String message = c.first("message") ? String.valueOf(c.getValue()) : "Remote error";
            String type = c.first("errorType") ? String.valueOf(c.getValue()) : null;
            c.destroy();
            throw new CommException(type == null ? message : type + ": " + message);
        }
    }

    protected void fill(String id, String service, IData body, String correlationId, int type, IData properties)
    {
        IDataCursor c = envelope.getCursor();
        // Entries are appended after any already there. fill does not check existing keys, so a
        // second call adds duplicates and get reads the first ones.
        c.last();
        c.insertAfter(ID, id);
        if (correlationId != null)
            c.insertAfter(CORRELATION_ID, correlationId);
        c.insertAfter(SERVICE, service);
        c.insertAfter(TYPE, Integer.valueOf(type));
        // A null body becomes an empty IData, so getData on a message built here is never null.
        c.insertAfter(BODY, (body == null) ? IDataFactory.create() : body);
        if (properties != null)
            c.insertAfter(PROPERTIES, properties);
        c.destroy();
    }

    private Object get(String key)
    {
        IDataCursor c = envelope.getCursor();
        try {
            // With repeated keys, only the first entry is read.
            return c.first(key) ? c.getValue() : null;
        } finally {
            c.destroy();
        }
    }

    /** Returns the envelope, the data that travels. */
    public IData getIData()
    {
        return envelope;
    }

    /** Returns the body. */
    public IData getData()
    {
        Object body = get(BODY);
        // A body that is not an IData reads as null.
        return (body instanceof IData) ? (IData) body : null;
    }

    public String getId()
    {
        Object id = get(ID);
        return (id == null) ? null : id.toString();
    }

    public String getCorrelationId()
    {
        Object id = get(CORRELATION_ID);
        return (id == null) ? null : id.toString();
    }

    public String getService()
    {
        Object s = get(SERVICE);
        return (s == null) ? null : s.toString();
    }

    /**
     * Returns the failure of the link attached to this message, or null.
     */
    public CommException getError()
    {
        return error;
    }

    public void setError(CommException error)
    {
        this.error = error;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "[id=" + getId() + ", service=" + getService()
                + (getCorrelationId() == null ? "" : ", replyTo=" + getCorrelationId()) + "]";
    }
}
