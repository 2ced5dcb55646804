package com.onesignal;

/**
 * Stand-in for the OneSignal SDK's subscription state (see OneSignal): it holds the push id.
 */
public class OSSubscriptionState {

    private final String userId;

    OSSubscriptionState(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
