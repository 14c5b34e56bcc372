package com.zallador.is.metadata.api.publish;

/** Where a publish event is. */
public enum PublishState {
    WAITING, STARTED, CONNECTION_ERROR, COMPLETED
}
