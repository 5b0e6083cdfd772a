package com.sytetor.gdpr;

/**
 * An action waiting for onReady, run only if its permission is granted.
 */
public class PendingAction {
    Runnable action;
    String permission;

    PendingAction(Runnable action, String permission) {
        this.action = action;
        this.permission = permission;
    }
}
