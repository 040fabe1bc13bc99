/*
 * Covers the people screens against the stub server: user search and following from the results,
 * another user's profile with follow and block, the paged blocked list, the password form and an
 * expired session. Every test starts from people(), which signs in one user next to two others,
 * one public and one with profile status true. Follow state is read back from the server as a
 * string: "" for none, "0" for a follow that took effect and "1" for a pending request to the
 * private user.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.redcall.beans.UserBean;
import com.app.redcall.database.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** Add speaker, other user's profile, blocked people, change password, session expired. */
public class PeopleTest extends AppTest {

	private void people() throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		// Profile status true: follows to this user stay pending instead of taking effect.
		carol = server.addUser("Carol", "Jonas", "carol@mail.example", "password1", true);
		signIn(alice);
	}

	private AddSpeaker search(String text) throws Exception {
		AddSpeaker activity = start(AddSpeaker.class);
		// Each call starts a new AddSpeaker screen.
		type(activity, R.id.addSpeakerSearchEt, text);
		click(activity, R.id.addSpeakerSearchBtn);
		return activity;
	}

	private ListView results(AddSpeaker activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.addSpeakerList);
		// Waits for at least one result, so it suits only searches expected to match.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private Button followButton(ListView list, int position) {
		return (Button) row(list, position).findViewById(R.id.addspeakerFollowBtn);
	}

	@Test
	public void searchFindsUsersByName() throws Exception {
		people();
		AddSpeaker activity = search(" ");
		// A search text of only a space counts as empty.
		awaitToast(activity.getString(R.string.enterSearchText));
		ListView list = results(search("jon"));
		// The lower-case query matches both last names, with the public user first.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Bob Jones", ((TextView) row(list, 0).findViewById(R.id.addspakerNameTv)).getText().toString());
		search("zed");
		awaitToast(activity.getString(R.string.noSearchDataFound));
	}

	@Test
	public void followRequestAndUnfollowFromTheResults() throws Exception {
		people();
		ListView list = results(search("jon"));
		// Following the public user takes effect at once and adds a speaker locally; following the
		// private one leaves "1" and a pending button.
		followButton(list, 0).performClick();
		await(() -> "0".equals(server.followStatus(alice.id, bob.id)));
		await(() -> DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).fetchSpeakerList(alice.id).size() == 1);
		followButton(list, 1).performClick();
		await(() -> "1".equals(server.followStatus(alice.id, carol.id)));
		await(() -> followButton(list, 1).getText().toString().equals(list.getContext().getString(R.string.pending)));
		// Tapping the first row again unfollows, clearing both the server state and the local
		// speaker list.
		followButton(list, 0).performClick();
		await(() -> "".equals(server.followStatus(alice.id, bob.id)));
		await(() -> DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).fetchSpeakerList(alice.id).isEmpty());
	}

	@Test
	public void aResultsProfileComesBackToItsRow() throws Exception {
		people();
		AddSpeaker activity = search("jon");
		ListView list = results(activity);
		list.performItemClick(row(list, 0), 0, 0);
		Intent profile = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(bob.id, ((UserBean) profile.getSerializableExtra("profile")).getId());
		// A result extra of 3 returned for the first row removes it, leaving the other match
		// alone.
		Shadows.shadowOf(activity).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("result", 3));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Carol Jonas", ((TextView) row(list, 0).findViewById(R.id.addspakerNameTv)).getText().toString());
	}

	private OtherUserProfile profileOf(StubServer.User user) throws Exception {
		// A stub profileStatus of 1 becomes the bean's true flag.
		UserBean bean = new UserBean(user.id, user.fname, user.lname, user.image, user.username, user.profileStatus == 1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserProfile.class).putExtra("profile", bean);
		OtherUserProfile activity = start(OtherUserProfile.class, intent);
		// Hands the screen back only once the add button is enabled.
		await(() -> activity.findViewById(R.id.otherUserAddBtn).isEnabled());
		return activity;
	}

	@Test
	public void profileShowsTheServersDataAndFollows() throws Exception {
		people();
		// A biography is set through the profile endpoint, and the third user follows the profile
		// owner, so audience reads 1 and speakers 0.
		server.call(bob.id, "/profile", null, "gallevio_fname", "Bob", "gallevio_lname", "Jones", "biography", "Sings", "gallevio_username", "bobby");
		follow(carol, bob);
		OtherUserProfile activity = profileOf(bob);
		assertEquals("Bob Jones", text(activity, R.id.profileNameTv));
		assertEquals("Sings", text(activity, R.id.otheruserBioTv));
		assertEquals("1", text(activity, R.id.profileAudienceCount));
		assertEquals("0", text(activity, R.id.profileSpeakerCount));
		click(activity, R.id.otherUserAddBtn);
		await(() -> "0".equals(server.followStatus(alice.id, bob.id)));
		// Once a follow takes effect the button offers removal, and a second tap unfollows.
		await(() -> text(activity, R.id.otherUserAddBtn).equals(activity.getString(R.string.removeFromContacts)));
		click(activity, R.id.otherUserAddBtn);
		await(() -> "".equals(server.followStatus(alice.id, bob.id)));

		OtherUserProfile privateOne = profileOf(carol);
		click(privateOne, R.id.otherUserAddBtn);
		// For the private user the button shows pendingCancel, and a second tap withdraws the
		// request.
		await(() -> text(privateOne, R.id.otherUserAddBtn).equals(activity.getString(R.string.pendingCancel)));
		assertEquals("1", server.followStatus(alice.id, carol.id));
		click(privateOne, R.id.otherUserAddBtn);
		await(() -> "".equals(server.followStatus(alice.id, carol.id)));
		await(() -> privateOne.findViewById(R.id.otherUserAddBtn).isEnabled());

		offline();
		// Offline, the tap gives internetIssue and the button is enabled again rather than left
		// disabled.
		click(privateOne, R.id.otherUserAddBtn);
		awaitToast(activity.getString(R.string.internetIssue));
		assertTrue(privateOne.findViewById(R.id.otherUserAddBtn).isEnabled());
	}

	@Test
	public void blockAndUnblockFromTheProfile() throws Exception {
		people();
		follow(bob, alice);
		OtherUserProfile activity = profileOf(bob);
		click(activity, R.id.otherUserBlockBtn);
		// Blocking takes two taps, the block button and then the block text; it also removes the
		// blocked user's follow of the signed-in user.
		click(activity, R.id.otherUserBlockTv);
		await(() -> server.isBlocked(alice.id, bob.id));
		assertEquals("", server.followStatus(bob.id, alice.id));
		await(() -> text(activity, R.id.otherUserBlockTv).equals(activity.getString(R.string.unblock)));
		click(activity, R.id.otherUserBlockBtn);
		click(activity, R.id.otherUserBlockTv);
		await(() -> text(activity, R.id.otherUserBlockTv).equals(activity.getString(R.string.block)));
		assertFalse(server.isBlocked(alice.id, bob.id));
		activity.onBackPressed();
		// After block and unblock, back returns result 1.
		assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("result", -1));

		OtherUserProfile pending = profileOf(carol);
		click(pending, R.id.otherUserAddBtn);
		await(() -> "1".equals(server.followStatus(alice.id, carol.id)));
		await(() -> pending.findViewById(R.id.otherUserAddBtn).isEnabled());
		click(pending, R.id.otherUserBlockBtn);
		// Blocking a user with a pending request also clears that request.
		click(pending, R.id.otherUserBlockTv);
		await(() -> server.isBlocked(alice.id, carol.id));
		assertEquals("", server.followStatus(alice.id, carol.id));
	}

	@Test
	public void blockedListPagesAndUnblocks() throws Exception {
		people();
		ActivityBlockedPeople empty = start(ActivityBlockedPeople.class);
		await(() -> empty.findViewById(R.id.blockedPeopleNoContacts).isShown());
		// 37 blocked users exceed the first page, which shows 36 plus one extra adapter item.
		for (int i = 0; i < 37; i++) {
			StubServer.User other = server.addUser("User", "N" + (100 + i), "u" + i + "@mail.example", "password1", false);
			server.call(alice.id, "/segment", null, "resource_id", "" + other.id, "mode", "block");
		}
		ActivityBlockedPeople activity = start(ActivityBlockedPeople.class);
		ListView list = (ListView) activity.findViewById(R.id.BlockList);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 36 + 1);
		// the second page fails once, and the next scroll asks for it again
		System.setProperty("gallevio.server", "http://127.0.0.1:1");
		row(list, 35);
		// The failed call must finish before the address is restored, so the next scroll makes a
		// fresh request.
		awaitBackgroundCalls();
		System.setProperty("gallevio.server", server.url());
		row(list, 35);
		// Scrolling again with the real address fetches the 37th user.
		await(() -> list.getAdapter().getCount() == 37 + 1);
		((Button) row(list, 0).findViewById(R.id.addspeakerFollowBtn)).performClick();
		// Unblocking the first row drops the list to 36, and the server's first page agrees.
		await(() -> list.getAdapter().getCount() == 36 + 1);
		assertEquals(36, server.call(alice.id, "/segment/get", null, "uid", "" + alice.id, "offset", "0").getJSONArray("VALUE").length());
	}

	@Test
	public void changePasswordChecksAndChanges() throws Exception {
		people();
		ActivityChangePassword activity = start(ActivityChangePassword.class);
		// Each check has its own toast, in this order: empty, too short, mismatch, same as old.
		click(activity, R.id.changePasswordSubmitBtn);
		awaitToast(activity.getString(R.string.enterPassword));
		type(activity, R.id.changePasswordOldPasswordEt, "password1");
		type(activity, R.id.changePasswordNewPasswordEt, "passwor");
		type(activity, R.id.changePasswordReenterNewPasswordEt, "passwor");
		click(activity, R.id.changePasswordSubmitBtn);
		awaitToast(activity.getString(R.string.minPasswordLength));
		type(activity, R.id.changePasswordNewPasswordEt, "password2");
		type(activity, R.id.changePasswordReenterNewPasswordEt, "password3");
		click(activity, R.id.changePasswordSubmitBtn);
		awaitToast(activity.getString(R.string.passwordMismatch));
		// PASSWORD1 differs from password1 only in case yet is refused as the old password, so
		// that comparison ignores case.
		type(activity, R.id.changePasswordNewPasswordEt, "PASSWORD1");
		type(activity, R.id.changePasswordReenterNewPasswordEt, "PASSWORD1");
		click(activity, R.id.changePasswordSubmitBtn);
		awaitToast(activity.getString(R.string.oldNewPassCanNotBeSame));
		type(activity, R.id.changePasswordNewPasswordEt, "password2");
		type(activity, R.id.changePasswordReenterNewPasswordEt, "password2");
		click(activity, R.id.changePasswordSubmitBtn);
		awaitPopup(activity, activity.getString(R.string.changingPasswordSuccess));
		assertEquals("password2", server.user(alice.id).password);
		// The screen finishes two seconds after the success popup.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anExpiredKeyEndsTheSessionOnce() throws Exception {
		people();
		// Logging out on the server invalidates the stored key, so the app's next calls are
		// rejected.
		server.call(alice.id, "/logout/post", null);
		AddSpeaker activity = search("jon");
		// A second failing search must not open another dialog.
		type(activity, R.id.addSpeakerSearchEt, "bob");
		click(activity, R.id.addSpeakerSearchBtn);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.sessionExpired), Shadows.shadowOf(dialog).getMessage().toString());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// One shown dialog, even after a second of looper time, shows the failure is reported
		// once.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming clears the stored user, returns to LoginActivity and closes the screen, and
		// the dialog flag stays off.
		assertEquals(0, prefs().getUserId());
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(prefs().canShowAuthFailedDialog());
	}
}
