// Stand-in for the ad service's request (Google Mobile Ads), which no registry here serves:
// only the members the app calls. It carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
