package com.zallador.is.alert.notifier.sender.websocket;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zallador.is.alert.AlertEvent;
import com.zallador.is.alert.Constants;
import com.zallador.is.alert.notifier.logging.NotifierLogger;
import com.zallador.is.alert.notifier.resources.NotifierMsgBundle;
import com.zallador.is.websocket.api.WmWebSocketListener;
import com.zallador.is.websocket.api.WmWebSocketSession;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.Server;
import com.wm.util.Cron;
import com.wm.util.CronJob;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Tracks the sessions of one endpoint and broadcasts alert events to them as JSON. A scheduled
 * evictor prunes dead sessions and pings live ones.
 */
public final class WebSocketListener implements WmWebSocketListener {

    // The JSON converter
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();

    // the set of websocket sessions
    private final Collection<WeakReference<WmWebSocketSession>> sessions = new ConcurrentLinkedQueue<>();

    // The evictor task name
    private final String evictorName;

    // Keep a reference to cancel the task
    private CronJob job;

    public WebSocketListener(String name) {
        final StringBuilder nameBuilder = new StringBuilder(name);
        nameBuilder.append("_");
        nameBuilder.append(EvictorPinger.class.getSimpleName());

        // For a name "alerts_WebSocketSender" the task name becomes
        // "alerts_WebSocketSender_EvictorPinger".
        evictorName = nameBuilder.toString();
    }

    /**
     * Get the webSocket session
     *
     * @param session
     */
    @Override
    public void onConnect(WmWebSocketSession session) {
        // Sessions are held weakly, so a discarded session can be collected. The cleared entry is
        // dropped later by the evictor or by a failed send.
        sessions.add(new WeakReference<>(session));
    }

    /**
     * Incoming text messages are ignored
     *
     * @param session
     * @param message
     */
    @Override
    public void onText(WmWebSocketSession session, String message) {
    }

    /**
     * Incoming binary messages are ignored
     *
     * @param session
     * @param payload
     * @param offset
     * @param len
     */
    @Override
    public void onBinary(WmWebSocketSession session, byte[] payload, int offset, int len) {
    }

    /**
     * Remove the session from the WebSocket session collection
     * upon connection closure
     *
     * @param session
     * @param statusCode
     * @param reason
     */
    @Override
    public void onClose(WmWebSocketSession session, int statusCode, String reason) {
        // Compares by identity. Entries whose reference is already cleared stay until the evictor
        // or a failed send removes them.
        sessions.removeIf(ref -> ref.get() == session);
    }

    /**
     * Remove the session from the WebSocket session collection
     * when it terminates in error
     *
     * @param session
     * @param cause
     */
    @Override
    public void onError(WmWebSocketSession session, Throwable cause) {
        sessions.removeIf(ref -> ref.get() == session);
    }

    /**
     * Sends the event to all connected webSockets.
     *
     * @param event the alert event
     */
    public void sendByFuture(final AlertEvent event) {
        try {
            // Serialized once and sent unchanged to every session.
            final String jsonString = gson.toJson(event);

            WeakReference<WmWebSocketSession> sessionRef;
            WmWebSocketSession wmWebSocketSession;
            for (final Iterator<WeakReference<WmWebSocketSession>> iterator = sessions.iterator(); iterator.hasNext(); ) {
                sessionRef = iterator.next();
                // Null if the session was collected. The send below then throws, and the catch
                // removes the entry.
                wmWebSocketSession = sessionRef.get();
                try {
                    // This is a Java Future, not a Scheduler task
                    wmWebSocketSession.getSession().getRemote().sendStringByFuture(jsonString);
                } catch (Exception e) {
                    // keep sending even if there's an error on one
                    iterator.remove();
                    NotifierLogger.logDebug(NotifierMsgBundle.ERROR_WHILE_SENDING_TO_WEBSOCKET, new Object[]{e.getMessage()});
                    NotifierLogger.logDebug(NotifierMsgBundle.EVICTING_STALE_WEBSOCKET_SESSION);
                }
            }
        } catch (Exception e) {
            // Reached when a failure happens outside a single send, such as during serialization.
            // The broadcast is then abandoned for all sessions.
            Server.logError(e);
            NotifierLogger.logError(NotifierMsgBundle.ERROR_OCCURRED, new Object[]{e.getMessage()});
        }
    }

    // The webSocket Evictor
    public static class EvictorPinger implements Runnable {
        /**
         * This is the listener's own collection, so removals here shrink the live session list.
         */
        private final Collection<WeakReference<WmWebSocketSession>> sessions;

        public EvictorPinger(Collection<WeakReference<WmWebSocketSession>> sessions) {
            this.sessions = sessions;
        }

        // Remove closed and dead connections from the pool and send keep-alive pings to the open ones
        public void run() {
            WeakReference<WmWebSocketSession> sessionRef;
            WmWebSocketSession wmWebSocketSession;
            if(sessions != null) {
                for (final Iterator<WeakReference<WmWebSocketSession>> iterator = sessions.iterator(); iterator.hasNext(); ) {
                    sessionRef = iterator.next();
                    wmWebSocketSession = sessionRef.get();
                    // Cleared references and closed sessions are removed without a ping.
                    if (wmWebSocketSession != null && wmWebSocketSession.isOpen()) {
                        try {
                            NotifierLogger.logDebug(NotifierMsgBundle.SENDING_PING_TO_WEBSOCKET_SESSION, new Object[]{wmWebSocketSession.getSessionId()});
                            // Sends an empty ping payload. A failed ping counts the session as
                            // dead and removes it.
                            wmWebSocketSession.getSession().getRemote().sendPing(ByteBuffer.allocate(0));
                        } catch (Exception ex) {
                            NotifierLogger.logInfo(NotifierMsgBundle.ERROR_OCCURRED, new Object[]{ex.getMessage()});
                            NotifierLogger.logDebug(NotifierMsgBundle.EVICTING_STALE_WEBSOCKET_SESSION);
                            iterator.remove();
                        }
                    } else {
                        NotifierLogger.logDebug(NotifierMsgBundle.EVICTING_STALE_WEBSOCKET_SESSION);
                        iterator.remove();
                    }
                }
            }
        }
    }

    public void enable() {
        // Schedules the evictor task
        NotifierLogger.logDebug(NotifierMsgBundle.ENABLING_WEBSOCKET_EVICTOR, new Object[]{evictorName});

        // Runs every 30 seconds
        final Runnable evictor = new EvictorPinger(sessions);
        // The first run is 30 seconds after enabling, and later runs follow every 30000 ms.
        final long when = System.currentTimeMillis() + Constants.EVICTOR_INTERVAL;
        final Cron cron = Scheduler.getCron();
        job = new CronJob(evictorName, evictor, when, Constants.EVICTOR_INTERVAL, cron, true);
        Scheduler.scheduleTask(job);
    }

    public void disable() {
        NotifierLogger.logDebug(NotifierMsgBundle.DISABLING_WEBSOCKET_EVICTOR, new Object[]{evictorName});
        // There is nothing to cancel if enable was never called.
        if (job != null) {
            job.cancel();
            Scheduler.cancelTask(job);
        }
    }
}
