package com.wm.soap.coder;

/**
 * A coder that turns values of one Java class into the text of a simple SOAP type and back.
 */
public interface ISimpleTypeCoder
{
    /**
     * Returns the text for a value.
     */
    public String encode(Object data);

    /**
     * Returns the value for a text.
     */
    public Object decode(String data);
}
