package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad type (not served), handed to the listener.
 */
public interface Ad {
    void destroy();
}
