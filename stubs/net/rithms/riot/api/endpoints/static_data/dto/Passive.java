// Replacement for the Passive DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a champion's passive ability.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;

public class Passive implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
