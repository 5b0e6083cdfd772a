// Replacement for the Match DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one finished game. yourChampion and timeline are this project's own
// additions, which the app sets (the champion the looked-up summoner played; the game's timeline).
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one game's fields; each of the two lookups scans participantIdentities for a player whose
 * summoner id or account id equals the argument, then returns the participant with that identity's
 * participant id, and gives null when either list is null, no identity matches, or no participant
 * has that id.
 */
public class Match implements Serializable {
    private static final long serialVersionUID = 1L;

    private long gameId;
    private long gameCreation;
    private long gameDuration;
    private int queueId;
    private int seasonId;
    private String gameMode;
    private List<Participant> participants;
    private List<ParticipantIdentity> participantIdentities;
    private List<TeamStats> teams;
    private int yourChampion;
    private MatchTimeline timeline;

    public long getGameId() {
        return gameId;
    }

    /** Epoch milliseconds. */
    public long getGameCreation() {
        return gameCreation;
    }

    /** Seconds. */
    public long getGameDuration() {
        return gameDuration;
    }

    public int getQueueId() {
        return queueId;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public String getGameMode() {
        return gameMode;
    }

    public List<Participant> getParticipants() {
        return participants;
    }

    public List<ParticipantIdentity> getParticipantIdentities() {
        return participantIdentities;
    }

    public List<TeamStats> getTeams() {
        return teams;
    }

    public Participant getParticipantBySummonerId(String summonerId) {
        if (participantIdentities != null) {
            for (ParticipantIdentity identity : participantIdentities) {
                Player player = identity.getPlayer();
                if (player != null && player.getSummonerId() != null && player.getSummonerId().equals(summonerId)) {
                    return getParticipantByParticipantId(identity.getParticipantId());
                }
            }
        }
        return null;
    }

    public Participant getParticipantByAccountId(String accountId) {
        if (participantIdentities != null) {
            for (ParticipantIdentity identity : participantIdentities) {
                Player player = identity.getPlayer();
                if (player != null && player.getAccountId() != null && player.getAccountId().equals(accountId)) {
                    return getParticipantByParticipantId(identity.getParticipantId());
                }
            }
        }
        return null;
    }

    private Participant getParticipantByParticipantId(int participantId) {
        if (participants != null) {
            for (Participant participant : participants) {
                if (participant.getParticipantId() == participantId) {
                    return participant;
                }
            }
        }
        return null;
    }

    public int getYourChampion() {
        return yourChampion;
    }

    public void setYourChampion(int yourChampion) {
        this.yourChampion = yourChampion;
    }

    public MatchTimeline getTimeline() {
        return timeline;
    }

    public void setTimeline(MatchTimeline timeline) {
        this.timeline = timeline;
    }
}
