package com.zallador.is.log;

/**
 * Class to represent a message
 */
public class Message {

    private final MessageID id;

    private final String text;

    public Message(MessageID id, String text) {
        this.id = id;
        this.text = text;
    }

    public MessageID getID() {
        return id;
    }

    /**
     * Gets the component name associated to the message ID
     * @return
     */
    public String getComponent() {
        return id.getComponent();
    }

    /**
     * Gets the major value or column associated to the message ID
     * @return
     */
    public int getMajor() {
        return id.getMajor();
    }

    /**
     * Gets the minor value or column associated to the message ID
     * @return
     */
    public int getMinor() {
        return id.getMinor();
    }

    /**
     * Gets the major and minor values associated to the ID
     * @return
     */
    public String getMajorMinor() {
        // For major 3 and minor 12 this yields "3.12".
        return String.valueOf(getMajor()) + "." + getMinor();
    }

    public String getText() {
        return text;
    }

    public void logAsCritical(Object... text) {
        Log.critical(this, text);
    }

    public void logAsError(Object... text) {
        Log.error(this, text);
    }

    public void logAsWarn(Object... text) {
        Log.warn(this, text);
    }

    /**
     * The method name is kept as it stands because callers bind to it.
     */
    public void logtAsInfo(Object... text) {
        Log.info(this, text);
    }

    public void logAsDebug(Object... text) {
        Log.debug(this, text);
    }

}
