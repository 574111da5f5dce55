/*
 * Test fixtures shared by the pac1 tests: reset wipes and rebuilds the work folder, and the path
 * constants are computed once at class load from Config.getWorkPath and
 * TestAssetUtility.getTAPath. monitor, array and tsStatus build the JSON documents, add stores
 * monitors through TestDesignUtility and stored finds one again by TestName. runCommand runs a
 * command through CmdExec without keeping its result.
 */
package pac1;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import pac1.Bean.CmdExec;
import pac1.Bean.Config;
import pac1.Bean.TestAssetUtility;

/**
 * Lays out the work folder that Surefire names in WORK_PATH, as an install has it: the settings,
 * test run 1's folder and the scenario default/default/MyScen with its own folder.
 */
class WorkFolder {
	static final String SCENARIO = "default/default/MyScen";
	static final String TA_PATH = TestAssetUtility.getTAPath("cavisson", "system", "default", "default");
	static final Path SCENARIOS = Paths.get(TA_PATH, "scenarios");
	static final Path TR1 = Paths.get(Config.getWorkPath(), "webapps", "logs", "TR1");

	static void reset() throws IOException {
		Path work = Paths.get(Config.getWorkPath());
		if (Files.exists(work)) {
			try (Stream<Path> paths = Files.walk(work)) {
				// Deepest paths first, so files and subfolders go before their folder; File.delete
				// cannot remove a non-empty folder, and its false result is ignored.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(TR1);
		Files.createDirectories(SCENARIOS.resolve("MyScen"));
		// The source path is relative, so it resolves against the JVM's working directory;
		// Files.copy would throw if the target existed, which the wipe above prevents.
		Files.copy(Paths.get("config.properties"), work.resolve("config.properties"));
		Files.write(SCENARIOS.resolve("MyScen.conf"), "SCENARIO_SETTINGS_PROFILE default/default/nvsm.ssp\n".getBytes());
	}

	static JSONObject monitor(String name, String type, String generators, String startTime, String endTime, String active, String applied) {
		JSONObject obj = new JSONObject();
		obj.put("TestName", name);
		obj.put("type", type);
		obj.put("ScriptAndUrl", type.equals("Script") ? name.replace(' ', '_') : "http://localhost/" + name);
		obj.put("Generators", generators);
		obj.put("ProfileDesc", "Mobile");
		obj.put("BrowserType", "chrome");
		obj.put("LightHouse", "0");
		obj.put("Schedule", "Every 5 Minute");
		obj.put("StartTime", startTime);
		obj.put("EndTime", endTime);
		obj.put("Active", active);
		obj.put("Applied", applied);
		return obj;
	}

	/**
	 * The usual script monitor: generator gen1, starting immediately and running forever.
	 */
	static JSONObject monitor(String name, String active, String applied) {
		return monitor(name, "Script", "gen1", "Immediately", "Run Forever", active, applied);
	}

	static JSONArray array(Object... objects) {
		JSONArray arr = new JSONArray();
		for (Object obj : objects)
			arr.add(obj);
		return arr;
	}

	/**
	 * Puts an int; once stored and read back it comes out as a Long.
	 */
	static JSONObject tsStatus(int status) {
		JSONObject ts = new JSONObject();
		ts.put("ts_status", status);
		return ts;
	}

	/** Adds the monitors through TestDesignUtility, as the pages do. */
	static TestDesignUtility add(JSONObject... monitors) {
		TestDesignUtility utility = new TestDesignUtility("1", "admin");
		// The StringBuffer passed in is not read afterwards here.
		utility.addTestMgmtData(array((Object[]) monitors), new StringBuffer());
		return utility;
	}

	static JSONObject stored(String name) {
		// Reads the store afresh on each call and returns the first document whose TestName
		// matches, or null if none does.
		for (Object obj : new TestDesignUtility("1", "admin").getTestMgmtDataFromMongodb())
			if (((JSONObject) obj).get("TestName").equals(name))
				return (JSONObject) obj;
		return null;
	}

	/** The lines of the file that start with keyword and a space. */
	static List<String> lines(Path file, String keyword) throws IOException {
		// Requiring the space after keyword keeps "SCENARIO" from matching a
		// "SCENARIO_SETTINGS_PROFILE ..." line, while "SCENARIO_SETTINGS_PROFILE" does match it.
		return Files.readAllLines(file).stream().filter(line -> line.startsWith(keyword + " ")).toList();
	}

	static void runCommand(String cmd, String args) {
		new CmdExec().getResultByCommand(cmd, args, 0, "admin", null);
	}
}
