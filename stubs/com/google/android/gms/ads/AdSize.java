/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad's size.
 */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
