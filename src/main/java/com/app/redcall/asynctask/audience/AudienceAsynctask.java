/*
 * Fetches the audience list for the signed-in user, mirrors it into the local database and hands
 * it to a Fragment that implements GetAudienceListener. The request carries a client state value
 * kept in preferences. A successful response replaces that value, so the next call sends the state
 * returned by this one. doInBackground records errorCode, errorString and list in fields, and
 * onPostExecute reads them on the main thread to choose the success or failure callback.
 */
package com.app.redcall.asynctask.audience;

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

public class AudienceAsynctask {

	private Context context = null;
	private GetAudienceListener getAudienceListener = null;
	private String errorString = null;
	/**
	 * Starts as an empty list rather than null, so the success callback never receives null from
	 * the initial value; on code 200 it is replaced by the parsed list.
	 */
	private ArrayList<UserBean> list = new ArrayList<UserBean>();
	private Fragment fragment = null;
	private int errorCode;
	private GalleVioPreferences pref = null;

	public AudienceAsynctask(Context context, Fragment fragment) {
		this.context = context;
		this.getAudienceListener = (GetAudienceListener) fragment;
		this.fragment = fragment;
		this.pref = GalleVioPreferences.getGalleVioPrefInstance(context);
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
		protected String doInBackground(String... params) {
			String URl = "https://dev.service.example/audience/get?gallevio_key="
					+ pref.getOuthKey() + "&device_key="
					+ GalleVioHelper.getDeviceId(context) + "&uid="
					+ pref.getUserId() + "&status="
					+ pref.getAudienceClientState();
			JsonParser parsing = new JsonParser();
			DatabaseHelper mDBHelper = null;

			try {
				String response = NetworkConnection.networkHitForGet(URl);

				if (response != null) {
					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {
						// The new client state is saved before the list is parsed, so if list
						// parsing then throws, the stored state has already changed while the
						// listener gets code 101.
						pref.setAudienceClientState(parsing
								.getClientStateId(response));

						list = parsing.getAudienceSpeakersList(response, 1,
								pref.getUserId());
						mDBHelper = DatabaseHelper.getInstance(context);

						// Each user whose request status is "2" is deleted from the database, and
						// every other user is saved with the value 1.
						for (UserBean user : list) {
							if (user.getRequestStatus().equalsIgnoreCase("2"))
								mDBHelper.removeAudience(user);
						
							else
								mDBHelper.saveUser(user, 1);
						}
						// The early return leaves errorCode at 200 and bypasses the code checks
						// below.
						return null;
					}

					else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					}
					
					else if(errorCode == 102)
					{
						// Code 102 keeps its value but takes its message from the app's string
						// resources rather than from the response.
						errorString = context.getString(R.string.internetIssue);
					}
					
					else if(errorCode != 46)
					{
						// Codes other than 200, 400, 102 and 46 become 100; a JSON error gives 101
						// and any other exception gives 100.
						errorCode = 100;
					}
				}

				else {
					errorCode = 100;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				errorCode = 101;
			}

			catch (Exception e) {
				e.printStackTrace();
				errorCode = 100;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Both context and fragment must be non-null for either callback to run.
			if (context == null || fragment == null)
				return;

			if (errorCode == 200) {
				getAudienceListener.onAudienceFetchSuccess(list);
			}

			else {
				getAudienceListener.onAudienceFetchFailed(errorCode,
						errorString);
			}
		}
	};

	public interface GetAudienceListener {
		public void onAudienceFetchSuccess(ArrayList<UserBean> audienceList);

		public void onAudienceFetchFailed(int errorCode, String errorString);
	}
}
