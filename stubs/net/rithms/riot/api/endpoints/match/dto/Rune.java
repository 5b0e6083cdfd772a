// Replacement for the Rune DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a legacy rune of a participant.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

public class Rune implements Serializable {
    private static final long serialVersionUID = 1L;

    private int runeId;
    private int rank;

    public int getRuneId() {
        return runeId;
    }

    public int getRank() {
        return rank;
    }
}
