package com.zallador.is.metadata.api.publish;

import com.zallador.is.metadata.api.beans.APIBean;

/** Publishes descriptors to a target; true when it took them. */
public interface APIPublisher {

    /** API Gateway: the descriptor of the bean, as the API the bean names. */
    boolean publish(APIBean apiBean);

    /** API Portal: the REST descriptor rsdName, as an API of the type. */
    boolean publish(String rsdName, String type);
}
