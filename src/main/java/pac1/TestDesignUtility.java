/*
 * Keeps a list of monitor entries as the nvsm_details array of the first document in a repository
 * collection, and turns the active entries into scenario keyword files for a test run. Each entry
 * is a JSON object keyed by TestName, with schedule, Active, Applied, TaskId and ts_status fields.
 * Changes follow one pattern: read the whole array, change the matching entries in place, and
 * write the whole array back through addUpdateNVSMDetails. Scheduled entries are kept in step with
 * NVSMTestSchedular tasks, and each action is appended to a per-run activity log file. A deploy
 * runs updateAppliedStatus, which builds a name-to-code map (0 not yet applied, 2 changed, 1
 * removed or stopped), then updateAppliedMonitor, which rebuilds the hidden per-monitor conf files
 * under the scenario's .SM directory, then deployTest, which records those codes in the running
 * test's scenario. applyChangesFromSchedule must call init first, because updateKeysInScenFile
 * reads the scenario name that init sets.
 */
package pac1;

import com.cavisson.configdb.crudFactory.CrudRepository;
import com.cavisson.configdb.dbManagerFactory.DBManagerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.stream.Stream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.CmdExec;
import pac1.Bean.Config;
import pac1.Bean.DashboardConfigProperties;
import pac1.Bean.FileBean;
import pac1.Bean.Log;
import pac1.Bean.Scenario;
import pac1.Bean.TestAssetUtility;
import pac1.Bean.rptUtilsBean;
import pac1.Bean.scenario.ScenarioFileUtility;

/**
 * Each instance starts with one test run number and user. init overwrites both and fills
 * scnFileName, scnFileNameWithPrjSubPrj and workPath, which updateKeysInScenFile and
 * applyChangesFromSchedule read.
 */
public class TestDesignUtility {

	/**
	 * Used as the class tag in the instance log calls; the static getOID writes the same text as a
	 * literal.
	 */
	private String className = "TestDesignUtility";
	/**
	 * Builds the TR<number> directory used by the activity log, test details and summary paths.
	 * init may replace it with the configured run number or with "-1".
	 */
	private String trNumber;
	private String userName;
	private String scnFileName;
	/**
	 * Set only by init, from the second field of summary.top, in project/subproject/scenario form.
	 */
	private String scnFileNameWithPrjSubPrj;
	/**
	 * Set only by init. Several methods declare a local of the same name, and those locals take
	 * precedence there.
	 */
	private String workPath;

	/**
	 * Writing modes for addUpdateNVSMDetails. APPEND adds to the stored array, OVERWRITE replaces
	 * it, and EDIT swaps one entry found by name. writeTestMgmtDataInFile treats every mode other
	 * than APPEND as overwrite.
	 */
	byte APPEND_MODE = 0;
	byte OVERWRITE_MODE = 1;
	byte EDIT_MODE = 2;

	/**
	 * Values of an entry's Applied field. Y is set on active entries at deploy. N is set on
	 * inactive or failed ones. C is set when keyword data changes on an active entry, and it maps
	 * to code 2 at the next deploy.
	 */
	private String APPLIED_STATUS = "Y";
	private String NOT_APPLIED_STATUS = "N";
	private String CHANGE_APPLIED_STATUS = "C";
	/**
	 * Values of an entry's Active field; these are compared as exact strings, so "yes" counts as
	 * disabled.
	 */
	private String ENABLE_STATUS = "YES";
	private String DISABLE_STATUS = "NO";

	/**
	 * File names resolved under the TR<trNumber> directory by getTestDesignFilePath,
	 * getActivityLogFilePath and init.
	 */
	private String TEST_DATA_FILE_NAME = "nvsm_test_details";
	private String ACTIVITY_LOG_FILE_NAME = "nvsm_activity.log";
	private String SUMMARY_FILE = "summary.top";

	/**
	 * The scheduler handles tasks only for entries that are not both Immediately and Run Forever;
	 * those entries keep TaskId -1.
	 */
	private NVSMTestSchedular nvsmTestSchObj = new NVSMTestSchedular();
	private ScenarioFileUtility scenFileUtil = new ScenarioFileUtility();
	
	/**
	 * Obtained once at construction. The collection is expected to hold a single document whose
	 * nvsm_details array carries every entry.
	 */
	private CrudRepository ddcrudRepository = DBManagerFactory.getDBManagerInstance().getRepository();
	private String NVSM_TEST_DETAILS_COLLECTION = "nvsm_test_details_collection";
	
	/**
	 * Codes stored under ts_status.ts_status of an entry. deleteTestMgmtDataWrapper treats
	 * anything below FAILED as in process or running, and deployTest writes PAUSED or RUNNING when
	 * it rolls back a failed change.
	 */
	private int IN_PROCESS = 0;
	private int RUNNING = 1;
	private int FAILED = 2;
	private int PAUSED = 3;
	
	/**
	 * Only these two fields are set here; the scenario fields stay null until init runs.
	 */
	public TestDesignUtility(String trNumber, String userName){
		this.trNumber = trNumber;
		this.userName = userName;
	}

