/*
 * Writes a home that holds only server.cnf, which names the alias corp, and a proxy.cnf with two
 * HTTP aliases in the form the proxy service stores. It then starts the server and expects the
 * host:port of corp in HPROXY.
 */
package com.wm.app.b2b.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wm.util.coder.IDataXMLCoder;
import com.zallador.util.IDataMap;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The outbound proxy named by watt.net.proxy.proxyAlias becomes the HPROXY system property when the server starts. */
class SystemProxyPropertyLoaderTest {

    @TempDir
    Path home;

    @Test
    void setsTheProxyOfTheConfiguredAlias() throws Exception {
        Files.createDirectories(home.resolve("config"));
        Files.writeString(home.resolve("config/server.cnf"), "watt.net.proxy.proxyAlias=corp\n");
        // as wm.server.proxy:createProxyServerAlias stores them
        new IDataXMLCoder().writeToFile(home.resolve("config/proxy.cnf").toFile(), IDataMap.of(
            "other", IDataMap.of("proxyAlias", "other", "host", "other.example", "port", "8080", "protocol", "HTTP", "isDefault", "N", "status", "Enabled").getIData(),
            "corp", IDataMap.of("proxyAlias", "corp", "host", "proxy.example", "port", "3128", "protocol", "HTTP", "isDefault", "Y", "status", "Enabled").getIData())
            .getIData());
        // Cleared before the start, so a value left by the environment or by an earlier test
        // cannot make the check pass. It is cleared again in finally so it does not leak into
        // later tests.
        System.clearProperty("HPROXY");
        System.setProperty("watt.server.homeDir", home.toString());
        Main.start(new String[] { "-port", "0" });
        try {
            assertEquals("proxy.example:3128", System.getProperty("HPROXY"));
        } finally {
            Server.shutdown();
            System.clearProperty("HPROXY");
        }
    }
}
