/*
 * Asks the server how many of the signed-in user's favourites in an app have updates, using a
 * fresh thread per call. The user name is read on the calling thread. The callback then runs on
 * the worker thread, so a caller must post to the main thread before touching views.
 */
package com.allavel.user.favorite;

import android.app.Activity;
import android.net.Uri;

import com.allavel.openapp.InterfaceConstants;
import com.allavel.user.UserService;

/**
 * Counts the signed-in user's favourites that have updates.
 */
public class UserFavoriteService {
	private static UserFavoriteService instance = null;

	public interface NavBCallback {
		public void taskFinished(int count);
	}

	public static synchronized UserFavoriteService getInstance() {
		if (instance == null)
			instance = new UserFavoriteService();
		return instance;
	}

	/**
	 * Asks the server on a background thread and hands the count to callback there; without a
	 * signed-in user or an answer the count is -1.
	 */
	public void checkFavorite(final String appcode, Activity context, final NavBCallback callback) {
		final String userName = UserService.getInstance().getUserName(context);
		new Thread() {
			@Override
			public void run() {
				// Without a user, no request is made. Both query values are URL-encoded; for
				// example, a user named "a b" is sent as "a%20b".
				callback.taskFinished(userName == null ? -1 : UserService.fetchCount(InterfaceConstants.FAVORITEUPDATEURL
						+ "?appcode=" + Uri.encode(appcode) + "&username=" + Uri.encode(userName)));
			}
		}.start();
	}
}
