// Replacement for the MatchEvent DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one timeline event (ITEM_PURCHASED, ITEM_SOLD, ITEM_UNDO,
// SKILL_LEVEL_UP, ...).
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class MatchEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    private String type;
    private int participantId;
    private long timestamp;
    private int itemId;
    private int skillSlot;
    private String levelUpType;

    public String getType() {
        return type;
    }

    public int getParticipantId() {
        return participantId;
    }

    /** Milliseconds since the game started. */
    public long getTimestamp() {
        return timestamp;
    }

    public int getItemId() {
        return itemId;
    }

    public int getSkillSlot() {
        return skillSlot;
    }

    public String getLevelUpType() {
        return levelUpType;
    }
}
