/*
 * Drives MainActivity and its UserView end to end through the harness: each test launches or plays
 * to the menu, touches the screen where a button is drawn, tilts the accelerometer and draws
 * frames, then checks state fields, sounds played, music volume, saved preferences, started
 * intents and screen pixels. Each frame is 0.1 s of game time, so the frame counts set how late a
 * state change or image may first appear. SoundManager's static players are read by reflection.
 */
package com.talrira.drunkenpee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.Menu;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test a job, through MainActivity and its UserView as the program joins them. */
public class GameTest extends GameHarness {

	@Test
	public void startBeginsARoundAfterGetReadyAndGo() {
		play();
		// The point (240, 335) lies on the Start button, which the menu draws at (90, 300); the
		// start sound is checked right after the touch, before any frame is drawn.
		touch(240, 335);
		assertTrue(played(R.raw.start));
		// After 1.5 s the GET READY text covers y 400 and the Start button no longer shows where
		// it stood.
		frames(15);
		assertTrue(shows(Resources.mImgTextGetReady, 70, 400));
		assertFalse(shows(Resources.mImgButtonMenuStart, 100, 335));
		// At 3.5 s after the touch the state is GO, and at 4.5 s it is PEE with the music already
		// lowered to its in-game volume.
		frames(20);
		assertEquals(UserView.STATE_GO, mView.mState);
		assertTrue(shows(Resources.mImgTextGo, 150, 400));
		frames(10);
		assertEquals(UserView.STATE_PEE, mView.mState);
		assertEquals(UserView.MUSICVOLUME_INGAME, music().getLeftVolume(), 0.001f);
	}

	@Test
	public void tiltMovesTheAimUntilPaused() {
		play();
		round();
		// Ten equal readings fill the averaging window, so the target becomes exactly (2, 1) with
		// no older readings mixed in.
		for (int i = 0; i < 10; i++)
			tilt(2.0f, 1.0f);
		frames(1);
		// Picks the in-use splatter with the greatest mSprayPos, the one compared with the aim
		// below.
		CumSplatter newest = null;
		for (CumSplatter c : CumSplatter.mCumSplatterPool)
			if (c.mInUse && (newest == null || c.mSprayPos > newest.mSprayPos))
				newest = c;
		// Its position is (-55, 310) moved by the current spray offset, less 60 in x and 120 in y.
		assertEquals(-55.0f + mView.mSprayOffsetX - 60.0f, newest.mX, 0.01f);
		assertEquals(310.0f + mView.mSprayOffsetY - 120.0f, newest.mY, 0.01f);

		// Pausing must take the view off the sensor listeners and resuming must put it back, so
		// tilt has no effect while paused.
		mController.pause();
		assertFalse(shadowOf(mSensors).hasListener(mView));
		mController.resume();
		assertTrue(shadowOf(mSensors).hasListener(mView));
	}

	@Test
	public void steadyAimScoresAndMissesEndTheRound() {
		play();
		round();
		steady(30);
		// Three seconds of steady aim score points and cost no miss.
		assertTrue(mView.mScore > 0);
		assertEquals(UserView.MAX_MISS_COUNT, mView.mMissLeft);
		// The HUD: score bar, the score's last digit in full, the best beside it at half size.
		int len = Integer.toString(mView.mScore).length();
		assertTrue(shows(Resources.mImgScoreBar, 100, 190));
		// At scale 0.9 the score row starts at 240 - 18·len and digits stand 36 px apart, so the
		// last digit sits at 240 - 18·len + 36·(len - 1); for a two-digit score that is 240 - 36 +
		// 36 = 240.
		assertTrue(drawn(Resources.mImgNum[mView.mScore % 10], 240 - (int)(20 * len * 0.9f) + (int)((len - 1) * 40 * 0.9f), 102));
		// With a saved best of 0, the running best follows the score.
		assertEquals(mView.mScore, mView.mBestScore);
		// The best score is checked only by the fill colour of its digits, at half size with its
		// left edge at 341 - 9·len.
		assertTrue(shows(Resources.mImgNum[0], 341 - (int)(10 * len * 0.9f), 179));
		for (int i = 0; i < 10; i++)
			tilt(50.0f, 5.0f);
		// A tilt of 50 throws the aim off the toilet; 1.5 s is long enough for one miss and its
		// sound but not for the round to end.
		frames(15);
		assertTrue(played(R.raw.miss0));
		assertTrue(mView.mMissLeft < UserView.MAX_MISS_COUNT && !mView.mGameOver);
		// The miss meter shows its own image at the split 37 + 400·progress and its progress image
		// at the right end, x 437.
		assertTrue(shows(Resources.mImgMissMeter, 37 + (int)(400 * mView.mMissBar.mProgress), 50));
		assertTrue(shows(Resources.mImgMissMeterProgress, 437, 50));
		spill();
		assertTrue(mView.mMissLeft <= 0);
		assertEquals(UserView.ENDREASON_SPILL, mView.mEndReason);
	}

