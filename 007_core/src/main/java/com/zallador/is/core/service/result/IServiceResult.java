/*
 * Contract for a service result view: open it, pass an IData result or error text, and set a
 * secondary ID.
 */
package com.zallador.is.core.service.result;

import com.wm.data.IData;

public interface IServiceResult {
	public boolean openServiceResultView(boolean newTabInput);
	public void setResult(IData result);
	public void showErrorResult(String result);
	public void setSecondaryID(String secondaryID);
}
