/*
 * Tests DockerfileMaker through its command line and Params through its parser, then check the
 * text of the Dockerfiles that get written. One test calls main in the same JVM, with the
 * packages.dir system property pointing at a temporary folder. Another starts a separate JVM from
 * an IntegrationServer/docker folder, so the packages must be found relative to the working
 * directory. The third checks how Params overrides the options it is given for an alpine image and
 * for a Windows image with an OpenShift target.
 */
package com.zallador.is.docker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DockerfileMakerTest {

    @TempDir
    Path home;

    @Test
    void writesBaseAndPackageDockerfiles() throws Exception {
        Path pkgs = home.resolve("packages");
        // Default and WmRoot show up in the base image, while Orders is kept out of the base and
        // goes only into the package image, as the assertions below check.
        for (String p : new String[] { "Default", "WmRoot", "Orders" }) {
            Files.createDirectories(pkgs.resolve(p));
        }
        Path base = home.resolve("Dockerfile_Base");
        Path pkg = home.resolve("Dockerfile_Pkg");
        // The property is cleared in finally so that it does not reach other tests running in the
        // same JVM.
        System.setProperty("packages.dir", pkgs.toString());
        try {
            // "-jdk none" leaves JAVA_HOME out of the base file. "5555,9999" becomes one EXPOSE
            // line per port.
            DockerfileMaker.main(new String[] { "base", "-i", "default", "-f", base.toString(), "-p", "5555,9999", "-jdk", "none" });
            DockerfileMaker.main(new String[] { "package", "-i", "default", "-m", "my_image", "-f", pkg.toString() });
            // The dts target adds a root user step and an rsync install, which is checked on the
            // last assertion.
            DockerfileMaker.main(new String[] { "base", "-i", "default", "-f", home.resolve("Dockerfile_Dts").toString(), "-p", "5555", "--target", "dts" });
        } finally {
            System.clearProperty("packages.dir");
        }
        String b = Files.readString(base);
        assertTrue(b.startsWith("FROM centos:7\n"));
        assertTrue(b.contains("COPY --chown=1724:1724 ./IntegrationServer/instances/${INSTANCE_NAME}/packages/WmRoot/ "));
        assertFalse(b.contains("Orders") || b.contains("JAVA_HOME"));
        assertTrue(b.contains("EXPOSE 5555\nEXPOSE 9999\n"));
        // The package file starts FROM the image given with -m and copies only Orders into the
        // instance's packages folder, owned by 1724:1724.
        assertEquals("FROM my_image\n\nMAINTAINER ZallaDor\n\nCOPY --chown=1724:1724 ./Orders/ "
                + "${SAG_HOME}/IntegrationServer/instances/${INSTANCE_NAME}/packages/Orders/\n", Files.readString(pkg));
        assertTrue(Files.readString(home.resolve("Dockerfile_Dts")).contains("USER root\nRUN yum -y install rsync\n"));
    }

    @Test
    void findsPackagesWhenRunFromTheDockerFolder() throws Exception {
        // packages.dir is not set here, so the child process has to reach instance default's
        // packages from its working directory, IntegrationServer/docker.
        Path docker = Files.createDirectories(home.resolve("IntegrationServer/docker"));
        Files.createDirectories(home.resolve("IntegrationServer/instances/default/packages/WmRoot"));
        // A new process is needed because a running JVM cannot change its working directory. The
        // child uses the same java binary and class path as the test.
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), DockerfileMaker.class.getName(),
                "base", "-i", "default", "-f", "Dockerfile", "-p", "5555").directory(docker.toFile()).redirectErrorStream(true).start();
        // Output is read before waitFor so the child cannot block on a full pipe. It is merged
        // with stderr and shown if the exit code is not 0.
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // The relative "-f Dockerfile" resolves against the child's working directory.
        assertTrue(Files.readString(docker.resolve("Dockerfile")).contains("/packages/WmRoot/ "));
    }

    @Test
    void alpineAndOpenShiftOverrideOptions() {
        // With an alpine image, includeJDK ends up NONE and createUser false, even though "-jdk
        // true" and "--createUser true" were given. The stray "-x" does not make the constructor
        // throw.
        Params p = new Params(new String[] { "baseMSR", "-m", "alpine:3", "-jdk", "true", "--createUser", "true", "-x" });
        assertEquals(Params.Command.BASEMSR, p.cmd);
        assertEquals(Params.JDKOptions.NONE, p.includeJDK);
        assertFalse(p.createUser);
        // An image named microsoft/iis switches to Windows with root folder c:/ZallaDor. The
        // openshift target still leaves createUser false.
        Params w = new Params(new String[] { "packageIS", "-m", "microsoft/iis", "--target", "openshift" });
        assertEquals("windows", w.targetOS);
        assertEquals("c:/ZallaDor", w.rootFolder);
        assertFalse(w.createUser);
        // An unknown command leaves cmd null instead of throwing.
        assertNull(new Params(new String[] { "unknown", "x" }).cmd);
    }
}
