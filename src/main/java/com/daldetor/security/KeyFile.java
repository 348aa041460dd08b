/*
 * Writes and reads a single text value in a file private to the app.
 */
package com.daldetor.security;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Keeps the media key, base64 encoded, in a file private to the app.
 */
public class KeyFile {

	private static final String KEY_FILE_NAME = "media.key";

	public KeyFile() {
	}

	public void createAndSaveFile(Context context, String b64Key) {
		try {
			// MODE_PRIVATE without append replaces any earlier key.
			FileOutputStream out = context.openFileOutput(KEY_FILE_NAME, Context.MODE_PRIVATE);
			try {
				out.write(b64Key.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The stored key, or null when none was saved.
	 */
	public String readFile(Context context) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(context.openFileInput(KEY_FILE_NAME), "UTF-8"));
			try {
				// Only the first line is read; an empty file gives null.
				return in.readLine();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
