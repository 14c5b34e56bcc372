package com.wm.app.b2b.server.sftp.client.common;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.Resources;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.sftp.client.SFTPClientCommonConfig;
import com.wm.app.b2b.server.sftp.client.SFTPServerAlias;
import com.wm.data.IData;
import com.wm.util.Config;
import com.wm.util.IDataRegistry;
import com.wm.util.Strings;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Migrates the SFTP server aliases. The following actions are performed:
 * 
 * - Fill in the algorithm settings of every alias that is not yet v2 -
 * update the file and mark it as migrated to v2
 *
 */
public class SFTPClientSelfMigrator {

	// When set, properties are read from here instead of the watt properties
	private static Properties serverConfiguration = null;

	public static void setServerConfiguration(Properties props) {
		serverConfiguration = props;
	}

	/**
	 * It first looks in the configured server properties, if not set then looks
	 * in watt properties
	 * 
	 * @param prop
	 * @return
	 */
	private static String getWattProp(String prop) {
		if (serverConfiguration != null) {
			return serverConfiguration.getProperty(prop);
		}
		return Config.getProperty(prop);
	}

	/**
	 * Migrates all the SFTP Aliases in sftpServerAliases.cnf file for the
	 * provided tenant to the latest version.
	 * 
	 * @param tenant
	 */
	public static void migrate(String tenant) {
		try {

			Resources resources = new Resources(Server.getHomeDir(), true);
			File sftpConfigDir = null;

			// 1. Check whether to call getPackageConfigDir or getSFTPDir
			// by using tenant
			if (!Strings.isEmpty(tenant)) {
				File tenantConfigDir = resources.getPackageConfigDir(tenant);
				sftpConfigDir = resources.getDir(tenantConfigDir, "sftp");
			} else {
				sftpConfigDir = resources.getSFTPDir();
			}

			// 2. Read the SFTPServerAliases.cnf file
			File serverAliasConfigFile = new File(sftpConfigDir, "sftpServerAliases.cnf");
			if (!serverAliasConfigFile.exists()) {
				// No file found, so return
				return;
			} // file exists

			IDataRegistry serverAliasesRegistry = new IDataRegistry(serverAliasConfigFile, new IDataXMLCoder());
			// 3. To get the default settings
			SFTPClientCommonConfig.loadDefaultConfiguration();

			// 4. get sftp server aliases data with default values only
			Map<String, SFTPServerAlias> serverAliases = new LinkedHashMap<>();

			IData[] svrAliasList = (IData[])serverAliasesRegistry.get("SFTPServerAliases");
			if (svrAliasList == null || svrAliasList.length == 0) {
				// No SFTP Server alias found
				return;
			} // null checking

			for (IData serverAlias : svrAliasList) {
				// 6. map with data
				IDataMap serverAliasMap = new IDataMap(serverAlias);

				// Set default values for maps key and values
				migrateJschWattProperties(serverAliasMap);

				SFTPServerAlias hostInfo = new SFTPServerAlias();
				hostInfo.setIData(serverAlias);

				// 7. keep the algorithm list
				serverAliases.put(hostInfo.getAliasName(), hostInfo);
			} // for each SFTPServerAlias

			// 9. finally save the file
			save(serverAliasesRegistry, serverAliases);

		} catch (Exception e) {
			Server.logError(e, "Error while migrating SFTP server aliases to V2.");
		} // outer try block
	}

	public static void migrateJschWattProperties(IDataMap serverAliasMap) {

		// migration rules:
		// v2 aliases are left as they are
		if ("v2".equals(serverAliasMap.getAsString("version"))){
			return;
		} else if (Strings.isEmpty(serverAliasMap.getAsString("version"))) {
			// set the new 'version' field
			serverAliasMap.put("version", "v1");
			// All the new properties, we model after jsch properties
			setAllAlgorithms(serverAliasMap);

		} else {
			setOnlyV1RelatedAlgorithms(serverAliasMap);
		}

	}

	/**
	 * Set all the jsch based properties as per migration rules
	 * 
	 * @param serverAliasMap
	 */
	private static void setAllAlgorithms(IDataMap serverAliasMap) {

		// note: the default value comes from the built-in values of SFTP Client service
		// but user can override the values from watt properties

		String kex = getWattProp("watt.ssh.jsch.kex");
		String curKex = serverAliasMap.getAsString("preferredKeyExchangeAlgorithm");
		String defaultKex = SFTPClientCommonConfig.getKex("v1");

		if (Strings.isEmpty(kex) && Strings.isEmpty(curKex)) {
			serverAliasMap.put("preferredKeyExchangeAlgorithm", defaultKex);
		} else if (Strings.isEmpty(kex)) {
			kex = getValidValues(defaultKex, curKex);

			serverAliasMap.put("preferredKeyExchangeAlgorithm", kex);
		} else if (Strings.isEmpty(curKex)) {
			kex = getValidValues(defaultKex, kex);

			serverAliasMap.put("preferredKeyExchangeAlgorithm", kex);
		} else {
			kex = getValidValues(curKex, kex);

			serverAliasMap.put("preferredKeyExchangeAlgorithm", kex);
		}

		setOnlyV1RelatedAlgorithms(serverAliasMap);
	}

