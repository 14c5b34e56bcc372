package com.wm.msg;

import java.util.List;

/**
 * A condition of a trigger: the message types it waits for, each with the filter a message of that
 * type must pass.
 */
public interface ICondition {

    List<MessageTypeFilterPair> getMessageTypeFilterPairs();
}
