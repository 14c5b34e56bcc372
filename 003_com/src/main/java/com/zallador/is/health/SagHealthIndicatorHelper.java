package com.zallador.is.health;

import com.wm.app.b2b.server.BundleUtil;

/** Texts of the health indicator messages. */
public final class SagHealthIndicatorHelper {

    private SagHealthIndicatorHelper() {
    }

    /** The message of that id with its arguments filled in. */
    public static String getMessage(int id, Object[] args) {
        return BundleUtil.getString(BundleUtil.getBundle("com.zallador.is.health.resources.SagHealthIndicatorMsgBundle"), id, args == null ? new Object[0] : args);
    }
}
