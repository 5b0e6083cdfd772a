// Replacement for the ChampionMastery DTO of the Riot API client library (riot-api-java), written for
// this project from the app's calls: a summoner's mastery of one champion.
package net.rithms.riot.api.endpoints.champion_mastery.dto;

import java.io.Serializable;

public class ChampionMastery implements Serializable {
    private static final long serialVersionUID = 1L;

    private String summonerId;
    private int championId;
    private int championLevel;
    private long championPoints;

    public String getSummonerId() {
        return summonerId;
    }

    public int getChampionId() {
        return championId;
    }

    public int getChampionLevel() {
        return championLevel;
    }

    public long getChampionPoints() {
        return championPoints;
    }
}
