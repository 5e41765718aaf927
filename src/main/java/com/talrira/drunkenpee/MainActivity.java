/*
 * Hosts the game screen and connects it to platform services. onCreate sets up sound, a fullscreen
 * window, a screen wake lock, the UserView content, an ad view, text-to-speech, and a background
 * Loader that fills Resources. onResume and onPause acquire and release the wake lock and resume
 * and pause the view and sound together. onDestroy tears down ads, speech, the view's sensor and
 * sound. save writes a bitmap into the shared image store, and share sends that image with the
 * score.
 */
package com.talrira.drunkenpee;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.OutputStream;
import java.util.Locale;

public class MainActivity extends Activity implements MenuItem.OnMenuItemClickListener, TextToSpeech.OnInitListener {
    /** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sound is set up before the view exists, so the view can play sounds as soon as it is
        // created.
        SoundManager.getInstance();
        SoundManager.setContext(this);
        SoundManager.initSounds(this);		
        SoundManager.loadSounds();
        
        // Window features must be requested before setContentView adds content, or the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        getWindow().setFormat(PixelFormat.RGBA_8888);
 
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // This lock keeps the screen on and bright. It is acquired in onResume and released in
        // onPause.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        mUserView = new UserView(this);
        setContentView(mUserView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mUserView.invalidate();
             
        // isFree always returns true, so the ad view is always added on top of the game view.
        if (isFree()) {
	        mAdManager = new AdManager(this);
	        mAdManager.setGravity(Gravity.BOTTOM);
	        mAdManager.setHorizontalGravity(Gravity.BOTTOM);
	        addContentView(mAdManager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));        
        }
        // Speech starts up asynchronously. Until onInit sets mSpeechInitOk, speak does nothing.
        mTts = new TextToSpeech(this, this); 
        
        // Resources load off the UI thread. The field is set back to null when loading ends, so
        // null means loading has finished.
        mLoader.execute(this);
    }
       
    Loader mLoader = new Loader();
    private class Loader extends AsyncTask<MainActivity, Void, Void> {
    	/**
    	 * Captured in doInBackground so that onPostExecute, which runs on the UI thread, can clear
    	 * the activity's mLoader.
    	 */
    	MainActivity mActivity = null;
		@Override
		protected Void doInBackground(MainActivity... aActivity) {
			mActivity = aActivity[0];			
			Resources.LoadResources(aActivity[0]);
			return null;
		}	
		
		@Override
		protected void onPostExecute(Void result) {
			mActivity.mLoader = null;
		}
    }
    
    private boolean mSpeechInitOk = false;
    private AdManager mAdManager = null;
    
    public static boolean isFree() {
    	return true;
    }
    
	/**
	 * Yes opens the store address held in the full_version_market_url string, and No only closes
	 * the dialog.
	 */
	public void askUpgradeToFull() {
		AlertDialog fullversionAlert = new AlertDialog.Builder(this).create();
		fullversionAlert.setTitle("Get full version?");
		fullversionAlert.setMessage(getString(R.string.full_version_desc));
		fullversionAlert.setButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse(getString(R.string.full_version_market_url)));
						MainActivity.this.startActivity(myIntent);
					}
				});
		fullversionAlert.setButton2("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
		fullversionAlert.show();
	}
   
    private TextToSpeech mTts;    

    @Override
    public void onDestroy() {
    	if (mAdManager != null) {
    		mAdManager.onDestroy();
    		mAdManager = null;
    	}
    	// stop ends any current speech before shutdown frees the engine.
    	if (mTts != null) {
    		mTts.stop();
    		mTts.shutdown();
    	}
    	mUserView.unregisterSensor();
    	SoundManager.cleanup();
  	    super.onDestroy();
    }
    
    public UserView mUserView;
    PowerManager.WakeLock mWakeLock;
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
  
    @Override
    public void onPause() {
    	// Pairs with the acquire in onResume, so the screen can dim again while the game is
    	// paused.
    	mWakeLock.release();
    	mUserView.onPause();
    	SoundManager.onPause();
        super.onPause();        
    }
    
    @Override
    public void onResume() {
    	if (mAdManager != null)
            mAdManager.onResume();
    	mWakeLock.acquire();
    	mUserView.onResume();
    	SoundManager.onResume();
        super.onResume();    
    }
 
    
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
    	// The menu is cleared every time it is about to show, so it appears with no items.
    	menu.clear();
    	
	    return super.onPrepareOptionsMenu(menu);
    }  
    
    /**
     * Inserts an image row, then writes the bitmap into it as a JPEG at quality 100. Any exception
     * shows a toast and returns Uri.EMPTY, which share checks.
     */
    public Uri save(Bitmap aBitmap) {
    	ContentValues values = new ContentValues(3);
    	values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "drunkenpee_highscore.jpg");    	
    	values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "Drunken Pee for Android");
    	values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
    	
    	Uri url = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    	try {
    	  OutputStream imageOut = getContentResolver().openOutputStream(url);
    	   
    	   aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
    	   imageOut.close();
    	   
    	} catch (Exception e) {
    	  	 Toast.makeText(this, "Unable to process image was unable to save image", Toast.LENGTH_SHORT).show();
    	  	 url = Uri.EMPTY;
    	}
    	return url;
    }
    
    public void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=com.talrira.drunkenpee");
		this.startActivity(Intent.createChooser(sendIntent, "Share with"));
    }
    /**
     * Sends nothing if saving failed. The flag lets the receiving app read the stored image
     * through its URI.
     */
    public void share(Bitmap aBitmap, int aScore) {
    	Uri uri = save(aBitmap);
    	if (!uri.equals(Uri.EMPTY)) {
    		Intent i = new Intent(Intent.ACTION_SEND);
    		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		i.putExtra(Intent.EXTRA_SUBJECT, "I scored " + aScore + " in Drunken Pee!");
    		i.putExtra(Intent.EXTRA_TEXT, "I scored " + aScore + 
    				" in Drunken Pee! Check your drunken aiming skills for free at https://market.android.com/details?id=com.talrira.drunkenpee");
    		i.putExtra(Intent.EXTRA_STREAM, uri);
    		i.setType("image/jpeg");
    		this.startActivity(i);
    	}	    	
    	
    }
    
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}
	
	/**
	 * QUEUE_FLUSH drops any speech that is playing or queued in favour of this text.
	 */
	public void speak(String aText) {
		if (mSpeechInitOk)
		   mTts.speak(aText, TextToSpeech.QUEUE_FLUSH, null);
	}


	@Override
	public void onInit(int status) {
		mSpeechInitOk = true;
        if (status == TextToSpeech.SUCCESS) {

            // The pitch is raised only when US English data is present and supported.
            int lang = mTts.setLanguage(Locale.US);
            if ((lang != TextToSpeech.LANG_MISSING_DATA)
                    && (lang != TextToSpeech.LANG_NOT_SUPPORTED)) {
                mTts.setPitch(1.8f);
                mSpeechInitOk = true;
            }
        }
	}
}
