package com.zallador.is.enterprisegateway.processors.threatprotection;

/**
 * A limit of the threat protection of the enterprise gateway on a message read as T (a JSON
 * parser or an XML stream reader): each protector keeps one configured limit.
 */
public interface ThreatProtector<T> {

    /** The configured limit. */
    int getLimit();
}
