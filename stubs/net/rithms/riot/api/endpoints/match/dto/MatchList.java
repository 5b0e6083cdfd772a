// Replacement for the MatchList DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a page of an account's games, newest first.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.List;

public class MatchList implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Lacks the real DTO's totalGames, startIndex and endIndex.
     */
    private List<MatchReference> matches;

    public MatchList() {
    }

    public MatchList(List<MatchReference> matches) {
        this.matches = matches;
    }

    public List<MatchReference> getMatches() {
        return matches;
    }
}
