/*
 * saveApplication builds an Application from the whole pipeline, names it and hands it to
 * ApplicationManager; deleteApplication asks ApplicationManager whether the name exists before
 * deleting. Both report through answer and turn the manager's failures into an Error status
 * instead of throwing.
 */
package wm.client.integrationlive;

import com.zallador.is.integrationlive.IntegrationLiveException;
import com.zallador.is.integrationlive.IntegrationLiveUtils;
import com.zallador.is.integrationlive.connector.um.UMConnectorConstants;
import com.zallador.is.integrationlive.metadata.Application;
import com.zallador.is.integrationlive.metadata.ApplicationManager;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

import java.io.IOException;

/**
 * Services over the applications: the services an on-premise server shares with the cloud, by
 * package (integrationlive/applications/&lt;name&gt;.cnf). Each answers status (Success or Error)
 * and message.
 */
public final class metadatashare {

	private metadatashare() {
	}

	/**
	 * Saves the application given as its data (name, description, packages with their details,
	 * connections) under applicationName.
	 */
	public static void saveApplication(IData pipeline) throws ServiceException {
		IDataMap in = new IDataMap(pipeline);
		// The name comes from applicationName when it is non-empty, else from the name field
		// inside the application data itself.
		String name = in.getAsNonEmptyString("applicationName", in.getAsString(Application.APPLICATION_KEY_NAME));
		try {
			Application application = Application.getInstance(pipeline);
			// Overrides whatever name Application.getInstance took from the data, so the saved
			// application carries the name chosen above.
			application.setName(name);
			ApplicationManager.saveApplication(application);
			answer(pipeline, true, IntegrationLiveUtils.getMessage("21.7001", name));
		} catch (IntegrationLiveException | IOException e) {
			// Both failure types are answered as Error with the name and the reason; nothing is
			// thrown.
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.7007", new Object[] { name, e.getMessage() }));
		}
	}

	public static void deleteApplication(IData pipeline) throws ServiceException {
		// Unlike saveApplication, only applicationName is read, with no fallback.
		String name = new IDataMap(pipeline).getAsString("applicationName");
		// Checked first, so an unknown name is answered as Error without a delete attempt.
		if (!ApplicationManager.hasApplication(name)) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.7009", name));
			return;
		}
		try {
			ApplicationManager.deleteApplication(name);
			answer(pipeline, true, IntegrationLiveUtils.getMessage("21.7002", name));
		} catch (IntegrationLiveException e) {
			answer(pipeline, false, IntegrationLiveUtils.getMessage("21.7024", new Object[] { name, e.getMessage() }));
		}
	}

	private static void answer(IData pipeline, boolean success, String message) {
		IDataMap out = new IDataMap(pipeline);
		out.put(UMConnectorConstants.STATUS_PARAM, success ? UMConnectorConstants.SUCCESS : UMConnectorConstants.ERROR);
		out.put(UMConnectorConstants.MESSAGE_PARAM, message);
	}
}
