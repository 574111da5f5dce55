/*
 * Stand-in for the config store client and its document database, which cannot be had here.
 * A small document store: each collection is one JSON file, $WORK_PATH/configdb/<collection>.json,
 * holding an array of documents, each with "_id": {"$oid": id}.
 */
package com.cavisson.configdb.crudFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import pac1.Bean.Config;
import pac1.Bean.Log;

public class CrudRepository {
	private String className = "CrudRepository";

	/**
	 * All documents of the collection; the query is not used.
	 */
	public JSONArray find(String collection, JSONObject query) {
		try {
			return readCollection(collection);
		} catch (IOException | ParseException e) {
			Log.errorLog(className, "find", "", "", "Cannot read " + collection + ". " + e);
			return new JSONArray();
		}
	}

	public synchronized JSONObject insert(String collection, String json, JSONObject options) {
		try {
			JSONArray documents = readCollection(collection);
			JSONObject document = (JSONObject) new JSONParser().parse(json);
			JSONObject id = new JSONObject();
			id.put("$oid", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
			document.put("_id", id);
			documents.add(document);
			writeCollection(collection, documents);
			return getStatus(true, id, "");
		} catch (IOException | ParseException e) {
			return getStatus(false, null, e.toString());
		}
	}

	/**
	 * Replaces the document that has this id, keeping the id.
	 */
	public synchronized JSONObject update(String collection, String id, String json, JSONObject options) {
		try {
			JSONArray documents = readCollection(collection);
			for (int i = 0; i < documents.size(); i++) {
				JSONObject documentId = (JSONObject) ((JSONObject) documents.get(i)).get("_id");
				if (documentId.get("$oid").equals(id)) {
					JSONObject document = (JSONObject) new JSONParser().parse(json);
					document.put("_id", documentId);
					documents.set(i, document);
					writeCollection(collection, documents);
					return getStatus(true, documentId, "");
				}
			}
			return getStatus(false, null, "No document with _id " + id + " in " + collection + ".");
		} catch (IOException | ParseException e) {
			return getStatus(false, null, e.toString());
		}
	}

	private JSONObject getStatus(boolean status, JSONObject id, String error) {
		JSONObject statusObj = new JSONObject();
		statusObj.put("status", status);
		if (status) {
			statusObj.put("_id", id);
		} else {
			statusObj.put("error", error);
			Log.errorLog(className, "getStatus", "", "", error);
		}
		return statusObj;
	}

	private File getCollectionFile(String collection) {
		return new File(Config.getWorkPath() + "/configdb/" + collection + ".json");
	}

	private JSONArray readCollection(String collection) throws IOException, ParseException {
		File file = getCollectionFile(collection);
		if (!file.exists()) {
			return new JSONArray();
		}
		return (JSONArray) new JSONParser().parse(new String(Files.readAllBytes(file.toPath())));
	}

	private void writeCollection(String collection, JSONArray documents) throws IOException {
		File file = getCollectionFile(collection);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(documents.toJSONString().getBytes());
		}
	}
}
