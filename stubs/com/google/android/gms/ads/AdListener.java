// Stand-in for the ad service's AdListener (play-services-ads). The stand-in never loads an ad, so
// no callback is ever made.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
