package pac1.Bean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The install's settings: the work folder named by WORK_PATH, and $WORK_PATH/config.properties.
 */
public class Config {
	private static String className = "Config";

	public static String getWorkPath() {
		String workPath = System.getenv("WORK_PATH");
		if (workPath == null) {
			Log.errorLog(className, "getWorkPath", "", "", "WORK_PATH is not set.");
			return "";
		}
		return workPath.endsWith("/") ? workPath.substring(0, workPath.length() - 1) : workPath;
	}

	/**
	 * Read anew on each call, so a changed setting is seen at once. null when the key is not set.
	 */
	public static String getValue(String key) {
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(getWorkPath() + "/config.properties")) {
			prop.load(in);
		} catch (IOException e) {
			Log.errorLog(className, "getValue", "", "", "Cannot read config.properties. " + e);
		}
		return prop.getProperty(key);
	}
}
