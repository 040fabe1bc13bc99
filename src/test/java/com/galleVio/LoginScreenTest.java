/*
 * Checks LoginActivity's local behaviour: a push device token exists right after start, and each
 * form error gets its own toast before any request is sent.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.app.redcall.helper.GalleVioHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The login screen from the app's start, without the server: push registration and the form's checks. */
public class LoginScreenTest extends AppTest {

	@Test
	public void startRegistersForPush() {
		LoginActivity activity = start(LoginActivity.class);
		assertFalse(GalleVioHelper.getDeviceToken(activity).isEmpty());
	}

	@Test
	public void formChecksComeBeforeTheServer() throws Exception {
		LoginActivity activity = start(LoginActivity.class);
		click(activity, R.id.loginSigninBtn);
		// An empty form is stopped with enterCredentials.
		awaitToast(activity.getString(R.string.enterCredentials));

		type(activity, R.id.loginEmailEt, "alice@mail.example");
		// Seven characters fail the length check, and the password field is cleared.
		type(activity, R.id.loginPasswordEt, "passwor");
		click(activity, R.id.loginSigninBtn);
		awaitToast(activity.getString(R.string.minPasswordLength));
		assertEquals("", text(activity, R.id.loginPasswordEt));

		// Valid input while offline gives internetIssue, so connectivity is checked only after the
		// form checks pass.
		offline();
		type(activity, R.id.loginPasswordEt, "password1");
		click(activity, R.id.loginSigninBtn);
		awaitToast(activity.getString(R.string.internetIssue));
	}

	@Test
	public void forgotPasswordWithoutEmailAsksForIt() throws Exception {
		LoginActivity activity = start(LoginActivity.class);
		click(activity, R.id.loginForgotPasswordTv);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog.findViewById(R.id.dialogForgotEmailEt));
		// Confirming with the dialog's email field empty gives invalidemail.
		dialog.findViewById(R.id.dialogForgotOkBtn).performClick();
		awaitToast(activity.getString(R.string.invalidemail));
	}
}
