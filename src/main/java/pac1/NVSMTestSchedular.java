/*
 * Stores scheduler tasks in one JSON file under WORK_PATH. Each public method reads the whole
 * table, changes it in memory and rewrites the whole file. addTask takes its new id from the
 * LastTaskId counter. Edit, delete and enable/disable find the task by the monitor's TaskId; when
 * none matches, they only log and leave the file as it was.
 */
package pac1;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.Config;
import pac1.Bean.Log;

/**
 * The scheduler's task table, one task per scheduled monitor. It is kept in one JSON file in the
 * work folder, {"LastTaskId": n, "tasks": [...]}, so that every instance sees the same tasks.
 */
public class NVSMTestSchedular {
	private String className = "NVSMTestSchedular";
	private String TASK_FILE_NAME = "nvsm_scheduler_tasks.json";

	/**
	 * Stores a task for the monitor and returns its new id, which is greater than 0.
	 */
	public int addTask(JSONObject monitor) throws Exception {
		JSONObject taskTable = readTaskTable();
		// toString covers both number types: a fresh table holds an Integer, while a parsed file
		// holds a Long. On a missing file the first id is 0 + 1 = 1, and the counter never goes
		// down, so ids freed by deleteTask are not handed out again.
		int taskId = Integer.parseInt(taskTable.get("LastTaskId").toString()) + 1;
		taskTable.put("LastTaskId", taskId);
		((JSONArray) taskTable.get("tasks")).add(createTask(monitor, taskId));
		writeTaskTable(taskTable);
		Log.debugLogAlways(className, "addTask", "", "", "Task added. TaskId = " + taskId);
		return taskId;
	}

	/**
	 * Rewrites the task that has the monitor's TaskId from the monitor.
	 */
	public void editTask(JSONObject monitor) throws Exception {
		JSONObject taskTable = readTaskTable();
		JSONArray tasks = (JSONArray) taskTable.get("tasks");
		// The monitor must carry a numeric TaskId; a missing one makes getTaskId throw on
		// toString.
		int index = findTask(tasks, monitor, "editTask");
		if (index < 0) {
			return;
		}
		// The task keeps its id but every other field is rebuilt from the monitor, so Status
		// follows its current Active value.
		tasks.set(index, createTask(monitor, getTaskId(monitor)));
		writeTaskTable(taskTable);
	}

	public void deleteTask(JSONObject monitor) throws Exception {
		JSONObject taskTable = readTaskTable();
		JSONArray tasks = (JSONArray) taskTable.get("tasks");
		int index = findTask(tasks, monitor, "deleteTask");
		if (index < 0) {
			return;
		}
		// LastTaskId is left as it is, so the removed id stays used up.
		tasks.remove(index);
		writeTaskTable(taskTable);
	}

	/**
	 * status is "enabled" or "disabled".
	 */
	public void enableDisableTask(JSONObject monitor, String status) throws Exception {
		JSONObject taskTable = readTaskTable();
		JSONArray tasks = (JSONArray) taskTable.get("tasks");
		int index = findTask(tasks, monitor, "enableDisableTask");
		if (index < 0) {
			return;
		}
		((JSONObject) tasks.get(index)).put("Status", status);
		writeTaskTable(taskTable);
	}

	private JSONObject createTask(JSONObject monitor, int taskId) {
		JSONObject task = new JSONObject();
		task.put("TaskId", taskId);
		task.put("TestName", monitor.get("TestName"));
		task.put("StartTime", monitor.get("StartTime"));
		task.put("EndTime", monitor.get("EndTime"));
		task.put("Schedule", monitor.get("Schedule"));
		// Only the exact string "YES" enables a task; any other value, or null, gives "disabled".
		task.put("Status", "YES".equals(monitor.get("Active")) ? "enabled" : "disabled");
		return task;
	}

	private int getTaskId(JSONObject obj) {
		return Integer.parseInt(obj.get("TaskId").toString());
	}

	private int findTask(JSONArray tasks, JSONObject monitor, String methodName) {
		for (int i = 0; i < tasks.size(); i++) {
			if (getTaskId((JSONObject) tasks.get(i)) == getTaskId(monitor)) {
				return i;
			}
		}
		// methodName is the caller's name, so the log shows which operation found no task.
		Log.errorLog(className, methodName, "", "", "No task with TaskId = " + monitor.get("TaskId"));
		return -1;
	}

	private String getTaskFilePath() {
		return Config.getWorkPath() + "/" + TASK_FILE_NAME;
	}

	private JSONObject readTaskTable() throws Exception {
		// A missing file yields an empty table in memory; nothing is written until a change is
		// saved.
		if (!Files.exists(Paths.get(getTaskFilePath()))) {
			JSONObject taskTable = new JSONObject();
			taskTable.put("LastTaskId", 0);
			taskTable.put("tasks", new JSONArray());
			return taskTable;
		}
		return (JSONObject) new JSONParser().parse(new String(Files.readAllBytes(Paths.get(getTaskFilePath()))));
	}

	private void writeTaskTable(JSONObject taskTable) throws IOException {
		// FileOutputStream truncates the file, so the write replaces the whole table.
		try (FileOutputStream out = new FileOutputStream(getTaskFilePath())) {
			out.write(taskTable.toJSONString().getBytes());
		}
	}
}
