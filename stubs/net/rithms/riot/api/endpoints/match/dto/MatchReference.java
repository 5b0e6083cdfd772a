// Replacement for the MatchReference DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one game in an account's match list.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class MatchReference implements Serializable {
    private static final long serialVersionUID = 1L;

    private long gameId;
    private int champion;
    private long timestamp;
    private String lane;
    private String role;

    public MatchReference(long gameId, int champion, long timestamp, String lane, String role) {
        this.gameId = gameId;
        this.champion = champion;
        this.timestamp = timestamp;
        this.lane = lane;
        this.role = role;
    }

    public long getGameId() {
        return gameId;
    }

    public int getChampion() {
        return champion;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLane() {
        return lane;
    }

    public String getRole() {
        return role;
    }
}
