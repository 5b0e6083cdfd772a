// Replacement for the Champion DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a champion, as read from the app's champions.json.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;
import java.util.List;

public class Champion implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String title;
    private List<String> tags;
    private String lore;
    private List<String> allytips;
    private List<String> enemytips;
    private Passive passive;
    private List<ChampionSpell> spells;
    private Stats stats;
    private List<Skin> skins;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getLore() {
        return lore;
    }

    public List<String> getAllytips() {
        return allytips;
    }

    public List<String> getEnemytips() {
        return enemytips;
    }

    public Passive getPassive() {
        return passive;
    }

    public List<ChampionSpell> getSpells() {
        return spells;
    }

    public Stats getStats() {
        return stats;
    }

    public List<Skin> getSkins() {
        return skins;
    }
}
