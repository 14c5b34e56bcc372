package com.zallador.is.alert.notifier.sender.websocket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.notifier.logging.NotifierLogger;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.util.Cron;
import com.wm.util.CronJob;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.core.CloseStatus;

/**
 * A class which enables to listen websocket connection which enables to
 * ping, open, close, error events
 */
public final class WebSocketNotificationListener implements WmWebSocketListener {

    /**
     * Pretty printing sends each event as multi-line JSON.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * A collection of sessions
     */
    private final static Collection<WeakReference<WmWebSocketSession>> sessions = Collections.synchronizedList(new ArrayList<>());
    /**
     * Evictor name
     */
    private final String evictorName;
    /**
     * Job to run evictor
     */
    private CronJob job;


    /**
     * A constructor
     *
     * @param name A name of evictor
     */
    public WebSocketNotificationListener(final String name) {
        final StringBuilder nameBuilder = new StringBuilder(name);
        nameBuilder.append("_");
        nameBuilder.append(EvictorPinger.class.getSimpleName());
        // The evictor task is named after the base name plus "_EvictorPinger".
        this.evictorName = nameBuilder.toString();
    }

    @Override
    public void onOpen(WmWebSocketSession session) {
        sessions.add(new WeakReference<>(session));
    }

    @Override
    public void onText(WmWebSocketSession session, String message) {
        // no op
    }

    @Override
    public void onBinary(WmWebSocketSession session, ByteBuffer message) {
        // no op
    }

    @Override
    public void onClosed(WmWebSocketSession session, CloseStatus closeStatus) {
        // Entries are matched by identity, so only references to this exact session object are
        // removed.
        sessions.removeIf(ref -> ref.get() == session);
    }

    @Override
    public void onError(WmWebSocketSession session, Throwable throwable) {
        sessions.removeIf(ref -> ref.get() == session);
    }


    /**
     * Sends the event as JSON to all registered sessions
     *
     * @param event A event to be sent to all open session
     */
    public void sendByFuture(final AlertEvent event) {
        try {
            final String jsonString = gson.toJson(event);
            synchronized (sessions) {
            final Iterator<WeakReference<WmWebSocketSession>> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                final WeakReference<WmWebSocketSession> ref = iterator.next();
                // A cleared reference yields null here. The send then throws, and the entry is
                // removed in the catch below.
                final WmWebSocketSession wmWebSocketSession = ref.get();
                try {
                    // a session that fails to send is dropped
                    wmWebSocketSession.sendString(jsonString);
                } catch (Exception e) {
                    // Removal goes through the iterator, which is the only way to drop an element
                    // during this loop without breaking the iteration.
                    iterator.remove();
                    NotifierLogger.logDebug(6, new Object[]{e.getMessage()});
                    NotifierLogger.logDebug(7);
                }
            }
            }
        } catch (Exception e) {
            Server.logError(e);
            NotifierLogger.logError(999, new Object[]{e.getMessage()});
        }
    }

    /**
     * Enable this listener to monitor connection every 30 seconds
     */
    public void enable() {
        NotifierLogger.logDebug(3, new Object[]{evictorName});
        Runnable evictor = new EvictorPinger(sessions);
        // start after 30 seconds repeat at interval 30 seconds
        long when =  System.currentTimeMillis() + 30000L;
        final Cron cron = Scheduler.getCron();
        job = new CronJob(evictorName, evictor, when, 30000L, cron, true);
        Scheduler.scheduleTask(job);
    }

    /**
     * Disable this listener and the evictor
     */
    public void disable() {
        NotifierLogger.logDebug(4, new Object[]{evictorName});
        // The null check covers disable() called before enable(), when no job exists yet.
        if(job != null) {
            job.cancel();
            // The job is both cancelled and removed from the scheduler, so it neither runs again
            // nor stays registered.
            Scheduler.cancelTask(job);
        }
    }

    /**
     *
     * A class of Evictor which by pinging connected client detects broken connections
     */
    public static class EvictorPinger implements Runnable {

        /**
         * A collection of sessions
         */
        private final Collection<WeakReference<WmWebSocketSession>> sessions;

        /**
         * A Constructor
         *
         * @param sessions A collection of sessions
         */
        public EvictorPinger(final Collection<WeakReference<WmWebSocketSession>> sessions) {
            this.sessions = sessions;
        }

        @Override
        public void run() {
            if (sessions != null) {
                synchronized (sessions) {
                final Iterator<WeakReference<WmWebSocketSession>> iterator = sessions.iterator();
                while (iterator.hasNext()) {
                    final WeakReference<WmWebSocketSession> ref = iterator.next();
                    final WmWebSocketSession wmSession = ref.get(); // null if the session was garbage collected
                    // An entry is dropped when its session was collected or is closed, when it has
                    // no underlying session, or when the ping throws. Only open sessions are
                    // pinged.
                    if (wmSession != null && wmSession.isOpen()) {
                        try {
                            NotifierLogger.logDebug(5, new Object[]{wmSession.getSessionId()});
                            final Session session = wmSession.getSession();
                            if (session != null) {
                                // The empty ping payload only checks that the connection still
                                // accepts writes.
                                session.getRemote().sendPing(ByteBuffer.allocate(0));
                            } else {
                                NotifierLogger.logDebug(7);
                                iterator.remove();
                            }
                        } catch (Exception e) {
                            NotifierLogger.logInfo(999, new Object[]{e.getMessage()});
                            NotifierLogger.logDebug(7);
                            iterator.remove();
                        }
                    } else {
                        NotifierLogger.logDebug(7);
                        iterator.remove();
                    }
                }
                }
            }
        }
    }

}
