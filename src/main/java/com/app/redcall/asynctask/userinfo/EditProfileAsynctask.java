/*
 * Uploads an edited profile as a multipart request: names, bio, Twitter credentials, username,
 * privacy flag, ids and an optional image. On a 200 reply it mirrors the edit into
 * GalleVioPreferences. execute() flattens the UserBean into string params, and doInBackground
 * builds the parts from those params. onPostExecute then reports through EditProfileComplete. The
 * bean is also kept in the user field so the saved preferences come from the submitted values
 * rather than from the response, except for the image path.
 */
package com.app.redcall.asynctask.userinfo;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import java.io.File;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

public class EditProfileAsynctask {

	private EditProfileComplete editProfileListener;
	/**
	 * Holds the submitted bean so the success branch can copy its values into preferences.
	 */
	private UserBean user;
	private Context context;
	private int errorCode;
	private String errorString;

	public interface EditProfileComplete {
		void onEditProfileSucess();

		void onEditProfileFailure(int errorCode, String errorString);
	}

	public EditProfileAsynctask(Context context) {
		this.context = context;
		this.editProfileListener = (EditProfileComplete) context;
	}

	public void execute(UserBean mUserBean) {
		this.user = mUserBean;
		// Privacy is sent as a number: PRIVATE becomes "1", any other status "0".
		int profileStatus = 0;
		if (mUserBean.getProfileStatus() == UserBean.ProfileStatus.PRIVATE) {
			profileStatus = 1;
		}
		// Param indexes: 0 first name, 1 last name, 2 bio, 3 image path, 4 Twitter id, 5 access, 6
		// secret, 7 username, 8 status, 9 user id. doInBackground reads them by these positions.
		mTask.execute(mUserBean.getFirstName(), mUserBean.getLastName(),
				mUserBean.getBio(), mUserBean.getImage(),
				mUserBean.getTwitterId(), mUserBean.getTwitterAccess(),
				mUserBean.getTwitterSecret(), mUserBean.getUsername(),
				profileStatus + "", mUserBean.getId() + "");
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String URl = "https://dev.appserver.example/profile";
			JsonParser parsing = new JsonParser();
			try {
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				try {

					ContentBody first_name = new StringBody(params[0]);
					ContentBody last_name = new StringBody(params[1]);
					ContentBody bio = new StringBody(params[2]);
					ContentBody twitter_id = new StringBody(params[4]);
					ContentBody twitter_access = new StringBody(params[5]);
					ContentBody twitter_secret = new StringBody(params[6]);
					ContentBody user_name = new StringBody(params[7]);
					ContentBody profile_type_value = new StringBody(params[8]);
					ContentBody user_id = new StringBody(params[9]);
					ContentBody auth_key = new StringBody(GalleVioPreferences
							.getGalleVioPrefInstance(context).getOuthKey());
					ContentBody deviceID = new StringBody(
							GalleVioHelper.getDeviceId(context));
					ContentBody deviceToken = new StringBody(
							GalleVioHelper.getDeviceToken(context));
					reqEntity.addPart("gallevio_lname", last_name);
					reqEntity.addPart("gallevio_fname", first_name);
					reqEntity.addPart("twitter_uid", twitter_id);
					reqEntity.addPart("twitter_secret", twitter_secret);
					reqEntity.addPart("twitter_token", twitter_access);
					reqEntity.addPart("biography", bio);
					reqEntity.addPart("profile_status", profile_type_value);
					reqEntity.addPart("gallevio_username", user_name);
					reqEntity.addPart("gallevio_key", auth_key);
					reqEntity.addPart("device_key", deviceID);
					reqEntity.addPart("device_token", deviceToken);
					reqEntity.addPart("user_id", user_id);

					// null image: leave unchanged; empty path: remove it
					if (params[3] != null) {
						if (params[3].length() > 0) {
							// The MIME type is chosen by substring, not suffix. "/sdcard/a.PNG" is
							// sent as image/png, and any path without .png, including .jpg, is
							// sent as image/jpg.
							if (params[3].contains(".png")
									|| params[3].contains(".PNG")) {
								ContentBody user_pic = new FileBody(new File(
										params[3]), "image/png");
								reqEntity.addPart("gallevio_image", user_pic);
							} else if (params[3].contains(".jpg")
									|| params[3].contains(".JPG")) {
								ContentBody user_pic = new FileBody(new File(
										params[3]), "image/jpg");
								reqEntity.addPart("gallevio_image", user_pic);
							} else {
								ContentBody user_pic = new FileBody(new File(
										params[3]), "image/jpg");
								reqEntity.addPart("gallevio_image", user_pic);
							}

						} else {
							ContentBody user_pic = new StringBody("remove");
							reqEntity.addPart("image_status", user_pic);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// If any part cannot be built, the task stops here without setting errorCode.
					// It keeps its current value, 0 on a first run, so the fail callback gets that
					// code with no errorString.
					return null;
				}

				String response = NetworkConnection.networkHitByMultiPart(URl,
						reqEntity);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						// Names, username, bio and status are saved from the submitted bean, not
						// read back from the response.
						GalleVioPreferences pref = GalleVioPreferences
								.getGalleVioPrefInstance(context);
						pref.setUserFname(user.getFirstName());
						pref.setUserLname(user.getLastName());
						pref.setUserUname(user.getUsername());
						// A null image leaves the stored image untouched. An empty one, meaning
						// removed, is stored as empty. A new file is replaced by the server's
						// image path from getEditedImage.
						if (user.getImage() != null) {
							if (user.getImage().length() == 0) {
								pref.setUserImage(user.getImage());
							} else {
								pref.setUserImage(parsing
										.getEditedImage(response));
							}

						}
						if (user.getProfileStatus() == UserBean.ProfileStatus.PRIVATE)
							pref.setUserProfileStatus(true);
						else {
							pref.setUserProfileStatus(false);
							// Switching to public also resets the stored request count to 0.
							pref.setRequestCount(0);
						}
						pref.setUserBio(user.getBio());
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						errorString = context.getString(R.string.internetIssue);
					} else {
						// 500 and any other unexpected code become 100 with no errorString.
						errorCode = 100;
					}
				} else {
					errorCode = 100;
				}
			} catch (JSONException j) {
				j.printStackTrace();
				errorCode = 101;
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = 100;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Preferences were already written in doInBackground, so the success callback can read
			// the updated values directly.
			if (context != null) {
				if (errorCode == 200) {
					editProfileListener.onEditProfileSucess();
				} else {
					editProfileListener.onEditProfileFailure(errorCode,
							errorString);
				}
			}
		}
	};

}
