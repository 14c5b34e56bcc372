/*
 * Writes Dockerfiles that turn an installed server tree into container images: a base image and a
 * package-layer image, each in an instance layout (IntegrationServer/instances/<name>) or an MSR
 * layout with everything directly under IntegrationServer. main builds a Params from the arguments
 * and dispatches on its command to one make method, which reads Params, stores createUser in this
 * object and writes the instructions in a fixed order through a PrintWriter. The copy helpers read
 * that stored flag, so it must be set before any COPY is written. Optional trees are copied only
 * when checkIfExists finds them under the sag.home.dir root.
 */
package com.zallador.is.docker;

import com.wm.app.b2b.server.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * This class generates 2 types of Dockerfiles, Base and Pkg.
 */
public class DockerfileMaker {

    /**
     * Path of the Dockerfile that every make method writes; it is set once per object, so one
     * object always targets the same file and each run replaces that file's content.
     */
    private String fileNm;
    /**
     * Public root-folder paths for Linux and Windows targets; the make methods shown here read the
     * root folder from Params, not from these constants.
     */
    public static final String DEFAULT_ROOT_FOLDER = "/opt/zallador";
    public static final String DEFAULT_ROOT_FOLDER_WINDOWS = "c:/ZallaDor";
    /**
     * Compared exactly, and case-sensitively, with Params.targetOS to choose .bat scripts and the
     * Windows ENTRYPOINT; any other value, null included, takes the shell-script path.
     */
    protected static final String WINDOWS_OS = "windows";

    /**
     * The fixed numeric IDs go into the account-creation commands, COPY --chown and USER, so file
     * ownership and the running user are set by number. The two names appear only in the
     * account-creation commands and hold the same value, so the alpineBase branch, which passes
     * groupName as the account name, yields the same account.
     */
    private String userID = "1724";
    private String userName = "sagadmin";
    private String groupID = "1724";
    private String groupName = "sagadmin";
    /**
     * Shared with copy, which decides from it whether COPY lines carry --chown; every make method
     * overwrites it from Params before writing its first COPY line, so this default is always
     * replaced first.
     */
    private boolean createUser = true;

    /**
     * Only stores the target path; nothing is checked or opened until a make method runs.
     */
    public DockerfileMaker(String fileNm){
        this.fileNm = fileNm;
    }

    /**
     * Creates the base Dockerfile from the given values
     *
     * @param instance name of is instance
     * @param packages list of packages to add from the source install. Pass null to include all core packages
     * @param ports ports to be opened
     * @param useJDK JDK option
     */
    protected void makeDockerFile_Base(String instance, String[] packages, String[] ports, String useJDK,
                                       boolean createUser) throws IOException {
        // Fields not set here, such as rootFolder, targetEnv and targetOS, keep whatever a new
        // Params holds; baseImage stays null, so the main method substitutes its default image.
        Params params = new Params();
        params.baseImage = null;
        params.instance = instance;
        params.packages = packages;
        params.ports = ports;
        // Turns the textual JDK option into the enum that decides whether the full JDK, only the
        // JRE, or no Java tree is copied.
        params.includeJDK =  params.getJDKOption(useJDK);
        params.createUser = createUser;
        makeDockerFile_Base(params);
    }

    /**
     * Writes one COPY line from ./from in the build context to ${SAG_HOME}/to in the image; Docker
     * expands ${SAG_HOME} and ${INSTANCE_NAME} in COPY from the ENV lines, so sources may use
     * ${INSTANCE_NAME} too. With createUser the files are owned by the numeric IDs, e.g. COPY
     * --chown=1724:1724 ./common/lib/ ${SAG_HOME}/common/lib/.
     */
    private void copy(String from, String to, String rootFolder, PrintWriter pw) {
        if (createUser) {
            pw.println(String.format("COPY --chown=%s:%s ./%s ${SAG_HOME}/%s", userID, groupID, from, to));
        } else {
            pw.println(String.format("COPY ./%s ${SAG_HOME}/%s", from, to));
        }
    }

    /**
     * Uses the same relative path on both sides, for trees that keep their place in the install
     * layout.
     */
    private void copy(String file, String rootFolder, PrintWriter pw) {
        copy(file, file, rootFolder, pw);
    }

