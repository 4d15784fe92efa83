/*
 * Stand-in for the Google Mobile Ads start-up status, which the app only passes on.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
