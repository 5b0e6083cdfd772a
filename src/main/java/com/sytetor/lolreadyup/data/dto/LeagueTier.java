/*
 * Declared from lowest to highest after UNRANKED, so ordinal() and compareTo order the tiers by
 * rank.
 */
package com.sytetor.lolreadyup.data.dto;

/**
 * Ranked tiers, named exactly as the Riot API writes them in a league entry.
 */
public enum LeagueTier {
    UNRANKED,
    IRON,
    BRONZE,
    SILVER,
    GOLD,
    PLATINUM,
    DIAMOND,
    MASTER,
    GRANDMASTER,
    CHALLENGER
}
