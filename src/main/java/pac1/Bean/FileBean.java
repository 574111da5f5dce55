package pac1.Bean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Reads and writes scenario files. A line is "KEYWORD record"; in Properties a keyword maps to its
 * records joined by "|". Each scenario name has its conf file and one working copy, shared by
 * every FileBean, which copyHottoConf writes back to the conf.
 * Type "0" names "<project>/<subProject>/<scenario>" in the workspace; type "2" names
 * "TestRun/<n>/<scenario>" in the test run's folder.
 */
public class FileBean {
	private String className = "FileBean";
	private String type;

	public FileBean(String type, String userName) {
		this.type = type;
	}

	public FileBean(String type, String userName, int id) {
		this(type, userName);
	}

	public FileBean(String type, String userName, int id, String osUser, String role) {
		this(type, userName);
	}

	private String getConfPath(String scnName) {
		String[] scnArr = scnName.trim().split("/");
		String name = scnArr[2].endsWith(".conf") ? scnArr[2] : scnArr[2] + ".conf";
		if (type.equals("2")) {
			return Config.getWorkPath() + "/webapps/logs/TR" + scnArr[1] + "/" + name;
		}
		return TestAssetUtility.getTAPath("cavisson", "system", scnArr[0], scnArr[1]) + "scenarios/" + name;
	}

	// The working copy lives outside the scenarios folders, one per type and name
	private File getHotFile(String scnName) {
		return new File(Config.getWorkPath() + "/.hot_files/" + type + "/" + scnName.trim().replace("/", "%"));
	}

	public void createTempFiles(String filePath, String scnName) {
		try {
			File hotFile = getHotFile(scnName);
			hotFile.getParentFile().mkdirs();
			if (new File(filePath).isFile()) {
				Files.copy(Paths.get(filePath), hotFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				Files.write(hotFile.toPath(), new byte[0]);
			}
		} catch (IOException e) {
			Log.stackTraceLog(className, "createTempFiles", "", "", "Exception in creating working copy of " + scnName, e);
		}
	}

	/**
	 * Reads the working copy, else the conf file. A missing file gives empty Properties; null when
	 * reading fails.
	 */
	public Properties getKeyValues(String scnName, StringBuffer errMsg) {
		Properties prop = new Properties();
		File file = getHotFile(scnName);
		if (!file.exists()) {
			file = new File(getConfPath(scnName));
		}
		if (!file.exists()) {
			return prop;
		}
		try {
			for (String line : Files.readAllLines(file.toPath())) {
				line = line.trim();
				if (line.equals("") || line.startsWith("#")) {
					continue;
				}
				String[] keyRecord = line.split("\\s+", 2);
				addKeywordRecord(prop, keyRecord[0], keyRecord.length > 1 ? keyRecord[1] : "");
			}
			return prop;
		} catch (IOException e) {
			errMsg.append("ERROR - Cannot read scenario " + scnName + ".");
			Log.stackTraceLog(className, "getKeyValues", "", "", "Exception in reading " + file, e);
			return null;
		}
	}

	public void updateKeyValue(Properties prop, String scnName) {
		try {
			File hotFile = getHotFile(scnName);
			hotFile.getParentFile().mkdirs();
			writeKeyValues(prop, hotFile);
		} catch (IOException e) {
			Log.stackTraceLog(className, "updateKeyValue", "", "", "Exception in writing working copy of " + scnName, e);
		}
	}

	/**
	 * The conf file is rewritten in place, so the hard links to it stay joined.
	 */
	public void copyHottoConf(String scnName) {
		File hotFile = getHotFile(scnName);
		if (!hotFile.exists()) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(getConfPath(scnName))) {
			out.write(Files.readAllBytes(hotFile.toPath()));
		} catch (IOException e) {
			Log.stackTraceLog(className, "copyHottoConf", "", "", "Exception in saving " + scnName, e);
		}
	}

	// One line per record, keywords in sorted order
	private void writeKeyValues(Properties prop, File file) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String key : new TreeSet<String>(prop.stringPropertyNames())) {
			for (String record : getRecords(prop, key)) {
				text.append(key).append(" ").append(record).append("\n");
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.toString().getBytes());
		}
	}

	private List<String> getRecords(Properties prop, String keyword) {
		List<String> records = new ArrayList<String>();
		String value = prop.getProperty(keyword);
		if (value != null) {
			for (String record : value.split("\\|")) {
				records.add(record);
			}
		}
		return records;
	}

	private void setRecords(Properties prop, String keyword, List<String> records) {
		if (records.isEmpty()) {
			prop.remove(keyword);
		} else {
			prop.setProperty(keyword, String.join("|", records));
		}
	}

	public void clearKeywordValue(Properties prop, String keyword) {
		prop.remove(keyword);
	}

	public void addKeywordRecord(Properties prop, String keyword, String record) {
		List<String> records = getRecords(prop, keyword);
		records.add(record);
		setRecords(prop, keyword, records);
	}

	public void addKeywordRecord(Properties prop, String keyword, String prefix, String record) {
		addKeywordRecord(prop, keyword, prefix.equals("") ? record : prefix + " " + record);
	}

	// A group is a monitor name with its spaces turned to dots, as SGRP is written
	private String getGroupName(String name) {
		return name.replaceAll(" ", ".");
	}

	/**
	 * Replaces the record of the group, the one whose first field is it, or appends it.
	 */
	public void updateGroupBasedKeywordFields(Properties prop, String keyword, String fields, String name) {
		String group = getGroupName(name);
		String newRecord = (group + " " + fields.trim()).trim();
		List<String> records = getRecords(prop, keyword);
		boolean found = false;
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).trim().split("\\s+")[0].equals(group)) {
				records.set(i, newRecord);
				found = true;
			}
		}
		if (!found) {
			records.add(newRecord);
		}
		setRecords(prop, keyword, records);
	}

	/**
	 * Removes the records whose field at index is the group.
	 */
	public void deleteKeywordRecords(Properties prop, String keyword, String index, String name) {
		int fieldIndex = Integer.parseInt(index);
		List<String> records = getRecords(prop, keyword);
		records.removeIf(record -> {
			String[] fields = record.trim().split("\\s+");
			return fields.length > fieldIndex && fields[fieldIndex].equals(getGroupName(name));
		});
		setRecords(prop, keyword, records);
	}

	/**
	 * A lock on the test run's lock file; null when the run's folder is missing or the lock is held.
	 */
	public FileLock getLockForRuntimeChanges(String testRunNum) {
		File trDir = new File(Config.getWorkPath() + "/webapps/logs/TR" + testRunNum);
		if (!trDir.isDirectory()) {
			Log.errorLog(className, "getLockForRuntimeChanges", "", "", "No test run folder " + trDir);
			return null;
		}
		try {
			return new RandomAccessFile(new File(trDir, ".runtime_changes.lock"), "rw").getChannel().tryLock();
		} catch (IOException | OverlappingFileLockException e) {
			Log.errorLog(className, "getLockForRuntimeChanges", "", "", "Lock is held. " + e);
			return null;
		}
	}

	/**
	 * Saves prop as the conf file of origScnName, where the running test reads it.
	 */
	public void okHandler(Properties prop, String scnName, String origScnName, StringBuffer errMsg) {
		try {
			writeKeyValues(prop, new File(getConfPath(origScnName)));
		} catch (IOException e) {
			errMsg.append("ERROR - Cannot save scenario " + origScnName + ".");
			Log.stackTraceLog(className, "okHandler", "", "", "Exception in saving " + origScnName, e);
		}
	}
}
