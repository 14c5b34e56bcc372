/*
 * Parses command-line arguments for the Dockerfile generator. The first argument picks a Command,
 * and the remaining arguments are read as key and value pairs. After parsing, defaults are derived
 * from the base image and the target environment: the OS, the root folder, whether a JDK is
 * included and whether a user is created.
 */
package com.zallador.is.docker;

public class Params {
	enum Command {
		BASE, PKG, HELP, BASEMSR, PKGMSR
	};

	enum JDKOptions {
		TRUE, FALSE, NONE
	};

	Command cmd;

	String instance;
	String[] packages;
	String filename;
	String targetEnv;
	String targetOS;

	boolean createUser = true;
	boolean alpineBase = false;

	String[] ports;
	JDKOptions includeJDK;
	String baseImage;
	String rootFolder = "/opt/zallador";

	/**
	 * Leaves every field at its default without parsing anything.
	 */
	protected Params() {
	}

	/**
	 * Any input other than "none" or "false", in any case and including null, gives TRUE. For
	 * example, "FALSE" gives FALSE and "yes" gives TRUE.
	 */
	protected JDKOptions getJDKOption(String option) {
		if ("none".equalsIgnoreCase(option))
			return JDKOptions.NONE;

		return "false".equalsIgnoreCase(option) ? JDKOptions.FALSE : JDKOptions.TRUE;
	}

	public Params(String[] args) {
		// The length check runs before the command check, so a lone "help" also prints usage and
		// exits the JVM with status 1.
		if (args.length < 2) {
			DockerfileMaker.showUsage(System.out);
			System.exit(1);
		}
		if (args[0].equalsIgnoreCase("base") || args[0].equalsIgnoreCase("baseIS"))
			cmd = Command.BASE;
		else if (args[0].equalsIgnoreCase("baseMSR"))
			cmd = Command.BASEMSR;
		else if (args[0].equalsIgnoreCase("pkg") || args[0].equalsIgnoreCase("package")
				|| args[0].equalsIgnoreCase("packageIS"))
			cmd = Command.PKG;
		else if (args[0].equalsIgnoreCase("packageMSR"))
			cmd = Command.PKGMSR;
		else if (args[0].equalsIgnoreCase("help")) {
			cmd = Command.HELP;
			DockerfileMaker.showUsage(System.out);
			return;
		} else {
			// An unknown command prints usage to stderr and returns with cmd null and no options
			// parsed.
			DockerfileMaker.showUsage(System.err);
			return;
		}
		parseOptions(args);
	}

	void parseOptions(String[] args) {
		// A key is used only when the next token exists and does not start with "-". Otherwise the
		// key is skipped. Example: "-i foo -jdk -p 80" sets instance to "foo", ignores -jdk, and
		// sets ports to ["80"]. An unrecognised key still consumes its value.
		for (int i = 1; i < args.length; ++i) {
			String key = args[i];
			String value = null;

			if (i < args.length - 1 && !args[i + 1].startsWith("-"))
				value = args[++i];
			else
				continue;

			if ("-i".equals(key) || "--instance".equals(key))
				instance = value;
			else if ("-pkg".equals(key) || "--packages".equals(key))
				packages = value.split(",");
			else if ("-f".equals(key) || "--file".equals(key))
				filename = value;
			else if ("-p".equals(key) || "--ports".equals(key))
				ports = value.split(",");
			else if ("-m".equals(key) || "--from".equals(key))
				baseImage = value;
			else if ("-jdk".equals(key))
				includeJDK = getJDKOption(value);
			else if ("--target".equals(key))
				targetEnv = value;
			else if ("--targetOS".equals(key))
				targetOS = value;
			else if ("--rootDir".equals(key))
				rootFolder = value;
			else if ("--createUser".equals(key))
				createUser = Boolean.valueOf(value);
		}
		/*
		 * If no OS was specified and the base image is a Microsoft one, assume
		 * windows and a windows root folder.
		 */
		if (baseImage != null && baseImage.startsWith("microsoft/") && targetOS == null) {
			targetOS = "windows";
			// The root folder is replaced only while it is null or still the default, so an
			// explicit --rootDir is kept.
			if (rootFolder == null || rootFolder.equalsIgnoreCase("/opt/zallador"))
				rootFolder = "c:/ZallaDor";
		}
		/* Alpine base images get no JDK and no user. */
		if (baseImage != null && baseImage.toLowerCase().contains("alpine")) {
			// This runs after parsing, so it overrides any -jdk or --createUser given on the
			// command line.
			alpineBase = true;
			includeJDK = JDKOptions.NONE;
			createUser = false;
		}

		/* No user is created for OpenShift targets. */
		if ("OpenShift".equalsIgnoreCase(targetEnv)) {
			createUser = false;
		}
	}
}
