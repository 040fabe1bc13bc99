/*
 * Drives sign-up from the login screen through to the tutorial against the stub server. openSignup
 * types an email into the login form, follows the intent of the signup button and starts that
 * SignupActivity; fill types the four form fields with a fixed last name. The tests cover what
 * carries over from login, the form's checks and their order, photo and Twitter linking, the terms
 * link, back handling, and the tutorial that sign-up ends on.
 */
package com.galleVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up from the login screen against the stub backend. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignupTest extends AppTest {

	private SignupActivity openSignup(String typedEmail) {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.loginEmailEt, typedEmail);
		click(login, R.id.loginSignupBtn);
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
		return start(SignupActivity.class, next);
	}

	private void fill(SignupActivity activity, String first, String email, String password) {
		type(activity, R.id.signupFnameEt, first);
		type(activity, R.id.signupLnameEt, "Smith");
		type(activity, R.id.signupEmailEt, email);
		type(activity, R.id.signupPasswordEt, password);
	}

	@Test
	public void typedEmailArrivesInTheForm() {
		SignupActivity activity = openSignup("alice@mail.example");
		assertEquals("alice@mail.example", text(activity, R.id.signupEmailEt));
		// An address that is not a valid email is not carried into the form.
		assertEquals("", text(openSignup("not-an-email"), R.id.signupEmailEt));
	}

	@Test
	public void signupEndsOnTheTutorialWithAPrivateUser() throws Exception {
		SignupActivity activity = openSignup("");
		fill(activity, "Alice", "alice@mail.example", "password");
		click(activity, R.id.signupCbtv);
		// The sign-up button must be laid out with a non-zero height before it is clicked.
		assertTrue(activity.findViewById(R.id.signupBtn).getHeight() > 0);
		click(activity, R.id.signupBtn);
		await(activity::isFinishing);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityHelp.class.getName(), next.getComponent().getClassName());
		// The tutorial is opened with from set to true, the mode in which, as the last test shows,
		// it welcomes the user and its next button opens the main screen.
		assertTrue(next.getBooleanExtra("from", false));
		alice = server.userByEmail("alice@mail.example");
		// The new account is private on the server (status 1), and the prefs hold its user id and
		// the server's session key, so the user is signed in.
		assertEquals(1, alice.profileStatus);
		assertEquals(alice.id, prefs().getUserId());
		assertEquals(server.sessionKey(alice.id), prefs().getOuthKey());
	}

	@Test
	public void formChecksAndATakenEmail() throws Exception {
		server.addUser("Alice", "Old", "alice@mail.example", "password", false);
		SignupActivity activity = openSignup("");
		// Each submit fixes the previous error and trips the next check: a blank first name, then
		// an address with no dot after the at sign, then a seven-character password, so the checks
		// run in this order.
		fill(activity, " ", "alice@mail.example", "password");
		click(activity, R.id.signupBtn);
		awaitToast(activity.getString(R.string.enterFirstname));
		fill(activity, "Alice", "alice@mail", "password");
		click(activity, R.id.signupBtn);
		awaitToast(activity.getString(R.string.invalidemail));
		fill(activity, "Alice", "alice@mail.example", "passwor");
		click(activity, R.id.signupBtn);
		awaitToast(activity.getString(R.string.minPasswordLength));
		fill(activity, "Alice", "alice@mail.example", "password");
		click(activity, R.id.signupBtn);
		// The address was added on the server at the start, so this popup comes from the sign-up
		// call, and no user id is saved.
		awaitPopup(activity, "An account with this email already exists");
		assertEquals(0, prefs().getUserId());
	}

	@Test
	public void galleryPhotoIsCroppedShownRoundAndUploaded() throws Exception {
		SignupActivity activity = openSignup("");
		click(activity, R.id.signupPicIv);
		pickPhoto(activity);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.signupPicIv)).getDrawable()).getBitmap();
		// A square bitmap with a transparent corner shows the photo was cropped square and drawn
		// round.
		assertEquals(shown.getWidth(), shown.getHeight());
		assertEquals(Color.TRANSPARENT, shown.getPixel(0, 0));

		fill(activity, "Alice", "alice@mail.example", "password");
		click(activity, R.id.signupBtn);
		await(activity::isFinishing);
		// The photo picked before filling the form is uploaded with the sign-up and stored on the
		// server as a .jpg.
		assertTrue(server.userByEmail("alice@mail.example").image.endsWith(".jpg"));
	}

	@Test
	public void twitterLinkShowsTheTickAndGoesWithTheSignup() throws Exception {
		System.setProperty("twitter.account", "1001,alice_tw,Alice Smith");
		try {
			SignupActivity activity = openSignup("");
			click(activity, R.id.signupTwitterBtnLay);
			await(() -> "alice_tw".equals(text(activity, R.id.signupTwitterTv)));
			// The validation tick must be laid out with a width once the account name shows.
			assertTrue(activity.findViewById(R.id.signupTwitterValidationIv).getWidth() > 0);
			fill(activity, "Alice", "alice@mail.example", "password");
			click(activity, R.id.signupBtn);
			await(activity::isFinishing);
			assertEquals("1001", server.userByEmail("alice@mail.example").twitterId);

			// A second sign-up with the same Twitter account is refused, and its label stays at
			// the link prompt.
			SignupActivity second = openSignup("");
			click(second, R.id.signupTwitterBtnLay);
			awaitToast("This Twitter account is already linked to another user");
			assertEquals(activity.getString(R.string.linkTwitter), text(second, R.id.signupTwitterTv));
		} finally {
			System.clearProperty("twitter.account");
		}
	}

	@Test
	public void termsLinkOpensTheTerms() {
		SignupActivity activity = openSignup("");
		Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.signupTv2)).getText();
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		// Fires the first clickable span in the text directly, as a tap on that word would.
		links[0].onClick(activity.findViewById(R.id.signupTv2));
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(TermsConditionsActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(start(TermsConditionsActivity.class, next));
	}

	@Test
	public void backAsksFirstWhenSomethingIsTyped() {
		SignupActivity activity = openSignup("");
		type(activity, R.id.signupFnameEt, "Alice");
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.signUpBackDialogHeader), ((TextView) dialog.findViewById(R.id.dialogPasswordHeaderTv)).getText().toString());
		// Cancelling the confirmation keeps the form open.
		dialog.findViewById(R.id.dialogPasswordCancelBtn).performClick();
		assertFalse(activity.isFinishing());

		SignupActivity other = openSignup("alice@mail.example");
		// With nothing typed, back goes straight to login and carries back the email that came
		// from there.
		other.onBackPressed();
		Intent back = Shadows.shadowOf(other).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("alice@mail.example", back.getStringExtra("email"));
	}

	@Test
	public void tutorialShowsFivePagesAndNextOpensTheMainScreen() {
		ActivityHelp help = start(ActivityHelp.class, new Intent(RuntimeEnvironment.getApplication(), ActivityHelp.class).putExtra("from", true));
		assertEquals(5, ((ViewPager) help.findViewById(R.id.viewPagerActions)).getAdapter().getCount());
		assertEquals(help.getString(R.string.welcomeToGallevio), text(help, R.id.helpTitleTv));
		click(help, R.id.helpBtnNext);
		assertEquals(BaseTabActivity.class.getName(), Shadows.shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		// Without the from extra, the title is the help text and back just finishes the tutorial.
		ActivityHelp pages = start(ActivityHelp.class);
		assertEquals(help.getString(R.string.helpText), text(pages, R.id.helpTitleTv));
		click(pages, R.id.helpBtnBack);
		assertTrue(pages.isFinishing());
	}
}
