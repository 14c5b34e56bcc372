package com.zallador.is.core.launch;

import com.wm.data.IData;

/**
 * Receiver for the outcome of a broker trigger run. Output comes either as a bare IData pipeline
 * or as a ResultHolder, which also carries messages, errors and the launch configuration.
 */
public interface IBrokerTriggerResult
{

    public boolean openBrokerTriggerResultView(boolean activateView);

    /**
     * Show output document similar to results view
     * 
     * @param outputPipeline
     */
    public void setResult(IData outputPipeline);

    /**
     * Show output document similar to results view
     * 
     * @param rh
     */
    public void setResults(ResultHolder rh);

    /**
     * Show error document similar to error view
     * 
     * @param errorMsg
     */
    public void showErrorResult(String errorMsg);

    /**
     * Show output document similar to results view
     * 
     * @param infoMsg
     */
    public void showInformationResult(String infoMsg);

    /**
     * @param secondaryID
     *            see openResultView(final boolean activateView, final int mode, final String secondaryID) in SEViewUtils
     */
    public void setSecondaryID(String secondaryID);

    public void showInformationResultWithToggle(String data);

}
