package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.util.Values;

/**
 * A service node read from (or made for) the server through NSQuery. Invoking it runs the service
 * on the server.
 */
public class ClientService extends NSService {

    public ClientService(NSQuery ns, NSPackage pkg, NSName name, NSServiceType type) {
        super(ns, pkg, name, type);
    }

    public ClientService(NSQuery ns, IData data) {
        super(ns, data);
    }

    @Override
    public Values invoke(Values values) throws Exception {
        // The cast needs the given Values to be an IData as well; a null result stays null.
        IData out = invoke((IData) values);
        return out == null ? null : Values.use(out);
    }

    /** Runs this service on the server; a failure comes back as ServiceException. */
    @Override
    public IData invoke(IData data) throws ServiceException {
        try {
            return ((NSQuery) getNamespace()).invoke(this, data);
        } catch (NSRuntimeException e) {
            // NSQuery wraps server failures as the unchecked NSRuntimeException; unwrapping here
            // gives callers the declared ServiceException.
            throw e.se;
        }
    }
}
