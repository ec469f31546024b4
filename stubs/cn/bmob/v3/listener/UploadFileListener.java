// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
package cn.bmob.v3.listener;

public abstract class UploadFileListener {

	public abstract void onSuccess();

	public void onProgress(Integer value) {
	}

	public abstract void onFailure(int code, String msg);
}
