/*
 * Exercises TestDesignUtility against a work folder rebuilt before every test, so each test begins
 * with no stored monitors and no running test. Runs are started and stopped through CmdExec
 * commands (runCommand), monitors are stored through addTestMgmtData (add) and read back through
 * getTestMgmtDataFromMongodb (stored). The tests cover chkRunningTest, restartTest,
 * compileModifiedScriptsForSM and main.
 */
package pac1;

import static org.junit.jupiter.api.Assertions.*;
import static pac1.WorkFolder.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The running test, its restart, and the compile of changed scripts. */
class TestRunTest {
	static final Path SCRIPTS = Path.of(TA_PATH, "scripts");

	@BeforeEach
	void setUp() throws Exception {
		// The stored monitors live in files under the work folder, so wiping it here also empties
		// the store between tests.
		reset();
		// reset builds only TR1 and the scenario folders, so the scripts folder the tests write
		// into is made here.
		Files.createDirectories(SCRIPTS);
	}

	@Test
	void runningTestIsSeenUntilItIsStopped() {
		TestDesignUtility utility = new TestDesignUtility("1", "admin");
		assertFalse(utility.chkRunningTest());
		runCommand("nsu_start_test", "-n 1");
		assertTrue(utility.chkRunningTest());
		runCommand("nsu_stop_test", "-f 1");
		assertFalse(utility.chkRunningTest());
	}

	@Test
	void restartStopsTheRunAndStartsTheNewOne() {
		runCommand("nsu_start_test", "-n 1");
		String msg = new TestDesignUtility("1", "admin").restartTest("2");
		assertTrue(msg.endsWith("Deployed last configuration successfully."));
		assertFalse(new TestDesignUtility("1", "admin").chkRunningTest());
		// The new run's marker is looked for beside TR1, that is webapps/logs/TR2/.running.
		assertTrue(Files.exists(TR1.resolveSibling("TR2/.running")));
	}

	@Test
	void compileDisablesTheMonitorWhoseScriptFails() throws Exception {
		Files.createDirectories(SCRIPTS.resolve("Login"));
		Files.writeString(SCRIPTS.resolve("Login/flow.c"), "int main() {}");
		// An empty file gives the script with no content, which is the one expected to fail.
		Files.createFile(SCRIPTS.resolve("Cart"));
		// The third monitor is a Url type with no generators whose name contains Cart; the last
		// assertion shows it stays active.
		add(monitor("Login", "YES", "Y"), monitor("Cart", "YES", "Y"), monitor("Also Cart", "Url", "", "Immediately", "Run Forever", "YES", "Y"));

		JSONObject result = new TestDesignUtility("1", "admin").compileModifiedScriptsForSM();
		assertEquals(List.of("Cart"), result.get("errMonitor"));
		String compilerText = (String) ((JSONObject) result.get("data")).get("Cart");
		assertTrue(compilerText.contains("Script Cart has no content"));
		assertEquals(false, result.get("status"));
		assertEquals("NO", stored("Cart").get("Active"));
		assertEquals("N", stored("Cart").get("Applied"));
		// Reads back as 2L, not 2, because json-simple parses whole numbers as Long after the
		// stored JSON text is read again.
		assertEquals(2L, ((JSONObject) stored("Cart").get("ts_status")).get("ts_status"));
		assertEquals(compilerText, ((JSONObject) stored("Cart").get("ts_status")).get("ts_error"));
		assertEquals("YES", stored("Login").get("Active"));
		assertEquals("YES", stored("Also Cart").get("Active"));
	}

	@Test
	void scriptsOlderThanTheRunsCopyAreNotCompiled() throws Exception {
		Files.createFile(SCRIPTS.resolve("Cart"));
		Path runCopy = Path.of(pac1.Bean.Config.getWorkPath(), "logs/TR1/scripts/default/default/scripts/Cart");
		Files.createDirectories(runCopy.getParent());
		Files.createFile(runCopy);
		// Setting the script's time to 0 ms, the epoch, makes it older than the run's copy just
		// created, so it counts as unchanged and the method returns null.
		Files.setLastModifiedTime(SCRIPTS.resolve("Cart"), FileTime.fromMillis(0));
		add(monitor("Cart", "YES", "Y"));
		assertNull(new TestDesignUtility("1", "admin").compileModifiedScriptsForSM());
		assertEquals("YES", stored("Cart").get("Active"));
	}

	@Test
	void mainPrintsTheStoredListAndCompiles() throws Exception {
		Files.createFile(SCRIPTS.resolve("Cart"));
		add(monitor("Cart", "YES", "Y"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures what main prints; the finally block puts System.out back even if main throws,
		// so later tests print normally.
		System.setOut(new PrintStream(printed));
		try {
			TestDesignUtility.main(new String[] { "1", "admin" });
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith("json : [{"));
		assertTrue(printed.toString().contains("\"TestName\":\"Cart\""));
		// main also compiles, so the empty Cart script ends inactive just as in the compile test.
		assertEquals("NO", stored("Cart").get("Active"));
	}
}
