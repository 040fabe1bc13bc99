/*
 * Posts a gallevio's status to the server as a JSON body and reports nothing back. execute turns
 * the bean's id, its sender id and the status into strings; the sender id is sent as resource_id.
 */
package com.app.redcall.asynctask.gallevio;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.beans.GallevioBean;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SendGallevioStatusAsynctask {

	private Context context;

	public SendGallevioStatusAsynctask(Context context) {
		this.context = context;
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {
			String URl = "https://dev.backend.example/gallevio/put";
			JSONObject json = new JSONObject();
			GalleVioPreferences pref = GalleVioPreferences.getGalleVioPrefInstance(context);
			// A JSONException here is only printed, and the object built so far is still sent.
			try {
				json.put("id", params[0]);
				json.put("user_id", pref.getUserId());
				json.put("resource_id", params[1]);
				json.put("device_key", GalleVioHelper.getDeviceId(context));
				json.put("gallevio_key", pref.getOuthKey());
				json.put("status", params[2]);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				// The response and any network exception are ignored, so the caller never learns
				// whether the update arrived.
				NetworkConnection.networkHit(json, URl);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		};
	};

	public void execute(GallevioBean gallevio, int status) {
		mTask.execute(gallevio.getId() + "", gallevio.getSenderId() + "", status + "");
	}
}