    /**
     * Using params object to create the base Dockerfile
     *
     * @param params
     */
    public void makeDockerFile_Base(Params params) throws IOException {
        // Base Dockerfile for the instance layout; every Params field is copied into a local once,
        // while createUser is stored in the object because copy reads it from there.
        String baseImage = params.baseImage;
        String instance = params.instance;
        String[] packages = params.packages;
        String[] ports = params.ports;
        Params.JDKOptions includeJDK = params.includeJDK;
        String rootFolder = params.rootFolder;
        this.createUser = params.createUser;

        // An instance name, at least one port and a target file name are required; main turns the
        // IllegalArgumentException into the usage text and exit status 1.
        if ( instance == null || instance.isEmpty() || ports == null || ports.length == 0 ||
                fileNm == null || fileNm.isEmpty() )
            throw new IllegalArgumentException();

        // FileWriter truncates an existing file, so a rerun replaces the previous Dockerfile
        // instead of appending to it.
        File file = new File(fileNm);
        if ( !file.exists() )
            file.createNewFile();

        FileWriter fw = new FileWriter(file);
        PrintWriter pw = new PrintWriter(fw);

        // A missing or empty base image falls back to a fixed default image.
        if ( baseImage == null || baseImage.isEmpty() ) {
            baseImage = "centos:7";
        }

        pw.println(String.format("FROM %s", baseImage));
        pw.println();
        pw.println("MAINTAINER Software AG");
        // ENV values become variables for later COPY and VOLUME lines and for shell-form RUN
        // commands, which is how ${SAG_HOME} and ${INSTANCE_NAME} below resolve; rootFolder itself
        // is written literally into some RUN, VOLUME and ENTRYPOINT lines.
        pw.println(String.format("ENV SAG_HOME %s", rootFolder));
        pw.println(String.format("ENV INSTANCE_NAME %s", instance));
        if (createUser) {
            // On the alpineBase branch the directories are made while still root, before the
            // account exists; otherwise useradd -m creates ${SAG_HOME} as the new user's home, and
            // the directories are made after switching to that user.
            if (params.alpineBase) {
                // Alpine specific user-admin commands
                pw.println("RUN mkdir -p ${SAG_HOME}/jvm ${SAG_HOME}/common ${SAG_HOME}/IntegrationServer ${SAG_HOME}/IntegrationServer/instances ${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME} ${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME}/packages ${SAG_HOME}/profiles ${SAG_HOME}/install");
                pw.println(String.format("RUN adduser -u %s -g %s -D -h ${SAG_HOME} %s", userID, groupID, groupName));
                pw.println(String.format("USER %s", userID));
            } else {
                pw.println(String.format("RUN groupadd -g %s %s; useradd -u %s -m -g %s -d ${SAG_HOME} %s", groupID, groupName, userID, groupID, userName));
                pw.println(String.format("USER %s", userID));
                pw.println("RUN mkdir -p ${SAG_HOME}/jvm ${SAG_HOME}/common ${SAG_HOME}/IntegrationServer ${SAG_HOME}/IntegrationServer/instances ${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME} ${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME}/packages ${SAG_HOME}/profiles ${SAG_HOME}/install");
            }
        }
        pw.println();

        // TRUE copies the whole jvm/jvm/ tree and points JAVA_HOME at it; any other option except
        // NONE copies only jvm/jvm/jre/ and uses that folder for JAVA_HOME as well. JRE_HOME
        // always names the JRE folder, which lies inside jvm/jvm/ in both cases.
        if ( includeJDK != Params.JDKOptions.NONE ) {
            String javadir = includeJDK == Params.JDKOptions.TRUE ? "jvm/jvm/" : "jvm/jvm/jre/";
            String jredir = "jvm/jvm/jre/";
            pw.println(String.format("ENV JAVA_HOME ${SAG_HOME}/%s", javadir));
            pw.println(String.format("ENV JRE_HOME ${SAG_HOME}/%s", jredir));
            pw.println();
            copy(javadir, rootFolder, pw);
        }

        // install/jars/ is always copied; the profile and products folders only when checkIfExists
        // finds them.
        copy("install/jars/", rootFolder, pw);
        if(checkIfExists("install/profile")){
            copy("install/profile/", rootFolder, pw);
        }
        if(checkIfExists("install/products")){
            copy("install/products/", rootFolder, pw);
        }

        pw.println();
        String targetConfiguration = params.targetEnv;
        // For local development the instance folder is declared a volume, so its content lives
        // outside the image layers.
        if ((targetConfiguration != null) && ("localdev".equals(targetConfiguration))) {
            pw.println();
            pw.println("VOLUME "+ rootFolder+"/IntegrationServer/instances/${INSTANCE_NAME}");
        }
        pw.println();
        // common/bin, conf, db, lib and runtime are copied unconditionally; the three event
        // folders are optional and depend on checkIfExists.
        copy("common/bin/", rootFolder, pw);
        copy("common/conf/", rootFolder, pw);
        copy("common/db/", rootFolder, pw);
        if (checkIfExists("common/DigitalEventServices")) {
            copy("common/DigitalEventServices/", rootFolder, pw);
        }
        if (checkIfExists("common/EventTypeStore")) {
            copy("common/EventTypeStore/", rootFolder, pw);
        }
        if (checkIfExists("common/EventPersistence")) {
            copy("common/EventPersistence/", rootFolder, pw);
        }
        copy("common/lib/", rootFolder, pw);
        copy("common/runtime/", rootFolder, pw);
        pw.println();
        copy("WS-Stack/", rootFolder, pw);

        pw.println();
        // These IntegrationServer folders are copied without existence checks; the docker folder
        // supplies the is_container scripts that the setup RUN below calls.
        copy("IntegrationServer/bin/", rootFolder, pw);
        copy("IntegrationServer/lib/", rootFolder, pw);
        copy("IntegrationServer/updates/", rootFolder, pw);
        copy("IntegrationServer/docker/", rootFolder, pw);
        if(checkIfExists("IntegrationServer/features")){
            copy("IntegrationServer/features/", rootFolder, pw);
        }
        if(checkIfExists("IntegrationServer/application.properties")){
            copy("IntegrationServer/application.properties", rootFolder, pw);
        }
        pw.println();
        copy("IntegrationServer/.tc.dev.log4j.properties", rootFolder, pw);

        pw.println();
        // The instance's web, updates, replicate, lib, bin and config folders are always copied;
        // db, log4j.properties and application.properties only when present.
        copy("IntegrationServer/instances/${INSTANCE_NAME}/web/", rootFolder, pw);
        copy("IntegrationServer/instances/${INSTANCE_NAME}/updates/", rootFolder, pw);
        copy("IntegrationServer/instances/${INSTANCE_NAME}/replicate/", rootFolder, pw);
        copy("IntegrationServer/instances/${INSTANCE_NAME}/lib/", rootFolder, pw);
        copy("IntegrationServer/instances/${INSTANCE_NAME}/bin/", rootFolder, pw);
        // The existence checks use the real instance name because they look on the host disk,
        // while the COPY lines keep ${INSTANCE_NAME}, which Docker expands to the same name from
        // the ENV line.
        if(checkIfExists("IntegrationServer/instances/" + instance + "/db")){
            copy("IntegrationServer/instances/${INSTANCE_NAME}/db/", rootFolder, pw);
        }
        copy("IntegrationServer/instances/${INSTANCE_NAME}/config/", rootFolder, pw);
        if(checkIfExists("IntegrationServer/instances/" + instance + "/log4j.properties")){
            copy("IntegrationServer/instances/${INSTANCE_NAME}/log4j.properties", rootFolder, pw);
        }
        if(checkIfExists("IntegrationServer/instances/" + instance + "/application.properties")){
            copy("IntegrationServer/instances/${INSTANCE_NAME}/application.properties", rootFolder, pw);
        }
        pw.println();

        // Only the first entry is tested for "all", ignoring case, so {"ALL"} as well as a null or
        // empty array falls back to scanning the instance's packages folder for Default and Wm*
        // packages; that scan depends on the working directory or the packages.dir property.
        if ( packages == null || packages.length == 0 || packages[0].equalsIgnoreCase("all") ) {
            packages = getAllCorePackages(instance);
        }

        // Each package becomes one COPY of
        // IntegrationServer/instances/${INSTANCE_NAME}/packages/<pkg>/, e.g. one line for
        // WmPublic.
        for ( String pkg : packages )
            printBasePackageCopyStatement(pw, pkg, rootFolder);

        pw.println();
        copy("IntegrationServer/instances/is_instance.xml", rootFolder, pw);
        // The profile's custom_wrapper.conf is copied onto a template path under instances, so
        // source and target differ here.
        copy("profiles/IS_${INSTANCE_NAME}/configuration/custom_wrapper.conf", "IntegrationServer/instances/custom_wrapper.conf.template", rootFolder, pw);
        pw.println();

        if (params.targetOS != null && WINDOWS_OS.equals(params.targetOS)) {
            // Each script is copied before the RUN line that calls it, since a RUN step only sees
            // files already added to the image; on Windows the steps run through cmd with %VAR%
            // syntax as two separate RUN lines.
            copy("IntegrationServer/instances/is_instance.bat", rootFolder, pw);
            pw.println("RUN call " + rootFolder + "\\IntegrationServer\\docker\\is_container.bat updateDockerConfigFiles -Dinstance.name=%INSTANCE_NAME% -Ddocker.isHomeDir=%SAG_HOME%/IntegrationServer/instances/%INSTANCE_NAME% -Ddocker.rootDir=%SAG_HOME%");
            pw.println("RUN call " + rootFolder + "\\IntegrationServer\\instances\\is_instance.bat create-osgi-profile -Dinstance.name=%INSTANCE_NAME% -Dinstall.inContainer=true");
        } else {
            copy("IntegrationServer/instances/is_instance.sh", rootFolder, pw);
            // These three print calls build one shell RUN line: remove repository4.cnf, run
            // is_container.sh updateDockerConfigFiles, then is_instance.sh create-osgi-profile.
            // The steps are joined with ";", so a later step still runs if an earlier one fails,
            // and only the last call ends the line.
            pw.print("RUN rm " + rootFolder + "/IntegrationServer/instances/${INSTANCE_NAME}/config/repository4.cnf;");
            pw.print(" cd " + rootFolder + "/IntegrationServer/docker; ./is_container.sh updateDockerConfigFiles -Dinstance.name=${INSTANCE_NAME} -Ddocker.isHomeDir=${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME} -Ddocker.rootDir=${SAG_HOME};");
            pw.println(" cd " + rootFolder + "/IntegrationServer/instances; ./is_instance.sh create-osgi-profile -Dinstance.name=${INSTANCE_NAME}");
        }

        // special wmcloud files
        if ( targetConfiguration != null && "wmcloud".equals(targetConfiguration)) {
            copy("profiles/IS_${INSTANCE_NAME}/configuration/com.zallador.platform.config.propsloader/com.zallador.sso.pid.properties.wmcloud", "profiles/IS_${INSTANCE_NAME}/configuration/com.zallador.platform.config.propsloader/com.zallador.sso.pid.properties", rootFolder, pw);
        }
        // These profile copies come after the RUN that creates the OSGi profile, so they replace
        // any files of the same name that step wrote; bundles.info.fixes, for instance, lands as
        // bundles.info.
        copy("profiles/IS_${INSTANCE_NAME}/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info.fixes", "profiles/IS_${INSTANCE_NAME}/configuration/org.eclipse.equinox.simpleconfigurator/bundles.info", rootFolder, pw);
        if(checkIfExists("profiles/IS_" + instance + "/configuration/security")){
            copy("profiles/IS_${INSTANCE_NAME}/configuration/security/", rootFolder, pw);
        }

        pw.println();
        // Every port gets its own EXPOSE line, and the first one in the list becomes the primary
        // port for the wmcloud label; ports {"5555","9999"} give two EXPOSE lines and primary port
        // 5555.
        String primaryPort = null;
        for (String port : ports) {
            printExposeStatement(pw, port);
            if (primaryPort == null) {
                primaryPort = port;
            }
        }

        // localdev, dts and wmcloud are matched exactly and case-sensitively, while the
        // group-permission target further down is matched ignoring case.
        if ( targetConfiguration != null && "dts".equals(targetConfiguration)) {  // extra tools for the dts target
            pw.println();
            // WORKDIR creates /projects if absent and makes it the working folder for the RUN
            // lines that follow.
            pw.println("WORKDIR /projects");
            // yum needs root; the created user is taken back afterwards
            if (createUser) {
                pw.println("USER root");
            }
            pw.println("RUN yum -y install rsync");
            pw.println("RUN yum -y install htop grep procps-ng");
            pw.println("RUN yum -y install gettext");
            if (createUser) {
                pw.println(String.format("USER %s", userID));
            }
        }

        if ( targetConfiguration != null && "wmcloud".equals(targetConfiguration) ) {
            // Labels with the product, Build version and number, and the primary port
            pw.print("LABEL com.zallador.product=\"IntegrationServer\"");
            pw.print(" \\com.zallador.product.version=\"" + Build.getVersion() + "\"");
            pw.print(" \\com.zallador.product.build=\""   + Build.getBuild() + "\"");
            if ( primaryPort != null && primaryPort.trim().length() > 0) {
                pw.println(" \\com.zallador.webmethodscloud.primaryPort=\"" + primaryPort + "\"");
            }
        }

        if ( targetConfiguration != null && "OpenShift".equalsIgnoreCase(targetConfiguration) ) {
            // Give the root group ownership of the sag home directory with the owner's privileges
            pw.println("RUN chgrp -R 0 ${SAG_HOME} && chmod -R g=u ${SAG_HOME}");
        }

        pw.println();
        if (params.targetOS != null && WINDOWS_OS.equals(params.targetOS)) {
            // The exec form of ENTRYPOINT is JSON, so backslashes must be doubled. For example
            // "c:\SoftwareAG" becomes "c:\\ZallaDor". The default "c:/ZallaDor" contains none
            // and is left unchanged.
            pw.println("ENTRYPOINT [\"" + rootFolder.replace("\\", "\\\\") + "\\\\IntegrationServer\\\\bin\\\\startContainer.bat\"]");
        } else {
          // Exec-form ENTRYPOINT is not run through a shell, so ${SAG_HOME} would not be expanded
          // there; the root folder is written in literally, e.g. a root of /opt/zallador gives
          // /opt/zallador/IntegrationServer/bin/startContainer.sh.
          pw.println("ENTRYPOINT [\"" + rootFolder + "/IntegrationServer/bin/startContainer.sh\"]");
        }
        // Closing flushes the buffered lines into the file; without it the Dockerfile may stay
        // incomplete on disk.
        pw.close();
    }

