package com.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

/**
 * Keeps the Twitter access token and screen name of the signed-in account in preferences.
 */
public class TwitterSession {

	private static final String PREFS = "twitter_session";
	private static final String TOKEN = "access_token";
	private static final String SECRET = "access_token_secret";
	private static final String USERNAME = "username";

	private final SharedPreferences prefs;

	public TwitterSession(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void storeAccessToken(AccessToken accessToken, String username) {
		prefs.edit().putString(TOKEN, accessToken.getToken()).putString(SECRET, accessToken.getTokenSecret())
				.putString(USERNAME, username).commit();
	}

	public void resetAccessToken() {
		prefs.edit().remove(TOKEN).remove(SECRET).remove(USERNAME).commit();
	}

	/** The stored token, or null when no account is signed in. */
	public AccessToken getAccessToken() {
		String token = prefs.getString(TOKEN, null);
		String secret = prefs.getString(SECRET, null);
		return token != null && secret != null ? new AccessToken(token, secret) : null;
	}
}
