/*
 * Logs the signed-in user out on the server from a background thread and tells a listener whether
 * it worked. The request body is built from the auth key and user id stored in
 * GalleVioPreferences, plus the device id. The status code and message found by doInBackground are
 * kept in fields and read by onPostExecute on the main thread. The listener is either the Context
 * or a Fragment, depending on which constructor is used.
 */
package com.app.redcall.asynctask.userinfo;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LogOutAsynctask {

	private Context context;

	private LogoutComplete logoutListener;
	private int errorCode;
	private String errorString;

	public LogOutAsynctask(Context context) {
		this.context = context;
		logoutListener = (LogoutComplete) context;
	}

	/**
	 * Lets a Fragment receive the callbacks. The Fragment must implement LogoutComplete or the
	 * cast throws ClassCastException.
	 */
	public LogOutAsynctask(Context context, Fragment frag) {
		this.context = context;
		logoutListener = (LogoutComplete) frag;
	}

	/**
	 * This single AsyncTask can be executed only once per LogOutAsynctask; a second execute throws
	 * IllegalStateException.
	 */
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String URl = "https://dev.api-server.example/logout/post";

			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();
			GalleVioPreferences pref = GalleVioPreferences
					.getGalleVioPrefInstance(context);

			try {
				json.put("gallevio_key", pref.getOuthKey());
				json.put("device_key",
						GalleVioHelper.getDeviceId(context));
				json.put("user_id", pref.getUserId());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null) {

					errorCode = parsing.getErorCode(response);
					// On 200 nothing is read from the response, and only the success callback
					// runs, which takes no message.
					if (errorCode == 200) {

					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						errorString = context.getString(R.string.internetIssue);
					} else if (errorCode == 46) {
						// Code 46 is passed on to the listener unchanged.
					} else {
						// Any code other than 200, 400, 102 and 46 is reported to the listener as
						// 100.
						errorCode = 100; // SERVER is not responding.
					}

				} else {
					errorCode = 100; // SERVER is not responding.
					// Only the null-response path fills in the server-issue message here. The
					// exception paths set errorCode but leave errorString as it was.
					errorString = context.getString(R.string.serverIssue);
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
					logoutListener.onLogoutSucess();
				} else {
					logoutListener.onLogoutFail(errorCode, errorString);
				}
			}
		}
	};

	public void execute() {
		mTask.execute();
	}

	public interface LogoutComplete {
		public void onLogoutSucess(); // Your response goes here

		public void onLogoutFail(int errorCode, String errorString); // in case
																		// of
																		// error
																		// use
																		// errorCode
																		// and
																		// errorString
																		// to
																		// show
	}
}
