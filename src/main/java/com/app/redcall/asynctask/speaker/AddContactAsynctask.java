/*
 * Sends a membership request for one user in a given mode and, on server code 200, updates the
 * local speaker records. execute stores the user and mode in fields before starting the task, and
 * doInBackground and onPostExecute both read them. In "join" mode the user is marked as a speaker
 * and saved only when its profile is PUBLIC; any other mode removes the speaker. The result goes
 * to the AddContactCallBack given as context or fragment, together with the user's id.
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
import com.galleVio.ActivityIncoming;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactAsynctask {

	private AddContactCallBack addContactListener;
	private Context context;
	/**
	 * 200 success, 400 server message in errorString, 46 passed through unchanged, 101 JSON error,
	 * 100 for everything else.
	 */
	private int errorCode;
	private String errorString;
	private String mode;
	private UserBean user;

	public AddContactAsynctask(Context context) {
		this.context = context;
		addContactListener = (AddContactCallBack) context;
	}

	public AddContactAsynctask(Context context, Fragment frag) {
		this.context = context;
		addContactListener = (AddContactCallBack) frag;
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			String URl = "https://dev.backend.example/membership";
			JSONObject json = new JSONObject();
			JsonParser parsing = new JsonParser();
			try {
				json.put("user_id", GalleVioPreferences.getGalleVioPrefInstance(context).getUserId());
				json.put("resource_id", params[0]);
				json.put("mode", params[1]);
				json.put("gallevio_key", GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey());
				json.put("device_key", GalleVioHelper.getDeviceId(context));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				String response = NetworkConnection.networkHit(json, URl);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						DatabaseHelper dbhHelper = DatabaseHelper.getInstance(context);
						// Compares the mode field, not params[1]; both carry the same value from
						// execute.
						if ("join".equals(mode)) {
							if (user.getProfileStatus() == UserBean.ProfileStatus.PUBLIC) {
								user.setSpeaker(true);
								dbhHelper.saveUser(user, 2);
							}
						} else {
							dbhHelper.removeSpeaker(user);
						}
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode != 46) {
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
			if (context != null) {
				// For ActivityIncoming no callback is made once the activity is finishing; other
				// contexts are called back without that check.
				if (context instanceof ActivityIncoming) {
					if (!((ActivityIncoming) context).isFinishing()) {
						if (errorCode == 200) {
							addContactListener.OnAddContactSuccess(user.getId());

						} else {
							addContactListener.OnAddContactFail(errorCode, errorString, user.getId());
						}
					}
				} else {
					if (errorCode == 200) {
						addContactListener.OnAddContactSuccess(user.getId());

					} else {
						addContactListener.OnAddContactFail(errorCode, errorString, user.getId());
					}
				}
			}
		};
	};

	/**
	 * calling the asynctask for sending data to server
	 */
	public void execute(UserBean bean, String mode) {
		this.mode = mode;
		user = bean;
		mTask.execute(bean.getId() + "", mode);
	}

	/**
	 * Builds a bean holding only the id and the current user's id, for callers that have no full
	 * UserBean.
	 */
	public void execute(long id, String mode) {
		this.mode = mode;
		user = new UserBean();
		user.setId(id);
		user.setMyUserId(GalleVioPreferences.getGalleVioPrefInstance(context).getUserId());
		mTask.execute(id + "", mode);
	}

	/**
	 * Interface for performing task after getting the response from server.
	 */
	public interface AddContactCallBack {
		void OnAddContactSuccess(long id);

		void OnAddContactFail(int errorCode, String errorString, long id);

	}
}
