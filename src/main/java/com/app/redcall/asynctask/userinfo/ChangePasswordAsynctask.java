/*
 * Sends the user's old and new passwords, together with the stored user id, device id and key, as
 * a JSON POST. The result goes back through ChangePasswordListener. doInBackground stores the
 * outcome in errorCode and errorString, and onPostExecute picks the success or failure callback
 * from errorCode.
 */
package com.app.redcall.asynctask.userinfo;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordAsynctask {

	private ChangePasswordListener changePassListener;
	private Context context;
	private int errorCode;
	private String errorString;

	public interface ChangePasswordListener {
		void onChangePasswordSuccess(String message);

		void onChangePasswordFailure(int errorCode, String errorString);
	}

	public ChangePasswordAsynctask(Context context) {
		this.context = context;
		// The context must implement ChangePasswordListener, otherwise this cast throws
		// ClassCastException.
		this.changePassListener = (ChangePasswordListener) context;
	}

	public void execute(String oldPass, String newPass) {
		// params[0] is the old password and params[1] the new one.
		mTask.execute(oldPass, newPass);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String URl = "https://dev.appserver.example/forgot/put";

			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();
			try {
				GalleVioPreferences pref = GalleVioPreferences
						.getGalleVioPrefInstance(context);
				json.put("user_id", pref.getUserId());
				json.put("device_key", GalleVioHelper.getDeviceId(context));
				// The old password goes under "gallevio_password" and the new one under
				// "new_password".
				json.put("gallevio_password", params[0]);
				json.put("new_password", params[1]);
				json.put("gallevio_key", pref.getOuthKey());

			} catch (JSONException e) {
				// A JSON build failure is only logged; the request is still sent with the fields
				// already added.
				e.printStackTrace();
			}

			try {
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null) {

					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {
						// On success the server's message is kept in errorString and passed to
						// onChangePasswordSuccess as its message.
						errorString = parsing.getErorString(response);
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						errorString = context.getString(R.string.internetIssue);
					} else if (errorCode == 46) {

					} else {
						// Codes other than 200, 400, 102 and 46 collapse to 100; 46 keeps its
						// value with a null errorString.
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
			if (context != null) {
				if (errorCode == 200) {
					// errorString here is the server's success message captured above, not an
					// error.
					changePassListener.onChangePasswordSuccess(errorString);
				} else {
					changePassListener.onChangePasswordFailure(errorCode, errorString);
				}
			}

		}
	};

}
