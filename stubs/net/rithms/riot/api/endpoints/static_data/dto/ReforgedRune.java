// Replacement for the ReforgedRune DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: one rune of a rune path (built by the app from runes_reforged.json).
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;

public class ReforgedRune implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String key;
    private String name;
    private String shortDesc;
    private String longDesc;
    private String icon;

    public ReforgedRune(int id, String key, String name, String shortDesc, String longDesc, String icon) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.shortDesc = shortDesc;
        this.longDesc = longDesc;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getShortDesc() {
        return shortDesc;
    }
}
