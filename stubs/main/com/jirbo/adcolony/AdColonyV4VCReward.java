// Stand-in for the AdColony SDK's V4VC reward.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
  private final boolean success;

  AdColonyV4VCReward(boolean success) {
    this.success = success;
  }

  public boolean success() {
    return success;
  }
}
