package com.zallador.is.odata2.error.handler;

import com.zallador.is.odata.logging.ODataLogger;
import com.zallador.is.odata.logging.ODataMsgBundle;

import org.apache.olingo.odata2.api.ep.EntityProvider;
import org.apache.olingo.odata2.api.exception.ODataApplicationException;
import org.apache.olingo.odata2.api.processor.ODataErrorCallback;
import org.apache.olingo.odata2.api.processor.ODataErrorContext;
import org.apache.olingo.odata2.api.processor.ODataResponse;

/*
 * This is Default class handles all the exception thrown to Odata Layer
 */
public class WmOdataErrorCallBack implements ODataErrorCallback {

	/**
	 * Logs the failure with the request URI, then writes the error document from the context,
	 * possibly replacing its message with the cause message.
	 */
	@Override
	public ODataResponse handleError(final ODataErrorContext context) throws ODataApplicationException {
		// The exception may be null; the cause message then stays null and is logged as null.
		final Exception olingoException = context.getException();

		// Log the RequestURI together with the error message for reference
		String errorMessage = null;
		if (olingoException != null) {
			//If the cause is not null use its message, otherwise the context message.
			errorMessage = olingoException.getCause() != null ? olingoException.getCause().getMessage() : context.getMessage();
		}
		ODataLogger.logError(ODataMsgBundle.ODATA_SERVER_ERROR,
				new Object[] { context.getRequestUri().toString(), errorMessage },
				olingoException);

		// display cause message incase if the generic exception is not more meaningful.
		String msg = context.getMessage() != null ? context.getMessage() : "";
		// A non-blank cause message replaces the context message only when it is longer, and never
		// when the context message mentions "expand".
		if (errorMessage != null
				&& !errorMessage.trim().equals("")
				&& errorMessage.length() > msg.length()
				&& !msg.contains("expand")) {
			context.setMessage(errorMessage);
		}
		return EntityProvider.writeErrorDocument(context);
	}
}
