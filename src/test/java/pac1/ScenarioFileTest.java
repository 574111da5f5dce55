/*
 * Tests that apply monitors to a scenario file: each active monitor gets a hidden monitor conf,
 * plus a hard link under the scenario's .SM folder. Other tests cover deploying status codes to
 * the running test under a lock, schedule-driven changes, the delete wrapper and listing profiles
 * and generators. apply() uses the full overload with TA_PATH, and monitorFile() builds the
 * expected file name.
 */
package pac1;

import static org.junit.jupiter.api.Assertions.*;
import static pac1.WorkFolder.*;

import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pac1.Bean.FileBean;

/** Monitors applied to scenario files and deployed to the running test. */
class ScenarioFileTest {

	@BeforeEach
	void setUp() throws Exception {
		reset();
	}

	/**
	 * mode is null for a plain apply and "enableDisable" after a monitor is toggled.
	 */
	static HashMap<String, Integer> apply(String mode) {
		return new TestDesignUtility("1", "admin").applyKeywordsInScenarioFile(new FileBean("0", "admin"), SCENARIO, new StringBuffer(), TA_PATH, "cavisson", mode);
	}

	static Path monitorFile(String name) {
		return SCENARIOS.resolve("." + name + "_nvsm_monitor.conf");
	}

	@Test
	void applyWritesMonitorScenarioFilesWithLinksAndStatusCodes() throws Exception {
		JSONObject home = monitor("Home Page", "Url", "", "Immediately", "Run Forever", "YES", "C");
		home.put("RbuCapClip", "2_1_2_3_4");
		JSONObject cart = monitor("Cart", "YES", "Y");
		// The expected lines show that underscores become spaces; a value starting with 3 gives
		// G_RBU_SETTINGS with the remaining fields, and other values give G_RBU_CAPTURE_CLIPS.
		cart.put("RbuCapClip", "3_5");
		JSONObject login = monitor("Login", "Script", "gen1;gen2", "Immediately", "Run Forever", "YES", "N");
		login.put("RbuCapClip", "1_10_20");
		add(login, home, cart, monitor("Off", "NO", "N"));

		// Codes follow Applied: N (new) gives 0 and C (changed) gives 2. Cart, already applied,
		// and the inactive Off are left out of the map.
		assertEquals(Map.of("Login", 0, "Home Page", 2), apply(null));
		Path loginFile = monitorFile("Login");
		// The generators "gen1;gen2" become "gen1,gen2" in SGRP and one NS_GENERATOR line each.
		assertEquals(List.of("SGRP Login gen1,gen2 NA NVSM:Mobile 0 Login 2"), lines(loginFile, "SGRP"));
		assertEquals(List.of("G_RBU Login ALL 1 2 0 1 chrome 0"), lines(loginFile, "G_RBU"));
		// 300000 is the millisecond value of a five-minute schedule.
		assertEquals(List.of("G_SESSION_PACING Login 2 0 300000"), lines(loginFile, "G_SESSION_PACING"));
		assertEquals(List.of("NS_GENERATOR gen1", "NS_GENERATOR gen2"), lines(loginFile, "NS_GENERATOR"));
		// A space in the name becomes a dot in the group name, as FileBean.getGroupName does.
		assertEquals(List.of("SGRP Home.Page NA NA NVSM:Mobile 1 http://localhost/Home Page 1"), lines(monitorFile("Home Page"), "SGRP"));
		assertEquals(List.of("G_RBU_CAPTURE_CLIPS Login 1 10 20"), lines(loginFile, "G_RBU_CAPTURE_CLIPS"));
		assertEquals(List.of("G_RBU_CAPTURE_CLIPS Home.Page 2 1 2 3 4"), lines(monitorFile("Home Page"), "G_RBU_CAPTURE_CLIPS"));
		assertEquals(List.of("G_RBU_SETTINGS Cart 5"), lines(monitorFile("Cart"), "G_RBU_SETTINGS"));
		assertFalse(Files.exists(monitorFile("Off")));
		Path link = SCENARIOS.resolve("MyScen/.SM/Login_nvsm_monitor.conf");
		// Equal file keys show that the .SM entry is a hard link to the same file, not a copy.
		assertEquals(Files.readAttributes(loginFile, BasicFileAttributes.class).fileKey(), Files.readAttributes(link, BasicFileAttributes.class).fileKey());
		assertEquals("Y", stored("Login").get("Applied"));
		assertEquals("N", stored("Off").get("Applied"));

		// once disabled, a monitor is removed: code 1, and its files are gone
		new TestDesignUtility("1", "admin").updateEnableDisableState("Login", "NO", new StringBuffer());
		// A disabled monitor gets code 1, and both its file and its link are deleted; Cart's file
		// stays.
		assertEquals(Map.of("Login", 1), apply("enableDisable"));
		assertFalse(Files.exists(loginFile));
		assertFalse(Files.exists(link));
		assertTrue(Files.exists(monitorFile("Cart")));
	}

