/*
 * Writable package properties, carried inside PackageInfoSet. It holds release data, the ACL,
 * lifecycle service lists, load-order dependencies as DependList entries, and extended key/value
 * pairs as ExtendedProperties entries. None of its fields is marked required.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(
    description = "Package properties."
)
public class PackageSetting implements Structure, Validatable {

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
      description = "Access Control List assigned to the package."
  )
  public String listACL;

  /**
   * Held as a string limited to "true" or "false" rather than a boolean, so a null value stays
   * distinct from false, unlike the boolean of the same name in PackageInfoOut.
   */
  @ApiField(
      description = "Whether Integration Server reloads this package when any of the packages on " +
          "which it depends are reloaded or replaced.",
      validValues = {"true", "false"}
  )
  public String reloadWithDependentPackage;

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

  /**
   * Each DependList names a package and version that must load before this one.
   */
  @ApiField(
      description = "A list of the packages the server must load before it loads this package."
  )
  public DependList[] dependList;

  @ApiField(
      description = "Extended properties of the package as required by webmethods.io."
  )
  public ExtendedProperties[] extendedProperties;

  @ApiField(
      description = "Minimum version of Integration Server on which the package can be installed."
  )
  public String targetServerVersion;

}