	@Test
	public void wobbleEventsPushWithTheirSound() {
		play();
		round();
		// No wobble sound within 4.7 s of peeing, but one by 5.1 s, so the first random event
		// falls between them.
		steady(47);
		assertFalse(played(R.raw.hik1) || played(R.raw.puke1));
		steady(4);
		assertTrue(played(R.raw.hik1) || played(R.raw.puke1));
		assertTrue(mView.mAdditionSprayOffsetEnabled);
		// The next event is then set between 2.7 and 7 s away.
		assertTrue(mView.mTimeToNextRandomEvent > 2.7f && mView.mTimeToNextRandomEvent < 7.0f);
	}

	@Test
	public void drinkingRestartsTheCountdownAndMissingADrinkEndsTheRound() {
		play();
		round();
		// The first call for a drink comes between 9.7 and 10.1 s of peeing.
		steady(97);
		assertFalse(played(R.raw.needdrink1));
		steady(4);
		assertTrue(played(R.raw.needdrink1));
		steady(11);
		// Touching the drink button at (240, 660) 1.1 s after the call takes the drink and raises
		// the difficulty by one step.
		touch(240, 660);
		assertTrue(played(R.raw.drinked));
		assertEquals(UserView.DIFFICULTY_START + UserView.DIFFICULTY_STEP, mView.mDifficulty, 0.001f);
		steady(10);
		assertTrue(shows(Resources.mImgDrinkBottle, 240, 790));
		assertFalse(mView.mGameOver);
		// The bottle comes down, the countdown runs again and the next drink is left untaken.
		for (int i = 0; i < 200 && !played(R.raw.needdrink2); i++)
			steady(1);
		// From the second call, 4.8 s pass without game over and the round ends by 5.2 s, with
		// DIDNT_DRINK as the reason.
		steady(48);
		assertFalse(mView.mGameOver);
		steady(4);
		assertTrue(mView.mGameOver);
		assertEquals(UserView.ENDREASON_DIDNT_DRINK, mView.mEndReason);
	}

	@Test
	public void gameOverSpeaksTheVerdictAndSavesANewBest() {
		play();
		// Speech only works once its init callback reports success, so the test calls it by hand.
		mActivity.onInit(TextToSpeech.SUCCESS);
		round();
		steady(20);
		spill();
		assertTrue(played(R.raw.gameover));
		// The score beats the saved best of 0 and is written to the preferences at game over.
		assertEquals(mView.mScore, mActivity.getSharedPreferences(UserView.PREFS_NAME, 0).getInt("highscore", 0));
		frames(12);
		assertTrue(shows(Resources.mImgSpilledTooMuch, 50, 270));
		// The verdict is silent at 2.4 s and spoken by 2.8 s, together with the game-over
		// background.
		frames(12);
		assertEquals(null, speech().getLastSpokenText());
		frames(4);
		assertEquals("fucking unbelievable. do you think yourself as a man?", speech().getLastSpokenText());
		assertTrue(shows(Resources.mImgGameOverBg, 240, 450));
		frames(12);
		// At 4.0 s both game-over buttons stand unscaled at their final places.
		assertTrue(drawn(Resources.mImgButtonMenuShare, 90, 550));
		assertTrue(drawn(Resources.mImgButtonMenuMainmenu, 90, 640));
		// The NEW HIGHSCORE text is not shown at 4.0 s and is shown by 6.0 s.
		assertFalse(shows(Resources.mImgNewHighscore, 50, 270));
		frames(20);
		assertTrue(shows(Resources.mImgNewHighscore, 50, 270));
	}

	@Test
	public void gameOverBelowTheBestSavesNothing() {
		// A saved best of 5000 is not beaten, so the stored value stays the same and no NEW
		// HIGHSCORE text appears even after 6 s.
		launch(5000);
		load();
		frames(30);
		round();
		spill();
		frames(60);
		assertEquals(5000, mActivity.getSharedPreferences(UserView.PREFS_NAME, 0).getInt("highscore", 0));
		assertFalse(shows(Resources.mImgNewHighscore, 50, 270));
	}

	@Test
	public void gameOverMainMenuGoesBackToTheMenu() {
		play();
		round();
		spill();
		frames(40);
		// (240, 675) hits the game-over main menu button, drawn at (90, 640); the state changes at
		// once.
		touch(240, 675);
		assertEquals(UserView.STATE_MENU, mView.mState);
		// 2.5 s later the menu buttons have slid back, the verdict text is gone and the music is
		// back at menu volume.
		frames(25);
		assertTrue(drawn(Resources.mImgButtonMenuStart, 90, 300));
		assertTrue(drawn(Resources.mImgButtonMenuExit, 90, 640));
		assertFalse(shows(Resources.mImgSpilledTooMuch, 50, 270));
		assertEquals(UserView.MUSICVOLUME_MENU, music().getLeftVolume(), 0.001f);
	}

