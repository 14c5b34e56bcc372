/*
 * Starts the monitor module from the command line. The module runs in one of three modes: a local
 * Lucene command line tool, a gRPC server, or a gRPC client REPL. parseOverrides fills the static
 * mode, configAlias, log level and indexer thread count, and main reads them afterwards. main then
 * resolves the chosen alias in module.yml to a mode-specific config and runs that mode. Any
 * Throwable becomes a failure exit code. The finally block shuts down whichever client or server
 * was created and always ends with System.exit.
 */
package com.zallador.is.monitor;

import com.zallador.is.monitor.api.EventType;
import com.zallador.is.monitor.client.CommandLineTool;
import com.zallador.is.monitor.client.MonitorClient;
import com.zallador.is.monitor.conf.ConfigManager;
import com.zallador.is.monitor.conf.module.BaseModuleTypeConfig;
import com.zallador.is.monitor.conf.module.ModuleCliToolConfig;
import com.zallador.is.monitor.conf.module.ModuleConfig;
import com.zallador.is.monitor.conf.module.ModuleGrpcConfig;
import com.zallador.is.monitor.lucene.Constants;
import com.zallador.is.monitor.lucene.LuceneManager;
import com.zallador.is.monitor.lucene.Utils;
import com.zallador.is.monitor.server.MonitorServer;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;

public class Main {
  /**
   * These constants are passed to hasOption and getOptionValue in parseOverrides, so each must
   * equal the short name given to Option.builder there; otherwise the option is silently ignored.
   */
  public static final String ALIAS_PARAM="alias";
  public static final String MODE_PARAM="mode";
  public static final String LOG_LEVEL_PARAM="log";
  public static final String THREAD_PARAM="thread";
  
  private static final String DEFAULT_ALIAS="local_cli_client";
  /**
   * Stays null when -mode is absent, and main then falls back to LOCAL.
   */
  private static ModuleConfig.Mode mode=null;
  /**
   * Replaced by the -alias value; it picks the top-level entry of module.yml whose map is read
   * below.
   */
  private static String configAlias=DEFAULT_ALIAS;
  // Defer creation till after command line args processed.
  private static ModuleConfig moduleConfig=null;
  /**
   * Kept static so the finally block in main can reach it for shutdown.
   */
  private static MonitorServer grpcServer=null;
  private static MonitorClient grpcClient=null;

  
  public static void main(String[] args) {
    int code=Constants.OS_SUCCESS;
    try {
      // TRACE applies only until parseOverrides runs, which sets the requested level or INFO.
      Utils.setModuleStaticLogLevel(EventType.TRACE); // sane defaults
      ConfigManager.setRunningEmbedded(false);
      LuceneManager.instance().setEnabled(true);
      logMessage("Starting com.zallador.is.monitor.Main");
      // Must come before the mode default and the config lookup, because it sets mode and
      // configAlias.
      parseOverrides(args);
      if (mode==null) {
        logMessage("Defaulting to LOCAL mode");
        mode=ModuleConfig.Mode.LOCAL;
      }
      Utils.luceneCodecDiagnostic(Main.class.getClassLoader(),true);
      moduleConfig=ConfigManager.getDefault().getModuleConfig();
      // Thrown here, this is caught below like any other failure and turns into OS_FAILURE.
      if (moduleConfig==null) throw new IllegalStateException(
        "Unable to resolve module config. Where's module.yml?" );
      // Read from toplevel config
      moduleConfig.setActiveConfigAlias(configAlias);
      // Now on to specific mode.
      Utils.logInternalEvent( EventType.INFO,null,"45.9999",
        new Object[] { String.format( "Module configured in %s mode for " +
        "configuration alias: %s",mode,configAlias )} );
      // The alias's map is keyed by the lower-cased AliasType string, and each value names another
      // config that getConfigByAlias resolves.
      Map<String,String>configKVs=moduleConfig.getConfigMap(configAlias);
      if (configKVs==null)
        throw new IllegalStateException(String.format(
        "No configuration with alias name '%s'",configAlias));
      // Sentinel
      BaseModuleTypeConfig baseConfig=null;
      String key=null;
      Utils.logInternalEvent(EventType.INFO,null,"45.9999",
        new Object[] { String.format("Starting %s module...",mode) });
      // Each case reads its AliasType entry, resolves it to a config and casts it to the type that
      // mode needs. A config of the wrong class throws ClassCastException, which the catch handles
      // as a failure.
      switch (mode) {
      case LOCAL:
        // Run the Lucene command line tool locally.
        key=configKVs.get(ModuleConfig.AliasType.CLI_TOOL.toString().toLowerCase());
        baseConfig=moduleConfig.getConfigByAlias(key);
        if (StringUtils.isEmpty(key)) throw new IllegalArgumentException(
          String.format("'%s' key is not mapped to a LOCAL mode "
          + "configuration.",ModuleConfig.AliasType.CLI_TOOL));
        CommandLineTool cliTool=new CommandLineTool(
          ((ModuleCliToolConfig)baseConfig).getIndexDir());
        cliTool.doRepl();
        break;
      case SERVER:
        // Start the gRPC server
        key=configKVs.get(ModuleConfig.AliasType.GRPC_SERVER.toString().toLowerCase());
        if (StringUtils.isEmpty(key)) throw new IllegalArgumentException(
          String.format("'%s' key is not mapped to a SERVER mode "
          + "configuration.",ModuleConfig.AliasType.GRPC_SERVER));
        baseConfig=moduleConfig.getConfigByAlias(key);
        grpcServer=new MonitorServer((ModuleGrpcConfig)baseConfig);
        grpcServer.start();
        break;
      case CLIENT:
        // Run the gRPC client REPL
        key=configKVs.get(ModuleConfig.AliasType.GRPC_CLIENT.toString().toLowerCase());
        if (StringUtils.isEmpty(key)) throw new IllegalArgumentException(
          String.format("'%s' key is not mapped to a CLIENT mode "
          + "configuration.",ModuleConfig.AliasType.GRPC_CLIENT));
        baseConfig=moduleConfig.getConfigByAlias(key);
        grpcClient=new MonitorClient((ModuleGrpcConfig)baseConfig);
        grpcClient.doREPL();
        break;
      // Any Mode constant without a case above ends here.
      default:
        throw new IllegalStateException(String.format("mode=%s is not "
          +"supported!",mode));
      }
    }
    catch (Throwable t) {
      // Catching Throwable also covers ParseException and the IllegalArgumentException from an
      // unknown -mode or -log value raised inside parseOverrides, so bad arguments exit with
      // OS_FAILURE.
      t.printStackTrace();
      code=Constants.OS_FAILURE;
      Utils.logInternalEvent(EventType.FATAL,null,t);
      Utils.logInternalEvent(EventType.FATAL,null,"45.9999",
        new Object[]{Utils.stackTraceToString(t)});
    }
    finally {
      // Runs on success and failure alike. Each switch branch creates at most one of the client
      // and the server, so the else-if never skips a live server.
      logMessage("Stopping module...");
      if (grpcClient!=null) {
        try { grpcClient.shutdown(); }
        catch (Exception e) { e.printStackTrace(); }
        finally { grpcClient=null; }
      }
      else if (grpcServer!=null) {
        try { grpcServer.stop(); }
        catch (Exception e) { e.printStackTrace(); }
        finally { grpcServer=null; }
      }
      Utils.logInternalEvent(EventType.INFO,null,"45.9999",
        new Object[] { "com.zallador.is.monitor.Main exitCode: "+code });
      // Exits the JVM from finally, so main never returns normally and the exit code is always the
      // one computed above.
      System.exit(code);
    }
  }  