	@Test
	void applyWithoutWorkPathGivesOnlyTheStatusCodes() {
		add(monitor("Login", "YES", "N"));
		// The short overload returns the codes but writes no monitor file.
		HashMap<String, Integer> map = new TestDesignUtility("1", "admin").applyKeywordsInScenarioFile(new FileBean("0", "admin"), SCENARIO, new StringBuffer());
		assertEquals(Map.of("Login", 0), map);
		assertFalse(Files.exists(monitorFile("Login")));
	}

	@Test
	void savedKeywordsAreReadBackAndReachTheMonitorFile() throws Exception {
		add(monitor("Login", "YES", "Y"), monitor("Cart", "YES", "Y"));
		TestDesignUtility utility = new TestDesignUtility("1", "admin");
		JSONObject group = (JSONObject) new JSONParser().parse("{\"keyword\": \"G_TIMEOUT\", \"data\": [[\"Login\", \"10\", \"20\"]]}");
		// false saves a group keyword for the listed monitors only; each data row holds the group
		// name and its fields.
		assertTrue(utility.saveGlobalAndDynamicKeyInMongo(false, new ArrayList<>(List.of("Login")), group));
		JSONObject global = (JSONObject) new JSONParser().parse("{\"deleteFlag\": true, \"markAndMeasure\": \"1\","
				+ " \"globalFSCDataObj\": [{\"GlobalFSCChkVal\": \"1\", \"GlobalFSCLimit\": \"500\"}], \"gTracing\": [\"ALL 1\"]}");
		// true saves global keywords, which reach every monitor's file, as Cart's expected lines
		// show.
		assertTrue(utility.saveGlobalAndDynamicKeyInMongo(true, null, global));

		assertEquals(List.of(List.of("Login", "10", "20")), utility.getKeywordRecordsFieldsFromMongo("G_TIMEOUT", "Login", utility.getTestMgmtDataFromMongodb()));
		// A monitor without a saved record for the keyword gives null.
		assertNull(utility.getKeywordRecordsFieldsFromMongo("G_TIMEOUT", "Cart", utility.getTestMgmtDataFromMongodb()));

		assertEquals(Map.of("Login", 2, "Cart", 2), apply(null));
		// saveGroupKeywords ends each cell with a space
		assertEquals(List.of("G_TIMEOUT Login 10 20 "), lines(monitorFile("Login"), "G_TIMEOUT"));
		// The FSC check value and limit become the two fields of ENABLE_FCS_SETTINGS.
		assertEquals(List.of("ENABLE_FCS_SETTINGS 1 500"), lines(monitorFile("Cart"), "ENABLE_FCS_SETTINGS"));
		assertEquals(List.of("G_TRACING ALL 1"), lines(monitorFile("Cart"), "G_TRACING"));
	}

	@Test
	void deployWritesRuntimeUpdatesUnderTheLock() throws Exception {
		// a deploy that fails on an unreadable scenario still lets the next one have the lock
		Files.createDirectories(TR1.resolve("MyScen.conf"));
		// The return value is ignored; the point is that this failure does not keep the lock held.
		new TestDesignUtility("1", "admin").deployTest(SCENARIO, new HashMap<>(Map.of("Login", 2)));
		Files.delete(TR1.resolve("MyScen.conf"));
		Files.writeString(TR1.resolve("MyScen.conf"), "SGRP Login NA NA NVSM:Mobile 0 Login 1\n");
		String msg = new TestDesignUtility("1", "admin").deployTest(SCENARIO, new HashMap<>(Map.of("Login", 2)));
		assertTrue(msg.endsWith("Deployed last configuration successfully."));
		// Code 2 is written with the monitor file's base name, without the dot or ".conf".
		assertEquals(List.of("SM_MONITOR_RTC_UPDATE 2 Login_nvsm_monitor"), lines(TR1.resolve("MyScen.conf"), "SM_MONITOR_RTC_UPDATE"));
		// Deploying adds the update line but leaves the one SGRP record as it is.
		assertEquals(1, lines(TR1.resolve("MyScen.conf"), "SGRP").size());
	}

