// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
// Users are stored in the "users" table; the logged-in user's id is kept in files/bmob/current_user.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

public class BmobUser extends BmobObject {

	private String username;
	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void signUp(Context context, SaveListener listener) {
		try {
			if (find(context) != null) {
				listener.onFailure(-1, "username '" + username + "' already taken.");
				return;
			}
		} catch (IOException e) {
			listener.onFailure(-1, e.toString());
			return;
		}
		save(context, listener);
	}

	public void login(Context context, SaveListener listener) {
		try {
			JsonObject user = find(context);
			if (user == null || !password.equals(BmobStore.field(user, "password"))) {
				listener.onFailure(-1, "username or password incorrect.");
				return;
			}
			setObjectId(BmobStore.field(user, "objectId"));
			createdAt = BmobStore.field(user, "createdAt");
			BmobStore.write(BmobStore.currentUser(context), getObjectId());
		} catch (IOException e) {
			listener.onFailure(-1, e.toString());
			return;
		}
		listener.onSuccess();
	}

	public static BmobUser getCurrentUser(Context context) {
		JsonObject user = current(context);
		return user == null ? null : BmobStore.GSON.fromJson(user, BmobUser.class);
	}

	public static Object getObjectByKey(Context context, String key) {
		JsonObject user = current(context);
		return user == null ? null : BmobStore.field(user, key);
	}

	public static void logOut(Context context) {
		BmobStore.currentUser(context).delete();
	}

	private JsonObject find(Context context) throws IOException {
		for (JsonObject user : BmobStore.list(context, BmobUser.class)) {
			if (username.equals(BmobStore.field(user, "username"))) {
				return user;
			}
		}
		return null;
	}

	private static JsonObject current(Context context) {
		try {
			String objectId = BmobStore.read(BmobStore.currentUser(context));
			return JsonParser.parseString(BmobStore.read(BmobStore.file(context, BmobUser.class, objectId)))
					.getAsJsonObject();
		} catch (IOException e) {
			return null;
		}
	}
}
