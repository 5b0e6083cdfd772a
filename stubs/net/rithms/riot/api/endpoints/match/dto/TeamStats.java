// Replacement for the TeamStats DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one team of a finished game.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.List;

public class TeamStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<TeamBans> bans;

    public List<TeamBans> getBans() {
        return bans;
    }
}