	@Test
	void failedDeployRollsBackTheAction() throws Exception {
		JSONObject login = monitor("Login", "YES", "Y");
		login.put("ts_status", tsStatus(1));
		add(login, monitor("Cart", "YES", "Y"));
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		// Inside the same JVM, a second tryLock throws OverlappingFileLockException, which
		// getLockForRuntimeChanges turns into null, so the deploy cannot get the lock.
		FileLock lock = new FileBean("2", "admin").getLockForRuntimeChanges("1");
		assertNotNull(lock);
		// The failed deploy is expected to roll Login back: inactive, not applied, ts_status 3.
		String msg = utility.deployTest(SCENARIO, new HashMap<>(Map.of("Login", 0)), "YES");
		assertTrue(msg.contains("btn-danger") && msg.contains("ERROR: Monitor RTC is already in progress."));
		assertEquals("NO", stored("Login").get("Active"));
		assertEquals("N", stored("Login").get("Applied"));
		assertEquals(3L, ((JSONObject) stored("Login").get("ts_status")).get("ts_status"));

		// Cart was not in the status map, so the rollback leaves it untouched.
		assertEquals("YES", stored("Cart").get("Active"));
		lock.release();
		// Releasing and closing the channel frees the lock file for later tests.
		lock.channel().close();
	}

	@Test
	void scheduleChangeRewritesGroupRecordsOfTheRunningScenario() throws Exception {
		// summary.top for run 1 carries the scenario name in its second "|" field.
		Files.writeString(TR1.resolve("summary.top"), "1|" + SCENARIO + "|admin\n");
		// The base scenario has an old profile, firefox and no generators; Cart's record must come
		// through unchanged.
		Files.writeString(SCENARIOS.resolve("MyScen.conf"), "SGRP Login NA NA NVSM:Old 0 Login 1\nG_RBU Login ALL 1 2 0 1 firefox 0\nSGRP Cart NA NA NVSM:Old 0 Cart 1\n");
		add(monitor("Login", "Script", "gen1", "Immediately", "Run Forever", "NO", "C"));
		JSONObject status = new JSONObject(Map.of("TestName", "Login", "Status", "enabled", "Operation", "Applied"));

		new TestDesignUtility("1", "admin").applyChangesFromSchedule(array(status), new StringBuffer());
		Path scen = SCENARIOS.resolve("MyScen.conf");
		assertEquals(List.of("SGRP Login gen1 NA NVSM:Mobile 0 Login 1", "SGRP Cart NA NA NVSM:Old 0 Cart 1"), lines(scen, "SGRP"));
		assertEquals(List.of("G_RBU Login ALL 1 2 0 1 chrome 0"), lines(scen, "G_RBU"));
		assertEquals(List.of("G_SESSION_PACING Login 2 0 300000"), lines(scen, "G_SESSION_PACING"));
		// The profile line is expected even though the rewritten conf above lacks it.
		assertEquals(List.of("SCENARIO_SETTINGS_PROFILE default/default/nvsm.ssp"), lines(scen, "SCENARIO_SETTINGS_PROFILE"));
		assertEquals("YES", stored("Login").get("Active"));
		assertTrue(Files.exists(monitorFile("Login")));
		assertEquals(List.of("SM_MONITOR_RTC_UPDATE 2 Login_nvsm_monitor"), lines(TR1.resolve("MyScen.conf"), "SM_MONITOR_RTC_UPDATE"));

		// Stopped is expected to remove Login's SGRP, deactivate it and append a code 1 update
		// after the earlier code 2 line.
		status.put("Operation", "Stopped");
		new TestDesignUtility("1", "admin").applyChangesFromSchedule(array(status), new StringBuffer());
		assertEquals(List.of("SGRP Cart NA NA NVSM:Old 0 Cart 1"), lines(scen, "SGRP"));
		assertEquals("NO", stored("Login").get("Active"));
		assertEquals(List.of("SM_MONITOR_RTC_UPDATE 2 Login_nvsm_monitor", "SM_MONITOR_RTC_UPDATE 1 Login_nvsm_monitor"), lines(TR1.resolve("MyScen.conf"), "SM_MONITOR_RTC_UPDATE"));
	}

