package com.app.redcall.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.app.redcall.beans.OneRowBean;
import com.app.redcall.beans.UserBean;
import com.app.redcall.prefrences.GalleVioPreferences;
import com.app.redcall.utils.TypeFaceClass;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: device identity, fonts, the keyboard, list rows and the state of
 * the app's screens.
 */
public class GalleVioHelper {

	/** Users shown in one row of the audience and speakers lists. */
	private static final int USERS_PER_ROW = 4;

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	/**
	 * The device's Android id, sent as device_key with every authorised call.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The push registration id, sent as device_token; "" until registration has finished.
	 */
	public static String getDeviceToken(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	/**
	 * Sets the app's font on a text view; style is a Typeface style, or -1 for normal.
	 */
	public static void setTypeFace(Context context, View view, int style) {
		if (view instanceof TextView) {
			Typeface typeface = TypeFaceClass.getInstance((Activity) context).getTypeface();
			((TextView) view).setTypeface(typeface, style < 0 ? Typeface.NORMAL : style);
		}
	}

	public static void hidekeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens the keyboard with the activity's window.
	 */
	public static void showKeyboard(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public static void showKeyboardOnEditBox(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Splits the users into list rows: for the audience (type 1) a header row "All" first, then
	 * rows of up to four users. An empty list gives no rows.
	 */
	public static ArrayList<OneRowBean> getListOfOneRowBean(List<UserBean> users, int type) {
		ArrayList<OneRowBean> rows = new ArrayList<OneRowBean>();
		if (users == null || users.size() == 0) {
			return rows;
		}
		if (type == 1) {
			rows.add(new OneRowBean("All"));
		}
		for (int start = 0; start < users.size(); start += USERS_PER_ROW) {
			OneRowBean row = new OneRowBean();
			row.setUsersRow(true);
			row.setUsersList(new ArrayList<UserBean>(users.subList(start, Math.min(start + USERS_PER_ROW, users.size()))));
			rows.add(row);
		}
		return rows;
	}

	public static boolean emailValidate(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * True while one of the app's screens is in the foreground.
	 */
	public static boolean isForeGround(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True while the recording screen is showing (RecordingFragment keeps the flag).
	 */
	public static boolean isRecordingOnTop(Context context) {
		return GalleVioPreferences.getGalleVioPrefInstance(context).isRecordingonTop();
	}

	/**
	 * True when the top activity of the app's task has the given simple class name.
	 */
	public static boolean isActivityOnTop(Context context, String activityName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getShortClassName().endsWith("." + activityName);
	}
}
