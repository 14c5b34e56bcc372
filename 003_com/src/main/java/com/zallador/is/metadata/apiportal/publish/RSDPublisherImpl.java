/*
 * Publishes a REST descriptor's Swagger text to API Portal and remembers the identifier the portal
 * returns. A provider descriptor has its Swagger generated, while a consumer descriptor supplies
 * its stored Swagger source. The identifier is kept in an apiportal.cnf file in the descriptor's
 * package folder. Entries there are keyed by the connection's key, so it is read before the upload
 * and written back only when the portal's answer differs from what was stored.
 */
package com.zallador.is.metadata.apiportal.publish;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.api.beans.APIBean;
import com.zallador.is.metadata.api.exception.InvalidNamespaceException;
import com.zallador.is.metadata.api.exception.StreamCreationException;
import com.zallador.is.metadata.api.publish.APIPublisher;
import com.zallador.is.metadata.resources.APMessageBundle;
import com.zallador.is.metadata.util.APLog;
import com.zallador.is.rest.SwaggerRESTDescriptorGenerator;
import com.wm.app.b2b.server.PackageFS;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSRESTConsumerDescriptor;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.util.coder.IDataXMLCoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Implementation of publish artifacts (REST Descriptor Source) to
 * API-Portal.
 * 
 */
public class RSDPublisherImpl implements APIPublisher {

	/**
	 * Serves as the upload target for the client, and its getKey() names the cnf entry where the
	 * portal identifier is kept.
	 */
	private APIConnection connection;

	public RSDPublisherImpl(APIConnection connection) {
		this.connection = connection;
	}

	@Override
	public boolean publish(String rsdName, String type) {
		// Order matters: the Swagger text and the stored identifier are both fetched before the
		// upload, so a failure in either stops publishing before anything is sent.
		try {
			String swagger = getSwaggerString(rsdName);
			// This is null when no cnf file exists or it has no entry for this connection's key,
			// and the client then receives null as the identifier.
			String apiPortalIdentifier = readIdentifier(rsdName, connection);
			// The Swagger text becomes bytes in UTF-8.
			APIPortalRestClient client = new APIPortalRestClient(connection,
					new ByteArrayInputStream(swagger.getBytes(StandardCharsets.UTF_8)),
					apiPortalIdentifier, type, rsdName);
			String identifier = client.invoke();
			// The test means: write unless the returned identifier equals the stored one. With "A"
			// stored and "A" returned, nothing is written; with nothing stored, the returned value
			// is always written.
			if ((apiPortalIdentifier != null && !apiPortalIdentifier
					.equals(identifier)) || apiPortalIdentifier == null) {
				writeIdentifier(rsdName, connection, identifier);
			}
		} catch (Exception e) {
			// Any exception from generation, the upload or cnf access ends as false here; the cnf
			// helpers log their own error before rethrowing.
			return false;
		}
		return true;
	}

	private String readIdentifier(String rsdName, APIConnection connection)
			throws Exception {
		try {
			IData data = readFile(getConfigFile(rsdName, connection));
			// Because the entry is keyed by the connection's key, one cnf file can hold a separate
			// portal identifier for each connection.
			return IDataUtil.getString(data.getCursor(), connection.getKey());
		} catch (Exception e) {
			APLog.error(APMessageBundle.API_PORTAL_CNF_READ_ERROR, rsdName);
			throw e;
		}
	}

	private void writeIdentifier(String rsdName, APIConnection connection,
			String identifier) throws Exception {
		File temp = getConfigFile(rsdName, connection);
		try {
			// Read-modify-write: existing entries for other connection keys are loaded and kept,
			// and only this key is replaced before the whole file is rewritten.
			IData data = readFile(temp);
			IDataUtil.put(data.getCursor(), connection.getKey(), identifier);
			IDataXMLCoder coder = new IDataXMLCoder();
			coder.writeToFile(temp, data);
		} catch (Exception e) {
			APLog.error(APMessageBundle.API_PORTAL_CNF_WRITE_ERROR, rsdName);
			throw e;
		}
	}

