// Stand-in for Google Mobile Ads (no served version has this API; the ad service is not rebuilt).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
