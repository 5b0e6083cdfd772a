// Replacement for the Mastery DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a legacy mastery of a participant.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class Mastery implements Serializable {
    private static final long serialVersionUID = 1L;

    private int masteryId;
    private int rank;

    public int getMasteryId() {
        return masteryId;
    }

    public int getRank() {
        return rank;
    }
}
