/*
 * Applies enablement and property overrides to the indicators in
 * conf/healthindicators/healthindicators.cnf, which is read and written as one IData document.
 * process looks up each grouped indicator by name. It sets "enabled" and any
 * "properties.<property>.<field>" value, logging unknown indicators and malformed or missing keys
 * instead of failing, and then saves the whole document. getTemplateProperties walks the same file
 * and lists its current values as property keys of the same shape.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.app.b2b.server.Server;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Handles HealthIndicators properties configuration file modification. The HealthIndicators property
 * are located in conf/healthindicators/healthindicators.cnf and can
 * be seen in the healthindicators health monitoring feature of IS
 *
 *
 */
public class HealthIndicatorsDynamicVariablesProcessor extends IDataXMLCoderDynamicVariablesProcessor {

	private static String HEALTHINDICATOR_CONFIG_FILE = "healthindicators/healthindicators.cnf";

	@Override
	public String getType() {
		return "healthindicators";
	}

	@Override
	public void process(Properties props) throws DynamicVariablesException {
		// Grouping maps each indicator name to its remaining keys, such as "enabled" or
		// "properties.threshold.value".
		Map<String, Properties> healthindicatorProperties = DynamicVariablesHelper.groupProperties(props);
		Properties modifiedProp = new Properties();
		Set<String> healthindicators = healthindicatorProperties.keySet();

		File config=new File(Server.getConfDir(),HEALTHINDICATOR_CONFIG_FILE);
		IData root=loadIndicators(config);
		IDataCursor cursor=root.getCursor();

		for(String indicator: healthindicators) {
			if(cursor.first(indicator)) {
				IData ind=(IData)cursor.getValue();
				IDataCursor csr=ind.getCursor();
				IData indProperties=null;
				IDataCursor indPropCursor=null;
				// An indicator may lack a properties child. In that case indProperties stays null
				// and all of its properties.* keys are silently ignored.
				if(csr.first("properties")) {
					indProperties=(IData)csr.getValue();
					indPropCursor=indProperties.getCursor();
				}

				Properties indicatorProp = healthindicatorProperties.get(indicator);
				Set<Object> keys = indicatorProp.keySet();
				for (Object k : keys) {
					String key = (String) k;
					
					if(key.equals("enabled")) {
						String enabled=indicatorProp.getProperty("enabled");

						// The enabled value is stored exactly as the string given; an indicator
						// without an enabled entry is only logged.
						if(csr.first("enabled")) {
							csr.setValue(enabled);
						}else {
							DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.MISSING_ENABLED_KEYWORD, new Object[] {indicator});
						}
					}

					if(key.startsWith("properties") && indProperties!=null) {
						String value=indicatorProp.getProperty(key);
						
						// "properties.threshold.value" splits into ["properties", "threshold",
						// "value"]. tokens[1] selects the property entry and tokens[2] the field
						// inside it, and any further parts are ignored. Keys with fewer than three
						// parts are logged and skipped.
						String[] tokens=key.split("\\.");
						if(tokens.length < 3) {
							DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.HEALTHINDICATOR_KEY_MALFORMED, new Object[] {key,indicator});
							continue;
						}
						// A property that is not already present is logged, never created, so only
						// existing entries can be overridden.
						if(indPropCursor.first(tokens[1])) {
							IData prop=(IData)indPropCursor.getValue();
							IDataCursor pc=prop.getCursor();
							if(pc.first(tokens[2])) {
								pc.setValue(value);
							}else {
								DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND, new Object[] {key,indicator});
							}
							pc.destroy();
						}else {
							DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.HEALTHINDICATOR_PROPERTY_KEY_NOT_FOUND, new Object[] {key,indicator});
						}
					}
				}
				if(indPropCursor!=null) {
					indPropCursor.destroy();
				}
			}else {
				DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.HEALTHINDICATOR_NOT_FOUND, new Object[] {indicator});
			}
		}
		
		cursor.destroy();
		// The document is written back even if every key was skipped, which keeps the file on disk
		// in the coder's serialized form.
		save(root,config);
	}

	@Override
	protected Properties getPasswordFields() {
		return new Properties();
	}

	/**
	 * Produces keys such as "healthindicators.<name>.enabled" and
	 * "healthindicators.<name>.properties.<property>.value" from the current file. Only indicators
	 * that have an enabled entry are listed, and properties are listed only when a value field
	 * exists. Any exception ends the walk and returns whatever was collected up to that point.
	 */
	@Override
	public Properties getTemplateProperties() {
		Properties prop=new Properties();
		try {
			File config=new File(Server.getConfDir(), HEALTHINDICATOR_CONFIG_FILE);
			IData data=loadIndicators(config);
			IDataCursor cursor=data.getCursor();
			while(cursor.next()) {
				String name=cursor.getKey();
				IData ind=(IData)cursor.getValue();
				IDataCursor csr=ind.getCursor();
				if(csr.first("enabled")) {
					String enabled=(String)csr.getValue();
					prop.put(getType()+"."+name+".enabled", enabled);

					if(csr.first("properties")) {
						IData p=(IData)csr.getValue();
						IDataCursor c=p.getCursor();
						while(c.next()) {
							String k=c.getKey();
							IData pd=(IData)c.getValue();
							IDataCursor pc=pd.getCursor();
							if(pc.first("value")) {
								String v=(String)pc.getValue();
								prop.put(getType()+"."+name+".properties."+k+".value", v);
							}
							pc.destroy();
						}
						c.destroy();
					}

					csr.destroy();
				}
			}
			cursor.destroy();
		}catch(Exception e) {

		}
		return prop;
	}

	/**
	 * Reads the file with IDataXMLCoder and wraps any read or parse failure in
	 * DynamicVariablesException.
	 */
	private IData loadIndicators(File root) throws DynamicVariablesException {
		IDataXMLCoder coder=new IDataXMLCoder();
		IData data=null;
		try {
			data=coder.readFromFile(root);
		}catch(Exception ex) {
			throw new DynamicVariablesException(ex);
		}
		return data;
	}

}
