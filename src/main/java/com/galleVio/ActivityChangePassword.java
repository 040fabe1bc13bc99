/*
 * Validates an old password, a new one and its repeat, and when they pass sends a change-password
 * request while a dialog and overlay cover the screen. The request callbacks rewrite that same
 * dialog to a success or failure state, and this activity is passed to DialogUIHelper as its
 * listener, receiving onImageButtonClicked and startPopupTimer to close it. The dialog field is
 * therefore set in performChangePassword before the task starts and read by every later callback.
 * Success finishes the screen; error code 46 also calls the base class authenticationFailed once
 * the dialog hides.
 */
package com.galleVio;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.redcall.asynctask.userinfo.ChangePasswordAsynctask;
import com.app.redcall.broadcast.LogoutBroadcast;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.DialogUIHelper;
import com.app.redcall.helper.GalleVioHelper;

/**
 * The Class ActivityChangePassword.
 */
public class ActivityChangePassword extends BaseAuthClass implements ChangePasswordAsynctask.ChangePasswordListener,
		DialogUIHelper.DialogButtonHandlingListener {

	private EditText etPassword, etConfirmPassword, etNewPassword;
	private LinearLayout overlayLayout;
	private Dialog dialog;
	private LogoutBroadcast broadcast;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration in onCreate of the receiver for the "finish" action.
		unregisterReceiver(broadcast);	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		broadcast = new LogoutBroadcast(this);
		registerReceiver(broadcast, new IntentFilter("finish"));
		initVariables();
		setTypeface();
		// Only the confirm field submits, on the IME Go action; returning true consumes every
		// editor action, Go or not.
		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					GalleVioHelper.hidekeyboard(ActivityChangePassword.this, etPassword);
					performChangePassword();
				}
				return true;
			}
		};
		etConfirmPassword.setOnEditorActionListener(listener);
	}

	/**
	 * Inits the variables.
	 */
	private void initVariables() {
		etPassword = (EditText) findViewById(R.id.changePasswordOldPasswordEt);
		etConfirmPassword = (EditText) findViewById(R.id.changePasswordReenterNewPasswordEt);
		etNewPassword = (EditText) findViewById(R.id.changePasswordNewPasswordEt);
		overlayLayout =  (LinearLayout) findViewById(R.id.changePasswordOverlay);
		RelativeLayout detail_bg = (RelativeLayout) findViewById(R.id.changePasswordDetailRelLayout1);
		// Drawable alpha runs from 0 to 255, so 64 leaves the background about a quarter opaque.
		detail_bg.getBackground().setAlpha(64);
		findViewById(R.id.changePasswordBackBtn).setOnClickListener(onBackClick);
		findViewById(R.id.changePasswordSubmitBtn).setOnClickListener(onSubmitClicked);
	}
	
	/**
	 * Sets the typeface.
	 */
	private void setTypeface() {
		GalleVioHelper.setTypeFace(this, etPassword, -1);
		GalleVioHelper.setTypeFace(this, etNewPassword, -1);
		GalleVioHelper.setTypeFace(this, etConfirmPassword, -1);
		GalleVioHelper.setTypeFace(this, findViewById(R.id.changePasswordHeader), Typeface.BOLD);
		GalleVioHelper.setTypeFace(this, findViewById(R.id.changePasswordSubmitBtn), Typeface.BOLD);
	}

	/*
	 * On submit click listener
	 */
	private View.OnClickListener onSubmitClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			performChangePassword();
		}
	};

	/*
	 * On back button click listener
	 */
	private View.OnClickListener onBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Perform change password.
	 */
	private void performChangePassword() {
		GalleVioHelper.hidekeyboard(this, etPassword);
		String password = etPassword.getText().toString();
		String newPassword = etNewPassword.getText().toString();
		String confirmPassword = etConfirmPassword.getText().toString();
		// Checks run in order and stop at the first failure, each reporting through showError:
		// every field must be non-empty and at least 8 characters, the new and repeated values
		// must match exactly, and the old one must differ from the new one.
		if (password != null && password.length() > 0) {
			if (password.length() < 8) {
				showError(getString(R.string.minPasswordLength));
			} else {
				if (newPassword != null && newPassword.length() > 0) {
					if (newPassword.length() < 8) {
						showError(getString(R.string.minPasswordLength));
					} else {
						if (confirmPassword != null && confirmPassword.length() > 0) {
							if (confirmPassword.length() < 8) {
								showError(getString(R.string.minPasswordLength));
							} else if (newPassword.equals(confirmPassword)) {
								// The comparison ignores case, so old "Secret123" and new
								// "secret123" are rejected as the same.
								if(password.equalsIgnoreCase(newPassword)) {
									showError(getString(R.string.oldNewPassCanNotBeSame));
								}
								else if (CheckConnection.isConnection(ActivityChangePassword.this))  {
									// Overlay and dialog go up before the task starts so every
									// callback finds a dialog to update.
									overlayLayout.setVisibility(View.VISIBLE);
									dialog  = DialogUIHelper.showDialog(this, getString(R.string.changingPassword), RedcallConstants.BUTTON_POPUP.NONE, this, false);
									dialog.show();
									// Arguments are passed as old password, then new password.
									new ChangePasswordAsynctask(ActivityChangePassword.this).execute(password, newPassword);
								} else {
									showError(getString(R.string.internetIssue));
								}
							} else {
								showError(getString(R.string.passwordMismatch));
							}
						} else {
							showError(getString(R.string.enterPassword));
						}
					}
				} else {
					showError(getString(R.string.enterPassword));
				}
			}
		} else {
			showError(getString(R.string.enterPassword));
		}
	}

	/**
	 * Shows the error message at the top of the screen
	 * 
	 * @param errorMessage
	 *            Message to show
	 */
	private void showError(String errorMessage) {
		// Delivered only to local receivers of the "push_handle" action.
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("message", errorMessage);
        broadcastIntent.setAction("push_handle");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
	}

	@Override
	public void onChangePasswordSuccess(String message) {
		// Turns the progress dialog into a tick state, passing 200 as the code.
		DialogUIHelper.changeDialogContent(this, dialog, getString(R.string.changingPasswordSuccess), RedcallConstants.BUTTON_POPUP.TICK, this, 200, false);
	}
    
    private void onPasswordChangesSuccessfully() {
    	// Finishes only if the activity is not already finishing, so a second success path does
    	// not call finish again.
    	if(this!=null && ! isFinishing()) {
    		finish();
    	}
    }

	@Override
	public void onChangePasswordFailure(int errorCode,String message) {
		// Code 46 gets the app-issue text here, and its authenticationFailed call happens later in
		// startPopupTimer; any unlisted code leaves the message empty.
		String errorMessage = "";
		if (errorCode == 400) {
			errorMessage = message;
		} else if (errorCode == 100) {
			errorMessage = getString(R.string.serverIssue);
		} else if (errorCode == 101){
			errorMessage = getString(R.string.appIssue);
		} else if(errorCode == 46) {
			errorMessage = getString(R.string.appIssue);
		}
		DialogUIHelper.changeDialogContent(this, dialog, errorMessage, RedcallConstants.BUTTON_POPUP.CANCEL, this, errorCode, false);
	}

	@Override
	public void onImageButtonClicked(RedcallConstants.BUTTON_POPUP status) {
		// A tick finishes the screen before the dialog is dismissed; other buttons only close the
		// dialog and overlay.
		if(status==RedcallConstants.BUTTON_POPUP.TICK) {
			onPasswordChangesSuccessfully();
		}
		dialog.dismiss();
		overlayLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void startPopupTimer(final boolean isSuccess, boolean hideImmediate) {
		// With hideImmediate the dialog closes now; otherwise it closes after 2000 ms, rechecking
		// then that the activity is not finishing.
		if(hideImmediate) {
			if(this!=null && ! isFinishing()) {
				hideDialog(isSuccess);
			}
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(ActivityChangePassword.this!=null && ! isFinishing()) {
						hideDialog(isSuccess);
					}
				}
			}, 2000L);
		}
	}

	/**
	 * Hides the dialog and finishes the screen on success
	 * @param isSuccess
	 */
	private void hideDialog(boolean isSuccess) {
		// Acts only while the dialog is showing, so a second call, e.g. a timer firing after a
		// button press, changes nothing.
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
			if(isSuccess)
				onPasswordChangesSuccessfully();
			overlayLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void startPopupTimer(final boolean isSuccess, final int errorCode,boolean hideImmediate) {
		// Same as the two-argument form, plus the base class authenticationFailed after hiding
		// when the error code is 46.
		if(hideImmediate) {
			if(this!=null && ! isFinishing()) {
				hideDialog(isSuccess);
				if(errorCode == 46)
				    super.authenticationFailed();
			}
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if(ActivityChangePassword.this!=null && ! isFinishing()) {
						hideDialog(isSuccess);
						// ActivityChangePassword.super is needed inside the Runnable to reach the
						// base class method.
						if(errorCode == 46)
							ActivityChangePassword.super.authenticationFailed();
					}
				}
			}, 2000L);
		}
	}

}
