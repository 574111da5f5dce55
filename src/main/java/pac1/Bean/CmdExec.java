package pac1.Bean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Runs a command found on PATH, as the current user and without a shell. The argument string is
 * split on white space, and stdout and stderr are read together.
 */
public class CmdExec {
	private String className = "CmdExec";

	/**
	 * The output lines, or null when the command cannot be run.
	 */
	public Vector<String> getResultByCommand(String cmd, String args, int type, String user, String role) {
		Vector<String> out = new Vector<String>();
		if (run(out, cmd, args) < 0) {
			return null;
		}
		return out;
	}

	/**
	 * Fills out with the output lines; true when the command exits with 0.
	 */
	public boolean getResultByCommand(Vector<String> out, String cmd, String args, int type, String user, String x, String role) {
		return run(out, cmd, args) == 0;
	}

	private int run(Vector<String> out, String cmd, String args) {
		List<String> command = new ArrayList<String>();
		command.add(cmd);
		if (args != null && !args.trim().equals("")) {
			command.addAll(Arrays.asList(args.trim().split("\\s+")));
		}
		Log.debugLogAlways(className, "run", "", "", "command = " + command);
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					out.add(line);
				}
			}
			return process.waitFor();
		} catch (IOException | InterruptedException e) {
			Log.errorLog(className, "run", "", "", "Cannot run " + cmd + ". " + e);
			return -1;
		}
	}
}
