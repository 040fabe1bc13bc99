/*
 * Searches speakers on the server with a GET whose query string carries the key, device key, user
 * id and search text, then parses the returned list. doInBackground stores the code, list and
 * message in fields that onPostExecute reads. The context must be both a SearchSpeakerCallBack and
 * an Activity, since it is cast to both.
 */
package com.app.redcall.asynctask.speaker;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.beans.UserBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.galleVio.R;

import java.util.ArrayList;

import org.json.JSONException;

public class SearchSpeakerAsynctask {

	private SearchSpeakerCallBack searchListener;
	private Context context;
	private int errorCode;
	private ArrayList<UserBean> list;
	private String errorString;

	public SearchSpeakerAsynctask(Context context) {
		this.context = context;
		searchListener = (SearchSpeakerCallBack) context;
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... params) {

			// The search text is appended to the URL exactly as passed to execute.
			String URl = "https://dev.backend.example/explore/get?gallevio_key="
					+ GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&device_key="
					+ GalleVioHelper.getDeviceId(context) + "&uid="
					+ GalleVioPreferences.getGalleVioPrefInstance(context).getUserId() + "&search="
					+ params[0];
			JsonParser parsing = new JsonParser();
			try {
				String response = NetworkConnection.networkHitForGetEncoded(URl);
				if (response != null) {
					errorCode = parsing.getErorCode(response);
					if (errorCode == 200) {
						list = parsing.getSearchSpeakerList(response, GalleVioPreferences
								.getGalleVioPrefInstance(context).getUserId());
						// An empty or null list still counts as success; errorString then carries
						// the "no data found" text, which the success callback receives.
						if (list == null || list.size() == 0) {
							errorString = context.getString(R.string.noSearchDataFound);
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
			// The cast to Activity throws ClassCastException if the context is not an Activity.
			if (context != null && !((Activity) context).isFinishing()) {
				if (errorCode == 200) {
					searchListener.onSearchSpeakerSuccess(list, errorString);

				} else {
					searchListener.onSearchSpeakerFail(errorCode, errorString);
				}
			}
		};
	};

	/**
	 * calling the asynctask for searching speakers on the server
	 */
	public void execute(String searchText) {
		// Each instance can search once, because its AsyncTask can be executed only once.
		mTask.execute(searchText);
	}

	/**
	 * Interface for performing task after getting the response from server.
	 */
	public interface SearchSpeakerCallBack {
		void onSearchSpeakerSuccess(ArrayList<UserBean> list, String errorString);

		void onSearchSpeakerFail(int errorCode, String error);
	}
}
