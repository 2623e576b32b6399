// Stands in for the app's API server's database: in-memory tables of JSON rows, seeded from stubs/api/seed.json,
// and the SMS codes that the server "sends" (printed on stdout, the SMS gateway's part).
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	/** phone -> last code sent, and the time (ms) it was sent. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, Long> smsTimes = new HashMap<String, Long>();
	private long lastId = 1000;
	private final Random random = new Random();

	public Store(String seedFile) throws IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		for (String name : seed.keySet()) {
			for (Object row : seed.getJSONArray(name)) {
				JSONObject r = (JSONObject) row;
				table(name).add(r);
				if (r.get("id") != null)
					lastId = Math.max(lastId, r.getLongValue("id"));
			}
		}
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JSONObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** The first row whose key has the value (compared as text, so 7 finds "7"), or null. */
	public synchronized JSONObject find(String table, String key, Object value) {
		for (JSONObject row : table(table)) {
			if (row.get(key) != null && String.valueOf(row.get(key)).equals(String.valueOf(value)))
				return row;
		}
		return null;
	}

	public synchronized long nextId() {
		return ++lastId;
	}

	public synchronized JSONObject insert(String table, JSONObject row) {
		if (row.get("id") == null)
			row.put("id", nextId());
		table(table).add(row);
		return row;
	}

	/** Makes a 6-digit code for the phone, keeps it with its time, and "sends" it by printing it. */
	public synchronized String sendCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		smsTimes.put(phone, System.currentTimeMillis());
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}
}
