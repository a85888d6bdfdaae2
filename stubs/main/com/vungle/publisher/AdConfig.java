// Stand-in for the Vungle SDK's AdConfig.
package com.vungle.publisher;

public class AdConfig {
  boolean incentivized;

  public void setIncentivized(boolean incentivized) {
    this.incentivized = incentivized;
  }
}
