/*
 * Signs in through LoginActivity against the stub server and checks what ends up in the
 * preferences, on the server and on screen. logIn() registers the account before starting the
 * activity, so a test that passes another email or password sees the server's rejection text,
 * which the popups show verbatim. storedUserSkipsToTheMainScreen instead fills the preferences
 * itself to skip the form.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;

import com.app.redcall.helper.GalleVioHelper;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Logging in against the stub backend. */
public class LoginTest extends AppTest {

	private LoginActivity logIn(String email, String password) {
		// Profile status true, which the first test reads back from the preferences after login.
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", true);
		LoginActivity activity = start(LoginActivity.class);
		type(activity, R.id.loginEmailEt, email);
		type(activity, R.id.loginPasswordEt, password);
		click(activity, R.id.loginSigninBtn);
		return activity;
	}

	@Test
	public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
		LoginActivity activity = logIn("alice@mail.example", "password1");
		await(activity::isFinishing);
		assertEquals(alice.id, prefs().getUserId());
		assertEquals("Alice", prefs().getUserFname());
		assertEquals(true, prefs().getUserProfileStatus());
		// The stored key must equal the server's session key, and the server must hold this
		// device's push token.
		assertEquals(server.sessionKey(alice.id), prefs().getOuthKey());
		assertEquals(GalleVioHelper.getDeviceToken(activity), server.user(alice.id).deviceToken);
		assertEquals(BaseTabActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownEmailShowsTheServersText() throws Exception {
		LoginActivity activity = logIn("bob@mail.example", "password1");
		awaitPopup(activity, "No account has this email");
		// A failed login leaves no user id stored.
		assertEquals(0, prefs().getUserId());
	}

	@Test
	public void wrongPasswordOffersAResetThatSendsTheForgotRequest() throws Exception {
		// The trailing space in the email does not reach the reset message awaited below.
		LoginActivity activity = logIn("alice@mail.example ", "password2");
		awaitPopup(activity, "The password is wrong");
		// The reset dialog only shows after two seconds of main-looper time.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Dialog reset = ShadowDialog.getLatestDialog();
		reset.findViewById(R.id.dialogPasswordResetBtn).performClick();
		awaitPopup(activity, "A link to reset your password has been sent to alice@mail.example");
	}

	@Test
	public void forgotPasswordWithTheEmailTyped() throws Exception {
		server.addUser("Alice", "Smith", "alice@mail.example", "password1", false);
		LoginActivity activity = start(LoginActivity.class);
		type(activity, R.id.loginEmailEt, "alice@mail.example");
		click(activity, R.id.loginForgotPasswordTv);
		// With an email already typed, the request goes out without the dialog the empty case
		// opens.
		awaitPopup(activity, "A link to reset your password has been sent to alice@mail.example");
	}

	@Test
	public void storedUserSkipsToTheMainScreen() throws Exception {
		alice = server.addUser("Alice", "Smith", "alice@mail.example", "password1", true);
		bob = server.addUser("Bob", "Jones", "bob@mail.example", "password1", false);
		follow(bob, alice);
		prefs().setUserId(alice.id);
		prefs().setUserProfileStatus(true);
		prefs().setOuthKey(server.sessionKey(alice.id));
		LoginActivity activity = start(LoginActivity.class);
		// A stored id, profile status and key make the screen hand over to BaseTabActivity during
		// start.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(BaseTabActivity.class.getName(), next.getComponent().getClassName());
		// The request count reaches 1 from the other user's follow, and the server ends up with
		// this device's token.
		await(() -> prefs().getRequestCount() == 1);
		await(() -> GalleVioHelper.getDeviceToken(activity).equals(server.user(alice.id).deviceToken));
	}
}
