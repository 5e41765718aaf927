/*
 * Keeps one shared, static list of bitmap buttons that slide in and out and can report touches.
 * initialize must run before createButton, because it creates that list. Each frame,
 * updateAllButtons advances every button's delay and fade timers, and drawAllButtons draws each
 * visible button, shifted sideways by its fade progress. setState and setGroupState queue state
 * changes. checkButtonHit turns a touch point into the id of a button that is fully shown. The
 * static Rects and Paint are reused as scratch by every draw.
 */
package com.talrira.drunkenpee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.util.Vector;

public class BitmapButton  {
	
	/**
	 * The scale is read in two places: when a button is built, to fix its on-screen size, and on
	 * every draw, to map the progress split back to source pixels.
	 */
	static float			mScaleX = 1.0f;
	static float			mScaleY = 1.0f;
	static Paint			mPaint = new Paint();
	static DisplayMetrics 	mMetrics = null;
	static Rect 			srcRect = new Rect();
	static Rect 			destRect = new Rect();
	
	static Vector<BitmapButton> mButtonList;	
	
	/**
	 * Calling this again replaces the list, so every button registered before that call is no
	 * longer updated, drawn or hit-tested.
	 */
	static void initialize(DisplayMetrics aMetrics) {
		mButtonList = new Vector<BitmapButton>();
		mMetrics = aMetrics;
	}
	
	static void setScale(float aScaleX, float aScaleY) {
		mScaleX = aScaleX;
		mScaleY = aScaleY;
	}
	
	public static final int		STATE_NOTSHOWN = 0;
	public static final int		STATE_FADEIN = 1;
	public static final int		STATE_SHOW = 2;	
	public static final int		STATE_FADEOUT = 3;
	
	float		mProgress = 0.0f;
	Bitmap 		mBitmap;
	Bitmap		mProgressBitmap;
	String		mGroup;
	int			mCenterX = 0;
	int			mCenterY = 0;
	int			mState = STATE_NOTSHOWN;
	/**
	 * A value of -1 means no change is pending, and checkButtonHit requires that.
	 */
	int			mNextState = mState;
	float		mStateDelay = 0.0f;
	/**
	 * Runs from 0 to 1 within the current state and then holds at 1.
	 */
	float		mStateTimer = 0.0f;
	String		mId;
	
	int			mWidth = 0;
	int			mHeight = 0;
	
	public int getState() {
		return mState;
	}
	
	
	private BitmapButton(Bitmap aBitmap, String aGroup, String aId, int aCenterX, int aCenterY, Bitmap aProgressBitmap) {
		mBitmap = aBitmap;
		mProgressBitmap = aProgressBitmap;
		mId = aId;
		mGroup = aGroup;
		mCenterX = aCenterX;
		mCenterY = aCenterY;	
		mWidth = (int)(aBitmap.getWidth() * mScaleX);
		mHeight = (int)(aBitmap.getHeight() * mScaleY);
	}
	
	public static BitmapButton createButton(Bitmap aBitmap, String aGroup, String aId, int aCenterX, int aCenterY, Bitmap aProgressBitmap) 
	{
		BitmapButton b = new BitmapButton(aBitmap, aGroup, aId, aCenterX, aCenterY, aProgressBitmap);
		mButtonList.add(b);
		return b;
	}
	
	public static void releaseButton(BitmapButton aButton) 
	{
		mButtonList.remove(aButton);
	}
	
	/**
	 * Buttons are staggered in list order. A delay of 0.2 with a step of 0.1 gives the matching
	 * buttons delays of 0.2, 0.3 and 0.4.
	 */
	public static void setGroupState(String aGroup, int aState, float aDelay, float aDelayStep) {
		float delay = aDelay;
		for (BitmapButton b : mButtonList) {	
			if (b.mGroup.equals(aGroup)) {
				b.setState(aState, delay);
				delay += aDelayStep;
			}
		}
	}
		
	public void setProgress(float aProgress) {
		mProgress = aProgress;
	}
	
	public void setState(int aNewState, float aDelay) {
		// A delay of zero or less applies the state at once and clears any pending change. A
		// positive delay leaves the current state running until update counts the delay down.
		if (aDelay <= 0)  {
			mState = aNewState;
			mStateTimer = 0.0f;
			mStateDelay = -1;		
			mNextState = -1;
		} 
		else {
			mNextState = aNewState;
			mStateDelay = aDelay;
		}
	}	
	
