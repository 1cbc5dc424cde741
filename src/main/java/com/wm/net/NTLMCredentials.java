package com.wm.net;

/**
 * The account an NTLM handshake authenticates: user name, password, domain (empty for a local
 * account) and the name of this workstation.
 */
public class NTLMCredentials
{
    /**
     * Null until set; unlike domain and workstation, it is not defaulted to empty.
     */
    private String username;
    private String password;
    private String domain = "";
    private String workstation = "";

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getDomain()
    {
        return domain;
    }

    public void setDomain(String domain)
    {
        // A null domain is stored as empty, so getDomain never returns null; empty means a local
        // account.
        this.domain = (domain == null) ? "" : domain;
    }

    public String getWorkstation()
    {
        return workstation;
    }

    public void setWorkstation(String workstation)
    {
        // Null becomes empty here as well, so getWorkstation never returns null.
        this.workstation = (workstation == null) ? "" : workstation;
    }
}
