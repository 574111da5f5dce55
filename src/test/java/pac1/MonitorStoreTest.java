/*
 * JUnit tests of TestDesignUtility's monitor store. After add, edit, enable/disable and delete,
 * they check the stored monitors, the scheduler's task file and the activity log. They also cover
 * the file-based monitor list, run-status updates, copyFiles and schedule parsing. Each test
 * starts from reset(), and tasks() and task() read nvsm_scheduler_tasks.json directly, bypassing
 * the utility.
 */
package pac1;

import static org.junit.jupiter.api.Assertions.*;
import static pac1.WorkFolder.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pac1.Bean.Config;

/** The monitor list in the store, the scheduler's tasks and the files. */
class MonitorStoreTest {
	/**
	 * A monitor whose start time is a set date gets a scheduler task, while the plain helper
	 * monitors get TaskId -1.
	 */
	static final String SCHEDULED_START = "12/20/2026 10:00:00";

	@BeforeEach
	void setUp() throws Exception {
		reset();
	}

	static JSONArray tasks() throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(Config.getWorkPath(), "nvsm_scheduler_tasks.json")));
		return (JSONArray) ((JSONObject) new JSONParser().parse(text)).get("tasks");
	}

	static JSONObject task(Object taskId) throws Exception {
		// Ids are compared as text because parsed ids are Long, while callers may pass a Long or
		// another type.
		for (Object task : tasks())
			if (((JSONObject) task).get("TaskId").toString().equals(taskId.toString()))
				return (JSONObject) task;
		// null means no task has that id, which the tests use to show that a task was removed.
		return null;
	}

	@Test
	void addStoresMonitorsWithTaskIdsAndListsThemInANewInstance() throws Exception {
		add(monitor("Login", "YES", "N"), monitor("Home", "Url", "", SCHEDULED_START, "Run Forever", "YES", "N"));
		add(monitor("Cart", "YES", "N"));

		// A new instance reads the list back from the store, showing the monitors were saved
		// rather than held by the instance that added them.
		JSONArray arr = new TestDesignUtility("1", "admin").getTestMgmtDataFromMongodb();
		assertEquals(3, arr.size());
		// json-simple reads numbers back as Long, so -1 must be written as -1L to compare equal.
		assertEquals(-1L, stored("Login").get("TaskId"));
		long taskId = (Long) stored("Home").get("TaskId");
		assertTrue(taskId > 0);
		assertEquals("enabled", task(taskId).get("Status"));
		// Only Home was scheduled, so three monitors give one task.
		assertEquals(1, tasks().size());
		// two adds keep one document, updated by its $oid
		assertEquals(1, ((JSONArray) new JSONParser().parse(Files.readString(Paths.get(Config.getWorkPath(), "configdb", "nvsm_test_details_collection.json")))).size());

		JSONArray log = new TestDesignUtility("1", "admin").getActivityLogData();
		// The log has one entry per add call, not per monitor: two calls with three monitors give
		// two entries.
		assertEquals(2, log.size());
		assertEquals("Add", ((JSONObject) log.get(0)).get("Activity"));
		assertEquals("Monitor added.", ((JSONObject) log.get(0)).get("Description"));
		assertEquals("admin", ((JSONObject) log.get(0)).get("user"));
	}

	@Test
	void emptyAddIsAnError() {
		StringBuffer errMsg = new StringBuffer();
		new TestDesignUtility("1", "admin").addTestMgmtData(new JSONArray(), errMsg);
		assertTrue(errMsg.toString().contains("ERROR - while adding test."));
	}

	@Test
	void editKeepsTaskIdAndEditsTaskAndMissingIsAnError() throws Exception {
		add(monitor("Home", "Url", "", SCHEDULED_START, "12/31/2026 10:00:00", "YES", "N"));
		long taskId = (Long) stored("Home").get("TaskId");
		JSONObject changed = monitor("Home", "Url", "", SCHEDULED_START, "12/31/2026 10:00:00", "YES", "C");
		changed.put("Schedule", "Every 2 Hour");

		StringBuffer errMsg = new StringBuffer();
		new TestDesignUtility("1", "admin").editTestMgmtData(array(changed), "Home", errMsg);
		// Equality rather than contains proves that nothing else was appended to errMsg.
		assertEquals("Test Details is Edited successfully.", errMsg.toString());
		assertEquals(taskId, stored("Home").get("TaskId"));
		assertEquals("Every 2 Hour", stored("Home").get("Schedule"));
		assertEquals("Every 2 Hour", task(taskId).get("Schedule"));

		errMsg.setLength(0);
		new TestDesignUtility("1", "admin").editTestMgmtData(array(changed), "Gone", errMsg);
		// Editing a name that is not stored reports it as already deleted.
		assertTrue(errMsg.toString().startsWith("ERROR - Test 'Gone' is already deleted"));

		// made to run forever, it loses its task; scheduled again, it gets a new one
		new TestDesignUtility("1", "admin").editTestMgmtData(array(monitor("Home", "Url", "", "Immediately", "Run Forever", "YES", "C")), "Home", errMsg);
		assertEquals(-1L, stored("Home").get("TaskId"));
		assertNull(task(taskId));
		new TestDesignUtility("1", "admin").editTestMgmtData(array(changed), "Home", errMsg);
		// The new id is read from the store, so the test does not assume the old id comes back.
		assertEquals("Every 2 Hour", task(stored("Home").get("TaskId")).get("Schedule"));
	}

	@Test
	void enableDisableSetsActiveAndTaskStatusForEveryScheduledMonitor() throws Exception {
		JSONObject home = monitor("Home", "Url", "", "Immediately", "12/31/2026 10:00:00", "YES", "Y");
		home.put("ts_status", tsStatus(1));
		add(home);
		long taskId = (Long) stored("Home").get("TaskId");
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		StringBuffer errMsg = new StringBuffer();
		utility.updateEnableDisableState("Home", "NO", errMsg);
		assertEquals("Test Home is disabled successfully.", errMsg.toString());
		assertEquals("NO", stored("Home").get("Active"));
		// Disabling is expected to reset ts_status to 0 as well as set Active to NO.
		assertEquals(0L, ((JSONObject) stored("Home").get("ts_status")).get("ts_status"));
		assertEquals("disabled", task(taskId).get("Status"));

		utility.updateEnableDisableState("Home", "YES", errMsg);
		assertEquals("YES", stored("Home").get("Active"));
		assertEquals("enabled", task(taskId).get("Status"));

		errMsg.setLength(0);
		utility.updateEnableDisableState("Gone", "YES", errMsg);
		assertTrue(errMsg.toString().startsWith("ERROR"));
	}

	@Test
	void deleteRemovesMonitorAndItsTaskButRemoveFromStoreKeepsTheTask() throws Exception {
		add(monitor("Home", "Url", "", "Immediately", "12/31/2026 10:00:00", "YES", "N"),
				monitor("Cart", "Url", "", SCHEDULED_START, "12/31/2026 10:00:00", "YES", "N"), monitor("Login", "YES", "N"));
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		StringBuffer errMsg = new StringBuffer();
		// Home and Cart both have tasks, since each has an end time; deleting Home leaves one
		// task.
		utility.deleteTestMgmtData(new pac1.Bean.FileBean("0", "admin"), SCENARIO, "Home", errMsg);
		assertEquals("Test Details is Deleted successfully.", errMsg.toString());
		assertNull(stored("Home"));
		assertEquals(1, tasks().size());

		// removeTestMgmtFromMongo drops only the stored monitor, so Cart's task keeps the count at
		// 1.
		utility.removeTestMgmtFromMongo("Cart", new StringBuffer());
		assertNull(stored("Cart"));
		assertEquals(1, tasks().size());
		assertNotNull(stored("Login"));
		assertEquals("Delete", ((JSONObject) utility.getActivityLogData().get(2)).get("Activity"));

		errMsg.setLength(0);
		utility.deleteTestMgmtData(new pac1.Bean.FileBean("0", "admin"), SCENARIO, "Home", errMsg);
		// A second delete of the same name is reported as already deleted.
		assertTrue(errMsg.toString().startsWith("ERROR - Test 'Home' is already deleted"));
	}

	@Test
	void monitorListWrittenToFileIsReadBack() {
		TestDesignUtility utility = new TestDesignUtility("1", "admin");
		StringBuffer errMsg = new StringBuffer();
		// Flag 0 appends to the file's list: two calls give two entries.
		utility.writeTestMgmtDataInFile(array(monitor("Login", "YES", "N")), (byte) 0, errMsg, "Add");
		utility.writeTestMgmtDataInFile(array(monitor("Home", "YES", "N")), (byte) 0, errMsg, "Add");
		assertEquals(2, utility.getTestMgmtDataFromFile().size());

		// Flag 1 replaces the list. The verb is passed without "ed", and the expected message
		// shows it completed as "Updated".
		utility.writeTestMgmtDataInFile(array(monitor("Cart", "YES", "N")), (byte) 1, errMsg, "Updat");
		JSONArray arr = utility.getTestMgmtDataFromFile();
		assertEquals(1, arr.size());
		assertEquals("Cart", ((JSONObject) arr.get(0)).get("TestName"));
		assertTrue(errMsg.toString().endsWith("Test Details is Updated successfully."));
	}

	@Test
	void runStatusIsRecordedAndFailureDisables() {
		add(monitor("Login", "YES", "Y"));
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		// Status 1 with no error only records the status; ts_num is expected to be -1 and the
		// monitor stays active.
		utility.updateMonStatusInMongo("Login", 1, "");
		JSONObject ts = (JSONObject) stored("Login").get("ts_status");
		assertEquals(1L, ts.get("ts_status"));
		assertEquals(-1L, ts.get("ts_num"));
		assertEquals("YES", stored("Login").get("Active"));

		// Status 2 stores the error text and also deactivates the monitor and marks it not
		// applied.
		utility.updateMonStatusInMongo("Login", 2, "compile failed");
		assertEquals("compile failed", ((JSONObject) stored("Login").get("ts_status")).get("ts_error"));
		assertEquals("NO", stored("Login").get("Active"));
		assertEquals("N", stored("Login").get("Applied"));
	}

	@Test
	void copyFilesReplacesOnlyWhenAsked() throws Exception {
		String path = TR1.resolve("MyScen.conf").toString();
		Files.writeString(Paths.get(path), "new");
		Files.writeString(Paths.get(path + "_bak"), "old");
		TestDesignUtility utility = new TestDesignUtility("1", "admin");

		// The backup path is path + "_" + the suffix; with false, an existing backup is kept.
		utility.copyFiles(path, "bak", false);
		assertEquals("old", Files.readString(Paths.get(path + "_bak")));
		utility.copyFiles(path, "bak", true);
		assertEquals("new", Files.readString(Paths.get(path + "_bak")));
	}

	@Test
	void scheduleUnitsGiveMilliseconds() {
		TestDesignUtility utility = new TestDesignUtility("1", "admin");
		// Worked values: 5 × 60000 = 300000 and 2 × 3600000 = 7200000. 30 × 86400000 = 2592000000,
		// which exceeds int's maximum of 2147483647, so the result must be a long.
		assertEquals(300000L, utility.getScheduleTimeInMillies("Every 5 Minute"));
		assertEquals(7200000L, utility.getScheduleTimeInMillies("Every 2 Hour"));
		assertEquals(2592000000L, utility.getScheduleTimeInMillies("Every 30 Day"));
		// A non-numeric count or a format other than "Every <n> <unit>" gives 0.
		assertEquals(0L, utility.getScheduleTimeInMillies("Every x Minute"));
		assertEquals(0L, utility.getScheduleTimeInMillies("Daily"));
	}
}
