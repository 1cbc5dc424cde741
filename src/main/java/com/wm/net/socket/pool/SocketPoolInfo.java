package com.wm.net.socket.pool;

/**
 * Snapshot of one pooled socket: its local and remote address and port, and whether it was
 * connected when the snapshot was taken.
 */
public class SocketPoolInfo
{
    private String srcIP;
    private String srcPort;
    private String destIP;
    private String destPort;
    private boolean connected;

    public String getSrcIP()
    {
        return srcIP;
    }

    public void setSrcIP(String srcIP)
    {
        this.srcIP = srcIP;
    }

    public String getSrcPort()
    {
        return srcPort;
    }

    public void setSrcPort(String srcPort)
    {
        this.srcPort = srcPort;
    }

    public String getDestIP()
    {
        return destIP;
    }

    public void setDestIP(String destIP)
    {
        this.destIP = destIP;
    }

    public String getDestPort()
    {
        return destPort;
    }

    public void setDestPort(String destPort)
    {
        this.destPort = destPort;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public void setConnected(boolean connected)
    {
        this.connected = connected;
    }
}