    /**
     * Base Dockerfile for the MSR layout: there is no instance name, so no INSTANCE_NAME variable,
     * and packages, config and web sit directly under IntegrationServer. Compared with the
     * instance variant it skips install/jars and install/profile, common/runtime, the is_instance
     * scripts, the OSGi profile step and the profile copies.
     */
    public void makeDockerFile_BaseMSR(Params params) throws IOException {
        String baseImage = params.baseImage;
        String[] packages = params.packages;
        String[] ports = params.ports;
        Params.JDKOptions includeJDK = params.includeJDK;
        String rootFolder = params.rootFolder;
        this.createUser = params.createUser;

        // Unlike the instance variant no instance name is needed; ports and a file name still are.
        if (ports == null || ports.length == 0 || fileNm == null || fileNm.isEmpty())
            throw new IllegalArgumentException();

        File file = new File(fileNm);
        if (!file.exists())
            file.createNewFile();

        FileWriter fw = new FileWriter(file);
        PrintWriter pw = new PrintWriter(fw);

        if ( baseImage == null || baseImage.isEmpty() ) {
            baseImage = "centos:7";
        }

        pw.println(String.format("FROM %s", baseImage));
        pw.println();
        pw.println("MAINTAINER Software AG");
        pw.println(String.format("ENV SAG_HOME %s", rootFolder));
        if (createUser) {
            if (params.alpineBase) {
                // Alpine specific user-admin commands
                pw.println("RUN mkdir -p ${SAG_HOME}/jvm ${SAG_HOME}/common ${SAG_HOME}/IntegrationServer ${SAG_HOME}/IntegrationServer/packages ${SAG_HOME}/install");
                pw.println(String.format("RUN adduser -u %s -g %s -D -h ${SAG_HOME} %s", userID, groupID, groupName));
                pw.println(String.format("USER %s", userID));
            } else {
                pw.println(String.format("RUN groupadd -g %s %s; useradd -u %s -m -g %s -d ${SAG_HOME} %s", groupID, groupName, userID, groupID, userName));
                pw.println(String.format("USER %s", userID));
                pw.println("RUN mkdir -p ${SAG_HOME}/jvm ${SAG_HOME}/common ${SAG_HOME}/IntegrationServer ${SAG_HOME}/IntegrationServer/packages ${SAG_HOME}/install");
            }
        }
        pw.println();

        if ( includeJDK != Params.JDKOptions.NONE ) {
            String javadir = includeJDK == Params.JDKOptions.TRUE ? "jvm/jvm/" : "jvm/jvm/jre/";
            String jredir = "jvm/jvm/jre/";
            pw.println(String.format("ENV JAVA_HOME ${SAG_HOME}/%s", javadir));
            pw.println(String.format("ENV JRE_HOME ${SAG_HOME}/%s", jredir));
            pw.println();
            copy(javadir, rootFolder, pw);
        }

        // Only install/products is taken from the install folder here, and only when present.
        if(checkIfExists("install/products")){
            copy("install/products/", rootFolder, pw);
        }

        pw.println();
        String targetConfiguration = params.targetEnv;
        if ((targetConfiguration != null) && ("localdev".equals(targetConfiguration))) {
            pw.println();
            // The whole IntegrationServer folder becomes the local-development volume, since this
            // layout has no per-instance folder.
            pw.println("VOLUME "+ rootFolder+"/IntegrationServer");
        }
        pw.println();
        copy("common/bin/", rootFolder, pw);
        copy("common/conf/", rootFolder, pw);
        copy("common/db/", rootFolder, pw);
        if (checkIfExists("common/DigitalEventServices")) {
            copy("common/DigitalEventServices/", rootFolder, pw);
        }
        if (checkIfExists("common/EventTypeStore")) {
            copy("common/EventTypeStore/", rootFolder, pw);
        }
        if (checkIfExists("common/EventPersistence")) {
            copy("common/EventPersistence/", rootFolder, pw);
        }
        copy("common/lib/", rootFolder, pw);
        copy("WS-Stack/", rootFolder, pw);

        pw.println();
        copy("IntegrationServer/bin/", rootFolder, pw);
        copy("IntegrationServer/lib/", rootFolder, pw);
        copy("IntegrationServer/updates/", rootFolder, pw);
        copy("IntegrationServer/web/", rootFolder, pw);
        copy("IntegrationServer/docker/", rootFolder, pw);
        if(checkIfExists("IntegrationServer/replicate")){
            copy("IntegrationServer/replicate/", rootFolder, pw);
        }
        if(checkIfExists("IntegrationServer/features")){ 
            copy("IntegrationServer/features/", rootFolder, pw);
        }
        if(checkIfExists("IntegrationServer/application.properties")){ 
          copy("IntegrationServer/application.properties", rootFolder, pw);
        }
        pw.println();
        copy("IntegrationServer/.tc.dev.log4j.properties", rootFolder, pw);

        pw.println();
        // Config and data sit directly under IntegrationServer in this layout; config/ is always
        // copied, db/ and log4j.properties only when present.
        if(checkIfExists("IntegrationServer/db")){
            copy("IntegrationServer/db/", rootFolder, pw);
        }
        copy("IntegrationServer/config/", rootFolder, pw);
        if(checkIfExists("IntegrationServer/log4j.properties")){
            copy("IntegrationServer/log4j.properties", rootFolder, pw);
        }
        pw.println();

        // Without an explicit list the scan calls getAllCorePackages() with a null instance, which
        // reads the top-level packages folder instead of an instance's.
        if (packages == null || packages.length == 0 || packages[0].equalsIgnoreCase("all")) {
            packages = getAllCorePackages();
        }

        for (String pkg : packages)
            printBasePackageCopyStatementMSR(pw, pkg, rootFolder);

        pw.println();
        if (params.targetOS != null && WINDOWS_OS.equals(params.targetOS)) {
            pw.println("RUN call " + rootFolder + "\\IntegrationServer\\docker\\is_container.bat updateDockerConfigFiles -Ddocker.isHomeDir=%SAG_HOME%/IntegrationServer -Ddocker.rootDir=%SAG_HOME%");
        } else {
            // This print leaves the RUN line open and the println that follows ends it; no
            // repository4.cnf removal or OSGi profile step runs in this layout.
            pw.print("RUN cd " + rootFolder + "/IntegrationServer/docker; ./is_container.sh updateDockerConfigFiles -Ddocker.isHomeDir=${SAG_HOME}/IntegrationServer -Ddocker.rootDir=${SAG_HOME};");
        }


        pw.println();
        String primaryPort = null;
        for (String port : ports) {
            printExposeStatement(pw, port);
            if (primaryPort == null) {
                primaryPort = port;
            }
        }

        if ( targetConfiguration != null && "dts".equals(targetConfiguration)) {  // extra tools for the dts target
            pw.println();
            pw.println("WORKDIR /projects");
            // yum needs root; the created user is taken back afterwards
            if (createUser) {
                pw.println("USER root");
            }
            pw.println("RUN yum -y install rsync");
            pw.println("RUN yum -y install htop grep procps-ng");
            pw.println("RUN yum -y install gettext");
            if (createUser) {
                pw.println(String.format("USER %s", userID));
            }
        }

        if ( targetConfiguration != null && "wmcloud".equals(targetConfiguration) ) {
            // Labels with the product, Build version and number, and the primary port
            pw.print("LABEL com.zallador.product=\"IntegrationServer\"");
            pw.print(" \\com.zallador.product.version=\"" + Build.getVersion() + "\"");
            pw.print(" \\com.zallador.product.build=\""   + Build.getBuild() + "\"");
            if ( primaryPort != null && primaryPort.trim().length() > 0) {
                pw.println(" \\com.zallador.webmethodscloud.primaryPort=\"" + primaryPort + "\"");
            }
        }

        if ( targetConfiguration != null && "OpenShift".equalsIgnoreCase(targetConfiguration) ) {
            // Give the root group ownership of the sag home directory with the owner's privileges
            pw.println("RUN chgrp -R 0 ${SAG_HOME} && chmod -R g=u ${SAG_HOME}");
        }

        pw.println();
        if (params.targetOS != null && WINDOWS_OS.equals(params.targetOS)) {
            // The same backslash doubling as in the instance variant's Windows ENTRYPOINT.
            pw.println("ENTRYPOINT [\"" + rootFolder.replace("\\", "\\\\") + "\\\\IntegrationServer\\\\bin\\\\startContainer.bat\"]");
        } else {
            pw.println("ENTRYPOINT [\"" + rootFolder + "/IntegrationServer/bin/startContainer.sh\"]");
        }
        pw.close();
    }

