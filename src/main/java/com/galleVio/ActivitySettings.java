/*
 * Runs the own-account screen: the fields are filled first from the stored preferences, then from
 * the server's profile, and the save button sends them back through EditProfileAsynctask. A new
 * picture comes back through activity results: a gallery pick (101) is copied into imageFile, a
 * camera shot (102) is written there directly, and both then open the cropper (100), whose output
 * path becomes newImage. Failures from every task go through showFailure to showError, which hands
 * the text to whatever receives the local "push_handle" broadcast. Logging out clears the
 * preferences, broadcasts "finish" so every screen holding a LogoutBroadcast closes, and opens the
 * login screen.
 */
package com.galleVio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.redcall.asynctask.GetProfileDetailAsynctask;
import com.app.redcall.asynctask.twitter.TwitterUpdateAsynctask;
import com.app.redcall.asynctask.userinfo.EditProfileAsynctask;
import com.app.redcall.asynctask.userinfo.LogOutAsynctask;
import com.app.redcall.beans.UserBean;
import com.app.redcall.broadcast.LogoutBroadcast;
import com.app.redcall.cropper.InternalStorageContentProvider;
import com.app.redcall.helper.CheckConnection;
import com.app.redcall.helper.ImageHelper;
import com.app.redcall.imageloader.ImageLoaderCircular;
import com.app.redcall.interfaces.ImageInterface;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.app.redcall.utils.Logger;
import com.twitter.TwitterApp;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The account screen, opened from the logs tab: the own profile (loaded from the server and saved
 * back), the picture, the Twitter link, the account screens and log out.
 */
