/*
 * Runs a tilt-to-aim game and its menus inside one view that redraws itself continuously. Each
 * onDraw measures the frame time, fades the music and updates the buttons, then calls
 * drawAndUpdateIngame. That method builds a world matrix from accelerometer averages, sine sway,
 * random pulses and the drink animation, then steps the splatter pool in fixed 0.02 s slices and
 * scores each landing by its distance from the world point (-55, 310). A small state machine runs
 * MENU, GETREADY, GO and PEE; gameOver overlays the end sequence while mState stays at PEE.
 * onTouch dispatches on the command string that BitmapButton returns, and onSensorChanged feeds
 * mTargetX/mTargetY, which the camera, aim and splatter targets all read.
 */
package com.talrira.drunkenpee;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class UserView extends View implements View.OnTouchListener, SensorEventListener {
	
	/**
	 * Preferences file holding the "highscore" int; the constructor reads it and gameOver writes
	 * it.
	 */
	static final String PREFS_NAME = "DRUNKENPEE_PREFS";
	
	/**
	 * Difficulty starts at 0.25 and rises by 0.25 on each drink tap; the sway caps its use at 2.1
	 * and performRandomEvent caps it at 0.75.
	 */
	static final float DIFFICULTY_START = 0.25f;
	static final float DIFFICULTY_STEP = 0.25f;
	
	
	/**
	 * onDraw slides mMusicVolume toward the target at 0.75 per second, so going from 0.8 to 0.25
	 * takes about 0.73 s.
	 */
	static final float MUSICVOLUME_MENU = 0.8f;
	static final float MUSICVOLUME_INGAME = 0.25f;
	
	/**
	 * Seconds the player has to tap the drink button once it appears; also the denominator of the
	 * drink button's progress bar.
	 */
	static final float DRINK_TIME = 4.0f;
	static final float DRINK_DENSITY = 10.0f;

	/**
	 * startGame moves MENU to GETREADY, which lasts 3 s, then GO lasts 1 s, then PEE. Game over
	 * leaves mState at PEE and sets mGameOver; only the game-over main-menu button returns to
	 * MENU.
	 */
	static final int STATE_MENU = 0;
	static final int STATE_GETREADY = 1;
	static final int STATE_GO = 2;
	static final int STATE_PEE = 3;
	static final int STATE_SHOWRESULT = 4;

	/**
	 * Set by onPause so the per-frame channel volume writes do not undo the silencing done there.
	 */
	boolean mPaused = false;

	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	
	/**
	 * Scratch rectangles shared by drawNumber, drawCenteredImage, drawCenterLogo and the bottle
	 * drawing; every use overwrites both before drawing.
	 */
	static Rect srcRect = new Rect();
    static Rect destRect = new Rect();
    
	static Matrix matrix = new Matrix();

	
    /**
     * Seconds of the previous frame; 0 marks "no previous frame", so the first frame gets a delta
     * of 0.
     */
    static double mLastFrameTime = 0.0f;
    
    /**
     * Its alpha is rewritten before each background and bottle draw in drawAndUpdateIngame and
     * reset to 255 after the background.
     */
    private static Paint mDrawUpdatePaint = new Paint();
    
    /**
     * Maps world units (splatters, crosshair, background) to screen pixels; rebuilt from scratch
     * every frame.
     */
    private static Matrix mWorldMatrix = new Matrix();
    private static Matrix mLocalMatrix = new Matrix();

	float mCumReloadState = 0.0f;

	/**
	 * mStateTime is reset only by startGame and the return to the menu, and drives the 1 s camera
	 * blend between menu and game. mStartStateTime is also reset by setState and times the
	 * GETREADY and GO phases.
	 */
	int mState = STATE_MENU;
	float mStateTime = 0.0f;
	float mStartStateTime = 0.0f;
	/**
	 * Never reset, so the sway and menu camera motion continue smoothly across games.
	 */
	float mGameTime = 0.0f;
	float mShootPhotoState = 1.0f;
	float mTimeSinceLastFap = 0.0f;
	float mTimeSinceLastAh = 0.0f;
	float mImageScaleX = 1.0f;
	float mImageScaleY = 1.0f;
	/**
	 * Averaged accelerometer x and negated y plus 5, written by onSensorChanged.
	 */
	float mTargetX = 0.0f;
	float mTargetY = 0.0f;
	/**
	 * Per-frame sway of the aim point in world units, recomputed from mGameTime plus any active
	 * pulse.
	 */
	float mSprayOffsetX = 0.0f;
	float mSprayOffsetY = 0.0f;

	int mBestScore = 0;
	boolean mGameOver = false;
	float mGameOverTimer = 0.0f;
	/**
	 * Pulse set up by performRandomEvent: it waits for the delay, then adds amplitude * sin(pi *
	 * progress) * 600 as progress runs 0 to 1 over the duration, and disables itself at 1.
	 */
	boolean mAdditionSprayOffsetEnabled = false;
	float mAdditionalSprayOffsetX = 0.0f;
	float mAdditionalSprayOffsetY = 0.0f;
	float mAdditionalSprayOffsetTimer = 0.0f;
	float mAdditionalSprayOffsetDuration = 0.0f;
	float mAdditionalSprayOffsetDelay = 0.0f;
	
	    
	/**
	 * Accumulates frame time and is consumed in 0.02 s simulation steps; leftover negative time
	 * carries into the next frame.
	 */
	float mPeeTimer = 0.0f;
	
	
	/**
	 * Each step decays these by 20 per second and each splatting chunk adds 0.1; they are clamped
	 * to 1.0 and 0.1 before being applied to the looping channels.
	 */
	float mVolPee = 0.0f;
	float mVolHardPee = 0.0f;
	/**
	 * Channel ids of the two looping sounds started silent in initializeGfx.
	 */
	int mSndPee;
	int mSndPeeHard;
	

	float mLastSaying = 0.0f;
	float mTimeToNextRandomEvent = 0.0f;
	
	
	/**
	 * Drink progress from 0 to 1: it rises 0.25 per second while drinking (4 s for a full drink)
	 * and falls 0.5 per second afterwards.
	 */
	float mDrinkTimer = 0.0f;
	boolean mStartDrink = false;
	boolean mStartSoundPlayed = false;
	
	
	/**
	 * Ring buffer of 10 (x, y) accelerometer pairs, averaged on every reading.
	 */
	float[] mLastSensorValues = new float[20];
	int mSensorValueIdx = 0;
	
	
	boolean mInitialSensorValuesSet = false;
	boolean mSensorRegistered = false;
	
	
	/**
	 * Grows by 0.1 per miss, is capped at 1 after each simulation step and decays 3 per second; it
	 * dims the background by up to 100 of 255 alpha.
	 */
	float mPissOffTimer = 0.0f;

	
	/**
	 * Misses allowed before the spill game over; each splatter landing beyond the outer radius
	 * costs one.
	 */
	int mMissLeft = MAX_MISS_COUNT;
	static final int MAX_MISS_COUNT = 100;
	
	
	
	
	int mScore = 0;
	
	float mDifficulty = 0.1f;
	
	/**
	 * mTimeUntilDrink counts down only while the drink button is shown. mTimeUntilDrinkRequired
	 * counts down to the button's appearance and is reset to 10 s at start and on each drink.
	 */
	float mTimeUntilDrink = 3.0f;
	float mTimeUntilDrinkRequired = 20.0f;
	
	
	boolean mNewHighscore = false;
	
	
	/**
	 * Which banner and spoken verdict the game-over sequence uses.
	 */
	int mEndReason = 0;
	static final int ENDREASON_SPILL = 1;
	static final int ENDREASON_DIDNT_DRINK = 2;
	
	float mTargetMusicVolume = MUSICVOLUME_MENU;
	float mMusicVolume = MUSICVOLUME_MENU;
	
	boolean mFeedbackSpeechGiven = false;
	

	MainActivity mActivity;
	
	
	Bitmap mBufferedImage = null;
	Canvas mBufferedCanvas = null;
	
	BitmapButton mMainMenuStart = null;
	BitmapButton mMainMenuExit = null;
	BitmapButton mMainMenuAdfree = null;
	BitmapButton mDrinkButton = null;
	BitmapButton mMissBar = null;
	BitmapButton mNewHighscoreButton = null;
	BitmapButton mDidntDrink = null;
	BitmapButton mSpilledTooMuch = null;
	
	
	DisplayMetrics mMetrics = new DisplayMetrics();
	
	/**
	 * Canvas size relative to a 480 x 800 layout; stays 0 until the first real frame runs
	 * initializeGfx.
	 */
	float mScaleX = 0.0f;
	float mScaleY = 0.0f;
	
	
	/**
	 * Set before initializeGfx runs, so the buttons and looping sounds are created only once.
	 */
	private volatile boolean mGfxInitialized = false;
	
	/**
	 * Advances 3 per second and wraps before 3, giving 0, 1 or 2 dots after the loading text.
	 */
	float mLoaderIdx = 0.0f;
	/**
	 * Round-robin indices that cycle the need-drink, hiccup and heave sound variants.
	 */
	int mNeedDrinkSndIdx = 0;
	int mHikIdx = 0;
	int mPukeIdx = 0;
	
	
	Paint mNumberPaint = new Paint();
	Paint mDrawAimPaint = new Paint();
	
	/**
	 * Starts at 10 so the first miss can play a sound at once; after that, miss sounds need 3.5 s
	 * between them.
	 */
	int mMissSoundIdx = 0;
	float mLastMissSound = 10.0f;
	
	UserView(MainActivity activity) {		
		super(activity);


		// The splatter pool must exist before the first frame steps or draws it.
		CumSplatter.initializePool();
		
		mActivity = activity;
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		setOnTouchListener(this);
		
		// Listening starts immediately; onPause and onResume later toggle it.
		registerSensor();
		
		// Screen metrics are read before BitmapButton is initialised with them.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		
		BitmapButton.initialize(mMetrics);
		
		
		// A missing key gives a best score of 0.
		SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, 0);
	    mBestScore = settings.getInt("highscore", 0);
	}
	
	
	/**
	 * Needs the canvas size, so onDraw calls it on the first frame after loading finishes.
	 */
	public void initializeGfx(Canvas canv)
	{
		System.out.println("initgfx");
		
		// X scale comes from the width over 480 and Y scale from the height over 800. On a 720 x
		// 1280 canvas this gives mScaleX = 1.5 and mScaleY = 1.6.
		mScaleX = canv.getWidth() / 480.0f;
		mScaleY = canv.getHeight() / 800.0f;
		
		
		// Buttons are scaled the same way as the rest of the layout.
		BitmapButton.setScale(mScaleX, mScaleY);
		
		
		// Menu buttons stack upward from 125 layout units above the bottom, 85 apart. At scale 1
		// on an 800 px canvas: exit 675, ad-free 590 if present, more-apps 505, share 420, start
		// 335.
		int basey = canv.getHeight()  - (int)(125.0f * mScaleY);
		int butsize = (int)(85.0f * mScaleY);
		BitmapButton.createButton(Resources.mImgButtonMenuExit, "mainmenu", "menu_exit", canv.getWidth()/2, basey, null);
		basey -= butsize;
		
		// The ad-free button exists only when MainActivity.isFree() reports true; otherwise the
		// stack closes up by one slot.
		if(MainActivity.isFree())
		{
			BitmapButton.createButton(Resources.mImgButtonMenuAdfree, "mainmenu", "menu_adfree", canv.getWidth()/2, basey, null);
			basey -= butsize;
		}
		
		BitmapButton.createButton(Resources.mImgButtonMenuMoreapps, "mainmenu", "menu_moreapps", canv.getWidth()/2, basey, null);
		basey -= butsize;
		BitmapButton.createButton(Resources.mImgButtonMenuShare, "mainmenu", "menu_share", canv.getWidth()/2, basey, null);
		basey -= butsize;
		BitmapButton.createButton(Resources.mImgButtonMenuStart, "mainmenu", "menu_start", canv.getWidth()/2, basey, null);
		basey -= butsize;
		
		
		// Game-over buttons use the same baseline but 90-unit spacing.
		basey = canv.getHeight()  - (int)(125.0f * mScaleY);
		butsize = (int)(90.0f * mScaleY);
		BitmapButton.createButton(Resources.mImgButtonMenuMainmenu, "gameover", "gameover_mainmenu", canv.getWidth()/2, basey, null);
		basey -= butsize;
		BitmapButton.createButton(Resources.mImgButtonMenuShare, "gameover", "gameover_share", canv.getWidth()/2, basey, null);
		basey -= butsize;
		
		// The high-score and both end-reason banners share y = 300; gameOver fades in only one
		// reason banner.
		mNewHighscoreButton = BitmapButton.createButton(Resources.mImgNewHighscore, "newhighscore", "newhighscore", canv.getWidth()/2, (int)(300.0f * mScaleY), null);
		mDidntDrink = BitmapButton.createButton(Resources.mImgDidntDrink, "end_reason", "na", canv.getWidth()/2, (int)(300.0f * mScaleY), null);
		mSpilledTooMuch = BitmapButton.createButton(Resources.mImgSpilledTooMuch, "end_reason", "na", canv.getWidth()/2, (int)(300.0f * mScaleY), null);
		
		
		
		
		// The drink and miss-meter buttons carry a second progress image, driven each frame by
		// setProgress.
		basey = canv.getHeight() - (int)(140.0f * mScaleY);
		mDrinkButton = BitmapButton.createButton(Resources.mImgButtonDrinkBooze, "drink", "ingame_drink", canv.getWidth()/2, basey, Resources.mImgButtonDrinkBoozeProgress);
		
		mMissBar = BitmapButton.createButton(Resources.mImgMissMeter, "ingame", "ingame_missmeter", canv.getWidth()/2, (int)(50.0f * mScaleY), Resources.mImgMissMeterProgress);
		
		
		// Only the menu group starts fading in; the other groups are shown later by startGame, the
		// state machine and gameOver.
		BitmapButton.setGroupState("mainmenu", BitmapButton.STATE_FADEIN, 0.0f, 0.2f);
		
		
		// Both loops play from the start at volume 0; drawAndUpdateIngame sets their volumes every
		// frame from the splatter activity.
		mSndPee = SoundManager.playSound(R.raw.pee, 1.0f, 0.0f, true);
		mSndPeeHard = SoundManager.playSound(R.raw.pee_hard, 1.0f, 0.0f, true);
		
	      
	}
	
	public int getState()
	{
		return mState;
	}
	
	/**
	 * Resets the per-game timers, counters and flags; mGameTime and the splatter pool carry over.
	 */
	void startGame()
	{
		mStateTime = 0.0f;
		mStartStateTime = 0.0f;
		mState = STATE_GETREADY;
		mStartSoundPlayed = false;
		
		mVolHardPee = 0.0f;		
		mVolPee = 0.0f;
		
		mLastMissSound = 10.0f;
		
		
		
		mLastSaying = 10.0f;
		mTimeToNextRandomEvent = 5.0f;
		mDrinkTimer = 0.0f;
		mStartDrink = false;
		mTimeUntilDrink = 3.0f;
		// The first drink prompt comes 10 s into the game; mTimeUntilDrink is overwritten with
		// DRINK_TIME when the button appears.
		mTimeUntilDrinkRequired = 10.0f;
		mMissLeft = MAX_MISS_COUNT;
		mDifficulty = DIFFICULTY_START;
		mGameOverTimer = 0.0f;
		mGameOver = false;
		mNewHighscore = false;
		
		mTargetMusicVolume = MUSICVOLUME_INGAME	;
		
		mFeedbackSpeechGiven = false;
				
		
		mScore = 0;
		
		
		SoundManager.playSound(R.raw.start, 1.0f, 1.0f, false);
		
		// The menu fades out while GETREADY plays over the camera blend.
		BitmapButton.setGroupState("mainmenu", BitmapButton.STATE_FADEOUT, 0.0f, 0.2f);
		
		
		
		
	}
	
	/**
	 * Maps the touch to a button command; an empty miss simply matches no branch. Returning false
	 * leaves the event unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		int ix = (int)(event.getX());
		int iy = (int)(event.getY());

		// The hit test allows a margin of 5 layout units, scaled to the screen.
		String cmd = BitmapButton.checkButtonHit(ix, iy, (int)((5.0f) * mScaleX));

		if(cmd.equals("menu_start"))
		{
			AdManager.trackPageView("mainmenu_start");
			startGame();
		} else if(cmd.equals("menu_adfree"))
		{
			AdManager.trackPageView("mainmenu_adfree");
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse("market://details?id=com.talrira.drunkenpeeadfree"));
			mActivity.startActivity(goMarket);
			
		} else if(cmd.equals("menu_moreapps"))
		{
			AdManager.trackPageView("mainmenu_moreapps");
			Intent goMarket = new Intent(Intent.ACTION_VIEW);
			goMarket.setData(Uri.parse("market://search?q=pub:Talrira"));
			mActivity.startActivity(goMarket);
		} else if(cmd.equals("menu_share"))
		{
			AdManager.trackPageView("mainmenu_share");
			mActivity.shareApp();
		} else if(cmd.equals("menu_exit"))
		{
			mActivity.finish();
		} else if(cmd.equals("gameover_mainmenu"))
		{		
			BitmapButton.setGroupState("mainmenu", BitmapButton.STATE_FADEIN, 0.5f, 0.2f);
			BitmapButton.setGroupState("gameover", BitmapButton.STATE_FADEOUT, 0.0f, 0.2f);
			if(mSpilledTooMuch.getState()==BitmapButton.STATE_SHOW)
				mSpilledTooMuch.setState(BitmapButton.STATE_FADEOUT, 0.35f);
			if(mDidntDrink.getState()==BitmapButton.STATE_SHOW)
				mDidntDrink.setState(BitmapButton.STATE_FADEOUT, 0.35f);
			if(mNewHighscore)
				mNewHighscoreButton.setState(BitmapButton.STATE_FADEOUT, 0.35f);
				
			mStateTime = 0.0f;
			mStartStateTime = 0.0f;
			mState = STATE_MENU;
			mGameOver = false;			
			mTargetMusicVolume = MUSICVOLUME_MENU;
			
		} else if(cmd.equals("gameover_share"))
		{
			// Renders the current scene into a 480 x 640 bitmap at scale 1 and hands it to the
			// activity with the score.
			AdManager.trackPageView("gameover_share");
			
			float scaleX, scaleY;
			
			Bitmap shareBitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
			shareBitmap = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas shareCanvas = new Canvas(shareBitmap);
			
			// The screen scale is swapped out so the layout code draws at 480-unit size, then
			// restored. A zero frame time keeps the timers and the pee simulation from advancing
			// during this extra render.
			scaleX = mScaleX;
			scaleY = mScaleY;
			mScaleY = 1.0f;
			mScaleX = 1.0f;
			
			drawAndUpdateIngame(shareCanvas, 0.0f, true, true);
			
			mScaleX = scaleX;
			mScaleY = scaleY;
			
			mActivity.share(shareBitmap, mScore);
			
			
		} else if(cmd.equals("ingame_drink"))
		{
			// Starts the drink animation, pushes the next random event 3 to 4.5 s away, restarts
			// the 10 s drink requirement, hides the button and raises difficulty by one step.
			mStartDrink = true;
			SoundManager.playSound(R.raw.drinked, 1.0f, 1.0f, false);
			
			mTimeToNextRandomEvent = 3.0f + (float)(Math.random()) * 1.5f;
			mTimeUntilDrinkRequired = 10.0f;
			mDrinkButton.setState(BitmapButton.STATE_FADEOUT, 0.0f);
			
			
			mDifficulty += DIFFICULTY_STEP;
		}
		
		return false;
	}
	
	/**
	 * Silences both loops and stops music and sensor input; mPaused keeps the next frames from
	 * restoring the loop volumes.
	 */
	public void onPause() {
		SoundManager.setChannelVolume(mSndPee, 0.0f);
		SoundManager.setChannelVolume(mSndPeeHard, 0.0f);
		
		unregisterSensor();		
		SoundManager.stopMusic();
		mPaused = true;
		
	}
	
	/**
	 * Clears the pause flag and restarts sensor input and music.
	 */
	public void onResume() {
		mPaused = false;
		registerSensor();
		
		SoundManager.startMusic();
	}
	
	/**
	 * Frame driver: timing, music fade, loading screen or game frame, then menu overlay and
	 * buttons.
	 */
	public void onDraw(Canvas canv) {
		
		double currentFrameTime = System.currentTimeMillis() / 1000.0;
		double timeFrame = currentFrameTime - mLastFrameTime;
		if(mLastFrameTime == 0.0f) timeFrame = 0.0f;
		// Capping the delta at 0.1 s means a stall or resume advances the game by at most 0.1 s.
		timeFrame = Math.min(timeFrame, 0.100f);
		mLastFrameTime = currentFrameTime;
		

		
		// Moves the music volume toward the target at 0.75 per second without overshooting.
		if(mMusicVolume < mTargetMusicVolume)
		{
			mMusicVolume = (float)(Math.min(mMusicVolume + 0.75 * timeFrame, mTargetMusicVolume));
			SoundManager.setMusicVolume(mMusicVolume);
			
		} else if(mMusicVolume > mTargetMusicVolume)
		{
			mMusicVolume = (float)(Math.max(mMusicVolume - 0.75 * timeFrame, mTargetMusicVolume));
			SoundManager.setMusicVolume(mMusicVolume);
			
		}
		
		
		// While the activity's loader is set, only the animated loading text is drawn, every 200
		// ms, and nothing else initialises.
		if(mActivity.mLoader != null)
		{
			postInvalidateDelayed(200);

			Paint tp = new Paint();
			
			tp.setColor(Color.WHITE);
			tp.setAntiAlias(true);
			tp.setTextSize((int)(60.0f * (canv.getWidth() / 480.0f)));

			String text = "drinking";
			
			mLoaderIdx += timeFrame * 3.0f;
			if(mLoaderIdx >= 2.99f)
				mLoaderIdx = 0.0f;
			
			int dotcount = (int)(Math.floor(mLoaderIdx));
			for(int i=0;i<dotcount;i++)
				text += ".";
			
			
			// The text starts 150 layout units left of centre, scaled by canvas width over 480.
			canv.drawText(text, (canv.getWidth() / 2)-150.0f * (canv.getWidth() / 480.0f), canv.getHeight()/2, tp);

			super.onDraw(canv);
			return;
		}
		
		
		if(!mGfxInitialized)
		{
			mGfxInitialized = true;
			initializeGfx(canv);
		}


		boolean highQuality = false;

		


		
		
		
		// Schedules the next frame about 16 ms out, so the view keeps redrawing itself.
		postInvalidateDelayed(16);


		

		mStateTime += Math.min(timeFrame, 0.100f);
		mGameTime  += Math.min(timeFrame, 0.100f);
		
		mStartStateTime += Math.min(timeFrame, 0.100f);
		
		
		// Game-over timeline: 2.5 s speaks the verdict once, 4 s fades out the reason banner; the
		// camera effects happen in drawAndUpdateIngame.
		if(mGameOver)
		{
			mGameOverTimer += (float)timeFrame;
			if(mGameOverTimer > 4.0f)
			{
				if(mSpilledTooMuch.getState()==BitmapButton.STATE_SHOW)
					mSpilledTooMuch.setState(BitmapButton.STATE_FADEOUT, 0.0f);
				if(mDidntDrink.getState()==BitmapButton.STATE_SHOW)
					mDidntDrink.setState(BitmapButton.STATE_FADEOUT, 0.0f);
				
			}
			
			
			if(mGameOverTimer > 2.5f && !mFeedbackSpeechGiven)
			{
				mFeedbackSpeechGiven = true;
				// Picks a spoken verdict by score band: below 500, 1000 and 1500 one line each;
				// the bands up to 2500, 3500, 4500 and 5500 choose by mEndReason; from 5500 up one
				// of two lines is picked at random.
				if(mScore < 500)
					mActivity.speak("fucking unbelievable. do you think yourself as a man?");
				else if(mScore < 1000)
					mActivity.speak("i'm not sure if I even heard you peeing yet, what a failure");
				else if(mScore < 1500)
					mActivity.speak("oh no. you cant even take a leak like a man");
				else if(mScore < 2500)
				{
					if(mEndReason == ENDREASON_DIDNT_DRINK)
						mActivity.speak("still pretty lame. learn how to drink properly");
					else
						mActivity.speak("quite lame. learn not to spray all over the floor");
				}
				else if(mScore < 3500)
				{
					if(mEndReason == ENDREASON_DIDNT_DRINK)
						mActivity.speak("nice going, remember to drink enough next time you twat.");
					else
						mActivity.speak("nice going, avoid peeing on the floor");
				}
				else if(mScore < 4500)
					if(mEndReason == ENDREASON_DIDNT_DRINK)
						mActivity.speak("pretty good, but how can such a drunk forget to take a drink?");
					else
						mActivity.speak("pretty good, i know it is hard not to spray all over the toilet.");
				else if(mScore < 5500)
					if(mEndReason == ENDREASON_DIDNT_DRINK)
						mActivity.speak("wow, you are pretty damn good!");
					else
						mActivity.speak("wow, you are pretty damn good and i know you cant just avoid spilling on the floor");
				else
					if(Math.random() > 0.5)
						mActivity.speak("what the fuck? you really showed me how to take a leak like a man!");
					else
						mActivity.speak("fuck yeah. that's how a proper man visits the toilet after a hard night.");
					
			}			
		}
		
		
		// Button fades advance before the scene is drawn, and buttons are drawn last so they sit
		// on top.
		BitmapButton.updateAllButtons((float)(timeFrame));
		
		drawAndUpdateIngame(canv, (float)timeFrame, highQuality, false);
		
		
		
		// Draw main menu overlay
		if(mState == STATE_MENU)
		{
			drawCenteredImage(canv, Resources.mImgBestScoreBar, canv.getWidth() / 2, (int)(60.0f * mScaleY), 1.0f);
			drawNumber(canv, mBestScore, canv.getWidth() / 2, (int)(65.0f * mScaleY), 1.0f, 1.0f);
		}
		
		BitmapButton.drawAllButtons(canv);
		
		
		
		
		// Decays the miss dimming at 3 per second, after the frame has used it.
		mPissOffTimer = Math.max(mPissOffTimer - (float)timeFrame * 3.0f, 0.0f);
		
		super.onDraw(canv);
	}
	
	
    /**
     * Starts the end sequence once; later calls in the same game do nothing because mGameOver is
     * already set.
     */
    void gameOver(int reason)
    {
    	if(!mGameOver)
    	{			    		
    		mGameOver = true;
    		mGameOverTimer = 0.0f;
    		
    		SoundManager.playSound(R.raw.gameover, 1.0f, 1.0f, false);

    		// Send the drink button out
    		if(mDrinkButton.getState()==BitmapButton.STATE_SHOW)
    			mDrinkButton.setState(BitmapButton.STATE_FADEOUT, 0.0f);

    		// This is checked after the STATE_SHOW case, so a button that was just sent out is not
    		// handled a second time.
    		if(mDrinkButton.getState()==BitmapButton.STATE_FADEIN)
    			mDrinkButton.setState(BitmapButton.STATE_FADEOUT, 0.5f);
    		
    		// The miss meter leaves at once and the game-over buttons fade in later through the
    		// group call.
    		mMissBar.setState(BitmapButton.STATE_FADEOUT, 0.0f);
    		
    		
			BitmapButton.setGroupState("gameover", BitmapButton.STATE_FADEIN, 2.5f, 0.2f);
			
			mEndReason = reason;
			
			if(reason == ENDREASON_DIDNT_DRINK)
				mDidntDrink.setState(BitmapButton.STATE_FADEIN, 0.0f);			
			else
				mSpilledTooMuch.setState(BitmapButton.STATE_FADEIN, 0.0f);			
	        
	        
	        // mBestScore was already raised in updateCumSplatters; here the new best is persisted
	        // and its banner scheduled.
	        if(mNewHighscore)
	        {
				BitmapButton.setGroupState("newhighscore", BitmapButton.STATE_FADEIN, 0.0f + 4.2f, 0.0f);

				// Save highscore
				
				
				SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, 0);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putInt("highscore", mScore);
	
			    editor.commit();
	        }
    	}

    }
    
    
    /**
     * Computes the camera and world matrix, draws the background, steps and draws splatters, runs
     * the state machine and drink logic, then draws the HUD. Called per frame with the real delta
     * and once with 0 for the share image.
     */
    private void drawAndUpdateIngame(Canvas canv, float timeFrame, boolean highQuality, boolean forSharedPic)
    {
    	mDrawUpdatePaint.setColor(Color.WHITE);
        mDrawUpdatePaint.setAlpha((int)(255.0f * mShootPhotoState));

        
        float gofs;
        float cofs;
        
        // Sway amplitude factor: 0.6 at the start (difficulty 0.25), at most 2.45.
        float difficultyScale = 0.35f + Math.min(mDifficulty, 2.1f);
                
        if(highQuality)
      	{
        	cofs			= 2.0f;
        	gofs			= 0.0f;
      	}
      	else
      	{
        	cofs			= 2.0f;
        	gofs			= 0.0f;
      	}

        // Sway speed factor: 0.875 at the start, growing 0.125 per drink.
        float speedScale = 0.75f + (mDifficulty / 2.0f);
        // At the start X swings plus or minus 30 units. Y runs between -14.4 and 21.6, since the
        // cosine term is shifted by 20 before scaling by 0.3 * 0.6.
        mSprayOffsetX 	= ((float)Math.sin(mGameTime * (1.261f + gofs) * speedScale)) * 100.0f * 0.5f * difficultyScale;
	   	mSprayOffsetY 	= -(((float)Math.cos(mGameTime * (0.962f + gofs) * speedScale)) * 100.0f - 20.0f) * 0.3f * difficultyScale;
	   	
	   	// Do additional movement
	   	if(mAdditionSprayOffsetEnabled)
	   	{	   		
	   		// Example: the heave pulse has duration 0.75, so after its 0.3 s delay progress
	   		// advances 1.33 per second and peaks at 0.5, about 0.375 s in.
	   		if(mAdditionalSprayOffsetDelay > 0.0f)
	   			mAdditionalSprayOffsetDelay -= timeFrame;
	   		else
	   		{
		   		
		   		mAdditionalSprayOffsetTimer += 1.0f / mAdditionalSprayOffsetDuration * timeFrame;
		   		
		   		
	   
		   		if(mAdditionalSprayOffsetTimer >= 1.0f)
		   		{
		   			mAdditionSprayOffsetEnabled = false;
		   		}
		   		else
		   		{
		   			mSprayOffsetX += mAdditionalSprayOffsetX * (float)(Math.sin(mAdditionalSprayOffsetTimer * Math.PI)) * 600.0f;
		   			mSprayOffsetY += mAdditionalSprayOffsetY * (float)(Math.sin(mAdditionalSprayOffsetTimer * Math.PI)) * 600.0f;
		   		}
	   		}

	   	}
	   	
	   	// Camera offset in canvas heights, combining tilt and sway; the divisors make the tilt
	   	// dominate over the sway.
	   	float moveTargetX = (mTargetX/(cofs*20.0f) + mSprayOffsetX/(cofs*300.0f));
		float moveTargetY = (mTargetY/(cofs*50.0f) + mSprayOffsetY/(cofs*800.0f));
		
		
		
		// Drinking ramps the timer up and ends the drink at 1; otherwise it ramps back down to 0.
		if(mStartDrink)
		{
			mDrinkTimer = Math.min(mDrinkTimer + 0.25f * timeFrame, 1.0f);
			if(mDrinkTimer >= 1.0f)
				mStartDrink = false;
		}
		else
			mDrinkTimer = Math.max(mDrinkTimer - 0.5f * timeFrame, 0.0f);
		
		
		float drinkAmount = 0.0f;
		// The 0.25 exponent makes the bottle rise fast and the 1.55 exponent makes it fall slower;
		// the camera drops by up to 0.85 canvas heights meanwhile.
		if(mDrinkTimer > 0.0f)
		{
			if(mStartDrink)
				drinkAmount = (float)(Math.pow(Math.sin((mDrinkTimer * Math.PI) / (2.0f)), 0.25f));
			else
				drinkAmount = (float)(Math.pow(Math.sin((mDrinkTimer * Math.PI) / (2.0f)), 1.55f));
			
			moveTargetY += 0.85f * drinkAmount;
		}
		
		moveTargetY -= 0.1f;
	
		float scale = 1.4f;
		
		// From 1.5 s after game over, over one second, the camera zooms from 1.35 to 0.6 and moves
		// from (-0.675, 0) to (-0.125, 0.3).
		if(mGameOver)
		{
			if(mGameOverTimer > 1.5f)
			{
				float t = Math.min(mGameOverTimer - 1.5f, 1.0f);
				scale = 1.35f - (float)(Math.sin(t * Math.PI / 2.0f)) * 0.75f;
				moveTargetY = 0.3f - (0.75f - (float)(Math.sin(t * Math.PI / 2.0f)) * 0.75f) * 0.4f;
				moveTargetX = ((float)(Math.sin(t * Math.PI / 2.0f)) - 0.5f) * 0.55f - 0.4f;
			}
		}
		
		// Over the first second of mStateTime the camera blends between the game view and a slowly
		// drifting menu view at scale 2.75. The two branches pass the endpoints in opposite order.
		if(mState == STATE_MENU)
		{
			moveTargetX = Utility.interpolate(Math.min(mStateTime, 1.0f), moveTargetX, (float)(Math.sin(mGameTime * 1.261f)) * 0.25f - 0.2f);
			moveTargetY = Utility.interpolate(Math.min(mStateTime, 1.0f), moveTargetY, (float)(Math.sin(mGameTime * 1.561f)) * 0.125f - 0.45f);
			scale = Utility.interpolate(Math.min(mStateTime, 1.0f), scale, 2.75f);
		}
		else
		{
			moveTargetX = Utility.interpolate(Math.min(mStateTime, 1.0f), (float)(Math.sin(mGameTime * 1.261f)) * 0.25f - 0.2f, moveTargetX);
			moveTargetY = Utility.interpolate(Math.min(mStateTime, 1.0f), (float)(Math.sin(mGameTime * 1.561f)) * 0.125f - 0.45f, moveTargetY);
			scale = Utility.interpolate(Math.min(mStateTime, 1.0f), 2.75f, scale);
		}
		


		
		// A scale below 1 means the canvas is lower than 800 px, so the scene is lifted by 0.2
		// canvas heights.
		if(mScaleY < 1.0f && !mGameOver && mGameOverTimer <= 1.0f)
		{
			moveTargetY -= 0.2f;
		}
		
		// Scale, then rotation from the horizontal offset (sin(x) * 60 degrees), then translation
		// about the canvas centre; both offsets are measured in canvas heights.
		mWorldMatrix.setScale(scale * mScaleX, scale * mScaleY);
	
		
		// After one second of game over, the scene is also turned about 100 degrees with a slight
		// 5-degree wobble.
		if(mGameOver && mGameOverTimer > 1.0f)
			mWorldMatrix.postRotate(-(float)(Math.sin(-moveTargetX)) * 60.0f + 100.0f + (float)(Math.sin(mGameOverTimer)) * 5.0f - 5.0f);
		else
			mWorldMatrix.postRotate(-(float)(Math.sin(-moveTargetX)) * 60.0f);
		mWorldMatrix.postTranslate((canv.getWidth() / 2.0f + (0.1f+moveTargetX) * canv.getHeight()), (canv.getHeight() / 2.0f + (moveTargetY-0.3f) * canv.getHeight()));
	   	
	   	
        // Centres the background bitmap on the world origin before the world transform.
        matrix.setTranslate(-(0.5f * Resources.mImgBackground.getWidth()), -(0.5f * Resources.mImgBackground.getHeight()));
        matrix.postConcat(mWorldMatrix);
			   	
        
        
        // The game-over background fades in from 1.5 s and is fully opaque 0.32 s later. Before
        // that the normal background stays opaque until about 0.68 s, then fades out by 1 s.
        if(mGameOver)
        {
        	if(mGameOverTimer > 1.5f)
        	{        	
	        	mDrawUpdatePaint.setAlpha((int)(Math.min((mGameOverTimer - 1.5f) * 800.0f, 255.0f)));
	        	canv.drawBitmap(Resources.mImgGameOverBg, matrix, mDrawUpdatePaint);
        	}
        	else
	        {
        		mDrawUpdatePaint.setAlpha((int)(Math.max(Math.min((1.0f - mGameOverTimer) * 800.0f, 255.0f), 0.0f)));
	        	canv.drawBitmap(Resources.mImgBackground, matrix, mDrawUpdatePaint);
	        	
	        }
        }
        else
        {
        	mDrawUpdatePaint.setAlpha(255 - (int)Math.min(mPissOffTimer*100.0f, 128.0f));
        	canv.drawBitmap(Resources.mImgBackground, matrix, mDrawUpdatePaint);
        }
        
        mDrawUpdatePaint.setAlpha(255);
        
        
       
        
        // Example: a 0.05 s frame with a timer of 0 runs three steps (0.05, 0.03, 0.01) and leaves
        // -0.01 for the next frame.
        if(mState == STATE_PEE)
        {
        	mPeeTimer += timeFrame;
        	
        	
        	// Simulate in fixed 0.02 s steps
        	while(mPeeTimer > 0)
        	{
        		
        		// No new splatters while the drink animation is active or after game over;
        		// existing ones keep stepping.
        		if(mDrinkTimer <= 0.0f && !mGameOver)
        		{
        			throwCum(0.0f, mSprayOffsetX - (mTargetX * 30.0f), mSprayOffsetY - (mTargetY * 30.0f));
        		}
        		
        		
        		updateCumSplatters(0.02f);
        		
        		mPeeTimer -= 0.02f;
        	}
        	
        }

        drawCumSplatters(null, canv, mWorldMatrix);
        
        // Clamps here, before the volumes are applied, so the increments added during the steps
        // cannot exceed 1.0 and 0.1.
        mVolPee = Math.min(mVolPee, 1.0f);
        mVolHardPee = Math.min(mVolHardPee, 0.10f);

        if(!mPaused)
        {
        	SoundManager.setChannelVolume(mSndPee, mVolPee);
        	SoundManager.setChannelVolume(mSndPeeHard, mVolHardPee);
        }
    	
		// Get-ready logo alpha follows sin(pi * t / 3) raised to 0.5, fading in and out over the 3
		// s; GO does the same over 1 s with exponent 0.25.
		if(mState == STATE_GETREADY)
		{
			if(mStartStateTime > 3.0f)
			{
				setState(STATE_GO);
			}
			else
			{
				drawCenterLogo(canv, Resources.mImgTextGetReady, (float)(Math.pow(Math.max(Math.sin(mStartStateTime / 3.0f * Math.PI), 0.0f), 0.5f)));
			}
		}
		else if(mState == STATE_GO)
		{
			if(mStartStateTime > 1.0f)
			{
				setState(STATE_PEE);

				mMissBar.setState(BitmapButton.STATE_FADEIN, 0.0f);
				
			}
			else
			{
				drawCenterLogo(canv, Resources.mImgTextGo, (float)(Math.pow(Math.max(Math.sin(mStartStateTime / 1.0f * Math.PI), 0.0f), 0.25f)));
			}
		}

    	// Random pulses keep firing until 13 s after game over, since mGameOverTimer stays 0 while
    	// playing.
    	if(mState == STATE_PEE)
    	{   	
    		
    		
    		mTimeToNextRandomEvent -= timeFrame;
    		if(mTimeToNextRandomEvent <= 0.0f && mGameOverTimer < 13.0f)
    			performRandomEvent();
    		
	    		
	   		// Maps the fraction of misses left onto the 0.99 to 0.01 span of the meter.
	   		mMissBar.setProgress(Utility.interpolate(mMissLeft / (float)(MAX_MISS_COUNT), 0.99f, 0.01f));

	    	// The drink requirement counts down only while the button is hidden, no drink is
	    	// animating and the game is live. When it reaches 0 the button appears, the 4 s
	    	// countdown starts and one of three prompts plays in rotation.
	    	if(mDrinkButton.getState()==BitmapButton.STATE_NOTSHOWN && drinkAmount <= 0.0f && !mGameOver)
	    	{
	    		mTimeUntilDrinkRequired -= timeFrame;
	    		if(mTimeUntilDrinkRequired <= 0.0f)
	    		{
	    			mDrinkButton.setState(BitmapButton.STATE_FADEIN, 0.0f);
	    			mTimeUntilDrink = DRINK_TIME;
	    			
	    			
	    			
	    			if(mNeedDrinkSndIdx == 0)
	    				SoundManager.playSound(R.raw.needdrink1, 0.9f + (float)(Math.random()) * 0.1f, 1.0f, false);
	    			else if(mNeedDrinkSndIdx == 1)
	    				SoundManager.playSound(R.raw.needdrink2, 0.9f + (float)(Math.random()) * 0.1f, 1.0f, false);
	    			else if(mNeedDrinkSndIdx == 2)
	    				SoundManager.playSound(R.raw.needdrink0, 0.9f + (float)(Math.random()) * 0.1f, 1.0f, false);
	    				
	    			mNeedDrinkSndIdx = (mNeedDrinkSndIdx+1)%3;
	    			
	    			
	    		}
	    	}
	    	else
	    	{
	    		// The 4 s countdown runs only while the button is fully shown; reaching 0 ends the
	    		// game as a missed drink.
	    		mDrinkButton.setProgress(Utility.interpolate(mTimeUntilDrink / DRINK_TIME, 0.115f, 0.935f));
	    		if(mDrinkButton.getState() == BitmapButton.STATE_SHOW)
	    		{
	    			mTimeUntilDrink -= timeFrame;
	    			if(mTimeUntilDrink <= 0.0f)
	    			{
	    				gameOver(ENDREASON_DIDNT_DRINK);
	    			}
	    		}
	    	}
    	}
    	
    	// The crosshair shows during get-ready, go and play, but not in the menu or after game
    	// over.
    	if(mState != STATE_MENU && !mGameOver)
    	{
    		drawAim(canv, mWorldMatrix);    		    		
    	}
    	
    	// The bottle is stretched to the canvas width and slides up by drinkAmount of its height.
    	// Example: a 240 x 600 image on a 480-wide canvas is 1200 tall, so at 0.5 its top sits 600
    	// px above the bottom.
    	if(drinkAmount > 0.0f)
    	{    		
    		Bitmap img = Resources.mImgDrinkBottle;
    		
    		int destImgHeight = (int)(img.getHeight() * ((float)canv.getWidth() / img.getWidth()));
    		
    		int ofsy = (int)(destImgHeight * drinkAmount);
    		
    		srcRect.set(0, 0, img.getWidth(), img.getHeight());
    		destRect.set(0, canv.getHeight() - ofsy, canv.getWidth(), canv.getHeight() - ofsy + destImgHeight);
    		canv.drawBitmap(img, srcRect, destRect, mDrawUpdatePaint);
    	}
    	else if(mMissLeft <= 0 && mState == STATE_PEE)
    	{
    		// Because this is an else branch, running out of misses only ends the game once no
    		// drink animation is showing.
    		gameOver(ENDREASON_SPILL);
    	}
    	
    	
    	
    	if(mState == STATE_PEE)
    	{
    		float fState = 1.0f;
    		    		    		
	    	drawCenteredImage(canv, Resources.mImgScoreBar, canv.getWidth()/2, (int)(160.0f * mScaleY), fState);
	    	drawNumber(canv, mScore, canv.getWidth()/2, (int)(132.0f * mScaleY), 1.0f, fState);

	    	
	    	// The best score is drawn at half size, 100 layout units right of centre, below the
	    	// current score.
	    	drawNumber(canv, mBestScore, canv.getWidth()/2 + (int)(100.0f * mScaleX), (int)(193.0f * mScaleY), 0.5f, fState);
    		
    	}
    	
    	
    	if(forSharedPic)
    	{
    		// The watermark uses a fixed 80 px offset, matching the unscaled share image.
    		drawCenteredImage(canv, Resources.mImgWatermark, canv.getWidth()/2, canv.getHeight()-80, 1.0f);
    	}
    	
    }
	
	/**
	 * Schedules one random pulse and its sound, then sets the next event 3 to 7 s away.
	 */
	private void performRandomEvent()
	{

		mAdditionSprayOffsetEnabled = true;
	
		
		float r = (float)(Math.random());
		
		// Pulse size grows with difficulty up to 0.75. At 0.75 the vertical pulse peaks at 0.1 *
		// 0.75 * 600 = 45 world units.
		float difficultyScale = Math.min(mDifficulty, 0.75f);
		// With about 40% chance, a mostly sideways pulse follows a 0.3 s delay and lasts 0.75 s;
		// otherwise a 1 s vertical pulse with a small random sideways part starts at once.
		if(r > 0.6)
		{
			mAdditionalSprayOffsetX = 0.10f * difficultyScale;
			mAdditionalSprayOffsetY = 0.02f * difficultyScale;	
			mAdditionalSprayOffsetTimer = 0.0f;
			mAdditionalSprayOffsetDuration = 0.750f;
			mAdditionalSprayOffsetDelay = 0.300f;
			
    		
			// The index advances before playing, so a new session's first heave uses variant 1.
			mPukeIdx = (mPukeIdx+1)%3;
			if(mPukeIdx == 0)
				SoundManager.playSound(R.raw.puke0, (float)(Math.random()*0.2+0.9), 1.0f, false);
			else if(mPukeIdx == 1)
				SoundManager.playSound(R.raw.puke1, (float)(Math.random()*0.2+0.9), 1.0f, false);
			else if(mPukeIdx == 2)
				SoundManager.playSound(R.raw.puke2, (float)(Math.random()*0.2+0.9), 1.0f, false);

		}
		else
		{
			mAdditionalSprayOffsetX = (-0.03f + (float)(Math.random())*0.03f) * difficultyScale;
			mAdditionalSprayOffsetY = 0.100f * difficultyScale;	
			mAdditionalSprayOffsetTimer = 0.0f;
			mAdditionalSprayOffsetDuration = 1.000f;
			mAdditionalSprayOffsetDelay = 0.000f;
			
    		

			mHikIdx = (mHikIdx+1)%3;
			if(mHikIdx == 0)
				SoundManager.playSound(R.raw.hik0, (float)(Math.random()*0.2+0.9), 1.0f, false);
			else if(mHikIdx == 1)
				SoundManager.playSound(R.raw.hik1, (float)(Math.random()*0.2+0.9), 1.0f, false);
			else if(mHikIdx == 2)
				SoundManager.playSound(R.raw.hik2, (float)(Math.random()*0.2+0.9), 1.0f, false);
			
		}
		
		mTimeToNextRandomEvent = 3.0f + (float)(Math.random()) * 4.0f;
	}
    
	/**
	 * Each character is used as an index into mImgNum as digits[i] - '0', so number must not be
	 * negative. Digits are spaced at 90% of the width of digit 0 and therefore overlap slightly.
	 */
	private void drawNumber(Canvas canv, int number, int px, int py, float scale, float alpha)
    {
    	String t = Integer.toString(number);
    	
    	mNumberPaint.setAlpha((int)(255.0f * alpha));
    	
    	float digitSpacing = 0.900f;
		int nWidth = (int)(Resources.mImgNum[0].getWidth() * scale * mScaleX);
		int flen = nWidth * t.length();
		// Example: three digits 40 px wide give flen 120, so drawing starts at px - 54 and each
		// digit steps 36 px.
		int startx = px - (int)((flen/2) * digitSpacing);
		char[] digits = t.toCharArray();
		for(int i=0;i<digits.length;i++)
		{			
			int charx = (int)(i * nWidth * digitSpacing);
			Bitmap digitImg = Resources.mImgNum[digits[i]-'0'];
			
			int digitHeight = (int)(digitImg.getHeight() * scale * mScaleY);
			
			srcRect.set(0, 0, digitImg.getWidth(), digitImg.getHeight());
			destRect.set(startx+charx, py - (digitHeight/2), startx + charx + nWidth, py + (digitHeight/2));
			
			canv.drawBitmap(digitImg, srcRect, destRect, mNumberPaint);
		}

    }
	

	static Matrix mDrawImageMat = new Matrix();
	static Paint mDrawImagePaint = new Paint();
	
	
	/**
	 * Centres the image on (px, py) in world units, then maps it through the world matrix; alpha
	 * ranges 0 to 255.
	 */
	private void drawImage(Canvas canv, Bitmap img, Matrix world, float px, float py, int alpha)
	{
		mDrawImageMat.setTranslate(-(img.getWidth() * 0.5f), -(img.getHeight() * 0.5f));
		mDrawImageMat.postTranslate(px, py);
		mDrawImageMat.postConcat(world);
		
		mDrawImagePaint.setAlpha(alpha);
		
		canv.drawBitmap(img, mDrawImageMat, mDrawImagePaint);
	}
	
	static Paint mDrawCenteredImagePaint = new Paint();
	
	/**
	 * Scales the image by the screen scale and centres it on (px, py) in pixels; state 0 to 1
	 * becomes alpha.
	 */
	private void drawCenteredImage(Canvas canv, Bitmap img, int px, int py, float state)
	{
		int dx = (int)(img.getWidth() * mScaleX);
		int dy = (int)(img.getHeight() * mScaleY);
		
		mDrawCenteredImagePaint.setAlpha((int)(255.0f * state));
		
		srcRect.set(0, 0, img.getWidth(), img.getHeight());
		destRect.set(px-(dx/2), py-(dy/2), px + (dx/2), py + (dy/2));
		
		canv.drawBitmap(img, srcRect, destRect, mDrawCenteredImagePaint);
		
	}
	    
    
    /**
     * Same as drawCenteredImage, but at the canvas centre with a fresh Paint each call.
     */
    private void drawCenterLogo(Canvas canv, Bitmap logo, float state)
    {
    	Paint tp = new Paint();
		tp.setAlpha((int)(255.0f * state));
    	
    	
    	int dx = (int)(logo.getWidth() * mScaleX);
    	int dy = (int)(logo.getHeight() * mScaleY);
    	    	
    	int cpx = canv.getWidth() / 2;
    	int cpy = canv.getHeight() / 2;

    	srcRect.set(0, 0, logo.getWidth(), logo.getHeight());
		destRect.set(cpx-(dx/2), cpy-(dy/2), cpx + (dx/2), cpy + (dy/2));
		

    	canv.drawBitmap(logo, srcRect, destRect, tp);
	    
    }
    
   
    
    /**
     * Resets only mStartStateTime, so moving between play phases does not restart the menu-to-game
     * camera blend.
     */
    private void setState(int s)
    {
    	mState = s;
    	mStartStateTime = 0.0f;
    }
    

  private void drawAim(Canvas canv, Matrix world)
  {
	  
	  mDrawAimPaint.setStrokeWidth(4.0f);
  	    	    
  	  float aimOffsetX = (mSprayOffsetX - (mTargetX * 30.0f));
  	  float aimOffsetY = (mSprayOffsetY - (mTargetY * 30.0f));
  	  		
  	  
   	
  	// The crosshair sits at the same world point that throwCum aims at, drawn at alpha 64.
  	drawImage(canv, Resources.mImgCrosshair, world, -55.0f + (aimOffsetX), 310.0f + (aimOffsetY), 64);
  }
    
    

	/**
	 * One 0.02 s simulation step: it decays the loop volumes, feeds them from splatting chunks and
	 * scores every chunk whose Update reports it has landed.
	 */
	void updateCumSplatters(float timeFrame)
    {
    	mVolPee    -= 20.0f * timeFrame;
    	mVolHardPee    -= 20.0f * timeFrame;
    	
    	mLastMissSound += timeFrame;
    	
    	
    	mVolPee    = Math.max(mVolPee, 0.0f);
    	mVolHardPee    = Math.max(mVolHardPee, 0.0f);
    	
    	if(CumSplatter.mCumSplatterPool != null)
    		for(CumSplatter chunk : CumSplatter.mCumSplatterPool)
    		{
    			if(chunk.mInUse)
    			{
    				
    				
    				// Distances are measured from the target centre (-55, 310) in world units.
    				float xdif = (-55.0f) - chunk.mX;
    				float ydif = 310.0f - chunk.mY;

    				float dist = (xdif*xdif) + (ydif*ydif);
    					
    				// dist now holds the fourth power of the distance. Comparing it with 350
    				// squared means a distance above about 18.7 units; 2900 squared means above
    				// about 53.9.
    				dist = dist * dist;
    				if(chunk.getState() == CumSplatter.STATE_SPLAT && dist > 350.0f * 350.0f)
    				{
    					mVolHardPee += 0.10f;
    				}
    				else if(chunk.getState() == CumSplatter.STATE_SPLAT)
    					mVolPee += 0.10f;
    				
    					
    				// Within 18.7 units a landing scores 3 and within 53.9 it scores 1. Beyond
    				// that it costs a miss, adds dimming and may play one of four miss sounds.
    				if(chunk.Update(timeFrame))
    				{

    	
    					// Hit:
    						
    					if(dist > 2900.0f * 2900.0f)
    					{
    						mMissLeft--;
    						mPissOffTimer += 0.1f;
		    				
		    				// Miss sounds need 3.5 s since the last one, and are held back once
		    				// the drink requirement has 2.5 s or less left.
		    				if(mLastMissSound > 3.5f && mTimeUntilDrinkRequired > 2.5f)
		    				{
		    					mLastMissSound = 0.0f;
		    					
		    					
		    					if(mMissSoundIdx == 0)
		    						SoundManager.playSound(R.raw.miss0, 1.0f, 1.0f, false);
		    					else if(mMissSoundIdx == 1)
		    						SoundManager.playSound(R.raw.miss1, 1.0f, 1.0f, false);
		    					else if(mMissSoundIdx == 2)
		    						SoundManager.playSound(R.raw.miss2, 1.0f, 1.0f, false);
		    					else if(mMissSoundIdx == 3)
		    						SoundManager.playSound(R.raw.miss3, 1.0f, 1.0f, false);

		    					mMissSoundIdx = (mMissSoundIdx+1)%4;
		    				}

    					}
    					else if(dist > 350.0f * 350.0f)
    						mScore += 1;
    					else
    						mScore += 3;
    					
    					
    					// The best score follows the running score live, and the flag lets
    					// gameOver persist it.
    					if(mScore > mBestScore)
    					{
    						mNewHighscore = true;
    						mBestScore = mScore;
    					}
    					
    					
    					// The splatter goes back to the pool while the loop is still running.
    					CumSplatter.ReleaseCumSplatter(chunk);
    					
    				}
    				
    				
    				
    			}
    		}
    				
    	// Capped after all chunks so several misses in one step still add up to at most 1.
    	mPissOffTimer = Math.min(mPissOffTimer, 1.0f);
    }
    
    /**
     * Draws every in-use splatter through the world matrix; the in-game caller passes null as
     * animCanv.
     */
    void drawCumSplatters(Canvas animCanv, Canvas canv, Matrix world)
    {
    	if(CumSplatter.mCumSplatterPool != null)
		{
			for(CumSplatter chunk : CumSplatter.mCumSplatterPool)
			{
				if(chunk.mInUse)
					chunk.Draw(world, animCanv, canv);
			}
		}
    }
	
   public void throwCum(float time, float ofsx, float ofsy)
   {   
		float angle = (float)(Math.random()) * 100.0f;
		
		float radius = (float)(Math.pow(Math.random(), 0.7));
		
		float cx = (float)(Math.sin(angle)) * radius;
		float cy = (float)(Math.cos(angle)) * radius;
		
		// The landing point is the target centre shifted by the given offset, so the aim offset
		// decides where the splatter lands.
		float dstx = -55.0f + ofsx;
		float dsty = 310.0f + ofsy;
				
		CumSplatter.CreateCumSplatter(dstx, dsty, 1.0f, 1.0f);
    }
   
   /**
    * Registers for game-rate accelerometer events only if not already listening, so repeated calls
    * do not add listeners.
    */
   public void registerSensor() {
		if (!mSensorRegistered) {

			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);

			mInitialSensorValuesSet = false;

		}
		mSensorRegistered = true;
	}

	/**
	 * Removes this listener and clears the flag only when registered.
	 */
	public void unregisterSensor() {
		if (mSensorRegistered) {
			mSensorManager.unregisterListener(this);
			mSensorRegistered = false;
		}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Each reading replaces the oldest pair, then the whole buffer is averaged. Zeros from the
	 * start dilute the first readings: a single x of 5 gives mTargetX = 0.5.
	 */
	public void onSensorChanged(SensorEvent event) {
		
		
        // Store the reading in a ring buffer and average all stored readings
		mLastSensorValues[mSensorValueIdx+0] = event.values[0];
		mLastSensorValues[mSensorValueIdx+1] = event.values[1];
		
		
		// The index moves by one pair and wraps to 0 after 20 floats.
		mSensorValueIdx += 2;
		
		if(mSensorValueIdx >= mLastSensorValues.length)
			mSensorValueIdx = 0;
		
		mTargetX = 0.0f;
		mTargetY = 0.0f;
		for(int i=0;i<mLastSensorValues.length;i+=2)
		{
			mTargetX += mLastSensorValues[i+0];
			mTargetY -= mLastSensorValues[i+1]; 		
		}
		
		// Divides by 10, the number of pairs.
		mTargetX = mTargetX / (mLastSensorValues.length / 2.0f);
		mTargetY = mTargetY / (mLastSensorValues.length / 2.0f);

        // Example: a raw y of 9.8 filling the buffer gives mTargetY = -9.8 + 5 = -4.8.
        mTargetY += 5.0f;	
	}
	
}
