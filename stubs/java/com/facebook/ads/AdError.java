package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's load error (not served). With no network here every
 * load ends in NO_FILL.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError("No Fill");

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
