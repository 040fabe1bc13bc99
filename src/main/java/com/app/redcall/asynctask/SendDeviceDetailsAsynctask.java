/*
 * Registers the device with the server by posting the user id, device id, stored key, device token
 * and platform name as JSON. It runs fire and forget: the response and any exception are discarded
 * and no listener is called, so callers cannot tell whether it succeeded.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDeviceDetailsAsynctask {

	private Context context;

	public SendDeviceDetailsAsynctask(Context context) {
		this.context = context;
	}

	public void execute() {
		mTask.execute();
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... param) {
			// Working URL
			String URl = "https://dev.api.example/updatoken/post";

			// JSON Format

			JSONObject json = new JSONObject();

			GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
			try {

				json.put("user_id", pref.getUserId());
				json.put("device_key", GalleVioHelper.getDeviceId(context));
				json.put("gallevio_key", pref.getOuthKey());
				json.put("device_token", GalleVioHelper.getDeviceToken(context));
				// If building the JSON throws, the request is still sent with whatever fields were
				// added before the failure.
				json.put("device_type", "android");
			} catch (JSONException e) {

				e.printStackTrace();

			}
			try {
				NetworkConnection.networkHit(json, URl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	};

}
