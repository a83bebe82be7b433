/*
 * Robolectric tests of the first screen and of resource ids. One test launches the app as the
 * launcher does and checks the bar's five tabs, with only the index tab highlighted, plus the ad
 * container. The other checks that the compiled R class agrees with the ids aapt assigned. The
 * Backend rule keeps the test server up during each test.
 */
package com.allavel.openapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;
import com.allavel.Backend;
import com.allavel.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Rule
	public final Backend backend = new Backend();

	static int backgroundOf(View tab) {
		// Robolectric records which resource a drawable was inflated from, so backgrounds can be
		// compared by resource id.
		return shadowOf(tab.getBackground()).getCreatedFromResId();
	}

	@Test
	public void launcherOpensWithTheBarAndTheIndexTabHighlighted() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.allavel");
		AssetListActivity activity = (AssetListActivity) Robolectric
				.buildActivity(AssetListActivity.class, launch).setup().get();

		int[] tabs = { R.id.v_bottom_index, R.id.v_bottom_favorite, R.id.v_bottom_down, R.id.v_bottom_rank, R.id.v_bottom_more };
		String[] texts = { "首页", "收藏", "下载", "排行", "更多" };
		// Only the first entry is a highlighted _h drawable, so the index tab must be the only one
		// marked active.
		int[] backgrounds = { R.drawable.bar_index_h, R.drawable.bar_favorite, R.drawable.bar_down, R.drawable.bar_rank, R.drawable.bar_more };
		for (int i = 0; i < tabs.length; i++) {
			TextView tab = (TextView) activity.findViewById(tabs[i]);
			assertTrue(tab.isShown());
			assertEquals(texts[i], tab.getText().toString());
			assertEquals(backgrounds[i], backgroundOf(tab));
		}
		ViewGroup ad = (ViewGroup) activity.findViewById(R.id.ADBottomLayout);
		// The first child of the ad area must be the AdWhirl view.
		assertTrue(ad.getChildAt(0) instanceof AdWhirlLayout);
	}

	/** aapt gives an unpinned resource a free id, which may be another name's in R.java. */
	@Test
	public void resourceIdsMatchTheCommittedR() throws Exception {
		String aaptR = new String(Files.readAllBytes(Paths.get("target", "aapt-r", "R.java")), StandardCharsets.UTF_8);
		// The pattern has two alternatives. A class header sets the current resource type, and
		// each int field is checked against that type's nested R class. For example, after class
		// id, a field named title is compared with R$id.title.
		Matcher m = Pattern.compile("class (\\w+)|int (\\w+)=(0x\\p{XDigit}+);").matcher(aaptR);
		String type = null;
		while (m.find()) {
			if (m.group(1) != null)
				type = m.group(1);
			else
				assertEquals(type + "/" + m.group(2), Integer.decode(m.group(3)).intValue(),
						Class.forName("com.allavel.R$" + type).getField(m.group(2)).getInt(null));
		}
	}
}
