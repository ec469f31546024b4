// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
// The "cloud" is the folder files/bmob/ of the app's private files: one JSON file
// <table>/<objectId>.json per object (table "users" for BmobUser and its subclasses, else the
// class's simple name), uploaded files under files/<id>/<name>, the logged-in user's id in
// current_user.
package cn.bmob.v3;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BmobStore {

	static final Gson GSON = new Gson();

	public static File dir(Context context, String name) {
		File dir = new File(new File(context.getFilesDir(), "bmob"), name);
		dir.mkdirs();
		return dir;
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static File table(Context context, Class<?> type) {
		return dir(context, BmobUser.class.isAssignableFrom(type) ? "users" : type.getSimpleName());
	}

	static File file(Context context, Class<?> type, String objectId) {
		return new File(table(context, type), objectId + ".json");
	}

	static File currentUser(Context context) {
		return new File(dir(context, ""), "current_user");
	}

	static List<JsonObject> list(Context context, Class<?> type) throws IOException {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (File file : table(context, type).listFiles()) {
			list.add(JsonParser.parseString(read(file)).getAsJsonObject());
		}
		return list;
	}

	static String field(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
	}

	static String read(File file) throws IOException {
		byte[] bytes = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return new String(bytes, "UTF-8");
	}

	static void write(File file, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