	private void update(float aTimeStep) {
		// The pending change is handled before the timer advances, so a state that has just been
		// entered already gains this frame's step.
		if (mStateDelay > 0) {
			mStateDelay -= aTimeStep;
			if (mStateDelay <= 0) {
				mState = mNextState;
				mStateTimer = 0;
				mNextState= -1;
			}
		}
		
		if (mState != STATE_NOTSHOWN) {
			// The timer is clamped at 1. With steps of 0.4 it reads 0.4, 0.8 and then 1.0, and on
			// that third update a fade-in becomes shown.
			mStateTimer = Math.min(mStateTimer + aTimeStep, 1.0f);
		}
		
		if (mStateTimer >= 1.0f) {
			if (mState == STATE_FADEIN)
				mState = STATE_SHOW;
			if (mState == STATE_FADEOUT)
				mState = STATE_NOTSHOWN;
		}
	}
	
	public static void updateAllButtons(float aTimeStep) {
		for (BitmapButton b : mButtonList) {
			b.update(aTimeStep);
		}
	}
	
	/**
	 * The box is the button's scaled rectangle widened by aAdd on every side, with the edges
	 * themselves excluded.
	 */
	private boolean intersect(int aX, int aY, int aAdd) {
		return aX > mCenterX - aAdd - mWidth/2 && aX < mCenterX + aAdd + mWidth/2 &&
			   aY > mCenterY - aAdd - mHeight/2 && aY < mCenterY + aAdd + mHeight/2;
	}
	
	public static String checkButtonHit(int aX, int aY, int aAdd) {
		for (BitmapButton b : mButtonList) {
			// Only fully shown buttons with no pending change can be hit. The first one in
			// creation order wins, and a miss returns an empty string.
			if (b.mState == STATE_SHOW && b.mNextState == -1) {
				if (b.intersect(aX, aY, aAdd)) {
					return b.mId;
				}
			}
		}
		return "";
	}
	
	public static void drawAllButtons(Canvas aCanvas)  {
		int slideX = 0;
		for (BitmapButton b : mButtonList) {
			if (b.mState != STATE_NOTSHOWN) {
				slideX = 0;
				if (b.mState == STATE_FADEIN) {					
					// Fade-in slides from -1000 to 0, and the 0.33 power makes it move fastest at
					// the start. At timer 0.5 this is sin(pi/4)^0.33 ≈ 0.892, giving -108.
					slideX = (int)(Math.pow(Math.sin(b.mStateTimer * Math.PI / 2),0.33f) * 1000) - 1000;
				}
				else if (b.mState == STATE_FADEOUT) {
					// Fade-out slides from 0 to +1000 and starts slowly. At timer 0.5 it gives
					// 0.707^3 × 1000 ≈ 353.
					slideX = (int)(Math.pow(Math.sin(b.mStateTimer * Math.PI / 2), 3.0f) * 1000);
				}
				
				// With a progress bitmap, the filled left part comes from mBitmap and the rest
				// from mProgressBitmap, so the two pieces together cover the button's full box.
				if (b.mProgressBitmap != null) {
					// Filled width on screen, mapped back to source pixels for the split. Width
					// 200, progress 0.5, scale 0.75 give filledWidth 75, evened to 76, split at
					// source x 101.
					int filledWidth = (int)(b.mBitmap.getWidth() * b.mProgress *mScaleX);
					if (mScaleX < 1)
					    filledWidth += filledWidth % 2;
					srcRect.set(0, 0, (int)(filledWidth / mScaleX), b.mBitmap.getHeight());
				    destRect.set(b.mCenterX - b.mWidth / 2 + slideX, b.mCenterY - b.mHeight / 2, 
				    		b.mCenterX + filledWidth - b.mWidth / 2 + slideX, b.mCenterY + b.mHeight / 2);				    
				    aCanvas.drawBitmap(b.mBitmap, srcRect, destRect, mPaint);
				    
				    // The second piece starts at the same source x where the first ended, so the
				    // two halves meet without a gap.
				    srcRect.set((int)(filledWidth / mScaleX), 0, b.mBitmap.getWidth(), b.mBitmap.getHeight());
				    destRect.set(b.mCenterX + filledWidth - b.mWidth / 2 + slideX, b.mCenterY - b.mHeight / 2, 
				    		b.mCenterX + b.mWidth / 2 + slideX, b.mCenterY + b.mHeight / 2);				    
				    aCanvas.drawBitmap(b.mProgressBitmap, srcRect, destRect, mPaint);
				}
				else {
					// Without a progress bitmap, the whole source image is stretched into the
					// button's scaled box.
					srcRect.set(0, 0, b.mBitmap.getWidth(), b.mBitmap.getHeight());
				    destRect.set(b.mCenterX - b.mWidth / 2 + slideX, b.mCenterY - b.mHeight / 2, 
				    		b.mCenterX + b.mWidth / 2 + slideX, b.mCenterY + b.mHeight / 2);
				    aCanvas.drawBitmap(b.mBitmap, srcRect, destRect, mPaint);
				}
			}
		}
	}
}
