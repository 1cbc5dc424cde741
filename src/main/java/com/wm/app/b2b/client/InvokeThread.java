package com.wm.app.b2b.client;

import com.wm.util.Values;

/**
 * Runs one service call of a context in a thread of its own. getData (getJSONData for a
 * JSONClient call) waits for the call to end and returns its result, or throws its failure.
 */
public class InvokeThread extends Thread
{
    private final Context context;
    private final String ifc;
    private final String svc;
    private final Values input;
    private final String jsonInput;
    private final boolean json;

    /**
     * Written by run and read only after join, and join makes them visible to the waiting thread.
     */
    private Values result;
    private String jsonResult;
    private ServiceException failure;

    public InvokeThread(Context context, String ifc, String svc, Values data)
    {
        // The thread name carries the interface and service, such as InvokeThread:a.b:c.
        super("InvokeThread:" + ifc + ":" + svc);
        this.context = context;
        this.ifc = ifc;
        this.svc = svc;
        this.input = data;
        this.jsonInput = null;
        this.json = false;
    }

    /**
     * JSON calls need a JSONClient, which run casts the context back to.
     */
    public InvokeThread(JSONClient context, String ifc, String svc, String jsonData)
    {
        super("InvokeThread:" + ifc + ":" + svc);
        this.context = context;
        this.ifc = ifc;
        this.svc = svc;
        this.input = null;
        this.jsonInput = jsonData;
        this.json = true;
    }

    public void run()
    {
        try {
            if (json)
                jsonResult = ((JSONClient) context).invoke(ifc, svc, jsonInput);
            else
                result = context.invoke(ifc, svc, input);
        } catch (ServiceException e) {
            failure = e;
        } catch (RuntimeException e) {
            // Unchecked failures are wrapped, so the getters report them as ServiceException. An
            // Error is not caught, and the getters then return null.
            failure = new ServiceException(e);
        }
    }

    /**
     * Waits for the call and returns its result.
     */
    public Values getData() throws ServiceException
    {
        // On a thread that was never started, join returns at once and the result is null.
        waitForCall();
        return result;
    }

    /**
     * Waits for the JSON call and returns its result.
     */
    public String getJSONData() throws ServiceException
    {
        // On a thread built for a Values call this returns null.
        waitForCall();
        return jsonResult;
    }

    private void waitForCall() throws ServiceException
    {
        try {
            join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting. The call itself keeps running in its
            // own thread.
            Thread.currentThread().interrupt();
            throw new ServiceException(e);
        }
        if (failure != null)
            throw failure;
    }
}