    /**
     * Convenience entry for the package Dockerfile; the Params fields not set here keep the values
     * a new Params holds.
     */
    protected void makeDockerFile_Packages(String baseImage, String instance, String[] packages, boolean createUser) throws IOException {
        Params params = new Params();
        params.baseImage = baseImage;
        params.instance = instance;
        params.packages = packages;
        params.createUser = createUser;
        makeDockerFile_Packages(params);
    }

    /**
     * Defaults createUser to true, so the COPY lines carry --chown.
     */
    protected void makeDockerFile_Packages(String baseImage, String instance, String[] packages) throws IOException {
        makeDockerFile_Packages(baseImage, instance, packages, true);
    }

    /**
     * Create a Dockerfile_pkg
     *
     * @param params
     */
    public void makeDockerFile_Packages(Params params) throws IOException {
        // Package Dockerfile that layers chosen packages onto an existing image; it writes no ENV
        // lines, so ${SAG_HOME} and ${INSTANCE_NAME} in its COPY lines come from the ENV values
        // inherited from the image named in FROM.
        String baseImage = params.baseImage;
        String instance = params.instance;
        String[] packages = params.packages;
        String rootFolder = params.rootFolder;
        this.createUser = params.createUser;
        String targetConfiguration = params.targetEnv;

        // Both an instance name and a base image are required, since a package layer gets no
        // default image.
        if ( instance == null || instance.isEmpty() || baseImage == null || baseImage.isEmpty() )
            throw new IllegalArgumentException();

        File file = new File(fileNm);
        if ( !file.exists() )
            file.createNewFile();

        FileWriter fw = new FileWriter(file);
        PrintWriter pw = new PrintWriter(fw);

        pw.println(String.format("FROM %s", baseImage));
        pw.println();
        pw.println("MAINTAINER ZallaDor");
        pw.println();

        // The fallback scans the instance's packages folder and keeps every directory except
        // Default and names starting with Wm; an empty scan yields an empty array and a Dockerfile
        // without COPY lines.
        if ( packages == null || packages.length == 0 || packages[0].equalsIgnoreCase("all") ) {
            packages = getAllNonCorePackages(instance);
        }

        // Each package is copied from <pkg>/ at the top of the build context into the instance's
        // packages folder, e.g. ./Purchasing/ to
        // ${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME}/packages/Purchasing/.
        for ( String pkg : packages )
            printPackageCopyStatement(pw, instance, pkg, rootFolder);

        // Written after the COPY lines so the group change also covers the packages just added.
        if ( targetConfiguration != null && "OpenShift".equalsIgnoreCase(targetConfiguration) ) {
            // Give the root group ownership of the sag home directory with the owner's privileges
            pw.println();
            pw.println("RUN chgrp -R 0 ${SAG_HOME} && chmod -R g=u ${SAG_HOME}");
        }

        pw.close();
    }

