// Stand-in for the AdMob SDK's AdRequest: a request with nothing to set.
package com.google.ads;

public class AdRequest {
  public enum ErrorCode { INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR }
}
