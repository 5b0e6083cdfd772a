// Replacement for the BannedChampion DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a champion banned in a game in progress.
package net.rithms.riot.api.endpoints.spectator.dto;

import java.io.Serializable;

public class BannedChampion implements Serializable {
    private static final long serialVersionUID = 1L;

    private int championId;
    private int teamId;

    public int getChampionId() {
        return championId;
    }

    public int getTeamId() {
        return teamId;
    }
}
