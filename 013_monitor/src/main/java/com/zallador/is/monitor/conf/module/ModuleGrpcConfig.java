package com.zallador.is.monitor.conf.module;

import com.zallador.is.monitor.conf.VariableConfig;
import com.zallador.is.monitor.conf.YamlUtils;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Value Object used to track the GRPC section for a module represented within
 * the module.yml file.
 * <p>
 * Example in module.yml
 *
 * <pre>
 * name: LuceneLogger
 * description: Example logging module for Integration Server.
 *
 * grpc:
 *   # Port that the gRPC endpoint is listening on.
 *   port: 61111
 *   indexDirPath: ${server:log.dir}/LuceneModule/grpcStorage
 * </pre>
 */
public class ModuleGrpcConfig extends BaseModuleTypeConfig {

	/** The minimum port number */
	private static final int MIN_PORT = 1025;

	/** The maximum port number */
	private static final int MAX_PORT = 65534;

	/** The default GRPC host address */
	public static final String DEFAULT_HOST = "127.0.0.1";

	/**
	 * Set only by the client constructor; stays null for a server config.
	 */
	String host = null;
	int port = 0;

	/** The directory path for storing GRPC related files. */
	String indexDirPath = null;

	/**
	 * Set by the constructor used: GRPC_CLIENT for the host/port form, GRPC_SERVER for the
	 * port/indexDirPath form.
	 */
	ModuleConfig.AliasType aliasType = null;

	@Override
	public ModuleConfig.AliasType getAliasType() {
		return aliasType;
	}

	/**
	 * GRPC client configuration for a module
	 *
	 * @param parentConfig
	 *            The parent ModuleConfig object
	 * @param alias
	 *            The alias value
	 * @param host
	 *            The host address to connect to
	 * @param port
	 *            The targeted port to connect to
	 */
	public ModuleGrpcConfig(VariableConfig parentConfig, String alias, String host, int port) {
		super(parentConfig, alias);
		// A null or empty host falls back to the loopback address DEFAULT_HOST.
		if (StringUtils.isEmpty(host)) {
			host = DEFAULT_HOST;
		}

		// The client form accepts any port from 1024 to 65535 inclusive, a wider range than the
		// server form allows.
		if (port < 1024 || port > 65535) {
			throw new IllegalArgumentException(
					String.format("'port=%s' is out of range. [%s, %s)", port, MIN_PORT, 0xFFFF));
		}

		this.host = host;
		this.port = port;
		aliasType = ModuleConfig.AliasType.GRPC_CLIENT;
	}

	/**
	 * GRPC server oriented configuration for a module
	 *
	 * @param parentConfig
	 *            The parent ModuleConfig object
	 * @param alias
	 *            The alias value
	 * @param port
	 *            The targeted port to connect to
	 * @param indexDirPath
	 *            The directory path for GRPC related files
	 */
	public ModuleGrpcConfig(VariableConfig parentConfig, String alias, int port, String indexDirPath) {
		super(parentConfig, alias);

		// The server port must be within MIN_PORT..MAX_PORT inclusive, so 1025 and 65534 pass
		// while 1024 and 65535 are rejected.
		if (port < MIN_PORT || port > MAX_PORT) {
			throw new IllegalArgumentException(
					String.format("'port=%s' is out of range. [%s, %s)", port, MIN_PORT, 0xFFFF));
		}

		// Only null or empty is rejected here; variables in the path are not resolved until
		// getIndexDir().
		if (StringUtils.isEmpty(indexDirPath)) {
			throw new IllegalArgumentException("'indexDirPath' is a required parameter");
		}

		this.port = port;
		this.indexDirPath = indexDirPath;
		aliasType = ModuleConfig.AliasType.GRPC_SERVER;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Resolves variables on every call. Throws IllegalStateException if resolution gives an empty
	 * value or the path names an existing file. A path that does not exist yet is returned as is
	 * and is not created here.
	 */
	public File getIndexDir() {
		// First resolve any variables that possibly exist in the indexDirPath
		// string.
		String refinedValue = YamlUtils.evaluateRValue(indexDirPath, getParentConfig());
		if (StringUtils.isEmpty(refinedValue)) {
			throw new IllegalStateException(
					String.format("Unable to resolve an indexDir value for 'indexDirPath' (%s)", indexDirPath));
		}

		File indexDir = new File(refinedValue);
		if (indexDir.exists() && !indexDir.isDirectory()) {
			throw new IllegalStateException(
					String.format("Directory '%s' file path is not a directory", indexDir.getAbsolutePath()));
		}
		return indexDir;
	}
}
