/*
 * Parses command-line arguments for generating a Dockerfile. The first argument selects the
 * command. `parseOptions` then reads the options as key and value pairs and sets the remaining
 * fields. After that, values derived from the base image name and the target environment are
 * applied.
 */
package com.zallador.is.docker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class Params {
	enum Command {
		BASE, PKG, HELP, BASEMSR, PKGMSR
	};
	enum JDKOptions {TRUE,FALSE,NONE};
	Command cmd;
	String instance;
	String [] packages;
	String filename;
	boolean createUser = true;
	String targetEnv;
	String targetOS;
	boolean alpineBase = false;
	boolean ubiBase = false;
	boolean alpineIbitBase = false;
	boolean ubiIbitBase = false;
	String [] ports;
	String [] excludeComponents;
	JDKOptions includeJDK;
	String baseImage;
	String rootFolder = "/opt/zallador";
	
	protected Params() {
	}

	protected JDKOptions getJDKOption(String option) {
		if ("none".equalsIgnoreCase(option)) {
			return JDKOptions.NONE;
		}
		if ("false".equalsIgnoreCase(option)) {
			return JDKOptions.FALSE;
		} 
		// Any value other than "none" or "false", in any case, yields TRUE.
		return JDKOptions.TRUE;
	}
	
	public Params(String[] args) {
		if(args.length < 2) {
			DockerfileMaker.showUsage(System.out);
			System.exit(1);
		}
		if(args[0].equalsIgnoreCase("base") || args[0].equalsIgnoreCase("baseIS")) {
			cmd = Command.BASE;
		} else if(args[0].equalsIgnoreCase("baseMSR")) {
			cmd = Command.BASEMSR;
		} else if(args[0].equalsIgnoreCase("pkg") || args[0].equalsIgnoreCase("package")|| args[0].equalsIgnoreCase("packageIS")) {
			cmd = Command.PKG;
		} else if(args[0].equalsIgnoreCase("packageMSR")) {
			cmd = Command.PKGMSR;
		} else if(args[0].equalsIgnoreCase("help")) {
			cmd = Command.HELP;
			DockerfileMaker.showUsage(System.out);
			return;
		} else {
			// An unrecognised command prints usage to stderr and returns with `cmd` left null and
			// no options parsed.
			DockerfileMaker.showUsage(System.err);
			return;
		}
		parseOptions(args);
	}
	
	private String[] getPortList() {
		String [] portList = new String [] {"5555","9999","5543"};
		// Ports are read from config/server.cnf beside the packages directory, and the defaults
		// are used when that file is absent.
		String sysPkgsDir = System.getProperty("packages.dir");
		if (sysPkgsDir != null) {
			File f = new File(sysPkgsDir);
			File isHomeDir = f.getParentFile();
			File configDir = new File (isHomeDir, "config");
			File serverCnf = new File (configDir, "server.cnf");
			if (serverCnf.exists()) {
				Properties props = new Properties();
				try (FileInputStream in = new FileInputStream(serverCnf)) {
					props.load(in);
					String primaryPort = props.getProperty("watt.server.port", "5555");
					String diagnosticPort = props.getProperty("watt.server.diagnostic.port", "9999");
					String securePort = props.getProperty("watt.server.securePort", "5543");
					// The list is replaced only after all three ports are read, so an I/O error
					// keeps all three defaults.
					portList = new String [] {primaryPort, diagnosticPort, securePort};
				} catch (IOException e) {
					//Do nothing
				}
			}
		}
		return portList;
	}
	void parseOptions(String[] args) {
		for(int i=1;i<args.length;i++) {
			String key = args[i];
			String value = null;
			if (i < args.length -1) {
				// An option followed by an argument starting with "-", or given as the last
				// argument, has no value and is ignored.
				if (!args[i+1].startsWith("-")) {
					value = args[++i];
				} else {
					//arg without parameter.
					continue;
				}
			} else {
				//last arg
				continue;
			}
			if("-i".equals(key) || "--instance".equals(key)) {
				instance = value;
			} else if("-pkg".equals(key) || "--packages".equals(key)) {
				packages = value.split(",");
			} else if ("--excludeComponents".equals(key)) {
				excludeComponents = value.split(",");
			} else if("-f".equals(key) || "--file".equals(key)) {
				filename = value;
			} else if("-p".equals(key) || "--ports".equals(key)) {
				// `value` is never null here, so only an empty or blank value such as "" reads the
				// ports from server.cnf.
				if (value == null || value.trim().length() == 0) {
					ports = getPortList();
				} else {
					ports = value.split(",");
				}
			} else if("-m".equals(key) || "--from".equals(key)) {
				baseImage = value;
			} else if ("-jdk".equals(key)) {
				includeJDK = getJDKOption(value);
			} else if ("--target".equals(key)) {
				targetEnv = value;
			} else if ("--targetOS".equals(key)) {
				targetOS = value;
			} else if ("--rootDir".equals(key)) {
				rootFolder = value;
			} else if ("--createUser".equals(key)) {
				// Any value other than "true", in any case, gives false.
				createUser = Boolean.valueOf(value);
			}
		}
		if (baseImage != null && baseImage.startsWith("microsoft/") && targetOS == null) {
			targetOS = "windows";
			// The root folder changes only while it still holds the default, so an explicit
			// `--rootDir` is kept.
			if (rootFolder == null || rootFolder.equalsIgnoreCase("/opt/zallador")) {
			rootFolder = "c:/ZallaDor";
			}
		}
		if(baseImage != null && baseImage.toLowerCase().contains("alpine")) {
			if(baseImage.toLowerCase().contains("ibit")) {
				alpineIbitBase  = true;
				// An Alpine image whose name contains "ibit" forces `includeJDK` to NONE and
				// overrides any -jdk option.
				includeJDK = JDKOptions.NONE;
			} else {
				alpineBase = true;
			}
		}
		if(baseImage != null && baseImage.toLowerCase().contains("ubi")) {
			// `ubiIbitBase` is set only when the name contains "ibit" and not "ubi7". For example,
			// "ubi8-ibit" sets `ubiIbitBase`, while "ubi7-ibit" sets `ubiBase`.
			if(!(baseImage.toLowerCase().contains("ibit") && !baseImage.toLowerCase().contains("ubi7"))) {
				ubiBase = true;
			} else {
				ubiIbitBase = true;
				includeJDK = JDKOptions.NONE;
			}
		}
		
		if ("OpenShift".equalsIgnoreCase(targetEnv)) {
			// This runs after all options, so OpenShift always disables user creation even when
			// `--createUser` is true.
			createUser = false;
		}
	}
}
