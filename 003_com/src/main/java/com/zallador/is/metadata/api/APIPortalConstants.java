package com.zallador.is.metadata.api;

/** The REST calls of API Portal. */
public final class APIPortalConstants {

    private APIPortalConstants() {
    }

    /** Creates or, with "/" and its identifier after apis, replaces an API: host, identifier part, API type, tenant. */
    public static final String API_PORTAL_UPSERT_URL = "{0}/abs/apirepository/apis{1}?type={2}&tenantName={3}";
}
