// Replacement for the LeagueEntry DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one ranked queue standing of a summoner.
package net.rithms.riot.api.endpoints.league.dto;

import java.io.Serializable;

public class LeagueEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String summonerId;
    private String queueType;
    private String tier;
    private String rank;
    private int leaguePoints;
    private int wins;
    private int losses;
    private MiniSeries miniSeries;

    public String getSummonerId() {
        return summonerId;
    }

    public String getQueueType() {
        return queueType;
    }

    public String getTier() {
        return tier;
    }

    public String getRank() {
        return rank;
    }

    public int getLeaguePoints() {
        return leaguePoints;
    }

    public int getWins() {
        return wins;
    }

    public int getLosses() {
        return losses;
    }

    /** Null when the summoner is not in a promotion series. */
    public MiniSeries getMiniSeries() {
        return miniSeries;
    }
}
