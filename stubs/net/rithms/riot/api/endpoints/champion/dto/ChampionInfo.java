// Replacement for the ChampionInfo DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: the free champion rotation.
package net.rithms.riot.api.endpoints.champion.dto;

import java.io.Serializable;
import java.util.List;

public class ChampionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Lacks the real DTO's new-player rotation.
     */
    private List<Integer> freeChampionIds;

    public List<Integer> getFreeChampionIds() {
        return freeChampionIds;
    }
}
