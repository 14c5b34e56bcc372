package com.wm.app.b2b.client;

/**
 * Runs one JSON service call of a client on its own thread; {@link #getData()} waits for its
 * answer.
 */
public class InvokeThread extends Thread {

    private final JSONClient client;
    private final String ifc;
    private final String svc;
    private final String input;
    private String result;
    private ServiceException error;

    public InvokeThread(JSONClient client, String ifc, String svc, String input) {
        super("InvokeThread " + ifc + ":" + svc);
        this.client = client;
        this.ifc = ifc;
        this.svc = svc;
        this.input = input;
    }

    public void run() {
        try {
            result = client.invoke(ifc, svc, input);
        } catch (ServiceException e) {
            error = e;
        } catch (RuntimeException e) {
            error = new ServiceException(e);
        }
    }

    /** The service's JSON answer, once the call is done; the call's failure is thrown. */
    public String getData() throws ServiceException {
        try {
            join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(e);
        }
        if (error != null)
            throw error;
        return result;
    }
}
