package com.talrira.drunkenpee;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part around the game: the media decoder, the accelerometer, the display and
 * the clock. Each frame drawn advances the game by 0.1 s.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	ActivityController<MainActivity> mController;
	MainActivity mActivity;
	UserView mView;
	SensorManager mSensors;
	Bitmap mScreen;
	Canvas mCanvas;
	Runnable mLoading;

	/** Starts MainActivity with aBest saved as the best score; its resources are not loaded yet. */
	void launch(int aBest) {
		RuntimeEnvironment.getApplication().getSharedPreferences(UserView.PREFS_NAME, 0).edit().putInt("highscore", aBest).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		mSensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(mSensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShadowPausedAsyncTask.overrideExecutor(task -> mLoading = task);
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mView = mActivity.mUserView;
		screen(480, 800);
	}

	void screen(int aWidth, int aHeight) {
		mScreen = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mScreen);
	}

	/** Lets the background loading run to its end. */
	void load() {
		mLoading.run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the game and shows the menu until its buttons have slid in. */
	void play() {
		launch(0);
		load();
		frames(30);
	}

	/** Touches Start and waits through GET READY and GO until the frame that begins peeing. */
	void round() {
		touch(240, 335);
		for (int i = 0; i < 50 && mView.mState != UserView.STATE_PEE; i++)
			frames(1);
	}

	/** Draws frames over a black window background. */
	void frames(int aCount) {
		for (int i = 0; i < aCount; i++) {
			mScreen.eraseColor(Color.BLACK);
			UserView.mLastFrameTime = System.currentTimeMillis() / 1000.0 - 0.1;
			mView.draw(mCanvas);
		}
	}

	/** A steady player: before each frame the phone is tilted against the sway. */
	void steady(int aCount) {
		for (int i = 0; i < aCount; i++) {
			for (int r = 0; r < 10; r++)
				tilt(mView.mSprayOffsetX / 30.0f, 5.0f - mView.mSprayOffsetY / 30.0f);
			frames(1);
		}
	}

	/** Tilts the aim far off the toilet until the misses end the round. */
	void spill() {
		for (int i = 0; i < 10; i++)
			tilt(50.0f, 5.0f);
		for (int i = 0; i < 100 && !mView.mGameOver; i++)
			frames(1);
	}

	void touch(float aX, float aY) {
		mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, aX, aY, 0));
	}

	void tilt(float aX, float aY) {
		shadowOf(mSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(mSensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {aX, aY, 0}).build());
	}

	boolean played(int aSound) {
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool")).wasResourcePlayed(aSound);
	}

	ShadowMediaPlayer music() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getStaticField(SoundManager.class, "mMediaPlayer"));
	}

	ShadowTextToSpeech speech() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	/** True when aImage stands unscaled on the screen with its top left corner at (aLeft, aTop). */
	boolean drawn(Bitmap aImage, int aLeft, int aTop) {
		for (int x = 0; x < aImage.getWidth(); x++)
			for (int y = 0; y < aImage.getHeight(); y++)
				if (mScreen.getPixel(aLeft + x, aTop + y) != aImage.getPixel(x, y))
					return false;
		return true;
	}

	/** True when the screen at (aX, aY) has the fill colour of aImage, give or take blending. */
	boolean shows(Bitmap aImage, int aX, int aY) {
		int want = aImage.getPixel(2, 2);
		int got = mScreen.getPixel(aX, aY);
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((want >> shift) & 0xff) - ((got >> shift) & 0xff)) > 6)
				return false;
		}
		return true;
	}
}
