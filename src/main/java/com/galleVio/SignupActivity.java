/*
 * Drives the sign-up screen: it gathers name, email, password, an optional profile picture and an
 * optional linked Twitter account into one UserBean, validates it and hands it to SignupAsynctask.
 * The picture goes through a chain of activity results: the camera (102) or gallery (101) result
 * is written into imageFile, then cropped square (100) and shown as a circular image. Twitter
 * linking authorizes through TwitterApp, builds a TwitterBean, checks it with
 * TwitterValidationAsynctask and copies the OAuth credentials into the bean on success. Errors go
 * out as a local broadcast, while the sign-up progress dialog is driven through DialogUIHelper
 * callbacks that lead to the help screen on success. Back navigation returns to the login screen,
 * asking first when form data would be lost.
 */
package com.galleVio;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.redcall.asynctask.twitter.TwitterValidationAsynctask;
import com.app.redcall.asynctask.userinfo.SignupAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.beans.UserBean.ProfileStatus;
import com.app.redcall.constants.RedcallConstants.BUTTON_POPUP;
import com.app.redcall.cropper.InternalStorageContentProvider;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.DialogUIHelper;
import com.app.redcall.helper.ImageHelper;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.interfaces.ImageInterface;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.app.redcall.utils.Logger;
import com.twitter.TwitterApp;
import com.twitter.TwitterBean;
import com.twitter.TwitterSession;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.auth.AccessToken;

/**
 * SignupActivity.java
 * <p/>
 * This activity is used to allow user to signup for the application. Uses {@link SignupAsynctask} to perform network operation.
 */
public class SignupActivity extends BaseActivity implements SignupAsynctask.SignUpComplete, TwitterValidationAsynctask.TwitterValidationComplete, DialogUIHelper.DialogButtonHandlingListener, ImageInterface {

    /**
     * The four form fields start non-focusable and are switched together by disableFocusable and
     * onEditTextTouched; the first-name field's focusable flag stands for all four.
     */
    private EditText etFirstName, etLastName, etEmail, etPassword;
    /**
     * Checked means a private profile; performSignup reads it again right before submitting.
     */
    private CheckBox cbProfileType;
    private Button btnSignup;
    /**
     * Single bean collecting everything sent to SignupAsynctask: form text, the cropped image
     * path, the profile status and, after a successful Twitter validation, the Twitter id,
     * username and OAuth token and secret.
     */
    private UserBean mUserBean;
    private ImageView ivUserImg;
    /**
     * Progress dialog created in performSignup; the sign-up callbacks change its content, and
     * hideDialog and onImageButtonClicked dismiss it. It stays null until a sign-up has been
     * submitted.
     */
    private Dialog dialog;
    /**
     * Shared scratch file for the picture: camera output, gallery copy and crop input all use this
     * path, so each step overwrites the previous content.
     */
    private File imageFile;
    private TwitterApp mTwitter;
    /**
     * Message handed to showError; each error path sets it before broadcasting.
     */
    private String errorMsg;
    /**
     * Set by getTwitterData and read by onTwValidationSucess once the asynchronous check returns.
     */
    private TwitterBean twitterObject = null;
    /**
     * Created on each Twitter button tap; onTwValidationFail resets its token so a later tap
     * starts a fresh authorization.
     */
    private TwitterSession mSession;
    /**
     * Dimming overlay made visible while a dialog is up and hidden again when that dialog is
     * dismissed.
     */
    private LinearLayout overlayLayout;


    /*
         * (non-Javadoc)
         *
         * @see android.app.Activity#onCreate(android.os.Bundle)
         */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        mUserBean = new UserBean();
        ivUserImg = (ImageView) findViewById(R.id.signupPicIv);
        etFirstName = (EditText) findViewById(R.id.signupFnameEt);
        etLastName = (EditText) findViewById(R.id.signupLnameEt);
        etEmail = (EditText) findViewById(R.id.signupEmailEt);
        etPassword = (EditText) findViewById(R.id.signupPasswordEt);
        cbProfileType = (CheckBox) findViewById(R.id.signupProfileTypeCb);
        btnSignup = (Button) findViewById(R.id.signupBtn);
        overlayLayout = (LinearLayout) findViewById(R.id.signupOverlay);


