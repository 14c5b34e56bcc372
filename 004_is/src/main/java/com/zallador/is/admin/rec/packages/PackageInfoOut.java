/*
 * Full description of one installed package, used as an element of the Packages.packages array.
 * Its fields fall into groups: identity and release data, load results, lifecycle service lists,
 * dependency links, and the status of the lookup that produced the record. Only code is marked
 * required. The message and code pair reports on the retrieval itself rather than on the package.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Information for a package."
)
public class PackageInfoOut implements Structure {

  @ApiField(description = "Name of the package.")
  public String packageName;

  @ApiField(
      description = "Indicates whether the package is enabled."
  )
  public boolean enabled;

  /**
   * The three load counts are held as strings, not numbers, so callers that compare or add them
   * must parse them first.
   */
  @ApiField(
      description = "Number of elements that loaded successfully."
  )
  public String loadok;

  @ApiField(
      description = "Number of elements that generated errors and could not be loaded when " +
          "the package was installed or relaoded. "
  )
  public String loaderr;

  @ApiField(
      description = "Number of elements that generated warnings when the package was installed " +
          "or reloaded."
  )
  public String loadwarning;

  /**
   * Startup, shutdown and replication lists are plain string arrays, and PackageSetting repeats
   * the same three lists on the input side.
   */
  @ApiField(
      description = "A list of startup services."
  )
  public String[] startupServices;

  @ApiField(
      description = "A list of shutdown services."
  )
  public String[] shutdownServices;

  @ApiField(
      description = "A list of replication services."
  )
  public String[] replicationServices;

  @ApiField(
      description = "Version number of the package."
  )
  public String version;

  @ApiField(
      description = "Build number of the package."
  )
  public String build;

  @ApiField(
      description = "Description of the package."
  )
  public String description;

  @ApiField(
      description = " A list of patches that have been applied to this release of the package, " +
          "if this information was provided by the package publisher."
  )
  public String patch_nums;

  @ApiField(
      description = "Minimum version of the JVM required to run this package."
  )
  public String jvm_version;

  @ApiField(
      description = "Publisher of the package."
  )
  public String publisher;

  @ApiField(
      description = "Time that the package release was created."
  )
  public String time;

  @ApiField(
      description = "Access Control List assigned to the package."
  )
  public String listACL;

  /**
   * Patch history is a single nested PackagePatchList object, not an array.
   */
  @ApiField(
      description = "Patch history. A list of patches or partial packages that have been applied " +
          "to this release of the package."
  )
  public PackagePatchList patchlist;

  @ApiField(
      description = "A list of services that generated warnings when the package was installed."
  )
  public String[] loadedWithWarnings;

  @ApiField(
      description = "A list of services that generated errors and could not be loaded onto " +
          "the server when the package was installed."
  )
  public String[] notLoaded;

  /**
   * successors and predecessors point in opposite directions along package dependencies, and both
   * are plain name arrays with no nested records.
   */
  @ApiField(
      description = "Packages that depend on this package."
  )
  public String[] successors;

  @ApiField(
      description = "Packages on which this package depends."
  )
  public String[] predecessors;

  @ApiField(
      description = "List of other webMethods Integration Servers that subscribe to this package."
  )
  public String[] subscribers;

  @ApiField(
      description = "Status response message returned from internal service that retrieves package information."
  )
  public String message;

  @ApiField(
      description = "Status response code returned from internal service that retrieves package information.",
      required = true
  )
  public String code;

  /**
   * Here this flag is a primitive boolean, whereas PackageSetting carries the same setting as a
   * string limited to true or false.
   */
  @ApiField(
      description = "Whether Integration Server reloads this package when any of the packages " +
          "on which it depends are reloaded or replaced."
  )
  public boolean reloadWithDependentPackage;

  @ApiField(
      description = "Minimum version of Integration Server on which the package can be installed."
  )
  public String targetServerVersion;

}