  /**
   * Values are upper-cased before the enum lookup, so "-mode client" yields CLIENT; a name that is
   * not an enum constant throws IllegalArgumentException up to main.
   */
  private static void parseOverrides(String[] args) throws ParseException {
    logMessage(String.format("Processing command line arguments. %s",
      Arrays.asList(args)));
    Options options=new Options();
    Option modeOption=Option.builder("mode").desc("server or client").hasArg()
      .argName("mode").build();
    options.addOption(modeOption);
    Option aliasOption=Option.builder("alias")
      .desc("existing module.yml config alias name").hasArg().argName("alias")
      .build();
    options.addOption(aliasOption);
    // Accepted as -log or --log-level; the value is looked up with the same LOG_LEVEL_PARAM short
    // name.
    Option logOption=Option.builder("log").longOpt("log-level")
       .desc("log level ( FATAL, ERROR, WARN, INFO, DEBUG, TRACE )").hasArg()
       .argName("log").build();
    options.addOption(logOption);
    Option threadOption=Option.builder("thread").desc("indexer thread count")
      .hasArg().argName("thread").build();
    options.addOption(threadOption);
    CommandLineParser parser=new DefaultParser();
    CommandLine commandLine=parser.parse(options,args);
    if (commandLine.hasOption(MODE_PARAM)) {
      String modeVal=commandLine.getOptionValue(MODE_PARAM);
      mode=ModuleConfig.Mode.valueOf(modeVal.toUpperCase());
    }
    if (commandLine.hasOption(ALIAS_PARAM)) {
      configAlias=commandLine.getOptionValue(ALIAS_PARAM);
    }
    EventType logLevel=null;
    if (commandLine.hasOption(LOG_LEVEL_PARAM)) {
      String logVal=commandLine.getOptionValue(LOG_LEVEL_PARAM);
      logLevel=EventType.valueOf(logVal.toUpperCase());
    }
    // Without -log the level becomes INFO, replacing the TRACE that main set before parsing.
    if (logLevel==null) logLevel=EventType.INFO;
    Utils.setModuleStaticLogLevel(logLevel);
    // Override configuration items from command line arguments.
    if (commandLine.hasOption(THREAD_PARAM)) {
      // A non-numeric value throws NumberFormatException, which propagates to main's catch.
      LuceneManager.instance().setIndexerThreadCount(
        Integer.parseInt(commandLine.getOptionValue(THREAD_PARAM)));
    }
    logMessage(String.format("logLevel set to %s",Utils
      .getModuleStaticLogLevel()));
  } // end parseOverrides

  /**
   * Writes straight to stderr, so these lines appear whatever the module log level is.
   */
  private static void logMessage(String line) {
    System.err.println(line);
  }
}
