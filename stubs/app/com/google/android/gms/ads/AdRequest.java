/*
 * Stand-in for the ad library's request, which no registry serves: there is no ad network, so
 * nothing is ever sent.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
