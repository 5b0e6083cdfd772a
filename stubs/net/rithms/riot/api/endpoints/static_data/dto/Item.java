// Replacement for the Item DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: an item, as read from the app's items.json (into/from hold item ids as strings).
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String description;
    private Gold gold;
    private List<String> tags;
    private List<String> into;
    private List<String> from;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Gold getGold() {
        return gold;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getInto() {
        return into;
    }

    public List<String> getFrom() {
        return from;
    }
}
