/*
 * Edits one JDBC pool file per alias under conf/jdbc/pool by handing the alias's grouped
 * properties to the inherited processIDataXML. Aliases are handled in turn, so a missing file
 * stops the run after earlier pools have already been processed.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Modifies JDBC configuration for JDBC Pool listed in <code>jdbc/pool</code>
 * directory present under <code>IS</code>'s <code>conf</code> directory.
 * 
 * 
 */
public class JDBCDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {

	private static String JDBC_POOL_CONFIG_DIRECTORY = "jdbc/pool";

	@Override
	public String getType() {
		return "jdbc";
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {
		Map<String, Properties> jdbcProperties = DynamicVariablesHelper.groupProperties(props);
		Set<String> jdbcAliases = jdbcProperties.keySet();

		File root = new File(Server.getConfDir(), JDBC_POOL_CONFIG_DIRECTORY);

		for (String alias : jdbcAliases) {
			// Alias "orders" maps to conf/jdbc/pool/orders.xml.
			File f = new File(root, alias + ".xml");
			checkIfFileExists(f);

			Properties jdbcAliasProperties = jdbcProperties.get(alias);

			super.processIDataXML(f, jdbcAliasProperties);

		}
	}

	@Override
	protected Properties getPasswordFields() {
		// The pool property password is paired with pswdHandle for the inherited password
		// handling.
		Properties passwordProps = new Properties();
		passwordProps.put("password", "pswdHandle");
		return passwordProps;
	}

}
