package com.wm.lang.flow;

/**
 * A service whose body is a flow: a root step holding the steps it runs.
 */
public interface FlowService {

    FlowRoot getFlowRoot();
}
