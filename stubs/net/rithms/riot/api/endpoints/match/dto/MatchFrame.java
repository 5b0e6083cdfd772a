// Replacement for the MatchFrame DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one minute of a game's timeline.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.List;

public class MatchFrame implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<MatchEvent> events;

    public List<MatchEvent> getEvents() {
        return events;
    }
}
