// Stand-in for the expansion downloader library's DownloadProgressInfo.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
  public long mOverallTotal;
  public long mOverallProgress;
}
