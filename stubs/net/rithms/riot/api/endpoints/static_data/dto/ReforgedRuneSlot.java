// Replacement for the ReforgedRuneSlot DTO of the Riot API client library (riot-api-java), written for
// this project from the app's calls: one row of runes in a rune path.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;
import java.util.List;

public class ReforgedRuneSlot implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<ReforgedRune> runes;

    public ReforgedRuneSlot(List<ReforgedRune> runes) {
        this.runes = runes;
    }

    public List<ReforgedRune> getRunes() {
        return runes;
    }
}
