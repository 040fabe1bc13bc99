/*
 * Serves one fixed file, temp_photo.jpg in the app's private files folder, for any URI of this
 * provider. Query, insert, delete and update do nothing and return null or 0.
 */
package com.app.redcall.cropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera write the photo it takes into temp_photo.jpg in the app's files folder, when
 * there is no external storage.
 */
public class InternalStorageContentProvider extends ContentProvider {

	/**
	 * ActivitySettings gives this URI to the camera as its output when external storage is not
	 * mounted.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.galleVio.cropper/");
	private static final String TEMP_PHOTO_FILE = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		// There is nothing to set up; returning true marks the provider as loaded.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The URI and mode are ignored, so every open maps to the same file and a new photo
		// overwrites the last one.
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE);
		// MODE_CREATE makes the file on first use, and read-write lets the camera write into it.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
