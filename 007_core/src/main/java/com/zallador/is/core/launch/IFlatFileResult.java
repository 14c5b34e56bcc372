package com.zallador.is.core.launch;

import com.wm.data.IData;

/**
 * Receiver for the outcome of a flat file run. Output comes as a bare IData pipeline or as a
 * ResultHolder. It lacks the toggle information method of the broker and publishable variants.
 */
public interface IFlatFileResult
{

    public boolean openFlatFileResultView(boolean activateView);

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

}
