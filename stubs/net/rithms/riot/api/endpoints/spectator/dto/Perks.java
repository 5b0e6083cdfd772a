// Replacement for the Perks DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: the rune page of a player in a game in progress.
package net.rithms.riot.api.endpoints.spectator.dto;

import java.io.Serializable;
import java.util.List;

public class Perks implements Serializable {
    private static final long serialVersionUID = 1L;

    private long perkStyle;
    private List<Long> perkIds;
    private long perkSubStyle;

    public long getPerkStyle() {
        return perkStyle;
    }

    public List<Long> getPerkIds() {
        return perkIds;
    }

    public long getPerkSubStyle() {
        return perkSubStyle;
    }
}
