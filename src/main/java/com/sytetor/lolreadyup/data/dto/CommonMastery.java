/*
 * A plain bean with a no-argument constructor and setters for both fields, so it can be created
 * empty and filled in.
 */
package com.sytetor.lolreadyup.data.dto;

import java.io.Serializable;

//Mastery ID paired with a count
public class CommonMastery implements Serializable {

    /**
     * Deserialization accepts stored objects only while this value matches the one they were
     * written with.
     */
    private static final long serialVersionUID = -7365282903295128662L;

    private long masteryId;
    private int count;

    public CommonMastery() {

    }

    public CommonMastery(long masteryId, int count) {
        this.masteryId = masteryId;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getMasteryId() {
        return masteryId;
    }

    public void setMasteryId(long masteryId) {
        this.masteryId = masteryId;
    }

}