    /**
     * MSR counterpart of the package Dockerfile: only a base image is required, and packages go
     * straight to IntegrationServer/packages.
     */
    public void makeDockerFile_PackagesMSR(Params params) throws IOException {
        String baseImage = params.baseImage;
        String[] packages = params.packages;
        String rootFolder = params.rootFolder;
        this.createUser = params.createUser;
        String targetConfiguration = params.targetEnv;

        if ( baseImage == null || baseImage.isEmpty() )
            throw new IllegalArgumentException();

        File file = new File(fileNm);
        if ( !file.exists() )
            file.createNewFile();

        FileWriter fw = new FileWriter(file);
        PrintWriter pw = new PrintWriter(fw);

        pw.println(String.format("FROM %s", baseImage));
        pw.println();
        pw.println("MAINTAINER ZallaDor");
        pw.println();

        if ( packages == null || packages.length == 0 || packages[0].equalsIgnoreCase("all") ) {
            // The null-instance scan reads the top-level packages folder found from the working
            // directory.
            packages = getAllNonCorePackages();
        }

        for ( String pkg : packages )
            printPackageCopyStatementMSR(pw, pkg, rootFolder);

        if ( targetConfiguration != null && "OpenShift".equalsIgnoreCase(targetConfiguration) ) {
            // Give the root group ownership of the sag home directory with the owner's privileges
            pw.println();
            pw.println("RUN chgrp -R 0 ${SAG_HOME} && chmod -R g=u ${SAG_HOME}");
        }

        pw.close();
    }

