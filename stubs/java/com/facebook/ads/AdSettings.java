package com.facebook.ads;

import java.util.Collection;

/**
 * Stand-in for Facebook Audience Network's settings (not served).
 */
public class AdSettings {
    public static void addTestDevices(Collection<String> deviceIdHashes) {
    }
}
