/*
 * Stand-in for Twitter sign-in (com.twitter.TwitterApp), which can't be had here. authorize()
 * signs in at once as the account that the system property twitter.account names, as
 * "id,screen name,full name" (e.g. "1001,jdoe,Jane Doe"), keeps its token in TwitterSession and
 * calls the listener; without the setting the sign-in fails with onTwitterError.
 */
package com.twitter;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.auth.AccessToken;

public class TwitterApp {

	public interface TwDialogListener {
		void onComplete(String value);

		void onTwitterError(String value);
	}

	private final TwitterSession session;
	private TwDialogListener listener;
	private AccessToken accessToken;
	private long userId;
	private String screenName;
	private String fullName;

	public TwitterApp(Context context, String consumerKey, String consumerSecret) {
		session = new TwitterSession(context);
	}

	public void setListener(TwDialogListener listener) {
		this.listener = listener;
	}

	public void resetAccessToken() {
		session.resetAccessToken();
		accessToken = null;
	}

	public void authorize() {
		String[] account = System.getProperty("twitter.account", "").split(",", 3);
		if (account.length < 3) {
			listener.onTwitterError("No Twitter account is set");
			return;
		}
		userId = Long.parseLong(account[0].trim());
		screenName = account[1].trim();
		fullName = account[2].trim();
		accessToken = new AccessToken(userId + "-token", userId + "-secret");
		session.storeAccessToken(accessToken, screenName);
		listener.onComplete("");
	}

	public long getUserID() {
		return userId;
	}

	public String getScreenName() {
		return screenName;
	}

	/** The account's details as Twitter's users/show gives them, or null for another id. */
	public String getDetails(long id) {
		if (id != userId) {
			return null;
		}
		try {
			return new JSONObject().put("id", userId).put("screen_name", screenName).put("name", fullName).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	public String getO_Auth_Token() {
		return accessToken == null ? "" : accessToken.getToken();
	}

	public String getO_Auth_Secret() {
		return accessToken == null ? "" : accessToken.getTokenSecret();
	}
}
