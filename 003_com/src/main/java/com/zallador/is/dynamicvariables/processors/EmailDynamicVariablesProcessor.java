/*
 * Applies email listener settings to the listeners.cnf of each package, with keys grouped first by
 * package and then by listener. process builds one DynamicVariablesConfig per package. It passes
 * each one to the inherited processIDataXML when the next package starts, and the last one after
 * the loop, so each package's file is processed once.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Handles EMAIL listener properties configuration file modification. The email listener properties
 * are located in packages/&lt;package&gt;/config/listeners.cnf.
 * 
 */
public class EmailDynamicVariablesProcessor extends XMLCoderDynamicVariablesProcessor {

	@Override
	public String getType() {
		return "email";
		
	}
	
	@Override
	public void process(Properties props) throws DynamicVariablesException {

		 // The outer group keys are package names. Each package's properties are grouped again
		 // below, giving one record per listener alias.
		 Map<String, Properties> emailProperties = DynamicVariablesHelper.groupProperties(props);
         DynamicVariablesConfig config = null;
         Set<String> emailPkgs = emailProperties.keySet();
         for (String pkg : emailPkgs) {
             // Process the previous package's listener file before moving on to the next.
             if (config != null)
                 super.processIDataXML(config);
             Properties emailProp = emailProperties.get(pkg);
             File f = getListenerCfgFile(pkg);
             checkIfFileExists(f);

             // The file is treated as IData, with records taken from the listeners entry and
             // matched on their portAlias value.
             config = new DynamicVariablesConfig(f);
             config.setIData(true);
             config.setRecordKey("listeners");
             config.setSearchIData(true);
             config.setSearchKey("portAlias");
             
             Map<String, Properties> emailProps = DynamicVariablesHelper.groupProperties(emailProp);
             Set<String> emailPropkeys = emailProps.keySet();
             for (String propkey : emailPropkeys) {

                 DynamicVariablesRecord rec = new DynamicVariablesRecord(propkey, emailProps.get(propkey));
                 config.addDynamicVariablesRecord(rec);
             }
         }

         // The loop only processes the previous package, so the final package is processed here.
         // Empty input leaves config null and touches no file.
         if (config != null)
             super.processIDataXML(config);

		
	}

	@Override
	protected Properties getPasswordFields() {
		// Listener fields named password are paired with handle for the inherited password
		// handling.
		Properties pswdKeys = new Properties();
		pswdKeys.setProperty("password", "handle");
		return pswdKeys;
	}

	 /**
	  * Builds <server home>/packages/<package>/config/listeners.cnf; the caller checks that the
	  * file exists.
	  */
	 private File getListenerCfgFile(String packageName) throws DynamicVariablesException {
	        String fileName = Server.getHomeDir() + File.separator 
	        					+ "packages" + File.separator 
	        					+ packageName + File.separator 
	        					+ "config" + File.separator 
	        					+ "listeners.cnf";
	        return new File(fileName);
	    }

}
