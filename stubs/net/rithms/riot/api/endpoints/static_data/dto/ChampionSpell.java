// Replacement for the ChampionSpell DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a champion ability. range is a list of numbers or the string "self".
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;
import java.util.List;

public class ChampionSpell implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String tooltip;
    private String resource;
    private String costType;
    private String costBurn;
    private String cooldownBurn;
    private Object range;
    private String rangeBurn;
    private List<String> effectBurn;
    private List<SpellVars> vars;

    public String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getResource() {
        return resource;
    }

    public String getCostType() {
        return costType;
    }

    public String getCostBurn() {
        return costBurn;
    }

    public String getCooldownBurn() {
        return cooldownBurn;
    }

    public Object getRange() {
        return range;
    }

    public String getRangeBurn() {
        return rangeBurn;
    }

    public List<String> getEffectBurn() {
        return effectBurn;
    }

    public List<SpellVars> getVars() {
        return vars;
    }
}