public class ActivitySettings extends BaseAuthClass implements GetProfileDetailAsynctask.GetProfileListener,
		EditProfileAsynctask.EditProfileComplete, LogOutAsynctask.LogoutComplete,
		TwitterUpdateAsynctask.UpdateTwitterCallBack, ImageInterface {

	private LogoutBroadcast broadcast;
	private GalleVioPreferences pref;
	private EditText etFirstName, etLastName, etUsername, etBio;
	private CheckBox cbPrivate;
	private ImageView ivPicture;
	/**
	 * This is where the picture to crop lives: the camera writes here, gallery picks are copied
	 * here, and the cropper is given this path.
	 */
	private File imageFile;
	/** The picture to save: null keeps it, "" removes it, a path uploads that file. */
	private String newImage;
	/**
	 * The field is kept so the Twitter listener can read the tokens once authorisation completes.
	 */
	private TwitterApp mTwitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		broadcast = new LogoutBroadcast(this);
		// A "finish" broadcast from any screen, such as a log out or an expired session, closes
		// this one too; onDestroy must unregister the receiver.
		registerReceiver(broadcast, new IntentFilter("finish"));
		pref = GalleVioPreferences.getGalleVioPrefInstance(this);

		ivPicture = (ImageView) findViewById(R.id.settingsPicIv);
		etFirstName = (EditText) findViewById(R.id.settingsFnameEt);
		etLastName = (EditText) findViewById(R.id.settingsLnameEt);
		etUsername = (EditText) findViewById(R.id.settingsUsernameEt);
		etBio = (EditText) findViewById(R.id.settingsBioEt);
		cbPrivate = (CheckBox) findViewById(R.id.settingsPrivateCb);
		// What is stored shows at once; the server's profile replaces it when it comes.
		etFirstName.setText(pref.getUserFname());
		etLastName.setText(pref.getUserLname());
		etUsername.setText(pref.getUserUname());
		((TextView) findViewById(R.id.settingsEmailTv)).setText(pref.getUserEmail());
		etBio.setText(pref.getUserBio());
		cbPrivate.setChecked(pref.getUserProfileStatus());
		// The blank picture shows until the stored image loads.
		showPicture(pref.getUserImage());

		// Without external storage this is the same file that InternalStorageContentProvider
		// opens, so the camera writing through the provider and the cropper reading imageFile use
		// one file.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			imageFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
		} else {
			imageFile = new File(getFilesDir(), "temp_photo.jpg");
		}
		// Without a connection the stored values stay on screen and no error is shown.
		if (CheckConnection.isConnection(this)) {
			new GetProfileDetailAsynctask(this).execute();
		}

		ivPicture.setOnClickListener(onClick);
		// A single listener serves the picture and every button; onClick tells them apart by view
		// id.
		for (int id : new int[] { R.id.settingsSaveBtn, R.id.settingsTwitterBtn, R.id.settingsChangePasswordBtn,
				R.id.settingsBlockedBtn, R.id.settingsHelpBtn, R.id.settingsTermsBtn, R.id.settingsLogoutBtn }) {
			findViewById(id).setOnClickListener(onClick);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcast);
		super.onDestroy();
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.settingsPicIv) {
				// The dialog gets this screen as its ImageInterface, so the choice comes back
				// through captureImage, pickFromGallery or removeImage.
				ImageHelper.takeImage(ActivitySettings.this, null, true).show();
			} else if (id == R.id.settingsSaveBtn) {
				save();
			} else if (id == R.id.settingsTwitterBtn) {
				if (CheckConnection.isConnection(ActivitySettings.this)) {
					mTwitter = new TwitterApp(ActivitySettings.this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
					mTwitter.setListener(twitterListener);
					// The old token is dropped before authorize, so the link starts from a fresh
					// authorisation.
					mTwitter.resetAccessToken();
					mTwitter.authorize();
				} else {
					showError(getString(R.string.internetIssue));
				}
			} else if (id == R.id.settingsLogoutBtn) {
				if (CheckConnection.isConnection(ActivitySettings.this)) {
					new LogOutAsynctask(ActivitySettings.this).execute();
				} else {
					showError(getString(R.string.internetIssue));
				}
			} else if (id == R.id.settingsChangePasswordBtn) {
				startActivity(new Intent(ActivitySettings.this, ActivityChangePassword.class));
			} else if (id == R.id.settingsBlockedBtn) {
				startActivity(new Intent(ActivitySettings.this, ActivityBlockedPeople.class));
			} else if (id == R.id.settingsHelpBtn) {
				startActivity(new Intent(ActivitySettings.this, ActivityHelp.class));
			} else if (id == R.id.settingsTermsBtn) {
				startActivity(new Intent(ActivitySettings.this, TermsConditionsActivity.class));
			}
		}
	};

	private void save() {
		// The first name is the only required field, and a name made only of spaces counts as
		// empty.
		if (etFirstName.getText().toString().trim().length() == 0) {
			showError(getString(R.string.enterFirstname));
		} else if (CheckConnection.isConnection(this)) {
			UserBean user = new UserBean(pref.getUserId(), etFirstName.getText().toString().trim(),
					etLastName.getText().toString().trim(), newImage, etUsername.getText().toString().trim(),
					cbPrivate.isChecked());
			// Unlike the names, the bio is sent without trimming.
			user.setBio(etBio.getText().toString());
			// The Twitter fields go empty with a profile save; linking Twitter goes through
			// TwitterUpdateAsynctask instead.
			user.setTwitterId("");
			user.setTwitterAccess("");
			user.setTwitterSecret("");
			new EditProfileAsynctask(this).execute(user);
		} else {
			showError(getString(R.string.internetIssue));
		}
	}

	private TwitterApp.TwDialogListener twitterListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			// This runs once authorisation has filled mTwitter. It passes the secret, the token,
			// the user id as text and an empty string.
			new TwitterUpdateAsynctask(ActivitySettings.this).execute(mTwitter.getO_Auth_Secret(),
					mTwitter.getO_Auth_Token(), mTwitter.getUserID() + "", "");
		}

		@Override
		public void onTwitterError(String value) {
			showError(value);
		}
	};

	private void showPicture(String image) {
		ivPicture.setImageResource(R.drawable.user_blank);
		if (image != null && image.length() > 0) {
			// The tag is the URL that the loader compares before setting its bitmap, so a load
			// whose URL no longer matches the tag is dropped.
			ivPicture.setTag("http://dev.api.example" + image);
			// The radius is half the profile picture size, so the round bitmap is as wide as that
			// size.
			new ImageLoaderCircular(this, getResources().getDimensionPixelSize(R.dimen.profile_pic_size) / 2)
					.DisplayCirculerImage("http://dev.api.example" + image, ivPicture, R.drawable.user_blank);
		}
	}

	@Override
	public void onGetProfileSuccess(UserBean user) {
		etFirstName.setText(user.getFirstName());
		etLastName.setText(user.getLastName());
		etUsername.setText(user.getUsername());
		((TextView) findViewById(R.id.settingsEmailTv)).setText(user.getEmail());
		etBio.setText(user.getBio());
		cbPrivate.setChecked(user.getProfileStatus() == UserBean.ProfileStatus.PRIVATE);
		// A picture the user has just cropped or removed is not replaced by the server's copy.
		if (newImage == null) {
			showPicture(user.getImage());
		}
	}

	@Override
	public void onGetProfileFail(int error, String errorString) {
		showFailure(error, errorString);
	}

	@Override
	public void onEditProfileSucess() {
		// Once saved, the chosen picture is the server's, so the next profile load may show it
		// again.
		newImage = null;
		showError(getString(R.string.profileSaved));
	}

	@Override
	public void onEditProfileFailure(int errorCode, String errorString) {
		showFailure(errorCode, errorString);
	}

	@Override
	public void onLogoutSucess() {
		// The stored account is cleared before the other screens close and the login screen opens.
		// This screen closes both through its own receiver and through finish().
		pref.clearPreferences();
		sendBroadcast(new Intent("finish"));
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onLogoutFail(int errorCode, String errorString) {
		showFailure(errorCode, errorString);
	}

	@Override
	public void onTwUpdateSuccess(ArrayList<UserBean> list) {
		showError(getString(R.string.twitterLinked));
	}

	@Override
	public void onTwUpdateFail(int errorCode, String errorString) {
		showFailure(errorCode, errorString);
	}

	/** 400 shows the server's text, 46 ends the session, anything else a fixed text. */
	private void showFailure(int errorCode, String errorString) {
		// For example, 102 (the server could not be reached, per NetworkConnection) shows the
		// internet text, and an unlisted code such as 100 shows the server text.
		if (errorCode == 400) {
			showError(errorString);
		} else if (errorCode == 46) {
			authenticationFailed();
		} else if (errorCode == 101) {
			showError(getString(R.string.appIssue));
		} else if (errorCode == 102) {
			showError(getString(R.string.internetIssue));
		} else {
			showError(getString(R.string.serverIssue));
		}
	}

	private void showError(String message) {
		// Nothing is shown directly here; whichever receiver handles the local "push_handle"
		// broadcast displays the message.
		Intent intent = new Intent("push_handle");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	@Override
	public void captureImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// Without external storage, the camera writes through InternalStorageContentProvider
			// into the private files folder.
			Uri output = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Uri.fromFile(imageFile)
					: InternalStorageContentProvider.CONTENT_URI;
			intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
			intent.putExtra("return-data", true);
			// This returns as 102, which goes straight to cropping because the photo is already in
			// imageFile.
			startActivityForResult(intent, 102);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// This returns as 101 with the picked content's URI in the result data.
		startActivityForResult(intent, 101);
	}

	@Override
	public void removeImage() {
		newImage = "";
		// Clearing the tag stops a load still in flight from putting the old picture back over the
		// blank one.
		ivPicture.setTag("");
		ivPicture.setImageResource(R.drawable.user_blank);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, photo or crop changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Result 100 is the cropper's. Its file shows at once and is kept as newImage until the
		// next save.
		if (requestCode == 100 && data.getStringExtra(CropImage.IMAGE_PATH) != null) {
			newImage = data.getStringExtra(CropImage.IMAGE_PATH);
			// The empty tag makes a network load that is still running drop its result instead of
			// covering the cropped picture.
			ivPicture.setTag("");
			new ImageLoaderCircular(this, getResources().getDimensionPixelSize(R.dimen.profile_pic_size) / 2)
					.DisplayCirculerImageBitmap(BitmapFactory.decodeFile(newImage), ivPicture);
		} else if (requestCode == 101) {
			try {
				// The picked image is copied into imageFile because the cropper is given a file
				// path, not a content URI.
				InputStream in = getContentResolver().openInputStream(data.getData());
				FileOutputStream out = new FileOutputStream(imageFile);
				ImageHelper.copyStream(in, out);
				out.close();
				in.close();
				startCropImage();
			} catch (Exception e) {
				// On any failure no crop starts and the picture stays as it was.
				Logger.error("error in gallery on act result");
			}
		} else if (requestCode == 102) {
			startCropImage();
		}
	}

	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, imageFile.getPath());
		// An aspect of 1 to 1 makes the crop square, which suits the round picture.
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, 100);
	}
}
