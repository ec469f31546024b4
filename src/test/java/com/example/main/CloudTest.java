/*
 * Runs the app's cloud features end to end on the Bmob library as this test setup configures it:
 * registering, logging in and out, uploading from the category lists, and the cloud screen's
 * listing, download, delete and refresh. BmobStore.dir returns the folders where stored users,
 * file objects and files live, so tests read them, rewrite them, or put a plain file where a
 * folder belongs to make storage fail. Image loads and transfers run off the main thread, so each
 * step waits with waitFor or drain before it asserts. Local HTTP servers that cut a response short
 * exercise the head-image and thumbnail downloads. Users and uploads are created directly through
 * User and UpLoadFilesHelper whenever the UI path is not the subject.
 */
package com.example.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobStore;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.SaveListener;

import com.example.aaafilebroswer.R;
import com.example.adapter.CloudExpandAdapter;
import com.example.cloud.FileObject;
import com.example.cloud.UpLoadFilesHelper;
import com.example.cloud.User;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;

/** The cloud features on the stand-in back end: register, login, upload, the cloud screen, log out. */
public class CloudTest extends AppTest {

	/**
	 * Register from the login screen. Picking a head image shows a smaller preview, and the second
	 * click on the same button uploads it while its text reports progress. Sign-up is refused
	 * without a nickname. Once it succeeds, the account name is returned to the login screen and
	 * the stored head image is smaller than the one picked. A second account whose head upload
	 * failed is still saved, without a head image.
	 */
	@Test
	public void registerFromLoginNeedsANicknameSignsUpWithACompressedHeadImageReturnsTheName() throws Exception {
		// the media store's row for the image the user picks: its DATA column names the file
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
		Uri picked = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = app().getContentResolver().query(picked, null, null, null, null);
		row.moveToFirst();
		// The PNG is written under the file name the media store gave the row, so resolving the
		// picked URI finds a real 400x300 image.
		png("DCIM/" + new File(row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA))).getName(),
				400, 300);
		loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
		login.findViewById(R.id.load_regist_btn).performClick();
		// The intent is kept so that RegisterActivity's result can later be fed back to this same
		// request.
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		Button choose = (Button) register.findViewById(R.id.register_choose_head_img);
		choose.performClick();
		Intent pick = shadowOf(register).getNextStartedActivityForResult().intent;
		// Answers the picker with the inserted media store row, just as a gallery would.
		shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		final ImageView head = (ImageView) register.findViewById(R.id.register_head_image);
		// The preview shows a copy 200 pixels wide, half the width of the picked picture.
		waitFor(() -> width(head) == 200);
		final List<String> shown = new ArrayList<String>();
		// The button's text is recorded from here on, because during the upload it reports
		// progress.
		choose.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// With a picture already chosen, the same button now uploads it instead of opening the
		// picker.
		choose.performClick();
		idle();
		// The first two texts announce the upload and 0 %, and the last two are 100 % and done.
		// Any steps in between are not checked.
		assertEquals(Arrays.asList("正在上传..", "上传进度  : 0 % "), shown.subList(0, 2));
		assertEquals(Arrays.asList("上传进度  : 100 % ", "上传完成"), shown.subList(shown.size() - 2, shown.size()));

		account(register, "me@mail.com");
		type(register, R.id.register_password_text_1, "secret");
		type(register, R.id.register_password_text_2, "secret");
		register.findViewById(R.id.register_summit_btn).performClick();
		idle();
		// The missing-nickname toast appears and no user file was written.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertEquals(0, BmobStore.dir(app(), "users").list().length);
		type(register, R.id.register_honey_name_text, "小明");
		register.findViewById(R.id.register_summit_btn).performClick();
		idle();
		assertTrue(register.isFinishing());
		// Passing RegisterActivity's result back fills the login screen's account field with the
		// new account name.
		shadowOf(login).receiveResult(open, shadowOf(register).getResultCode(),
				shadowOf(register).getResultIntent());
		assertEquals("me@mail.com", text(login, R.id.load_username_text));
		signIn(login, "me@mail.com", "secret");
		assertEquals(loginActivity.LOGIN_DONE, shadowOf(login).getResultCode());
		assertEquals("小明", BmobUser.getObjectByKey(app(), "honeyName"));
		// The stored head image URL is a file URI. The stored copy's file name is also kept as
		// imageName, and its height of 200 shows it was scaled down from 300.
		File stored = new File(URI.create((String) BmobUser.getObjectByKey(app(), "userheadImageUrl")));
		assertEquals(stored.getName(), BmobUser.getObjectByKey(app(), "imageName"));
		assertEquals(200, BitmapFactory.decodeFile(stored.getPath()).getHeight());

		// an account whose head image failed to upload is saved without one
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
		choose = (Button) again.findViewById(R.id.register_choose_head_img);
		choose.performClick();
		shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(picked));
		final ImageView preview = (ImageView) again.findViewById(R.id.register_head_image);
		waitFor(() -> width(preview) == 200);
		// The store breaks only after the preview loaded, so only the head image upload fails.
		breakStore();
		choose.performClick();
		idle();
		account(again, "you@mail.com");
		type(again, R.id.register_password_text_1, "pw");
		type(again, R.id.register_password_text_2, "pw");
		type(again, R.id.register_honey_name_text, "小红");
		again.findViewById(R.id.register_summit_btn).performClick();
		idle();
		assertTrue(again.isFinishing());
		for (File user : BmobStore.dir(app(), "users").listFiles()) {
			String json = new String(Files.readAllBytes(user.toPath()), "UTF-8");
			// Each stored user is either the first account or has no userHeadImg field at all.
			assertTrue(json, json.contains("me@mail.com") || !json.contains("userHeadImg"));
		}
	}

	/**
	 * The drawer head image starts as please_login. A wrong password shows a toast, keeps the
	 * login screen open and sets no current user. Login through the head image fills in the
	 * nickname and picture. Logging out, from the drawer or with the settings' clear-cache button,
	 * clears the user, the name and the picture, and sends the cloud button back to the login
	 * screen.
	 */
	@Test
	public void loginShowsTheUserInTheDrawerLogOutForgetsIt() throws Exception {
		User user = user("13912345678", png("head.png", 64, 48));
		MainActivity main = startMain();
		final ImageView head = (ImageView) main.findViewById(R.id.register_head_image);
		assertEquals(R.drawable.please_login, resId(main));
		// With no user logged in, the cloud button starts loginActivity instead of the cloud
		// screen.
		main.findViewById(R.id.sorted_cloud_but).performClick();
		loginActivity login = Robolectric.buildActivity(loginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		signIn(login, "13912345678", "wrong");
		assertTrue(ShadowToast.showedToast("登陆失败，请检查用户名\\密码"));
		assertFalse(login.isFinishing());
		assertNull(BmobUser.getCurrentUser(app()));

		// Tapping the drawer's head image opens login for a result, which is then delivered with
		// receiveResult.
		head.performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		login = Robolectric.buildActivity(loginActivity.class, open).setup().get();
		signIn(login, "13912345678", "pw");
		assertTrue(login.isFinishing());
		assertEquals(loginActivity.LOGIN_DONE, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(open, loginActivity.LOGIN_DONE, shadowOf(login).getResultIntent());
		assertEquals("小明", text(main, R.id.register_honey_name_text));
		// The head image loads in the background from the file URI set in user(). Its width of 64
		// is the source picture's.
		waitFor(() -> width(head) == 64);

		main.findViewById(R.id.storage_setting_logout).performClick();
		assertNull(BmobUser.getCurrentUser(app()));
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(main, R.id.register_honey_name_text));
		assertEquals(R.drawable.please_login, resId(main));
		main.findViewById(R.id.sorted_cloud_but).performClick();
		assertEquals(loginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Logged in directly again, so SettingActivity starts with a user and shows the account
		// name.
		user.login(app(), DONE);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("13912345678", text(setting, R.id.register_choose_head_img_text));
		setting.findViewById(R.id.storage_setting_clearCash).performClick();
		assertNull(BmobUser.getCurrentUser(app()));
		assertEquals("", text(setting, R.id.register_choose_head_img_text));
		assertEquals(R.drawable.please_login, resId(setting));
	}

	/**
	 * Checking files and pressing the upload button needs a login and stores nothing without one.
	 * Logged in, the checked documents and the checked grid images are uploaded and appear grouped
	 * on the cloud screen at full size. A second user sees only their own uploads. A failed upload
	 * shows a toast and closes its dialog.
	 */
	@Test
	public void checkedDocumentsAndGridImagesUploadForTheLoggedInUser() throws Exception {
		file("Documents/a.txt", 10);
		file("Documents/b.doc", 20);
		png("DCIM/Camera/p.png", 400, 300);
		MainActivity main = startMain();
		main.findViewById(R.id.sorted_doc_but).performClick();
		AbsListView list = (AbsListView) main.findViewById(R.id.sorted_details_listView);
		checkAll(list);
		// In multi-select the category screen's menu_item_search button is the upload button.
		main.findViewById(R.id.menu_item_search).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, BmobStore.dir(app(), "FileObject").list().length);

		logIn("13912345678");
		checkAll(list);
		main.findViewById(R.id.menu_item_search).performClick();
		// Back leaves the document list before the picture list opens.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		idle();
		main.findViewById(R.id.sorted_picture_but).performClick();
		// Tapping the first entry of the picture list opens the grid that the next line checks.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		checkAll((AbsListView) main.findViewById(R.id.GridView));
		main.findViewById(R.id.menu_item_search).performClick();
		CloudExpandAdapter cloud = openCloud(main).adapter;
		// Group 0 holds documents (a.txt and b.doc) and group 1 holds images.
		assertEquals(2, cloud.getChildrenCount(0));
		FileObject doc = (FileObject) cloud.getChild(0, 1);
		// The stored copy has the byte length the record claims.
		assertEquals(doc.getLength(), new File(URI.create(doc.getFileUrl())).length());
		assertEquals(1, cloud.getChildrenCount(1));
		File image = new File(URI.create(((FileObject) cloud.getChild(1, 0)).getFileUrl()));
		assertEquals(400, BitmapFactory.decodeFile(image.getPath()).getWidth());

		// a second user's upload is stored under that user's id alone
		logIn("other@mail.com");
		main.findViewById(R.id.sorted_doc_but).performClick();
		checkAll(list);
		main.findViewById(R.id.menu_item_search).performClick();
		cloud = openCloud(main).adapter;
		assertEquals(2, cloud.getChildrenCount(0));
		assertEquals(0, cloud.getChildrenCount(1));
		// Five records in total: three from the first user and two from the second.
		assertEquals(5, BmobStore.dir(app(), "FileObject").list().length);

		// an upload that fails says so and closes its dialog
		breakStore();
		checkAll(list);
		main.findViewById(R.id.menu_item_search).performClick();
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The cloud screen groups a user's files, leaves out another user's, and shows each picture's
	 * own thumbnail even when the upload times are equal. Download saves checked files under
	 * filemaneger/downDir by kind, delete and refresh rebuild the adapter, and a tap on a row
	 * checks it. A picture deleted meanwhile is skipped, and a failing query times out with empty
	 * groups. Back first leaves check mode and then closes the screen.
	 */
	@Test
	public void cloudScreenListsDownloadsDeletesRefreshesAndGoesBack() throws Exception {
		File doc = file("Documents/a.txt", 10);
		// Another user's file, which must not show up in this user's groups.
		upload(logIn("other@mail.com"), file("Documents/other.txt", 5));
		User user = logIn("13912345678");
		upload(user, doc, png("DCIM/p.png", 64, 48), png("DCIM/q.png", 32, 24));
		// both pictures stored within the same second
		for (File object : BmobStore.dir(app(), "FileObject").listFiles()) {
			String json = new String(Files.readAllBytes(object.toPath()), "UTF-8");
			// Every record gets the same createdAt value, so nothing can tell the two pictures
			// apart by time.
			Files.write(object.toPath(), json.replaceAll("\"createdAt\":\"[^\"]*\"",
					"\"createdAt\":\"2026-12-17 10:00:00\"").getBytes("UTF-8"));
		}
		MainActivity main = startMain();
		final CloudActivity cloud = openCloud(main);
		final CloudExpandAdapter adapter = cloud.adapter;
		assertEquals("a.txt", ((FileObject) adapter.getChild(0, 0)).getName());
		assertEquals(1, adapter.getChildrenCount(0));
		// Two pictures and one document: the other user's other.txt is not listed.
		assertEquals(2, adapter.getChildrenCount(1));
		final ImageView first = thumbnail(adapter, cloud, 0);
		final ImageView second = thumbnail(adapter, cloud, 1);
		// Both thumbnails load in the background, so the widths are only checked once both have
		// arrived.
		waitFor(() -> width(first) > 0 && width(second) > 0);

		// Enters check mode and ticks the first child of both groups: a.txt and one picture.
		check(cloud, 0, 1);
		for (int i = 0; i < 2; i++) {
			boolean p = ((FileObject) adapter.getChild(1, i)).getName().equals("p.png");
			// p.png is 64 wide and q.png 32, so each row shows its own picture rather than the
			// other's.
			assertEquals(p ? 64 : 32, width(thumbnail(adapter, cloud, i)));
		}
		final FileObject picked = (FileObject) adapter.getChild(1, 0);
		// The download leaves check mode at once, while the files arrive in the background.
		cloud.findViewById(R.id.cloud_menu_down).performClick();
		assertFalse(adapter.isShowCheckBox());
		final File down = new File(Environment.getExternalStorageDirectory(), "filemaneger/downDir");
		waitFor(() -> new File(down, "document/a.txt").length() == 10
				&& new File(down, "image/" + picked.getName()).length() == picked.getLength());

		check(cloud, 0);
		cloud.findViewById(R.id.cloud_menu_delete).performClick();
		// A new adapter appears once the list is reloaded after the delete.
		waitFor(() -> cloud.adapter != adapter);
		assertEquals(0, cloud.adapter.getChildrenCount(0));
		assertEquals(2, cloud.adapter.getChildrenCount(1));

		// Uploaded behind the screen's back, so only a refresh can show it.
		upload(user, file("Documents/c.txt", 5));
		final CloudExpandAdapter before = cloud.adapter;
		cloud.findViewById(R.id.cloud_menu_refresh).performClick();
		waitFor(() -> cloud.adapter != before);
		assertEquals(1, cloud.adapter.getChildrenCount(0));
		assertEquals("c.txt", ((FileObject) cloud.adapter.getChild(0, 0)).getName());
		// No groups given: this only enters check mode, ready for the tap below.
		check(cloud);
		// a tap on a file's row checks it too
		cloud.listView.expandGroup(0);
		cloud.listView.performItemClick(cloud.adapter.getChildView(0, 0, true, null, cloud.listView), 1, 0);
		assertEquals(1, cloud.adapter.getCheckedFiles().size());
		// Back leaves check mode before the next scenario enters it again.
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);

		// a picture deleted in the cloud meanwhile is skipped by the download
		check(cloud, 1);
		// Removes the first picture's record file, so the download finds that object gone.
		new File(BmobStore.dir(app(), "FileObject"), ((FileObject) cloud.adapter.getChild(1, 0)).getObjectId()
				+ ".json").delete();
		cloud.findViewById(R.id.cloud_menu_down).performClick();
		// The download still ends with the toast naming the save folder.
		waitFor(() -> "文件保存至filenameger/dwonDir".equals(ShadowToast.getTextOfLatestToast()));
		// a query that fails (a folder stored as an object) ends at the time-out, with empty groups
		File broken = BmobStore.dir(app(), "FileObject/broken.json");
		final CloudExpandAdapter stale = cloud.adapter;
		cloud.findViewById(R.id.cloud_menu_refresh).performClick();
		waitFor(() -> cloud.adapter != stale);
		assertEquals(0, cloud.adapter.getChildrenCount(0) + cloud.adapter.getChildrenCount(1));
		// The query failure ends with the time-out toast, and both groups come back empty.
		assertEquals("query time out ..", ShadowToast.getTextOfLatestToast());
		broken.delete();

		check(cloud);
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The first back only hides the check boxes and keeps the screen open.
		assertFalse(cloud.adapter.isShowCheckBox());
		assertFalse(cloud.isFinishing());
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(cloud.isFinishing());
		main.findViewById(R.id.sorted_down_but).performClick();
		// The down button lists the files saved by the first download, a.txt and the picture.
		assertEquals(2, ((AbsListView) main.findViewById(R.id.sorted_details_listView)).getCount());
	}

	/**
	 * The head image loads even when the cache folder's path holds a plain file that cannot be
	 * listed. A download cut off after 100 bytes leaves no cached head.png, so once the server
	 * sends the whole file a later SettingActivity fetches and shows it at its real width.
	 */
	@Test
	public void headImageNeedsNoListableCacheAndACutDownloadIsFetchedAgain() throws Exception {
		final byte[] png = Files.readAllBytes(png("head.png", 64, 48).toPath());
		final boolean[] cut = { true };
		// while cut is set, the connection drops after the first 100 bytes
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Headers are sent with length 0, meaning chunked. While cut is set, the handler throws
		// after 100 bytes instead of closing the exchange normally.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(png, 0, cut[0] ? 100 : png.length);
			exchange.getResponseBody().flush();
			if (cut[0]) {
				throw new IOException("connection lost");
			}
			exchange.close();
		});
		server.start();
		User user = new User();
		user.setUsername("13912345678");
		user.setPassword("pw");
		user.setUserheadImageUrl("http://localhost:" + server.getAddress().getPort() + "/head.png");
		user.setImageName("head.png");
		user.signUp(app(), DONE);
		user.login(app(), DONE);
		// a file where the cache folder goes: it cannot be listed
		File cache = file("cloudCache", 0);
		// The cache path is a file here, so this head image load must cope with a folder it cannot
		// list.
		startMain();
		Robolectric.buildActivity(SettingActivity.class).setup();
		drain();
		// Removing the blocking file lets the next attempt create the cache folder.
		cache.delete();

		Robolectric.buildActivity(SettingActivity.class).setup();
		drain();
		// The cut download left no partial head.png in the cache.
		assertFalse(new File(cache, "head.png").exists());
		cut[0] = false;
		final ImageView head = (ImageView) Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.register_head_image);
		// With the full file served, a new SettingActivity shows the 64-wide head image.
		waitFor(() -> width(head) == 64);
		server.stop(0);
	}

	/**
	 * A thumbnail whose download breaks mid-chunk leaves no file in cloudCacheDir, and the
	 * pictures queued after it still load. A thumbnail that arrives after its row was rebound to
	 * another picture does not replace that picture. After recycleAll the pictures load again, and
	 * a cache path that is a plain file does not stop an adapter from binding.
	 */
	@Test
	public void aBrokenPictureDownloadLeavesNoFileTheQueueGoesOnAndALateThumbnailSkipsAReboundRow()
			throws Exception {
		// a server that drops the connection 10 bytes into a 1024-byte chunk
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Reads the request up to the empty line that ends its headers, then sends one chunk
			// header and only ten bytes before the socket closes.
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				while (!request.readLine().isEmpty()) {
				}
				socket.getOutputStream().write(
						"HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789".getBytes());
			} catch (IOException e) {
			}
		}).start();
		// Group 0 is empty. Group 1 holds three pictures, with the broken download first in line.
		Map<Integer, List<FileObject>> map = new HashMap<Integer, List<FileObject>>();
		map.put(0, new ArrayList<FileObject>());
		map.put(1, Arrays.asList(picture("cut.png", "http://localhost:" + server.getLocalPort() + "/"),
				picture("p.png", png("DCIM/p.png", 64, 48).toURI().toString()),
				picture("q.png", png("DCIM/q.png", 32, 24).toURI().toString())));
		final CloudExpandAdapter adapter = new CloudExpandAdapter(app(), map);
		// Binding the cut picture's row starts the thumbnail queue with the download that fails.
		icon(adapter, 0, null);
		final View row = adapter.getChildView(1, 1, true, null, null);
		final ImageView shown = (ImageView) row.findViewById(R.id.list_item_icon);
		// p.png still loads, so the queue went on after the failure.
		waitFor(() -> width(shown) == 64);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cloudCacheDir/cut.png").exists());

		// q is fetched after the queue ran empty, and its thumbnail skips the row rebound to p
		waitFor(() -> ((List<?>) ReflectionHelpers.getField(adapter, "arrayList")).isEmpty());
		// The same row is bound to q and at once rebound to p, so q's late thumbnail arrives for a
		// row that now shows p.
		icon(adapter, 2, row);
		icon(adapter, 1, row);
		final Map<?, ?> cached = ReflectionHelpers.getField(adapter, "bitmapCaches");
		// Both finished thumbnails are cached, q's included, yet the row keeps p's 64-wide
		// picture.
		waitFor(() -> cached.size() == 2);
		assertEquals(64, width(shown));
		// a rebind after recycleAll loads the picture again instead of showing the recycled one
		adapter.recycleAll();
		// -1 means no bitmap drawable: the row waits for a fresh load rather than showing a
		// recycled bitmap.
		assertEquals(-1, width(icon(adapter, 1, null)));
		server.close();
		// a cache folder that cannot be listed (a file stands there) holds nothing
		File cache = new File(Environment.getExternalStorageDirectory(), "cloudCacheDir");
		cache.renameTo(new File(cache.getPath() + ".old"));
		cache.createNewFile();
		// Binding with a plain file at the cache path must not throw.
		icon(new CloudExpandAdapter(app(), map), 1, null);
	}

	/**
	 * A picture record with only the id, the name and the URL set. The name also serves as the
	 * objectId.
	 */
	private static FileObject picture(String name, String url) {
		FileObject picture = new FileObject();
		picture.setObjectId(name);
		picture.setName(name);
		picture.setFileUrl(url);
		return picture;
	}

	/**
	 * Binds a child of group 1, the pictures, reusing row when it is given.
	 */
	private static ImageView icon(CloudExpandAdapter adapter, int child, View row) {
		return (ImageView) adapter.getChildView(1, child, true, row, null).findViewById(R.id.list_item_icon);
	}

	/**
	 * Shared listener for direct sign-ups and logins. Any failure ends the test with the back
	 * end's message.
	 */
	private static final SaveListener DONE = new SaveListener() {
		public void onSuccess() {
		}

		public void onFailure(int code, String msg) {
			fail(msg);
		}
	};

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A PNG of noise under external storage (noise keeps it over the 100 KB of small images). */
	private static File png(String path, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The fixed seed gives the same noise, and so the same file size, on every run.
		Random random = new Random(1);
		for (int i = 0; i < width * height; i++) {
			image.setRGB(i % width, i / width, random.nextInt());
		}
		// file creates the parent folders and an empty file, which ImageIO then overwrites.
		File file = file(path, 0);
		ImageIO.write(image, "png", file);
		return file;
	}

	/** Waits until the AsyncTasks started so far have done their background work. */
	private static void drain() throws Exception {
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so get returns only after every
		// task queued ahead of the mark has finished.
		FutureTask<Void> mark = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(mark);
		mark.get();
		idle();
	}

	/** Files can no longer be stored in the cloud: a file stands where their folder goes. */
	private static void breakStore() throws Exception {
		// Renames the files folder aside and leaves an empty file at its path.
		File files = BmobStore.dir(app(), "files");
		files.renameTo(new File(files.getPath() + ".old"));
		files.createNewFile();
	}

	private static int width(ImageView view) {
		// -1 when the view shows no bitmap, such as a resource drawable or none at all.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}

	/** The icon of a picture row, bound afresh. */
	private static ImageView thumbnail(CloudExpandAdapter adapter, CloudActivity cloud, int child) {
		// Binds a new row, not a recycled one, for child of the pictures group.
		return (ImageView) adapter.getChildView(1, child, true, null, cloud.listView)
				.findViewById(R.id.list_item_icon);
	}

	private static int resId(Activity activity) {
		// Robolectric's drawable shadow records the resource id the drawable was built from, such
		// as please_login.
		return shadowOf(((ImageView) activity.findViewById(R.id.register_head_image)).getDrawable())
				.getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void signIn(loginActivity login, String name, String password) {
		type(login, R.id.load_username_text, name);
		type(login, R.id.load_password_text, password);
		login.findViewById(R.id.load_login_btn).performClick();
	}

	/** Types the account and moves on to the password field, whose focus checks the account. */
	private static void account(Activity register, String text) {
		EditText account = (EditText) register.findViewById(R.id.register_username_text);
		account.requestFocus();
		account.setText(text);
		register.findViewById(R.id.register_password_text_1).requestFocus();
	}

	/** A long press on the list, then a tap on each row. */
	private static void checkAll(AbsListView list) {
		// The listener is called directly with a null view to enter multi-select. Each tap then
		// toggles a row's check box.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		}
	}

	/** The cloud button when logged in, and CloudActivity once it lists the files. */
	private static CloudActivity openCloud(MainActivity main) throws Exception {
		main.findViewById(R.id.sorted_cloud_but).performClick();
		final CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> cloud.adapter != null);
		return cloud;
	}

	/** A long press on the cloud list, then a tap on the check box of each file given. */
	private static void check(CloudActivity cloud, int... groups) {
		// Enters check mode through the long-click listener. Each group listed then has its first
		// child's box tapped.
		cloud.listView.getOnItemLongClickListener().onItemLongClick(cloud.listView, null, 1, 0);
		for (int group : groups) {
			CheckBox box = (CheckBox) cloud.adapter.getChildView(group, 0, true, null, cloud.listView)
					.findViewById(R.id.list_item_checkbox);
			// The boxes are visible only in check mode, so this confirms the long press took
			// effect.
			assertEquals(View.VISIBLE, box.getVisibility());
			box.performClick();
		}
	}

	/** A user signed up with password "pw", nickname 小明 and, if given, a head image. */
	private static User user(String name, File head) {
		// Signs the user up at once. DONE fails the test if the name is already taken or the
		// sign-up fails.
		User user = new User();
		user.setUsername(name);
		user.setPassword("pw");
		user.setHoneyName("小明");
		if (head != null) {
			user.setUserheadImageUrl(head.toURI().toString());
			user.setImageName(head.getName());
		}
		user.signUp(app(), DONE);
		return user;
	}

	private static User logIn(String name) {
		// Signs up a new user and logs in as them, so each name can be used only once per test.
		User user = user(name, null);
		user.login(app(), DONE);
		return user;
	}

	/** Uploads files for a user with the app's helper, as the upload menu does. */
	private static void upload(User user, File... files) {
		UpLoadFilesHelper helper = new UpLoadFilesHelper(app(), user);
		// Progress and success are ignored, and any upload failure fails the test.
		helper.setLisenter(new UpLoadFilesHelper.UpLoadLisente() {
			public void upLoadSucces() {
			}

			public void progressChange(int percent) {
			}

			public void upLoadFail(String msg) {
				fail(msg);
			}
		});
		helper.upLoadFile(files, false);
	}
}
