package com.zallador.is.admin.res.port.websocket;

import com.zallador.is.admin.AdminAPIException;
import com.zallador.is.admin.anno.Parameter;
import com.zallador.is.admin.anno.Resource;
import com.zallador.is.admin.anno.ResourceOperation;
import com.zallador.is.admin.res.BaseResource;
import com.zallador.is.admin.res.port.PortUtils;
import com.zallador.is.admin.util.AdminAPILogUtil;
import com.zallador.is.admin.util.AdminAPIUtils;
import com.zallador.is.admin.util.InvokeUtil;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

/**
 * WebSocket ports operations including both retrieving and managing WebSocket ports and WebSocketSecure ports. These
 * are also known as WebSocket listeners.
 * 
 */
@Resource(name = "WebSocket port", tags = { "websocket", "port" })
public final class WebSocketPortResource extends BaseResource {

	// These are the service namespaces invoked for listener and package operations.
	private static final String LISTENERS_FOLDER = "wm.server.net.listeners";
	private static final String PACKAGES_FOLDER = "wm.server.packages";

	private static final String WS_PROTOCOL = "WebSocket";
	private static final String WSS_PROTOCOL = "WebSocketSecure";
	private static final String FACTORY_KEY = "factoryKey";
	private static final String LISTENER_TYPE = "listenerType";
	private static final String STATUS = "status";
	private static final String MESSAGE = "message";
	private static final String ALIAS = "alias";

	// These are the factory keys stored with the listener; get accepts only these two.
	private static final String FACTORY_KEY_WS = "webMethods/WebSocket";
	private static final String FACTORY_KEY_WSS = "webMethods/WebSocketSecure";

	/**
	 * Retrieves all the web socket ports from the server.
	 * 
	 * @param in - <br>
	 * 
	 *           <ul>
	 *           <b>expand</b> (Optional)<br>
	 *           Specifies whether the port details should be expanded.
	 *           </ul>
	 *           <ul>
	 *           <b>package</b> (Optional)<br>
	 *           String value of the package name, either user created package or internal package.
	 *           </ul>
	 * 
	 * @return - The IDataMap object containing a required field <b>ports</b> along with all available web socket ports.
	 * @throws AdminAPIException - If the server encountered an unexpected condition
	 * 
	 *           <ul>
	 *           <b>InvalidPackageName</b><br>
	 *           Thrown when a wrong package name is specified.
	 *           </ul>
	 */

