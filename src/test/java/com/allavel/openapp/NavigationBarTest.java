/*
 * Robolectric tests of the bottom navigation bar and its More menu, driven through NavigationBar's
 * static popup and grid fields. Each test opens the index screen and clicks a tab or menu item. It
 * then takes the intent Robolectric recorded and, where useful, builds the target screen from it
 * to check what it shows. The Backend rule keeps the test server up, which the search test needs
 * for its list load.
 */
package com.allavel.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.Backend;
import com.allavel.R;
import com.allavel.ksfamily.KSFamilyListActivity;
import com.allavel.other.KSAboutActivity;
import com.allavel.other.KSHelpActivity;
import com.allavel.other.PreferenceSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarTest {
	@Rule
	public final Backend backend = new Backend();

	/**
	 * setup runs create, start and resume, so the returned screen has its layout and bar in place.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent clickMenuItem(Activity activity, int position) {
		activity.findViewById(R.id.v_bottom_more).performClick();
		assertTrue(NavigationBar.popupWindow.isShowing());
		// Clicking an item must close the popup. The recorded intent is null when an item starts
		// no screen.
		NavigationBar.menuGrid.performItemClick(null, position, position);
		assertFalse(NavigationBar.popupWindow.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Each screen opened is declared in the manifest.
		assertTrue(intent == null || activity.getPackageManager().resolveActivity(intent, 0) != null);
		return intent;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void tabsOpenTheirScreensWhichHighlightTheirTab() {
		AssetListActivity index = open(AssetListActivity.class, null);
		// Each row holds the tab id, the screen it must open, and the highlighted drawable the
		// opened screen must give that tab.
		Object[][] tabs = { { R.id.v_bottom_index, AssetListActivity.class, R.drawable.bar_index_h },
				{ R.id.v_bottom_favorite, MyKSActivity.class, R.drawable.bar_favorite_h },
				{ R.id.v_bottom_down, DownloadServiceActivity.class, R.drawable.bar_down_h },
				{ R.id.v_bottom_rank, RankingListActivity.class, R.drawable.bar_rank_h } };
		for (Object[] tab : tabs) {
			index.findViewById((Integer) tab[0]).performClick();
			Intent intent = shadowOf(index).getNextStartedActivity();
			assertEquals(((Class<?>) tab[1]).getName(), intent.getComponent().getClassName());
			assertNotNull(index.getPackageManager().resolveActivity(intent, 0));
			// The screen is built from the recorded intent so that extras such as the list URL
			// reach it.
			Activity screen = open((Class<? extends Activity>) tab[1], intent);
			assertEquals(tab[2], LaunchTest.backgroundOf(screen.findViewById((Integer) tab[0])));
			if (screen instanceof RankingListActivity)
				assertEquals(InterfaceConstants.RANKINGSERVICEURL1, intent.getStringExtra("listurl"));
			if (screen instanceof MyKSActivity) {
				// The favourites intent must carry CLEAR_TOP and no other flag. With no user
				// stored, its screen shows the not-signed-in string.
				assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
				assertEquals(screen.getString(R.string.not_login_str), text(screen, R.id.usernamedesc));
			}
		}
	}

	@Test
	public void moreMenuItemsOpenTheirScreensWithTheirExtras() {
		AssetListActivity index = open(AssetListActivity.class, null);
		index.findViewById(R.id.v_bottom_more).performClick();
		// The grid has seven items. Position 0 is rendered straight from the adapter to check its
		// label and icon.
		assertEquals(7, NavigationBar.menuGrid.getAdapter().getCount());
		View user = NavigationBar.menuGrid.getAdapter().getView(0, null, NavigationBar.menuGrid);
		assertEquals("用户", ((TextView) user.findViewById(R.id.item_text)).getText().toString());
		assertEquals(R.drawable.menu_user, shadowOf(((ImageView) user.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NavigationBar.menuGrid.requestFocus());
		// The menu key sent to the focused grid must close the popup.
		NavigationBar.menuGrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(NavigationBar.popupWindow.isShowing());

		// Item 0 starts no screen and shows an alert dialog instead.
		assertEquals(null, clickMenuItem(index, 0));
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		Intent settings = clickMenuItem(index, 1);
		assertEquals(PreferenceSettingActivity.class.getName(), settings.getComponent().getClassName());
		// The settings intent carries a true SystemConfigFilter extra, and the opened settings
		// screen must contain the priority preference.
		assertTrue(settings.getBooleanExtra("SystemConfigFilter", false));
		PreferenceActivity preferences = open(PreferenceSettingActivity.class, settings);
		assertNotNull(preferences.findPreference(preferences.getString(R.string.setting_systemconfig_priority_key)));

		assertEquals(KSFamilyListActivity.class.getName(), clickMenuItem(index, 3).getComponent().getClassName());

		// Help and about are built from their intents to check the KSApp extra they receive.
		KSHelpActivity help = open(KSHelpActivity.class, clickMenuItem(index, 4));
		assertEquals("开放影视", text(help, R.id.ksapp_name));
		assertEquals(R.drawable.ksopen, shadowOf(((ImageView) help.findViewById(R.id.ksapp_icon)).getDrawable()).getCreatedFromResId());

		KSAboutActivity about = open(KSAboutActivity.class, clickMenuItem(index, 5));
		assertEquals("开放影视", text(about, R.id.ksapp_name));
		// The expected texts are the label resources joined directly to the KSApp values.
		assertEquals("版本：1.0", text(about, R.id.ksapp_versionname));
		assertEquals("合作伙伴：官方渠道", text(about, R.id.ksapp_invitecode_label));
		assertEquals(about.getString(R.string.app_description), text(about, R.id.ksapp_description));
		assertEquals(InterfaceConstants.APP_DOWNLOAD_URL, text(about, R.id.url));

		assertEquals(ExchangeListActivity.class.getName(), clickMenuItem(index, 6).getComponent().getClassName());
	}

	@Test
	public void searchShowsTheMatchingAssetsInTheList() throws Exception {
		AssetListActivity index = open(AssetListActivity.class, null);
		// Item 2 must close the popup and start no undeclared screen. The search itself arrives as
		// a separate ACTION_SEARCH intent below.
		clickMenuItem(index, 2);

		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "海");
		AssetListActivity searchable = open(AssetListActivity.class, search);
		// The searchable screen must forward and finish. The results list then loads from the test
		// server, which must return three matches with the expected first row.
		assertTrue(searchable.isFinishing());
		Intent results = shadowOf(searchable).getNextStartedActivity();
		RankingListActivity list = open(RankingListActivity.class, results);
		RankingListActivityTest.waitForList(list);
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("山海情", RankingListActivityTest.text(RankingListActivityTest.row(list, 0), R.id.assetName));
	}
}
