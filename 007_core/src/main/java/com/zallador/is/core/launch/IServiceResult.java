package com.zallador.is.core.launch;

import com.wm.data.IData;

/**
 * Receiver for the outcome of a service run. Unlike the other result views it has no
 * information-message method, and its open call has an overload taking a mode.
 */
public interface IServiceResult
{

    public boolean openServiceResultView(boolean activateView);

    public boolean openServiceResultView(boolean activateView, int mode);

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
     * @param secondaryID
     *            see openResultView(final boolean activateView, final int mode, final String secondaryID) in SEViewUtils
     */
    public void setSecondaryID(String secondaryID);

}
