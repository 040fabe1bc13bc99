package com.galleVio;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.redcall.asynctask.SendDeviceDetailsAsynctask;
import com.app.redcall.asynctask.audience.GetRequestsCountAsynctask;
import com.app.redcall.asynctask.userinfo.ForgotpasswordAsynctask;
import com.app.redcall.asynctask.userinfo.LoginAsynctask;
import com.app.redcall.constants.RedcallConstants;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.DialogUIHelper;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.google.android.gcm.GCMRegistrar;

/**
 * <PRE>
 * Activity called when the device is launched for the first time and if one is not logged into the application, then the user will
 * be navigated to this activity. 
 * 
 * {@link #onCreate(Bundle)} If the user id details are present in 
 * the preference, then the user will be taken straight to {@link BaseTabActivity} instead of this activity.
 * 
 * </PRE>
 */
public class LoginActivity extends BaseActivity implements LoginAsynctask.LoginComplete, ForgotpasswordAsynctask.ForgotPasswordListener, DialogUIHelper.DialogButtonHandlingListener{

	/** EditTest object for user email-id. */
	private EditText etEmail;
	/** EditTest object for user password.*/
	private EditText etPassword;	
	/** String object email-is of user */
	private String email;
	/** String object password of user.*/
	private String password;
	/** LinearLayout object to disable other controls when the screen is hidden.*/
	private LinearLayout overlayLayout;
	/** Dialog instance for displaying different dialogs for each problem*/
	private Dialog dialog;
	/** String instance for handling the displaying the error message for the user if there are any.*/
	private String errorMessage;
	/** GalleVioPreference object from which user details can be fetched from.*/
	private GalleVioPreferences pref;
	/** Variable to check if "Signing In" button is clicked or not.*/
	private boolean isLoginClicked = false;
	
	/**
	 * MethodName : onCreate
	 * Description : Registers the device to GCM, skips to the main screen if a user is already stored
	 * and sets up the login form.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		//registering app to GCM and getting regId
		GCMCheckMethod();
		pref = GalleVioPreferences.getGalleVioPrefInstance(this);
		// auto login
		if(pref.getUserId() != 0){
			if((pref.getUserProfileStatus()) && (CheckConnection.isConnection(LoginActivity.this))){
				// getting friends req count
				new GetRequestsCountAsynctask(LoginActivity.this).execute();
			}
			// send device details
			if(CheckConnection.isConnection(LoginActivity.this)){
				new SendDeviceDetailsAsynctask(LoginActivity.this).execute();
			}
			Intent intent = new Intent(LoginActivity.this,BaseTabActivity.class);
			GalleVioPreferences.getGalleVioPrefInstance(this).setAuthFailedDialogAllowed(true);
			startActivity(intent);
			// finish() does not end onCreate, so the form setup below still runs on this finishing
			// activity.
			finish();
		}
		etEmail = (EditText) findViewById(R.id.loginEmailEt);
		etPassword = (EditText) findViewById(R.id.loginPasswordEt);
		overlayLayout = (LinearLayout) findViewById(R.id.loginOverlay);
		
		if (getIntent() != null){
			String mail = getIntent().getStringExtra("email");
			// The form is prefilled from the "email" extra only when that extra is non-empty.
			if (mail != null && mail.length() > 0) {
				etEmail.setText(mail);
			}
		}
		TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the GO action starts a login. Returning true consumes every editor action
				// on the password field.
				if(actionId == EditorInfo.IME_ACTION_GO){

					GalleVioHelper.hidekeyboard(LoginActivity.this, etEmail);
					loginClicked();
				}				
				return true;
			}
		};
		
		// Both fields start unfocusable so that neither takes focus when the screen opens. The
		// first touch on either field enables both.
		etPassword.setFocusable(false);
		etEmail.setFocusable(false);
		
		etPassword.setOnTouchListener(onEditTextTouched);
		etEmail.setOnTouchListener(onEditTextTouched);

		etPassword.setOnEditorActionListener(onEditorActionListener);
		setUIandClickListener();
	}

	/*
	 * (non-Javadoc) Used to set the UI of the screen and also used to handle all the click events.
	 * 
	 */
	private void setUIandClickListener(){
		
		Button btnSignin=(Button)findViewById(R.id.loginSigninBtn);
		Button btnSignup=(Button)findViewById(R.id.loginSignupBtn);
		TextView tvForgotPass = (TextView)findViewById(R.id.loginForgotPasswordTv);
		TextView tvOr = (TextView)findViewById(R.id.tvOr);
		btnSignin.setSelected(true);
		
		btnSignin.setOnClickListener(loginClickListener);
		btnSignup.setOnClickListener(SignupClickListener);
		tvForgotPass.setOnClickListener(forgotPasswordClickListener);
		findViewById(R.id.loginRoot).setOnClickListener(rootClickListener);
		
		GalleVioHelper.setTypeFace(LoginActivity.this, btnSignin, Typeface.BOLD);
		GalleVioHelper.setTypeFace(LoginActivity.this, btnSignup, Typeface.BOLD);
		GalleVioHelper.setTypeFace(LoginActivity.this, tvOr, Typeface.BOLD);
		GalleVioHelper.setTypeFace(LoginActivity.this, tvForgotPass, -1);
		GalleVioHelper.setTypeFace(LoginActivity.this, etEmail, -1);
		GalleVioHelper.setTypeFace(LoginActivity.this, etPassword, -1);
		
		
	}
	
