// Replacement for the ReforgedRunePath DTO of the Riot API client library (riot-api-java), written for
// this project from the app's calls: a rune path (Precision, Domination, ...) with its rows.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;
import java.util.List;

public class ReforgedRunePath implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String key;
    private String name;
    private String icon;
    private List<ReforgedRuneSlot> slots;

    public ReforgedRunePath(int id, String key, String name, String icon, List<ReforgedRuneSlot> slots) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.icon = icon;
        this.slots = slots;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ReforgedRuneSlot> getSlots() {
        return slots;
    }
}
