// Stand-in for AdMob's AdRequest.
package com.google.ads;

public class AdRequest {
  public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
