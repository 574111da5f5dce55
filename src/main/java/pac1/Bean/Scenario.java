package pac1.Bean;

import java.util.Vector;

public class Scenario {

	/**
	 * The failure message for the page: a red badge, then the lines joined by <br>.
	 */
	public StringBuffer getFormattedTestRunMsg(Vector<String> lines, String module) {
		StringBuffer msg = new StringBuffer("<span class='btn btn-xs btn-danger m-right'><i class ='fa fa-times'></i></span> ");
		msg.append(String.join("<br>", lines));
		return msg;
	}
}
