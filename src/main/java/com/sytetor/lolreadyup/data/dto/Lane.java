/*
 * Lists lanes with lowercase string names, and ALL sits beside the five specific lanes rather than
 * being one of them.
 */
package com.sytetor.lolreadyup.data.dto;

import java.util.ArrayList;
import java.util.List;

public enum Lane {
    ALL("all"),
    TOP("top"),
    MID("mid"),
    JUNGLE("jungle"),
    BOT_CARRY("bot_carry"),
    BOT_SUPPORT("bot_support");

    private String name;

    Lane(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a new modifiable list on each call, in declaration order with ALL first.
     */
    public static List<Lane> getAllLanes() {
        List<Lane> retval = new ArrayList<>();
        retval.add(ALL);
        retval.add(TOP);
        retval.add(MID);
        retval.add(JUNGLE);
        retval.add(BOT_CARRY);
        retval.add(BOT_SUPPORT);
        return retval;
    }
}
