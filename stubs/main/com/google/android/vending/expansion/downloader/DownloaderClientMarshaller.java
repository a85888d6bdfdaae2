// Stand-in for the expansion downloader library's DownloaderClientMarshaller.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
  public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
  public static final int MSG_ONDOWNLOADPROGRESS = 11;
  public static final int NO_DOWNLOAD_REQUIRED = 0;
  public static final int LVL_CHECK_REQUIRED = 1;
  public static final String EXTRA_PENDING_INTENT = "EPI";

  public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
      Class<?> serviceClass) throws NameNotFoundException {
    // Any file named main.*.<package>.obb counts as already downloaded, whatever its version or
    // size, and then no service starts. Otherwise this stub always starts the service and returns
    // LVL_CHECK_REQUIRED.
    String[] files = new File(Helpers.getSaveFilePath(context)).list();
    for (String name : files == null ? new String[0] : files) {
      if (name.startsWith("main.") && name.endsWith("." + context.getPackageName() + ".obb")) {
        return NO_DOWNLOAD_REQUIRED;
      }
    }
    Intent intent = new Intent(context, serviceClass);
    intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
    context.startService(intent);
    return LVL_CHECK_REQUIRED;
  }

  public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
      Class<?> serviceClass) throws NameNotFoundException {
    PendingIntent pending = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
    return startDownloadServiceIfRequired(context, pending, serviceClass);
  }

  public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
    return new IStub() {
      private boolean mBound;
      private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
            client.onDownloadStateChanged(msg.arg1);
          } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
            client.onDownloadProgress((DownloadProgressInfo) msg.obj);
          }
        }
      });
      private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
          client.onServiceConnected(new Messenger(service));
        }

        public void onServiceDisconnected(ComponentName name) {
        }
      };

      public Messenger getMessenger() {
        return mMessenger;
      }

      public void connect(Context c) {
        mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
      }

      public void disconnect(Context c) {
        if (mBound) {
          c.unbindService(mConnection);
          mBound = false;
        }
      }
    };
  }
}
