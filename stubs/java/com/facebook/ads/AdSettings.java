package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Facebook Audience Network's settings (not served): keeps the test device ids.
 */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<String>();

    public static void addTestDevices(Collection<String> deviceIdHashes) {
        testDevices.addAll(deviceIdHashes);
    }
}