        // Fields start locked so the keyboard does not open when the screen appears; a touch on
        // any field unlocks all four through onEditTextTouched.
        disableFocusable();

        etEmail.setOnTouchListener(onEditTextTouched);
        etPassword.setOnTouchListener(onEditTextTouched);
        etFirstName.setOnTouchListener(onEditTextTouched);
        etLastName.setOnTouchListener(onEditTextTouched);
        // Chooses where the temporary photo lives: on external storage when it is mounted,
        // otherwise in the app's private files directory, with the same file name in both cases.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            imageFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            imageFile = new File(getFilesDir(), "temp_photo.jpg");
        }
        setSpannableClick();
        setTypeface();

        // An email passed by the launching screen prefills the field; a missing or empty extra
        // leaves it blank.
        String email_intent_value = getIntent().getStringExtra("email");
        if (email_intent_value != null && email_intent_value.length() > 0) {
            etEmail.setText(email_intent_value);
        } else {
            etEmail.setText("");
        }

        // Toggling the box hides the keyboard, locks the fields again and mirrors the checked
        // state into the selected state.
        cbProfileType.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                GalleVioHelper.hidekeyboard(SignupActivity.this, etFirstName);
                disableFocusable();
                if (checked) {
                    cbProfileType.setSelected(true);
                } else {
                    cbProfileType.setSelected(false);
                }
            }
        });

        /** Initialize background transparency */
        RelativeLayout detail_bg = (RelativeLayout) findViewById(R.id.signupDetailRelLayout1);
        // An alpha of 64 out of 255 leaves the panel background about a quarter opaque.
        detail_bg.getBackground().setAlpha(64);

        /** Click listener for buttons and images */
        findViewById(R.id.signupPicIv).setOnClickListener(imageClickListener);
        btnSignup.setOnClickListener(signupClickListener);
        findViewById(R.id.signupTwitterBtnLay).setOnClickListener(twitterClickListener);
        // Consumes every editor action by returning true; only Done on the password field hides
        // the keyboard and relocks the fields.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    GalleVioHelper.hidekeyboard(SignupActivity.this, etFirstName);
                    disableFocusable();
                }
                return true;
            }
        };
        etPassword.setOnEditorActionListener(listener);
        // The label beside the checkbox toggles it too and records the profile status at once,
        // private when checked.
        findViewById(R.id.signupCbtv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cbProfileType.setChecked(!cbProfileType.isChecked());
                mUserBean.setProfileStatus(cbProfileType.isChecked() ? ProfileStatus.PRIVATE : ProfileStatus.PUBLIC);
            }
        });
    }

    /**
     * Makes all four fields non-focusable; used at start-up, after the checkbox changes and after
     * Done, so the next touch must pass through onEditTextTouched again.
     */
    private void disableFocusable() {
        etEmail.setFocusable(false);
        etPassword.setFocusable(false);
        etFirstName.setFocusable(false);
        etLastName.setFocusable(false);
    }

    /*
         * This method is used to set the typeface
         */
    private void setTypeface() {
        // Each text view gets the same helper call with -1 as the style, except the sign-up
        // button, which is set bold.
        GalleVioHelper.setTypeFace(SignupActivity.this, etEmail, -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, etLastName, -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, etFirstName, -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, btnSignup, Typeface.BOLD);
        GalleVioHelper.setTypeFace(SignupActivity.this, cbProfileType, -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, (TextView) findViewById(R.id.signupTv1), -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, (TextView) findViewById(R.id.signupTv2), -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, (TextView) findViewById(R.id.signupTwitterTv), -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, etPassword, -1);
        GalleVioHelper.setTypeFace(SignupActivity.this, (TextView) findViewById( R.id.signupCbtv), -1);
    }

    /*
     * Click listener used to retrieve the OAuth Token and fetch the Twitter information
     */
    private View.OnClickListener twitterClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            GalleVioHelper.hidekeyboard(SignupActivity.this, etFirstName);
            // A stored token is reset and read again; authorization starts only if the session
            // then reports no token and a connection exists, otherwise a toast reports the
            // internet issue.
            mSession = new TwitterSession(SignupActivity.this);
            AccessToken accessToken = mSession.getAccessToken();
            if (accessToken != null) {
                mSession.resetAccessToken();
                accessToken = mSession.getAccessToken();
            }
            if (accessToken == null) {
                if (CheckConnection.isConnection(SignupActivity.this)) {
                    mTwitter = null;
                    // A new TwitterApp is made for each attempt, and its listener is set before
                    // authorize so the login result reaches mTwLoginDialogListener.
                    mTwitter = new TwitterApp(SignupActivity.this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
                    mTwitter.setListener(mTwLoginDialogListener);
                    mTwitter.resetAccessToken();
                    mTwitter.authorize();
                } else {
                    Toast.makeText(SignupActivity.this, getString(R.string.internetIssue), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /*
     * Interface defined to listen twitter login callback
     */
    private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
        // Runs when Twitter authorization finishes: the account details are fetched and turned
        // into a bean, and a null bean, already reported by createTwitterObject, stops the chain
        // in getTwitterData.
        @Override
        public void onComplete(String value) {
            // getTwitterData disables the signup button while the validation runs, and the
            // validation callbacks enable it again.
            getTwitterData(createTwitterObject(mTwitter));
        }

        // Twitter login errors are not handled here: no message is shown and the button state is
        // left unchanged.
        @Override
        public void onTwitterError(String value) {
        }
    };

    /*
     * onTouch listener on edittext of signup form to set focusable
     */
    private OnTouchListener onEditTextTouched = new OnTouchListener() {

        // Unlocks all four fields on the first touch, using the first-name field's flag to tell
        // whether they are still locked. Returning false lets the touched field handle the event
        // as usual, so it still takes focus and places the cursor.
        public boolean onTouch(View v, MotionEvent event) {
            if (!etFirstName.isFocusable()) {
                etFirstName.setFocusable(true);
                etFirstName.setFocusableInTouchMode(true);
                etLastName.setFocusable(true);
                etLastName.setFocusableInTouchMode(true);
                etEmail.setFocusable(true);
                etEmail.setFocusableInTouchMode(true);
                etPassword.setFocusable(true);
                etPassword.setFocusableInTouchMode(true);
            }
            return false;
        }
    };

    /*
     * onClick listener on user image
     */
    private OnClickListener imageClickListener = new OnClickListener() {
        public void onClick(View v) {
            GalleVioHelper.hidekeyboard(SignupActivity.this, etFirstName);
            // Marks the picture as selected, then opens the ImageHelper chooser with this
            // activity, whose ImageInterface methods captureImage and pickFromGallery start the
            // camera or gallery.
            ivUserImg.setSelected(true);
            ImageHelper.takeImage(SignupActivity.this, null, false).show();
        }
    };

    private OnClickListener signupClickListener = new OnClickListener() {
        // Hides the keyboard first, then validates and submits in performSignup.
        public void onClick(View v) {
            GalleVioHelper.hidekeyboard(SignupActivity.this, etFirstName);
            performSignup();
        }
    };

    /*
     * This method builds a TwitterBean from the authorized Twitter account
     */
    private TwitterBean createTwitterObject(TwitterApp mTwitter) {
        // Returns null either when the details request gives no response or when the JSON lacks
        // "name"; both broadcast an error. The bean holds the full name, the screen name and the
        // user id as text.
        String name = null;
        TwitterBean twObject = null;
        // The screen name comes straight from the authorized account, while the full name needs
        // the details request that follows.
        name = mTwitter.getScreenName();
        // A null response is treated as a connection problem; malformed JSON or a missing name
        // falls into the appIssue branch.
        String response = mTwitter.getDetails(mTwitter.getUserID());
        if (response != null) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                twObject = new TwitterBean(json.getString("name"), name, mTwitter.getUserID() + "");
            } catch (JSONException e) {
                e.printStackTrace();
                errorMsg = getString(R.string.appIssue);
                showError();
            }
        } else {
            errorMsg = getString(R.string.internetIssue);
            showError();
        }
        return twObject;
    }

    /*
    * This method shows the validation progress and starts the Twitter validation task
    * */
    private void getTwitterData(TwitterBean twObject) {
        // A null bean means createTwitterObject already broadcast an error, so nothing more
        // happens.
        if (twObject != null) {
            // Stored before the task starts so onTwValidationSucess can copy its id and screen
            // name when the result arrives.
            this.twitterObject = twObject;
            if (CheckConnection.isConnection(this)) {
                findViewById(R.id.signupTwitterProgress).setVisibility(View.VISIBLE);
                findViewById(R.id.signupTwitterValidationIv).setVisibility(View.INVISIBLE);
                btnSignup.setEnabled(false);
                // The validation task receives only the Twitter user id.
                new TwitterValidationAsynctask(this).execute(twitterObject.getId());
            } else {
                errorMsg = getString(R.string.internetIssue);
                showError();
            }
        }
    }

    /*
         * (non-Javadoc)
         *
         * @see android.app.Activity#onActivityResult(int, int,
         * android.content.Intent)
         */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes form the picture chain: 101 gallery and 102 camera both feed
        // startCropImage, whose crop result comes back as 100.
        switch (requestCode) {

            case 100:

                if (resultCode == RESULT_OK) {

                    // The crop screen returns the cropped file path under image-path; it is kept
                    // in the bean as the image to send, while the preview is decoded from
                    // imageFile.
                    final String path = data.getStringExtra("image-path");
                    if (path != null) {
                        mUserBean.setImage(path);
                        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                        // Half the bitmap width is passed to the circular loader, e.g. 150 for a
                        // 300-pixel-wide crop.
                        ImageLoaderCircular imageLoader = new ImageLoaderCircular(SignupActivity.this, (bitmap.getWidth() / 2));
                        imageLoader.DisplayCirculerImageBitmap(bitmap, ivUserImg);
                    }
                }
                break;
            case 101:

                if (resultCode == RESULT_OK) {
                    try {
                        // Some pickers return no URI, only a small bitmap in the "data" extra.
                        // Both branches leave the picture in imageFile, which is where
                        // startCropImage reads from. If anything throws, the error is logged and
                        // shown, and cropping is never started.
                        if (data.getData() == null) {
                            Bitmap photo = (Bitmap) data.getExtras().getParcelable("data");

                            photo = Bitmap.createScaledBitmap(photo, photo.getWidth(), photo.getHeight(), true);
                            final FileOutputStream scaledImage = new FileOutputStream(imageFile);
                            // Quality 100 is the highest JPEG setting, keeping as much detail as
                            // the format allows before cropping.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, scaledImage);
                            scaledImage.close();
                        } else {
                            // A content URI is streamed into imageFile through
                            // ImageHelper.copyStream, and both streams are closed afterwards.
                            final InputStream imageStream = getContentResolver().openInputStream(data.getData());
                            final FileOutputStream selectedImage = new FileOutputStream(imageFile);
                            ImageHelper.copyStream(imageStream, selectedImage);
                            selectedImage.close();
                            imageStream.close();
                        }
                        startCropImage();
                    } catch (Exception e) {
                        Logger.error("error in gallery on act resut");
                        errorMsg = getString(R.string.appIssue);
                        showError();
                    }
                }
                break;
            // Camera result: the camera was asked in captureImage to write to its output URI,
            // which is imageFile when external storage is mounted, so cropping starts directly.
            case 102:
                if (resultCode == RESULT_OK) {
                    startCropImage();
                }
                break;
            default:
                break;
        }
    }

    /*
    * This method is used to trigger AsyncTask for signup user
    */
    private void performSignup() {
        // Clears any earlier message so a failure in this run reports only its own text.
        errorMsg = "";
        boolean isValid = true;
        mUserBean.setFirstName(etFirstName.getText().toString());
        mUserBean.setLastName(etLastName.getText().toString());
        mUserBean.setEmail(etEmail.getText().toString());
        mUserBean.setPassword(etPassword.getText().toString());
        // Checks run as one else-if chain, so only the first failing rule is reported: first name
        // not blank, email present, email well-formed, password present, password at least 8
        // characters. The last name is never checked. A first name of only spaces fails because it
        // is trimmed before the length test; a password such as abc1234 has 7 characters and stops
        // at the length rule.
        if (mUserBean.getFirstName() == null || mUserBean.getFirstName().trim().length() == 0 || (mUserBean.getFirstName().length() == 0)) {
            errorMsg = getString(R.string.enterFirstname);
            isValid = false;
            showError();
        } else if (mUserBean.getEmail() == null || mUserBean.getEmail().length() <= 0) {
            errorMsg = getString(R.string.enterEmail);
            isValid = false;
            // A missing email also clears the password field; of the other rules only a missing
            // password does the same.
            etPassword.setText("");
            showError();
        } else if (!GalleVioHelper.emailValidate(mUserBean.getEmail())) {
            errorMsg = getString(R.string.invalidemail);
            isValid = false;
            showError();
        } else if (mUserBean.getPassword() == null || mUserBean.getPassword().length() <= 0) {
            errorMsg = getString(R.string.enterPassword);
            isValid = false;
            etPassword.setText("");
            showError();
        } else if (mUserBean.getPassword().length() < 8) {
            errorMsg = getString(R.string.minPasswordLength);
            isValid = false;
            showError();
        } else if (mUserBean.getTwitterId() == null || mUserBean.getTwitterId().length() == 0) {
            mUserBean.setTwitterId("");
            mUserBean.setTwitterAccess("");
            mUserBean.setTwitterSecret("");
            mUserBean.setUsername("");
        }
        if (isValid) {
            // The checkbox is read again here, so the submitted status matches its final state
            // even if the label handler already set it.
            if (cbProfileType.isChecked()) {
                mUserBean.setProfileStatus(ProfileStatus.PRIVATE);
            } else {
                mUserBean.setProfileStatus(ProfileStatus.PUBLIC);
            }
            if (CheckConnection.isConnection(SignupActivity.this)) {
                overlayLayout.setVisibility(View.VISIBLE);
                // The dialog is created without buttons (NONE) and stays until a sign-up callback
                // changes it; the task starts only after the dialog is shown.
                dialog = DialogUIHelper.showDialog(SignupActivity.this, getString(R.string.signingIn), BUTTON_POPUP.NONE, SignupActivity.this, false);
                dialog.show();
                new SignupAsynctask(SignupActivity.this).execute(mUserBean);
            } else {
                errorMsg = getString(R.string.internetIssue);
                showError();
            }
        }
    }

    /**
    * This method has been used to set the terms and policy text in bottom view
    */
    private void setSpannableClick() {
        TextView tv = (TextView) findViewById(R.id.signupTv2);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // The terms text resource is split at the character 1: the part before is shown as HTML
        // and the part after becomes a link that opens TermsConditionsActivity. The resource must
        // contain a 1, or spans[1] is out of range; any text after a second 1 is not shown.
        String[] spans = getString(R.string.termsAndConditionsText).split("1");
        tv.setText("");
        tv.append(Html.fromHtml(spans[0]));
        SpannableString link = new SpannableString(spans[1]);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(SignupActivity.this, TermsConditionsActivity.class);
                startActivity(intent);
            }

        };
        // The span covers the whole second part, from 0 to its length, with no flags.
        link.setSpan(clickableSpan, 0, spans[1].length(), 0);
        tv.append(link);
    }

    @Override
    public void onSignupSucess() {
        // Re-enables the auth-failed dialog preference for the new account, then turns the
        // progress dialog into a success message with a tick button and code 200; moving on
        // happens in onImageButtonClicked or hideDialog.
        GalleVioPreferences.getGalleVioPrefInstance(this).setAuthFailedDialogAllowed(true);
        DialogUIHelper.changeDialogContent(this, dialog, getString(R.string.signingSuccess), BUTTON_POPUP.TICK, this, 200, true);

    }



    /*
     * This method is used to call the next activity
     */
    private void signupSuccessfully() {
        // Opens the help screen with from set to true and finishes this screen so back does not
        // return to the form.
        Intent helpIntent = new Intent(this, ActivityHelp.class);
        helpIntent.putExtra("from", true);
        startActivity(helpIntent);
        finish();
    }

    @Override
    public void onSignupFailure(int error_code, String error_string) {
        // Code 400 shows the server's own message, while 100 and 101 map to generic texts; any
        // other code leaves errorMsg as it was. The password is then cleared and the dialog
        // switches to a cancel button.
        if (error_code == 400) {
            errorMsg = error_string;
        } else if (error_code == 100) {
            errorMsg = getString(R.string.serverIssue);
        } else if (error_code == 101) {
            errorMsg = getString(R.string.appIssue);
        }
        etPassword.setText("");
        DialogUIHelper.changeDialogContent(this, dialog, errorMsg, BUTTON_POPUP.CANCEL, this, error_code, false);

    }

    /**
    * This function broadcasts the current error message for display
    */
    private void showError() {
        // Errors are not displayed here: they go out as a local broadcast with action push_handle
        // and the text under message, for any receiver registered for that action in this process.
        Intent intent = new Intent();
        intent.putExtra("message", errorMsg);
        intent.setAction("push_handle");
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(intent);
    }

    @Override
    public void onTwValidationSucess() {
        // Copies the validated account into the bean: id and screen name from twitterObject, OAuth
        // token and secret from mTwitter, so both must still hold the same authorization.
        mUserBean.setTwitterId(twitterObject.getId());
        mUserBean.setUsername(twitterObject.getScreenName());
        mUserBean.setTwitterSecret(mTwitter.getO_Auth_Secret());
        mUserBean.setTwitterAccess(mTwitter.getO_Auth_Token());
        // Re-enables sign-up, swaps the progress for a tick, shows the screen name on the Twitter
        // label and hides signupTv1.
        btnSignup.setEnabled(true);
        findViewById(R.id.signupTwitterProgress).setVisibility(View.GONE);
        ImageView iv_tw_validation = (ImageView) findViewById(R.id.signupTwitterValidationIv);
        iv_tw_validation.setVisibility(View.VISIBLE);
        iv_tw_validation.setImageResource(R.drawable.tick_icon);
        ((TextView) findViewById(R.id.signupTwitterTv)).setText(twitterObject.getScreenName());
        findViewById(R.id.signupTv1).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onTwValidationFail(int error_code, String error_string) {
        // Re-enables sign-up and shows a cross instead of the progress. The session token is reset
        // so the next tap authorizes again; error codes map the same way as in onSignupFailure.
        btnSignup.setEnabled(true);
        findViewById(R.id.signupTwitterProgress).setVisibility(View.GONE);
        ImageView iv_tw_validation = (ImageView) findViewById(R.id.signupTwitterValidationIv);
        iv_tw_validation.setVisibility(View.VISIBLE);
        iv_tw_validation.setImageResource(R.drawable.cross_icon);
        mSession.resetAccessToken();
        if (error_code == 400) {
            errorMsg = error_string;
        } else if (error_code == 100) {
            errorMsg = getString(R.string.serverIssue);
        } else if (error_code == 101) {
            errorMsg = getString(R.string.appIssue);
        }
        showError();
    }

    @Override
    public void onBackPressed() {
        // Reads the form into the bean before deciding whether leaving would lose data.
        mUserBean.setFirstName(etFirstName.getText().toString());
        mUserBean.setLastName(etLastName.getText().toString());
        mUserBean.setEmail(etEmail.getText().toString());
        mUserBean.setPassword(etPassword.getText().toString());
        // Any non-empty first name, last name, image path or password asks for confirmation. Email
        // alone does not: with only an email typed, back goes straight to the login screen,
        // carrying the email if it passes validation. super.onBackPressed is never called, so the
        // activity finishes only through these paths.
        if ((mUserBean.getFirstName() != null && mUserBean.getFirstName().length() != 0) || (mUserBean.getLastName() != null && mUserBean.getLastName().length() != 0) || (mUserBean.getImage() != null && mUserBean.getImage().length() != 0) || (mUserBean.getPassword() != null && mUserBean.getPassword().length() != 0)) {
            openDialog();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            if (mUserBean.getEmail() != null && mUserBean.getEmail().length() > 0 && GalleVioHelper.emailValidate(mUserBean.getEmail())) {
                intent.putExtra("email", mUserBean.getEmail());
            }
            startActivity(intent);
            finish();
        }
    }

    private void openDialog() {
        // Local dialog, separate from the sign-up progress dialog field; it reuses the
        // password-mismatch layout with sign-up texts and is not cancelable, so only its two
        // buttons close it.
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_mismatch);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.show();
        overlayLayout.setVisibility(View.VISIBLE);

        /** Initialize the content of the dialog for back press error */
        TextView headerTv = (TextView) dialog.findViewById(R.id.dialogPasswordHeaderTv);
        headerTv.setText(getString(R.string.signUpBackDialogHeader));

        /** Initialize the content of the dialog for ok button */
        Button okBtn = (Button) dialog.findViewById(R.id.dialogPasswordResetBtn);
        okBtn.setText(getString(R.string.yes));
        GalleVioHelper.setTypeFace(this, (TextView) dialog.findViewById(R.id.dialogPasswordAlertHeader), Typeface.BOLD);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                overlayLayout.setVisibility(View.GONE);
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                // Yes discards the form and goes to login, carrying the trimmed email over when it
                // is valid.
                String email = etEmail.getText().toString().trim();
                if (email != null && email.length() > 0 && GalleVioHelper.emailValidate(email)) {
                    intent.putExtra("email", email);
                }
                startActivity(intent);
                finish();
            }
        });

        /** Initialize the dialog content for cancel button */
        Button cancelBtn = (Button) dialog.findViewById(R.id.dialogPasswordCancelBtn);
        cancelBtn.setText(getString(R.string.no));
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No closes the dialog and the overlay and keeps the form as typed.
                overlayLayout.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onImageButtonClicked(BUTTON_POPUP status) {
        // A tick button means sign-up succeeded and the help screen opens; any button also closes
        // the dialog and the overlay.
        if (status == BUTTON_POPUP.TICK) {
            signupSuccessfully();
        }
        dialog.dismiss();
        overlayLayout.setVisibility(View.GONE);
    }

    @Override
    public void startPopupTimer(final boolean isSuccess, boolean hideImmediate) {
        // With hideImmediate the dialog closes at once, otherwise after 2000 ms on this thread's
        // Handler. The isFinishing check skips the close when the activity is already going away,
        // for example after the user has left the screen.
        if (hideImmediate) {
            if (SignupActivity.this != null && !isFinishing()) {
                hideDialog(isSuccess);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SignupActivity.this != null && !isFinishing()) {
                        hideDialog(isSuccess);
                    }
                }
            }, 2000);
        }
    }

    /**
     * Method to hide the dialog
     *
     * @param isSuccess True if sign up is success
     */
    private void hideDialog(boolean isSuccess) {
        // Acts only on a showing dialog, so a call after onImageButtonClicked or an earlier timer
        // has closed it does nothing, and signupSuccessfully does not run again from here.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (isSuccess) {
                signupSuccessfully();
            }
            overlayLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void startPopupTimer(final boolean isSuccess, int error_code, boolean hideImmediate) {
        if (hideImmediate) {
            if (SignupActivity.this != null && !isFinishing()) {
                hideDialog(isSuccess);
            }
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SignupActivity.this != null && !isFinishing()) {
                        hideDialog(isSuccess);
                    }
                }
            }, 2000);
        }
    }


    @Override
    public void removeImage() {

    }

    @Override
    public void captureImage() {
        // Asks the camera to write the full-size photo to the output URI: imageFile on mounted
        // external storage, otherwise the internal provider's URI. The result arrives as request
        // 102; with no camera app, ActivityNotFoundException is reported as an app issue.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri = null;
            final String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(imageFile);
            } else {
                mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 102);
        } catch (ActivityNotFoundException e) {
            errorMsg = getString(R.string.appIssue);
            showError();
        }

    }

    @Override
    public void pickFromGallery() {
        // Any image type may be picked; the result arrives as request 101 and is copied into
        // imageFile before cropping.
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 101);
    }

    private void startCropImage() {
        // Crops imageFile with a 1:1 aspect ratio and scaling on; the result comes back as request
        // 100 with the cropped file path in image-path.
        Intent intent = new Intent(SignupActivity.this, CropImage.class);
        intent.putExtra("image-path", imageFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        startActivityForResult(intent, 100);
    }
}
