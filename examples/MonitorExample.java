/*
 * Prepares the folders and base scenario conf that TestDesignUtility expects under WORK_PATH, then
 * adds two monitors, disables one and applies them to default/default/MyScen. It prints the
 * messages, status codes, stored monitors, the generated monitor file and the activity log. A
 * single errMsg buffer collects the messages from all three calls, so they are printed together.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.TestDesignUtility;
import pac1.Bean.Config;
import pac1.Bean.FileBean;
import pac1.Bean.TestAssetUtility;

/**
 * README's example: prepares a small work folder as an install has it, adds two monitors,
 * disables one, applies them to the scenario default/default/MyScen and prints the results.
 */
public class MonitorExample {

	public static void main(String[] args) throws Exception {
		// getTAPath ends with "/", so appending "scenarios/" gives the folder that holds
		// MyScen.conf and the generated monitor files.
		String scenarios = TestAssetUtility.getTAPath("cavisson", "system", "default", "default") + "scenarios/";
		// webapps/logs/TR1 is the test-run folder that FileBean type "2" and the runtime lock
		// resolve to for run "1".
		Files.createDirectories(Paths.get(Config.getWorkPath(), "webapps", "logs", "TR1"));
		Files.createDirectories(Paths.get(scenarios, "MyScen"));
		Files.write(Paths.get(scenarios, "MyScen.conf"), "SCENARIO_SETTINGS_PROFILE default/default/nvsm.ssp\n".getBytes());

		TestDesignUtility utility = new TestDesignUtility("1", "admin");
		StringBuffer errMsg = new StringBuffer();
		utility.addTestMgmtData((JSONArray) new JSONParser().parse("[{\"TestName\": \"Login\", \"type\": \"Script\", \"ScriptAndUrl\": \"Login\","
				+ " \"Generators\": \"gen1;gen2\", \"ProfileDesc\": \"Mobile\", \"BrowserType\": \"chrome\", \"LightHouse\": \"0\","
				+ " \"Schedule\": \"Every 5 Minute\", \"StartTime\": \"Immediately\", \"EndTime\": \"Run Forever\", \"Active\": \"YES\", \"Applied\": \"N\"},"
				+ " {\"TestName\": \"Home Page\", \"type\": \"Url\", \"ScriptAndUrl\": \"http://localhost/\", \"Generators\": \"\","
				+ " \"ProfileDesc\": \"Desktop\", \"BrowserType\": \"firefox\", \"LightHouse\": \"1\", \"Schedule\": \"Every 1 Hour\","
				+ " \"StartTime\": \"12/16/2026 10:00:00\", \"EndTime\": \"12/31/2026 10:00:00\", \"Active\": \"YES\", \"Applied\": \"N\"}]"), errMsg);
		// Home Page is disabled before the apply, so ScenarioFileTest's expectations for inactive
		// monitors apply: it gets no monitor file and no status code.
		utility.updateEnableDisableState("Home Page", "NO", errMsg);
		JSONObject statusCodes = new JSONObject(utility.applyKeywordsInScenarioFile(new FileBean("0", "admin"), "default/default/MyScen", errMsg,
				TestAssetUtility.getTAPath("cavisson", "system", "default", "default"), "cavisson", null));

		System.out.println("Messages: " + errMsg);
		System.out.println("Status codes: " + statusCodes);
		System.out.println("Stored monitors:");
		for (Object monitor : utility.getTestMgmtDataFromMongodb())
			System.out.println("  " + monitor);
		System.out.println("Monitor scenario file .Login_nvsm_monitor.conf:");
		// Only Login's file is read, because the disabled Home Page gets none; readAllLines throws
		// if the apply did not write it.
		for (String line : Files.readAllLines(Paths.get(scenarios, ".Login_nvsm_monitor.conf")))
			System.out.println("  " + line);
		System.out.println("Activity log:");
		for (Object entry : utility.getActivityLogData())
			System.out.println("  " + entry);
	}
}
