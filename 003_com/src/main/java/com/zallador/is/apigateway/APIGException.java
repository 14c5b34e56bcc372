package com.zallador.is.apigateway;

import com.wm.util.LocalizedException;

/** A request for the API gateway could not be handled; the message comes from a bundle. */
public class APIGException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public APIGException(Class<?> bundleClass, String bundleKey, String sourceId, Object[] subs) {
        super(bundleClass, bundleKey, sourceId, subs);
    }
}