	/**
	 * Returns null when the name resolves to no node, or to a node that is neither a provider nor
	 * a consumer REST descriptor.
	 */
	private File getConfigFile(String rsdName, APIConnection connection) {
		File temp = null;
		File apiPortalCnf = null;
		NSName nsName = NSName.create(rsdName);
		NSNode node = Namespace.current().getNode(nsName);
		if (node != null && node instanceof NSRESTDescriptor) {
			NSRESTDescriptor rsdNode = (NSRESTDescriptor) node;
			com.wm.app.b2b.server.Package pkg = ((com.wm.app.b2b.server.Package) rsdNode.getPackage());
			PackageFS pkgfs = (PackageFS) pkg.getStore();
			temp = pkgfs.getNodePath(rsdNode.getNSName());
		} else if (node != null && node instanceof NSRESTConsumerDescriptor) {
			NSRESTConsumerDescriptor rsdConsNode = (NSRESTConsumerDescriptor) node;
			com.wm.app.b2b.server.Package pkg = ((com.wm.app.b2b.server.Package) rsdConsNode.getPackage());
			PackageFS pkgfs = (PackageFS) pkg.getStore();
			temp = pkgfs.getNodePath(rsdConsNode.getNSName());
		}
		if (null != temp) {
			// The cnf file sits inside the descriptor node's own directory in its package.
			apiPortalCnf = new File(temp.getAbsolutePath() + File.separator
					+ "apiportal.cnf");
		}
		return apiPortalCnf;
	}

	private IData readFile(File file) throws IOException {
		// A missing file, or a null one, gives an empty IData, so the first publish starts from no
		// stored identifiers.
		if (null != file && file.exists()) {
			IDataXMLCoder coder = new IDataXMLCoder();
			return coder.readFromFile(file);
		} else {
			return IDataFactory.create();
		}

	}

	private NSRESTDescriptor getNSRESTDescriptor(NSName nsName)
			throws InvalidNamespaceException {
		NSNode node = Namespace.current().getNode(nsName);
		// Only a provider REST descriptor is accepted; anything else, including null, is reported
		// as an invalid namespace for API_PORTAL.
		if (node != null && node instanceof NSRESTDescriptor) {
			return (NSRESTDescriptor) Namespace.current().getNode(nsName);
		} else {
			throw new InvalidNamespaceException(connection, "API_PORTAL",
					nsName.getFullName());
		}
	}

	/*
	 * Retrieve NSRESTConsumerDescriptor using namespace name
	 */
	private NSRESTConsumerDescriptor getNSRestConsumerDescriptor(NSName nsName)
			throws InvalidNamespaceException {
		NSNode node = Namespace.current().getNode(nsName);
		if (node != null && node instanceof NSRESTConsumerDescriptor) {
			return (NSRESTConsumerDescriptor) Namespace.current().getNode(
					nsName);
		} else {
			throw new InvalidNamespaceException(connection, "API_PORTAL",
					nsName.getFullName());
		}
	}

	@Override
	public boolean publish(APIBean apiBean) {
		return false;
	}

	/**
	 * This method accepts REST descriptor's name and return
	 * Swagger/RESTDescriptor as String
	 * @param rsdName
	 * @throws Exception
	 */
	private String getSwaggerString(String rsdName) throws Exception {
		String swagger;
		NSName nsName = NSName.create(rsdName);
		NSNode node = Namespace.current().getNode(nsName);
		try {
			// Provider descriptors get Swagger generated from their definition. Any other node
			// goes to the consumer lookup, which throws if the node is not a consumer descriptor.
			if ((null != node) && (node instanceof NSRESTDescriptor)) {
				NSRESTDescriptor rsdNode = getNSRESTDescriptor(nsName);
				SwaggerRESTDescriptorGenerator generator = new SwaggerRESTDescriptorGenerator(
						rsdNode);
				swagger = generator.getRESTDescriptor();
			} else {
				NSRESTConsumerDescriptor rsdNode = getNSRestConsumerDescriptor(nsName);
				swagger = rsdNode.getSwaggerSource().getSource();
			}
		} catch (Exception e) {
			// Every failure here, including a wrong node type, reaches the caller as a
			// StreamCreationException for API_PORTAL and this descriptor name.
			throw new StreamCreationException(e, "API_PORTAL", rsdName);
		}
		return swagger;
	}

}
