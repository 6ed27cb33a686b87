/*
 * Wraps one private preferences file with typed getters and setters. It also adds toast,
 * text-field and dialog helpers that use the context it was built with.
 */
package com.sollalin.churchhandbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Preferences, kept in the SharedPreferences file "MyPref", and small UI helpers.
 */
public class UserFunctions {

	Context context;
	SharedPreferences pref;

	public UserFunctions(Context context) {
		this.context = context;
		// Taken through the application context, so every instance reads and writes the same file.
		pref = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
	}

	public String getPref(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public int getPref(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public boolean getPref(String key, boolean defValue) {
		return pref.getBoolean(key, defValue);
	}

	public void setPref(String key, String value) {
		// commit writes synchronously, so a later getPref sees the value at once; each setter
		// writes a single key.
		pref.edit().putString(key, value).commit();
	}

	public void setPref(String key, int value) {
		pref.edit().putInt(key, value).commit();
	}

	public void setPref(String key, boolean value) {
		pref.edit().putBoolean(key, value).commit();
	}

	public void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public String getText(EditText editText) {
		return editText.getText().toString().trim();
	}

	public boolean isEmpty(String text) {
		// Null and whitespace-only strings both count as empty.
		return text == null || text.trim().length() == 0;
	}

	/** Returns the dialog unshown; callers call show(). */
	public ProgressDialog prepareDialog(String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public String getPhoneID() {
		// Returns the device's ANDROID_ID setting as a string.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
