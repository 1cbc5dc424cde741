package com.wm.net.resources;

/**
 * English messages of ServerListenerExceptionBundle; the same keys and texts, for callers that
 * name the English bundle directly.
 */
public class ServerListenerExceptionBundle_en extends ServerListenerExceptionBundle
{
}
