/*
 * Publishes an Integration Server REST provider, REST consumer or web service descriptor to API
 * Gateway. publish looks up the namespace node and sets its type. It then renders a Swagger or
 * WSDL string and reads any stored identifier from an apigateway.cnf file in the node's package
 * directory. It sends the bytes through APIGatewayRestClient and writes the returned identifier
 * back into that file. The file is an IData XML document that maps each gateway host to an
 * identifier. getApiData reuses the same identifier lookup to ask the gateway for each
 * descriptor's API name and version.
 */
package com.zallador.is.metadata.apigateway.publish;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.api.beans.APIBean;
import com.zallador.is.metadata.api.exception.InvalidNamespaceException;
import com.zallador.is.metadata.api.publish.APIPublisher;
import com.zallador.is.metadata.resources.APMessageBundle;
import com.zallador.is.metadata.util.APLog;
import com.zallador.is.rest.SwaggerRESTDescriptorGenerator;
import com.wm.app.b2b.server.PackageFS;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.util.ValidationsUtil;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * APIGateway implementation of APIPublisher.
 *
 */
public class APIPublisherImpl implements APIPublisher {

	/**
	 * Supplies the target host for publishing and writing identifiers, and the credentials reused
	 * when probing every known host for a stored identifier.
	 */
	private APIConnection connection;

	public APIPublisherImpl(APIConnection connection) {
		this.connection = connection;
	}

	@Override
	public boolean publish(APIBean apiBean) {
		try {
			NSName nsName = NSName.create(apiBean.getDescriptorName());
			if (null == nsName) {
				APLog.error(APMessageBundle.API_GATEWAY_INVALID_NAMESPACE, nsName);
				return false;
			}
			// The type has to be set first, because readIdentifier, getSwaggerString and
			// writeIdentifier all branch on it. An unrecognised node defaults to RAD_PRODUCER, so
			// getNSRestDescriptor throws and the catch below returns false.
			apiBean.setType(getDescriptorType(nsName));
			String descriptorString = null;
			if ("WSD".equalsIgnoreCase(apiBean.getType())) {
				descriptorString = getWSDLString(nsName);
			} else {
				descriptorString = getSwaggerString(nsName, apiBean.getType());
			}
			// Besides returning the identifier, this records on the bean which host it was found
			// under, which the check below compares with the current host.
			String apiID = readIdentifier(nsName, apiBean, connection);
			APIGatewayRestClient client = new APIGatewayRestClient(connection,
					new ByteArrayInputStream(getBytes(descriptorString)), apiID, apiBean);
			String identifier = client.invoke();
			// store the identifier when none was read, or when the returned id or the publishing host differs
			if (apiID != null && (!apiID.equals(identifier) || !connection.getHost().equals(apiBean.getPublisherHostPort()))
					|| apiID == null) {
				// The whole file is re-read and only this connection's host key is replaced, so
				// entries for other hosts survive. Example: the file holds {hostA: id1} and we
				// publish to hostB. apiID is id1 and the host differs, so the file becomes {hostA:
				// id1, hostB: newId}.
				writeIdentifier(nsName, apiBean.getType(), connection, identifier);
			}
			return true;

		} catch (Exception e) {
			// Every failure ends here, including wrong node kinds, I/O errors and client errors.
			// The helpers log before rethrowing, so this caller only reports false.
			return false;
		}

	}

	/**
	 * A null or empty descriptor becomes a zero-length array, so the client gets an empty stream
	 * rather than a NullPointerException.
	 */
	public byte[] getBytes(String descriptorString) {
		byte[] bytes = new byte[0];
		if (!ValidationsUtil.isNullOREmpty(descriptorString)) {
			bytes = descriptorString.getBytes(StandardCharsets.UTF_8);
		}
		return bytes;
	}

	/**
	 * Returns the node only when it is a REST provider descriptor. Any other node, or no node, is
	 * reported as an invalid namespace, which is how a type mismatch turns into an error.
	 */
	private NSRESTDescriptor getNSRestDescriptor(final NSName nsName) throws InvalidNamespaceException {
		NSNode node = Namespace.current().getNode(nsName);
		if (node != null && node instanceof NSRESTDescriptor) {
			return (NSRESTDescriptor) Namespace.current().getNode(nsName);
		}
		throw new InvalidNamespaceException(connection, "API_GATEWAY", nsName.getFullName());
	}

	/**
	 * Same check as above, for REST consumer descriptors.
	 */
	private NSRESTConsumerDescriptor getNSRestConsumerDescriptor(final NSName nsName) throws InvalidNamespaceException {
		NSNode node = Namespace.current().getNode(nsName);
		if (node != null && node instanceof NSRESTConsumerDescriptor) {
			return (NSRESTConsumerDescriptor) Namespace.current().getNode(nsName);
		}
		throw new InvalidNamespaceException(connection, "API_GATEWAY", nsName.getFullName());
	}

