// Replacement for the ParticipantIdentity DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: links a participant id to the player.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class ParticipantIdentity implements Serializable {
    private static final long serialVersionUID = 1L;

    private int participantId;
    private Player player;

    public int getParticipantId() {
        return participantId;
    }

    public Player getPlayer() {
        return player;
    }
}
