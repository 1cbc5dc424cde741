package com.wm.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;

/** ISProxy.
 */
public class ISProxy extends Proxy {

    private String alias;
    private String protocol;
    private String username;
    private String password;
    private boolean enabled;
    private String ftpType;
    private String socksVersion;

    /** ISProxy.
     *
     * @param type
     * @param sa
     */
    public ISProxy(Type type, SocketAddress sa) {
        super(type, sa);
    }

    /** ISProxy.
     *
     * @param type type
     * @param sa sock address
     * @param protocol protocol
     * @param username user
     * @param password password
     * @param ftpType ftp type
     * @param socksVersion socks version
     * @param enabled enabled
     */
    public ISProxy(Type type, SocketAddress sa, String protocol, String username, String password, String ftpType, String socksVersion, boolean enabled) {
        super(type, sa);
        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.enabled = enabled;
        this.ftpType = ftpType;
        this.socksVersion = socksVersion;
    }

    /** ISProxy.
     *
     * @param alias alias
     * @param type type
     * @param sa sock address
     * @param protocol protocol
     * @param username user
     * @param password password
     * @param ftpType ftp type
     * @param socksVersion socks version
     * @param enabled enabled
     */
    public ISProxy(String alias, Type type, SocketAddress sa, String protocol, String username, String password, String ftpType, String socksVersion, boolean enabled) {
        super(type, sa);
        this.alias = alias;
        this.protocol = protocol;
        this.username = username;
        this.password = password;
        this.enabled = enabled;
        this.ftpType = ftpType;
        this.socksVersion = socksVersion;
    }

    public String getSocksVersion() {
        return socksVersion;
    }

    public String getFTPType(){
        return ftpType;
    }

    public String getProtocol(){
        return protocol;
    }

    public String getUsername(){
        return username;
    }

    public String getPassword(){
        return password;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public String getAlias(){
        return alias;
    }

    /**
     * The alias is the only field that can change after construction.
     */
    public void setAlias(String alias){
        this.alias = alias;
    }

    /**
     * Both lookups cast the address to InetSocketAddress, so a proxy built with another
     * SocketAddress type throws ClassCastException here.
     */
    public String getHostName(){
        return ((InetSocketAddress) super.address()).getHostName();
    }

    public int getPort(){
        return ((InetSocketAddress) super.address()).getPort();
    }
}
