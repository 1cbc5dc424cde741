package com.wm.soap.coder;

/**
 * Marks a coder that turns values of one Java class into the text of a simple SOAP type and back
 * (encode, decode).
 */
public interface ISimpleTypeCoder
{
}
