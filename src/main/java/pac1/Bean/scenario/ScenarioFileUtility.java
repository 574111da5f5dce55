package pac1.Bean.scenario;

import java.io.File;

public class ScenarioFileUtility {

	/**
	 * The scenario's conf file in the scenarios folder, or "" when there is none.
	 */
	public String getScenarioConfPath(String scenariosDir, String scenarioName) {
		String path = scenariosDir + scenarioName + ".conf";
		return new File(path).isFile() ? path : "";
	}
}
