package com.wm.net;

import com.wm.util.lifecycle.LifecycleListener;

import java.io.IOException;
import java.net.Socket;

/**
 * Registered while a NetURLConnection waits for its reply: when the lifecycle of the calling
 * thread ends (its service is cancelled or times out), the socket is closed so the blocked read
 * returns at once with an exception.
 */
public class NetURLConnectionLifecycleListener implements LifecycleListener
{
    private final Socket socket;

    public NetURLConnectionLifecycleListener(Socket socket)
    {
        this.socket = socket;
    }

    /**
     * The reason is not used. A null or already closed socket is left alone, so a second call does
     * nothing.
     */
    public void terminate(String reason)
    {
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                // the socket is unusable either way
            }
        }
    }
}
