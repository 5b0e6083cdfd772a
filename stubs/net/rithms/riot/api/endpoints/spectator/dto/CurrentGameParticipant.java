// Replacement for the CurrentGameParticipant DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one player of a game in progress.
package net.rithms.riot.api.endpoints.spectator.dto;

import java.io.Serializable;

public class CurrentGameParticipant implements Serializable {
    private static final long serialVersionUID = 1L;

    private String summonerId;
    private String summonerName;
    private int championId;
    private int teamId;
    private int spell1Id;
    private int spell2Id;
    private Perks perks;

    public String getSummonerId() {
        return summonerId;
    }

    public String getSummonerName() {
        return summonerName;
    }

    public int getChampionId() {
        return championId;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getSpell1Id() {
        return spell1Id;
    }

    public int getSpell2Id() {
        return spell2Id;
    }

    public Perks getPerks() {
        return perks;
    }
}
