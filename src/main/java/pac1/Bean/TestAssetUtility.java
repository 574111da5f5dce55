package pac1.Bean;

public class TestAssetUtility {

	/**
	 * The folder of a project and subproject in the workspace, ending with "/":
	 * $WORK_PATH/workspace/admin/<profile>/<workspace>/<project>/<subProject>/
	 */
	public static String getTAPath(String workspace, String profile, String project, String subProject) {
		return Config.getWorkPath() + "/workspace/admin/" + profile + "/" + workspace + "/" + project + "/" + subProject + "/";
	}
}
