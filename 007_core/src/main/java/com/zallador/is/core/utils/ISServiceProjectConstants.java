/*
 * Holds string constants shared by core code: names of classpath variables, the jar names, jar
 * paths and bundle symbolic names that sit beside them, Eclipse bundle IDs including several
 * platform-specific SWT fragments, folder names and URL prefixes. Being an interface with only
 * constants, it keeps no state and needs no call order. Every value is a compile-time constant, so
 * classes that use one copy its text when they are compiled and must be recompiled if a value here
 * changes.
 */
package com.zallador.is.core.utils;

public interface ISServiceProjectConstants
{

  /**
   * The classpath variable names below fall into two groups. Those whose value starts with IS_
   * share a suffix with the product jar and bundle constants further down. Those starting with
   * ECLIPSE_ share a suffix with the Eclipse bundle ID constants, e.g. ECLIPSE_JFACE with
   * org.eclipse.jface.
   */
  public static final String CLIENT_CLASSPATH_VARIABLE = "IS_CLIENT";

  public static final String SERVER_CLASSPATH_VARIABLE = "IS_SERVER";

  public static final String ENTTK_CLASSPATH_VARIABLE = "IS_ENTTK";

  public static final String MAIL_CLASSPATH_VARIABLE = "IS_MAIL";

  public static final String G11N_CLASSPATH_VARIABLE = "IS_G11N";

  public static final String ICU4J_CLASSPATH_VARIABLE = "IS_ICU4J";

  public static final String WSDL4J_CLASSPATH_VARIABLE = "IS_WSDL4J";

  public static final String JAVAX_XMLSOAP_CLASSPATH_VARIABLE = "IS_JAVAX_XMLSOAP";

  public static final String CORE_CLASSPATH_VARIABLE = "IS_CORE";

  public static final String EDITOR_CLASSPATH_VARIABLE = "IS_EDITOR";

  public static final String UIUTILS_CLASSPATH_VARIABLE = "IS_UIUTILS";

  public static final String ECLIPSE_OSGI_CLASSPATH_VARIABLE = "ECLIPSE_OSGI";

  public static final String ECLIPSE_EQUINOX_CLASSPATH_VARIABLE = "ECLIPSE_EQUINOX";

  public static final String ECLIPSE_DRAW2D_CLASSPATH_VARIABLE = "ECLIPSE_DRAW2D";

  public static final String ECLIPSE_JFACE_CLASSPATH_VARIABLE = "ECLIPSE_JFACE";

  /**
   * A single SWT variable is defined, while several platform-specific SWT bundle IDs follow
   * further down.
   */
  public static final String ECLIPSE_SWT_CLASSPATH_VARIABLE = "ECLIPSE_SWT";
  public static final String ECLIPSE_CORECMD_CLASSPATH_VARIABLE = "ECLIPSE_CORECMD";

  public static final String ECLIPSE_CORERUN_CLASSPATH_VARIABLE = "ECLIPSE_CORERUN";

  public static final String ECLIPSE_UIWB_CLASSPATH_VARIABLE = "ECLIPSE_UIWB";

  public static final String ECLIPSE_PREF_CLASSPATH_VARIABLE = "ECLIPSE_PREF";

  public static final String ECLIPSE_JOBS_CLASSPATH_VARIABLE = "ECLIPSE_JOBS";

  public static final String ECLIPSE_EQREG_CLASSPATH_VARIABLE = "ECLIPSE_EQREG";

  public static final String ECLIPSE_E4_UIWB3_CLASSPATH_VARIABLE = "ECLIPSE_E4_UIWB3";

  public static final String ECLIPSE_E4_UIWB_CLASSPATH_VARIABLE = "ECLIPSE_E4_UIWB";

  public static final String ECLIPSE_E4_MWB_CLASSPATH_VARIABLE = "ECLIPSE_E4_MWB";

  public static final String ECLIPSE_OSGI_SVC_CLASSPATH_VARIABLE = "ECLIPSE_OSGI_SVC";

  public static final String ECLIPSE_E4_CORE_CLASSPATH_VARIABLE = "ECLIPSE_E4_CORE";

  /**
   * These two are bare jar file names with no folder and no "external:" prefix.
   */
  public static final String IS_CLIENT_JAR = "wm-isclient.jar";

  public static final String IS_SERVER_JAR = "wm-isserver.jar";

  /**
   * Unlike the jar names around it, this is a relative path that includes a folder.
   */
  public static final String IS_ENTTK_JAR_LOCATION = "jars/enttoolkit.jar";

  /**
   * The $com.zallador.install.root$ token stays literal in these values. The text after
   * "external:" is a usable path only once that token is replaced.
   */
  public static final String IS_ICU4J_JAR = "external:$com.zallador.install.root$/common/lib/ext/icu4j.jar";

  public static final String IS_WSDL4J_JAR = "external:$com.zallador.install.root$/common/lib/ext/wsdl4j.jar";

