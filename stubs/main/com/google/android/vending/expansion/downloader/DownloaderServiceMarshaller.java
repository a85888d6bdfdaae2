// Stand-in for the expansion downloader library's DownloaderServiceMarshaller: calls as messages.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
  public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
  public static final int MSG_SET_DOWNLOAD_FLAGS = 2;

  public static IDownloaderService CreateProxy(final Messenger service) {
    return new IDownloaderService() {
      public void onClientUpdated(Messenger clientMessenger) {
        Message m = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
        m.replyTo = clientMessenger;
        send(m);
      }

      public void setDownloadFlags(int flags) {
        // The flags travel in the message's arg1 here, while the library's marshaller puts them in
        // a Bundle instead.
        send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
      }

      private void send(Message m) {
        try {
          service.send(m);
        } catch (RemoteException e) {
          Log.w("Downloader", "service gone: " + e);
        }
      }
    };
  }
}
