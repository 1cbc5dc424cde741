/*
 * Runs a single daemon thread that periodically sweeps SocketFactoryManager's shared factory map,
 * removing entries whose wrapper reports itself expired. The sweep interval comes from
 * watt.net.client.SSLSessionTimeout, read once when the singleton is built. getInstance does not
 * start the thread, so it only runs after start is called on it.
 */
package com.wm.net.socket.pool;

import com.wm.net.socket.pool.SocketFactoryManager.SocketFactoryWrapper;
import com.wm.util.Config;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * SocketFactoryMonitor is a daemon thread that will run once every watt.net.client.SSLSessionTimeout seconds
 * (300 seconds if not set) and removes the expired factories. 
 * 
 * Note: SocketFactoryManager will issue a new factory if an entry is not found in the pool or if an
 * entry is found and got expired.
 */
public class SocketFactoryMonitor extends Thread {

    private static SocketFactoryMonitor instance = new SocketFactoryMonitor();
    
    /**
     * Seconds between sweeps; 0 or less turns sweeping off while the thread still wakes every 300
     * seconds.
     */
    private int sslSessionTimeout = 0;

    private SocketFactoryMonitor(){
        super("SocketFactory Monitor");
        sslSessionTimeout = Config.getIntProperty(0, "watt.net.client.SSLSessionTimeout");
        setDaemon(true);
    }

    public static SocketFactoryMonitor getInstance() {
        return instance;
    }

    public void run() {
        
        while (!isInterrupted()) {
            try {
                long sleep = 300;
                // For example a setting of 60 sleeps 60,000 ms per cycle, while 0 sleeps 300,000
                // ms and then skips the sweep.
                if(sslSessionTimeout > 0) sleep = sslSessionTimeout;
                sleep(sleep * 1000);               
                
                Map<String, SocketFactoryWrapper> factories = SocketFactoryManager.getInstance().getFactories();
                
                if(sslSessionTimeout > 0 && !factories.isEmpty()) {
                    debug("Running Socket Factory sweeper, before clean up the number entries -- " + factories.size());
                    // The map is a ConcurrentHashMap, so removing through its iterator can run
                    // alongside SocketFactoryManager's gets and puts without a
                    // ConcurrentModificationException.
                    for(Iterator<Map.Entry<String, SocketFactoryWrapper>> itr = factories.entrySet().iterator();itr.hasNext();) {
                        Entry<String, SocketFactoryWrapper> entry = itr.next();
                        if(entry.getValue().isExpired()) {
                            itr.remove();
                        }
                    }
                    
                    debug("After clean up the number entries -- " + factories.size());
                }
            } catch(InterruptedException e) {
                debug("Interrupted");
                break;
            } catch (Exception e) {
                debug("Exception:");
                debug(stackTraceToString(e));
            }
        }
    }

    /**
     * Messages appear only when SocketPoolManager.DEBUG is set.
     */
    private void debug(String message){
        if(!SocketPoolManager.DEBUG){
            return;
        }
        SocketPoolManager.log("SocketFactoryMonitor :: "+message);
    }

    private static String stackTraceToString(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }
}
