/*
 * Opens the settings screen from the main screen's logs tab, with the stub server as backend, and
 * checks what the screen loads, saves, opens and ends. settings creates Alice with a bio on the
 * server and puts a different first name in the prefs. It returns the activity only once the
 * server's name shows, so every test starts from a screen loaded from the server and not from the
 * prefs.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;

import com.app.redcall.asynctask.twitter.TwitterListAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.network.NetworkConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import stubserver.StubServer;

/** The settings screen from the logs tab, and the account calls behind it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppTest {

	private BaseTabActivity main;

	private ActivitySettings settings() throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		alice.bio = "Sings";
		signIn(alice);
		prefs().setUserFname("Old name");
		main = start(BaseTabActivity.class);
		// Keeps the main screen's controller; starting the settings activity below replaces it,
		// and putting it back makes the inherited field refer to the main screen again.
		ActivityController<?> mainScreen = controller;
		click(main, R.id.contactLogsBtn);
		click(main, R.id.contactSettings);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitySettings.class.getName(), next.getComponent().getClassName());
		ActivitySettings activity = start(ActivitySettings.class, next);
		controller = mainScreen;
		await(() -> text(activity, R.id.settingsFnameEt).equals("Alice"));
		return activity;
	}

	private String opened(Activity activity, int button) {
		click(activity, button);
		// Each call takes the next started intent, so calls in a row each see the screen their own
		// button opened.
		return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowTheServersProfileAndOpenTheAccountScreens() throws Exception {
		ActivitySettings activity = settings();
		assertEquals("alice@mail.example", text(activity, R.id.settingsEmailTv));
		assertEquals("Sings", text(activity, R.id.settingsBioEt));
		assertEquals(ActivityChangePassword.class.getName(), opened(activity, R.id.settingsChangePasswordBtn));
		assertEquals(ActivityBlockedPeople.class.getName(), opened(activity, R.id.settingsBlockedBtn));
		assertEquals(ActivityHelp.class.getName(), opened(activity, R.id.settingsHelpBtn));
		assertEquals(TermsConditionsActivity.class.getName(), opened(activity, R.id.settingsTermsBtn));
	}

	@Test
	public void editingTheProfileReachesTheServerAndThePrefs() throws Exception {
		ActivitySettings activity = settings();
		type(activity, R.id.settingsFnameEt, "Alicia");
		type(activity, R.id.settingsBioEt, "Sings louder");
		((CheckBox) activity.findViewById(R.id.settingsPrivateCb)).setChecked(true);

		click(activity, R.id.settingsPicIv);
		pickPhoto(activity);

		click(activity, R.id.settingsSaveBtn);
		awaitToast(activity.getString(R.string.profileSaved));
		StubServer.User saved = server.user(alice.id);
		assertEquals("Alicia", saved.fname);
		assertEquals("Sings louder", saved.bio);
		// Ticking the private box reaches the server as profile status 1, and the saved name,
		// image and status are mirrored into the prefs.
		assertEquals(1, saved.profileStatus);
		assertTrue(saved.image.endsWith(".jpg"));
		assertEquals("Alicia", prefs().getUserFname());
		assertEquals(saved.image, prefs().getUserImage());
		assertTrue(prefs().getUserProfileStatus());

		click(activity, R.id.settingsPicIv);
		// Item 2 of the picture dialog empties the image; after saving, the server and then the
		// prefs both end with an empty image name.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		click(activity, R.id.settingsSaveBtn);
		await(() -> server.user(alice.id).image.isEmpty());
		await(() -> prefs().getUserImage().isEmpty());
	}

	@Test
	public void anUnreachableServerReadsAsNoInternet() throws Exception {
		ActivitySettings activity = settings();
		// With the server stopped, the failed save must show the no-internet toast.
		server.stop();
		click(activity, R.id.settingsSaveBtn);
		awaitToast(activity.getString(R.string.internetIssue));
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		ActivitySettings activity = settings();
		// The session key is read before logging out so that it can be replayed against the server
		// afterwards.
		String key = prefs().getOuthKey();
		click(activity, R.id.settingsLogoutBtn);
		await(activity::isFinishing);
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, prefs().getUserId());
		assertTrue(main.isFinishing());
		String answer = NetworkConnection.networkHitForGet(server.url() + "/profile/get?uid=" + alice.id + "&gallevio_key=" + key);
		// The server answers the replayed key with code 46 rather than the profile, so the session
		// ended on the server as well.
		assertEquals(46, new JSONObject(answer).getInt("CODE"));
	}

	/** Stands for a screen that shows the users who linked Twitter. */
	public static class TwitterUsers extends Fragment implements TwitterListAsynctask.TwitterListCallBack {
		/**
		 * Null until the task answers; a failure sets an empty list, so waiting for non-null ends
		 * on either outcome.
		 */
		ArrayList<UserBean> users;

		@Override
		public void onTwitterListSuccess(ArrayList<UserBean> list) {
			users = list;
		}

		@Override
		public void onTwitterListFail(int errorCode, String errorString) {
			users = new ArrayList<UserBean>();
		}
	}

	@Test
	public void linkingTwitterReachesTheServerAndTheListAnswersIt() throws Exception {
		ActivitySettings activity = settings();
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		// Bob's Twitter link is made directly on the server, giving the list a linked user other
		// than Alice to return.
		server.call(bob.id, "/twitter", null, "uid", "" + bob.id, "twitter_id", "2002", "twitter_token", "t", "twitter_secret", "s");
		System.setProperty("twitter.account", "1001,alice_tw,Alice Smith");
		// The property is cleared in finally so that later tests start with no Twitter account
		// set.
		try {
			click(activity, R.id.settingsTwitterBtn);
			awaitToast(activity.getString(R.string.twitterLinked));
		} finally {
			System.clearProperty("twitter.account");
		}
		assertEquals("1001", server.user(alice.id).twitterId);

		TwitterUsers list = new TwitterUsers();
		new TwitterListAsynctask(activity, list).execute();
		await(() -> list.users != null);
		assertEquals(1, list.users.size());
		assertEquals(bob.id, list.users.get(0).getId());
	}
}
