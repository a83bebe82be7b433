/*
 * Handles sign-in and small server queries for the signed-in user. The signed-in name lives in the
 * private "user" preferences, so it survives restarts. login reads it to skip the dialog, and a
 * successful server check writes it. The check runs on a new thread, and its result is posted back
 * to the main looper before any toast, preference write or screen start. fetchCount is a static
 * helper the favourite and message services use to read a single integer reply.
 */
package com.allavel.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.allavel.R;
import com.allavel.common.KSHttpClient;
import com.allavel.common.Log;
import com.allavel.openapp.InterfaceConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Signs the user in against the server and remembers who is signed in.
 */
public class UserService {
	private static String TAG = "UserService";
	private static UserService instance = null;
	/**
	 * Brings the sign-in result back from the worker thread, because toasts and starting
	 * activities belong on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized UserService getInstance() {
		if (instance == null)
			instance = new UserService();
		return instance;
	}

	/**
	 * The signed-in user's name, or null when nobody is signed in.
	 */
	public String getUserName(Context context) {
		// Any stored name counts as signed in; nothing here expires or clears it.
		return context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("username", null);
	}

	/**
	 * Opens homeActivity, a class name, for a signed-in user. Otherwise asks for the user name and
	 * password first and opens it once the server accepts them.
	 */
	public void login(final Activity context, final String homeActivity) {
		if (getUserName(context) != null) {
			openHome(context, homeActivity);
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.userlogin, null);
		final EditText userNameEdit = (EditText) view.findViewById(R.id.ksusername);
		final EditText passwordEdit = (EditText) view.findViewById(R.id.kspassword);
		new AlertDialog.Builder(context).setTitle(R.string.str_login).setView(view)
				.setPositiveButton(R.string.str_login, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the name is trimmed; the password is sent exactly as typed.
						final String userName = userNameEdit.getText().toString().trim();
						final String password = passwordEdit.getText().toString();
						// This listener runs on the main thread, where Android forbids network
						// calls, so the check moves to its own thread.
						new Thread() {
							@Override
							public void run() {
								final boolean accepted = checkLogin(userName, password);
								handler.post(new Runnable() {
									public void run() {
										if (accepted) {
											// commit writes synchronously, so the name is saved
											// before the home screen reads it.
											context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
													.putString("username", userName).commit();
											openHome(context, homeActivity);
										} else {
											Toast.makeText(context, R.string.str_login_failed, Toast.LENGTH_LONG).show();
										}
									}
								});
							}
						}.start();
					}
				}).setNegativeButton(R.string.str_cancel, null).show();
	}

	/**
	 * Whether the server accepts the user name and password; a refusal or a failed request is no.
	 */
	private boolean checkLogin(String userName, String password) {
		try {
			// Only the status matters: KSHttpClient throws for anything but 200, so reaching close
			// means the server accepted. Both values are URL-encoded so that characters such as &
			// or spaces cannot split the query.
			KSHttpClient.getStreamFromGet(InterfaceConstants.LOGINSERVICEURL + "?username=" + Uri.encode(userName)
					+ "&password=" + Uri.encode(password)).close();
			return true;
		} catch (Exception e) {
			Log.v(TAG, "login refused: " + e);
			return false;
		}
	}

	private void openHome(Activity context, String homeActivity) {
		Intent intent = new Intent();
		// homeActivity must be a full class name of an activity in this app; an unknown name makes
		// startActivity throw.
		intent.setClassName(context, homeActivity);
		context.startActivity(intent);
	}

	/**
	 * Asks the server for a number, answered as the body's text. A failed request gives -1.
	 */
	public static int fetchCount(String url) {
		try {
			try (InputStream in = KSHttpClient.getStreamFromGet(url)) {
				// Only the first line is read. A body of " 7" gives 7. An empty body gives null
				// from readLine, fails on trim and lands in the catch as -1, as does a non-number
				// such as "abc".
				String body = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
				return Integer.parseInt(body.trim());
			}
		} catch (Exception e) {
			Log.v(TAG, "no answer from " + url + ": " + e);
			return -1;
		}
	}
}
