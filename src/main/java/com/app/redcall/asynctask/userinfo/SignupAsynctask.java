/*
 * Registers a new account by sending a multipart request with the user's details, Twitter
 * credentials, device info and an optional profile picture. On success it saves the returned
 * profile and auth key in GalleVioPreferences. execute flattens a UserBean into ten positional
 * strings for the single AsyncTask. doInBackground turns them into named form parts, sends them,
 * and records a status code and message in fields that onPostExecute reads on the main thread to
 * call SignUpComplete. The Context given to the constructor must implement that interface.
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

public class SignupAsynctask {

	private Context context;

	private SignUpComplete signupListener;
	private int errorCode;
	private String errorString;

	public SignupAsynctask(Context context) {
		this.context = context;
		// Throws ClassCastException here when the Context does not implement SignUpComplete.
		signupListener = (SignUpComplete) context;
	}

	/**
	 * Runs only once: reusing the same SignupAsynctask makes AsyncTask throw
	 * IllegalStateException.
	 */
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String URl = "https://dev.api-server.example/signup";
			JsonParser parsing = new JsonParser();
			try {
				FileBody user_pic;
				// Adding file data to http body

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);

				try {

					// Indexes follow the order in execute: 0 first name, 1 last name, 2 email, 3
					// password, 4 image path, 5 Twitter id, 6 Twitter access, 7 Twitter secret, 8
					// username, 9 profile status.
					ContentBody first_name = new StringBody(params[0]);
					ContentBody emailId = new StringBody(params[2]);
					ContentBody password_string = new StringBody(params[3]);

					ContentBody twitter_id = new StringBody(params[5]);
					ContentBody twitter_secret = new StringBody(params[7]);
					ContentBody twitter_access = new StringBody(params[6]);
					ContentBody profile_type_value = new StringBody(params[9]);
					ContentBody user_name = new StringBody(params[8]);
					ContentBody auth_key = new StringBody("YOUR_SIGNUP_KEY");
					ContentBody deviceID = new StringBody(
							GalleVioHelper.getDeviceId(context));

					ContentBody deviceToken = new StringBody(
							GalleVioHelper.getDeviceToken(context));
					ContentBody deviceType = new StringBody(
							"android");
					ContentBody last_name = new StringBody(params[1]);

					reqEntity.addPart("gallevio_lname", last_name);
					reqEntity.addPart("gallevio_fname", first_name);
					reqEntity.addPart("gallevio_email", emailId);
					reqEntity.addPart("gallevio_password", password_string);
					reqEntity.addPart("twitter_uid", twitter_id);
					reqEntity.addPart("twitter_secret", twitter_secret);
					// params[6], the Twitter access value, is sent under the twitter_token field.
					reqEntity.addPart("twitter_token", twitter_access);
					reqEntity.addPart("gallevio_profile_status",
							profile_type_value);
					reqEntity.addPart("gallevio_username", user_name);
					reqEntity.addPart("gallevio_key", auth_key);
					reqEntity.addPart("device_key", deviceID);
					reqEntity.addPart("device_token", deviceToken);
					reqEntity.addPart("device_type", deviceType);
					// The image part is added only for a non-null, non-empty path. The MIME type
					// comes from a substring test: a path containing .png or .PNG is sent as
					// image/png, and everything else as image/jpg. For example, photo.jpeg matches
					// neither test and still goes out as image/jpg.
					if (params[4] != null && params[4].length() > 0) {
						if (params[4].contains(".png")
								|| params[4].contains(".PNG")) {
							user_pic = new FileBody(new File(params[4]),
									"image/png");
							reqEntity.addPart("gallevio_image", user_pic);
						} else if (params[4].contains(".jpg")
								|| params[4].contains(".JPG")) {
							user_pic = new FileBody(new File(params[4]),
									"image/jpg");
							reqEntity.addPart("gallevio_image", user_pic);
						} else {
							user_pic = new FileBody(new File(params[4]),
									"image/jpg");
							reqEntity.addPart("gallevio_image", user_pic);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Returning here skips the request and leaves errorCode at its initial 0.
					// onPostExecute then calls onSignupFailure with 0 and a null message.
					return null;
				}

				String response = NetworkConnection.networkHitByMultiPart(URl,
						reqEntity);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						UserBean user = parsing.getUserData(response);
						GalleVioPreferences pref = GalleVioPreferences
								.getGalleVioPrefInstance(context);
						// These values are stored before onPostExecute runs, so the success
						// callback can read the saved user id, names, image, bio and auth key.
						pref.setUserId(user.getId());
						pref.setUserFname(user.getFirstName());
						pref.setUserLname(user.getLastName());
						pref.setUserUname(user.getUsername());
						pref.setUserImage(user.getImage());
						pref.setUserEmail(user.getEmail());
						pref.setUserBio(user.getBio());
						pref.setOuthKey(parsing.getOuthKey(response));
						
						if (user.getProfileStatus() == UserBean.ProfileStatus.PRIVATE) {
							pref.setUserProfileStatus(true);
						} else {
							pref.setUserProfileStatus(false);
						}

					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						errorString = context.getString(R.string.internetIssue);
					} else {
						// Any code other than 200, 400 and 102 is reported as 100 with errorString
						// unset.
						errorCode = 100; // SERVER is not responding.
					}

				} else {
					errorCode = 100; // SERVER is not responding.
				}

			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = 101; // This is the issue in getting data in json.
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = 100; // SERVER is not responding.
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (context != null) {
				if (errorCode == 200) {
					signupListener.onSignupSucess();
				} else {
					signupListener.onSignupFailure(errorCode, errorString);
				}
			}
		}
	};

	public void execute(UserBean mUserBean) {
		// Profile status is sent as a string: 1 for PRIVATE and 0 for any other status.
		int profileStatus = 0;

		if (mUserBean.getProfileStatus() == UserBean.ProfileStatus.PRIVATE) {
			//private 
			profileStatus = 1;
		}

		// Twitter access is passed before Twitter secret, matching params[6] and params[7] in
		// doInBackground. Changing the order here means changing those indexes too.
		mTask.execute(mUserBean.getFirstName(), mUserBean.getLastName(),
				mUserBean.getEmail(), mUserBean.getPassword(),
				mUserBean.getImage(), mUserBean.getTwitterId(),
				mUserBean.getTwitterAccess(), mUserBean.getTwitterSecret(),
				mUserBean.getUsername(), profileStatus + "");
	}

	public interface SignUpComplete {
		public void onSignupSucess(); // Your response goes here
		public void onSignupFailure(int errorCode, String errorString); // in
																	// case of
																	// error use
																	// errorCode
																	// and
																	// errorString
																	// to show
	}
}
