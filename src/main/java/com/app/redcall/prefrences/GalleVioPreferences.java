/*
 * Keeps the signed-in user's profile fields, per-screen client state strings, counters and dialog
 * flags in one private SharedPreferences store. Callers reach it through getGalleVioPrefInstance,
 * which builds the store and a single shared editor once. Each setter writes one key and commits
 * at once, and each getter reads the key back with a fixed default. clearPreferences resets some
 * of these keys to those defaults, and getNotificationId both reads and advances its counter.
 */
package com.app.redcall.prefrences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @class description  The <code>GalleVioPreferences</code> class is use for
 * storing data on local device forms as a Preferences.
 */

public class GalleVioPreferences {

    /**
     * Created on the first call to getGalleVioPrefInstance and reused by every later call, so the
     * Context passed on later calls is ignored.
     */
    private static GalleVioPreferences prefInstance;
    private SharedPreferences pref;
    /**
     * One editor is shared by all setters, and every put is followed by commit(), so each value is
     * written synchronously before the setter returns.
     */
    private SharedPreferences.Editor editor;

    private GalleVioPreferences(Context context) {
        pref = context.getSharedPreferences("GalleVioPreferences", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public static GalleVioPreferences getGalleVioPrefInstance(
            Context con) {
        if (prefInstance == null) {
            prefInstance = new GalleVioPreferences(
                    con);
        }
        return prefInstance;
    }

    /**
     * Resets the user id, the four client states, the request and notification counters and the
     * recording flag to the defaults their getters use. Names, email, image, bio, status, auth
     * key, suggestion values, missed count and the dialog flag keep their stored values.
     */
    public void clearPreferences() {
        setUserId(0);
        setSpeakerClientState("0");
        setAudienceClientState("0");
        setGroupClientState("0");
        setLogsClientState("0");
        setRequestCount(0);
        setNotificationId(0);
        setRecordingOnTop(false);
    }

    // User Id
    public void setUserId(long k) {

        // getUserId returns 0 both when nothing is stored and after clearPreferences, so the two
        // cases read the same.
        editor.putLong("userId", k).commit();
    }

    public long getUserId() {
        return pref.getLong("userId", 0);
    }

    public void setUserProfileStatus(boolean k) {
        editor.putBoolean("status", k).commit();
    }

    public boolean getUserProfileStatus() {
        return pref.getBoolean("status", false);
    }

    public void setUserFname(String k) {
        editor.putString("fname", k).commit();
    }

    public String getUserFname() {
        return pref.getString("fname", "");
    }

    public void setUserLname(String k) {
        editor.putString("lname", k).commit();
    }

    public String getUserLname() {
        return pref.getString("lname", "");
    }

    public void setUserUname(String k) {
        editor.putString("uname", k).commit();
    }

    public String getUserUname() {
        return pref.getString("uname", "");
    }

    public void setUserImage(String k) {
        editor.putString("image", k).commit();
    }

    public String getUserImage() {
        return pref.getString("image", "");
    }

    public void setUserEmail(String mail) {
        editor.putString("email", mail).commit();
    }

    public String getUserEmail() {
        return pref.getString("email", "");
    }

    public void setUserBio(String k) {
        editor.putString("bio", k).commit();
    }

    public String getUserBio() {
        return pref.getString("bio", "");
    }

    public void setSpeakerClientState(String k) {
        editor.putString("speakerState", k).commit();
    }

    public String getSpeakerClientState() {
        // The "0" default matches what clearPreferences writes, so a cleared store and a new one
        // return the same state.
        return pref.getString("speakerState","0");
    }

    public void setAudienceClientState(String k) {
        editor.putString("audienceState", k).commit();
    }

    public String getAudienceClientState() {
        return pref.getString("audienceState", "0");
    }
    public void setGroupClientState(String k) {
        editor.putString("groupState", k).commit();
    }

    public String getGroupClientState() {
        return pref.getString("groupState", "0");
    }

    public void setLogsClientState(String k) {
        editor.putString("logState", k).commit();
    }

    public String getLogsClientState() {
        return pref.getString("logState", "0");
    }

    public void setOuthKey(String k) {
        editor.putString("outh", k).commit();
    }

    public String getOuthKey() {
        return pref.getString("outh", "OAUTH_KEY_PLACEHOLDER");
    }

    public void setRequestCount(int c) {
        editor.putInt("count", c).commit();
    }

    public int getRequestCount() {
        return pref.getInt("count", 0);
    }

    public void setNotificationId(int c) {
        editor.putInt("notification", c).commit();
    }

    /**
     * Advances the stored counter before returning it, so each call yields a new id. With 4 stored
     * it writes 5 and returns 5. On a new or cleared store the first call returns 1.
     */
    public int getNotificationId() {
        setNotificationId(pref.getInt("notification", 0) + 1);
        return pref.getInt("notification", 0);
    }

    /**
     * @return true if recording was on top
     */
    public boolean isRecordingonTop() {
        return pref.getBoolean("recOnTop", false);
    }

    /**
     * @param flag to indicate if recording was on top
     *             or not
     */
    public void setRecordingOnTop(boolean flag) {
        editor.putBoolean("recOnTop", flag).commit();
    }


    /**
     * @param flag whether a session-expired dialog may still be shown
     */
    public void setAuthFailedDialogAllowed(boolean flag) {
        editor.putBoolean("login", flag).commit();
    }


    /**
     * @return whether a session-expired dialog may still be shown
     */
    public boolean canShowAuthFailedDialog() {
        // Returns false until setAuthFailedDialogAllowed(true) has been called, because the key
        // defaults to false.
        return pref.getBoolean("login", false);
    }

    public void setSuggestinMaxCount(int c) {
        editor.putInt("suggestionMax", c).commit();
    }

    public int getSuggestinMaxCount() {
        return pref.getInt("suggestionMax", 0);
    }

    public void setSuggestinBuffer(int c) {
        editor.putInt("suggestionBuffer", c).commit();
    }

    public int getSuggestinBuffer() {
        return pref.getInt("suggestionBuffer", 0);
    }
    public void setMissedLogsCount(int c) {
        editor.putInt("missed", c).commit();
    }

    public int getMissedLogsCount() {
        return pref.getInt("missed", 0);
    }
}
