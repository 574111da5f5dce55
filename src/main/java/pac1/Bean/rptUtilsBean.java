package pac1.Bean;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.regex.Pattern;

public class rptUtilsBean {
	private static String className = "rptUtilsBean";

	/**
	 * The lines of the file, or null when it cannot be read.
	 */
	public static Vector<String> readFileInVector(String filePath) {
		try {
			return new Vector<String>(Files.readAllLines(Paths.get(filePath)));
		} catch (IOException e) {
			Log.errorLog(className, "readFileInVector", "", "", "Cannot read " + filePath + ". " + e);
			return null;
		}
	}

	/**
	 * Splits on the delimiter as plain text, keeping empty fields.
	 */
	public static String[] split(String text, String delimiter) {
		return text.split(Pattern.quote(delimiter), -1);
	}
}
