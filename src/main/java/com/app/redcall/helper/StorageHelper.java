package com.app.redcall.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.galleVio.R;

/**
 * What the app shows when external storage, where gallevios are kept, is missing.
 */
public class StorageHelper {

	public static void noStorageDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.app_name))
				.setMessage(activity.getString(R.string.noStorage))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