	/**
	 * Same check as above, for web service descriptors.
	 */
	private NSWSDescriptor getNSWSDescriptor(final NSName nsName) throws InvalidNamespaceException {

		NSNode node = Namespace.current().getNode(nsName);
		if (node != null && node instanceof NSWSDescriptor) {
			return (NSWSDescriptor) Namespace.current().getNode(nsName);
		}
		throw new InvalidNamespaceException(connection, "API_GATEWAY", nsName.getFullName());

	}

	/**
	 * RAD_PRODUCER generates Swagger from the provider descriptor. Any other type reads the
	 * Swagger source stored on a consumer descriptor. Failures are logged with the descriptor name
	 * and rethrown.
	 */
	private String getSwaggerString(NSName nsName, String type) throws Exception {
		try {
			String swagger;
			if ("RAD_PRODUCER".equalsIgnoreCase(type)) {
				NSRESTDescriptor rsdNode = this.getNSRestDescriptor(nsName);
				SwaggerRESTDescriptorGenerator generator = new SwaggerRESTDescriptorGenerator(rsdNode);
				swagger = generator.getRESTDescriptor();
			} else {
				NSRESTConsumerDescriptor rsdNode = this.getNSRestConsumerDescriptor(nsName);
				swagger = rsdNode.getSwaggerSource().getSource();

			}
			return swagger;

		} catch (Exception e) {
			APLog.error(APMessageBundle.API_GATEWAY_INTERNAL_ERROR, nsName.getFullName(), e.getMessage());
			throw e;
		}
	}

	/**
	 * fetch wsdl for WSD
	 * 
	 * @param nsName
	 * @return
	 * @throws Exception
	 */
	private String getWSDLString(NSName nsName) throws Exception {
		try {
			// get node of WSD type
			NSWSDescriptor wsdNode = this.getNSWSDescriptor(nsName);
			// refresh the descriptor from its own data before generating the WSDL
			IData wsdData = wsdNode.getAsData();
			wsdNode.setFromData(wsdData);
			// Returns the WSDL text that the descriptor validates and produces. Any exception is
			// logged and passed to publish.
			return wsdNode.validateAndReturnWSDL();
		} catch (Exception e) {
			APLog.error(APMessageBundle.API_GATEWAY_INTERNAL_ERROR, nsName.getFullName(), e.getMessage());
			throw e;
		}
	}

