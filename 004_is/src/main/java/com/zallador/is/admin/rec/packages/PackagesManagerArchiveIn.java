/*
 * Request fields for archiving a package into a zip file. The filter chooses how files are
 * selected, working with fileList, includepattern or excludepattern. The type field picks a full
 * or patch archive, and target_pkg_version applies to patches. name, version and jvm_version are
 * marked required; every other field is optional, with the defaults declared on its annotation.
 */
package com.zallador.is.admin.rec.packages;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(
    description = "Fields to use for an archive action on a package."
)
public class PackagesManagerArchiveIn implements Structure {

  @ApiField(
      description = "List of files within the specified package to be included in the archive."
  )
  public String[] fileList;

  /**
   * Only the default and allowed values are declared here; nothing in this class checks that the
   * field a filter mode needs, such as includepattern for the includepattern mode, is actually
   * set.
   */
  @ApiField(
      description = "Type of filter to be used on the archive.",
      validValues = {"include", "includeall", "exclude", "includepattern", "excludepattern"},
      defaultValue = "includeall"
  )
  public String filter;

  /**
   * Holds one pattern string, which is paired with the filter field by meaning only, since no code
   * here links the two.
   */
  @ApiField(
      description = "String field that is used to archive only those files matching a particular " +
          "pattern-matching string. You may use the * character to represent any sequence of " +
          "characters (e.g., *.java would archive only the Java source files in the package)."
  )
  public String includepattern;

  @ApiField(
      description = "String field that is used to archive all files except those matching a " +
          "particular pattern-matching string. You may use the * character to represent any " +
          "sequence of characters (e.g., *.java would archive everything except Java " +
          "source files)."
  )
  public String excludepattern;

  /**
   * All entries share one string split by semicolons; for example, "a.txt;lib/b.jar" names two
   * files to remove.
   */
  @ApiField(
      description = "String field used to identify files you want to delete from the target package." +
          "Separate each entry with a semicolon (;). When the server creates the archive file, it " +
          "deletes the files you specified from the target package."
  )
  public String files_to_delete;

  /**
   * A patch archive is a partial copy, and target_pkg_version then names the package version it
   * may be applied to.
   */
  @ApiField(
      description = "Specifies whether the archive is a complete or partial copy of the package.",
      validValues = {"full", "patch"},
      defaultValue = "full"
  )
  public String type;

  /**
   * No extension goes here: a name of weekly produces weekly.zip.
   */
  @ApiField(
      description = "Name of the archive. The archive name is also the name of the zip file that " +
          "the server generates and stores in the Integration Server_directory " +
          "\\instances\\instance_name\\replicate\\outbound directory. Type a name that identifies " +
          "this archive uniquely. Do not type an extension. The server appends the extension .zip " +
          "to the name when it creates the archive file.",
      required = true
  )
  public String name;

  @ApiField(
      description = "Brief comment describing the archive. You can use this field for any sort " +
          "of descriptive information--for example, \"Week 001215 Backup\" or \"Preview version " +
          "for training group.\" The description will appear on the Package Description Screen " +
          "when this archive is reinstalled."
  )
  public String description;

  /**
   * The version is a dotted string, not a number, so ordering between releases such as 2.3 and
   * 2.3.1 must be worked out by whatever compares them.
   */
  @ApiField(
      description = "Version of the package that you are archiving. You must specify a version " +
          "number in the form n.n.n (e.g., 2.0, 2.3, 2.3.1). Because the server assumes that " +
          "version numbers increase over time, make sure every new version of a package has a " +
          "version number that is greater than the previous one.",
      required = true
  )
  public String version;

  /**
   * Primitive int, so an omitted build becomes 0, which cannot be told apart from an explicit 0.
   */
  @ApiField(
      description = "Number that you can use to distinguish different generations of the package " +
          "within the same version. Must be a numeric value that increases over time."
  )
  public int build;

  @ApiField(
      description = "Describes which patches this archive includes. A patch can be identified " +
          "with any name or number that is meaningful to your site and/or the users of the " +
          "package. Typically, a patch is identified using a code (e.g., TMgr-031501 or FIX-10002) " +
          "or a number (e.g., 100049) that represents a particular fix or set of fixes."
  )
  public String patch_nums;

  /**
   * Named with underscores like the other archive fields, unlike targetServerVersion in
   * PackageInfoOut and PackageSetting.
   */
  @ApiField(
      description = "Version of the webMethods Integration Server that must be used with this release. (ex: 10.0)"
  )
  public String target_server_version;

  @ApiField(
      description = "Specifies the minimum version of the Java Virtual Machine that must be used " +
          "with this release. (ex: 1.8)",
      required = true
  )
  public String jvm_version;

  @ApiField(
      description = "If this archive contains a patch (partial package), the version number of the " +
          "package that it modifies. The server will allow the patch to be applied only to the " +
          "version you specify."
  )
  public String target_pkg_version;

}
