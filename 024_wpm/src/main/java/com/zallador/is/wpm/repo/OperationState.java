/*
 * Bundles the outcome of one repository operation in final fields that RepoResponse reads. The
 * message list is stored as passed, without a copy, so later changes by the caller show through
 * getMessages.
 */
package com.zallador.is.wpm.repo;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.api.Status;

import java.util.List;

/**
 * What an operation did: its type, its messages and its status.
 */
public class OperationState {

    private final OperationType operationType;
    private final List<IMessage> messages;
    private final Status status;

    public OperationState(OperationType operationType, List<IMessage> messages, Status status) {
        this.operationType = operationType;
        this.messages = messages;
        this.status = status;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public List<IMessage> getMessages() {
        return messages;
    }

    public Status getStatus() {
        return status;
    }
}
