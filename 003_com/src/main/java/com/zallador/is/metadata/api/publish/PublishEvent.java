package com.zallador.is.metadata.api.publish;

import com.zallador.is.metadata.api.beans.APIPublishResult;

import java.util.List;

/** One request to publish descriptors: run by execute, its state and a result for each descriptor. */
public interface PublishEvent {

    void execute();

    PublishState getState();

    List<APIPublishResult> getResults();
}
