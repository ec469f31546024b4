// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
// Uploading copies the file to files/bmob/files/<id>/<name> in the app's private files; its URL
// is the file: URL of that copy. Only Strings are kept, so Gson can store the objects holding it.
package cn.bmob.v3.datatype;

import android.content.Context;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BmobFile {

	private String filename;
	private String path;
	private String url;

	public BmobFile(File file) {
		filename = file.getName();
		path = file.getAbsolutePath();
	}

	public String getFilename() {
		return filename;
	}

	public String getFileUrl(Context context) {
		return url;
	}

	public void uploadblock(Context context, UploadFileListener listener) {
		File copy = new File(BmobStore.dir(context, "files/" + BmobStore.newId()), filename);
		long total = new File(path).length();
		long done = 0;
		try {
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(copy);
			try {
				listener.onProgress(0);
				byte[] buff = new byte[8192];
				int hasRead;
				while ((hasRead = in.read(buff)) != -1) {
					out.write(buff, 0, hasRead);
					done += hasRead;
					listener.onProgress((int) (done * 100 / total));
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			listener.onFailure(-1, e.toString());
			return;
		}
		url = copy.toURI().toString();
		listener.onSuccess();
	}
}
