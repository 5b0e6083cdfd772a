// Replacement for the Skin DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a champion skin.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;

public class Skin implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int num;

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }
}