  public static final String IS_JAVAX_XMLSOAP_JAR = "external:$com.zallador.install.root$/common/lib/glassfish/gf.webservices-api-osgi.jar";

  public static final String IS_MAIL_JAR = "external:$com.zallador.install.root$/common/lib/glassfish/gf.jakarta.mail.jar";

  public static final String IS_ENTTK_BUNDLE = "com.zallador.scg.enttoolkit";

  public static final String RUNTIME_JARS_BUNDLE = "com.zallador.is.runtimejars";

  public static final String SERVER_JARS_BUNDLE = "com.zallador.is.serverjars";

  public static final String CORE_BUNDLE = "com.zallador.is.core";

  public static final String UI_EDITOR_BUNDLE = "com.zallador.is.ui.editor";

  public static final String UI_UTILS_BUNDLE = "com.zallador.is.ui.utils";

  public static final String G11N_BUNDLE = "com.zallador.g11n";

  // Eclipse Bundle IDs
  public static final String ECLIPSE_OSGI_BUNDLE = "org.eclipse.osgi";

  public static final String ECLIPSE_EQUINOX_BUNDLE = "org.eclipse.equinox.common";

  public static final String ECLIPSE_DRAW2D_BUNDLE = "org.eclipse.draw2d";

  public static final String ECLIPSE_JFACE_BUNDLE = "org.eclipse.jface";

  /**
   * SWT comes as one bundle per platform: the ID suffix names windowing system, OS and, where
   * present, architecture (x86 or x86_64). The 32 or 64 in each constant name is a label in the
   * name only and is not part of the ID.
   */
  public static final String ECLIPSE_SWT_WIN_32_BUNDLE = "org.eclipse.swt.win32.win32.x86";
  public static final String ECLIPSE_SWT_WIN_64_BUNDLE = "org.eclipse.swt.win32.win32.x86_64";

  public static final String ECLIPSE_SWT_GTK_32_LINUX_BUNDLE = "org.eclipse.swt.gtk.linux.x86";
  public static final String ECLIPSE_SWT_GTK_64_LINUX_BUNDLE = "org.eclipse.swt.gtk.linux.x86_64";

  public static final String ECLIPSE_SWT_CARBON_32_MACOS_BUNDLE = "org.eclipse.swt.carbon.macos";
  public static final String ECLIPSE_SWT_COCOA_32_MACOS_BUNDLE = "org.eclipse.swt.cocoa.macos";
  public static final String ECLIPSE_SWT_COCOA_64_MACOS_BUNDLE = "org.eclipse.swt.cocoa.macosx.x86_64";

  public static final String ECLIPSE_CORECMD_BUNDLE = "org.eclipse.core.commands";

  public static final String ECLIPSE_CORERUN_BUNDLE = "org.eclipse.core.runtime";

  public static final String ECLIPSE_UIWB_BUNDLE = "org.eclipse.ui.workbench";

  public static final String ECLIPSE_PREF_BUNDLE = "org.eclipse.equinox.preferences";

  public static final String ECLIPSE_JOBS_BUNDLE = "org.eclipse.core.jobs";

  public static final String ECLIPSE_EQREG_BUNDLE = "org.eclipse.equinox.registry";

  public static final String ECLIPSE_E4_UIWB3_BUNDLE = "org.eclipse.e4.ui.workbench3";

  public static final String ECLIPSE_E4_UIWB_BUNDLE = "org.eclipse.e4.ui.workbench";

  public static final String ECLIPSE_E4_MWB_BUNDLE = "org.eclipse.e4.ui.model.workbench";

  public static final String ECLIPSE_OSGI_SVC_BUNDLE = "org.eclipse.osgi.services";

  public static final String ECLIPSE_E4_CORE_BUNDLE = "org.eclipse.e4.core.di";

  /**
   * This is the key of an Eclipse system property, not a location itself; the actual location has
   * to be read from the runtime under this key.
   */
  public static final String ECLIPSE_HOME = "eclipse.home.location";

  /**
   * These folder names hold no path separator, so a base path and a separator must be added before
   * they can be used as paths.
   */
  public static final String PLUGINS_FOLDER = "plugins";

  public static final String BIN_FOLDER = "bin";

  public static final String SRC_FOLDER = "src";

  public static final String LIB_FOLDER = "lib";

  public static final String CLASSES_FOLDER = "classes";

  /**
   * A plain prefix test with this value matches the runtime, server, core and UI bundles above. It
   * does not match com.zallador.scg.enttoolkit or com.zallador.g11n.
   */
  public static final String SAG_BUNDLE_PREFIX = "com.zallador.is";

  /**
   * FILE_PREFIX_SL is FILE_PREFIX plus one slash. Stripping the longer prefix from "file:/C:/x"
   * leaves "C:/x", while stripping the shorter one leaves "/C:/x".
   */
  public static final String FILE_PREFIX = "file:";

  public static final String FILE_PREFIX_SL = "file:/";
}
