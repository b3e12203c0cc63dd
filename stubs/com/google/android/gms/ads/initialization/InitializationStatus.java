// Stand-in for Google Mobile Ads, which no registry here serves: the status it passes holds nothing.
package com.google.android.gms.ads.initialization;

/**
 * The library's status is an interface that reports each adapter's state; this one has no members.
 */
public final class InitializationStatus {
}
