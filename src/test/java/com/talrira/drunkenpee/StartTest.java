/*
 * Launches the game with a saved best of 7 and checks the host set-up, the loading screen and the
 * main menu after it. Until load() runs the background task, frames show only the loading text on
 * black; after it the background shows at once, and 29 more frames slide the five menu buttons
 * into place.
 */
package com.talrira.drunkenpee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.ViewGroup;
import android.view.Window;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/** Starts the game in its host and shows it up to the main menu: mvn test -Dtest=StartTest */
public class StartTest extends GameHarness {

	@Test
	public void startsAndShowsTheMainMenuWithTheBestScore() {
		launch(7);
		// All 18 sounds are registered already at launch, before the background loading.
		assertEquals(18, ((HashMap<?, ?>) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPoolMap")).size());
		assertTrue(mActivity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ViewGroup content = mActivity.findViewById(android.R.id.content);
		assertSame(mView, content.getChildAt(0));
		// The game view is the first child of the content and the ad banner the second.
		assertTrue(content.getChildAt(1) instanceof AdManager);
		assertSame(mActivity, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener());

		// While loading: "drinking" with zero, one, two, then again zero dots.
		int[] lit = new int[10];
		// Counts white pixels in the band y 330 to 420 on each of ten frames.
		for (int i = 0; i < 10; i++) {
			frames(1);
			for (int x = 0; x < 480; x++)
				for (int y = 330; y < 420; y++)
					lit[i] += mScreen.getPixel(x, y) == Color.WHITE ? 1 : 0;
		}
		assertTrue(lit[0] > 100);
		// The dots change every 0.3 s and start over after 0.9 s, so frame 9 matches frame 0.
		assertTrue(lit[3] > lit[0] && lit[6] > lit[3]);
		assertEquals(lit[0], lit[9]);
		assertEquals(Color.BLACK, mScreen.getPixel(100, 200));

		load();
		frames(1);
		assertTrue(shows(Resources.mImgBackground, 100, 335));
		frames(29);
		assertTrue(drawn(Resources.mImgButtonMenuStart, 90, 300));
		assertTrue(drawn(Resources.mImgButtonMenuShare, 90, 385));
		assertTrue(drawn(Resources.mImgButtonMenuMoreapps, 90, 470));
		assertTrue(drawn(Resources.mImgButtonMenuAdfree, 90, 555));
		assertTrue(drawn(Resources.mImgButtonMenuExit, 90, 640));
		// The saved best 7 is drawn at (222, 35) on the menu.
		assertTrue(drawn(Resources.mImgNum[7], 222, 35));
		assertEquals(ShadowMediaPlayer.State.STARTED, music().getState());
		assertEquals(R.raw.ambientloop, music().getSourceResId());
	}
}
