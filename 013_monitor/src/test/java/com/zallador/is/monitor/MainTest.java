/*
 * Starts Main as a child JVM on a shared server home that makeServerHome fills once, then checks
 * the child's output and exit code. Tests are ordered: the server test comes first and indexes the
 * tables and log, and the later local REPL tests search what is found under that home, so their
 * @Order values must not be swapped. Tests without @Order run after the ordered ones. run feeds a
 * script to the child's standard input and returns all its output; start builds the command line.
 */
package com.zallador.is.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.is.monitor.conf.CoreConfig;
import com.zallador.is.monitor.conf.Field;
import com.zallador.is.monitor.conf.NamedValueDataType;
import com.zallador.is.monitor.conf.jvmstats.JvmMetric;
import com.zallador.is.monitor.conf.jvmstats.LuceneMonitorInvoker;
import com.zallador.is.monitor.conf.module.ModuleConfig;
import com.zallador.is.monitor.jmx.LuceneMonitorMetricMBeanImpl;

/**
 * Runs Main in its own JVM, as its users do, on a server home holding logs/server.log and the
 * Derby database of the jdbc alias filled with the example rows.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void makeServerHome() throws Exception {
		Files.createDirectories(home.resolve("logs"));
		// Ten minutes back (600000 ms) keeps the appended line inside the one-day range of
		// localReplFindsTodaysLogLines.
		String recent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date(System.currentTimeMillis() - 600000));
		Files.write(home.resolve("logs/server.log"), (read("/monitor/logs/server.log") + recent + " [ISS.0025.0001I] Server restarted\n").getBytes(StandardCharsets.UTF_8));
		// Sends Derby's own log into the home instead of the working directory of the test JVM.
		System.setProperty("derby.stream.error.file", home.resolve("derby.log").toString());
		String url = "jdbc:derby:" + home.resolve("monitordb");
		String sql = read("/monitorRepo/core/ddl/is_monitor_derby.sql") + read("/monitor/demo-data.sql");
		try (Connection conn = DriverManager.getConnection(url + ";create=true"); Statement st = conn.createStatement()) {
			// Whole-line SQL comments are stripped first so that a ';' inside one cannot split a
			// statement, and execute takes one statement per call; the blank piece after the last
			// ';' is skipped.
			for (String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
				if (!statement.isBlank()) {
					st.execute(statement);
				}
			}
		}
		// An embedded Derby database is booted by one JVM at a time, so this JVM must release it
		// before the child process opens it.
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException shutDown) {
			// Derby reports a database shutdown this way; the server process boots it again.
		}
	}

	@Test
	@Order(1)
	void serverIndexesTheTablesAndLogAndClientPrintsVersionAndMetadata() throws Exception {
		Process server = start("-mode", "server", "-alias", "grpc_server");
		String out = "";
		try {
			// Polls the client once a second, at most 60 times, until its output names both a
			// table and the log; if it never does, the assertions below fail with the last output.
			for (int i = 0; i < 60 && !(out.contains("IS_SERVICE_STATS") && out.contains("server.log")); i++) {
				Thread.sleep(1000);
				out = run("", "-mode", "client", "-alias", "grpc_client");
			}
		} finally {
			// Destroying and then waiting lets the server let go of the database and index before
			// the next test starts a process on the same home.
			server.destroy();
			server.waitFor(30, TimeUnit.SECONDS);
		}
		assertTrue(out.contains("Server version: 1.0.0") && out.contains("exitCode: 0"), out);
		assertTrue(out.contains("IS_SERVER_DETAILS") && out.contains("IS_SERVER_STATS"), out);
	}

	@Test
	@Order(2)
	void localReplSearchesAndGroupsTheIndexedRows() throws Exception {
		// Each line is one REPL command; t-9999d is a relative range wide enough to take in every
		// example row.
		String out = run("search\nset range=t-9999d\nset cat=servicestats\nrun\ngroup\nset nsName\nrun\nexit\n");
		assertTrue(out.contains("Hits: 3") && out.contains("nsName=demo.svc:list") && out.contains("exitCode: 0"), out);
		// The group counts, 2 plus 1, add up to the 3 hits of the search.
		assertTrue(out.contains("demo.svc:hello=2, ") && out.contains("demo.svc:list=1, "), out);
	}

	@Test
	@Order(3)
	void localReplFindsTodaysLogLines() throws Exception {
		String out = run("search\nset range=t-1d\nset cat=serverlog\nrun\nexit\n");
		assertTrue(out.contains("Server restarted") && !out.contains("Shutting down"), out);
	}

	@Test
	@Order(4)
	void localReplSearchesWithinAnAbsoluteRange() throws Exception {
		String out = run("search\nset range=200001010000-200001020000\nset cat=servicestats\nrun\nexit\n");
		assertTrue(out.contains("2000 - Sun Jan 02") && out.contains("Hits: 0"), out);
	}

	@Test
	@Order(5)
	void localReplCountsTheLinesAndBytesOfALogChunk() throws Exception {
		// The first two lines of server.log share a time slice: 56 + 63 bytes with their line ends.
		String out = run("search\nset range=t-9999d\nset cat=serverlog\nrun\nexit\n");
		// (?s) lets the pattern span the whole multi-line output; indexDelta may be any number.
		assertTrue(out.matches("(?s).*chunkSize=119, indexDelta=\\d+, lineCount=2, .*"), out);
	}

	@Test
	@Order(7)
	void serverOnABusyPortIsStoppedAndExitsWithOne() throws Exception {
		// Holding the port that the server's output names makes its bind fail; waitFor returns the
		// exit code.
		try (ServerSocket busy = new ServerSocket(61111)) {
			assertEquals(1, start("-mode", "server", "-alias", "grpc_server").waitFor());
		}
		// start sends a server's output to this file rather than to a pipe.
		String out = Files.readString(home.resolve("server.out"));
		assertTrue(out.contains("Stopping gRPC server on port 61111") && out.contains("exitCode: 1"), out);
	}

	@Test
	void unknownModeExitsWithOne() throws Exception {
		Process p = start("-mode", "nowhere");
		assertEquals(1, p.waitFor());
	}

	@Test
	@Order(6)
	void localReplEndsAtTheEndOfItsInput() throws Exception {
		// No arguments start the local REPL; closing its input after one command must end it with
		// exit code 0 within 60 seconds, and destroyForcibly ends the child if it did not.
		Process p = start();
		p.getOutputStream().write("search\n".getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	@Test
	void luceneMonitorInvokerReturnsThePerformanceMillisOfAMetric() throws Exception {
		// The metric MBean answers getPerformanceMillis as an operation once getters may be invoked.
		System.setProperty("jmx.invoke.getters", "true");
		ObjectName name = new ObjectName("com.zallador:type=IS StatisticsMetric,Name=invokerTest");
		ManagementFactory.getPlatformMBeanServer().registerMBean(new LuceneMonitorMetricMBeanImpl("invokerTest"), name);
		JvmMetric metric = new JvmMetric(name, new Field("perfMillis", NamedValueDataType.LONG));
		metric.setOperName("getPerformanceMillis");
		assertEquals(-1L, new LuceneMonitorInvoker().invokeOperation(metric, name));
	}

	@Test
	void moduleConfigRegistersNoDisabledLogging() throws Exception {
		// The replace matches only that exact text and indentation; if the resource differs,
		// nothing is changed and assertNull fails.
		String yml = read("/monitorRepo/core/conf/module.yml").replace("logging:\n  enabled: true", "logging:\n  enabled: false");
		CoreConfig core = new CoreConfig(MainTest.class.getResourceAsStream("/monitorRepo/core/conf/core.yml"), "core.yml");
		ModuleConfig module = new ModuleConfig(core, new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)), "module.yml");
		assertNull(module.getConfigByType(ModuleConfig.AliasType.LOGGING));
	}

	/** Runs Main with the given input and returns its output, which ends with its exit code. */
	private static String run(String input, String... args) throws Exception {
		// Writing and closing the input first gives the child its whole script and then end of
		// input; the output is read to the end before waitFor so the child never blocks on a full
		// pipe.
		Process p = start(args);
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	/**
	 * Uses the running JVM's java binary and class path, passes the home as watt.server.homeDir
	 * and works in the home, with errors merged into the output.
	 */
	private static Process start(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dwatt.server.homeDir=" + home, Main.class.getName()));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true);
		// args[0] is "-mode", so args[1] is the mode; a server is never read through run, and
		// writing its output to a file keeps it from blocking.
		if (args.length > 1 && "server".equals(args[1])) {
			pb.redirectOutput(home.resolve("server.out").toFile());
		}
		return pb.start();
	}

	/**
	 * Reads a class path resource as UTF-8 text; a missing resource makes getResourceAsStream
	 * return null and the read fails.
	 */
	private static String read(String resource) throws IOException {
		try (InputStream in = MainTest.class.getResourceAsStream(resource)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
