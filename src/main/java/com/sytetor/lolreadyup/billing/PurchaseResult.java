/*
 * BillingManager.purchase reports one of these values to its PurchaseListener for each request.
 */
package com.sytetor.lolreadyup.billing;

/**
 * Outcome of a purchase request. FAILED covers every answer that is not a completed or an earlier
 * purchase, an unpaid one included.
 */
public enum PurchaseResult {
    SUCCESS,
    USER_CANCELLED,
    ALREADY_OWNED,
    FAILED
}
