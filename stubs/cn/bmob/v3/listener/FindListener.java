// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
package cn.bmob.v3.listener;

import java.util.List;

public abstract class FindListener<T> {

	public abstract void onSuccess(List<T> results);

	public abstract void onError(int code, String msg);
}
