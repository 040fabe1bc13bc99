/*
 * Loads the current user's profile with a GET request built from the stored user id, the stored
 * key and the device id. The result goes back through GetProfileListener, which the creating
 * Context must implement. doInBackground fills user, errorCode and errorString, and onPostExecute
 * reads them on the main thread. It then calls success with the parsed UserBean, or failure with
 * the code and message.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import org.json.JSONException;

public class GetProfileDetailAsynctask {

	private GetProfileListener getProfileListener;
	private Context context;
	private int errorCode;
	private String errorString;
	private UserBean user;

	public GetProfileDetailAsynctask(Context context) {
		this.context = context;
		getProfileListener = (GetProfileListener) context;
	}

	public interface GetProfileListener {
		public void onGetProfileSuccess(UserBean user);

		public void onGetProfileFail(int error, String errorString);
	}

	/**
	 * An instance runs once, so create a new one for each refresh; a second execute on the same
	 * AsyncTask throws.
	 */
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
			String URl = "https://dev.api.example/profile/get" + "?" + "uid=" + GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() + "&"
					+ "gallevio_key=" + GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&" + "device_key=" + GalleVioHelper.getDeviceId(context);

			JsonParser parsing = new JsonParser();

			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {

					// 200 parses the user and 400 fetches the server message. 46 is kept. Other
					// codes and a null response become 100, and a JSONException becomes 101.
					errorCode = parsing.getErorCode(response);

					if (errorCode == 200)
						user = parsing.getUserData(response);

					else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					}

					else if (errorCode == 46);

					else
						errorCode = 100;
				} else
					errorCode = 100;

			} catch (JSONException e) {
				e.printStackTrace();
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
				// On failure user is null, and errorString is set only for 400.
				if (errorCode == 200)
					getProfileListener.onGetProfileSuccess(user);
				else
					getProfileListener.onGetProfileFail(errorCode, errorString);
			}
		}

	};

}