	/**
	 * Locates the node's directory through its package store and names apigateway.cnf inside it. A
	 * type outside the three known values gives null, which readFile treats as an empty document.
	 */
	private File getConfigFile(NSNode node, String type) {
		File nodePath = null;
		File apiGatewayCnf = null;
		if ("RAD_PRODUCER".equalsIgnoreCase(type)) {
			NSRESTDescriptor rsdNode = (NSRESTDescriptor) node;
			com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) rsdNode.getPackage();
			PackageFS pkgfs = (PackageFS) pkg.getStore();
			nodePath = pkgfs.getNodePath(rsdNode.getNSName());
		} else if ("RAD_CONSUMER".equalsIgnoreCase(type)) {
			NSRESTConsumerDescriptor rsdConsNode = (NSRESTConsumerDescriptor) node;
			com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) rsdConsNode.getPackage();
			PackageFS pkgfs = (PackageFS) pkg.getStore();
			nodePath = pkgfs.getNodePath(rsdConsNode.getNSName());
		} else if ("WSD".equalsIgnoreCase(type)) {
			NSWSDescriptor wsdNode = (NSWSDescriptor) node;
			com.wm.app.b2b.server.Package pkg = (com.wm.app.b2b.server.Package) wsdNode.getPackage();
			PackageFS pkgfs = (PackageFS) pkg.getStore();
			nodePath = pkgfs.getNodePath(wsdNode.getNSName());
		}
		if (null != nodePath) {
			apiGatewayCnf = new File(nodePath.getAbsolutePath() + File.separator + "apigateway.cnf");
		}
		return apiGatewayCnf;
	}

	/**
	 * A null or missing file yields an empty IData, so a first publish starts with no host
	 * entries.
	 */
	public IData readFile(File file) throws IOException {
		if (null == file || !file.exists()) {
			return IDataFactory.create();
		}
		IDataXMLCoder coder = new IDataXMLCoder();
		return coder.readFromFile(file);
	}

	/**
	 * Tries each host in APIGatewayPublishEvent's connection list in order and returns the first
	 * non-empty identifier. If none matches, the last lookup result is returned, which may be null
	 * or empty.
	 */
	private String readIdentifier(NSName nsName, APIBean apiBean, APIConnection connection) throws Exception {

		try {
			NSNode nsRestDescriptor;
			if ("RAD_PRODUCER".equalsIgnoreCase(apiBean.getType())) {
				nsRestDescriptor = this.getNSRestDescriptor(nsName);
			} else if ("RAD_CONSUMER".equalsIgnoreCase(apiBean.getType())) {
				nsRestDescriptor = this.getNSRestConsumerDescriptor(nsName);
			} else {
				nsRestDescriptor = this.getNSWSDescriptor(nsName);
			}
			IData data = readFile(getConfigFile(nsRestDescriptor, apiBean.getType()));
			// If the list is empty the loop is skipped and null is returned, so publish treats the
			// API as new.
			List<String> connectionList = APIGatewayPublishEvent.getConnectionList();
			int size = connectionList.size();
			String apiID = null;
			for (int i = 0; i < size; i++) {
				APIConnection conn = new APIConnection(connection.getUserName(), connection.getPassword(),
						connectionList.get(i));
				apiID = readFromIData(data, conn);
				if (!ValidationsUtil.isNullOREmpty(apiID)) {
					apiBean.setPublisherHostPort(connectionList.get(i));
					return apiID;
				}
			}

			return apiID;
		} catch (Exception e) {
			APLog.error(APMessageBundle.API_GATEWAY_CNF_READ_ERROR, nsName.getFullName());
			throw e;
		}
	}

	/**
	 * The host string itself is the key, so a host written with a different port or scheme finds
	 * no entry.
	 */
	public String readFromIData(IData data, APIConnection connection) {
		return IDataUtil.getString(data.getCursor(), connection.getHost());
	}

	private void writeIdentifier(NSName nsName, String type, APIConnection connection, String identifier)
			throws Exception {

		try {
			NSNode nsRestDescriptor;
			if ("RAD_PRODUCER".equalsIgnoreCase(type)) {
				nsRestDescriptor = this.getNSRestDescriptor(nsName);
			} else if ("RAD_CONSUMER".equalsIgnoreCase(type)) {
				nsRestDescriptor = this.getNSRestConsumerDescriptor(nsName);
			} else {
				nsRestDescriptor = this.getNSWSDescriptor(nsName);
			}
			File file = getConfigFile(nsRestDescriptor, type);
			IData data = readFile(file);
			writeToFile(data, file, connection, identifier);
		} catch (Exception e) {
			APLog.error(APMessageBundle.API_GATEWAY_CNF_WRITE_ERROR, nsName.getFullName());
			throw e;
		}
	}

	/**
	 * put replaces any value already under this host, and the whole document is then rewritten to
	 * the file.
	 */
	public void writeToFile(IData data, File file, APIConnection connection, String identifier) throws IOException {
		IDataUtil.put(data.getCursor(), connection.getHost(), identifier);
		IDataXMLCoder coder = new IDataXMLCoder();
		coder.writeToFile(file, data);

	}

	/*
	 * 
	 * @see
	 * com.zallador.is.metadata.api.publish.APIPublisher#publish(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean publish(String rsdName, String type) {
		return false;
	}

	/**
	 * Maps the node's class to a type string. A missing node or an unrecognised class falls back
	 * to RAD_PRODUCER.
	 */
	private String getDescriptorType(NSName nsName) {
		String type = "RAD_PRODUCER";
		NSNode node = Namespace.current().getNode(nsName);
		if (node != null && node instanceof NSRESTDescriptor) {
			type = "RAD_PRODUCER";
		} else if (node != null && node instanceof NSRESTConsumerDescriptor) {
			type = "RAD_CONSUMER";
		} else if (node != null && node instanceof NSWSDescriptor) {
			type = "WSD";
		}
		return type;
	}

	/**
	 * Builds one bean per name, in the input order. A null or empty name aborts the whole call,
	 * and the beans gathered so far are discarded.
	 */
	public List<APIBean> getApiData(String[] rsdNames) throws ServiceException {

		List<APIBean> apiBeans = new ArrayList<>();
		APIGatewayRestClient client = new APIGatewayRestClient(connection);

		// loop through all descriptors
		for (String rsdName : rsdNames) {
			if (ValidationsUtil.isNullOREmpty(rsdName)) {
				throw new ServiceException("Illegal argument : descriptor name is a required field.");
			}
			// Empty name and version act as placeholders, so a descriptor whose lookup fails still
			// appears in the result.
			APIBean bean = new APIBean();
			bean.setApiName("");
			bean.setApiVersion("");
			bean.setDescriptorName(rsdName);
			NSName nsName = NSName.create(rsdName);
			if (null == nsName) {
				APLog.error(APMessageBundle.API_GATEWAY_INVALID_NAMESPACE, nsName);
			} else {
				try {
					bean.setType(getDescriptorType(nsName));
					String apiID = readIdentifier(nsName, bean, connection);
					// The bean returned by the client replaces the one built here, so the type set
					// above is not carried over unless the client sets it.
					bean = client.getApiNameAndVersion(rsdName, apiID);
				} catch (Exception e) {
					// Errors are logged per descriptor and the loop goes on, leaving the
					// placeholder bean in the list.
					APLog.error(APMessageBundle.API_GATEWAY_GET_API_DATA_INTERNAL_ERROR, nsName, e.getMessage());
				}

			}
			apiBeans.add(bean);
		}

		return apiBeans;
	}

}
