/*
 * Turns a picked image Uri into a file path. Document Uris are split by provider authority into an
 * external storage path, a raw path or a MediaStore query. Plain content Uris are queried
 * directly, and file Uris give their own path. Queries go through getDataColumn, which reads the
 * _data column of the first row; any case not matched yields null.
 */
package com.elnevan.patient.api;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.elrinex.tkecg.util.IOUtils;

/**
 * Resolves an image Uri picked from the gallery or a document provider (Android 4.4+) to the path
 * of its file.
 */
public class PhotoImageUtil {

	public static String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/x.jpg"
				String[] split = docId.split(":");
				// Only the primary volume is mapped; other volumes fall through to null.
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// "raw:/storage/emulated/0/Download/x.jpg" carries the path itself
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					// A numeric id is appended to the public downloads Uri; a non-numeric id ends
					// in null.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// "image:42"
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// The part after the colon is the row id, e.g. 42 for image:42.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The _data column (file path) of the first row the query finds, or null.
	 */
	private static String getDataColumn(Context context, Uri uri, String selection,
			String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, selectionArgs, null);
			// On an empty result moveToFirst fails, so no rows gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} finally {
			// The cursor is closed on every path, including after the early return.
			IOUtils.close(cursor);
		}
		return null;
	}
}
