/*
 * Contract for a notification channel: enable it, send alerts through it, disable or delete it,
 * and serialize it to IData.
 */
package com.zallador.is.alert.notifier.sender;

import com.zallador.is.alert.AlertEvent;
import com.wm.data.IData;

public interface NotificationSender {

    public void enable();

    public void send(AlertEvent alertEvent);

    public void disable();

    public void delete();

    public IData toIData();

}
