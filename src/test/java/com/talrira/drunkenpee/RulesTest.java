/*
 * Checks single rules of the game apart from the timing of a whole round: button states, delays,
 * hit tests and group stagger, the fixed splatter pool, scoring by landing distance with miss
 * sounds taking turns, averaging of tilt readings, the cap on frame time and the verdict chosen by
 * score and end reason. Each test first plays to the menu so resources and the view exist, then
 * calls the static or view methods itself, outside the draw loop, and reads the fields they
 * change.
 */
package com.talrira.drunkenpee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.speech.tts.TextToSpeech;

import org.junit.Test;

/** The rules the jobs rest on, on the buttons, splatters and view that the running game made. */
public class RulesTest extends GameHarness {

	@Test
	public void buttonStatesDelaysStaggerHitsAndProgress() {
		play();
		// Starts a round and waits 2 s, so the in-game buttons exist.
		touch(240, 335);
		frames(20);
		BitmapButton drink = mView.mDrinkButton;
		// With a 0.5 s delay the button is still hidden after 0.3 s and fading in after 0.6 s;
		// while fading it does not answer hits, and once shown it returns its name.
		drink.setState(BitmapButton.STATE_FADEIN, 0.5f);
		BitmapButton.updateAllButtons(0.3f);
		assertEquals(BitmapButton.STATE_NOTSHOWN, drink.getState());
		BitmapButton.updateAllButtons(0.3f);
		assertEquals(BitmapButton.STATE_FADEIN, drink.getState());
		assertEquals("", BitmapButton.checkButtonHit(240, 660, 0));
		BitmapButton.updateAllButtons(1.0f);
		assertEquals(BitmapButton.STATE_SHOW, drink.getState());
		assertEquals("ingame_drink", BitmapButton.checkButtonHit(240, 660, 0));
		// A queued change keeps the button from answering; no delay switches at once and drops it.
		drink.setState(BitmapButton.STATE_FADEOUT, 2.0f);
		assertEquals("", BitmapButton.checkButtonHit(240, 660, 0));
		drink.setState(BitmapButton.STATE_SHOW, 0.0f);
		BitmapButton.updateAllButtons(2.5f);
		assertEquals(BitmapButton.STATE_SHOW, drink.getState());

		// The drink button shows its own image left of the progress split, the progress image right.
		drink.setProgress(0.5f);
		mScreen.eraseColor(0);
		BitmapButton.drawAllButtons(mCanvas);
		// At progress 0.5 the split lies between x 95 and x 385 across the button.
		assertTrue(shows(Resources.mImgButtonDrinkBooze, 95, 620));
		assertTrue(shows(Resources.mImgButtonDrinkBoozeProgress, 385, 620));

		// Group stagger: the game-over share button comes in 0.2 s after main menu.
		BitmapButton.setGroupState("gameover", BitmapButton.STATE_FADEIN, 0.1f, 0.2f);
		// Main menu fades in after 0.1 s and share after 0.3 s; at 1.05 s main menu is fully shown
		// while share, 0.75 s into its fade, is not, and at 1.25 s share answers too.
		BitmapButton.updateAllButtons(0.1f);
		BitmapButton.updateAllButtons(0.95f);
		assertEquals("gameover_mainmenu", BitmapButton.checkButtonHit(240, 675, 0));
		assertEquals("", BitmapButton.checkButtonHit(240, 585, 0));
		BitmapButton.updateAllButtons(0.2f);
		assertEquals("gameover_share", BitmapButton.checkButtonHit(240, 585, 0));
	}

	@Test
	public void splattersFlySplatFinishAndComeFromAFixedPool() {
		play();
		// A splatter still sprays at 0.6 s, has splatted by 1.2 s and reports done by 2.2 s; being
		// done does not return it to the pool.
		CumSplatter first = CumSplatter.CreateCumSplatter(0, 0, 1.0f, 1.0f);
		assertFalse(first.Update(0.6f));
		assertEquals(CumSplatter.STATE_SPRAY, first.getState());
		assertFalse(first.Update(0.6f));
		assertEquals(CumSplatter.STATE_SPLAT, first.getState());
		assertTrue(first.Update(1.0f));
		// With the first still held, 199 more fill the pool of 200, so the next request gets null.
		for (int i = 1; i < 200; i++)
			CumSplatter.CreateCumSplatter(0, 0, 1.0f, 1.0f);
		assertNull(CumSplatter.CreateCumSplatter(0, 0, 1.0f, 1.0f));
		CumSplatter.ReleaseCumSplatter(first);
		// A released splatter is the one handed out next, reset to spraying.
		assertSame(first, CumSplatter.CreateCumSplatter(5, 5, 1.0f, 1.0f));
		assertEquals(CumSplatter.STATE_SPRAY, first.getState());
	}

