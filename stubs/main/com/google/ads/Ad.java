// Stand-in for AdMob's Ad.
package com.google.ads;

public interface Ad {
}