	/**
	 * Gives each new entry a TaskId, either -1 or a scheduler task id, and then appends the
	 * entries to the stored array. On success errMsg receives "Test Details is Added
	 * successfully.", because the state text "Add" has "ed" appended to it.
	 */
	public void addTestMgmtData(JSONArray arrData, StringBuffer errMsg) {
		Log.debugLogAlways(className, "addTestMgmtData", "", "", "Method called.");
		try {
			int i = 0;
			// Run forever tests get no scheduled task
			for (i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);
				if (obj.get("StartTime").toString().equals("Immediately") && obj.get("EndTime").toString().equals("Run Forever")) {
					obj.put("TaskId", -1);
				} else {
					// adding task for scheduling calling nvsmTestSchObj
					obj.put("TaskId", nvsmTestSchObj.addTask(obj));
				}
			}

			// APPEND_MODE keeps the stored entries and adds these after them. No duplicate check
			// is made, so a repeated TestName yields two entries.
			addUpdateNVSMDetails(arrData, APPEND_MODE, errMsg, null, "Add");
			// Only the first entry is logged. An empty array throws here, and the catch then adds
			// the error text after any success text already in errMsg.
			writeActivityLog((JSONObject) arrData.get(0), "Add");
			Log.debugLogAlways(className, "addTestMgmtData", "", "", "Method End. errMsg - " + errMsg.toString());
		} catch (Exception e) {
			errMsg.append("ERROR - while adding test.");
			Log.errorLog(className, "addTestMgmtData", "", "", "Exception in adding Test." + e);
		}
	}

	/**
	 * The first element of arrData replaces the stored entry named oldTestName. The TaskId is
	 * reconciled inside addUpdateNVSMDetails, and no activity log line is written for an edit.
	 */
	public void editTestMgmtData(JSONArray arrData, String oldTestName, StringBuffer errMsg) {
		try {
			Log.debugLogAlways(className, "editTestMgmtData", "", "", "Method called. oldTestName - " + oldTestName);

			addUpdateNVSMDetails(arrData, EDIT_MODE, errMsg, oldTestName, "Edit");
			Log.debugLogAlways(className, "editTestMgmtData", "", "", "Method End. errMsg - " + errMsg.toString());

		} catch (Exception e) {
			errMsg.append("ERROR - Error while editing test.");
			Log.errorLog(className, "addTestMgmtData", "", "", "Exception in editing Test." + e);
		}
	}

	/**
	 * Asks whether the configured test run is active. The result is true only when the command
	 * reports success, produces at least one line, and that first line is not exactly "Inactive".
	 * A missing run number is sent as -1.
	 */
	public boolean chkRunningTest() {
		String cmd = "nsu_show_netstorm";
		CmdExec cmdObj = new CmdExec();
		String args = "";
		String testRunNum = Config.getValue("nde.testRunNum");
		if (testRunNum == null) {
			testRunNum = "-1";
		}
		args = " -n " + testRunNum;

		Vector<String> vecCmdRes = new Vector<String>();
		boolean status = cmdObj.getResultByCommand(vecCmdRes, cmd, args, 0, "cavisson", null, "tomcat");
		if (vecCmdRes.size() < 1) {
			return false;
		}
		// The output size is checked first, so get(0) is never reached on empty output.
		if (vecCmdRes.get(0).equals("Inactive") || !status) {
			return false;
		}
		return true;
	}
	
	/**
	 * The outcome depends on deleteMode. 1 means the monitor is in process or running: it is
	 * disabled, the scenario files are rebuilt and the change is pushed to the running test. 2
	 * means it is not running and already inactive: it is only removed from the store. 3 means it
	 * is not running but still Active YES: it is removed and its monitor conf files are deleted.
	 * -1 means no entry matched and nothing happens. If several entries share the name, the last
	 * one decides.
	 */
	public void deleteTestMgmtDataWrapper(FileBean scenarioFileObj, String scnFileName,  String monitorName, StringBuffer errMsg){
		
		try {
			// The loop below has no break, so deleteMode and the Active change come from the last
			// entry whose name matches.
			JSONArray arrData = getTestMgmtDataFromMongodb();
			String monitorDeleteStatus = "";
			int deleteMode = -1;
			for (int i = 0; i < arrData.size(); i++) {
				// Both holders are reset for each entry, so a status read from an earlier match
				// does not carry over.
				long lTSStatus=-1;
				int iTSStatus=-1;
				JSONObject obj = (JSONObject) arrData.get(i);
				if (obj.get("TestName").toString().equals(monitorName)) {
					Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Test name matched for delete - " + monitorName );
					// A missing ts_status gives an empty object. Both holders then stay -1, and
					// the entry takes the not-running branch.
					JSONObject tsObj = (JSONObject) obj.getOrDefault("ts_status", new JSONObject());
					Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Status - " + tsObj.get("ts_status"));
					// ts_status comes back from the parser as a Long, but updateEnableDisableState
					// and deployTest put an int into it. Both forms are handled, and the form not
					// present stays at -1; both do for an entry that has not run and has no ts_status.
					if (tsObj.get("ts_status")instanceof Long)
						lTSStatus = (Long) tsObj.get("ts_status");
					else if (tsObj.get("ts_status") instanceof Integer)
						iTSStatus = (Integer) tsObj.get("ts_status");
					
					
					// && binds tighter than ||, so either form counts. A value below FAILED means
					// IN_PROCESS or RUNNING, and such a monitor is disabled and redeployed instead
					// of just being dropped.
					if( iTSStatus != -1 && iTSStatus  < FAILED || lTSStatus !=-1 && lTSStatus < FAILED ) {
						// This change lives only in arrData. It reaches the store only in mode 1,
						// through the overwrite that follows.
						obj.put("Active", DISABLE_STATUS);
						deleteMode = 1;
					} else {
						deleteMode= 2;
						if(obj.get("Active").toString().equals(ENABLE_STATUS))
							deleteMode= 3;																
                                        }
				}
			}
			
			if(deleteMode > 0) {
				Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "deleteMode - " +  deleteMode);
				Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Monitor Name- " +  monitorName);
								
				if(deleteMode == 1) {
					// The store must show the entry as NO before applyKeywordsInScenarioFile reads
					// it again. Then updateAppliedStatus marks it N, updateAppliedMonitor skips
					// it, and its old .SM link name ends up in the map with code 1.
					addUpdateNVSMDetails(arrData, OVERWRITE_MODE, new StringBuffer(), null, "Add");
					// scnFileName must have project/subproject/scenario parts. With fewer parts an
					// index exception ends in the catch with an error message.
					String[] scnArr = scnFileName.trim().split("/");
					String workPath = TestAssetUtility.getTAPath("cavisson", "system", scnArr[0], scnArr[1]);
					// Mode "delete" keeps updateAppliedStatus from writing a Deploy activity line
					// for this rebuild.
					HashMap<String, Integer> monitorStatusMapAfterRemove = applyKeywordsInScenarioFile(scenarioFileObj, scnFileName, new StringBuffer(), workPath, "cavisson", "delete");
					Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "monitorStatusMap - " +  monitorStatusMapAfterRemove.toString());
					// After delete, deploy it on the running test
					if(chkRunningTest()) {
						Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Test is running. going to deploy test.");
						monitorDeleteStatus = deployTest(scnFileName, monitorStatusMapAfterRemove, DISABLE_STATUS);
								
						Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Message returned by deployTest=" + monitorDeleteStatus);
					} else {
						// Here monitorDeleteStatus stays empty, so the check below appends nothing
						// to errMsg and deleteTestMgmtData is not called.
						removeTestMgmtFromMongo(monitorName, errMsg);
						Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Test not running.");
					}
					
					// deployTest's success text contains "successfully". Its failure text is
					// formatted by Scenario and is passed to the caller as it is.
					if(monitorDeleteStatus.indexOf("successfully") > -1) 
						deleteTestMgmtData(scenarioFileObj, scnFileName, monitorName, errMsg);
					else
						errMsg.append(monitorDeleteStatus);
				} else {
					// Modes 2 and 3 remove the entry through removeTestMgmtFromMongo, which does
					// not touch the scheduler.
					removeTestMgmtFromMongo(monitorName, errMsg);										
					if(deleteMode == 3) {
							Log.debugLogAlways(className, "deleteTestMgmtDataWrapper", "", "", "Inside deleteMode == 3 check");
							String[] scnArr = scnFileName.trim().split("/");
							String workPath = TestAssetUtility.getTAPath("cavisson", "system", scnArr[0], scnArr[1]);
							// Same name that updateAppliedMonitor creates. Monitor "Foo" gives
							// workPath/scenarios/.Foo_nvsm_monitor.conf.
							String monScnFilePath = workPath + "/scenarios/" + getMonScenarioName(monitorName) + "_nvsm_monitor.conf";
							File file = new File(monScnFilePath);
							// A file is deleted only when its canonical path lies under
							// workPath/scenarios. A name containing ../ that resolves outside it
							// is left alone.
							if(file.exists() && isInsideDir(workPath + "/scenarios", file)) 
								file.delete();
						
							// This is the hard link in the scenario's .SM directory that points at
							// the hidden file above; it has to be removed on its own.
							File fileMonitor = new File(workPath + "/scenarios/" + scnArr[2] + "/.SM/" + monitorName + "_nvsm_monitor.conf");
							 if(fileMonitor.exists() && isInsideDir(workPath + "/scenarios", fileMonitor)) 
								 fileMonitor.delete();
					}
				}
			}
		} catch (Exception e) {				
			errMsg.append("ERROR - Error while deleting test.");
			Log.stackTraceLog(className, "deleteTestMgmtData", "", "", "Exception in deleting Test=" , e);
		}
	}

	/**
	 * Removes the first entry with this name, writing the Delete activity line before the removal,
	 * and then overwrites the store. A missing name yields the "already deleted" error. An
	 * exception is only logged, and nothing is added to errMsg.
	 */
	public void removeTestMgmtFromMongo(String testName, StringBuffer errMsg) {
		try {
			Log.debugLogAlways(className, "deleteTestMgmtData", "", "", "Method called. testName - " + testName);

			JSONArray arrData = getTestMgmtDataFromMongodb();
			int isDataUpdated = 0;
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);
				if (obj.get("TestName").toString().equals(testName)) {
					writeActivityLog(obj, "Delete");
					// The loop breaks straight after remove(i), so the index shift caused by the
					// removal never skips an entry.
					arrData.remove(i);
					isDataUpdated = 1;
					break;
				}
			}

			if (isDataUpdated != 0) {
				// "Delet" plus "ed" gives the message "Test Details is Deleted successfully.".
				addUpdateNVSMDetails(arrData, OVERWRITE_MODE, errMsg, testName, "Delet");
			} else {
				errMsg.append("ERROR - Test '" + testName + "' is already deleted or updated by other user.");
			}
			Log.debugLogAlways(className, "deleteTestMgmtData", "", "", "Method End. errMsg - " + errMsg.toString());
		} catch (Exception e) {
			Log.stackTraceLog(className, "removeTestMgmtFromMongo", "", "", "Exception in removing test from mongo =", e);
		}
	}
	
	/**
	 * Same removal as removeTestMgmtFromMongo, and it also deletes the scheduler task of a
	 * scheduled entry. The store is read again here, so removals made earlier by the caller are
	 * already reflected.
	 */
	public void deleteTestMgmtData(FileBean scenarioFileObj, String scnFileName, String testName, StringBuffer errMsg) {
		try {
			scenarioFileObj.getKeyValues(scnFileName, errMsg);
			Log.debugLogAlways(className, "deleteTestMgmtData", "", "", "Method called. testName - " + testName);

			// This is a fresh read; entries held in a caller's earlier array are not reused.
			JSONArray arrData = getTestMgmtDataFromMongodb();
			int isDataUpdated = 0;
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);
				if (obj.get("TestName").toString().equals(testName)) {
					writeActivityLog(obj, "Delete");
					// Remove the scheduled task for scheduled tests
					if (!(obj.get("StartTime").toString().equals("Immediately") && obj.get("EndTime").toString().equals("Run Forever"))) {
						nvsmTestSchObj.deleteTask(obj);
					}
					arrData.remove(i);
					isDataUpdated = 1;
					break;
				}
			}

			if (isDataUpdated != 0) {
				addUpdateNVSMDetails(arrData, OVERWRITE_MODE, errMsg, testName, "Delet");
			} else {
				errMsg.append("ERROR - Test '" + testName + "' is already deleted or updated by other user.");
			}
			Log.debugLogAlways(className, "deleteTestMgmtData", "", "", "Method End. errMsg - " + errMsg.toString());
		} catch (Exception e) {
			errMsg.append("ERROR - Error while deleting test.");
			Log.errorLog(className, "deleteTestMgmtData", "", "", "Exception in deleting Test." + e);
		}
	}

	/**
	 * An action of exactly "YES" enables the entry, and any other value disables it. The success
	 * text goes into errMsg before the store write, whose own message goes into a throwaway
	 * buffer.
	 */
	public void updateEnableDisableState(String testName, String action, StringBuffer errMsg) {
		try {
			Log.debugLogAlways(className, "updateEnableDisableState", "", "", "Method called. testName =" + testName + ", activeState = " + action);

			JSONArray arrData = getTestMgmtDataFromMongodb();
			int isDataUpdated = 0;
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);
				if (obj.get("TestName").toString().equals(testName)) {

					if (action.equals(ENABLE_STATUS)) {
						// Update the scheduled task for scheduled tests
						if (!(obj.get("StartTime").toString().equals("Immediately") && obj.get("EndTime").toString().equals("Run Forever"))) {
							nvsmTestSchObj.enableDisableTask(obj, "enabled");
						}
						obj.put("Active", ENABLE_STATUS);

						// writing activity log
						writeActivityLog(obj, "Enable");
						errMsg.append("Test " + testName + " is enabled successfully.");
					} else {
						// Update the scheduled task for scheduled tests
						if (!(obj.get("StartTime").toString().equals("Immediately") && obj.get("EndTime").toString().equals("Run Forever"))) {
							nvsmTestSchObj.enableDisableTask(obj, "disabled");
						}
						obj.put("Active", DISABLE_STATUS);
						writeActivityLog(obj, "Disable");
						errMsg.append("Test " + testName + " is disabled successfully.");
					}

					// Resetting to IN_PROCESS, which is stored as an int, makes
					// deleteTestMgmtDataWrapper treat the entry as in process until a later status
					// update.
					if(obj.containsKey("ts_status")) {
						JSONObject tsobj = (JSONObject)obj.get("ts_status");	
						tsobj.put("ts_status", IN_PROCESS);
					}
							
					isDataUpdated = 1;
					break;
				}
			}

			if (isDataUpdated != 0) {
				// Applied is left unchanged here; the next updateAppliedStatus sets it from the
				// new Active value.
				addUpdateNVSMDetails(arrData, OVERWRITE_MODE, new StringBuffer(), null, "Updat");
			} else {
				errMsg.append("ERROR - Test '" + testName + "' is already deleted or updated by other user.");
			}
			Log.debugLogAlways(className, "updateEnableDisableState", "", "", "Method End. errMsg =" + errMsg.toString());

		} catch (Exception e) {
			errMsg.append("ERROR - Error while updating test.");
			Log.errorLog(className, "updateEnableDisableState", "", "", "Exception in updating Test." + e);
		}

	}

	// Appends an entry for the given action to the activity log file
	private void writeActivityLog(JSONObject object, String action) {
		Log.debugLogAlways(className, "writeActivityLog", "", "", "Method called. action =" + action);

		try {
			// Every entry goes to the same per-run file, TR<trNumber>/nvsm_activity.log under the
			// web logs path.
			String filePath = getActivityLogFilePath();

			File file = new File(filePath);

			if (!file.exists()) {
				file.createNewFile();
			}

			// The second argument opens the stream in append mode, so earlier lines are kept. One
			// JSON object per line lets getActivityLogData parse the file line by line.
			FileOutputStream fOut = new FileOutputStream(file, true);

			JSONObject activityLogObj = new JSONObject();
			activityLogObj.put("TestName", object.get("TestName").toString());
			activityLogObj.put("Activity", action);
			// Formatted in the JVM's default time zone, for example 03/07/2024 14:05:09 style,
			// month first.
			activityLogObj.put("ActivityTime", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
			activityLogObj.put("user", userName);
			// "Add" becomes "Monitor added.", and Delete, Enable and Disable become "Monitor
			// deleted.", "enabled." and "disabled.". Any other action, such as Deploy, copies the
			// object's own Description.
			if (action.equals("Add")) {
				activityLogObj.put("Description", "Monitor " + action.toLowerCase() + "ed.");
			} else if (action.equals("Delete") || action.equals("Enable") || action.equals("Disable")) {
				activityLogObj.put("Description", "Monitor " + action.toLowerCase() + "d.");
			} else {
				// A missing Description throws NullPointerException. The catches here handle only
				// I/O errors, so that exception reaches the caller.
				activityLogObj.put("Description", object.get("Description").toString());
			}

			fOut.write(activityLogObj.toString().getBytes());
			fOut.write("\n".getBytes());
			fOut.close();
			Log.debugLogAlways(className, "writeActivityLog", "", "", "Method End.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException se) {
			se.printStackTrace();
		}
	}

	/**
	 * File-based store with the same line-per-entry layout that getTestMgmtDataFromFile reads. On
	 * success the message is the state text with "ed" appended.
	 */
	public void writeTestMgmtDataInFile(JSONArray arrData, byte writingMode, StringBuffer errMsg, String state) {
		Log.debugLogAlways(className, "writeTestMgmtDataInFile", "", "", "writingMode =" + writingMode + ",state =" + state);
		try {
			String filePath = getTestDesignFilePath();
			Log.debugLogAlways(className, "writeTestMgmtDataInFile", "", "", "filePath =" + filePath);

			File file = new File(filePath);
			if (!file.exists()) {
				Log.errorLog(className, "writeTestMgmtDataInFile", "", "", "file path = " + file.getAbsolutePath());
				file.createNewFile();
			}

			FileOutputStream fOut;
			// Only APPEND_MODE appends; OVERWRITE and EDIT both truncate the file and write
			// arrData in full.
			if (writingMode == APPEND_MODE) {
				fOut = new FileOutputStream(file, true);
			} else {
				fOut = new FileOutputStream(file);
			}

			for (int i = 0; i < arrData.size(); i++) {
				fOut.write(((JSONObject) arrData.get(i)).toString().getBytes());
				fOut.write("\n".getBytes());
			}

			fOut.close();
			errMsg.append("Test Details is " + state + "ed successfully.");
		} catch (IOException se) {
			errMsg.append("ERROR - in " + state + " monitor design data");
			se.printStackTrace();
		}
	}

	/**
	 * Returns one JSON object for each line of the test details file. If the file cannot be read,
	 * the result is an empty array. A line that fails to parse, or is not an object, ends the loop
	 * and returns the entries read before it.
	 */
	public JSONArray getTestMgmtDataFromFile() {
		Log.debugLogAlways(className, "getTestMgmtDataFromFile", "", "", "Method called.");
		JSONArray arrData = new JSONArray();
		String filePath = getTestDesignFilePath();
		Log.debugLogAlways(className, "getTestMgmtDataFromFile", "", "", "filePath =" + filePath);
		try {
			Vector<String> vecMgmtData = rptUtilsBean.readFileInVector(filePath);
			JSONParser parser = new JSONParser();
			JSONObject objMonitor;

			if (vecMgmtData != null) {
				System.out.println("vecMgmtData =" + vecMgmtData.size());
				for (int i = 0; i < vecMgmtData.size(); i++) {
					objMonitor = (JSONObject) parser.parse(vecMgmtData.get(i));
					arrData.add(objMonitor);
				}
			} else {
				System.out.println("ERROR in getting data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.debugLogAlways(className, "getTestMgmtDataFromFile", "", "", "Method End.");
		return arrData;
	}

	/**
	 * Same line parsing as getTestMgmtDataFromFile, applied to the activity log. The entries keep
	 * the order in which they were appended.
	 */
	public JSONArray getActivityLogData() {
		Log.debugLogAlways(className, "getActivityLogData", "", "", "Method called.");
		JSONArray arrData = new JSONArray();
		String filePath = getActivityLogFilePath();
		Log.debugLogAlways(className, "getActivityLogData", "", "", "filePath =" + filePath);
		try {
			Vector<String> vecMgmtData = rptUtilsBean.readFileInVector(filePath);
			JSONParser parser = new JSONParser();
			JSONObject objMonitor;

			if (vecMgmtData != null) {
				System.out.println("vecMgmtData =" + vecMgmtData.size());
				for (int i = 0; i < vecMgmtData.size(); i++) {
					objMonitor = (JSONObject) parser.parse(vecMgmtData.get(i));
					arrData.add(objMonitor);
				}
			} else {
				System.out.println("ERROR in getting data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.debugLogAlways(className, "getActivityLogData", "", "", "Method End.");
		return arrData;
	}

	/**
	 * An empty workPath makes updateAppliedMonitor skip all file work and return the map
	 * unchanged. A null mode still lets updateAppliedStatus write the Deploy activity line.
	 */
	public HashMap<String, Integer> applyKeywordsInScenarioFile(FileBean scenarioFileObj, String scnFileName, StringBuffer errMsg) {
		return applyKeywordsInScenarioFile(scenarioFileObj, scnFileName, errMsg, "", "cavisson", null);
	}
	
	/**
	 * updateAppliedStatus writes the new Applied values to the store before any file is touched.
	 * If the file step then fails, the store already shows the entries as applied, and null is
	 * returned.
	 */
	public HashMap<String, Integer> applyKeywordsInScenarioFile(FileBean fileBeanObj, String scnFileName, StringBuffer errMsg, String workPath, String iuser, String mode) {
		Log.debugLogAlways(className, "applyKeywordsInScenarioFile", "", "", "Method called. scenrioFileName = " + scnFileName + ", workPath=" + workPath);
		JSONArray arrData;
		HashMap<String, Integer> monitorStatusMap;

		try {
			arrData = getTestMgmtDataFromMongodb();
			if (arrData == null) {
				return null;
			}
			monitorStatusMap = updateAppliedStatus(arrData, errMsg, mode);
			return updateAppliedMonitor(scnFileName, monitorStatusMap, workPath, arrData, fileBeanObj);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Rebuilds every hidden per-monitor scenario conf from the current entries. It adds code 1 to
	 * the map for each monitor whose .SM file existed but whose entry is no longer Applied Y.
	 * Returns null on any exception.
	 */
	public HashMap<String, Integer> updateAppliedMonitor(String scnFileName, HashMap<String, Integer> monitorStatusMap, String workPath, JSONArray arrData, FileBean obj) {
		try {
			// With an empty workPath nothing on disk changes, and the map goes back exactly as it
			// was passed in.
			if (!workPath.equals("")) {
				//Logic to remove existing files
				String[] scnArr = scnFileName.split("/");
				// First pass: everything directly under scenarios whose name ends in _nvsm_monitor
				// or _nvsm_monitor.conf is deleted, so every hidden file is recreated below. For a
				// directory, its direct children go first and then the directory itself. A child
				// that is a non-empty directory makes the delete throw, which the inner catch
				// logs.
				if(Files.isDirectory(Paths.get(workPath + "/scenarios"))) {
					
					Object[] scenariosResults; // get all the files from a directory
					try (Stream<Path> paths = Files.list(Paths.get(workPath + "/scenarios"))) {
						scenariosResults = paths.toArray();
					}
					for (int i = 0; i < scenariosResults.length; i++) {
						if(scenariosResults[i].toString().endsWith("_nvsm_monitor") || scenariosResults[i].toString().endsWith("_nvsm_monitor.conf")) {
							if(Files.isDirectory(Paths.get(scenariosResults[i].toString()))) {
								try {
									Object[] files;
									try (Stream<Path> paths = Files.list(Paths.get(scenariosResults[i].toString()))) {
										files = paths.toArray();
									}
									for (int j = 0; j < files.length; j++) {
										Files.deleteIfExists(Paths.get(files[j].toString()));
									}
									Files.deleteIfExists(Paths.get(scenariosResults[i].toString()));
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Files.deleteIfExists(Paths.get(scenariosResults[i].toString()));
							}
						}
					}
				}

				// Second pass: the .SM link files of the monitors are deleted, and their names are
				// kept as candidates for code 1. ".../.SM/Foo_nvsm_monitor.conf" splits on
				// "_nvsm_monitor" into ".../.SM/Foo", and the text after the last "/" gives "Foo".
				ArrayList<String> removedMonitorList = new ArrayList<>();
				// The containment check comes before the directory test, so a scenario part that
				// resolves outside scenarios skips this pass.
				if(isInsideDir(workPath + "/scenarios", new File(workPath + "/scenarios/" + scnArr[2] + "/.SM")) && Files.isDirectory(Paths.get(workPath + "/scenarios/" + scnArr[2] + "/.SM"))) {
					Object[] smResults; // get all the files from a directory
					try (Stream<Path> paths = Files.list(Paths.get(workPath + "/scenarios/" + scnArr[2] + "/.SM"))) {
						smResults = paths.toArray();
					}
					for (int i = 0; i < smResults.length; i++) {
						if(smResults[i].toString().endsWith("_nvsm_monitor") || smResults[i].toString().endsWith("_nvsm_monitor.conf")) {
							if(!Files.isDirectory(Paths.get(smResults[i].toString()))) {
								Files.deleteIfExists(Paths.get(smResults[i].toString()));
								String[] temp = smResults[i].toString().split("_nvsm_monitor");
								removedMonitorList.add(temp[0].substring(temp[0].lastIndexOf("/")+1));
							}
						}
					}
				}
				JSONObject obj1;
				for (int i = 0; i < arrData.size(); i++) {
					obj1 = (JSONObject) arrData.get(i);
					Log.debugLogAlways(className, "applyKeywordsInScenarioFile", "", "","monitorName ====" + obj1.get("TestName"));

					//Run monitor when Applied == Y
					if (obj1.get("Applied").equals(APPLIED_STATUS)) {
						
						String monScenName = obj1.get("TestName")+ "_nvsm_monitor.conf";
						// A monitor that still has an active entry is taken off the removed list,
						// so it does not receive code 1. remove(Object) drops only the first equal
						// name.
						removedMonitorList.remove(obj1.get("TestName"));
						
						// For "Foo", monScenName is "Foo_nvsm_monitor.conf" and the hidden file is
						// workPath/scenarios/.Foo_nvsm_monitor.conf.
						String monScenFilePath = workPath + "/scenarios/" + getMonScenarioName(monScenName);
						Log.debugLogAlways(className, "applyKeywordsInScenarioFile", "", "","monScenName ====" + monScenName);
						Log.debugLogAlways(className, "applyKeywordsInScenarioFile", "", "","monScenFilePath ====" + monScenFilePath);
						
						File f1 = new File(monScenFilePath);
						// Both paths must resolve under scenarios. createNewFile returns false
						// when the file already exists, for example for a second entry with the
						// same TestName, and that entry is then skipped.
						if (isInsideDir(workPath + "/scenarios", f1)
								&& isInsideDir(workPath + "/scenarios", new File(workPath + "/scenarios/" + scnArr[2] + "/.SM/" + monScenName))
								&& f1.createNewFile()) {
							obj.createTempFiles(workPath + "/scenarios/" + scnArr[2] + ".conf", scnFileName);
							FileBean fObj = new FileBean("0", userName, 156);
							fObj.createTempFiles(monScenFilePath, scnFileName);
							JSONArray newArr = new JSONArray();
							newArr.add(obj1);						
							// The keyword set is loaded through the caller's FileBean from the
							// undotted name. A non-null prop makes saveKeywordInScenFile take its
							// add-record branch and save under the dotted name.
							Properties prop = obj.getKeyValues(scnArr[0] + "/" + scnArr[1]+ "/"+ monScenName, new StringBuffer());
							saveKeywordInScenFile(scnArr[0] + "/" + scnArr[1]+ "/"+ getMonScenarioName(monScenName), newArr, fObj, prop);

							// The .SM directory may be missing on the first deploy.
							// Files.createLink makes a hard link, and an existing link name would
							// throw, which ends the whole method with null.
							File f = new File(workPath + "/scenarios/" + scnArr[2] + "/.SM");
							if(!f.exists())
								f.mkdir();
							
							Files.createLink(Paths.get(workPath + "/scenarios/" + scnArr[2] + "/.SM/" + monScenName), Paths.get(monScenFilePath));
						}
					}
				}
				
				//List for monitor those were installed earlier but now they have been removed
				
				for (int i = 0; i < removedMonitorList.size(); i++) {
					monitorStatusMap.put(removedMonitorList.get(i), 1);
				}
			}
			
			return monitorStatusMap;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null result reaches callers such as deleteTestMgmtDataWrapper, whose toString on the
		// map then throws into its own catch.
		return null;
	}

	/**
	 * Prefixes a dot to give the hidden file name, for example "Foo_nvsm_monitor.conf" becomes
	 * ".Foo_nvsm_monitor.conf".
	 */
	public String getMonScenarioName(String scnFileName) {
		return "." + scnFileName;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The separator added
	 * to base keeps /w/scenarios2 from matching /w/scenarios. The base directory itself returns
	 * false, because its canonical path has no trailing separator.
	 */
	private boolean isInsideDir(String baseDir, File file) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	/**
	 * Writes SGRP, G_RBU, G_SESSION_PACING, capture or setting and generator records for each
	 * active entry into the scenario keyword set, then saves it under scnFileName. A null prop
	 * makes the method load the set itself. A non-null prop takes the addKeywordRecord branch,
	 * which also writes the settings profile and the global and group keywords.
	 */
	public void saveKeywordInScenFile(String scnFileName, JSONArray arrData, FileBean scenarioFileObj, Properties prop) {
		try {
			Set<String> generatorSet = new HashSet<String>();
			Properties p = prop;
			boolean isloadedProp = false;

			if (p == null) {
				p = scenarioFileObj.getKeyValues(scnFileName, new StringBuffer());
				isloadedProp = true;
			}

			// The group keywords are cleared first, so the active entries rebuild them from
			// nothing. Records of inactive entries therefore disappear.
			scenarioFileObj.clearKeywordValue(p, "NS_GENERATOR");
			scenarioFileObj.clearKeywordValue(p, "SGRP");
			scenarioFileObj.clearKeywordValue(p, "G_SESSION_PACING");
			scenarioFileObj.clearKeywordValue(p, "G_RBU");
			scenarioFileObj.clearKeywordValue(p, "G_RBU_CAPTURE_CLIPS");
			scenarioFileObj.clearKeywordValue(p, "G_RBU_SETTINGS");
			scenarioFileObj.clearKeywordValue(p, "G_RBU_BROWSER_SETTING");
			// The clone is taken after the clear, so workProp starts without the group keywords.
			Properties workProp =  (Properties)p.clone();
			// Values are recomputed for every entry. rbuCapture and rbuSetting are reset at the
			// start of each iteration, so one entry's clip setting never carries over to the next.
			String sgrp = "", rbu = "", pacing = "", rbuCapture, rbuSetting, value="", loc, typePrefix, genName;			
			Log.debugLogAlways(className, "saveKeywordInScenFile", "", "", "Property p ====" + p);
			Log.debugLogAlways(className, "saveKeywordInScenFile", "", "", "Work-property workProp ====" + workProp);
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);

				typePrefix = "0 ";
				// "Url" entries get prefix 1, and every other type gets prefix 0 in the SGRP
				// record.
				if (obj.get("type").toString().equals("Url")) {
					typePrefix = "1 ";
				}

				// Generators is ";"-separated. "g1;g2" gives loc "g1,g2" and a count of 2. An
				// empty string gives loc "NA" and a count of 1, and empty names are never added to
				// generatorSet.
				String[] locArr = obj.get("Generators").toString().split(";");
				loc = "NA";
				for (int j = 0; j < locArr.length; j++) {
					// Only active entries add generators, and an empty piece from ";;" is never
					// added, yet it still counts in locArr.length.
					if(obj.get("Active").toString().equals(ENABLE_STATUS) && locArr[j].length() > 0)
						generatorSet.add(locArr[j]);

					if (j == 0)
						loc = locArr[j];
					else
						loc += "," + locArr[j];
				}
				if (loc.length() == 0)
					loc = "NA";

			

				// Spaces become dots so that the group name stays one token: "Home Page" gives
				// "Home.Page".
				String sGrpName = obj.get("TestName").toString().replaceAll(" ", ".");
				// For TestName "Home Page", ProfileDesc "P1", type Script, ScriptAndUrl "s1" and
				// Generators "g1;g2", sgrp is "Home.Page NA NA NVSM:P1 0 s1 2" and sgrpWithGen is
				// "Home.Page g1,g2 NA NVSM:P1 0 s1 2".
				sgrp = sGrpName + " " + "NA NA "+ "NVSM:" + obj.get("ProfileDesc").toString() + " " + typePrefix + obj.get("ScriptAndUrl").toString() + " " + locArr.length;
				String sgrpWithGen= sGrpName + " " + loc + " "+ "NA NVSM:" + obj.get("ProfileDesc").toString() + " " + typePrefix + obj.get("ScriptAndUrl").toString() + " " + locArr.length;
				String rbuExecMode = getRBUExecutionMode(obj);
				// Gives, for example, "Home.Page ALL 1 2 0 1 <BrowserType> <mode>", where the mode
				// comes from getRBUExecutionMode.
				rbu = sGrpName + " ALL 1 2" + " 0 1 " + obj.get("BrowserType").toString() + " " + rbuExecMode;
				// A Schedule whose second and third words are "5" and "Minute" gives "2 0 300000".
				pacing = "2 0 " + getScheduleTimeInMillies(obj.get("Schedule").toString());
				
				// Set RBU capture clip and setting
				rbuCapture = "";
				rbuSetting = "";
				if (obj.get("RbuCapClip") != null) {
					// The first field picks the form. "1_a_b" gives capture "<grp> 1 a b",
					// "2_a_b_c_d" gives capture with five fields, and "3_x" gives setting "<grp>
					// x". Too few fields throw into the method catch, and nothing is saved.
					String[] rbuCapClip = obj.get("RbuCapClip").toString().split("_");
					if (rbuCapClip[0].equals("1")) {
						rbuCapture = sGrpName + " " + rbuCapClip[0] + " " + rbuCapClip[1] + " " + rbuCapClip[2];
					} else if (rbuCapClip[0].equals("2")) {
						rbuCapture = sGrpName + " " + rbuCapClip[0] + " " + rbuCapClip[1] + " " + rbuCapClip[2] + " " + rbuCapClip[3] + " " + rbuCapClip[4];
					} else if (rbuCapClip[0].equals("3")) {
						rbuSetting = sGrpName + " " + rbuCapClip[1];
					}
				}
				
				value = "";
				// Fall back to the stored pacing value when there is no group name
				if(sGrpName != null && !sGrpName.equals("")) {
					value = sGrpName + " " + pacing;
				} else {
					value= (String) obj.get("value");
				}
				// Inactive entries still add nothing to generatorSet and write no records here.
				if (obj.get("Active").toString().equals(ENABLE_STATUS)) {
					if (isloadedProp) {

						// In this branch SGRP without generator locations goes to p, while the
						// merged records go to workProp through setKeyValue.
						scenarioFileObj.addKeywordRecord(p, "SGRP", sgrp);
						setKeyValue(workProp, "SGRP " + sgrpWithGen,false);
						setKeyValue(workProp, "G_RBU " + rbu,false);
						setKeyValue(workProp, "G_SESSION_PACING " + value,false);
						if (rbuCapture.length() != 0) {
							setKeyValue(workProp, "G_RBU_CAPTURE_CLIPS " + rbuCapture,false);
						} else if (rbuSetting.length() != 0) {
							setKeyValue(workProp, "G_RBU_SETTINGS " + rbuSetting,false);
						}
						

						// generatorSet holds the generators of every active entry processed so far, not
						// only this one.
						Object[] arrLocation = generatorSet.toArray();
						for (int j = 0; j < arrLocation.length; j++) {
							genName = arrLocation[j].toString();
							setKeyValue(workProp, "NS_GENERATOR " + genName,false);
						}
					} else {
						// This branch is used when updateAppliedMonitor passes prop with a
						// one-entry array, so each hidden conf describes a single monitor.
						scenarioFileObj.addKeywordRecord(p, "SGRP", sgrpWithGen);						
						String[] keyArr = scnFileName.split("/");
						
						// Add the default settings profile only if none is set
						if(p.get("SCENARIO_SETTINGS_PROFILE") == null) {
							scenarioFileObj.addKeywordRecord(p, "SCENARIO_SETTINGS_PROFILE",
										keyArr[0] + "/" + keyArr[1] + "/nvsm.ssp");
						}
						scenarioFileObj.addKeywordRecord(p, "G_RBU", rbu);
						//added G_SESSION_PACING keyword in scenario files 
						scenarioFileObj.addKeywordRecord(p, "G_SESSION_PACING", value);
						if (rbuCapture.length() != 0) {
							scenarioFileObj.addKeywordRecord(p, "G_RBU_CAPTURE_CLIPS", rbuCapture);
						} else if (rbuSetting.length() != 0) {
							scenarioFileObj.addKeywordRecord(p, "G_RBU_SETTINGS", rbuSetting);
						}

						// generatorSet is cumulative, so with several active entries a later entry
						// adds NS_GENERATOR records again for the generators of earlier entries.
						Object[] arrLocation = generatorSet.toArray();
						for (int j = 0; j < arrLocation.length; j++) {
							genName = arrLocation[j].toString();
							scenarioFileObj.addKeywordRecord(p, "NS_GENERATOR", "", genName);
						}
						// Save global GridFSC keyword to conf
						if(obj.get("globalKeyData") != null) {
							saveGlobalKeywords(scenarioFileObj, p, (JSONObject)obj.get("globalKeyData"));
						}
						if(obj.get("grpKeyData") != null) {
							// Group keyword rows are filtered by the raw TestName, not by the
							// dotted group name.
							saveGroupKeywords(scenarioFileObj, p, (JSONObject)obj.get("grpKeyData"), (String)obj.get("TestName"));
						}
					}
				}
			}

			// Saved only after all entries are processed; an exception earlier in the loop leaves
			// the file unchanged.
			scenarioFileObj.updateKeyValue(p, scnFileName);
			scenarioFileObj.copyHottoConf(scnFileName);
			Log.debugLogAlways(className, "saveKeywordInScenFile", "", "", "Property p ====" + workProp);
			Log.debugLogAlways(className, "saveKeywordInScenFile", "", "", "Work-property workProp ====" + workProp);
			

		} catch (Exception e) {
			Log.stackTraceLog(className, "saveKeywordInScenFile", "", "", "Exception in saving keyword = " , e);
		}
	}
					
	/**
	 * grpKeyData maps a keyword to rows, and each row is an array whose first cell names a
	 * monitor. Each keyword is cleared and then refilled with the rows for scenarioName, so a
	 * keyword without matching rows ends up empty. Row ["Foo","1","x"] becomes the record "Foo 1 x
	 * " with a trailing space.
	 */
	public void saveGroupKeywords(FileBean scenarioFileObj, Properties  p, JSONObject grpKeyData, String scenarioName) {
		try {
	      
			Iterator itr = grpKeyData.keySet().iterator();
			while(itr.hasNext()) {
				String keyWords = (String) itr.next();
				JSONArray field2DArrayData=  (JSONArray)grpKeyData.get(keyWords);
        
				scenarioFileObj.clearKeywordValue(p, keyWords);
				for (int i = 0; i < field2DArrayData.size(); i++) {
					String keywordData = "";
         		               
					JSONArray rowJaData = (JSONArray) field2DArrayData.get(i);
					//Save only those to conf whos scenario name is same as current opened scenario 
					if(rowJaData.get(0).toString().equals(scenarioName)) {
						for(int j=0;j < rowJaData.size();j++) {
							keywordData +=rowJaData.get(j) + " ";								 
						}		 
						scenarioFileObj.addKeywordRecord(p, keyWords,"", keywordData);		
					}							
				}	               
			}	            
	
		} catch (Exception e) {
			Log.stackTraceLog(className, "saveGroupKeywords", "", "" , "Exception in global saving keyword = ", e);
		}
		
	}
	

	/**
	 * When deleteFlag is true each row clears ENABLE_FCS_SETTINGS and writes "<chk> <limit>", so
	 * only the last row remains; when false the keyword is just cleared. RBU_MARK_MEASURE_MATRIX
	 * is always replaced. G_TRACING is replaced only when the list has items. A missing deleteFlag
	 * throws on unboxing, and nothing else is written.
	 */
	public void saveGlobalKeywords(FileBean scenarioFileObj, Properties p, JSONObject globalKeyData) {
		try {
			JSONArray arrFSCData = (JSONArray) globalKeyData.get("globalFSCDataObj");
			boolean delete = (Boolean) globalKeyData.get("deleteFlag");
			String markAndMeasure = (String) globalKeyData.get("markAndMeasure");
			for (int i = 0; i < arrFSCData.size(); i++) {
				JSONObject fscDataObj = (JSONObject) arrFSCData.get(i);

				String chkVal = (String) fscDataObj.get("GlobalFSCChkVal");
				String limit = (String) fscDataObj.get("GlobalFSCLimit");
				if (delete) {
					scenarioFileObj.clearKeywordValue(p, "ENABLE_FCS_SETTINGS");
					scenarioFileObj.addKeywordRecord(p, "ENABLE_FCS_SETTINGS", "", chkVal + " " + limit);
				} else {
					scenarioFileObj.clearKeywordValue(p, "ENABLE_FCS_SETTINGS");				
				}
			}
			
			scenarioFileObj.clearKeywordValue(p, "RBU_MARK_MEASURE_MATRIX");
			scenarioFileObj.addKeywordRecord(p, "RBU_MARK_MEASURE_MATRIX", "", markAndMeasure);
			
			JSONArray gTracing = (JSONArray)globalKeyData.get("gTracing");
			
			if(gTracing!= null && gTracing.size() > 0) {
			if (gTracing.size() != 0) {
				scenarioFileObj.clearKeywordValue(p, "G_TRACING");
			}

			for (int k = 0; k < gTracing.size(); k++) {
				scenarioFileObj.addKeywordRecord(p, "G_TRACING", (String) gTracing.get(k));
			}
			}
			
		} catch (Exception e) {
			Log.stackTraceLog(className, "saveGlobalKeywords", "", "",  "Exception in global saving keyword = " , e);
		}		
	}

	/**
	 * Splits the line into a key, which is the first token, and a value, which is the remaining
	 * tokens joined by single spaces. Blank and "#" lines are ignored. An existing non-empty value
	 * is merged with "|": with "a" stored and line "K b", flag false gives "b|a" and flag true
	 * gives "a|b".
	 */
	private void setKeyValue(Properties localProp, String line, boolean flag) {
		StringTokenizer st;
		String key;
		String value = "";

		if (!line.trim().equals("") && !line.trim().startsWith("#")) {
			st = new StringTokenizer(line);
			key = st.nextToken();
			while (st.hasMoreTokens()) {
				value = value + " " + st.nextToken();
			}
			value = value.trim();
			if (localProp.getProperty(key) != null && !localProp.getProperty(key).equals("")) {
				String lastValue = localProp.getProperty(key);
				String mergeValue = "";
				if(flag)
					mergeValue = lastValue + "|" + value;
				else
					mergeValue = value + "|" + lastValue;
				localProp.setProperty(key, mergeValue);
			} else {
				localProp.setProperty(key, value);
			}
		}
	}

	/**
	 * Sets Applied to Y on every active entry and to N on every inactive entry, and saves the
	 * array. The returned map holds only active entries that were C (code 2) or N (code 0);
	 * entries already at Y are left out. Returns null on exception.
	 */
	public HashMap<String, Integer> updateAppliedStatus(JSONArray arrData, StringBuffer errMsg, String mode) {
		try {
			HashMap<String, Integer> monitorStatusMap = new HashMap<String, Integer>();
			
			// Collects the names that enter the map, joined with commas, for example "A,B", as the
			// TestName of a single Deploy activity line.
			String monitorNames = "";
			
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);
				
				if(obj.get("Active").toString().equals(ENABLE_STATUS)) {
					if (obj.get("Applied").equals(CHANGE_APPLIED_STATUS)) {
						monitorStatusMap.put((String) obj.get("TestName"), 2);
						
						if(monitorNames.equals(""))
							monitorNames = (String) obj.get("TestName");
						else
							monitorNames = monitorNames + "," + (String) obj.get("TestName");
					} else if (obj.get("Applied").equals(NOT_APPLIED_STATUS)) {
						monitorStatusMap.put((String) obj.get("TestName"), 0);
						
						if(monitorNames.equals(""))
							monitorNames = (String) obj.get("TestName");
						else
							monitorNames = monitorNames + "," + (String) obj.get("TestName");
					}
					obj.put("Applied", APPLIED_STATUS);
				} else {
					obj.put("Applied", NOT_APPLIED_STATUS);
				}
			}
			// The write happens here even when the caller's later file step fails.
			addUpdateNVSMDetails(arrData, OVERWRITE_MODE, errMsg, null, "Deploy");
			
			JSONObject obj = new JSONObject();
			// No Deploy line is written for the enableDisable and delete modes, or when no entry
			// changed code.
			if ((mode == null || (!mode.equals("enableDisable") && !mode.equals("delete"))) && !monitorNames.equals("")) {
				obj.put("TestName", monitorNames);
				obj.put("Description", "Monitor(s) deployed.");
				writeActivityLog(obj, "Deploy");
			}
			return monitorStatusMap;
			
		} catch (Exception e) {
			Log.errorLog(className, "updateAppliedStatus", "", "", "Exception in update applied status.");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Applies scheduler results to the keyword set of this.scnFileName, which init must have set.
	 * For each status item marked Applied, the group records of the matching entry are rewritten.
	 * For each item marked Stopped, the group records are deleted. Returns the FileBean after
	 * saving, or null if an error reaches the outer catch.
	 */
	private FileBean updateKeysInScenFile(JSONArray arrTstatus, JSONArray arrData) {
		try {
			Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "Method called.");
			JSONObject obj1, obj;
			FileBean scenarioFileObj = new FileBean("0", userName);
			Properties p = scenarioFileObj.getKeyValues(scnFileName, new StringBuffer());

			Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "TS size - " + arrTstatus.size() + ", normal arr - " + arrData.size());

			for (int j = 0; j < arrTstatus.size(); j++) {
				obj = (JSONObject) arrTstatus.get(j);
				// A missing TestName, Status or Operation throws at toString before the null test,
				// and that ends the whole method in the outer catch.
				String testName = obj.get("TestName").toString();
				String testCurrentStatus = obj.get("Status").toString();
				String testApplyStatus = obj.get("Operation").toString();
				if (testName == null || testCurrentStatus == null || testApplyStatus == null) {
					Log.errorLog(className, "updateKeysInScenFile", "", "","Test Name = " + testName + ", Test Status = " + testCurrentStatus + ", Test Apply Status = " + testApplyStatus);
					continue;
				}
				// Built anew for each status item, so each update gets only the generators of its
				// own entry.
				ArrayList<String> locationArray = new ArrayList<String>();
				for (int i = 0; i < arrData.size(); i++) {
					// A failure on one entry is logged, and the loop moves on to the next entry.
					try{
					obj1 = (JSONObject) arrData.get(i);
					Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "Test Name =" + testName + ", Test Status =" + testCurrentStatus + ", Test Apply Status =" + testApplyStatus);
					if (testApplyStatus.equals("Applied") && !testName.equals("")) {
						if (obj1.get("TestName").toString().equals(testName)) {

							String prefix = "0 ";
							if (obj1.get("type").toString().equals("Url")) {
								prefix = "1 ";
							}
							String[] loc = obj1.get("Generators").toString().split(";");
							String location = "NA";
							for (int k = 0; k < loc.length; k++) {
								if (loc[k].length() > 0) {
									locationArray.add(loc[k]);
								}
								if (k == 0)
									location = loc[k];
								else
									location += "," + loc[k];
							}
							if (location.length() == 0)
								location = "NA";

							// The group name is omitted because updateGroupBasedKeywordFields gets
							// testName on its own. Generators "g1;g2" give "g1,g2 NA NVSM:<desc>
							// <prefix><script> 2".
							String sgrp = location + " " + "NA "+ "NVSM:" + obj1.get("ProfileDesc").toString()+ " " + prefix + obj1.get("ScriptAndUrl").toString() + " " + loc.length;

							String rbuExecMode = getRBUExecutionMode(obj1);
							String rbu = "ALL 1 2 0 1 " + obj1.get("BrowserType").toString() + " " + rbuExecMode;
							String pacing = "2 0 "+ getScheduleTimeInMillies(obj1.get("Schedule").toString());
							String rbuCapture = "";
							String rbuSetting = "";
							if (obj1.get("RbuCapClip") != null) {
								String[] rbuCapClip = obj1.get("RbuCapClip").toString().split("_");
								if (rbuCapClip[0].equals("1")) {
									rbuCapture = " " + rbuCapClip[0] + " " + rbuCapClip[1]+ " " + rbuCapClip[2];
								} else if (rbuCapClip[0].equals("2")) {
									rbuCapture = " " + rbuCapClip[0] + " " + rbuCapClip[1]+ " " + rbuCapClip[2] + " " + rbuCapClip[3]+ " " + rbuCapClip[4];
								} else if (rbuCapClip[0].equals("3")) {
									rbuSetting = " " + rbuCapClip[1];
								}
							}

							String value = "";
							if (sgrp != null && !sgrp.equals("")) {
								value = pacing;
							} else {
								value = (String) obj1.get("value");
							}
							Log.debugLogAlways(className,"updateKeysInScenFile", "", "", "SGRP - "+ sgrp + "\n G_SESSION_PACING - "+ value + "\n G_RBU - " + rbu+ "\n gen list = "+ locationArray.toString());
							scenarioFileObj.updateGroupBasedKeywordFields(p, "SGRP", sgrp, testName);
							scenarioFileObj.updateGroupBasedKeywordFields(p, "G_SESSION_PACING", value, testName);
							scenarioFileObj.updateGroupBasedKeywordFields(p, "G_RBU", rbu, testName);
							if (rbuCapture.length() != 0) {
								scenarioFileObj.updateGroupBasedKeywordFields(p, "G_RBU_CAPTURE_CLIPS", rbuCapture, testName);
							}
							if (rbuSetting.length() != 0) {
								scenarioFileObj.updateGroupBasedKeywordFields(p, "G_RBU_SETTINGS", rbuSetting, testName);
							}

							// Each non-empty generator gets an NS_GENERATOR field update, with the
							// generator name in place of a group name.
							for (int k = 0; k < locationArray.size(); k++) {
								scenarioFileObj.updateGroupBasedKeywordFields(p, "NS_GENERATOR", "",
										locationArray.get(k));
							}
							break;
						}
					} else if (testApplyStatus.equals("Stopped") && !testName.equals("")) {
						if (obj1.get("TestName").toString().equals(testName)) {
							// Removes the entry's group records, so a stopped monitor has no SGRP,
							// pacing or RBU records left in the scenario.
							scenarioFileObj.deleteKeywordRecords(p, "SGRP", "0", testName);
							scenarioFileObj.deleteKeywordRecords(p, "G_SESSION_PACING", "0",testName);
							scenarioFileObj.deleteKeywordRecords(p, "G_RBU", "0", testName);
							scenarioFileObj.deleteKeywordRecords(p, "G_RBU_CAPTURE_CLIPS", "0", testName);
							scenarioFileObj.deleteKeywordRecords(p, "G_RBU_SETTINGS", "0", testName);
							break;
						}
					}
				}catch(Exception e){
					Log.errorLog(className, "updateKeysInScenFile", "", "", "Test Name = " + testName + ", Exception - " + e );
					e.printStackTrace();
				}
				}

			}
			// Written once after all status items, followed by the hot-to-conf copy, as in
			// saveKeywordInScenFile.
			scenarioFileObj.updateKeyValue(p, scnFileName);
			scenarioFileObj.copyHottoConf(scnFileName);
			Log.debugLogAlways(className, "updateKeysInScenFile", "", "", "Method end. + scnFileName - " + scnFileName);
			return scenarioFileObj;
		} catch (Exception e) {
			Log.errorLog(className, "updateKeysInScenFile", "", "", "Exception - " + e);
		}
		return null;
	}

	/**
	 * Runs a scheduler transition from start to finish: init loads the run context,
	 * updateKeysInScenFile edits the scenario, and changeTestStatusAfterSchedule updates the entry
	 * and builds the code map. The hidden conf files are then rebuilt, and deployTest pushes the
	 * codes. Nothing happens after init when the scenario update fails.
	 */
	public void applyChangesFromSchedule(JSONArray arrTstatus, StringBuffer errMsg) {
		Log.debugLogAlways(className, "applyChangesFromSchedule", "", "", "Method called. arrTStatus - " + arrTstatus.toJSONString());
		HashMap<String, Integer> monitorStatusMap;
		StringBuffer strMsg = new StringBuffer();
		// Must come first, because updateKeysInScenFile and updateAppliedMonitor read scnFileName,
		// scnFileNameWithPrjSubPrj and workPath from init.
		init();
		JSONArray arrData = getTestMgmtDataFromMongodb();
		FileBean scenarioFileObj = updateKeysInScenFile(arrTstatus, arrData);
		if (scenarioFileObj != null) {
			monitorStatusMap = changeTestStatusAfterSchedule(arrTstatus, arrData, strMsg);
			updateAppliedMonitor(scnFileNameWithPrjSubPrj, monitorStatusMap, workPath, arrData, scenarioFileObj);
			Log.debugLogAlways(className, "applyChangesFromSchedule", "", "", "changes applied successfully. Going to restart test.");
			deployTest(scnFileName, monitorStatusMap);
		}
		Log.debugLogAlways(className, "applyChangesFromSchedule", "", "", "Method ecd. strMsg - " + strMsg.toString());
	}

	/**
	 * Applies the first scheduler status to its entry. "enabled" with "Applied" sets YES and Y,
	 * mapping C to code 2 and N to code 0. "Stopped" sets NO and N with code 1. The returned map
	 * may be empty. Null comes back only for an empty status list or an exception.
	 */
	public HashMap<String, Integer> changeTestStatusAfterSchedule(JSONArray arrTstatus, JSONArray originalArrTest, StringBuffer errMsg) {
		try {
			HashMap<String, Integer> monitorStatusMap = new HashMap<String, Integer>();
			Log.debugLogAlways(className, "changeTestStatusAfterSchedule", "", "", "Method called.");
			JSONObject obj, obj1;
			boolean isDataUpdated = false;
			String tstName = "";
			// Only the first status entry is processed
			if (arrTstatus.size() > 0) {
				obj = (JSONObject) arrTstatus.get(0);
				String testName = obj.get("TestName").toString();
				String testCurrentStatus = obj.get("Status").toString();
				String testApplyStatus = obj.get("Operation").toString();

				for (int j = 0; j < originalArrTest.size(); j++) {
					obj1 = (JSONObject) originalArrTest.get(j);
					// The break below means at most one name is collected, so tstName holds a
					// single test name.
					if (!testName.equals("") && obj1.get("TestName").toString().equals(testName)) {
						if(tstName.equals(""))
							tstName =  testName;
						else
							tstName =  tstName + "," + testName;
						
						if (testCurrentStatus != null && testApplyStatus != null && testCurrentStatus.equals("enabled") && testApplyStatus.equals("Applied")) {
							if (obj1.get("Applied").equals(CHANGE_APPLIED_STATUS)) {
								monitorStatusMap.put((String) obj1.get("TestName"), 2);
							} else if (obj1.get("Applied").equals(NOT_APPLIED_STATUS)) {
								monitorStatusMap.put((String) obj1.get("TestName"), 0);
							}
							obj1.put("Active", ENABLE_STATUS);
							obj1.put("Applied", APPLIED_STATUS);
							isDataUpdated = true;
						} else if (testCurrentStatus != null && testApplyStatus != null && testApplyStatus.equals("Stopped")) {
							monitorStatusMap.put((String) obj1.get("TestName"), 1);
							obj1.put("Active", DISABLE_STATUS);
							obj1.put("Applied", NOT_APPLIED_STATUS);
							isDataUpdated = true;
						} 
						break;
					}
				}
				Log.debugLogAlways(className, "changeTestStatusAfterSchedule", "", "", "arr JSON data after update status \n " + originalArrTest.toJSONString());

				// A matching entry with any other Status and Operation pair leaves isDataUpdated
				// false, and the caller's buffer gets the "already updated" error.
				if (isDataUpdated) {
					addUpdateNVSMDetails(originalArrTest, OVERWRITE_MODE, new StringBuffer(), null, "Updat");
					JSONObject activityObj = new JSONObject();					
					activityObj.put("TestName", tstName);
					activityObj.put("Description", "Changed Status from Scheduler");
					writeActivityLog(activityObj, "Deploy");
				} else {
					errMsg.append("ERROR - Test is already updated.");
				}
				return monitorStatusMap;
			}
			Log.debugLogAlways(className, "changeTestStatusAfterSchedule", "", "", "Method end.");

		} catch (Exception e) {
			Log.errorLog(className, "changeTestStatusAfterSchedule", "", "", "Exception in updating data " + e);
		}

		return null;
	}

	/**
	 * Reads the second and third space-separated words. "x 5 Minute" gives 300000, "x 2 Hour"
	 * gives 7200000, and any other unit word counts as days, so "x 3 Day" gives 259200000. Fewer
	 * than three words, an empty third word or a non-numeric count gives 0.
	 */
	public long getScheduleTimeInMillies(String scheduleKey) {
		long scheduleTime = 0;
		try {
			String[] arr = scheduleKey.split(" ");
			if (arr.length > 2) {
				if (!arr[2].equals("")) {
					int timeCount = Integer.parseInt(arr[1]);
					if (arr[2].trim().equals("Minute")) {
						// The cast to long comes before the multiplication: 30 days is 2592000000
						// ms, which would overflow int.
						scheduleTime = (long) timeCount * 60 * 1000;
					} else if (arr[2].trim().equals("Hour")) {
						scheduleTime = (long) timeCount * 60 * 60 * 1000;
					} else {
						scheduleTime = (long) timeCount * 24 * 60 * 60 * 1000;
					}
				}
			}
			Log.debugLogAlways(className, "getScheduleTimeInMillies", "", "",
					"schedule key = " + scheduleKey + ", schedule time = " + scheduleTime + ", arrLength = " + arr.length + ", time in min = " + (arr.length > 1 ? arr[1] : ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return scheduleTime;
	}

	/**
	 * Stops the test trNumber, waits for it to report inactive, then starts testRunNum and returns
	 * an HTML status snippet. Only InterruptedException is caught, and that returns an empty
	 * string. Empty command output throws to the caller.
	 */
	public String restartTest(String testRunNum) {
		try {
			CmdExec objCmdExec = new CmdExec();
			String args = " -f " + trNumber;
			Vector<String> vec = objCmdExec.getResultByCommand("nsu_stop_test", args, 0, "ndeadmin", null);
			System.out.println("nsu_stop_test command output -- " + vec.toString());

			int attempCount = 0;

			// Maximum number of checks while waiting for the test to stop
			String maxAttempCount = DashboardConfigProperties.getKeyWordValue("maxAttempCountToStopTest", "0");
			// The default "0" parses to 0, so only one status check is made before the loop gives
			// up. A value that does not fit a byte, such as "200", falls back to 15, which allows
			// 16 checks and 15 sleeps of 10 s, about 150 s.
			byte maxAttempCountToStopTest = 0;

			try {
				maxAttempCountToStopTest = Byte.parseByte(maxAttempCount);
			} catch (Exception e) {
				maxAttempCountToStopTest = 15;
			}

			do {
				++attempCount;
				System.out.println("Test Stop log -- trNumber" + trNumber);
				Vector<String> vecCmdRes = objCmdExec.getResultByCommand("nsu_show_netstorm", " -n " + trNumber, 0, "netstorm", null);
				System.out.println("Test Stop log -- " + vecCmdRes.get(0) + ", attempCount = " + attempCount + ", maxAttempCount = " + maxAttempCountToStopTest);

				if (vecCmdRes.get(0).toLowerCase().equals("inactive"))// Test is Stopped
				{
					System.out.println("break");
					break;
				} else if (attempCount > maxAttempCountToStopTest) // Test is still running and max-attemp-count reached
				{
					System.out.println("Warning : Stop test is taking more time so estimated time");
					break;
				} else // Test is still running and is not reached maximum attempt-count -- so need to retry
				{
					Thread.sleep(10000);
				}
			} while (true);

			// The start command runs even when the stop loop gave up with the test still active.
			vec = objCmdExec.getResultByCommand("nsu_start_test",
					" -n " + testRunNum + " -S gui -u cavisson -r admin -W admin/system -M 2", 0, "ndeadmin", null);
			System.out.println("nsu_start_test command output = " + vec.toString());
			String msg = "";

			if (vec.get(0).contains("started successfully")) {
				msg = "<span class='btn btn-xs btn-success m-right'><i class ='fa fa-check'></i></span> Deployed last configuration successfully.";
			} else {
				msg = new Scenario().getFormattedTestRunMsg(vec, "nvsm").toString();
			}
			return msg;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * A null action sends failures to updateMonStatusInMongo, which marks the monitor FAILED and
	 * disables it.
	 */
	public String deployTest(String scnFileName, HashMap<String, Integer> monitorStatusMap) { 
		return deployTest(scnFileName, monitorStatusMap, null);
	}
	/**
	 * Adds one SM_MONITOR_RTC_UPDATE record per map entry to the running test's scenario copy,
	 * holding the runtime-change lock while it does so. The result is an HTML success snippet or a
	 * formatted error. On failure the store is changed: with an action the last monitor is rolled
	 * back, and without one it is marked FAILED.
	 */
	public String deployTest(String scnFileName, HashMap<String, Integer> monitorStatusMap, String action) {
		try {
			String[] scnArr = scnFileName.trim().split("/");
			FileBean fileObjScenario = new FileBean("2", userName, 156, "netstorm", "admin");
			Properties prop = null;
			StringBuffer errMsg = new StringBuffer("");
			String testRunNumber = Config.getValue("nde.testRunNum");
			
			// The running copy is addressed by the configured run number and the scenario part of
			// scnFileName, for example TestRun/1234/myScen.
			String SSMScenPropPath = "TestRun/" + testRunNumber + "/" + scnArr[2];
			if ((prop = fileObjScenario.getKeyValues(SSMScenPropPath, errMsg)) == null) 
				System.out.println("getKeywordData | Error in reading property");
		
			String keywordName = "SM_MONITOR_RTC_UPDATE";
			FileLock lock = null;
			
			String mName = "";
			
			// A null lock means another runtime change holds it. The error text added then sends
			// this call down the failure path below.
			lock =  fileObjScenario.getLockForRuntimeChanges(testRunNumber);
			if (lock != null) {
				// The lock is released even when the records cannot be added or saved
				try {
					Log.debugLogAlways(className, "deployTest", "", "", "Obtained lock");
					Log.debugLogAlways(className, "deployTest", "", "", "monitorStatusMap=" + monitorStatusMap);
					for (Map.Entry<String, Integer> mapElement : monitorStatusMap.entrySet()) {
						String name = mapElement.getKey();
						// The code comes first, then the monitor name with a suffix: {"Foo":1}
						// gives "1 Foo_nvsm_monitor".
						String keyData = mapElement.getValue() +  " " + name  + "_nvsm_monitor";
						Log.debugLogAlways(className, "deployTest", "", "", "keyData=" + keyData);
						fileObjScenario.addKeywordRecord(prop, keywordName, "", keyData);
						mName=name;
					
					}
					fileObjScenario.updateKeyValue(prop, SSMScenPropPath);
					fileObjScenario.okHandler(prop, SSMScenPropPath, SSMScenPropPath, errMsg);
				} finally {
					lock.release();
				}
			} else {
				Log.debugLogAlways(className, "deployTest", "", "", "Error in obtaining lock");
				errMsg.append("ERROR: Monitor RTC is already in progress.");
			}
			
			if(errMsg != null)
				Log.debugLogAlways(className, "deployTest", "", "", "Message Buffer=" + errMsg.toString());
			String msg = "";
			// Success means an empty buffer or any text containing "success", checked
			// case-insensitively.
			if (errMsg.toString().equals("") || errMsg.toString().toLowerCase().contains("success")) {
				msg = "<span class='btn btn-xs btn-success m-right'><i class ='fa fa-check'></i></span> Deployed last configuration successfully.";
			} else {
				Scenario obj = new Scenario();
				Vector<String> vec = new Vector<String>();
					vec.add(errMsg.toString());
				
				msg = obj.getFormattedTestRunMsg(vec, "nvsm").toString();
				if(action != null) {
					JSONArray arrData = getTestMgmtDataFromMongodb();
					// mName ends up as the last key in HashMap iteration order, so with several
					// monitors only one of them is rolled back.
					for (Map.Entry<String, Integer> mapElement : monitorStatusMap.entrySet()) {
						String name = mapElement.getKey();
						mName=name;
					}
					
					for (int i = 0; i < arrData.size(); i++) {
							JSONObject obj1 = (JSONObject) arrData.get(i);
							if (obj1.get("TestName").toString().equals(mName)) {
								// Rolls the entry back to its state before the action. A failed
								// YES leaves it NO, N and PAUSED, and any other action, such as
								// the delete path's NO, leaves it YES, Y and RUNNING.
								obj1.put("Active", action.equals(ENABLE_STATUS)? DISABLE_STATUS: ENABLE_STATUS);
								obj1.put("Applied",action.equals(ENABLE_STATUS)? NOT_APPLIED_STATUS: APPLIED_STATUS);
								if(obj1.get("ts_status")!=null)
									((JSONObject)obj1.get("ts_status")).put("ts_status", action.equals(ENABLE_STATUS)?PAUSED: RUNNING);
								
								break;
							}
				    }
					addUpdateNVSMDetails(arrData, OVERWRITE_MODE, new StringBuffer(), null, "Updat");
					// With an action the failure is not recorded as FAILED; the rollback above
					// replaces that.
					return msg;
				}
				updateMonStatusInMongo(mName, FAILED, msg); 
			}
			return msg;
		} catch (Exception e) {			
			Log.stackTraceLog(className, "deployTest", "", "", "Exception in updateMonStatusInMongo = ",e);
		}
		return "";
	}
	
	/**
	 * Sets ts_status and ts_error on every entry with this name. A ts_status object is created
	 * first when missing, with -1 start time and run number. FAILED also disables the entry and
	 * sets Applied to N. The array is always written back, even when no name matched.
	 */
	public void updateMonStatusInMongo(String monName, int status, String errMsg) {
		try {
			Log.debugLogAlways(className, "updateMonStatusInMongo", "", "", "Updating status in mongo for =" + monName + " with status = " + status);
			JSONArray arrData = getTestMgmtDataFromMongodb();
			for (int i = 0; i < arrData.size(); i++) {
				JSONObject obj = (JSONObject) arrData.get(i);
				if (obj.get("TestName").equals(monName)) {
					JSONObject tsStatusObjMon;
					if(obj.get("ts_status") != null) {
						tsStatusObjMon = (JSONObject) obj.get("ts_status");
						tsStatusObjMon.put("ts_status", status);
						tsStatusObjMon.put("ts_error", errMsg);
					} else {
						JSONObject tsStatusObj = new JSONObject();
						tsStatusObj.put("ts_status", status);
						tsStatusObj.put("ts_error", errMsg);
						tsStatusObj.put("ts_start_time", -1);
						tsStatusObj.put("ts_num", -1);
						obj.put("ts_status", tsStatusObj);
					}
					
					if(status == FAILED) {
						obj.put("Active", DISABLE_STATUS); //Disable this monitor
						obj.put("Applied", NOT_APPLIED_STATUS);
					}
					
				}
			}
			addUpdateNVSMDetails(arrData, OVERWRITE_MODE, new StringBuffer(), monName, "Delet");
		} catch (Exception e) {
			Log.errorLog(className, "updateMonStatusInMongo", "", "",
					"Exception in updateMonStatusInMongo= " + e);
		}
	}
	
	/**
	 * Copies filePath to filePath plus "_" plus nvsmOrigFile, for example "a.conf" with "orig"
	 * becomes "a.conf_orig". Without replace, an existing copy is kept. The paths are passed as
	 * one space-joined argument string.
	 */
	public void copyFiles(String filePath, String nvsmOrigFile, boolean replace) {
		try {
			Log.debugLogAlways(className, "copyFiles", "", "", "Method called.");
			String outputFilepath = filePath + "_" + nvsmOrigFile;
			File file = new File(outputFilepath);
			CmdExec objCmdExec = new CmdExec();
			String cmdArgs = filePath + " " + outputFilepath;

			if (replace) {
				Log.debugLogAlways(className, "copyFiles", "", "",
						"Overwriting file - " + filePath + ", with --> " + outputFilepath);
				objCmdExec.getResultByCommand("cp", cmdArgs, 1, "netstorm", null);
			} else {
				if (!file.exists()) {
					Log.debugLogAlways(className, "copyFiles", "", "",
							"Copying file - " + filePath + ", with --> " + outputFilepath);
					objCmdExec.getResultByCommand("cp", cmdArgs, 1, "netstorm", null);
				}
			}

		} catch (Exception e) {
			Log.errorLog(className, "copyFiles", "", "", "Exception in copyFiles. " + e);
		}
	}

	/**
	 * Resolves to <work path>/webapps/logs/TR<trNumber>/nvsm_test_details, so the location follows
	 * any change init makes to trNumber.
	 */
	private String getTestDesignFilePath() {
		Log.debugLogAlways(className, "getTestDesignFilePath", "", "", "Method called.");
		return Config.getWorkPath() + "/webapps/logs/TR" + trNumber + "/" + TEST_DATA_FILE_NAME;
	}

	private String getActivityLogFilePath() {
		Log.debugLogAlways(className, "getActivityLogFilePath", "", "", "Method called.");
		return Config.getWorkPath() + "/webapps/logs/TR" + trNumber + "/" + ACTIVITY_LOG_FILE_NAME;
	}

	/**
	 * Loads the run context from configuration and summary.top, and resets the scenario's settings
	 * profile and browser keywords. A run number that is missing, non-numeric or not positive
	 * gives "-1" and skips the rest. Any later exception also sets "-1".
	 */
	private void init(){
		Log.debugLogAlways(className, "init", "", "", "Method called.");
		String testRunNumb = Config.getValue("nde.testRunNum");

		try {
			if (Integer.parseInt(testRunNumb) > 0) {
				this.trNumber = testRunNumb;
			} else {
				this.trNumber = "-1";
			}

			// A valid run switches the user name used by later FileBean calls to a fixed account.
			if (!this.trNumber.equals("-1")) {
				this.userName = "netstorm";
				Vector<String> vecSummaryData = rptUtilsBean.readFileInVector(Config.getWorkPath() + "/webapps/logs/TR" + trNumber + "/" + SUMMARY_FILE);
				
				if (vecSummaryData != null) {
					// The first line is split on "|", and field 1 must be
					// project/subproject/scenario. An empty summary file throws here and ends with
					// trNumber "-1".
					String[] summaryData = rptUtilsBean.split(vecSummaryData.get(0), "|");
					
					String[] scnArr = summaryData[1].trim().split("/");
					this.scnFileNameWithPrjSubPrj = summaryData[1].trim();
					this.workPath = TestAssetUtility.getTAPath("cavisson", "system", scnArr[0], scnArr[1]);
					String scnFilePath = scenFileUtil.getScenarioConfPath(workPath + "scenarios/", scnArr[2]);
					// scnFileName stays unchanged when no conf path is found, but the keyword
					// reset below still runs on summaryData[1].
					if (!scnFilePath.equals("")) {
						this.scnFileName = summaryData[1];
					}
					// updating default default.nvsm.ssp
					FileBean scenarioFileObj = new FileBean("0", userName);
					scenarioFileObj.createTempFiles(scnFilePath, summaryData[1]);
					Properties prop = scenarioFileObj.getKeyValues(summaryData[1], new StringBuffer());
					
					// Each keyword is cleared before it is added, so it holds exactly one record
					// afterwards.
					scenarioFileObj.clearKeywordValue(prop, "SCENARIO_SETTINGS_PROFILE");
					scenarioFileObj.addKeywordRecord(prop, "SCENARIO_SETTINGS_PROFILE", "", "default/default/nvsm.ssp");
					
					// Reset browser settings to the thirdparty browser paths
					scenarioFileObj.clearKeywordValue(prop, "G_RBU_BROWSER_SETTING");
					scenarioFileObj.clearKeywordValue(prop, "ENABLE_NS_FIREFOX");
					
					scenarioFileObj.addKeywordRecord(prop,"G_RBU_BROWSER_SETTING", "", "ALL 1 /home/cavisson/thirdparty/chrome/chrome_120 NA");
					scenarioFileObj.addKeywordRecord(prop, "ENABLE_NS_FIREFOX", "", "1 /home/cavisson/thirdparty/firefox/ffx_43");

					scenarioFileObj.updateKeyValue(prop, summaryData[1]);
					scenarioFileObj.copyHottoConf(summaryData[1]);
				}
			}
			Log.debugLogAlways(className, "init", "", "", "Method end. trNumber = " + trNumber + ", userName = " + userName + ", scnFileName = " + scnFileName);

		} catch (Exception e) {
			this.trNumber = "-1";
			Log.debugLogAlways(className, "init", "", "", "Exception - " + e);
		}
	}
	
	// Get project/subproject list of scenario profiles
	public JSONObject getProjSubProjListSSP() {
		String workPath = TestAssetUtility.getTAPath("cavisson", "system", "default", "default");
		String dirPath = workPath + "scenario_profiles/";
		String[] onlyFolders = new File(dirPath).list();
		JSONArray arrProj = new JSONArray();
		JSONArray arrSubproj = new JSONArray();
		JSONObject objSSP = new JSONObject();
		for (int i = 0; i < onlyFolders.length; i++) {
			File file = new File(dirPath + "/" + onlyFolders[i]);
			if (file.isDirectory()) {
				String[] fileList = file.list();
				
				for (int j = 0; j < fileList.length; j++) {
			       
			       File sspFile = new File(dirPath + "/" + onlyFolders[i] + "/" + fileList[j]);
					if (sspFile.isDirectory()) {
						arrProj.add(onlyFolders[i]);
						arrSubproj.add(fileList[j]);					
					}
			       
			    }
				
			}
		}
		
		objSSP.put("PROJ_SSP_LIST", arrProj);
		objSSP.put("SUBPROJ_SSP_LIST", arrSubproj);
		return objSSP;
	}
	
	// Get subproject list from Scenario File Name
	public JSONObject getSubProjListSSP(String scnFileName) {
		String[] scnArr = scnFileName.split("/");
		String workPath = TestAssetUtility.getTAPath("cavisson", "system", scnArr[0], scnArr[1]);
		String dirPath = workPath + "scenario_profiles/" + scnArr[2];
		String[] fileList = new File(dirPath).list();
		JSONObject objSSP = new JSONObject();
		JSONArray arrSubproj = new JSONArray();
		for (int j = 0; j < fileList.length; j++) {		       
		       File sspFile = new File(dirPath + "/" + fileList[j]);
				if (sspFile.isDirectory()) {					
					arrSubproj.add(fileList[j]);					
				}		       
		    }
		objSSP.put("SUBPROJ_SSP_LIST", arrSubproj);
		return objSSP;
	}
	
	// Get Gen File List
	public JSONObject getGenFileNameList() {
		String genfolderPath = Config.getWorkPath() + "/etc/.netcloud/";
		String[] fileList = new File(genfolderPath).list();
		JSONObject objSSP = new JSONObject();
		JSONArray arrGenFiles = new JSONArray();
		for (int j = 0; j < fileList.length; j++) {		       
		 	if(fileList[j].endsWith(".dat"))
		 		arrGenFiles.add(fileList[j]);					       
		}
		objSSP.put("GEN_FILE_LIST", arrGenFiles);
		return objSSP;
	}
	
	//If SSP file not exists then create it otherwise skip it
	public void isSSPFileExist(String scnFileName) throws IOException {
		String[] scnArr = scnFileName.split("/");
		String workPath = TestAssetUtility.getTAPath("cavisson", "system", scnArr[0], scnArr[1]);		
		String dirPath = workPath + "scenario_profiles/" + scnArr[2];
		File fileObj = new File(dirPath);
		if(!fileObj.exists() && isInsideDir(workPath + "scenario_profiles", fileObj)) 
			fileObj.createNewFile();
	}
	
	
	/**
	 * The whole list lives in the first document the repository returns with no filter. null means
	 * the collection is empty.
	 */
	private JSONObject readNVSMDetailsFromMongo() {
		JSONArray arrCrudData = ddcrudRepository.find(NVSM_TEST_DETAILS_COLLECTION, null);
		if (arrCrudData.size() == 0) 
			return null;
		
		return (JSONObject)arrCrudData.get(0); 
	}
	/**
	 * With no document it inserts one. With a valid document it updates it by its $oid. A non-null
	 * document that fails isMongoJsonObjectPass is returned without any write. If the id cannot be
	 * read, getOID gives "-1" and a new document is inserted.
	 */
	private JSONObject addUpdateNVSMDetailsInMongo(JSONObject obj) {
		JSONObject currentData = readNVSMDetailsFromMongo();
		String id = "-1";

		if (isMongoJsonObjectPass(currentData) == false) {
			if (currentData != null)
				return currentData; /* It means the operation is failed so return */
		} else {
			id = getOID(currentData);
		}
		JSONObject statusObj;
		if (id.equals("-1")) { // add
			statusObj = ddcrudRepository.insert(NVSM_TEST_DETAILS_COLLECTION, obj.toString(), null);
		} else { // update
			statusObj = ddcrudRepository.update(NVSM_TEST_DETAILS_COLLECTION, id, obj.toString(), null);
		}
		return statusObj;
	}
	
	/**
	 * Expects {"_id":{"$oid":"..."}}. A missing or differently shaped id is logged and gives "-1".
	 */
	public static String getOID(JSONObject jsonObj) {
		String id = "-1";
		try {
			id = ((JSONObject) jsonObj.get("_id")).get("$oid").toString();
		} catch (Exception e) {
			Log.errorLog("TestDesignUtility", "getOID", "", "", "Exception in getOID(). May be DB down..... -" + e);
		}
		return id;
	}
	
	/**
	 * Fails on null, on a status field that is false, or on Status "FAIL". A status that is not a
	 * Boolean throws ClassCastException to the caller.
	 */
	private boolean isMongoJsonObjectPass(JSONObject jsonObj) {
		if (jsonObj == null)
			return false;

		if (jsonObj.get("status") != null) {
			boolean bool = (Boolean) jsonObj.get("status");
			if (bool == false) {
				return false;
			}
		}

		if (jsonObj.get("Status") != null && jsonObj.get("Status").equals("FAIL")) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false only on exception. The success text is appended even after EDIT reports a
	 * missing test, so errMsg can then hold both the error and "…ed successfully.".
	 */
	public boolean addUpdateNVSMDetails(JSONArray arrData, byte writingMode, StringBuffer errMsg, String testName, String state) {
		try {
			JSONObject monitorconfig = readNVSMDetailsFromMongo();
			JSONObject obj1 = null;
			JSONArray testArr;
			if (monitorconfig != null) {
				testArr = (JSONArray) monitorconfig.get("nvsm_details");
				if(testArr == null)
					testArr = new JSONArray();
			
			} else {
				testArr = new JSONArray();
			}

			if (writingMode == APPEND_MODE) {
				// APPEND keeps the stored entries and adds the new ones after them, without
				// checking names.
				testArr.addAll(arrData);
				JSONObject finalReport = new JSONObject();
				finalReport.put("nvsm_details", testArr);
				addUpdateNVSMDetailsInMongo(finalReport);
			} else if (writingMode == OVERWRITE_MODE) {
				JSONObject finalReport = new JSONObject();
				// OVERWRITE ignores the stored array and saves arrData as the complete list, so
				// entries not in arrData are dropped.
				finalReport.put("nvsm_details", arrData);
				addUpdateNVSMDetailsInMongo(finalReport);

			} else {
				// EDIT replaces the first stored entry named testName with arrData[0]. Its TaskId
				// is reconciled so that the scheduler matches the new schedule.
				boolean testFound = false;
				for (int i = 0; i < testArr.size(); i++) {
					obj1 = (JSONObject) testArr.get(i);
					if (obj1.get("TestName").toString().equals(testName)) {
						testFound = true;
						JSONObject changedObj = (JSONObject) arrData.get(0);
						// Run forever tests get no scheduled task, and lose the task they had
						if (changedObj.get("StartTime").toString().equals("Immediately") && changedObj.get("EndTime").toString().equals("Run Forever")) {
							if (Integer.parseInt(obj1.get("TaskId").toString()) != -1)
								nvsmTestSchObj.deleteTask(obj1);
							changedObj.put("TaskId", -1);
						} else if (Integer.parseInt(obj1.get("TaskId").toString()) == -1) {
							// A run forever entry had no task, so the scheduled one gets a new task
							changedObj.put("TaskId", nvsmTestSchObj.addTask(changedObj));
						} else {
			                             // Both schedules are timed, so the old id is kept and the
			                             // task is edited: stored TaskId 7 stays 7.
			                             changedObj.put("TaskId", Integer.parseInt(obj1.get("TaskId").toString()));
						     nvsmTestSchObj.editTask(changedObj);
						}
						testArr.set(i, changedObj);
						break;
					}
				}

				if (testFound) {
					JSONObject finalReport = new JSONObject();
					finalReport.put("nvsm_details", testArr);
					addUpdateNVSMDetailsInMongo(finalReport);
				} else {
					errMsg.append("ERROR - Test '" + testName + "' is already deleted or updated by other user.");
				}
			}

			errMsg.append("Test Details is " + state + "ed successfully.");
			return true;

		} catch (Exception e) {
			Log.errorLog(className, "addUpdateNVSMDetails", "", "", "Exception = " + e);
		}
		return false;
	}
	
	/**
	 * Returns the array held inside the read document, which callers change in place before
	 * writing it back. It never returns null, and a missing document, a missing field or an
	 * exception gives an empty array.
	 */
	public JSONArray getTestMgmtDataFromMongodb() {
		try {
			JSONObject monitorconfig = readNVSMDetailsFromMongo();

			if (monitorconfig != null) {
				JSONArray testArr = (JSONArray) monitorconfig.get("nvsm_details");
				if(testArr != null)
					return testArr;
			
			} 
						
		} catch (Exception e) {
			Log.errorLog(className, "getTestMgmtDataFromMongodb", "", "",
					"Exception = " + e);
		}
		return new JSONArray();
	}
	
	/**
	 * Finds active Script entries whose workspace script is newer than the test run copy, or has
	 * no copy there, and compiles each name once. It returns null when nothing needs compiling or
	 * nothing fails. Otherwise it disables the failing monitors and returns their names, the
	 * compile messages and status false.
	 */
	public JSONObject compileModifiedScriptsForSM() {
		try {
			JSONArray arrTestMonitor = getTestMgmtDataFromMongodb();
			
			 String projPath = "admin/system/default/default";
			 
			 String sRelativePath = Paths.get("workspace", "admin", "system", "cavisson", "default", "default", "scripts").toString();
			 String scriptsPath = Paths.get(Config.getWorkPath(), sRelativePath).toString();
			 // The copy used by the running test sits under
			 // logs/TR<trNumber>/scripts/default/default/scripts.
			 String testrunScriptsPath = Paths.get(Config.getWorkPath(), "logs", "TR" + trNumber, "scripts", "default", "default", "scripts").toString();
			 JSONObject obj;
			 ArrayList<String> arrNames = new ArrayList<>();
			 ArrayList<String> arrPath = new ArrayList<>();
			 String scriptName;
			for (int i = 0; i < arrTestMonitor.size(); i++) {
				obj = (JSONObject) arrTestMonitor.get(i);

				// Perform action only if monitor in running state
				if (obj.get("Active").toString().equals(ENABLE_STATUS)) {
					// and type script
					if (obj.get("type").toString().equals("Script")) {

						scriptName = obj.get("ScriptAndUrl").toString();

						// to avoid adding same script multiple time (two monitor using same script)
						if (arrNames.size() > 0 && arrNames.contains(scriptName)) {
							continue;
						}
						// The workspace script must exist. A NoSuchFileException is an IOException
						// and ends the whole method with null.
						FileTime lastModifiedTime = Files.readAttributes(Paths.get(scriptsPath, scriptName), BasicFileAttributes.class).lastModifiedTime();
						long topScriptModTime = lastModifiedTime.toMillis();
						try {
							FileTime lastModifiedTimeTR = Files.readAttributes(Paths.get(testrunScriptsPath, scriptName), BasicFileAttributes.class).lastModifiedTime();
							long TRScriptModTime = lastModifiedTimeTR.toMillis();
							// Only a strictly older run copy triggers compilation; equal times are
							// skipped.
							if (TRScriptModTime < topScriptModTime) {
								arrPath.add(projPath + "/" + scriptName);
								arrNames.add(scriptName);
							}
						} catch (Exception e) {
							// this exception if new added script in testrun folder not exist
							arrPath.add(projPath + "/" + scriptName);
							arrNames.add(scriptName);
							Log.debugLog(className, "compileModifiedScriptsForSM", "",
									"", "new added  scripts in monitor = " + scriptName);
						}
					}
					Log.debugLog(className, "compileModifiedScriptsForSM", "", "", "modified scripts list = " + arrNames +", pathlist = " + arrPath);
				}
			}
			
			// if modification timestamp is not updated then return
			if (arrNames.size() == 0) {
				return null;
			}
       
			
			CompileScriptPool compileScriptPool = new CompileScriptPool(arrNames ,arrPath);
			JSONObject objMessage =	compileScriptPool.doCompileInThreads();
			ArrayList<String> failedScriptList = compileScriptPool.getScriptWithErrorList();

			// No failed scripts, nothing to report
			if(failedScriptList == null || failedScriptList.size() == 0)
				return null;
			
			//send compilation failed message for monitor
			ArrayList<String> disabledMonitorList = disableMonitorWithErrors(arrTestMonitor, compileScriptPool.getScriptWithErrorList(), objMessage);
			JSONObject objReturnData = new JSONObject();
			objReturnData.put("errMonitor", disabledMonitorList);
			objReturnData.put("data", objMessage);
			objReturnData.put("status", false);
			
			return objReturnData;

		} catch (IOException e) {
			Log.stackTraceLog(className, "compileModifiedScriptsForSM", "", "", "Exception in method hence returning null :", e);
			return null;
		}		
		
	}
	
	/**
	 * Disables every Script entry whose script failed. message maps a script name to its error
	 * text, and updateMonStatusInMongo stores those entries as FAILED, NO and N.
	 */
	public ArrayList<String> disableMonitorWithErrors(JSONArray arrTestMonitor, ArrayList<String> failedScriptList, JSONObject message) {
		//If fails scipts are not there then simply return
		if(failedScriptList.size()==0)
			return null;
		
		// The puts below change only this array. The store is written per entry by
		// updateMonStatusInMongo, which reads its own copy. Two monitors using the same failed
		// script are both disabled. Returns null when the failure list is empty.
		ArrayList<String> alDisabledMonitors = new ArrayList<>();
		JSONObject obj;
		for (int i = 0; i < arrTestMonitor.size(); i++) {
			obj = (JSONObject) arrTestMonitor.get(i);
			if (obj.get("type").toString().equals("Script") && failedScriptList.contains(obj.get("ScriptAndUrl").toString())) {
				alDisabledMonitors.add((String) obj.get("TestName"));
				obj.put("Active", DISABLE_STATUS);
			    obj.put("Applied", NOT_APPLIED_STATUS);
			    updateMonStatusInMongo((String)obj.get("TestName"), FAILED, (String)message.get(obj.get("ScriptAndUrl").toString()) );
			}
		}
		
		Log.debugLog(className, "disableMonitorWithErrors", "", "", "updated synthetic monitor config = " + arrTestMonitor.toJSONString());
		return alDisabledMonitors;
	}

	/**
	 * A global save puts the same globalKeyData on every entry. A group save sets
	 * grpKeyData[data.keyword] to data.data on the listed monitors only. Active entries that were
	 * changed get Applied C, so they receive code 2 at the next deploy.
	 */
	public boolean saveGlobalAndDynamicKeyInMongo(boolean globalKeyword, ArrayList<String> monitorList, JSONObject data) {
		try {
			JSONArray arrTestMonitor = getTestMgmtDataFromMongodb();
			JSONObject obj;			
			for (int i = 0; i < arrTestMonitor.size(); i++) {
				obj = (JSONObject) arrTestMonitor.get(i);
				boolean saveKey=false;
				if(globalKeyword) {
					obj.put("globalKeyData", data);
					saveKey=true;
				}else {
					if(monitorList !=null && monitorList.contains(obj.get("TestName").toString())) {
						
						JSONObject groupKeyData = (JSONObject) obj.get("grpKeyData");
						
						if (groupKeyData == null)
							groupKeyData = new JSONObject();
						
						groupKeyData.put((String)data.get("keyword"), data.get("data"));						
						obj.put("grpKeyData", groupKeyData);
						saveKey=true;
					}
				}
				
				// Mark the monitor as Applied C, if Monitor active and Key is saved in Mongo
				if (saveKey && obj.get("Active").toString().equals(ENABLE_STATUS)) {
					obj.put("Applied", CHANGE_APPLIED_STATUS);
				}
			}
			
			StringBuffer errMsg = new StringBuffer();
			addUpdateNVSMDetails(arrTestMonitor, OVERWRITE_MODE, errMsg, null, "Update");
			
			return true;
		} catch (Exception e) {
			Log.stackTraceLog(className, "saveGlobalAndDynamicKeyInMongo", "", "", "Exception in method hence returning false:", e);
			return false;
		}
	}
	
	/**
	 * Returns the rows stored under the keyword in the named entry's grpKeyData as plain lists. An
	 * entry without that keyword throws into the catch and gives null. An empty row list lets the
	 * scan continue, and the result is null when no non-empty rows are found.
	 */
	public ArrayList<ArrayList<Object>> getKeywordRecordsFieldsFromMongo(String keyword, String name, JSONArray arrTestMonitor) {
		try {
			for (int i = 0; i < arrTestMonitor.size(); i++) {
				JSONObject	 obj = (JSONObject) arrTestMonitor.get(i);
			
				if (((String)obj.get("TestName")).equals(name)) {
					JSONObject groupKeyData = (JSONObject) obj.get("grpKeyData");
					if(groupKeyData != null) {
						
						JSONArray  gfscArr = (JSONArray) groupKeyData.get(keyword);
					   			    
						//Handling case where row should populated like it is saved
						ArrayList<ArrayList<Object>> rowList = new ArrayList<>();
					
						for (int k = 0; k < gfscArr.size(); k++) {
							ArrayList<Object> row = new ArrayList<>();
							JSONArray fscArrObj = (JSONArray) gfscArr.get(k);
							for (int cIndex = 0; cIndex < fscArrObj.size(); cIndex++) {
								row.add(fscArrObj.get(cIndex));
							}
							rowList.add(row);
						}
						if(rowList != null && rowList.size() != 0) 
							return rowList;
					}
				}
			}
		} catch (Exception e) {
			Log.stackTraceLog(className, "getKeywordRecordsFieldsFromMongo", "", "", "Exception in method hence returning null:", e);
		}
		return null;
	}
	
	/**
	 * Uses the entry's LightHouse value unless it is "0" and rbu.engine.mode is set. LightHouse
	 * "0" with mode "2" gives "2", and LightHouse "1" stays "1".
	 */
	public String getRBUExecutionMode(JSONObject obj) {
		String rbuExecMode = obj.get("LightHouse").toString();
		String key = Config.getValue("rbu.engine.mode");
		
		if(rbuExecMode.equals("0") && !key.equals("")) 
			rbuExecMode = key;  //update execution mode
		
		return rbuExecMode;
	}
	
	/**
	 * args[0] is the test run number and args[1] the user. The stored list is printed, and then
	 * the changed-script compile check runs.
	 */
	public static void main(String args[]) {
		TestDesignUtility testDesignObj = new TestDesignUtility(args[0], args[1]);
		JSONArray arr = testDesignObj.getTestMgmtDataFromMongodb();
		System.out.println("json : " +arr);
		testDesignObj.compileModifiedScriptsForSM();
	}
}
