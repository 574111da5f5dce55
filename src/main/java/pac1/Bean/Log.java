/*
 * Prints each call as one stderr line, "LEVEL Class.method: msg", with newlines in msg turned into
 * spaces. debugLog and debugLogAlways behave the same, and stackTraceLog appends the exception's
 * toString rather than a stack trace.
 */
package pac1.Bean;

/**
 * The product's log: one line a call on stderr. The two middle strings are not used.
 */
public class Log {

	public static void debugLog(String className, String methodName, String s1, String s2, String msg) {
		write("DEBUG", className, methodName, msg);
	}

	public static void debugLogAlways(String className, String methodName, String s1, String s2, String msg) {
		write("DEBUG", className, methodName, msg);
	}

	public static void errorLog(String className, String methodName, String s1, String s2, String msg) {
		write("ERROR", className, methodName, msg);
	}

	public static void stackTraceLog(String className, String methodName, String s1, String s2, String msg, Throwable e) {
		write("ERROR", className, methodName, msg + " " + e);
	}

	private static void write(String level, String className, String methodName, String msg) {
		// String.valueOf prints a null msg as "null" instead of throwing.
		System.err.println(level + " " + className + "." + methodName + ": " + String.valueOf(msg).replace('\n', ' '));
	}
}