	/*
	 * (non-Javadoc) 
	 * Method used to make the email and password focusable once the use touches either the email/password field.
	 */	
	private View.OnTouchListener onEditTextTouched = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			
			// Returning false lets the EditText still handle the touch itself, so the cursor and
			// keyboard behave normally.
			if(!etEmail.isFocusable()){
				
				etEmail.setFocusable(true);
				etEmail.setFocusableInTouchMode(true);
				
				etPassword.setFocusable(true);
				etPassword.setFocusableInTouchMode(true);
			}
			return false;
		}
	};
	
	/*
	 * (non-Javadoc) LoginClickListener instance to handle the login button on the screen. The customer on successfuly entering his username/password will be logged in the user.
	 */	
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// isLoginClicked decides whether a success TICK opens the main screen. The sign-up and
			// forgot-password paths clear it so their own success dialogs do not log the user in.
			isLoginClicked = true;
			GalleVioHelper.hidekeyboard(LoginActivity.this, etEmail);
			loginClicked();
		}
	};
	
	/*
	 * (non-Javadoc) SignupClickListener to handle the navigation ofthe user to SignUp Activity of the app.
	 */
	private View.OnClickListener SignupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLoginClicked = false;
			GalleVioHelper.hidekeyboard(LoginActivity.this, etEmail);
			Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
			email = etEmail.getText().toString().trim();
			if(email != null && email.length() > 0){
				// The email is handed to sign-up only when it passes validation.
				if(GalleVioHelper.emailValidate(email)){
					intent.putExtra("email", email);
				}
			}
			startActivity(intent);
			// Finishing here means Back from sign-up does not return to this screen.
			finish();
		}
	};
	
	/*
	 * (non-Javadoc) Forgot Password click Listener: sends the forgot password request for the entered email, or asks for an email if none was entered.
	 */
	private View.OnClickListener forgotPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLoginClicked = false;
			GalleVioHelper.hidekeyboard(LoginActivity.this, etEmail);
			email = etEmail.getText().toString().trim();
			if(email != null && email.length() > 0){
				if(CheckConnection.isConnection(LoginActivity.this)){
					overlayLayout.setVisibility(View.VISIBLE);
					dialog = DialogUIHelper.showDialog(LoginActivity.this, getString(R.string.forgotPasswordSending), RedcallConstants.BUTTON_POPUP.NONE, LoginActivity.this,false);
					dialog.show();
					new ForgotpasswordAsynctask(LoginActivity.this).execute(email);
				}else{
					errorMessage = getString(R.string.internetIssue);
					showError();
				}
			}else{
				openDialog();
			}
		}
	};
	
	/*
	 * (non-Javadoc) Method used to take care of handling the click events on the whole screen where if a user clicks any of the unused view in the screen, then the keyboard will hide.
	 */	
	private View.OnClickListener rootClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GalleVioHelper.hidekeyboard(LoginActivity.this, etEmail);
		}
	};

	/*
	 * (non-Javadoc) This method checks that an email and a password of at least 8 characters were entered, and sets the error message otherwise.
	 * @return
	 */	
	private boolean signInValidate() {
		boolean ret = false;
		errorMessage = "";
		// The email is trimmed for this check, but the password is not.
		if(!(email.trim() != null && email.trim().length() > 0)){
			errorMessage = getString(R.string.enterCredentials);
		}else{
			if(!(password != null && password.length() > 0)){
				errorMessage = getString(R.string.enterCredentials);
			}else{				
				// Minimum length is 8, counted on the password as typed, which the task receives.
				if(password.length() < 8){
					errorMessage = getString(R.string.minPasswordLength);
					etPassword.setText("");
				}else{
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/*
	 * (non-Javadoc) Once a user clicks on the signin button, the application will call this method to do a required check to start the login async task. 
	 */	
	private void loginClicked(){
		// This is set again here because the GO key path reaches this method without going through
		// loginClickListener.
		isLoginClicked = true;
		email = etEmail.getText().toString();
		password = etPassword.getText().toString();
		if(signInValidate()){
			if(CheckConnection.isConnection(LoginActivity.this)){
				overlayLayout.setVisibility(View.VISIBLE);
				dialog = DialogUIHelper.showDialog(LoginActivity.this, getString(R.string.loggingIn), RedcallConstants.BUTTON_POPUP.NONE, LoginActivity.this,false);
				dialog.show();
				new LoginAsynctask(LoginActivity.this).execute(email.trim(), password);
			}else{
				errorMessage = getString(R.string.internetIssue);
				showError();
			}
		}else{
			showError();
		}
	}

	/*
	 * (non-Javadoc) This method is called by the login async task on a successful login and shows the success message.
	 */
	@Override
	public void onLoginSucess() {
		//Changing the preferences.
		pref.setAuthFailedDialogAllowed(true);
		etPassword.setText("");
		// Navigation to BaseTabActivity happens later, through hideDialog or onImageButtonClicked,
		// and both require isLoginClicked.
		DialogUIHelper.changeDialogContent(LoginActivity.this, dialog, getString(R.string.loggingInSuccess), RedcallConstants.BUTTON_POPUP.TICK, this, 200, true);
		
	}
	
	
	/*
	 * (non-Javadoc) Method used to navigate the user to the main screen and close this activity.
	 */
	private void loggedInSuccesfully(){
		Intent intent = new Intent(LoginActivity.this, BaseTabActivity.class);
		startActivity(intent);
		finish();
	}
	/*
	 * (non-Javadoc) Method used to set the error to the user if in case the password entered is wrong or if the emailEs is notr a valid one.
	 */
	@Override
	public void onLoginFail(int errorCode, String error) {
		etPassword.setText("");
		// Codes 400, 300 and 500 show the server's text, while 100 and 101 use local strings. Any
		// other code keeps whatever errorMessage held before, which may be "" from signInValidate.
		if(errorCode == 400){
			errorMessage = error;
		}else if(errorCode == 100){
			errorMessage = getString(R.string.serverIssue);
		}else if(errorCode == 101){
			errorMessage = getString(R.string.appIssue);
		}else if(errorCode == 300){
			errorMessage = error;
		}else if(errorCode == 500){
			errorMessage = error;
		}
		// The error code is passed on so that startPopupTimer can open the reset-password dialog
		// for 500.
		DialogUIHelper.changeDialogContent(LoginActivity.this, dialog, errorMessage, RedcallConstants.BUTTON_POPUP.CANCEL, this, errorCode, false);
	}
	/*
	 * (non-Javadoc) Dialog box containing the edit view box to enter the email, if in case the user did not enter the emailId previously. 
	 */
	private void openDialog() {
		final Dialog dialog = new Dialog(LoginActivity.this, R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_forgot_password);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();
		overlayLayout.setVisibility(View.VISIBLE);
		
		Button okBtn = (Button) dialog.findViewById(R.id.dialogForgotOkBtn);
		final EditText email_et = (EditText) dialog.findViewById(R.id.dialogForgotEmailEt);
		// The key listener limits typed characters to letters, digits, "_", ".", "-", "+" and "@".
		email_et.setKeyListener(DigitsKeyListener.getInstance("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_.-+@"));
		email_et.setInputType(InputType.TYPE_CLASS_TEXT);
		email_et.setTextColor(getResources().getColor(R.color.black));
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalleVioHelper.hidekeyboard(LoginActivity.this, email_et);
				String emailId = email_et.getText().toString().trim();
				if(emailId != null && emailId.length() > 0){
					dialog.dismiss();
					overlayLayout.setVisibility(View.GONE);
					isLoginClicked =false;
					overlayLayout.setVisibility(View.VISIBLE);
					// This assigns the field, not the local dialog, because the popup callbacks
					// dismiss the field.
					LoginActivity.this.dialog = DialogUIHelper.showDialog(LoginActivity.this, getString(R.string.forgotPasswordSending), RedcallConstants.BUTTON_POPUP.NONE, LoginActivity.this,false);
					LoginActivity.this.dialog.show();
					new ForgotpasswordAsynctask(LoginActivity.this).execute(emailId);
				} else{
					dialog.dismiss();
					overlayLayout.setVisibility(View.GONE);
					errorMessage = getString(R.string.invalidemail);
					showError();
				}
			}
		});
		View cancelBtn = dialog.findViewById(R.id.dialogForgotCancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalleVioHelper.hidekeyboard(LoginActivity.this, email_et);
				overlayLayout.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
	}
	/*
	 * (non-Javadoc) Dailog box depicting the reset password box in case of a user entering a wrong password.
	 */
	private void openDialogPassword() {
		etPassword.setText("");
		final Dialog dialog = new Dialog(LoginActivity.this,R.style.Theme_Dialog_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_password_mismatch);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(false);
		dialog.show();
		overlayLayout.setVisibility(View.VISIBLE);

		TextView tvHeaderTitle = (TextView) dialog.findViewById(R.id.dialogPasswordAlertHeader);
		GalleVioHelper.setTypeFace(LoginActivity.this, tvHeaderTitle, Typeface.BOLD);
		
		View resetBtn = dialog.findViewById(R.id.dialogPasswordResetBtn);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				overlayLayout.setVisibility(View.GONE);
				// email holds the value from the last login attempt. When it is blank, openDialog
				// asks for one instead.
				if(email.trim().length() > 0){
					if (CheckConnection.isConnection(LoginActivity.this)) {
						isLoginClicked = false;
						overlayLayout.setVisibility(View.VISIBLE);
						LoginActivity.this.dialog = DialogUIHelper.showDialog(LoginActivity.this, getString(R.string.forgotPasswordSending), RedcallConstants.BUTTON_POPUP.NONE, LoginActivity.this,false);
						LoginActivity.this.dialog.show();
						new ForgotpasswordAsynctask(LoginActivity.this).execute(email.trim());
					} else {
						errorMessage = getString(R.string.internetIssue);
						showError();
					}
				} else{
					openDialog();
				}
			}
		});
		View cancelBtn = dialog.findViewById(R.id.dialogPasswordCancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				overlayLayout.setVisibility(View.GONE);
			}
		});
	}
	
	/*
	 * (non-Javadoc) Method to do a local broadcast for updating the UI(any error messages) to the user.
	 */
	private void showError() {
		// showing error message
		Intent intent = new Intent();
		intent.putExtra("message", errorMessage);
		intent.setAction("push_handle");
		// Only receivers registered with LocalBroadcastManager for "push_handle" get this message.
		// It never leaves the app process.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}


	/*
	 * (non-Javadoc) This method is used to get the status of the forgot password click email-box. 
	 */
	@Override
	public void onForgotPasswordSuccess(String message) {
		errorMessage = message;
		DialogUIHelper.changeDialogContent(LoginActivity.this, dialog, errorMessage, RedcallConstants.BUTTON_POPUP.TICK, this, 200, false);
	}
	
	/*
	 * (non-Javadoc) This method is used to get the status of the forgot password click email-box to display the error , if any of the email Id entered by the user is wrong. 
	 */
	@Override
	public void onForgotPasswordFailure(int errorcode, String errorMessage) {
		// Codes other than 400, 100 and 101 keep the previous errorMessage.
		if(errorcode == 400){
			this.errorMessage = errorMessage;
		}else if(errorcode == 100){
			this.errorMessage = getString(R.string.serverIssue);
		}else if(errorcode == 101){
			this.errorMessage = getString(R.string.appIssue);
		}
		DialogUIHelper.changeDialogContent(LoginActivity.this, dialog, this.errorMessage, RedcallConstants.BUTTON_POPUP.CANCEL, this, errorcode, false);
	}
	
	/*
	 * (non-Javadoc) Entry point for the registration of the device to GCM service from the android applciation.
	 */
	private void GCMCheckMethod() {

		try {
			checkNotNull("YOUR_GCM_SENDER_ID", "SENDER_ID");
			// checkDevice and checkManifest throw when GCM is unavailable or the manifest lacks
			// its entries. The catch logs the error so the login screen still loads.
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			
			final String regId = GCMRegistrar.getRegistrationId(this);
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			
			if(regId.equalsIgnoreCase("")){
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		} catch (Exception exce) {
			exce.printStackTrace();
		}
	}
	
	/*
	 * (non-Javadoc) This method throws a NullPointerException if the given reference is null.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException();			
		}
		return;
	}
	
	/*
	 * (non-Javadoc) Called when the dialog button is clicked; opens the main screen after a successful login and hides the dialog.
	 */
	@Override
	public void onImageButtonClicked(RedcallConstants.BUTTON_POPUP buttonStatus) {
		
		// Any button dismisses the dialog, but only a TICK following a login attempt opens the
		// main screen.
		if(buttonStatus == RedcallConstants.BUTTON_POPUP.TICK && isLoginClicked){
			loggedInSuccesfully();
		}
		
		dialog.dismiss();
		overlayLayout.setVisibility(View.GONE);
	}
	
	/*
	 * (non-Javadoc) Hides the dialog either immediately or after 2 seconds.
	 */
	@Override
	public void startPopupTimer(final boolean isClose, boolean isImmediateClose) {
		
		if(isImmediateClose){
			// The isFinishing check keeps the dialog and overlay untouched once the activity is
			// closing.
			if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
				hideDialog(isClose);
			}
		}else{
			Handler handler = new Handler();
			// The 2000 ms delay leaves the result message visible before the dialog closes.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) {
						hideDialog(isClose);
					}
				}
			}, 2000);
		}
	}
	
	/*
	 * (non-Javadoc) Hides the dialog either immediately or after 2 seconds, and opens the reset password dialog for error code 500.
	 */
	@Override
	public void startPopupTimer(final boolean isSuccess,final int errorCode, boolean isImmediateClose) { 
		
		if(isImmediateClose){

			hideDialog(isSuccess);
			// Error 500 from login leads to the reset-password dialog once the result dialog has
			// closed.
			if (errorCode == 500){
				openDialogPassword();
			}
		}else{
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (LoginActivity.this != null && !LoginActivity.this.isFinishing()) { 
						hideDialog(isSuccess);
						if (errorCode == 500 ){
							openDialogPassword();
						}
					}
				}
			}, 2000);
		}
		
	}
	
	/*
	 * (non-Javadoc) This method is used to hide the dialog.
	 */
	private void hideDialog(boolean isSuccess){
		
		// This acts only while the dialog is showing, so a second call after the timer or a button
		// does nothing. loggedInSuccesfully therefore runs at most once per dialog.
		if(dialog != null && dialog.isShowing()){
			
			dialog.dismiss();
			if(isSuccess && isLoginClicked){
				loggedInSuccesfully();
			}
	
			overlayLayout.setVisibility(View.GONE);
		}
	}
	
}
