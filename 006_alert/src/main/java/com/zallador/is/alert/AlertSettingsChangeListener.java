/*
 * Callback interface that receives the current AlertingSettings on a settings change.
 */
package com.zallador.is.alert;

public interface AlertSettingsChangeListener {
    void onAlertSettingsChange(AlertingSettings currentAlertingSettings);
}
