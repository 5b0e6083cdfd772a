// Replacement for the Gold DTO of the Riot API client library (riot-api-java), written for this
// project from the app's calls: an item's price.
package net.rithms.riot.api.endpoints.static_data.dto;

import java.io.Serializable;

public class Gold implements Serializable {
    private static final long serialVersionUID = 1L;

    private int total;

    public int getTotal() {
        return total;
    }
}
