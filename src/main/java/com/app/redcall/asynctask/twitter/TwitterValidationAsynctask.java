/*
 * Asks the server whether a Twitter user id is already known at signup, using a GET request with
 * the id in the query string. The outcome reaches the calling context through
 * TwitterValidationComplete: success carries no data, and failure carries errorCode and
 * errorString.
 */
package com.app.redcall.asynctask.twitter;

import android.content.Context;
import android.os.AsyncTask;

import com.app.redcall.helper.JsonParser;
import com.app.redcall.network.NetworkConnection;
import com.galleVio.R;

import org.json.JSONException;

public class TwitterValidationAsynctask {

	private TwitterValidationComplete twListener;
	private Context context;
	private int errorCode;
	private String errorString;

	public interface TwitterValidationComplete {
		void onTwValidationSucess();

		void onTwValidationFail(int errorCode, String errorString);
	}

	public TwitterValidationAsynctask(Context context) {
		this.context = context;
		// The context must implement TwitterValidationComplete, otherwise this cast throws
		// ClassCastException.
		this.twListener = (TwitterValidationComplete) context;
	}

	public void execute(String twId) {
		mTask.execute(twId);
	}

	private AsyncTask<String, Void, String> mTask = new AsyncTask<String, Void, String>() {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String URl = "https://dev.appserver.example/signup/get?gallevio_key=YOUR_API_KEY&twitter_uid="
					+ params[0];
			JsonParser parsing = new JsonParser();
			try {
				String response = NetworkConnection
						.networkHitForGet(URl);
				if (response != null) {

					errorCode = parsing.getErorCode(response);

					// Nothing to parse on success; leaving errorCode at 200 is all onPostExecute
					// needs.
					if (errorCode == 200) {
						

					} else if (errorCode == 400) {
						errorString = parsing.getErorString(response);
					} else if (errorCode == 102) {
						// Code 102 is reported with the app's localized internet-problem message
						// rather than the server's text.
						errorString = context.getString(R.string.internetIssue);
					} else {
						// Every other code becomes 100, with errorString left null.
						errorCode = 100;
					}
				} else {
					errorCode = 100;
				}

			} catch (JSONException j) {
				j.printStackTrace();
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
					twListener.onTwValidationSucess();
				} else {
					twListener.onTwValidationFail(errorCode, errorString);
				}
			}

		}
	};

}
