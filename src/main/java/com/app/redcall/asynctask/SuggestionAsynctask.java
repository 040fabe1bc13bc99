/*
 * Fetches suggested users grouped as CategoryBean entries and returns them to a Fragment, which
 * must implement SuggestionsCallBack. doInBackground builds a GET URL from the stored key, device
 * id and user id, parses a 200 response with the user id and context, and records the result code.
 * onPostExecute then delivers the list or the failure on the main thread.
 */
package com.app.redcall.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.app.redcall.beans.CategoryBean;
import com.app.redcall.helper.JsonParser;
import com.app.redcall.helper.GalleVioHelper;
import com.app.redcall.network.NetworkConnection;
import com.app.redcall.prefrences.GalleVioPreferences;

import java.util.ArrayList;

import org.json.JSONException;

public class SuggestionAsynctask {

	private SuggestionsCallBack suggestionListener;
	private Context context;
	private int errorCode;
	private String errorString;
	/**
	 * The list stays empty unless a 200 response replaces it with the parsed result.
	 */
	private ArrayList<CategoryBean> list = new ArrayList<CategoryBean>();

	public SuggestionAsynctask(Context context, Fragment frag) {
		this.context = context;
		suggestionListener = (SuggestionsCallBack) frag;
	}

	public interface SuggestionsCallBack {
		public void onSuggestionSuccess(ArrayList<CategoryBean> list);

		public void onSuggestionFail(int error, String errorString);
	}

	/**
	 * Each instance can run only once, because executing the same AsyncTask twice throws.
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
			String URl = "https://dev.api.example/suggest/get" + "?" + "gallevio_key=" + GalleVioPreferences.getGalleVioPrefInstance(context).getOuthKey() + "&"
					+ "device_key=" + GalleVioHelper.getDeviceId(context) + "&" + "uid=" + GalleVioPreferences.getGalleVioPrefInstance(context).getUserId();

			JsonParser parsing = new JsonParser();

			try {
				String response = NetworkConnection.networkHitForGet(URl);
				if (response != null) {

					// 200 parses the suggestions and 400 reads the server message. 46 is kept.
					// Other codes and a null response become 100, and a JSONException becomes 101.
					errorCode = parsing.getErorCode(response);

					if (errorCode == 200) {

						list = parsing.getSuggestionUsers(response, GalleVioPreferences.getGalleVioPrefInstance(context).getUserId(), context);
					}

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

			// Only the context is checked before the callback, not the fragment. errorString is
			// null for every failure code other than 400.
			if (context != null)
				if (errorCode == 200) {
					suggestionListener.onSuggestionSuccess(list);
				}

				else
					suggestionListener.onSuggestionFail(errorCode, errorString);

		}

	};

}
