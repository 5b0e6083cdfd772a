// Replacement for the CurrentGameInfo DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a game in progress (live game).
package net.rithms.riot.api.endpoints.spectator.dto;

import java.io.Serializable;
import java.util.List;

public class CurrentGameInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String gameMode;
    private int gameQueueConfigId;
    private long gameLength;
    private List<CurrentGameParticipant> participants;
    private List<BannedChampion> bannedChampions;

    public String getGameMode() {
        return gameMode;
    }

    public int getGameQueueConfigId() {
        return gameQueueConfigId;
    }

    /** Seconds played so far. */
    public long getGameLength() {
        return gameLength;
    }

    public List<CurrentGameParticipant> getParticipants() {
        return participants;
    }

    public List<BannedChampion> getBannedChampions() {
        return bannedChampions;
    }
}