    /**
     * Prints the command-line help; main sends it to stderr after an error or an unknown command,
     * and to stdout for the help command.
     */
    public static void showUsage(PrintStream ps) {
        ps.println();
        ps.println("USAGE: java com.zallador.is.docker.DockerfileMaker COMMAND OPTIONS");
        ps.println();
        ps.println("COMMAND:");
        ps.println("  base                Generate a base Integration Server Dockerfile.");
        ps.println("  package             Generate a package Integration Server Dockerfile.");
        ps.println("  help                Display this usage message.");
        ps.println();
        ps.println("OPTIONS:");
        ps.println("  -i    (--instance)  name of Integration Server instance");
        ps.println("  -f    (--file)      name of the Dockerfile to create");
        ps.println("  -pkg  (--packages)  all|comma separated list of Integration Server packages;");
        ps.println("                      With the base command, \"all\" (the default) includes all");
        ps.println("                      core packages (Default and Wm*)");
        ps.println("                      With the package command, \"all\" (the default) includes all");
        ps.println("                      non-core packages (every package except Default and Wm*)");
        ps.println("  -p    (--ports)     comma separated list of ports to expose");
        ps.println("  -jdk                true|false; true to use the full JDK");
        ps.println("                      false (the default) to use the JRE");
        ps.println("  -m    (--from)      base image to use in the generated Dockerfile's FROM command");
        ps.println();
        ps.println("-i, -f and -p are required with the base command.");
        ps.println("-pkg and -jdk are optional with the base command.");
        ps.println();
        ps.println("-i, -f, -m are required with the package command.");
        ps.println("-pkg is optional with the package command.");
        ps.println("-p and -jdk are ignored if used with the package command.");
        ps.println();
        ps.println("Invalid options will be ignored. Missing required options will display this usage message.");
        ps.println();
        ps.println("EXAMPLES:");
        ps.println("Line breaks have been added to the following examples for clarity.");
        ps.println();
        ps.println("java com.zallador.is.docker.DockerfileMaker base ");
        ps.println("  -i default ");
        ps.println("  -f Dockerfile_Base1");
        ps.println("  -p 5555,9999");
        ps.println("  -jdk true");
        ps.println("Creates a Dockerfile that can be used to generate an Integration Server Docker image for the default instance. It includes all core packages, exposes ports 5555 and 9999 and uses the full JDK. The generated Dockerfile is saved as Dockerfile_Base1 in the current directory.");
        ps.println();
        ps.println("java com.zallador.is.docker.DockerfileMaker base ");
        ps.println("  -i inst1 ");
        ps.println("  -f /usr/joe/Dockerfile_Base2 ");
        ps.println("  -pkg WmPublic,WmRoot,WmCloud,WmJSONAPI");
        ps.println("  -p 5566,5567,5568");
        ps.println("Creates a Dockerfile that can be used to generate an Integration Server Docker image for the inst1 instance. It includes a subset of the core packages, exposes ports 5566, 5567 and 5568 and uses the JRE. The generated Dockerfile is saved as Dockerfile_Base2 in the /usr/joe directory.");
        ps.println();
        ps.println("java com.zallador.is.docker.DockerfileMaker package ");
        ps.println("  -i Prod02 ");
        ps.println("  -m my_IS_image ");
        ps.println("  -f ../Dockerfile_Pkg1");
        ps.println("Creates a Dockerfile from my_IS_image that can be used to generate an Integration Server Docker image for the Prod02 instance. It includes everything in my_IS_image, plus all non-core packages. The generated Dockerfileis saved as Dockerfile_Pkg1 in the parent of the current directory.");
        ps.println();
        ps.println("java com.zallador.is.docker.DockerfileMaker package ");
        ps.println("  -i Prod03 ");
        ps.println("  -m my_IS_image ");
        ps.println("  -f ../Dockerfile_Pkg2");
        ps.println("  -pkg Purchasing,Warehouse");
        ps.println("Creates a Dockerfile from my_IS_image that can be used to generate an Integration Server Docker image for the Prod03 instance. It includes everything in my_IS_image, plus the Purchasing and Warehouse packages. The generated Dockerfile is saved as Dockerfile_Pkg2 in the parent of the current directory.");
    }

