package com.wm.app.b2b.server;

import com.wm.app.b2b.server.util.metering.ServiceMetering;
import com.wm.app.b2b.server.util.metering.ServiceMeteringSimulator;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.app.b2b.server.stats.Statistics;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.util.Values;

/**
 * Runs services by name. A service runs on the calling thread as the current user; it is checked
 * against its execute access list when it asks for internal checks, and a service called from a
 * port against that port's resource access (PortManager).
 */
public final class Service {

    private Service() {
    }

    /** Runs the named service over the pipeline and gives the pipeline it leaves. */
    public static IData doInvoke(NSName name, IData input) throws Exception {
        BaseService svc = Namespace.getService(name);
        if (svc == null)
            throw new UnknownServiceException(name == null ? null : name.getFullName());
        return doInvoke(svc, input);
    }

    /** Runs a service found by the caller. */
    public static IData doInvoke(BaseService svc, IData input) throws Exception {
        InvokeState state = InvokeState.getCurrentState();
        if (svc.checkAclsInternally() && state.needAccessCheck()) {
            User user = state.getUser() == null ? UserManager.getDefaultUser() : state.getUser();
            if (!ACLManager.allow(ACLManager.getAclGroup(svc.getNSName().getFullName(), null), user))
                throw new AccessException("Access denied to " + svc.getNSName() + " for user " + user);
        }
        if (state.getCallStack().isEmpty() && !PortManager.hasAccess(state.getListenerKey(), svc.getNSName()))
            throw new PortAccessException("Access to " + svc.getNSName() + " is denied on port " + state.getListenerKey());
        if (input == null)
            input = IDataFactory.create();
        state.pushService(svc);
        // the built-in services, in no package here, are those of the Wm packages that metering skips
        boolean top = svc.getPackage() != null && state.getCallStack().size() == 1;
        ServiceMetering metering = new ServiceMetering(state, top, false);
        ServiceMeteringSimulator simulator = new ServiceMeteringSimulator(state, top, false);
        boolean failed = true;
        long start = System.currentTimeMillis();
        String fullName = svc.getNSName().getFullName();
        Statistics.serviceStarted(fullName);
        AuditLogManager.Run audit = AuditLogManager.serviceStarted(svc, state, input);
        Throwable error = null;
        try {
            IData out = svc.invoke(input);
            failed = false;
            return out;
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            AuditLogManager.serviceEnded(audit, state, error);
            metering.publishMetering();
            simulator.publishMetering();
            Statistics.serviceCompleted(fullName, failed);
            com.wm.app.b2b.server.stats.v2.DataStatisticsPackageListener.sendServiceStats(svc, state, System.currentTimeMillis() - start, failed);
            state.popService();
            state.setPrivateData("$lastService", svc);
        }
    }

    public static IData doInvoke(String ifcName, String svcName, IData input) throws Exception {
        return doInvoke(NSName.create(ifcName, svcName), input);
    }

    public static Values doInvoke(String ifcName, String svcName, Values input) throws Exception {
        return Values.use(doInvoke(NSName.create(ifcName, svcName), (IData) input));
    }

    /** Runs the service in the given session, as the session's user. */
    public static IData doInvoke(NSName name, Session session, IData input) throws Exception {
        InvokeState state = InvokeState.getCurrentState();
        Session oldSession = state.getSession();
        User oldUser = state.getUser();
        state.setSession(session);
        if (session != null && session.getUser() != null)
            state.setUser(session.getUser());
        try {
            return doInvoke(name, input);
        } finally {
            state.setSession(oldSession);
            state.setUser(oldUser);
        }
    }

    /** Runs the service on a new thread, in the given session; errors go to the server log. */
    public static Thread doThreadInvoke(NSName name, Session session, IData input) {
        InvokeState caller = InvokeState.getCurrentState();
        Thread t = new Thread(() -> {
            InvokeState.setCurrentState((InvokeState) caller.clone());
            try {
                doInvoke(name, session, input);
            } catch (Exception e) {
                Server.logError(e);
            } finally {
                InvokeState.setCurrentState(null);
            }
        }, "Service " + name);
        t.start();
        return t;
    }

    public static Thread doThreadInvoke(String ifcName, String svcName, IData input) {
        return doThreadInvoke(NSName.create(ifcName, svcName), InvokeState.getCurrentSession(), input);
    }

    /** The session of the current request. */
    public static Session getSession() {
        return InvokeState.getCurrentSession();
    }

    /** The user of the current request. */
    public static User getUser() {
        return InvokeState.getCurrentUser();
    }
}
