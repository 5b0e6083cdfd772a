// Replacement for the Participant DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one player's side of a finished game.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.List;

public class Participant implements Serializable {
    private static final long serialVersionUID = 1L;

    private int participantId;
    private int teamId;
    private int championId;
    private int spell1Id;
    private int spell2Id;
    private ParticipantStats stats;
    private ParticipantTimeline timeline;
    private List<Rune> runes;
    private List<Mastery> masteries;

    public int getParticipantId() {
        return participantId;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getChampionId() {
        return championId;
    }

    public int getSpell1Id() {
        return spell1Id;
    }

    public int getSpell2Id() {
        return spell2Id;
    }

    public ParticipantStats getStats() {
        return stats;
    }

    public ParticipantTimeline getTimeline() {
        return timeline;
    }

    /** Legacy runes; null for games after the rune rework. */
    public List<Rune> getRunes() {
        return runes;
    }

    /** Legacy masteries; null for games after the rune rework. */
    public List<Mastery> getMasteries() {
        return masteries;
    }
}