    /**
     * Gets the list of all core packages (Default, Wm*) that are installed with the main Integration Server
     *
     * @return list of core packages
     */
    private String[] getAllCorePackages() throws IOException {
        // A null instance selects the top-level packages folder rather than an instance's.
        return getAllCorePackages(null);
    }

    /**
     * Gets the list of all core packages (Default, Wm*) that are installed with the main Integration Server
     *
     * @param instance The instance which should be considered. Use <code>null</code> to get the list for the "default" instance.
     * @return list of core packages
     */
    private String[] getAllCorePackages(String instance) throws IOException {
        // Default is added without a disk check; each directory whose name starts with Wm follows
        // in the order File.list returns, which the library does not guarantee.
        File pkgsDir = getPackagesDir(instance);
        ArrayList<String> pkgs = new ArrayList<String>();
        pkgs.add("Default");

        String[] children = pkgsDir.list();
        // An unlistable or empty folder is an error here, whereas the non-core scan just returns
        // an empty array.
        if (children == null || children.length == 0) {
            throw new IllegalStateException("No packages found under " + pkgsDir.getCanonicalPath());
        }

        // i counts the entries, starting at 1 for Default, so the array given to toArray has the
        // exact size and is filled in place; Default plus WmPublic and WmRoot gives i = 3 and a
        // three-element array. Plain files starting with Wm are skipped.
        int i = 1;
        for (String child : children) {
            if (child.startsWith("Wm")) {
                File tmp = new File(pkgsDir, child);
                if (tmp.isDirectory()) {
                    pkgs.add(child);
                    i++;
                }
            }
        }

        return pkgs.toArray(new String[i]);
    }

    /**
     * Gets the top-level directories in the Integration Server installation other than packages/Default and packages/Wm*.
     * These directories are the ones that possibly contain user packages.
     *
     * @return list of non-core packages.
     * @throws IllegalStateException if unable to find the packages directory
     * @throws IOException if any I/O errors
     * @throws SecurityException If unable to list the files under the packages directory because of the security restriction
     */
    private String[] getAllNonCorePackages() throws IOException {
        return getAllNonCorePackages(null);
    }

    /**
     * Gets the top-level directories in the Integration Server installation other than packages/Default and packages/Wm*.
     * These directories are the ones that possibly contain user packages.
     *
     * @param instance The instance which should be considered. Use <code>null</code> to get the list for the "default" instance.
     * @return list of non-core packages.
     * @throws IllegalStateException if unable to find the packages directory
     * @throws IOException if any I/O errors
     * @throws SecurityException If unable to list the files under the packages directory because of the security restriction
     */
    private String[] getAllNonCorePackages(String instance) throws IOException {
        File pkgsDir = getPackagesDir(instance);
        ArrayList<String> pkgs = new ArrayList<String>();
        // Counts from 0 because no fixed entry is added; names starting with Wm, Default and plain
        // files are skipped, so Default, WmRoot, a Purchasing directory and a notes.txt file leave
        // only Purchasing.
        int i = 0;

        String[] children = pkgsDir.list();
        if (children != null && children.length > 0) {
            for (String child : children) {
                if ( !child.startsWith("Wm") && !child.equals("Default") ) {
                    File tmp = new File(pkgsDir, child);
                    if ( tmp.isDirectory() ) {
                        pkgs.add(child);
                        i++;
                    }
                }
            }
        }

        return pkgs.toArray(new String[i]);
    }