	private static void setOnlyV1RelatedAlgorithms(IDataMap serverAliasMap) {
		String ciphers = getWattProp("watt.ssh.jsch.ciphers");
		if (Strings.isEmpty(serverAliasMap.getAsString("preferredCiphersC2S"))) {

			// For iLive, we need to consider all the ciphers.
			if (Server.inILive()) {

				ciphers = mergeValidValues(ciphers, SFTPClientCommonConfig.getCiphersC2S("v1"));
			} else {
				ciphers = getValidValues(ciphers, SFTPClientCommonConfig.getCiphersC2S("v1"));
			}
			serverAliasMap.put("preferredCiphersC2S", ciphers);
			serverAliasMap.put("preferredCiphersS2C", ciphers);
		}

		String mac_c2s = getWattProp("watt.ssh.jsch.mac_c2s");
		if (Strings.isEmpty(serverAliasMap.getAsString("preferredMACC2S"))) {
			mac_c2s = getValidValues(mac_c2s, SFTPClientCommonConfig.getMac_c2s("v1"));
			serverAliasMap.put("preferredMACC2S", mac_c2s);
		}

		String mac_s2c = getWattProp("watt.ssh.jsch.mac_s2c");
		if (Strings.isEmpty(serverAliasMap.getAsString("preferredMACS2C"))) {
			mac_s2c = getValidValues(mac_s2c, SFTPClientCommonConfig.getMac_s2c("v1"));
			serverAliasMap.put("preferredMACS2C", mac_s2c);
		}
		
		if (!serverAliasMap.containsKey("minDHKeySize")) {
			serverAliasMap.put("minDHKeySize", SFTPClientCommonConfig.getMinDHKeySize());
		}
		if (!serverAliasMap.containsKey("maxDHKeySize")) {
			serverAliasMap.put("maxDHKeySize", SFTPClientCommonConfig.getMaxDHKeySize());
		}
	}

	/**
	 * This method will give valid values that are present in both actual and
	 * standard.
	 * 
	 * Like: actual=kex1, kex2, kex3 and the standard=kex2, kex3, kex5 Return
	 * value= kex2,kex3
	 * 
	 * @param actual
	 * @param standard
	 * @return
	 */
	private static String getValidValues(String actual, String standard) {
		if (Strings.isEmpty(actual)) {
			return standard;
		}

		List<String> actualList = Arrays.asList(actual.split("\\s*,\\s*"));
		List<String> standardList = Arrays.asList(standard.split("\\s*,\\s*"));
		actual = String.join(",",
				actualList.stream().filter(e -> standardList.contains(e)).collect(Collectors.toList()));

		if (Strings.isEmpty(actual)) {
			actual = standard;
		}

		return actual;
	}

	/**
	 * This method will give the values of actual that are also in standard,
	 * followed by the remaining values of standard.
	 * 
	 * Like: actual=3des-cbc,aes128-ctr,aes128-cbc,aes256-ctr,aes256-cbc and the
	 * standard=aes256-ctr,aes192-ctr,aes128-ctr,aes256-gcm@openssh.com Return
	 * value= aes128-ctr,aes256-ctr,aes192-ctr,aes256-gcm@openssh.com
	 * 
	 * @param actual
	 * @param standard
	 * @return
	 */
	private static String mergeValidValues(String actual, String standard) {
		if (Strings.isEmpty(actual)) {
			return standard;
		}

		List<String> actualList = Arrays.asList(actual.split("\\s*,\\s*"));
		List<String> standardList = Arrays.asList(standard.split("\\s*,\\s*"));
		actualList = actualList.stream().filter(e -> standardList.contains(e)).collect(Collectors.toList());

		Set<String> all = new LinkedHashSet<>();
		all.addAll(actualList);
		all.addAll(standardList);

		actual = String.join(",", all);

		if (Strings.isEmpty(actual)) {
			actual = standard;
		}

		return actual;
	}

	private static void save(IDataRegistry serverAliasesRegistry, Map<String, SFTPServerAlias> serverAliases)
			throws IOException {
		List<IData> aliases = serverAliases.values().stream().map(e -> e.getIData()).collect(Collectors.toList());

		serverAliasesRegistry.put("isMigratedToV2", "yes");
		serverAliasesRegistry.put("SFTPServerAliases", aliases.toArray(new IData[] {}));

		serverAliasesRegistry.writeToFile();
	}

	public static void migrate() {
		migrate(null);
	}

}
