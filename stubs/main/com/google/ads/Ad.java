// Stand-in for the AdMob SDK's Ad: a plain ad with no network behind it.
package com.google.ads;

public interface Ad {
}
