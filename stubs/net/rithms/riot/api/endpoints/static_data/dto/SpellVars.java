// Replacement for the SpellVars DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: a scaling value of an ability tooltip.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;
import java.util.List;

public class SpellVars implements Serializable {
    private static final long serialVersionUID = 1L;

    private String link;
    private List<Double> coeff;
    private String key;

    public String getLink() {
        return link;
    }

    public List<Double> getCoeff() {
        return coeff;
    }

    public String getKey() {
        return key;
    }
}
