// Replacement for the SummonerSpell DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a summoner spell, as read from the app's summoner-spells.json.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;

public class SummonerSpell implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
