// Replacement for the MiniSeries DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a promotion series.
package net.rithms.riot.api.endpoints.league.dto;

import java.io.Serializable;

public class MiniSeries implements Serializable {
    private static final long serialVersionUID = 1L;

    private String progress;

    /** One letter per game: W (win), L (loss), N (not played yet), e.g. "WLN". */
    public String getProgress() {
        return progress;
    }
}
