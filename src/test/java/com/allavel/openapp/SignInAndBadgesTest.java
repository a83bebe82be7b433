/*
 * Robolectric tests for the sign-in dialog and the favourite and message badges, run against the
 * Backend rule. Users are signed in either through the dialog, filled by submitLogin, or by
 * writing the name straight into preferences with signInAs. badge reads what a screen shows.
 * Answers come asynchronously, so each check that depends on one goes through Backend.waitUntil
 * before asserting. Later screens are then read without waiting, which checks that they show
 * counts already fetched.
 */
package com.allavel.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.Backend;
import com.allavel.R;
import com.allavel.user.favorite.UserFavoriteService;
import com.allavel.user.message.UserMessageService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInAndBadgesTest {
	/**
	 * As a JUnit rule it is set up and torn down around every test method.
	 */
	@Rule
	public final Backend backend = new Backend();

	/**
	 * Takes the dialog Robolectric recorded last, so it must run right after the menu click that
	 * shows the sign-in dialog.
	 */
	static void submitLogin(String userName, String password) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ksusername)).setText(userName);
		((EditText) dialog.findViewById(R.id.kspassword)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * commit writes synchronously, so an activity opened on the next line already sees the
	 * signed-in name.
	 */
	static void signInAs(String userName) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("username", userName).commit();
	}

	/**
	 * A hidden badge gives null and a visible one gives its text, so a visible but empty badge
	 * ("") is told apart from a hidden one.
	 */
	static String badge(Activity activity, int id) {
		TextView badge = (TextView) activity.findViewById(id);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	@Test
	public void signInRefusesAWrongPasswordAndOpensTheHomeScreenForTheRightOne() throws Exception {
		AssetListActivity index = NavigationBarTest.open(AssetListActivity.class, null);
		assertNull(NavigationBarTest.clickMenuItem(index, 0));
		submitLogin("alice", "wrong");
		// The wrong password only raises the failure toast; the next assertion checks that no
		// screen was started.
		Backend.waitUntil(() -> index.getString(R.string.str_login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(index).getNextStartedActivity());

		NavigationBarTest.clickMenuItem(index, 0);
		submitLogin("alice", "alice123");
		// A one-element array lets the lambda hand back the intent, since lambdas may only capture
		// effectively final locals.
		Intent[] home = new Intent[1];
		Backend.waitUntil(() -> (home[0] = shadowOf(index).getNextStartedActivity()) != null);
		MyKSActivity my = NavigationBarTest.open(MyKSActivity.class, home[0]);
		assertEquals("alice", NavigationBarTest.text(my, R.id.usernamedesc));

		// Clears the recorded dialogs, so the null check below proves that a signed-in click went
		// straight to MyKSActivity without a dialog.
		ShadowAlertDialog.reset();
		Intent again = NavigationBarTest.clickMenuItem(index, 0);
		assertEquals(MyKSActivity.class.getName(), again.getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void badgesShowTheSignedInUsersCountsAndLaterScreensRestoreThem() throws Exception {
		signInAs("bob");
		AssetListActivity bobIndex = NavigationBarTest.open(AssetListActivity.class, null);
		// Only the first screen waits for the count; the screen opened next is asserted at once,
		// which shows that it restores the count already fetched.
		Backend.waitUntil(() -> "11+".equals(badge(bobIndex, R.id.v_update_favorite)));
		assertEquals("11+", badge(NavigationBarTest.open(DownloadServiceActivity.class, null), R.id.v_update_favorite));

		signInAs("alice");
		AssetListActivity aliceIndex = NavigationBarTest.open(AssetListActivity.class, null);
		// Alice's message badge must be visible with empty text, not hidden, which is why the
		// expected value is "" rather than null.
		Backend.waitUntil(() -> "3".equals(badge(aliceIndex, R.id.v_update_favorite))
				&& "".equals(badge(aliceIndex, R.id.v_update_message)));
		DownloadServiceActivity later = NavigationBarTest.open(DownloadServiceActivity.class, null);
		assertEquals("3", badge(later, R.id.v_update_favorite));
		assertEquals("", badge(later, R.id.v_update_message));
		later.findViewById(R.id.v_bottom_more).performClick();
		// Builds the first cell of the static menu grid to check that it shows the mail icon.
		View user = NavigationBar.menuGrid.getAdapter().getView(0, null, NavigationBar.menuGrid);
		assertEquals(R.drawable.mail, shadowOf(((ImageView) user.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void countsAreMinusOneWithoutAUserOrAnAnswer() throws Exception {
		DownloadServiceActivity screen = NavigationBarTest.open(DownloadServiceActivity.class, null);
		// Capacity 4 matches the four callbacks; a callback that does not arrive within 10 seconds
		// makes poll return null, and unboxing that null fails the test.
		BlockingQueue<Integer> counts = new ArrayBlockingQueue<>(4);
		// No user is signed in yet, so these first two calls cover the case without a user.
		UserFavoriteService.getInstance().checkFavorite("openapp", screen, counts::add);
		UserMessageService.getInstance().poll(screen, counts::add);
		signInAs("alice");
		// With the backend stopped, the two calls below get no answer.
		Backend.stop();
		UserFavoriteService.getInstance().checkFavorite("openapp", screen, counts::add);
		UserMessageService.getInstance().poll(screen, counts::add);
		for (int i = 0; i < 4; i++)
			assertEquals(-1, (int) counts.poll(10, TimeUnit.SECONDS));
	}
}
