package com.zallador.is.alert.notifier.sender.service;

import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.notifier.logging.NotifierLogger;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.zallador.is.alert.notifier.sender.NotificationSender;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.Session;
import com.wm.app.b2b.server.StateManager;
import com.wm.app.b2b.server.User;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.util.ValidationException;
import com.wm.util.ValidationsUtil;
import com.wm.util.resources.ValidationExceptionBundle;

/**
 * A class which is capable of invoking an IS service
 */
public class ServiceInvokeSender implements NotificationSender {

    /**
     * A nsName of the service
     */
    private final NSName nsName;

    /**
     * A sender name
     */
    private final String senderName;

    /**
     * The session context created once by send() for threads without a session
     */
    private Session senderSession;

    /**
     * A constructor
     *
     * @param name   A base name of the sender
     * @param input An IData to IDataMap
     * @throws Exception An validation Exception
     */
    public ServiceInvokeSender(String name, final IData input) throws Exception {
        final IDataMap inputMap = new IDataMap(input);
        final IData sender = ValidationsUtil.getIData(inputMap, "serviceInvokeSender");
        final IDataMap senderMap = new IDataMap(sender);
        final String svcNSName = ValidationsUtil.getString(senderMap, "nsName").trim();
        // validateName returns a reason string when the name is invalid and null when it is valid.
        // The NSName is created only after that check passes.
        final String reason = NSName.validateName(svcNSName);
        if (reason != null) {
            throw new ValidationException(ValidationExceptionBundle.class, ValidationExceptionBundle.NOT_A_VALID_NS_NAME, "", new Object[]{svcNSName});
        }
        this.nsName = NSName.create(svcNSName);
        final StringBuilder nameBuilder = new StringBuilder(name);
        nameBuilder.append("_");
        nameBuilder.append(getClass().getSimpleName());
        // The name is the base name plus "_ServiceInvokeSender". It names the session context
        // created in send().
        this.senderName = nameBuilder.toString();
    }


    @Override
    public void enable() {
        // no op
    }

    @Override
    public void disable() {
        // no op
    }

    @Override
    public void delete() {
        // Deletion disables the sender and ends the session context that send() created for it.
        this.disable();
        synchronized (this) {
            if (senderSession != null) {
                StateManager.deleteContext(senderSession.getSessionID());
                senderSession = null;
            }
        }
    }

    @Override
    public void send(AlertEvent event) {
        // The service is looked up on every send. If it is missing, the event is logged and
        // dropped without an exception.
        final BaseService service = Namespace.getService(nsName);
        if (service == null) {
            NotifierLogger.logError(NotifierMsgBundle.NOT_A_VALID_NS_NAME, new Object[]{nsName.getFullName()});
            return;
        }
        //Build a WM session.
        try {
            // The calling thread's session is reused when it has one. Otherwise one context per
            // sender is created with a timeout of Integer.MAX_VALUE, using senderName, and reused.
            Session session = Service.getSession();
            final User user = UserManager.getUser("Administrator");
            if (session == null) {
                synchronized (this) {
                    if (senderSession == null) {
                        senderSession = StateManager.createContext((long)Integer.MAX_VALUE, senderName, user);
                    }
                    session = senderSession;
                }
            }
            //setup session user
            if (session.getUser() == null) {
                // A session without a user gets the "Administrator" user, so the service runs as
                // that user.
                session.setUser(user);
            }
            // Invoke the service
            Service.doThreadInvoke(nsName, session, event.toIData());
        } catch (Exception e) {
            // Any failure in the invoke is logged and swallowed, so one failed alert does not
            // propagate to the notifier.
            Server.logError(e);
            NotifierLogger.logInfo(NotifierMsgBundle.ERROR_OCCURRED, new Object[]{e.toString()});
        }
    }


    @Override
    public IData toIData() {
        final IDataMap map = new IDataMap();
        map.put("nsName", nsName.getFullName());
        return map.getIData();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ServiceInvokeSender{");
        sb.append("nsName=").append(nsName);
        sb.append('}');
        return sb.toString();
    }
}
