// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
// An object is stored as JSON in the app's private files (see BmobStore).
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.SaveListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BmobObject {

	private String objectId;
	String createdAt;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void save(Context context, SaveListener listener) {
		objectId = BmobStore.newId();
		createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			BmobStore.write(BmobStore.file(context, getClass(), objectId), BmobStore.GSON.toJson(this));
		} catch (IOException e) {
			listener.onFailure(-1, e.toString());
			return;
		}
		listener.onSuccess();
	}

	public void delete(Context context) {
		BmobStore.file(context, getClass(), objectId).delete();
	}
}
