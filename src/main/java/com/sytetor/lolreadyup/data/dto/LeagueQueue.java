/*
 * Lists ranked queues, and each string name equals the constant's own name, so getName matches
 * name() for every constant.
 */
package com.sytetor.lolreadyup.data.dto;

public enum LeagueQueue {
    RANKED_SOLO_5x5("RANKED_SOLO_5x5"),
    RANKED_TEAM_3x3("RANKED_TEAM_3x3"),
    RANKED_TEAM_5x5("RANKED_TEAM_5x5"),
    RANKED_FLEX_SR("RANKED_FLEX_SR"),
    RANKED_FLEX_TT("RANKED_FLEX_TT");

    private String name;

    LeagueQueue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
