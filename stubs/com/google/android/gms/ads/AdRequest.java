/*
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest and its
 * Builder), which no registry here serves. It carries nothing; the stand-in AdView shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
