// Stand-in for the APK expansion downloader library's DownloadProgressInfo: bytes done of bytes in all.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
  public long mOverallTotal;
  public long mOverallProgress;
}
