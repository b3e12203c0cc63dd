// Stand-in for Google Mobile Ads, which no registry here serves.
package com.google.android.gms.ads;

/**
 * Holds only a code and a message with no getters; the library's error also carries a domain, a
 * cause and response info.
 */
public final class LoadAdError {
    final int code;
    final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
