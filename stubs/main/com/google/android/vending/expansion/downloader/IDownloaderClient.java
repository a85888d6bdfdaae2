// Stand-in for the expansion downloader library's client interface.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
  int STATE_IDLE = 1;
  int STATE_COMPLETED = 5;
  int STATE_PAUSED_NETWORK_UNAVAILABLE = 6;
  int STATE_FAILED = 19;

  void onServiceConnected(Messenger m);
  void onDownloadStateChanged(int newState);
  void onDownloadProgress(DownloadProgressInfo progress);
}
