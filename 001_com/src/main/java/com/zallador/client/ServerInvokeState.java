package com.zallador.client;

import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.User;

/**
 * Who the current thread's request runs for, from the server's invoke state: the tenant, the
 * stage and the user.
 */
public final class ServerInvokeState {

    private final InvokeState state;

    private ServerInvokeState(InvokeState state) {
        this.state = state;
    }

    /** The state of the current thread's request. */
    public static ServerInvokeState getCurrentState() {
        return new ServerInvokeState(InvokeState.getCurrentState());
    }

    public String getTenantId() {
        return state.getTenantID();
    }

    /** The server's invoke state keeps no stage, so there is none. */
    public String getStage() {
        return null;
    }

    public String getUserName() {
        User u = state.getUser();
        return u == null ? null : u.getName();
    }
}
