/*
 * Each call returns a new random UUID string; the context argument is not used.
 */
package com.daldetor.security;

import android.content.Context;

import java.util.UUID;

/**
 * Identifier of this installation, made once as a random UUID; Preferences keeps it.
 */
public class InstallationUDID {

	public static String id(Context context) {
		return UUID.randomUUID().toString();
	}
}
