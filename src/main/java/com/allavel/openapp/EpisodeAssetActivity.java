package com.allavel.openapp;

/**
 * The screen of an asset with episodes (type 10); it shows the same as the movie screen, from its
 * own layout.
 */
public class EpisodeAssetActivity extends MovieAssetActivity {
}
