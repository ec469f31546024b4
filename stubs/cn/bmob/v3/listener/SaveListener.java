// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
package cn.bmob.v3.listener;

public abstract class SaveListener {

	public abstract void onSuccess();

	public abstract void onFailure(int code, String msg);
}
