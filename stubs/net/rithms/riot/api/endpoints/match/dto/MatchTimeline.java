// Replacement for the MatchTimeline DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: the frames of a finished game.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.List;

public class MatchTimeline implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<MatchFrame> frames;

    public List<MatchFrame> getFrames() {
        return frames;
    }
}
