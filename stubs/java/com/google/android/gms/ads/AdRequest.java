package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Mobile Ads' request (not served): holds the test device ids.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
