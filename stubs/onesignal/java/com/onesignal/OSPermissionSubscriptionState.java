package com.onesignal;

/**
 * Stand-in for the OneSignal SDK's permission and subscription state (see OneSignal).
 */
public class OSPermissionSubscriptionState {

    private final OSSubscriptionState subscriptionStatus;

    OSPermissionSubscriptionState(OSSubscriptionState subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public OSSubscriptionState getSubscriptionStatus() {
        return subscriptionStatus;
    }
}
