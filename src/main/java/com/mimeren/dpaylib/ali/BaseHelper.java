package com.mimeren.dpaylib.ali;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Log;

/**
 * Dialogs and logging for the Alipay secure-pay route.
 */
public class BaseHelper {

	/** Shows and returns a progress dialog. */
	public static ProgressDialog showProgress(Activity context, String title,
			String message, boolean indeterminate, boolean cancelable) {
		// Must be called on the UI thread. The caller dismisses the returned dialog.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/** Shows a message with a confirm button; icon 0 shows none. */
	public static void showDialog(Activity context, String title, String message, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (icon != 0) {
			builder.setIcon(icon);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		// A button with a null listener just closes the dialog.
		builder.setPositiveButton("确定", null);
		builder.show();
	}

	public static void log(String tag, String info) {
		Log.d(tag, info);
	}
}
