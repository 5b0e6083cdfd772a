// Replacement for the TeamBans DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one champion a team banned.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class TeamBans implements Serializable {
    private static final long serialVersionUID = 1L;

    private int championId;

    public int getChampionId() {
        return championId;
    }
}
