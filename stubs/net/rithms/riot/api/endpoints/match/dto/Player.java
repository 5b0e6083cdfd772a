// Replacement for the Player DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: the summoner behind a participant.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class Player implements Serializable {
    private static final long serialVersionUID = 1L;

    private String accountId;
    private String summonerId;
    private String summonerName;

    public String getAccountId() {
        return accountId;
    }

    public String getSummonerId() {
        return summonerId;
    }

    public String getSummonerName() {
        return summonerName;
    }
}