	@ResourceOperation(method = "GET", url = "/admin/port/websocket", out = "com.zallador.is.admin.rec.port.websocket.WebSocketPortsOut", expandable = true, description = "Retrieves all WebSocket and WebSocketSecure ports.")
	@Parameter(name = "package", description = "Limits the returned set of WebSocket and WebSocketSecure ports to those in a particular package.")
	public final IDataMap list(final IDataMap in) throws AdminAPIException {
		try {
			validateInput(in);
			final IDataMap listOutput = InvokeUtil.execute(LISTENERS_FOLDER, "listListeners");

			final Values[] valuesArray = (Values[]) listOutput.get("listeners");
			final String packageName = in.getAsString("package");

			if (packageName != null) {
				// The filter is checked against installed packages only when given, so an unknown
				// name is a 400 rather than an empty list.
				validatePackageName(packageName);
			}

			final List<IData> listeners = new ArrayList<>();
			for (final Values values : valuesArray) {
				final String protocol = values.getString("protocol");
				// listListeners returns every listener on the server; only the two WebSocket
				// protocols are kept.
				if (protocol.equals(WebSocketPortResource.WS_PROTOCOL)
				    || protocol.equals(WebSocketPortResource.WSS_PROTOCOL)) {
					final String pkg = values.getString("pkg");
					// This is an exact, case-sensitive match on the package name. With no filter,
					// ports from all packages are returned.
					if (packageName == null || packageName.equals(pkg)) {
						final IDataMap map = new IDataMap(values);
						final IDataMap out = fromListenerData(map);
						final String alias = out.getAsNonEmptyString("alias");
						// With expand, the IP and resource access settings are embedded. Without
						// it, only links to the ipaccess and resourceaccess sub-resources under
						// this alias are returned.
						if (in.getAsBoolean("expand")) {
							final IDataMap ipAccess = PortUtils.getIpAccess(alias, pkg);
							final IDataMap resAccess = PortUtils.getResourceAccess(alias);
							out.put("ipAccess", ipAccess);
							out.put("resourceAccess", resAccess);
						} else {
							out.put("ipAccess",
							    AdminAPIUtils.makeURL("admin", "port", "websocket", alias, "ipaccess"));
							out.put("resourceAccess",
							    AdminAPIUtils.makeURL("admin", "port", "websocket", alias, "resourceaccess"));
						}
						listeners.add(out.getIData());
					}
				}
			}

			final IDataMap output = new IDataMap();
			// With no matching listeners, "ports" is an empty array, not an error.
			output.put("ports", listeners.toArray());
			return output;
		} catch (final AdminAPIException e) {
			// AdminAPIException passes through unchanged so its status (400, 404) survives.
			// Anything else is logged and becomes a 500.
			throw e;
		} catch (final Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}


	/**
	 * Creates a new WebSocket or WebSocketSecure port on the server.
	 * 
	 * @param in - <br>
	 * 
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the port.
	 *           </ul>
	 *           <ul>
	 *           <b>packageName</b> (Required)<br>
	 *           String value of the package name, either user created package or webMethods internal package.
	 *           </ul>
	 *           <ul>
	 *           <b>secure</b> (Required)<br>
	 *           Boolean value which specifies whether the WebSocket port is a secure port or not. If <b>true</b> then
	 *           the port is considered as a secure port of WebSocketSecure type. If <b>false</b> then the port is
	 *           considered as a WebSocket port.
	 *           </ul>
	 *           <ul>
	 *           <b>keystoreAlias</b> (Optional)<br>
	 *           String alias of the keystore file containing the key for secure WebSocket port. If the secure field is
	 *           set to <b>false</b> then this is ignored.
	 *           </ul>
	 *           <ul>
	 *           <b>keyAlias</b> (Optional)<br>
	 *           String name of the key in the keystore that corresponds to the secure WebSocket port. If the secure
	 *           field is set to <b>false</b> then this is ignored.
	 *           </ul>
	 *           <ul>
	 *           <b>number</b> (Required)<br>
	 *           Integer value specifying the port number that the listener listens on.
	 *           </ul>
	 *           <ul>
	 *           <b>enabled</b> (Required)<br>
	 *           Boolean to specify whether the new listener should be enabled or disabled.
	 *           </ul>
	 *           <ul>
	 *           <b>description</b> (Optional)<br>
	 *           String description for the listener.
	 *           </ul>
	 *           <ul>
	 *           <b>bindAddress</b> (Optional)<br>
	 *           String IP address or host name to which this listener is bound.
	 *           </ul>
	 *           <ul>
	 *           <b>backlog</b> (Optional)<br>
	 *           Integer specifying the number of backlog connections allowed.
	 *           </ul>
	 *           <ul>
	 *           <b>minThread</b> (Optional)<br>
	 *           Integer value that specifies the minimum number of worker threads the listener uses to handle
	 *           connections.
	 *           </ul>
	 *           <ul>
	 *           <b>maxThread</b> (Optional)<br>
	 *           Integer value that specifies the maximum number of worker threads the listener uses to handle client
	 *           connections.
	 *           </ul>
	 *           <ul>
	 *           <b>threadPriority</b> (Optional)<br>
	 *           Integer value that specifies the thread priority.
	 *           </ul>
	 *           <ul>
	 *           <b>idleTimeout</b> (Optional)<br>
	 *           Long value which represents the asynchronous idle timeout interval in milli seconds.
	 *           </ul>
	 *           <ul>
	 *           <b>clientAuth</b> (Optional)<br>
	 *           String to specify the type of client authentication that can be performed by the listener.
	 *           </ul>
	 * @return - The IDataMap object containing all the fields specified in the input <b>In</b> section along with all
	 *         available web socket port params in <b>Out</b> section.
	 * @throws AdminAPIException - If the server encountered an unexpected condition
	 * 
	 *           <ul>
	 *           <b>InvalidPackageName</b><br>
	 *           Thrown when the package is not specified or a wrong package name is specified.
	 *           </ul>
	 *           <ul>
	 *           <b>KeystoreOrKeyAliasNotSpecified</b><br>
	 *           Thrown when the keystore or the key alias of the WebSocketSecure listener is specified neither with
	 *           the parameters keystoreAlias and keyAlias nor in the server configuration.
	 *           </ul>
	 * 
	 */

	@ResourceOperation(method = "POST", url = "/admin/port/websocket", in = "com.zallador.is.admin.rec.port.websocket.WebSocketPortPostIn", out = "com.zallador.is.admin.rec.port.websocket.WebSocketPortOut", description = "Creates a WebSocket or WebSocketSecure port.")

	public final IDataMap post(final IDataMap in) throws AdminAPIException {
		try {
			// packageName is required here and must name an installed package.
			final String packageName = in.getAsNonEmptyString("packageName");
			validatePackageName(packageName);
			final Boolean secure = in.getAsBoolean("secure");
			// Keystore and key are checked only for secure ports; plain ports ignore them.
			if (secure) {
				final String keystoreAlias = in.getAsString("keystoreAlias");
				final String keyAlias = in.getAsString("keyAlias");
				validateKeystoreAliasAndKeyAlias(keystoreAlias, keyAlias);
			}

			final IDataMap addOutput = InvokeUtil.execute(LISTENERS_FOLDER, "addListener", toListenerData(in));
			final String status = addOutput.getAsString(STATUS);
			// A missing status counts as a failure, just like "failed". The server's message
			// becomes a 400.
			if (status == null || status.trim().equals("failed")) {
				final String message = addOutput.getAsString(MESSAGE);
				throw new AdminAPIException(message, 400);
			}
			// The port is read back by the alias the add service returns, not by the request's
			// alias.
			final IDataMap getInput = new IDataMap(ALIAS, addOutput.getAsString("portAlias"));
			getInput.put(MESSAGE, addOutput.getAsString(MESSAGE));
			// Reading the port back gives the response the same shape as GET.
			return get(getInput);
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}


	/**
	 * Gets a WebSocket or WebSocketSecure port.
	 * 
	 * @param in - <br>
	 * 
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the port.
	 *           </ul>
	 *           <ul>
	 *           <b>expand</b> (Optional)<br>
	 *           Specifies whether the port details should be expanded.
	 *           </ul>
	 *           <ul>
	 * 
	 * @return - The IDataMap object containing all available web socket port params in <b>Out</b> section which
	 *         contains <b>alias</b> as the mandatory field.
	 * 
	 * @throws AdminAPIException <b>PortNotFound</b><br>
	 *           Thrown when the port alias passed to the resource is not found when searching through the list of ports
	 *           listed in the server configuration.<br>
	 */
	@ResourceOperation(method = "GET", url = "/admin/port/websocket/{alias}", out = "com.zallador.is.admin.rec.port.websocket.WebSocketPortInOut", expandable = true, description = "Retrieves a WebSocket or WebSocketSecure port.")
	public final IDataMap get(final IDataMap in) throws AdminAPIException {
		final String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);
		final IDataMap input = new IDataMap("portAlias", alias);
		try {
			final IDataMap output = InvokeUtil.execute(LISTENERS_FOLDER, "getListenerByAlias", input);
			final String message = output.getAsString(MESSAGE);
			// getListenerByAlias reports an unknown alias through a non-empty message instead of
			// an exception, so any message here means 404.
			if (message != null && !message.trim().isEmpty()) {
				throw new AdminAPIException("30.331", new Object[] { alias }, 404);
			}
			final String factoryKey = output.getAsString(FACTORY_KEY);
			final IDataMap out;
			switch (factoryKey) {
				case FACTORY_KEY_WS:
				case FACTORY_KEY_WSS:
					final String type = output.getAsString(LISTENER_TYPE);
					// The break sits inside this if, so a listener whose type names some other
					// protocol falls through to default and is reported as not found, the same as
					// an unknown factory key. A missing listenerType is accepted.
					if (type == null || type.equals(WebSocketPortResource.WS_PROTOCOL)
					    || type.equals(WebSocketPortResource.WSS_PROTOCOL)) {
						out = fromListenerData(output);
						if (in.getAsBoolean("expand")) {
							final IDataMap ipAccess = PortUtils.getIpAccess(alias, out.getAsString("packageName"));
							final IDataMap resAccess = PortUtils.getResourceAccess(alias);
							out.put("ipAccess", ipAccess);
							out.put("resourceAccess", resAccess);
						} else {
							out.put("ipAccess",
							    AdminAPIUtils.makeURL("admin", "port", "websocket", alias, "ipaccess"));
							out.put("resourceAccess",
							    AdminAPIUtils.makeURL("admin", "port", "websocket", alias, "resourceaccess"));
						}
						// post and put add MESSAGE so the add or update service's status text
						// reaches the read-back response. A caller's own message parameter is
						// echoed the same way.
						if (in.containsKey(MESSAGE)) {
							out.put(MESSAGE, in.getAsString(MESSAGE));
						}
						break;
					}
				default:
					throw new AdminAPIException("30.331", new Object[] { alias }, 404);
			}
			return out;
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}


	/**
	 * Modifies a WebSocket or WebSocketSecure port.
	 * 
	 * @param in - <br>
	 *           <ul>
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the port.
	 *           </ul>
	 *           <ul>
	 *           <b>packageName</b> (Required)<br>
	 *           String value of the package name, either user created package or webMethods internal package.
	 *           </ul>
	 *           <ul>
	 *           <b>number</b> (Required)<br>
	 *           Integer value specifying the port number that the listener listens on.
	 *           </ul>
	 *           <ul>
	 *           <b>enabled</b> (Required)<br>
	 *           Boolean to specify whether the listener should be enabled or disabled.
	 *           </ul>
	 *           <ul>
	 *           <b>description</b> (Optional)<br>
	 *           String description for the listener.
	 *           </ul>
	 *           <ul>
	 *           <b>bindAddress</b> (Optional)<br>
	 *           String IP address or host name to which this listener is bound.
	 *           </ul>
	 *           <ul>
	 *           <b>backlog</b> (Optional)<br>
	 *           Integer specifying the number of backlog connections allowed.
	 *           </ul>
	 *           <ul>
	 *           <b>minThread</b> (Optional)<br>
	 *           Integer value that specifies the minimum number of worker threads the listener uses to handle client
	 *           requests.
	 *           </ul>
	 *           <ul>
	 *           <b>maxThread</b> (Optional)<br>
	 *           Integer value that specifies the maximum number of worker threads the listener uses to handle client
	 *           requests.
	 *           </ul>
	 *           <ul>
	 *           <b>threadPriority</b> (Optional)<br>
	 *           Integer value that specifies the thread priority.
	 *           </ul>
	 *           <ul>
	 *           <b>idleTimeout</b> (Optional)<br>
	 *           Long value which represents the asynchronous idle timeout interval in milliseconds.
	 *           </ul>
	 *           <ul>
	 *           <b>clientAuth</b> (Optional)<br>
	 *           String to specify the type of client authentication that can be performed by the listener.
	 *           </ul>
	 * @param <b>keystoreAlias</b> (Optional)<br>
	 *        String alias of the keystore file containing the key for secure WebSocket port. Ignored if the existing
	 *        port is not secure.
	 *        </ul>
	 *        <ul>
	 *        <b>keyAlias</b> (Optional)<br>
	 *        String name of the key in the keystore that corresponds to the secure WebSocket port. Ignored if the
	 *        existing port is not secure.
	 *        </ul>
	 * 
	 * @return - The IDataMap object containing all the fields specified in the input <b>In</b> section along with all
	 *         available web socket port params in <b>Out</b> section.
	 */
	@ResourceOperation(method = "PUT", url = "/admin/port/websocket/{alias}", in = "com.zallador.is.admin.rec.port.websocket.WebSocketPortPutIn", out = "com.zallador.is.admin.rec.port.websocket.WebSocketPortOut", description = "Replaces a WebSocket or WebSocketSecure port.")
	public final IDataMap put(final IDataMap in) throws AdminAPIException {
		// fails with PortNotFound if the alias does not exist
		IDataMap getOutput = get(new IDataMap(in));

		// The existence check above runs before defaults and validation, so an unknown alias gets
		// 404 even when the body is invalid.
		injectDefaultValues(in);
		validateInput(in);
		try {
			final Boolean secure = getOutput.getAsBoolean("secure");
			// Whether keystore and key are checked depends on the existing port, not on the
			// request.
			if (secure) {
				final String keystoreAlias = in.getAsString("keystoreAlias");
				final String keyAlias = in.getAsString("keyAlias");
				validateKeystoreAliasAndKeyAlias(keystoreAlias, keyAlias);
			}
			// The secure flag always comes from the stored port and overrides any value in the
			// request, so a PUT never switches a port between WebSocket and WebSocketSecure.
			in.put("secure", secure);
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
		final IDataMap updateInput = toListenerData(in);
		// Port alias and old package come from the stored port. The service receives both the
		// current package (oldPkg) and the requested one (pkg).
		updateInput.put("portAlias", getOutput.getAsString(ALIAS));
		updateInput.put("oldPkg", getOutput.getAsString("packageName"));

		try {
			final IDataMap updateOutput = InvokeUtil.execute(LISTENERS_FOLDER, "updateListenerByAlias", updateInput);
			final Boolean isSuccess = updateOutput.getAsBoolean("isSuccess");

			// A failed update is 400 here, whereas a failed delete is 500.
			if (!isSuccess) {
				final String message = updateOutput.getAsString("message");
				throw new AdminAPIException(message, 400);
			}

			// The port is read back by the alias the update service returns.
			final IDataMap getInput = new IDataMap(ALIAS, updateOutput.getAsString("portAlias"));
			getInput.put(MESSAGE, updateOutput.getAsString(MESSAGE));
			return get(getInput);
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}


	/**
	 * Updates a WebSocket or WebSocketSecure port.
	 * 
	 * @param in - <br>
	 *           <ul>
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the webSocket port.
	 *           </ul>
	 *           <ul>
	 *           <b>packageName</b> (Optional)<br>
	 *           String value of the package name, either user created package or webMethods internal package.
	 *           </ul>
	 *           <ul>
	 *           <b>number</b> (Optional)<br>
	 *           Integer value specifying the port number that the listener listens on.
	 *           </ul>
	 *           <ul>
	 *           <b>enabled</b> (Optional)<br>
	 *           Boolean to specify whether the listener should be enabled or disabled.
	 *           </ul>
	 *           <ul>
	 *           <b>description</b> (Optional)<br>
	 *           String description for the listener.
	 *           </ul>
	 *           <ul>
	 *           <b>bindAddress</b> (Optional)<br>
	 *           String IP address or host name to which this listener is bound.
	 *           </ul>
	 *           <ul>
	 *           <b>backlog</b> (Optional)<br>
	 *           Integer specifying the number of backlog connections allowed.
	 *           </ul>
	 *           <ul>
	 *           <b>minThread</b> (Optional)<br>
	 *           Integer value that specifies the minimum number of worker threads the listener uses to handle client
	 *           requests.
	 *           </ul>
	 *           <ul>
	 *           <b>maxThread</b> (Optional)<br>
	 *           Integer value that specifies the maximum number of worker threads the listener uses to handle client
	 *           requests.
	 *           </ul>
	 *           <ul>
	 *           <b>threadPriority</b> (Optional)<br>
	 *           Integer value that specifies the thread priority.
	 *           </ul>
	 *           <ul>
	 *           <b>idleTimeout</b> (Optional)<br>
	 *           Long value which represents the asynchronous idle timeout interval in milliseconds.
	 *           </ul>
	 *           <ul>
	 *           <b>clientAuth</b> (Optional)<br>
	 *           String to specify the type of client authentication that can be performed by the listener.
	 *           </ul>
	 * 
	 * @return - The IDataMap object containing all the fields specified in the input <b>In</b> section along with all
	 *         available web socket port params in <b>Out</b> section.
	 */
	@ResourceOperation(method = "PATCH", url = "/admin/port/websocket/{alias}", in = "com.zallador.is.admin.rec.port.websocket.WebSocketPortPatchIn", out = "com.zallador.is.admin.rec.port.websocket.WebSocketPortOut", description = "Updates a WebSocket or WebSocketSecure port.")
	public final IDataMap patch(final IDataMap in) throws AdminAPIException {
		final IDataMap getOutput = get(new IDataMap(in));

		// Request keys overwrite the stored values, so omitted fields keep their current values,
		// including keystoreAlias and keyAlias of a secure port. The merged map then goes through
		// the full PUT path.
		for (final String key : in.keySet()) {
			getOutput.put(key, in.get(key));
		}

		// This field of the WebSocketPort can't be modified, so removing it.
		getOutput.remove("secure");

		// put repeats the existence check and validation on the merged map.
		return put(getOutput);
	}

	/**
	 * Deletes a WebSocket or WebSocketSecure port
	 * 
	 *
	 * @param in - <br>
	 *           <ul>
	 *           <b>alias</b> (Required)<br>
	 *           string alias of the webSocket port.
	 *           </ul>
	 * 
	 * @return - The IDataMap object which is empty as there is no request based atribute.
	 */
	@ResourceOperation(method = "DELETE", url = "/admin/port/websocket/{alias}", description = "Deletes a WebSocket or WebSocketSecure port.")
	public final IDataMap delete(final IDataMap in) throws AdminAPIException {
		// fails with PortNotFound if the alias does not exist
		final IDataMap getOutput = get(new IDataMap(in));
		// This runs after the existence check, so an unknown alias yields 404 first.
		injectDefaultValues(in);
		validateInput(in);

		// The delete request is built from the stored port, not the request. It therefore carries
		// the port's actual package, protocol and factory key.
		final IDataMap deleteInput = toListenerData(getOutput);

		try {
			final IDataMap deleteOutput = InvokeUtil.execute(LISTENERS_FOLDER, "deleteListenerByAlias", deleteInput);
			// A failed delete is reported as 500, not 400.
			if (!deleteOutput.getAsBoolean("isSuccess")) {
				final String message = deleteOutput.getAsString("message");
				throw new AdminAPIException(message, 500);
			}
			return new IDataMap();
		} catch (final AdminAPIException e) {
			throw e;
		} catch (final Exception e) {
			AdminAPILogUtil.error(e);
			throw AdminAPIUtils.newAdminAPIException(e, 500, true);
		}
	}

	/**
	 * Enables or disables the WebSockets port
	 * 
	 * 
	 * @param in - <br>
	 * 
	 *           <b>alias</b><br>
	 *           String alias of the web socket port.<br>
	 *           <br>
	 *           </ul>
	 *           <ul>
	 *           <b>action</b><br>
	 *           The action to take on the port.Possible values: enable,disable<br>
	 *           <br>
	 * 
	 * @throws AdminAPIException <b>PortNotFound</b><br>
	 *           Thrown when the port alias passed to the resource is not found when searching through the list of ports
	 *           listed in the server configuration.<br>
	 *           </ul>
	 * 
	 * @return IDataMap the {@link IDataMap}.
	 */
	@ResourceOperation(method = "POST", url = "/admin/port/websocket/{alias}", out = "com.zallador.is.admin.rec.port.websocket.WebSocketPortOut", description = "Enables or disables a WebSocket or WebSocketSecure port.")
	@Parameter(name = "action", required = true, values = { "enable", "disable" }, description = "The action to take on a WebSocket or WebSocketSecure port.")
	public final IDataMap portAction(final IDataMap in) throws AdminAPIException {
		get(new IDataMap(in));
		// The existence check comes first, so an unknown alias gives 404 before any validation
		// error.
		validateInput(in);

		final String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);

		final String action = AdminAPIUtils.getRequiredStrParam(in, "action");

		// Only enable and disable act. Any other value leaves the port untouched and returns its
		// current state.
		switch (action) {
			case "enable":
				PortUtils.enablePort(alias);
				break;
			case "disable":
				PortUtils.disablePort(alias);
				break;
		}

		// The port is re-read after the action so the response shows the new enabled state. An
		// expand flag in the request is honoured.
		return get(in);
	}

	/**
	 * Retrieves the IP access settings for a WebSocket or WebSocketSecure port.
	 * 
	 * @param in - <br>
	 *           <ul>
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the port.
	 *           </ul>
	 * 
	 * @return - The IDataMap object containing all the IP access settings.
	 * @throws AdminAPIException - If the server encountered an unexpected condition
	 * 
	 *           <ul>
	 *           <b>PortNotFound</b><br>
	 *           Thrown when the port alias passed to the resource is not found when searching through the list of ports
	 *           listed in the server configuration.
	 *           </ul>
	 * 
	 */

	@ResourceOperation(method = "GET", url = "/admin/port/websocket/{alias}/ipaccess", out = "com.zallador.is.admin.rec.port.IPAccess", description = "Retrieves the IP access settings for a WebSocket or WebSocketSecure port.")
	public final IDataMap getIpAccess(final IDataMap in) throws AdminAPIException {
		// IP access settings are looked up by alias and package, so the package comes from the
		// stored port. The get call also rejects aliases that are not WebSocket ports.
		final IDataMap port = get(in);
		return PortUtils.getIpAccess(port.getAsString(ALIAS), port.getAsString("packageName"));
	}



	/**
	 * Replaces the IP access settings for a WebSocket or WebSocketSecure port.
	 * 
	 * @param in - <br>
	 *           <ul>
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the port.
	 *           </ul>
	 *           <ul>
	 *           <b>accessList</b> (Optional)<br>
	 *           Array of IP access rule data type.
	 *           </ul>
	 *           <ul>
	 *           <b>ipAddressFilter</b> (Optional)<br>
	 *           String containing an IP address or a range of IP addresses that allow or deny access to the port.
	 *           </ul>
	 *           <ul>
	 *           <b>ipAddressAction</b> (Optional)<br>
	 *           String specifying whether the IP address filter is the address of a client that is allowed or denied
	 *           access to the port. Possible values: Deny, Allow
	 *           </ul>
	 *           <ul>
	 *           <b>accessMode</b> (Optional)<br>
	 *           String specifying whether the ip.accessList is a list of denied clients or allowed clients. Possible
	 *           values: DENY, ALLOW
	 *           </ul>
	 * @return - The IDataMap object containing all fields specified in <b>In</b> section along with fields specified in
	 *         <b>Out</b> section.
	 * @throws AdminAPIException - If the server encountered an unexpected condition
	 * 
	 *           <ul>
	 *           <b>PortNotFound</b><br>
	 *           Thrown when the port alias passed to the resource is not found when searching through the list of ports
	 *           listed in the server configuration.<br>
	 *           </ul>
	 * 
	 */

	@ResourceOperation(method = "PUT", url = "/admin/port/websocket/{alias}/ipaccess", in = "com.zallador.is.admin.rec.port.IPAccessIn", out = "com.zallador.is.admin.rec.port.IPAccess", description = "Replaces the IP access settings for a WebSocket or WebSocketSecure port.")
	public final IDataMap updateIpAccess(final IDataMap in) throws AdminAPIException {
		// The package comes from the stored port, as above. The whole request map is passed on as
		// the new settings.
		final IDataMap port = get(in);
		return PortUtils.updatePortIpAccess(port.getAsString(ALIAS), port.getAsString("packageName"),
		    in);
	}

	/**
	 * Deletes the IP access settings for a WebSocket or WebSocketSecure port. Once deleted, the port will use the global
	 * IP access settings
	 * 
	 * @param in - <br>
	 *           <ul>
	 *           <b>alias</b> (Required)<br>
	 *           String alias of the port.
	 *           </ul>
	 * @return - The IDataMap object returned by the deletion.
	 * @throws AdminAPIException - If the server encountered an unexpected condition
	 * 
	 *           <ul>
	 *           <b>PortNotFound</b><br>
	 *           Thrown when the port alias passed to the resource is not found when searching through the list of ports
	 *           listed in the server configuration.<br>
	 *           </ul>
	 * 
	 */

	@ResourceOperation(method = "DELETE", url = "/admin/port/websocket/{alias}/ipaccess", description = "Deletes the IP access settings for a WebSocket or WebSocketSecure port. Once deleted, the port will use the global IP access settings")
	public final IDataMap deleteIpAccess(final IDataMap in) throws AdminAPIException {
		final IDataMap port = get(in);
		return PortUtils.deletePortIpAccess(port.getAsString(ALIAS), port.getAsString("packageName"));
	}

	/**
	 * Retrieves the resource access settings for a web socket port.
	 * <ul>
	 * <li><b>AccessAction</b> (Optional)<br>
	 * String specifying whether the resource path is allowed(allow) or denied(deny) for that listener.</ul>
	 * <ul>
	 * <li><b>resourcePathFilter</b> (Optional)<br>
	 * String specifying the resource paths.</ul>
	 * 
	 * @param in - <br>
	 * 
	 *           <b>alias</b><br>
	 *           String alias of the web socket port.<br>
	 *           <br>
	 *           </ul>
	 * 
	 * @return - The IDataMap object containing all fields specified in <b>Out</b> section along with fields specified
	 *         in <b>In</b> section.
	 */
	@ResourceOperation(method = "GET", url = "/admin/port/websocket/{alias}/resourceaccess", out = "com.zallador.is.admin.rec.port.ResourceAccess", description = "Retrieves the resource access settings for a WebSocket or WebSocketSecure port.")
	public final IDataMap getResourceAccess(final IDataMap in) throws AdminAPIException {
		// Resource access is addressed by alias alone. No package is needed and get is not called.
		final String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);

		return PortUtils.getResourceAccess(alias);
	}

	/**
	 * Updates the resource access settings for a web socket port.
	 * <ul>
	 * <li><b>AccessAction</b> (Optional)<br>
	 * String specifying whether the resource path is allowed(allow) or denied(deny) for that listener.</ul>
	 * <ul>
	 * <li><b>resourcePathFilter</b> (Optional)<br>
	 * String specifying the resource paths.</ul>
	 * 
	 * @param in - <br>
	 * 
	 *           <b>alias</b><br>
	 *           String alias of the web socket port.<br>
	 *           <br>
	 *           </ul>
	 * 
	 * @param in - <br>
	 * 
	 *           <ul>
	 *           <b>actionList</b> (Required)<br>
	 *           Specifies the access control list (ACL) for the resource path.
	 *           </ul>
	 *           <ul>
	 *           <b>resourcePathFilter</b> (Required)<br>
	 *           String resource path and it can contain wildcards.
	 *           </ul>
	 *           <ul>
	 *           <b>accessAction</b> (Optional) <br>
	 *           String specifying whether the resource path is allowed or denied for that listener.
	 *           </ul>
	 * 
	 * @return - The IDataMap object containing all available web socket attributes in <b>Out</b> section.
	 */
	@ResourceOperation(method = "PUT", url = "/admin/port/websocket/{alias}/resourceaccess", in = "com.zallador.is.admin.rec.port.ResourceAccess", out = "com.zallador.is.admin.rec.port.ResourceAccess", description = "Replaces the resource access settings for a WebSocket or WebSocketSecure port.")
	public final IDataMap updateResourceAccess(final IDataMap in) throws AdminAPIException {
		final String alias = AdminAPIUtils.getRequiredStrParam(in, ALIAS);

		// The whole request map is passed on as the new settings, keyed by alias alone.
		return PortUtils.updateResourceAccess(alias, in);
	}


	// Utility methods

	private IDataMap fromListenerData(final IDataMap inputData) {
		// This maps the server's listener record to API field names: portAlias→alias,
		// pkg→packageName, port→number, maxQueue→backlog, portDescription→description.
		// toListenerData performs the reverse mapping.
		final IDataMap listener = new IDataMap();
		listener.put("alias", inputData.getAsString("portAlias"));
		listener.put("packageName", inputData.getAsString("pkg"));
		listener.put("number", inputData.getAsInteger("port"));
		listener.put("enabled", inputData.getAsBoolean("enabled"));
		listener.put("description", inputData.getAsString("portDescription"));
		listener.put("bindAddress", inputData.getAsString("bindAddress"));
		listener.put("backlog", inputData.getAsInteger("maxQueue"));
		listener.put("minThread", inputData.getAsInteger("minThread"));
		listener.put("maxThread", inputData.getAsInteger("maxThread"));
		listener.put("threadPriority", inputData.getAsInteger("threadPriority"));
		listener.put("idleTimeout", inputData.getAsLong("idleTimeout"));
		listener.put("clientAuth", inputData.getAsString("clientAuth"));
		// Any protocol other than WebSocket is treated as secure. list and get only pass WebSocket
		// and WebSocketSecure records here.
		if (inputData.getAsString("protocol").equals(WS_PROTOCOL)) {
			listener.put("secure", false);
		} else {
			listener.put("secure", true);
			listener.put("keystoreAlias", inputData.getAsString("keyStore"));
			// For secure listeners the server record keeps the key alias under "alias", while the
			// port's own alias is under "portAlias". Mixing the two up would return the key name
			// as the port alias.
			listener.put("keyAlias", inputData.getAsString(ALIAS));
		}
		return listener;
	}

	/**
	 * Converts input arguments of the method to an IDataMap after which it is passed on to the flow services called.
	 * This ensures that the format of parameters used by this API and the format of parameters expected by the flow
	 * services is independent.
	 * 
	 * @param input - An IDataMap containing arguments to be passed to a flow service.
	 * @return listener- An IDataMap object with the relevant mapping from input arguments of the method to those needed
	 *         by the flow services called by this method.
	 */

	private IDataMap toListenerData(final IDataMap input) {
		final IDataMap listener = new IDataMap();
		listener.put("portAlias", input.getAsString(ALIAS));
		listener.put("pkg", input.getAsString("packageName"));
		listener.put("port", input.getAsInteger("number"));
		// The listener service takes "yes"/"no" text here, not a boolean.
		listener.put("enable", input.getAsBoolean("enabled") ? "yes" : "no");
		listener.put("portDescription", input.getAsString("description"));
		listener.put("bindAddress", input.getAsString("bindAddress"));
		listener.put("maxQueue", input.getAsInteger("backlog"));
		listener.put("minThread", input.getAsInteger("minThread"));
		listener.put("maxThread", input.getAsInteger("maxThread"));
		listener.put("threadPriority", input.getAsInteger("threadPriority"));
		listener.put("idleTimeout", input.getAsLong("idleTimeout"));
		listener.put("clientAuth", input.getAsString("clientAuth"));
		listener.put("requestServiceStatus", true);
		listener.put("validatePortAlias", "true");

		// secure sets protocol, listener type and factory key together. get accepts a port only
		// when factory key and type match one of the two WebSocket pairs.
		if (!input.getAsBoolean("secure")) {
			listener.put("protocol", "WebSocket");
			listener.put(LISTENER_TYPE, "WebSocket");
			listener.put(FACTORY_KEY, FACTORY_KEY_WS);
		} else {
			listener.put("protocol", "WebSocketSecure");
			listener.put(LISTENER_TYPE, "WebSocketSecure");
			listener.put(FACTORY_KEY, FACTORY_KEY_WSS);
			listener.put("keyStore", input.getAsString("keystoreAlias"));
			// The same split applies on the way in: "alias" carries the key alias and "portAlias"
			// carries the port alias.
			listener.put("alias", input.getAsString("keyAlias"));
		}

		return listener;
	}

	private void validatePackageName(final String packageName) throws Exception {
		final IDataMap packageList =
		    new IDataMap(Service.doInvoke(PACKAGES_FOLDER, "packageList", IDataFactory.create()));
		final IData[] packages = packageList.getAsIDataArray("packages");
		final boolean matchFound =
		    Stream.of(packages).anyMatch((final IData p) -> new IDataMap(p).getAsString("name").equals(packageName));
		if (!matchFound) {
			final ResourceBundle bundle =
			    ResourceBundle.getBundle("com.wm.net.resources.ServerListenerExceptionBundle");
			final Object[] args = { packageName };
			final String invalidKeyOrAliasMsg =
			    BundleUtil.getString(bundle, ServerListenerExceptionBundle.INVALID_PACKAGE_SPECIFIED, args);
			throw new AdminAPIException(invalidKeyOrAliasMsg, 400);
		}
	}

	private void validateKeystoreAliasAndKeyAlias(final String keystoreAlias, final String keyAlias)
	    throws AdminAPIException {
		// When either alias is absent from the request, the server-wide SSL settings stand in.
		// These fallbacks serve only this check; toListenerData still sends whatever the request
		// held, which may be null.
		final String keystoreAliasInput = keystoreAlias != null ? keystoreAlias
		    : Config.getProperty("watt.security.ssl.keystoreAlias");
		final String keyAliasInput =
		    keyAlias != null ? keyAlias : Config.getProperty("watt.security.ssl.keyAlias");
		try {
			final ResourceBundle bundle =
			    ResourceBundle.getBundle(ServerListenerExceptionBundle.class.getCanonicalName());
			// The message is built from the request values, so it can show null for an alias that
			// was resolved from configuration.
			final Object[] args = { keystoreAlias, keyAlias };
			final String invalidKeyOrAliasMsg = BundleUtil.getString(bundle,
			    ServerListenerExceptionBundle.INVALID_KEYSTORE_OR_ALIAS_SPECIFIED, args);
			if (keystoreAliasInput == null || keyAliasInput == null) {
				throw new AdminAPIException(invalidKeyOrAliasMsg, 400);
			}
			final KeyStore.PrivateKeyEntry entry =
			    ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystoreAliasInput, keyAliasInput);
			// Both aliases resolved, but no private key entry was found for them. This gets the
			// same 400 as a missing alias.
			if (entry == null) {
				throw new AdminAPIException(invalidKeyOrAliasMsg, 400);
			}
		} catch (final ServerException e) {
			AdminAPILogUtil.error(e);
			throw new AdminAPIException(e.getMessage(), 400);
		}
	}
}
