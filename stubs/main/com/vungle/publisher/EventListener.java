// Stand-in for the Vungle SDK's EventListener.
package com.vungle.publisher;

public interface EventListener {
  void onAdEnd(boolean wasSuccessfulView);
  void onAdStart();
  void onAdUnavailable(String reason);
  void onCachedAdAvailable();
  void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