	@Test
	void deleteWrapperHasThreeOutcomes() throws Exception {
		JSONObject running = monitor("Running", "YES", "N");
		running.put("ts_status", tsStatus(1));
		JSONObject paused = monitor("Paused", "NO", "N");
		paused.put("ts_status", tsStatus(3));
		JSONObject failed = monitor("Failed", "YES", "N");
		failed.put("ts_status", tsStatus(2));
		add(running, paused, failed, monitor("New", "YES", "N"));
		apply(null);
		runCommand("nsu_start_test", "-n 1");
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		// 1: running, so disabled, removed from the scenario and deployed, then deleted
		StringBuffer errMsg = new StringBuffer();
		utility.deleteTestMgmtDataWrapper(new FileBean("0", "admin"), SCENARIO, "Running", errMsg);
		assertNull(stored("Running"));
		assertFalse(Files.exists(monitorFile("Running")));
		// The running monitor's removal reaches the test run's conf as a code 1 update.
		assertEquals(List.of("SM_MONITOR_RTC_UPDATE 1 Running_nvsm_monitor"), lines(TR1.resolve("MyScen.conf"), "SM_MONITOR_RTC_UPDATE"));
		assertEquals("Test Details is Deleted successfully.", errMsg.toString());

		// 2: not running and inactive, only removed from the store
		utility.deleteTestMgmtDataWrapper(new FileBean("0", "admin"), SCENARIO, "Paused", new StringBuffer());
		assertNull(stored("Paused"));

		// 3: not running but active, removed with its monitor files
		assertTrue(Files.exists(monitorFile("Failed")));
		utility.deleteTestMgmtDataWrapper(new FileBean("0", "admin"), SCENARIO, "Failed", new StringBuffer());
		assertNull(stored("Failed"));
		assertFalse(Files.exists(monitorFile("Failed")));
		// The hard link under .SM is removed along with the monitor file.
		assertFalse(Files.exists(SCENARIOS.resolve("MyScen/.SM/Failed_nvsm_monitor.conf")));

		// one that has not run yet has no ts_status, and is deleted as not running
		errMsg.setLength(0);
		utility.deleteTestMgmtDataWrapper(new FileBean("0", "admin"), SCENARIO, "New", errMsg);
		assertNull(stored("New"));
		assertEquals("Test Details is Deleted successfully.", errMsg.toString());
	}

	@Test
	void profileAndGeneratorListsAreReadFromTheInstall() throws Exception {
		// scenario_profiles sits beside the scenarios folder.
		Path profiles = SCENARIOS.resolveSibling("scenario_profiles");
		Files.createDirectories(profiles.resolve("proj1/sub1"));
		Files.createDirectories(profiles.resolve("proj1/sub2"));
		Files.createFile(profiles.resolve("proj1/file.ssp"));
		Path gens = Path.of(pac1.Bean.Config.getWorkPath(), "etc", ".netcloud");
		Files.createDirectories(gens);
		Files.createFile(gens.resolve("gens.dat"));
		Files.createFile(gens.resolve("notes.txt"));
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		JSONObject proj = utility.getProjSubProjListSSP();
		// proj1, which holds two subfolders and one file, is expected twice.
		assertEquals(List.of("proj1", "proj1"), proj.get("PROJ_SSP_LIST"));
		// Sorting makes the check independent of directory listing order, which is not fixed.
		assertEquals(List.of("sub1", "sub2"), ((List<?>) utility.getSubProjListSSP("default/default/proj1").get("SUBPROJ_SSP_LIST")).stream().sorted().toList());
		// Only the .dat file is listed; notes.txt is left out.
		assertEquals(List.of("gens.dat"), utility.getGenFileNameList().get("GEN_FILE_LIST"));
		utility.isSSPFileExist("default/default/proj2");
		// Checking a missing proj2 is expected to leave a regular file at that path.
		assertTrue(Files.isRegularFile(profiles.resolve("proj2")));
	}
}
