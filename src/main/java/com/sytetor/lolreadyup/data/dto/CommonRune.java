/*
 * Pairs a rune id with a count. Jackson fills it through the no-argument constructor and the
 * setters, while the two-argument constructor builds it directly. Being Serializable lets it
 * travel inside a Build.
 */
package com.sytetor.lolreadyup.data.dto;

import java.io.Serializable;

//Rune ID paired with a count
public class CommonRune implements Serializable {

    private static final long serialVersionUID = 1L;

    private long runeId;
    private int count;

    /**
     * Leaves runeId and count at 0 until the setters are called.
     */
    public CommonRune() {

    }

    /**
     * Pairs a rune id with how many times it occurs.
     */
    public CommonRune(long runeId, int count) {
        this.runeId = runeId;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getRuneId() {
        return runeId;
    }

    public void setRuneId(long runeId) {
        this.runeId = runeId;
    }

}
