/*
 * Decodes a fixed set of drawable images into static Bitmap fields so any class in the package can
 * draw them without decoding again. LoadResources must run once with a Context before any field is
 * read, since every field (and every slot of the digit array) starts out null. ReleaseData later
 * frees only the ten digit images; all other bitmaps stay loaded.
 */
package com.talrira.drunkenpee;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Resources {
    
    /**
     * Package-private static, like every field here, so the decoded image is shared by all
     * instances and stays null until LoadResources assigns it.
     */
    static Bitmap mImgBackground;
    static Bitmap mImgGameOverBg;
    static Bitmap mImgDrop;
    static Bitmap mImgSplat;
    static Bitmap mImgCum;
    static Bitmap mImgCrosshair;
    static Bitmap mImgDrinkBottle;
    static Bitmap mImgMissMeterProgress;    
    static Bitmap mImgMissMeter;
    static Bitmap mImgScoreBar;
    static Bitmap mImgBestBar;
    static Bitmap mImgBestScoreBar;
    /**
     * The array is created when the class loads, with ten null slots; LoadResources fills slot i
     * with the image for digit i.
     */
    static Bitmap mImgNum[] = new Bitmap[10];
    static Bitmap mImgButtonDrinkBooze;
    static Bitmap mImgButtonDrinkBoozeProgress;    
    static Bitmap mImgTextGetReady;
    static Bitmap mImgTextGo;
    
    static Bitmap mImgButtonMenuStart;
    static Bitmap mImgButtonMenuAdfree;
    static Bitmap mImgButtonMenuExit;
    static Bitmap mImgButtonMenuMainmenu;
    static Bitmap mImgButtonMenuMoreapps;
    static Bitmap mImgButtonMenuShare;

    static Bitmap mImgWatermark;
    
    static Bitmap mImgNewHighscore;
    static Bitmap mImgDidntDrink;
    static Bitmap mImgSpilledTooMuch;
    
    static void LoadResources(Context context) {

        // One options object is shared by every decode below, so all images get the same size and
        // pixel settings.
        BitmapFactory.Options loadOptions = new BitmapFactory.Options();
        // Turning off density scaling keeps each bitmap at the resource's own pixel size, whatever
        // the screen density.
        loadOptions.inScaled = false;
        // ARGB_8888 stores four bytes per pixel with a full alpha channel, so a 100x100 image
        // takes 40,000 bytes.
        loadOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // On older Android versions these two flags let the system reclaim the pixel memory and
        // decode it again on demand; newer versions ignore them.
        loadOptions.inPurgeable = true;
        loadOptions.inInputShareable = true;
        
        mImgBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.background, loadOptions);
        mImgGameOverBg = BitmapFactory.decodeResource(context.getResources(), R.drawable.fallen_hero, loadOptions);
        // The two full-screen backgrounds are marked opaque so drawing them needs no alpha
        // blending. This must follow the decode, and decodeResource returns null for an image it
        // cannot decode, which would make this call throw.
        mImgBackground.setHasAlpha(false);
        mImgGameOverBg.setHasAlpha(false);
        mImgSplat = BitmapFactory.decodeResource(context.getResources(), R.drawable.splat, loadOptions);
        mImgCum = BitmapFactory.decodeResource(context.getResources(), R.drawable.cum, loadOptions);        
        
        mImgWatermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark, loadOptions);

        mImgDrop = BitmapFactory.decodeResource(context.getResources(), R.drawable.drop, loadOptions);        
        mImgTextGetReady = BitmapFactory.decodeResource(context.getResources(), R.drawable.getready, loadOptions);
        mImgTextGo = BitmapFactory.decodeResource(context.getResources(), R.drawable.go, loadOptions);
        mImgCrosshair = BitmapFactory.decodeResource(context.getResources(), R.drawable.crosshair, loadOptions);
        mImgButtonDrinkBooze = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_drink_booze, loadOptions);
        mImgButtonDrinkBoozeProgress = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_drink_booze_progress, loadOptions);
        
        mImgButtonMenuStart = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_start, loadOptions);
        mImgButtonMenuAdfree = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_remove_ads, loadOptions);
        mImgButtonMenuExit = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_exit, loadOptions);
        mImgButtonMenuMoreapps = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_moreapps, loadOptions);
        mImgButtonMenuMainmenu = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_mainmenu, loadOptions);
        mImgButtonMenuShare = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_share, loadOptions);

        mImgDrinkBottle = BitmapFactory.decodeResource(context.getResources(), R.drawable.drink_bottle, loadOptions);        
        mImgMissMeter = BitmapFactory.decodeResource(context.getResources(), R.drawable.missmeter, loadOptions);
        mImgMissMeterProgress = BitmapFactory.decodeResource(context.getResources(), R.drawable.missmeter_progress, loadOptions);
        mImgScoreBar = BitmapFactory.decodeResource(context.getResources(), R.drawable.scorebar, loadOptions);
        mImgBestScoreBar = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestscore, loadOptions);
        mImgBestBar = BitmapFactory.decodeResource(context.getResources(), R.drawable.bestbar, loadOptions);
        
        mImgNewHighscore = BitmapFactory.decodeResource(context.getResources(), R.drawable.newhighscore, loadOptions);
        mImgDidntDrink = BitmapFactory.decodeResource(context.getResources(), R.drawable.didntdrink, loadOptions);
        mImgSpilledTooMuch = BitmapFactory.decodeResource(context.getResources(), R.drawable.spilledtoomuch, loadOptions);
        
        // Slot index equals the digit shown, num0 in slot 0 through num9 in slot 9, so a digit
        // value can be used directly as the index.
        mImgNum[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num0, loadOptions);
        mImgNum[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num1, loadOptions);
        mImgNum[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num2, loadOptions);
        mImgNum[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num3, loadOptions);
        mImgNum[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num4, loadOptions);
        mImgNum[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num5, loadOptions);
        mImgNum[6] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num6, loadOptions);
        mImgNum[7] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num7, loadOptions);
        mImgNum[8] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num8, loadOptions);
        mImgNum[9] = BitmapFactory.decodeResource(context.getResources(), R.drawable.num9, loadOptions);        
        
    }
    
    /**
     * Instance method, so it needs a Resources object even though it only touches static state.
     * The null check makes a second call, or a call before loading, harmless. Each slot is set to
     * null after recycling so no recycled bitmap stays reachable; LoadResources must run again
     * before the digits are drawn.
     */
    void ReleaseData() {
        for(int i=0; i<10; i++) {
            if(mImgNum[i]!=null)
                mImgNum[i].recycle();
            mImgNum[i] = null;
        }
    }

}
