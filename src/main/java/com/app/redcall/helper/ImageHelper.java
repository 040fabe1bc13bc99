package com.app.redcall.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import com.app.redcall.interfaces.ImageInterface;
import com.galleVio.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageHelper {
	/**
	 * This method is to get the alert dialog for image selection
	 * 
	 * @param activity
	 *            Activity showing the dialog, used as ImageInterface when fragment is null.
	 * 
	 * @param fragment
	 *            Fragment used as ImageInterface, may be null.
	 * 
	 * @param removeImageFlag
	 *            Whether to offer the remove image option.
	 * 
	 * @return AlertDialog
	 */
	public static AlertDialog takeImage(final Activity activity, final Fragment fragment, final boolean removeImageFlag) {
		/**the images actions in alert dialog*/
		String[] items = null;
		// The order is camera, gallery, then remove; onClick relies on indexes 0, 1 and 2.
		if(removeImageFlag)
			items = new String[] { activity.getString(R.string.camera),
				activity.getString(R.string.gallery), activity.getString(R.string.removeImage)};
		else
			items = new String[] { activity.getString(R.string.camera),
				activity.getString(R.string.gallery)};
		// select_dialog_item is the platform's standard list row for dialogs.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.selectimage));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			/**on item selection in alert dialog*/
			public void onClick(DialogInterface dialog, int item) { 
				ImageInterface imageInterface;
				// The fragment takes priority. Whichever is used must implement ImageInterface, or
				// the cast throws when an item is clicked.
				if(fragment == null)
					imageInterface = (ImageInterface)activity;
				else
					imageInterface = (ImageInterface)fragment;
				/**on camera selection*/
				if (item == 0) {
					imageInterface.captureImage();
				/**on gallery selection*/
				} else if (item == 1) {
					imageInterface.pickFromGallery();
				} else if (removeImageFlag) {
					imageInterface.removeImage();
				}
			}
		}); 
		// Created but not shown; the caller shows it.
		return builder.create();
	}
	
	/**
	 * This method is to save the image bit data from stream
	 * 
	 * @param input
	 *            Stream to read from.
	 * 
	 * @param output
	 *            Stream to write to.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		// Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed
		// here; the caller owns both.
		byte[] buffer = new byte[1024];

		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
}
