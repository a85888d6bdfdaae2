/*
 * Hosts a native game and bridges it to Android services, ad networks, in-app billing and
 * expansion-file download. Native code calls the package-private methods here (HTTP, music,
 * preferences, video ads, purchases, expansion mounting), and results come back asynchronously
 * through the static native methods declared below. Most asynchronous work is posted to the main
 * looper, and completions arrive on listener callbacks that forward to native code. onCreate must
 * run first: it creates the music map, preferences, the expansion path and the billing helper that
 * the other methods rely on. Preference writes are batched by setPreference and only persisted by
 * commitPreferences.
 */
package com.caltabex.zhj2;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NativeActivity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.caltabex.zhj2.util.IabHelper;
import com.caltabex.zhj2.util.IabResult;
import com.caltabex.zhj2.util.Inventory;
import com.caltabex.zhj2.util.Purchase;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AddActivity;
import com.google.ads.InterstitialAd;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.umeng.analytics.MobclickAgent;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ZH2Activity extends NativeActivity implements AdListener, IDownloaderClient
{
	/**
	 * Set by banner() during onCreate.
	 */
	private AddActivity _AdManager;
	private static final String LOG_TAG = "Interstitial"; 
	private InterstitialAd interstitialAd; 
	/**
	 * Configures the banner ad manager with the status bar hidden, then issues the same request
	 * five times; called from onCreate before super.onCreate.
	 */
	private void banner()
	{
		_AdManager=AddActivity.getInstance(ZH2Activity.this);
    	_AdManager.isStatusBarVisible(false);
    	_AdManager.setappId("YOUR_AD_APP_ID");
    
    	_AdManager.sendRequest(5);
    	_AdManager.sendRequest(5);
    	_AdManager.sendRequest(5);
    	_AdManager.sendRequest(5);
    	_AdManager.sendRequest(5);
	}
	/**
	 * Creates a fresh interstitial on every call and starts loading it; isReady is checked right
	 * after loadAd and only logged, while the ad is actually shown later by onReceiveAd once
	 * loading finishes.
	 */
	public void showme()
	{
		interstitialAd = new InterstitialAd(this, "YOUR_ADMOB_AD_UNIT_ID");
		interstitialAd.setAdListener(this);
		
		AdRequest adRequest = new AdRequest();
		interstitialAd.loadAd(adRequest);
		
		if (interstitialAd.isReady()) 
		{
			Log.d(LOG_TAG, "ready");
		} 
		else 
		{
			Log.d(LOG_TAG, "not ready");
	    }
	}
	
	@Override
	public void onReceiveAd(Ad ad) 
	{
		// Identity comparison, so only the interstitial most recently created by showme is shown
		// and any other ad object delivered here is ignored.
		if (ad == interstitialAd)
		{
			interstitialAd.show();
		}
	}
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}
	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		
	}
	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}
	@Override
	public void onPresentScreen(Ad arg0) {
		
	}


    /**
     * Static native callbacks into the game; each asynchronous Java operation reports back through
     * one of these, and HTTP results carry the sequence number makeHttpRequest returned so native
     * code can match responses to requests.
     */
    private static native void httpRequestComplete(String resp_str, boolean success, int sequence);
    private static native void obbMountComplete();
    private static native void videoAdViewComplete(boolean success);
    private static native void displayExpansionFileDownloadProgress(String text, float percent);
    private static native void nativeOnActivityResult(Activity act, int requestCode, int resultCode, Intent data);
    private static native boolean onBackPressedNative();
    private static native void downloadingExpansionFile();
    private static native void onProductInfo(final String productID, final String price);
    private static native void onProductPurchaseComplete(final String productID, final boolean success);
    private static native void easyTest();
    
    /**
     * Set by obbListener and by actuallyMountExpansion when the file is already mounted;
     * mountedObbState keeps the last state code reported.
     */
    private String mountedObbPath;
    private int mountedObbState;
    private OnObbStateChangeListener obbListener = new OnObbStateChangeListener()
    {
    	// Called by StorageManager after mountObb or unmountObb; it records path and state every
    	// time but notifies native code only on MOUNTED, so the unmount from onDestroy and other
    	// states update the fields without any callback.
    	public void onObbStateChange(String path, int state)
    	{
    		StorageManager sm = (StorageManager)getSystemService(STORAGE_SERVICE);
    		mountedObbPath = sm.getMountedObbPath(path);
    		mountedObbState = state;
    		Log.i("ZH2", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> OBB STATE CHANGE: " + path + "    state: " + state);
    		if ( state == MOUNTED )
    		{
    			obbMountComplete();
    		}
    	}
    }; 
    
    /**
     * Builds the expected path of the main (not patch) expansion file from the integer
     * "apk_expansion_version" in the manifest meta-data; the file itself may not exist yet.
     */
    private File getOBBFile()
    {
        Log.i("ZH2", "---->>>>>>>>>>>>>-==========>>>>>>>>>>-----" +
        	" EXTERNAL STORAGE DIR: " + Environment.getExternalStorageDirectory());
        
        ApplicationInfo ai = null;
    		try 
    		{
    			ai = this.getPackageManager().getApplicationInfo( this.getPackageName(), PackageManager.GET_META_DATA);
    		} 
    		catch (PackageManager.NameNotFoundException e1) 
    		{
    			e1.printStackTrace();
    		}
    		// Bundle.getInt returns 0 when the key is absent, so the file name is then built for
    		// version 0.
    		int apkExpansionVersion = ai.metaData.getInt("apk_expansion_version");
        String filename_primary = Helpers.getExpansionAPKFileName(this, true, apkExpansionVersion);
         
        return new File(Helpers.generateSaveFileName(this, filename_primary));
    }
    
    /**
     * Works because getLocalNotificationPendingIntent rebuilds an equal PendingIntent (same
     * receiver class and request code) for the same gasFull value.
     */
    void cancelLocalNotifications(boolean gasFull)
    {
    	AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    	am.cancel(getLocalNotificationPendingIntent(gasFull));
    }
    /**
     * Example: seconds_later 3600 sets an RTC alarm one hour from now; RTC alarms do not wake the
     * device, and scheduling the same kind again replaces the earlier alarm because the
     * PendingIntent matches.
     */
    void scheduleLocalNotifications(int seconds_later, boolean gasFull)
    {
        Log.i("ZH2", "&&&&&&&&&&&&&&&&&&& Scheduling local notification in " + seconds_later + " seconds");
        
    		Calendar cal = Calendar.getInstance();
    		cal.add(Calendar.SECOND, seconds_later);
    		
    		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    		am.set(AlarmManager.RTC, cal.getTimeInMillis(), getLocalNotificationPendingIntent(gasFull));
    }
    
    /**
     * The two request codes keep the gas and rested-bonus notifications as separate
     * PendingIntents, and FLAG_UPDATE_CURRENT refreshes the message extra on an existing one.
     */
    private PendingIntent getLocalNotificationPendingIntent(boolean gasFull)
    {
        Intent intent = new Intent(ZH2Activity.this, LocalNotificationReceiver.class); 
        intent.putExtra("notification_message", gasFull ? "Your gas tank is full" : "Your rested bonus is full");
	    return PendingIntent.getBroadcast(ZH2Activity.this, gasFull ? 1337 : 1338, 
	    		intent, 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Takes the current sequence number, starts a background POST through HTTPHelper with a
     * main-looper handler, and returns at once; the outcome later reaches asyncHttpRequestComplete
     * with the same number, e.g. the first call after onCreate returns 0, the next 1.
     */
    int makeHttpRequest(String host, String resource, String encodedContent)
    {
    		Log.i("ZH2", "here?");
    		Log.i("ZH2", host);
    		Log.i("ZH2", resource);
    		Log.i("ZH2", encodedContent);
    		
        int sequence = call_sequence;
        ++call_sequence;
        
        Handler h = new Handler(getMainLooper());
        HTTPHelper http_helper = new HTTPHelper(this, sequence);
        http_helper.backgroundHttpPost(h, host, resource, encodedContent);
        
        return sequence;
    }
    
    /**
     * Forwards the outcome to native code; note the native method takes the result string first
     * and the sequence last.
     */
    public void asyncHttpRequestComplete(final int sequence, final boolean okay, final String result)
    {
        Log.i("ZH2", "-----------------------------> http request " + sequence + " completed!");
        httpRequestComplete(result, okay, sequence);
    }

    /**
     * The editor is created lazily by setPreference and cleared by commitPreferences, so several
     * puts are written by a single apply.
     */
    private SharedPreferences shared_preferences;
    private SharedPreferences.Editor shared_preferences_editor;
    /**
     * Next HTTP sequence number; reset to 0 in onCreate.
     */
    private int call_sequence;
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Absolute path of the expected expansion file, computed once in onCreate and returned by
     * getMountPath; unlike mountedObbPath it is the file, not a mount directory.
     */
    private String obbFilePath;
    /**
     * SKUs queried by initializeIAP; filled in onCreate.
     */
    private List<String> product_ids;
    
    /**
     * Non-null only after downloadExpansion starts a download, so onResume and onStop connect and
     * disconnect it only in that case.
     */
    IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;
    IabHelper mHelper;

    /**
     * Ad setup runs before super.onCreate, then the state used by the bridge methods is created:
     * playMusic needs musicPlayers and getPreference needs shared_preferences. Billing setup is
     * asynchronous and its result is only logged, so a query or purchase issued before it finishes
     * reaches IabHelper before setup completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	banner();
    	showme();
    	
        super.onCreate(savedInstanceState);
        
        mountedObbState = 0;
        call_sequence = 0;
        shared_preferences = getSharedPreferences("zh2", MODE_PRIVATE);
        shared_preferences_editor = null;
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        musicPlayers = new HashMap<String, MediaPlayer>(); 
        String vungle_app_id = "YOUR_VUNGLE_APP_ID";
        vunglePub.init(this, vungle_app_id);
        vunglePub.setEventListener(vungleListener);
        AdColony.configure(this, "version:1.1,store:google", "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        AdColony.addV4VCListener(adColonyListener);
        Log.i("ZH2", "Launch Thread: " + Thread.currentThread().getId());
        
        File f = getOBBFile();
        obbFilePath = f.getAbsolutePath();
        
        product_ids = new ArrayList<String>();
        product_ids.add("small_stack_gold");
        product_ids.add("big_stack_gold");
        product_ids.add("bag_gold");
        product_ids.add("bag_gold_sale");
        product_ids.add("case_gold");
        product_ids.add("case_gold_sale");
        
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
   	    mHelper = new IabHelper(this, base64EncodedPublicKey);
   	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
   	    {
			public void onIabSetupFinished(IabResult result) 
			{
	   	     if (!result.isSuccess()) 
	   	        {
	   	            Log.d("ZH2", "Problem setting up In-app Billing: " + result);
	   	         } 
	   	        else
	   	        {
	   	            Log.i("ZH2", "----------- Yay set up IAB");
	   	        }
			}
		});
    }
    
    
    @Override
    public void onBackPressed() 
    {
        // Native code decides: true lets the default back handling finish the activity, false
        // consumes the press.
        boolean ret = onBackPressedNative();
        Log.i("ZH2", "Back Pressed Native Result: " + ret);
        
        if ( ret )
        {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean focus)
    {
        super.onWindowFocusChanged(focus);
    }
    
   /**
    * Unmounts with force set to true, and obbListener then receives the new state; every cached
    * MediaPlayer is released and the billing helper disposed before super.onDestroy.
    */
   @Override
   protected void onDestroy()
   {
	    //Unmount the OBB when the app quits
	    File f = getOBBFile();
	    StorageManager sm = (StorageManager)getSystemService(STORAGE_SERVICE);
		  sm.unmountObb(f.getAbsolutePath(), true, obbListener);
		  
		  for (MediaPlayer music : musicPlayers.values()) music.release();
		  
		  if ( mHelper != null )
		  {
			  mHelper.dispose();
			  mHelper = null;
		  }
		  
		  super.onDestroy();
   }
   
   @Override
   protected void onResume() 
   {
       vunglePub.onResume();
       MobclickAgent.onResume(this);
       AdColony.resume(this);
       
       // Pairs with the disconnect in onStop so download progress is delivered only while the
       // activity is visible.
       if (mDownloaderClientStub !=  null) 
       {
           mDownloaderClientStub.connect(this);
       }
       super.onResume();
   }
   
   @Override
   protected void onStop()
   {
	   if (mDownloaderClientStub != null)
	   {
           mDownloaderClientStub.disconnect(this);
       }
	   
	   super.onStop();
   }
   	
   @Override
   protected void onPause() 
   {
       super.onPause();
       MobclickAgent.onPause(this);
       vunglePub.onPause();
       AdColony.pause();
   }

    /**
     * Only onVideoView reaches native code, passing whether the video was watched to completion.
     */
    private final EventListener vungleListener = new EventListener()
    {
        @Override
        public void onAdEnd(boolean wasSuccessfulView)
        {
            Log.i("ZH2", "Ad END");
        }
        
        @Override
        public void onAdStart()
        {
            
        }
        
        @Override
        public void onAdUnavailable(String reason)
        {
            
        }
        
        @Override
        public void onCachedAdAvailable()
        {
            
        }
        
        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) 
        {
            Log.i("ZH2", "Vungle video view completed: " + isCompletedView);
            videoAdViewComplete(isCompletedView);
        }
    };
  		
    /**
     * Sends reward.success() to the same native callback as the Vungle listener, so native code
     * sees one video-ad result whichever network played.
     */
    private final AdColonyV4VCListener adColonyListener = new AdColonyV4VCListener()
    {
        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward reward) 
        {
              if (reward.success())
              {
                  
              }
              
              Log.i("ZH2", "AdColony video view completed: " + reward.success());
             
              videoAdViewComplete(reward.success());
        }
    };
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	Log.i("ZH2", "Activity result: " + resultCode + " " + data);
    	
    	// IabHelper gets the first chance; only results it does not handle go to native code and
    	// to the superclass.
    	if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
    	{
    		nativeOnActivityResult(this, requestCode, resultCode, data);
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    	else
    	{
    		
    	    Log.i("ZH2", "onActivityResult handled by IABUtil.");
    	}
    }
    
    
    /**
     * Posts to the main looper, so native code can call it from its own thread. If the expansion
     * file exists, completion is reported directly without a StorageManager mount (native code
     * reads the file at getMountPath); otherwise the download path starts.
     */
    void mountExpansion()
    {
  		Handler h = new Handler(getMainLooper());
		h.post(new Runnable()
		{
			@Override
			public void run()
			{
				File f = getOBBFile();
				Log.i("ZH2", "APK filename: " + f.getAbsolutePath() + " exists? " + f.exists());
				if ( f.exists() )
				{
					obbMountComplete();
				}
				else
				{
					Log.i("ZH2", "Thread: " + Thread.currentThread().getId());
					downloadExpansion();
				}
			}
		});
    }
    
    /**
     * Mounts with a null key; completion arrives later through obbListener. If the file is already
     * mounted, the fields are set and completion is reported immediately.
     */
    void actuallyMountExpansion()
    {
		 File file_primary = getOBBFile();
		StorageManager sm = (StorageManager)getSystemService(STORAGE_SERVICE);
		if ( !sm.isObbMounted(file_primary.getAbsolutePath()))
		{
			Log.i("ZH2", ">>> MOUNTING...");
			sm.mountObb(file_primary.getAbsolutePath(), null, obbListener);
		}
		else
		{
			
			Log.i("ZH2", ">>>>>>>>>>> OBB Already mounted?!");
			mountedObbPath = sm.getMountedObbPath(file_primary.getAbsolutePath());
			mountedObbState = OnObbStateChangeListener.MOUNTED;
			obbMountComplete();
		}
    }
    
    /**
     * Falls back to "unknown" when the package lookup fails.
     */
    String getAppVersion()
    {
       String app_version = "unknown";
		
		try 
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			app_version = pInfo.versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return app_version;
    }
    
    /**
     * Returns whether an incentivized ad was started; the watch result arrives later through
     * vungleListener.onVideoView.
     */
    boolean playVungleVideoAd()
    {
        if ( vunglePub.isCachedAdAvailable() )
        {
            AdConfig config = new AdConfig();
            config.setIncentivized(true);
            vunglePub.playAd(config);
           
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * A new ad object is built for the zone on each call; the result arrives through
     * adColonyListener.
     */
    boolean playAdColonyVideoAd()
    {
        AdColonyV4VCAd ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID");
        if ( ad.isReady() )
        {
            ad.show();
            return true;
        }
        
        return false;
    }
    
    /**
     * Only checks readiness on either network; nothing is played.
     */
    boolean isVideoAdAvailable()
    {
        AdColonyV4VCAd ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID");
        return (vunglePub.isCachedAdAvailable() || ad.isReady());
    }
    
    
    /**
     * Keyed by asset name without folder or extension; filled lazily by playMusic and released in
     * onDestroy.
     */
    Map<String, MediaPlayer> musicPlayers;
    
    /**
     * Example: playMusic("theme", true) opens assets/sounds/theme.m4a, prepares a looping player,
     * caches it, sets full volume and starts it. Later calls reuse the cached player, so their
     * repeat flag is ignored. A missing asset or a failed prepare is only logged, and a player
     * that failed to prepare is released and never cached.
     */
    void playMusic(String filename, boolean repeat)
    {
        try
        {
        	
        	if ( !musicPlayers.containsKey(filename) )
            {
       
        		AssetFileDescriptor music_file = getAssets().openFd("sounds/" + filename + ".m4a");
       
                MediaPlayer music = new MediaPlayer();
                music.setDataSource(music_file.getFileDescriptor(), music_file.getStartOffset(), music_file.getLength());
                // setDataSource does not take ownership of the descriptor, so it is closed here.
                music_file.close();
                music.setLooping(repeat);
                try { music.prepare(); } catch (Exception e) { music.release(); throw e; }
                musicPlayers.put(filename, music);
            }
            
            // Volume is reset to full on every play, undoing any earlier setMusicVolume.
            setMusicVolume(filename, 1.0f);
            musicPlayers.get(filename).start();
            
           
             Log.i("ZH2", "Playing Song: " + filename + "  looping? " + repeat);
            
        }
        catch ( Exception e )
        {
            Log.i("ZH2", "=========================== Play Song exception: " + e.getMessage());
        }
    }
    
    void stopMusic(String filename)
    {
        // Pausing and seeking to 0 makes the next start play from the beginning; the player stays
        // cached, and unknown names are ignored.
        if ( musicPlayers.containsKey(filename) )
        {
            musicPlayers.get(filename).pause();
            musicPlayers.get(filename).seekTo(0);
        }
    }
    
    /**
     * Applies the same volume to both channels; unknown names are ignored, which is why playMusic
     * sets volume only after caching.
     */
    void setMusicVolume(String filename, float volume)
    {
        if ( musicPlayers.containsKey(filename) )
        {
            musicPlayers.get(filename).setVolume(volume, volume);
        }
    }
    
    /**
     * Missing keys read as 0.0, and values put through the editor are not visible here until
     * commitPreferences applies them.
     */
    float getPreference(String key)
    {
        return shared_preferences.getFloat(key, 0.0f);
    }
    
    void setPreference(String key, float value)
    {
        if ( shared_preferences_editor == null )
        {
            shared_preferences_editor = shared_preferences.edit();
        }
        shared_preferences_editor.putFloat(key, value);
    }
    
    /**
     * apply writes asynchronously; nothing happens if no setPreference came since the last commit.
     */
    void commitPreferences()
    {
        if ( shared_preferences_editor != null )
        {
            shared_preferences_editor.apply();
            shared_preferences_editor = null;
        }
    }
    
    /**
     * Opens the URL in whatever app handles ACTION_VIEW; if none exists the failure is logged and
     * ignored.
     */
    void openURL(String url)
    {
    		try
    		{
	    		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    		startActivity(myIntent);
    		}
    		catch (ActivityNotFoundException e)
    		{
    			Log.e("ZH2", "Could not open URL");
    		}
    }
    
    String getDeviceID()
    {
	    	return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
    /**
     * Creates the internal files directory if needed before returning its path.
     */
    String getSaveDirectory()
    {
        File f = getFilesDir();
        f.mkdirs();
        return f.getAbsolutePath();
    }
    
    String getMountPath()
    {
		Log.i("ZH2", "MPS: " + obbFilePath );
    		return obbFilePath;
    }
    
    String getLocaleLanguage()
    {
        Locale loc = Locale.getDefault();
        return loc.getLanguage();
    }
    
    String getLocaleCountry()
    {
        Locale loc = Locale.getDefault();
        return loc.getCountry();
    }
    
    float getScreenDPI()
    {
    		// Horizontal density only.
    		return getResources().getDisplayMetrics().xdpi;
    }
    
    int getDeviceRotation()
    {
        // Returns one of the Surface.ROTATION_ values, 0 to 3.
        return ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
    
    /**
     * Posted to the main looper. The query asks for details of every product_id, and each product
     * that has details is sent to native code with its formatted price string; missing ones are
     * only logged. If the helper throws because setup has not finished or it is gone, the error is
     * logged and native code gets no product info.
     */
    void initializeIAP()
    {
    		Log.i("ZH2", "Java Init IAP");
    		
    		Handler h = new Handler(getMainLooper());
    		h.post(new Runnable()
    		{
    			@Override
    			public void run()
    			{
		    		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
		    		{
					public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
					{
    						Log.i("ZH2", "WUT " + result);
    						
					    	if (result.isFailure()) 
					    	{
					    		 Log.i("ZH2", "IAP request failure: " + result);
					    	}
					    	else
					    	{
					    		for ( String product_id : product_ids)
					    		{
					    			if ( inventory.hasDetails(product_id) )
					    			{
					    				onProductInfo(product_id, inventory.getSkuDetails(product_id).getPrice());
					    			}
					    			else
					    			{
					    				Log.i("ZH2", "No Product ID? " + product_id);
					    			}
					    		}
					    	}
					    }
					};
					
					try
	    	    		{
	    	    			mHelper.queryInventoryAsync(true, product_ids, mGotInventoryListener);
	    	    		}
	    	    		catch (IllegalStateException e)
	    	    		{
	    	    			Log.e("ZH2", "something happened in the wrong order");
	    	    		}
	    	    		catch (NullPointerException e)
	    	    		{
	    	    			Log.e("ZH2", "no idea");
	    	    		}
					
					Log.i("ZH2", "dONE");
    			}
    		});
    		
    		
    }
    
    /**
     * Launches the purchase flow on the main looper with request code 1 and an empty payload; the
     * result returns through onActivityResult, handleActivityResult and then the listener.
     */
    void purchaseIAP(final String pid)
    {
    	 	Log.i("ZH2", "About to purchase " + pid);
    	 	
    	 	final Activity act = this;
    	 	
    	 	Handler h = new Handler(getMainLooper());
    	 	h.post(new Runnable()
    	 	{
    	    		@Override
			public void run() 
    	    		{
    	    			Log.i("ZH2", "Running purchase of " + pid + " with activity " + act);
    	    			IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener()
    	    		    	{
    	    		    		@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info) 
    	    		    		{
    	    		    			Log.i("ZH2", "wtf");
	    	    		    		 // On success the purchase is consumed asynchronously and
	    	    		    		 // success is reported to native code at once, without waiting
	    	    		    		 // for consumption; the consume result is only logged.
	    	    		    		 if (result.isFailure()) 
	    	    		         {
	    	    		    			 Log.i("ZH2", "Error purchasing: " + result);
	    	    		    		 
	    	    		    			 onProductPurchaseComplete(pid, false);
	    	    		         } 
	    	    		         else
	    	    		         {
	    	    		            Log.i("ZH2", "IAP Success");
	    	    		            
	    	    		            IabHelper.OnConsumeFinishedListener consume_listener = new IabHelper.OnConsumeFinishedListener()
	    	    		            {
						public void onConsumeFinished(Purchase purchase, IabResult result) 
	    	    		            	{
	    	    		            		if ( result.isSuccess())
	    	    		            		{
	    	    		            			Log.i("ZH2", "Purchase consumed");
	    	    		            		}
	    	    		            		else
	    	    		            		{
	    	    		            			Log.i("ZH2", "Not sure what to do here? error");
	    	    		            		}
						}
	    	    		            };
	    	    		            
	    	    		            mHelper.consumeAsync(info, consume_listener);
	    	    		            
	    	    		            onProductPurchaseComplete(pid, true);
	    	    		         }
					}
    	    		    	};
    	    		    	
			mHelper.launchPurchaseFlow(act, pid, 1, listener, "");
		}
	});
    }

    
    	/**
    	 * The pending intent relaunches this activity from the download notification. If the
    	 * library reports no download is required, the file is mounted via actuallyMountExpansion;
    	 * otherwise native code is told a download is running, the completion flag is reset and
    	 * the stub connects to receive progress.
    	 */
    	private void downloadExpansion()
	{
	    	Log.i("ZH2", "Expansion file not found, attempting to download - wtf");
	    	Intent launchIntent = new Intent(this, getClass());
	    	launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    	int startResult = 0;
	    	try
	    	{
	    		startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, ZH2ExpansionDownloader.class);
	    	}
	    	catch (PackageManager.NameNotFoundException e)
	    	{
	    		e.printStackTrace();
	    	}
	    	
	    	Log.i("ZH2", "Start Result: " + startResult);
	    	if ( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED )
	    	{
	    		downloadingExpansionFile();
	    		gotDownloadCompleteMessage = false;
	    		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ZH2ExpansionDownloader.class);
	    		Log.i("ZH2", "Created downloader stub");
	    		mDownloaderClientStub.connect(this);
	    		Log.i("ZH2", ">>>>>>>>>>>>>>>>>>>>>>Downloader should be started");
	    	}
	    	else
	    	{
	    		actuallyMountExpansion();
	    	}
	}
	
   
    /**
     * Guards against reporting completion twice, since state callbacks can repeat.
     */
    boolean gotDownloadCompleteMessage;
    
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		Log.i("ZH2", "Download Progress: " + progress.mOverallProgress + " - " + progress.mOverallTotal);
		// Example: 25,000,000 of 100,000,000 bytes gives 0.25; a total of 0 yields NaN or
		// infinity.
		displayExpansionFileDownloadProgress("downloading...", (float)progress.mOverallProgress / progress.mOverallTotal);
	}

	/**
	 * COMPLETED and FAILED both call obbMountComplete, so native code gets the same call for
	 * either outcome; only COMPLETED sets the flag, and neither mounts through StorageManager.
	 */
	@Override
	public void onDownloadStateChanged(int newState) 
	{
		Log.i("ZH2", "Download state changed: " + newState);
		
		if ( !gotDownloadCompleteMessage )
		{
			if ( newState == IDownloaderClient.STATE_COMPLETED )
			{
				Log.i("ZH2", "Mount thread:" + Thread.currentThread().getId());
				gotDownloadCompleteMessage = true;
				obbMountComplete();
			}
			else if ( newState == IDownloaderClient.STATE_FAILED )
			{
				mDownloaderClientStub.disconnect(this);
				obbMountComplete();
			}
		}
	}
	
	@Override
	public void onServiceConnected(Messenger m) 
	{
		 Log.i("ZH2", "Downloader service connected");
		 // Registers this client's messenger so the service sends progress here, and allows
		 // downloading over cellular.
		 mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		 mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
		 mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
	}

}
