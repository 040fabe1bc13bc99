/*
 * Fetches the current user's Twitter user list from the server on a background thread and hands it
 * to a fragment through TwitterListCallBack. execute() starts the inner AsyncTask. doInBackground
 * builds a GET URL from the stored user id, device id and key, then turns the response into
 * errorCode, errorString and list. onPostExecute then runs on the main thread and reports success
 * only when errorCode is 200.
 */
package com.app.redcall.asynctask.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import java.util.ArrayList;

import org.json.JSONException;

public class TwitterListAsynctask {

	/**
	 * Set by casting the fragment in the constructor, so a fragment that does not implement
	 * TwitterListCallBack throws ClassCastException there.
	 */
	private TwitterListCallBack twitterListListener;
	private Context context;
	private int errorCode;
	private String errorString;
	/**
	 * Starts empty and is replaced only when the server answers 200, so the success callback never
	 * receives null.
	 */
	private ArrayList<UserBean> list = new ArrayList<UserBean>();

	public interface TwitterListCallBack {
		void onTwitterListSuccess(ArrayList<UserBean> list);

		void onTwitterListFail(int errorCode, String errorString);
	}

	public TwitterListAsynctask(Context context, Fragment frag) {
		this.context = context;
		this.twitterListListener = (TwitterListCallBack) frag;
	}

	public void execute() {
		mTask.execute();
	}

	/**
	 * One AsyncTask instance per wrapper, and AsyncTask can run only once, so calling execute() a
	 * second time on the same object throws IllegalStateException.
	 */
	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String URl = "https://dev.appserver.example/twitter/get?uid="
					+ GalleVioPreferences.getGalleVioPrefInstance(context)
							.getUserId() + "&device_key="
					+ GalleVioHelper.getDeviceId(context) + "&gallevio_key="
					+ GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey();

			JsonParser parsing = new JsonParser();
			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					// 400 and 500 take the server's error text. 46 keeps its value and reaches the
					// fail callback with a null errorString.
					if (errorCode == 200) {
						list = parsing.getTwitterUsers(
								response,
								GalleVioPreferences.getGalleVioPrefInstance(
										context).getUserId());
					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 500) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 46) {

					} else {
						// Any other server code, and a null response below, collapse to 100.
						errorCode = 100;
					}
				} else {
					errorCode = 100;
				}
			} catch (JSONException j) {
				j.printStackTrace();
				// 101 marks a response that could not be parsed as JSON, distinct from the generic
				// 100.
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
					twitterListListener.onTwitterListSuccess(list);
				} else {
					twitterListListener.onTwitterListFail(errorCode, errorString);
				}
			}
		}
	};
}
