/*
 * Runs the library's expansion-file download service, naming ZH2ExpansionAlarm as the receiver its
 * scheduled alarms go to.
 */
package com.caltabex.zhj2;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ZH2ExpansionDownloader extends DownloaderService {
  @Override
  public String getAlarmReceiverClassName() {
    return ZH2ExpansionAlarm.class.getName();
  }
}
