/*
 * Robolectric tests of the ranking list against the test server. They cover row order and images,
 * the vote and episode text rules, the retry path when the server is down, refresh without
 * duplicate rows, and row taps that open the right asset screen. Helpers open the list for a URL,
 * wait until the list view turns visible, and build row views straight from the adapter, so
 * off-screen rows can be checked too.
 */
package com.allavel.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allavel.Backend;
import com.allavel.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RankingListActivityTest {
	/**
	 * Titles in the order the test server ranks them. The array's length is also the expected row
	 * count.
	 */
	static final String[] SERVER_ORDER = { "星际旅行", "流浪星球", "西游记", "人世间", "天龙八部", "大江大河", "红楼梦", "山海情",
			"小马过河", "海上钢琴师", "海底世界", "城南旧事", "茶馆" };

	@Rule
	public final Backend backend = new Backend();

	static RankingListActivity open(String listUrl) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class);
		intent.putExtra("listurl", listUrl);
		return Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
	}

	static void waitForList(RankingListActivity activity) throws Exception {
		// The list view turning visible marks the end of a load; the loading and retry states keep
		// it hidden.
		Backend.waitUntil(() -> activity.findViewById(R.id.rankingList).getVisibility() == View.VISIBLE);
	}

	static View row(RankingListActivity activity, int position) {
		ListView list = activity.getListView();
		// getView with no recycled view builds a fresh row, so positions beyond the visible area
		// work.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheServersRankingInOrderWithImages() throws Exception {
		RankingListActivity activity = open(InterfaceConstants.RANKINGSERVICEURL1);
		waitForList(activity);

		ListAdapter adapter = activity.getListAdapter();
		assertEquals(SERVER_ORDER.length, adapter.getCount());
		for (int i = 0; i < SERVER_ORDER.length; i++) {
			View row = row(activity, i);
			// The rank text is the 1-based position, so row 0 shows 1 and row 12 shows 13.
			assertEquals(String.valueOf(i + 1), text(row, R.id.ranking));
			assertEquals(SERVER_ORDER[i], text(row, R.id.assetName));
		}
		// The leading space is part of the expected hit-value text.
		assertEquals(" 5200", text(row(activity, 0), R.id.hitValue));
		// Unlike row(), this uses the laid-out child, whose image is the one the async loader
		// updates. The test waits until it is no longer the loading placeholder, then expects a
		// 90-pixel-wide bitmap.
		ImageView image = (ImageView) activity.getListView().getChildAt(0).findViewById(R.id.assetImage);
		Backend.waitUntil(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.loading90_50);
		assertEquals(90, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void votesAndEpisodeTotalsFollowTheirRules() throws Exception {
		RankingListActivity activity = open(InterfaceConstants.RANKINGSERVICEURL1);
		waitForList(activity);
		int good = activity.getResources().getColor(R.color.good_vote_color);
		int bad = activity.getResources().getColor(R.color.bad_vote_color);
		// Row 10 keeps the white colour with a dash. Row 8, with zero votes, shows 0% in the bad
		// colour.
		int white = activity.getResources().getColor(R.drawable.white);
		// position, vote text, its colour, vote count, episode text (null: left hidden)
		Object[][] expected = {
				{ 0, " 55%", bad, " / 130票", "未完结，已更新到第24集" },
				{ 2, " 60%", good, " / 512票", null },
				{ 5, " 75%", good, " / 88票", "已完结，共40集" },
				{ 8, " 0%", bad, " / 0票", "" },
				{ 10, " -", white, " / 0票", "缺集，共12集" } };
		for (Object[] e : expected) {
			View row = row(activity, (Integer) e[0]);
			TextView vote = (TextView) row.findViewById(R.id.bottomtext);
			assertEquals(e[1], vote.getText().toString());
			assertEquals(e[2], vote.getCurrentTextColor());
			assertEquals(e[3], text(row, R.id.votetotaltext));
			TextView total = (TextView) row.findViewById(R.id.assetTotal);
			// A null episode entry means the total view must be hidden. An empty string means
			// visible but empty, as row 8 expects.
			assertEquals(e[4] != null, total.getVisibility() == View.VISIBLE);
			if (e[4] != null)
				assertEquals(e[4], total.getText().toString());
		}
	}

	@Test
	public void serverDownShowsRetryWhichLoadsOnceItIsBack() throws Exception {
		// Stopping the server before the screen opens makes the first load fail.
		Backend.stop();
		RankingListActivity activity = open(InterfaceConstants.RANKINGSERVICEURL1);
		View retry = activity.findViewById(R.id.moreData);
		// On failure, the retry view appears with the network-problem text and the list stays
		// hidden.
		Backend.waitUntil(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.network_problem),
				((TextView) activity.findViewById(R.id.retrieving)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.rankingList).getVisibility());

		// The server is back before the click, so the retried load succeeds and the loading view
		// is hidden.
		Backend.start();
		retry.performClick();
		waitForList(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
		assertEquals(SERVER_ORDER.length, activity.getListAdapter().getCount());
	}

	@Test
	public void refreshReloadsWithoutDuplicatingRows() throws Exception {
		RankingListActivity activity = open(InterfaceConstants.RANKINGSERVICEURL1);
		waitForList(activity);
		// A second refresh while the first is still loading: only one load's rows are shown.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		// Right after a refresh the list is hidden until a load completes.
		assertEquals(View.GONE, activity.findViewById(R.id.rankingList).getVisibility());
		waitForList(activity);
		// The extra half second lets any late second load finish before the checks. A duplicated
		// load would then show up as 26 rows instead of 13, or as ranks past 13.
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(SERVER_ORDER.length, activity.getListAdapter().getCount());
		assertEquals("1", text(row(activity, 0), R.id.ranking));
		assertEquals(String.valueOf(SERVER_ORDER.length), text(row(activity, SERVER_ORDER.length - 1), R.id.ranking));
	}

	@Test
	public void tappingARowOpensTheAssetScreenForItsType() throws Exception {
		RankingListActivity activity = open(InterfaceConstants.RANKINGSERVICEURL1);
		waitForList(activity);
		ListView list = activity.getListView();
		// 西游记 is type 10, 星际旅行 type 15; 茶馆 has no type.
		Object[][] expected = { { 2, EpisodeAssetActivity.class, "6_0", "10" }, { 0, MovieAssetActivity.class, "2_0", "15" },
				{ 12, MovieAssetActivity.class, "13_0", "" } };
		for (Object[] e : expected) {
			int position = (Integer) e[0];
			// The position is passed as both position and id. Each tap must open the screen for
			// its type, with the key and type as extras that the asset screen shows.
			list.performItemClick(row(activity, position), position, position);
			Intent opened = shadowOf(activity).getNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), opened.getComponent().getClassName());
			MovieAssetActivity asset = (MovieAssetActivity) Robolectric.buildActivity((Class<? extends MovieAssetActivity>) e[1], opened).setup().get();
			assertEquals(e[2], ((TextView) asset.findViewById(R.id.title)).getText().toString());
			assertEquals(e[3], ((TextView) asset.findViewById(R.id.assetCategory)).getText().toString());
		}
	}
}
