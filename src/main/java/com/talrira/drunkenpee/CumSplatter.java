/*
 * Drives a pooled effect that flies a spray image along a curve to a target point and then stamps
 * splat images there. initializePool must run before CreateCumSplatter, which takes the first free
 * slot of a fixed 200-entry pool and returns null when all are taken. ReleaseCumSplatter hands a
 * slot back. Update moves each instance from spray to splat to finished, and Draw paints onto the
 * aBuffer canvas. One static Matrix and Paint are shared by every instance.
 */
package com.talrira.drunkenpee;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

class CumSplatter {
	public static final int STATE_SPRAY = 0;
	public static final int STATE_SPLAT = 1;
	public static final int STATE_DROP = 2;
	public static final int STATE_FINISHED = 3;
	
	float mX;
	float mY;
	float mTimer;
	/**
	 * Counts down from 1, at the spray's start point, to 0, at (mX, mY).
	 */
	float mSprayPos = 1;
	/**
	 * Starts between 0.5 and 1.0. Both Update, by the time step, and drawSplat, by 0.225 per call,
	 * reduce it.
	 */
	float mSplatLeft;
	float mScale = 0;
	float mDistScale = 0;
	int mState = STATE_SPRAY;
	
	public int getState() {
		return mState;
	}
	
	/**
	 * mScale sets the speed of the flight. A scale of 2 with a step of 0.1 reaches 0 and switches
	 * to splat on the fifth update. Returns true once finished.
	 */
	public boolean Update(float timeStep) {
		 switch (mState) {
		 case STATE_SPRAY:
			 mSprayPos -= mScale * timeStep;
			 if (mSprayPos <= 0) 
				 mState = STATE_SPLAT;
			 break;
		 case STATE_SPLAT:
			 mSplatLeft -= timeStep;
			 if (mSplatLeft <= 0)
				 mState = STATE_FINISHED;
			 break;
		 }
		return mState == STATE_FINISHED;
	}
	
	public void Draw(Matrix aWorldTrans, Canvas aCanvas, Canvas aBuffer) {
		switch (mState) {
		 case STATE_SPRAY:
			 drawSpray(aBuffer, aWorldTrans);
			 break;
		 case STATE_SPLAT:
			 drawSplat(aBuffer, aWorldTrans);
			 break;
		}
	}
	
	/**
	 * Maps t = 0 to s and t = 1 to e.
	 */
	static float interpolate(float t, float s, float e) {
		return (e - s) * t + s;
	}
	
	public void drawSpray(Canvas aCanvas, Matrix aWorldTrans) {
		Bitmap b = Resources.mImgCum;
		// dx is 0 at both ends of the flight and 1 at the midpoint.
		float dx = (float)Math.sin(mSprayPos * Math.PI);		
		// At mSprayPos 1 the spray is at (-35, 365) and reaches (mX, mY) at 0; the sine bows the
		// path and stretches the image most at mid-flight.
		float x = interpolate(mSprayPos, mX, -35) + dx * 15;
		float y = interpolate(mSprayPos, mY, 365) - dx * 30;
		mMatrix.setTranslate(-b.getWidth() * 0.5f, -b.getHeight() * 0.5f);
		mMatrix.postRotate(dx * 30 + (-45 + mX) * 0.2f);
		// The image is 0.5 by 0.5 at both ends of the flight and 1.0 by 1.5 at the midpoint.
		mMatrix.postScale(dx * 0.5f + 0.5f, dx + 0.5f);
		mMatrix.postTranslate(x, y);
		mMatrix.postConcat(aWorldTrans);
		mPaint.setAlpha(45);
		aCanvas.drawBitmap(b, mMatrix, mPaint);	
	}
	
	public void drawSplat(Canvas aCanvas, Matrix aWorldTrans) {
		// Each call stamps one half-size splat, jittered by up to ±2.5 and randomly rotated. From
		// 0.8 left, and ignoring Update, it draws four times: at 0.8, 0.575, 0.35 and 0.125.
		if (mSplatLeft > 0) {
			Bitmap b = Resources.mImgSplat;
			
			float size = 0.5f;			
			mMatrix.setTranslate(-b.getWidth() * 0.5f + (float)(Math.random() - 0.5) * size * 10, 
					-b.getHeight() * 0.5f + (float)(Math.random() - 0.5) * size * 10);
			mMatrix.postRotate((float)Math.random() * 360);
			mMatrix.postScale(size, size);
			mMatrix.postTranslate(mX, mY);
			mMatrix.postConcat(aWorldTrans);
			
			// Alpha equals 100 - (int)(100 - left × 100), so 0.8 left gives alpha 80.
			mPaint.setAlpha(100 - (int)(100 - mSplatLeft * 100));
			aCanvas.drawBitmap(b, mMatrix, mPaint);
			mSplatLeft -= 0.225f;
		}
	}
	
	public static CumSplatter[] mCumSplatterPool = null;
	static Paint mPaint = new Paint();
	static Matrix mMatrix = new Matrix();
	
	public static void initializePool() {
		mCumSplatterPool = new CumSplatter[200];
		for (int i = 0; i < 200; i++) {
			mCumSplatterPool[i] = new CumSplatter();
		}
	}
	
	public boolean mInUse = false;
	
	/**
	 * Every field a run reads is reset here, so a released slot carries nothing over. Callers must
	 * handle null when all 200 slots are taken.
	 */
	public static CumSplatter CreateCumSplatter(float aX, float aY, float aScale, float aDistScale) {
		for (CumSplatter splatter : mCumSplatterPool) {
			if (!splatter.mInUse) {
				splatter.mState = STATE_SPRAY;
				splatter.mScale = aScale;
				splatter.mDistScale = aDistScale;
				splatter.mX = aX;
				splatter.mY = aY;
				splatter.mSplatLeft = (float)Math.random() * 0.5f + 0.5f;
				splatter.mSprayPos = 1;
				splatter.mInUse = true;
				return splatter;
			}
		}
		return null;		
	} 
	
	public static void ReleaseCumSplatter(CumSplatter aSplatter) {
		aSplatter.mInUse = false;
	}	
}
