package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry Analytics SDK (not served): events go to logcat instead of a server.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = true;

    private FlurryAgent() {
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        // Here a builder with logging off drops events; in Flurry that flag only silences its
        // logcat output.
        if (logEnabled) {
            Log.i(TAG, params == null ? eventName : eventName + " " + params);
        }
    }

    public static final class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            return this;
        }

        public Builder withLogLevel(int level) {
            return this;
        }

        public Builder withPulseEnabled(boolean enabled) {
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
        }
    }
}
