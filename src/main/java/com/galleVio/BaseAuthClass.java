package com.galleVio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.redcall.prefrences.GalleVioPreferences;

/**
 * The base of the signed-in screens. When the server answers 46 (the key is no longer valid),
 * authenticationFailed shows one session-expired dialog, however many calls fail at once; its OK
 * clears the stored user, closes every signed-in screen and opens the login screen.
 */
public class BaseAuthClass extends BaseActivity {

	public void authenticationFailed() {
		final GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(this);
		// Login and sign-up set the flag; the first failure takes it down so no second dialog shows.
		if (!pref.canShowAuthFailedDialog() || isFinishing()) {
			return;
		}
		pref.setAuthFailedDialogAllowed(false);
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(getString(R.string.sessionExpired))
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.clearPreferences();
						sendBroadcast(new Intent("finish"));
						startActivity(new Intent(BaseAuthClass.this, LoginActivity.class));
						finish();
					}
				}).show();
	}
}
