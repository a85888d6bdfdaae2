// Stand-in for the expansion downloader library's DownloaderService. Google Play's licence server,
// which would say where to download from, always refuses here; with no network it retries on an alarm.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
  private int mState = IDownloaderClient.STATE_IDLE;
  private Messenger mClient;
  private PendingIntent mPendingIntent;
  private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
        mClient = msg.replyTo;
        sendState();
      } else if (msg.what == DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS) {
        Log.i("Downloader", "download flags: " + msg.arg1);
      }
    }
  });

  public abstract String getAlarmReceiverClassName();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    mPendingIntent = intent.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT);
    startDownload();
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Binding while idle starts an attempt before any client has registered. The resulting state
    // reaches the client once it sends MSG_REQUEST_CLIENT_UPDATE.
    if (mState == IDownloaderClient.STATE_IDLE) {
      startDownload();
    }
    return mMessenger.getBinder();
  }

  private void startDownload() {
    NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (network == null || !network.isConnected()) {
      Intent alarm = new Intent().setClassName(this, getAlarmReceiverClassName());
      alarm.putExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT, mPendingIntent);
      ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
          System.currentTimeMillis() + 60 * 1000,
          PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
      setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
    } else {
      // Google Play's licence server would answer with the file's address; its stand-in refuses.
      Log.i("Downloader", "licence server refused " + getPackageName());
      setState(IDownloaderClient.STATE_FAILED);
    }
  }

  private void setState(int state) {
    mState = state;
    sendState();
  }

  /**
   * Only state changes are ever sent. No MSG_ONDOWNLOADPROGRESS message is produced, so a client's
   * onDownloadProgress is never called.
   */
  private void sendState() {
    Log.i("Downloader", "state: " + mState);
    if (mClient != null) {
      try {
        mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
      } catch (RemoteException e) {
        mClient = null;
      }
    }
  }
}
