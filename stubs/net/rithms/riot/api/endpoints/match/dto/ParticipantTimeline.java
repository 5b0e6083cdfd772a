// Replacement for the ParticipantTimeline DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a participant's lane, role and per-minute deltas
// (keyed by minute range, e.g. "0-10").
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;
import java.util.Map;

public class ParticipantTimeline implements Serializable {
    private static final long serialVersionUID = 1L;

    private String lane;
    private String role;
    private Map<String, Double> goldPerMinDeltas;
    private Map<String, Double> creepsPerMinDeltas;
    private Map<String, Double> csDiffPerMinDeltas;

    public String getLane() {
        return lane;
    }

    public String getRole() {
        return role;
    }

    public Map<String, Double> getGoldPerMinDeltas() {
        return goldPerMinDeltas;
    }

    public Map<String, Double> getCreepsPerMinDeltas() {
        return creepsPerMinDeltas;
    }

    public Map<String, Double> getCsDiffPerMinDeltas() {
        return csDiffPerMinDeltas;
    }
}
