/*
 * Fetches the speaker list from the server and syncs it into the local database. The request sends
 * the client state saved in preferences, and a successful reply stores the new client state before
 * the list is parsed. Each returned user is then removed from or saved into the database.
 * doInBackground leaves the outcome in errorCode, list and errorString, which onPostExecute passes
 * to the fragment's GetSpeakersListener.
 */
package com.app.redcall.asynctask.speaker;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.UserBean;
import com.app.redcall.database.DatabaseHelper;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import java.util.ArrayList;

import org.json.JSONException;

public class SpeakerAsynctask {

	private GetSpeakersListener getSpeakersListener;
	private Context context;
	private int errorCode;
	/**
	 * Starts empty so the failure path never holds null; on success it is replaced by the parsed
	 * list.
	 */
	private ArrayList<UserBean> list = new ArrayList<UserBean>();
	private String errorString;
	private GalleVioPreferences pref;

	public SpeakerAsynctask(Context context, Fragment fragment) {
		this.context = context;
		getSpeakersListener = (GetSpeakersListener) fragment;
		// Preferences are read once here and reused on the background thread for key, user id and
		// client state.
		pref = GalleVioPreferences.getGalleVioPrefInstance(context);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			String URl = "https://dev.backend.example/speaker/get?gallevio_key=" + pref.getOuthKey()
					+ "&device_key=" + GalleVioHelper.getDeviceId(context) + "&uid="
					+ pref.getUserId() + "&status=" + pref.getSpeakerClientState();
			JsonParser parsing = new JsonParser();
			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						// The new client state is saved before the list is parsed, so an exception
						// in parsing or database writes still keeps it while errorCode becomes 101
						// or 100.
						pref.setSpeakerClientState(parsing.getClientStateId(response));
						list = parsing.getAudienceSpeakersList(response, 2, pref.getUserId());
						DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
						for (UserBean user : list) {
							// request status "2" means the speaker was removed
							if (user.getRequestStatus().equalsIgnoreCase("2")) {
								dbHelper.removeSpeaker(user);
							} else {
								dbHelper.saveUser(user, 2);
							}
						}
						// Returns early with errorCode still 200, skipping the error mapping
						// below.
						return null;
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						// Code 102 is kept and paired with the app's internet-issue message.
						errorString = context.getString(R.string.internetIssue);
					} else if (errorCode != 46) {
						// Any other code except 46 becomes 100; for example 403 is reported as 100
						// with a null errorString.
						errorCode = 100;
					}
				} else {
					errorCode = 100;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = 101;
			} catch (Exception e) {
				e.printStackTrace();
				errorCode = 100;
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// No callback is made when no context was supplied; otherwise exactly one of the two
			// listener methods is called.
			if (context != null) {
				if (errorCode == 200) {
					getSpeakersListener.onSpeakersFetchSuccess(list);
				} else {
					getSpeakersListener.onSpeakerFetchFailed(errorCode, errorString);
				}
			}
		};
	};

	/**
	 * calling the asynctask for fetching the speakers from server
	 */
	public void execute() {
		mTask.execute();
	}

	/**
	 * Interface for performing task after getting the response from server.
	 */
	public interface GetSpeakersListener {
		void onSpeakersFetchSuccess(ArrayList<UserBean> list);

		void onSpeakerFetchFailed(int errorCode, String errorString);
	}
}
