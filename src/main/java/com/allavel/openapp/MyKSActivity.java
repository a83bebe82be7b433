/*
 * Favourites tab that wires the navigation bar and shows the stored user name, or a not-signed-in
 * string when none is stored.
 */
package com.allavel.openapp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.allavel.R;
import com.allavel.user.UserService;

/**
 * The favourites tab and the sign-in's home screen; it shows who is signed in.
 */
public class MyKSActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_activity);
		NavigationBar.setup(this);
		String userName = UserService.getInstance().getUserName(this);
		TextView nameView = (TextView) findViewById(R.id.usernamedesc);
		// UserService stores the name only after the server accepts a sign-in; until then this
		// reads null.
		if (userName == null)
			nameView.setText(R.string.not_login_str);
		else
			nameView.setText(userName);
	}
}
