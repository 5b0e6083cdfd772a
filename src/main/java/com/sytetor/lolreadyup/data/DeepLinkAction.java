package com.sytetor.lolreadyup.data;

/**
 * An enum for possible deep link actions that this app can handle
 */
public enum DeepLinkAction {
    SHOW_CHAMPION,
    SHOW_CHAMPIONS,
    SHOW_ITEM,
    SHOW_PRO_BUILD,
    SHOW_COUNTER_PICK,
    /**
     * Catch-all value, distinct from every specific action above.
     */
    UNKNOWN
}
