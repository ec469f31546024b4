// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
// Finds the stored objects of the listener's type whose JSON fields equal every condition.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BmobQuery<T> {

	private Map<String, Object> where = new HashMap<String, Object>();
	private int limit = Integer.MAX_VALUE;

	public void addWhereEqualTo(String key, Object value) {
		where.put(key, value);
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void findObjects(Context context, FindListener<T> listener) {
		// The type argument of the caller's anonymous FindListener<T> subclass names the table.
		Type type = ((ParameterizedType) listener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];
		List<T> results = new ArrayList<T>();
		try {
			for (JsonObject object : BmobStore.list(context, (Class<?>) type)) {
				boolean match = results.size() < limit;
				for (Map.Entry<String, Object> entry : where.entrySet()) {
					match = match && BmobStore.GSON.toJsonTree(entry.getValue()).equals(object.get(entry.getKey()));
				}
				if (match) {
					results.add(BmobStore.GSON.<T>fromJson(object, type));
				}
			}
		} catch (IOException e) {
			listener.onError(-1, e.toString());
			return;
		}
		listener.onSuccess(results);
	}
}
