package com.galleVio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redcall.broadcast.CustomPhoneStateListener;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.prefrences.GalleVioPreferences;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

/**
 * What the job tests share: the stub backend started in-process with the app pointed at it, and
 * ways to start screens, wait for background work and read what the user is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;
	protected StubServer.User alice, bob, carol, dave;
	/** The controller of the activity started last. */
	protected ActivityController<?> controller;

	@Before
	public void startServer() throws Exception {
		// the app's singletons outlive a test's application: each test starts with none
		for (Class<?> type : new Class<?>[] { GalleVioPreferences.class,
				DatabaseHelper.class, CustomPhoneStateListener.class }) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					if (field.get(null) instanceof DatabaseHelper) {
						((DatabaseHelper) field.get(null)).close();
					}
					field.set(null, null);
				}
			}
		}
		// the device's id, which every call sends as device_key
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		// and its SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new StubServer(0).start();
		System.setProperty("gallevio.server", server.url());
	}

	@After
	public void stopServer() throws Exception {
		// background calls that a test left running finish in it, not in the next test
		awaitBackgroundCalls();
		server.stop();
		System.clearProperty("gallevio.server");
	}

	/** Waits until no background call runs and their results have reached the screens. */
	protected void awaitBackgroundCalls() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		ShadowLooper.idleMainLooper();
	}

	protected GalleVioPreferences prefs() {
		return GalleVioPreferences.getGalleVioPrefInstance(RuntimeEnvironment.getApplication());
	}

	/** Stores a signed-in user as a login does. */
	protected void signIn(StubServer.User user) throws Exception {
		prefs().setUserId(user.id);
		prefs().setUserFname(user.fname);
		prefs().setUserLname(user.lname);
		prefs().setUserEmail(user.email);
		prefs().setUserProfileStatus(user.profileStatus == 1);
		prefs().setOuthKey(server.sessionKey(user.id));
		prefs().setAuthFailedDialogAllowed(true);
	}

	/** Alice (public) with Bob, Carol and Dave on the server, the three following her. */
	protected void aliceAndHerAudience() throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		carol = server.addUser("Carol", "Jonas", "carol@mail.example", "password1", false);
		dave = server.addUser("Dave", "Miller", "dave@mail.example", "password1", false);
		for (StubServer.User follower : new StubServer.User[] { bob, carol, dave }) {
			follow(follower, alice);
		}
	}

	/** The follower follows (or asks to follow) the other user on the server. */
	protected void follow(StubServer.User follower, StubServer.User followed) throws Exception {
		server.call(follower.id, "/membership", null, "resource_id", "" + followed.id, "mode", "join");
	}

	/**
	 * Answers the open image chooser with "gallery", the gallery with a photo and runs the crop
	 * screen the activity then starts, handing its result back.
	 */
	protected void pickPhoto(Activity activity) throws Exception {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity shadow = shadowOf(activity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertTrue(Intent.ACTION_PICK.equals(pick.getAction()));
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertTrue(CropImage.class.getName().equals(crop.getComponent().getClassName()));
		Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ShadowActivity cropped = shadowOf(cropper);
		shadow.receiveResult(crop, cropped.getResultCode(), cropped.getResultIntent());
	}

	/** Takes the device's network away. */
	protected void offline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** The row that a list shows for a position, bound by its adapter. */
	protected View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		this.controller = controller;
		return controller.get();
	}

	/** Runs the main looper until the condition holds (background calls finish on their own threads). */
	protected void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Waits until a toast with that text shows (BaseActivity shows the app's messages as toasts). */
	protected void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits until the popup (DialogUIHelper's dialog) shows that text. */
	protected void awaitPopup(final Activity activity, final String text) throws Exception {
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				TextView tv = dialog == null ? null : (TextView) dialog.findViewById(R.id.recordingSendPopupTv);
				return tv != null && text.equals(tv.getText().toString());
			}
		});
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
		// the second run lays out what the first one changed
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper();
	}
}
