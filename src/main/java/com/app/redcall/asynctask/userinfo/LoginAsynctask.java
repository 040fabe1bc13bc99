/*
 * Signs a user in with email and password on a background thread. On success it stores the
 * returned profile and auth key in GalleVioPreferences before telling the listener. The Context
 * passed in must implement LoginComplete. execute hands the two credentials to the single
 * AsyncTask, doInBackground posts a JSON body with them plus device id, device token and device
 * type, and onPostExecute reads the errorCode and errorString fields on the main thread.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAsynctask {

	private Context context;

	private LoginComplete loginListener;
	private int errorCode;
	private String errorString;

	public LoginAsynctask(Context context) {
		this.context = context;
		loginListener = (LoginComplete) context;
	}

	/**
	 * Single-use: a second execute on the same LoginAsynctask makes AsyncTask throw
	 * IllegalStateException.
	 */
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String URl = "https://dev.api-server.example/login";

			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();

			try {
				// params[0] is the email and params[1] the password, in the order execute passes
				// them.
				json.put("gallevio_email", params[0]);
				json.put("gallevio_password", params[1]);
				json.put("gallevio_key", "YOUR_LOGIN_KEY");

				json.put("device_key",
						GalleVioHelper.getDeviceId(context));
				json.put("device_token",
						GalleVioHelper.getDeviceToken(context));
				json.put("device_type", "android");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null) {

					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {

						// Preferences are written on the worker thread before onPostExecute runs,
						// so the success callback can already read the new user id, names and auth
						// key.
						UserBean user = parsing.getUserData(response);
						GalleVioPreferences pref = GalleVioPreferences
								.getGalleVioPrefInstance(context);
						pref.setUserId(user.getId());
						pref.setUserFname(user.getFirstName());
						pref.setUserLname(user.getLastName());
						pref.setUserUname(user.getUsername());
						pref.setUserImage(user.getImage());
						pref.setUserEmail(user.getEmail());
						pref.setUserBio(user.getBio());
						pref.setOuthKey(parsing.getOuthKey(response));
						// Each successful login starts the stored request count at zero.
						pref.setRequestCount(0);

						// PRIVATE is stored as true. Every other status, including null, is stored
						// as false.
						if (user.getProfileStatus() == UserBean.ProfileStatus.PRIVATE) {
							pref.setUserProfileStatus(true);
						} else {
							pref.setUserProfileStatus(false);
						}

					} else if (errorCode == 400) {
						// Codes 400, 300 and 500 all pass the server's message to the failure
						// callback. Any other unknown code becomes 100 with errorString left
						// unset.
						errorString = parsing.getErorString(response);
					} else if (errorCode == 300) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 500) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						errorString = context.getString(R.string.internetIssue);
					} else {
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
					loginListener.onLoginSucess();
				} else {
					loginListener.onLoginFail(errorCode, errorString);
				}
			}
		}
	};

	public void execute(String email, String pass) {
		mTask.execute(email, pass);
	}

	public interface LoginComplete {
		public void onLoginSucess(); // Your response goes here

		public void onLoginFail(int errorCode, String errorString); // in case
																	// of error
																	// use
																	// errorCode
																	// and
																	// errorString
																	// to show
	}

}
