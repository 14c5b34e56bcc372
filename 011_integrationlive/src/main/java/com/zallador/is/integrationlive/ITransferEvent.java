/*
 * Contract for one event within a transfer: the tenant alias it concerns, an ordered list of
 * messages, a status and a millisecond timestamp, serializable and codable to IData.
 */
package com.zallador.is.integrationlive;

import com.wm.util.coder.IDataCodable;

import java.io.Serializable;
import java.util.List;

public interface ITransferEvent extends IDataCodable, Serializable {
    String TRANSFER_EVENT_PARAM = "transferEvent";
    String TENANT_ALIAS_PARAM = "tenantAlias";
    String MESSAGES_PARAM = "messages";
    String MESSAGE_PARAM = "message";
    String STATUS_PARAM = "status";
    String TIMESTAMP_PARAM = "timestamp";

    String getTenantAlias();

    void setTenantAlias(String tenantAlias);

    /**
     * ILiveTransferInfo calls size() and addAll on this result without a null check.
     */
    List<String> getMessages();

    void setMessages(List<String> messages);

    void addMessage(String message);

    /**
     * ILiveTransferInfo compares this status's ordinal directly, so it is expected to be non-null.
     */
    Status getStatus();

    void setStatus(Status status);

    long getTimestampMillis();

    void setTimestampMillis(long timestampMillis);
}
