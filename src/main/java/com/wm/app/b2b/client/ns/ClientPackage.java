package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSPackage;

/**
 * A package of the server as the client sees it: known by its name only.
 */
public class ClientPackage extends NSPackage {

    /**
     * Only the name is kept; NSQuery makes a new instance each time it lists the packages.
     */
    public ClientPackage(String name) {
        super(name);
    }
}
