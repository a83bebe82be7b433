/*
 * Polls the server for the signed-in user's unread message count. Each call reads the name on the
 * caller's thread, then starts a worker that asks through UserService.fetchCount and hands the
 * count to the callback on that worker thread.
 */
package com.allavel.user.message;

import android.app.Activity;
import android.net.Uri;

import com.allavel.openapp.InterfaceConstants;
import com.allavel.user.UserService;

/**
 * Counts the signed-in user's unread messages.
 */
public class UserMessageService {
	private static UserMessageService instance = null;

	public interface NavBCallback {
		public void taskFinished(int count);
	}

	public static synchronized UserMessageService getInstance() {
		if (instance == null)
			instance = new UserMessageService();
		return instance;
	}

	/**
	 * Asks the server on a background thread and hands the count to callback there; without a
	 * signed-in user or an answer the count is -1.
	 */
	public void poll(Activity context, final NavBCallback callback) {
		final String userName = UserService.getInstance().getUserName(context);
		new Thread() {
			@Override
			public void run() {
				// Gives -1 without a request when nobody is signed in, the same value fetchCount
				// returns on failure, so callers cannot tell the two apart.
				callback.taskFinished(userName == null ? -1
						: UserService.fetchCount(InterfaceConstants.MESSAGEUNREADURL + "?username=" + Uri.encode(userName)));
			}
		}.start();
	}
}
