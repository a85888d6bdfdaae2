/*
 * Receives an alarm broadcast and asks the expansion download library to start
 * ZH2ExpansionDownloader if a download is still required, passing the received intent along.
 */
package com.caltabex.zhj2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ZH2ExpansionAlarm extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
    		Log.i("ZH2", "Expansion Alarm Received " + context + "\n\n" + intent);
    		
    	    try
    	    {
    	    	// The return value is discarded; a package lookup failure is only printed.
    	    	DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ZH2ExpansionDownloader.class);
    	    }
    	    catch (PackageManager.NameNotFoundException e)
    	    {
    	    	e.printStackTrace();
    	    }
    }
}
