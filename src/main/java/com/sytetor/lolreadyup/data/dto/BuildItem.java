/*
 * Records one build entry: an item id, a quantity and a purchase flag.
 */
package com.sytetor.lolreadyup.data.dto;

import java.io.Serializable;

public class BuildItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean isPurchase;
    private int itemId;
    private int quantity;

    /**
     * Leaves the flag false and both numbers 0, and afterwards only the flag and quantity can be
     * set.
     */
    public BuildItem() {

    }

    public BuildItem(boolean isPurchase, int itemId, int quantity) {
        this.isPurchase = isPurchase;
        this.itemId = itemId;
        this.quantity = quantity;
    }

    public boolean getIsPurchase() {
        return isPurchase;
    }

    public void setIsPurchase(boolean isPurchase) {
        this.isPurchase = isPurchase;
    }

    /**
     * No setter exists, so the id is fixed once constructed.
     */
    public int getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
