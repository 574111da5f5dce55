package pac1.Bean;

/**
 * The dashboard's keywords, set in the same config.properties.
 */
public class DashboardConfigProperties {

	public static String getKeyWordValue(String key, String defaultValue) {
		String value = Config.getValue(key);
		return value == null ? defaultValue : value;
	}
}
