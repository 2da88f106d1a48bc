package com.google.android.gms.ads;

/** Stand-in for the ads SDK's AdSize (no ad service). */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
