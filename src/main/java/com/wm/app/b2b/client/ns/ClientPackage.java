package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSPackage;

/**
 * A package of the server as the client sees it: its name and whether it is enabled.
 */
public class ClientPackage extends NSPackage {

    private final boolean enabled;

    public ClientPackage(String name, boolean enabled) {
        super(name);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