    /**
     * Return the packages directory
     *
     * @param instance The instance which should be considered. Use <code>null</code> to get the list for the "default" instance.
     * @return packages directory
     */
    private File getPackagesDir(String instance) {
        // A non-blank packages.dir property wins outright; otherwise the working directory is
        // matched against known install locations, and the instance chooses between packages and
        // instances/<instance>/packages. Every candidate path is relative, so it resolves against
        // the working directory.
        File pkgsDir = null;
        File current = new File(System.getProperty("user.dir"));
        File serverRoot = new File(current, "IntegrationServer");
        String sysPkgsDir = System.getProperty("packages.dir");

        if (sysPkgsDir != null && sysPkgsDir.trim().length() > 0) {
            pkgsDir = new File(sysPkgsDir);
        } else if (serverRoot.exists() && serverRoot.isDirectory()) {
            // in the installation root folder
            if (instance == null) {
                pkgsDir = new File("./IntegrationServer/packages");
            } else {
                pkgsDir = new File(String.format("./IntegrationServer/instances/%s/packages", instance));
            }
        } else if ("IntegrationServer".equals(current.getName()) && new File(current, "docker").exists()) {
            // in the IntegrationServer folder
            if (instance == null) {
                pkgsDir = new File("./packages");
            } else {
                pkgsDir = new File(String.format("./instances/%s/packages", instance));
            }
        } else if ("docker".equals(current.getName()) && "IntegrationServer".equals(current.getParentFile().getName())) {
            // in the IntegrationServer/docker folder
            if (instance == null) {
                pkgsDir = new File("../packages");
            } else {
                // Running in <root>/IntegrationServer/docker with instance inst1 yields
                // ../instances/inst1/packages.
                pkgsDir = new File(String.format("../instances/%s/packages", instance));
            }
        } else if ("worker".equals(current.getName()) && "staging".equals(current.getParentFile().getName())) {
            // in the staging/worker folder
            if (instance == null) {
                // From staging/worker the path climbs three levels and descends into
                // staging/installs/IntegrationServer.
                pkgsDir = new File("../../../staging/installs/IntegrationServer/packages");
            } else {
                pkgsDir = new File(String.format("../../../staging/installs/IntegrationServer/instances/%s/packages", instance));
            }
        } else {
            // Reached when packages.dir is unset and the working directory matches none of the
            // known locations; main prints this message followed by the usage text.
            throw new IllegalStateException(
                    "If the -pkg option is omitted, DockerfileMaker must be run from the <INSTALL_ROOT>/IntegrationServer directory or the <INSTALL_ROOT>/IntegrationServer/docker directory.");
        }

        // Checked for every branch, the packages.dir value included, so a wrong path fails here
        // with its absolute form in the message.
        if (!pkgsDir.exists())
            throw new IllegalStateException("The " + pkgsDir.getAbsolutePath() + " does not exist. Cannot find packages.");

        if (!pkgsDir.isDirectory())
            throw new IllegalStateException(pkgsDir.getAbsolutePath() + " is not a directory. Cannot find packages.");

        return pkgsDir;
    }

    /**
     * Returns the installation root folder given by the system property
     * "sag.home.dir", or null if it is not set.
     *
     * @return the installation root folder
     */
    private File getInstallationRootFolder() {
        File f = null;

        // Blank or whitespace-only values count as unset and give null.
        String homeDir = System.getProperty("sag.home.dir");
        if (homeDir != null && homeDir.trim().length() > 0)
            f = new File(homeDir);
        return f;
    }

    /**
     * Without sag.home.dir every optional path counts as present, so all conditional COPY lines
     * are written; with it, paths resolve under that root, using the same relative paths the COPY
     * lines take as sources.
     */
    private boolean checkIfExists(String fileName) {
        boolean retVal = true;
        File f = getInstallationRootFolder();

        if (f != null) { // without a root folder the file is assumed to exist
            File tmp = new File(f, fileName);
            retVal = tmp.exists();
        }

        return retVal;
    }

    /**
     * Base images copy each package from the install layout, so source and target paths are
     * identical.
     */
    private void printBasePackageCopyStatement(PrintWriter pw, String pkg, String rootFolder) {
        copy("IntegrationServer/instances/${INSTANCE_NAME}/packages/" + pkg + "/", rootFolder, pw);
    }

    private void printBasePackageCopyStatementMSR(PrintWriter pw, String pkg, String rootFolder) {
        copy("IntegrationServer/packages/" + pkg + "/", rootFolder, pw);
    }

    private void printPackageCopyStatement(PrintWriter pw, String instance, String pkg, String rootFolder) {
        copy(pkg + "/", "IntegrationServer/instances/${INSTANCE_NAME}/packages/" + pkg + "/", rootFolder, pw);
    }

    /**
     * Package images take sources from the top of the build context but place them under the
     * packages folder of the image's layout.
     */
    private void printPackageCopyStatementMSR(PrintWriter pw, String pkg, String rootFolder) {
        copy(pkg + "/", "IntegrationServer/packages/" + pkg + "/", rootFolder, pw);
    }

    /**
     * One EXPOSE line per port, written exactly as given.
     */
    private void printExposeStatement(PrintWriter pw, String port) {
        pw.println(String.format("EXPOSE %s", port));
    }

    public static void main(String[] args) throws IOException {
        // Params parses the arguments; the file name it holds may be null, which the base variants
        // reject with IllegalArgumentException.
        Params params = new Params(args);
        DockerfileMaker fileMaker = new DockerfileMaker(params.filename);

        // For each make command, argument and state errors print the message and usage to stderr
        // and end the process with status 1; an IOException from writing is not caught and leaves
        // main.
        if (params.cmd == Params.Command.BASE) {
            try {
                fileMaker.makeDockerFile_Base(params);
            } catch (IllegalArgumentException | IllegalStateException e) {
                System.err.println("\n" + e.getLocalizedMessage());
                DockerfileMaker.showUsage(System.err);
                System.exit(1);
            }
        }else if (params.cmd == Params.Command.BASEMSR) {
            try {
                fileMaker.makeDockerFile_BaseMSR(params);
            } catch (IllegalArgumentException | IllegalStateException e) {
                System.err.println("\n" + e.getLocalizedMessage());
                DockerfileMaker.showUsage(System.err);
                System.exit(1);
            }
        } else if (params.cmd == Params.Command.PKG) {
            try {
                fileMaker.makeDockerFile_Packages(params);
            } catch (IllegalArgumentException | IllegalStateException e) {
                System.err.println("\n" + e.getLocalizedMessage());
                DockerfileMaker.showUsage(System.err);
                System.exit(1);
            }
        }
        else if (params.cmd == Params.Command.PKGMSR) {
            try {
                fileMaker.makeDockerFile_PackagesMSR(params);
            } catch (IllegalArgumentException | IllegalStateException e) {
                System.err.println("\n" + e.getLocalizedMessage());
                DockerfileMaker.showUsage(System.err);
                System.exit(1);
            }
        }else if (params.cmd == Params.Command.HELP) {
            // Help goes to stdout; any other command falls through to usage on stderr, and main
            // then returns normally.
            DockerfileMaker.showUsage(System.out);
        } else {
            DockerfileMaker.showUsage(System.err);
        }
    }

}
