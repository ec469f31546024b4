// Stand-in for the hosted Bmob back end, kept in stubs/: not the real SDK.
// The "cloud" lives in the app's private files (see BmobStore), so there is nothing to set up.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

	public static void initialize(Context context, String appKey) {
	}
}
