/*
 * Stand-in for AdMob's AdRequest (com.google.ads): carries nothing, since the stand-in AdView
 * shows no ad.
 */
package com.google.ads;

public class AdRequest {
}
