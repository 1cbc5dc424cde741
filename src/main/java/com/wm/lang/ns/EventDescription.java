package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * The event settings of a publishable document type: which of its fields carries the event id
 * and which carries the event time (paths such as "header/id"), as the Annotation class edits
 * them. A record with an event description is publishable.
 */
public class EventDescription {

    /**
     * These keys are shared by the constructor and getAsData; they are the saved format.
     */
    static final String KEY_EVENT_ID = "eventId";
    static final String KEY_EVENT_TIME = "eventTime";

    private String eventId;
    private String eventTime;

    public EventDescription(IData data) {
        // A null IData leaves both paths null.
        if (data != null) {
            IDataCursor c = data.getCursor();
            eventId = IDataUtil.getString(c, KEY_EVENT_ID);
            eventTime = IDataUtil.getString(c, KEY_EVENT_TIME);
            c.destroy();
        }
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public IData getAsData() {
        IData d = IDataFactory.create();
        IDataCursor c = d.getCursor();
        // Both keys are written even when a path is null.
        c.insertAfter(KEY_EVENT_ID, eventId);
        c.insertAfter(KEY_EVENT_TIME, eventTime);
        c.destroy();
        return d;
    }
}