	@Test
	public void gameOverShareSendsTheScorePicture() throws Exception {
		play();
		round();
		spill();
		frames(40);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The JPEG the share writes to the first image inserted in external storage is captured in
		// jpeg.
		Uri saved = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		shadowOf(mActivity.getContentResolver()).registerOutputStream(saved, jpeg);
		touch(240, 585);
		Intent sent = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/jpeg", sent.getType());
		assertEquals(saved, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The round was spilled at once, so the score in the text is 0.
		assertEquals("I scored 0 in Drunken Pee!", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I scored 0 in Drunken Pee!"));
		// The shared picture is decoded: 480 by 640 with the watermark on it.
		mScreen = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		assertEquals(480, mScreen.getWidth());
		assertEquals(640, mScreen.getHeight());
		assertTrue(shows(Resources.mImgWatermark, 100, 560));
	}

	@Test
	public void gameOverShareThatCannotSaveSendsNothing() {
		play();
		round();
		spill();
		frames(40);
		// No output stream is registered here, so saving the picture fails; a toast is shown and
		// no intent starts.
		touch(240, 585);
		assertTrue(ShadowToast.showedToast("Unable to process image was unable to save image"));
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
	}

	@Test
	public void menuShareOffersTheMarketLink() {
		play();
		// (240, 420) hits the menu Share button at (90, 385), which offers the market link through
		// a chooser.
		touch(240, 420);
		Intent chooser = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", shared.getType());
		assertEquals("https://market.android.com/details?id=com.talrira.drunkenpee", shared.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsAndAdFreeOpenTheirMarketPages() {
		play();
		// More Apps sits at (90, 470) and Ad Free at (90, 555); each opens its market page.
		touch(240, 505);
		assertEquals(Uri.parse("market://search?q=pub:Talrira"), shadowOf(mActivity).getNextStartedActivity().getData());
		touch(240, 590);
		assertEquals(Uri.parse("market://details?id=com.talrira.drunkenpeeadfree"), shadowOf(mActivity).getNextStartedActivity().getData());
		// AdManager logs each tracked page view, so the log holds the two menu pages in touch
		// order.
		List<ShadowLog.LogItem> views = ShadowLog.getLogsForTag("AdManager");
		assertTrue(views.get(0).msg.endsWith("mainmenu_moreapps"));
		assertTrue(views.get(1).msg.endsWith("mainmenu_adfree"));
	}

	@Test
	public void exitFinishes() {
		play();
		// (240, 675) hits Exit at (90, 640) on the menu.
		touch(240, 675);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void pauseResumeAndDestroy() {
		play();
		// The wake lock is held only while the activity is resumed; pausing also pauses the music
		// and sets mPaused.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		mController.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(ShadowMediaPlayer.State.PAUSED, music().getState());
		assertTrue(mView.mPaused);
		mController.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(ShadowMediaPlayer.State.STARTED, music().getState());
		assertFalse(mView.mPaused);
		// The shadow is kept before destroy, because music() reads the static field again.
		ShadowMediaPlayer player = music();
		mController.pause().stop().destroy();
		assertTrue(speech().isShutdown());
		assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertEquals(null, ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
	}

	@Test
	public void askUpgradeToFullOpensTheFullVersionOnYesOnly() {
		play();
		mActivity.askUpgradeToFull();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mActivity.getString(R.string.full_version_desc), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the button's click handling, posted to it, run before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(mActivity).getNextStartedActivity());
		mActivity.askUpgradeToFull();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse(mActivity.getString(R.string.full_version_market_url)), shadowOf(mActivity).getNextStartedActivity().getData());
	}

	@Test
	public void optionsMenuStaysEmpty() {
		play();
		Menu menu = new RoboMenu(mActivity);
		menu.add("item");
		// Items added before preparing are removed again, so no options menu ever shows.
		mActivity.onPrepareOptionsMenu(menu);
		assertEquals(0, menu.size());
	}

	@Test
	public void buttonsScaleWithTheScreenWidth() {
		launch(0);
		// The 720 by 1280 canvas is set before loading and before the first frame is drawn.
		screen(720, 1280);
		load();
		frames(30);
		// Start is 300 px wide at scale 1.5 with a 7 px touch margin: 360 - 225 - 7 = 128.
		touch(128, 536);
		assertEquals(UserView.STATE_MENU, mView.mState);
		touch(129, 536);
		assertEquals(UserView.STATE_GETREADY, mView.mState);
	}
}