	@Test
	public void landingsScoreByDistanceAndMissSoundsTakeTurns() {
		play();
		// Three splatters land 18 px right of, 53 px below and 55 px left of (-55, 310); two 1 s
		// updates land them all.
		CumSplatter.CreateCumSplatter(-55.0f + 18.0f, 310.0f, 1.0f, 1.0f);
		CumSplatter.CreateCumSplatter(-55.0f, 310.0f + 53.0f, 1.0f, 1.0f);
		CumSplatter.CreateCumSplatter(-55.0f - 55.0f, 310.0f, 1.0f, 1.0f);
		mView.updateCumSplatters(1.0f);
		mView.updateCumSplatters(1.0f);
		// Together they score 4, cost one miss and play the first miss sound.
		assertEquals(4, mView.mScore);
		assertEquals(4, mView.mBestScore);
		assertEquals(UserView.MAX_MISS_COUNT - 1, mView.mMissLeft);
		assertTrue(played(R.raw.miss0));
		// The next miss within 3.5 s is silent; after that the next sound in turn plays.
		CumSplatter.CreateCumSplatter(200.0f, 310.0f, 1.0f, 1.0f);
		// This miss lands 2 s after the first sound, inside 3.5 s, so it is silent.
		mView.updateCumSplatters(1.0f);
		mView.updateCumSplatters(1.0f);
		assertFalse(played(R.raw.miss1));
		mView.updateCumSplatters(1.0f);
		// This one lands 5 s after the first sound, so the next sound in turn, miss1, plays.
		CumSplatter.CreateCumSplatter(200.0f, 310.0f, 1.0f, 1.0f);
		mView.updateCumSplatters(1.0f);
		mView.updateCumSplatters(1.0f);
		assertTrue(played(R.raw.miss1));
		assertEquals(UserView.MAX_MISS_COUNT - 3, mView.mMissLeft);
	}

	@Test
	public void tiltIsTheAverageOfTheLastTenReadings() {
		play();
		tilt(2.0f, 0.0f);
		// One reading of 2 among ten slots gives 2/10 = 0.2; y is 5 minus the average of y, here 5
		// - 0 = 5.
		assertEquals(0.2f, mView.mTargetX, 0.0001f);
		assertEquals(5.0f, mView.mTargetY, 0.0001f);
		for (int i = 0; i < 9; i++)
			tilt(2.0f, 1.0f);
		assertEquals(2.0f, mView.mTargetX, 0.0001f);
		tilt(12.0f, 1.0f);
		// 12 replaces the oldest 2: (9·2 + 12)/10 = 3.0; the old 0 in y is gone too, so y is 5 - 1
		// = 4.
		assertEquals(3.0f, mView.mTargetX, 0.0001f);
		assertEquals(4.0f, mView.mTargetY, 0.0001f);
	}

	@Test
	public void aFrameAdvancesTheGameByAtMostATenthOfASecond() {
		play();
		float before = mView.mGameTime;
		UserView.mLastFrameTime = System.currentTimeMillis() / 1000.0 - 5.0;
		// A 5 s gap since the last frame counts as 0.1 s.
		mView.draw(mCanvas);
		assertEquals(before + 0.1f, mView.mGameTime, 0.0001f);
		UserView.mLastFrameTime = 0.0;
		// A gap back to time zero adds nothing at all.
		mView.draw(mCanvas);
		assertEquals(before + 0.1f, mView.mGameTime, 0.0001f);
	}

	@Test
	public void theVerdictDependsOnScoreAndReason() {
		play();
		mActivity.onInit(TextToSpeech.SUCCESS);
		mView.mScore = 2000;
		// At a score of 2000 the spoken line differs between the two end reasons; 2.6 s is past
		// the time the verdict is spoken.
		mView.gameOver(UserView.ENDREASON_DIDNT_DRINK);
		frames(26);
		assertEquals("still pretty lame. learn how to drink properly", speech().getLastSpokenText());
		// Starts a new round, so the second game over begins afresh.
		mView.startGame();
		mView.mScore = 2000;
		mView.gameOver(UserView.ENDREASON_SPILL);
		frames(26);
		assertEquals("quite lame. learn not to spray all over the floor", speech().getLastSpokenText());
	}
}
