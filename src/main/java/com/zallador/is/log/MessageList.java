/*
 * Collects Message objects in insertion order, each keyed by a MessageID of product, major and
 * minor. It turns them into Object[][] rows of key and text: message rows use major.minor as the
 * key, and exception rows use only the minor number.
 */
package com.zallador.is.log;

import java.util.ArrayList;
import java.util.List;

/**
 * List of standardized messages. 
 */
public class MessageList {

    private final List<Message> messages = new ArrayList<>();

    public List<Message> getMessages() {
        // Returns a copy, so changes by the caller never reach the internal list.
        return new ArrayList<>(messages);
    }

    public Message addMessage(String product, int major, int minor, String text) {
        Message msg = new Message(new MessageID(product, major, minor), text);
        messages.add(msg);
        return msg;
    }

    public Message addMessage(String id, String text) {
        // The id needs three dot-separated fields, so "ABC.12.5" gives product ABC, major 12 and
        // minor 5. Fewer fields throw ArrayIndexOutOfBoundsException, and non-numeric fields throw
        // NumberFormatException.
        String[] components = id.split("\\.");
        String product = components[0];
        String majorStr = components[1];
        String minorStr = components[2];
        return addMessage(product, Integer.valueOf(majorStr), Integer.valueOf(minorStr), text);
    }

    public Object[][] toMessageContents() {
        return toContents(true);
    }

    public Object[][] toExceptionContents() {
        return toContents(false);
    }

    private Object[][] toContents(boolean includeMajor) {
        List<Object[]> contents = new ArrayList<>();
        for (Message msg : messages) {
            Object[] msgKeyText = toKeyAndText(msg, includeMajor);
            contents.add(msgKeyText);
        }
        return contents.toArray(new Object[contents.size()][]);
    }

    private Object[] toKeyAndText(Message msg, boolean includeMajor) {
        MessageID id = msg.getID();
        StringBuilder sb = new StringBuilder();
        if (includeMajor) {
            int major = id.getMajor();
            sb.append(major).append('.');
        }
        // For major 12 and minor 5 the key is "12.5" when includeMajor is set, and "5" otherwise.
        sb.append(String.valueOf(id.getMinor()));
        return new Object[] { sb.toString(), msg.getText() };
    }
}
